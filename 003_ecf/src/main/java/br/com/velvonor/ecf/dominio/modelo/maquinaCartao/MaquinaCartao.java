/*
 * Configures one card machine for a company: accepted brands, supplier, bank account, monthly fee
 * rules and per-installment rate parameters. It owns two child lists, MensalidadeMaquinaCartao and
 * ParametroMaquina, which are saved and deleted with it through cascade and orphan removal. Each
 * child carries its own maquinaCartao reference, and that reference is what actually stores the
 * link. Apart from its defaults and the validation on numeroEstabelecimento, the class holds no
 * logic beyond getCodigoDescricao.
 */
package br.com.velvonor.ecf.dominio.modelo.maquinaCartao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

@Entity
public class MaquinaCartao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean ativo = true;

	/**
	 * Brands are kept in a separate collection table, one row per entry, stored by constant name;
	 * being a List, it can hold the same brand more than once.
	 */
	@ElementCollection
	@Enumerated(EnumType.STRING)
	private List<BandeiraCartaoEnum> bandeira = Lists.newArrayList();

	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	@ManyToOne
	private Conta contaBancaria;

	private String descricao;

	private Integer diaVencimentoMensalidade;

	/**
	 * Filled from EmpresaHelper.getEmpresaLogada() at construction, so a new machine belongs to
	 * that company unless setEmpresa changes it; todasEmpresas is a separate stored flag.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private boolean gerarMensalidadeAutomatica;

	@Transient
	private JsonObject integracaoProVendas;

	/**
	 * mappedBy means MensalidadeMaquinaCartao.maquinaCartao owns the foreign key, so a child added
	 * here must also get setMaquinaCartao(this) or it is saved without a link. Orphan removal
	 * deletes children taken out of the list. Hibernate expects the same collection instance to be
	 * kept, so change this list in place rather than passing a new one to setMensalidadeMaquina.
	 */
	@OneToMany(mappedBy = "maquinaCartao", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<MensalidadeMaquinaCartao> mensalidadeMaquina = Lists.newArrayList();

	/**
	 * When the entity is validated, Bean Validation rejects a null number and reports the message
	 * given here.
	 */
	@NotNull(message = "Informe o Nº do estabelecimento")
	private Long numeroEstabelecimento;

	/**
	 * The same ownership and orphan-removal rules as mensalidadeMaquina apply, with
	 * ParametroMaquina.maquinaCartao as the owning side.
	 */
	@OneToMany(mappedBy = "maquinaCartao", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ParametroMaquina> parametroMaquina = Lists.newArrayList();

	/**
	 * Stored by constant name; new machines start as INDIVIDUAL.
	 */
	@Enumerated(EnumType.STRING)
	private TipoBaixaContaCartaoEnum tipoBaixa = TipoBaixaContaCartaoEnum.INDIVIDUAL;

	private boolean todasEmpresas;

	/**
	 * These fields are nullable and have no default; each MensalidadeMaquinaCartao row also
	 * carries the same three fields.
	 */
	private BigDecimal valorFaturamentoFinal;

	private BigDecimal valorFaturamentoInicial;

	private BigDecimal valorMensalidade;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public List<BandeiraCartaoEnum> getBandeira() {
		return bandeira;
	}

	public void setBandeira(List<BandeiraCartaoEnum> bandeira) {
		this.bandeira = bandeira;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public Conta getContaBancaria() {
		return contaBancaria;
	}

	public void setContaBancaria(Conta contaBancaria) {
		this.contaBancaria = contaBancaria;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Integer getDiaVencimentoMensalidade() {
		return diaVencimentoMensalidade;
	}

	public void setDiaVencimentoMensalidade(Integer diaVencimentoMensalidade) {
		this.diaVencimentoMensalidade = diaVencimentoMensalidade;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean isGerarMensalidadeAutomatica() {
		return gerarMensalidadeAutomatica;
	}

	public void setGerarMensalidadeAutomatica(boolean gerarMensalidadeAutomatica) {
		this.gerarMensalidadeAutomatica = gerarMensalidadeAutomatica;
	}

	public JsonObject getIntegracaoProVendas() {
		return integracaoProVendas;
	}

	public void setIntegracaoProVendas(JsonObject integracaoProVendas) {
		this.integracaoProVendas = integracaoProVendas;
	}

	public List<MensalidadeMaquinaCartao> getMensalidadeMaquina() {
		return mensalidadeMaquina;
	}

	public void setMensalidadeMaquina(List<MensalidadeMaquinaCartao> mensalidadeMaquina) {
		this.mensalidadeMaquina = mensalidadeMaquina;
	}

	public Long getNumeroEstabelecimento() {
		return numeroEstabelecimento;
	}

	public void setNumeroEstabelecimento(Long numeroEstabelecimento) {
		this.numeroEstabelecimento = numeroEstabelecimento;
	}

	public List<ParametroMaquina> getParametroMaquina() {
		return parametroMaquina;
	}

	public void setParametroMaquina(List<ParametroMaquina> parametroMaquina) {
		this.parametroMaquina = parametroMaquina;
	}

	public TipoBaixaContaCartaoEnum getTipoBaixa() {
		return tipoBaixa;
	}

	public void setTipoBaixa(TipoBaixaContaCartaoEnum tipoBaixa) {
		this.tipoBaixa = tipoBaixa;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	public BigDecimal getValorFaturamentoFinal() {
		return valorFaturamentoFinal;
	}

	public void setValorFaturamentoFinal(BigDecimal valorFaturamentoFinal) {
		this.valorFaturamentoFinal = valorFaturamentoFinal;
	}

	public BigDecimal getValorFaturamentoInicial() {
		return valorFaturamentoInicial;
	}

	public void setValorFaturamentoInicial(BigDecimal valorFaturamentoInicial) {
		this.valorFaturamentoInicial = valorFaturamentoInicial;
	}

	public BigDecimal getValorMensalidade() {
		return valorMensalidade;
	}

	public void setValorMensalidade(BigDecimal valorMensalidade) {
		this.valorMensalidade = valorMensalidade;
	}

	public String getCodigoDescricao() {
		// Concatenation prints null parts as "null": id 7 with descricao "Balcão" gives "7 -
		// Balcão", while an unsaved machine gives "null - Balcão".
		return id + " - " + descricao;
	}
}
