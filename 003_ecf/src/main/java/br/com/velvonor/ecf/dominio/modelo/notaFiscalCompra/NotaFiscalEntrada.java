/*
 * JPA entity for an incoming invoice, holding header data, stored tax and total amounts, and three
 * child collections (duplicatas, items and volumes). It cascades every persistence operation to
 * those children and deletes any child removed from its list. New instances take the logged-in
 * company and an empty Log at construction. No tax or total field is computed from the items in
 * this class; each one holds whatever was set. colorSemProduto ties the entity to SWT, flagging
 * notes that still have items without a product.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

@Entity
public class NotaFiscalEntrada implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String ambiente;

	private BigDecimal baseCalculoIcms;

	private BigDecimal baseCalculoIcmsST;

	/**
	 * Primitive flags such as this one and movCaixaGerada start false; no method in this class
	 * reads them, so acting on them is left to callers.
	 */
	private boolean bloqueadoEdicao;

	/**
	 * Value that NotaFiscalEntradaRepository.getChaveAcessoNotaFiscal looks notes up by; the
	 * mapping declares no unique constraint.
	 */
	private String chaveAcesso;

	@ManyToOne
	private ClienteFornecedor cliente;

	/**
	 * TIMESTAMP keeps the time of day as well as the date, here and in the other two date fields.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEmissao;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataImportacao;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataSaida;

	/**
	 * The child's notaFiscalEntrada field owns this link, so each installment must have it set to
	 * this note to be saved as linked; with orphanRemoval, dropping an installment from the list
	 * deletes its row on flush.
	 */
	@OneToMany(mappedBy = "notaFiscalEntrada", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<DuplicataNotaEntrada> duplicatas = Lists.newArrayList();

	/**
	 * Evaluated on every construction, including when JPA instantiates the entity to load it; the
	 * stored value then replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String especie;

	/**
	 * Bean validation rejects a null value with this message; STRING mapping stores the constant
	 * name, so renaming a FinalidadeNota constant breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Selecione uma finalidade para a nota")
	private FinalidadeNota finalidade;

	private String formaPagamento;

	@ManyToOne
	private ClienteFornecedor fornecedor;

	private String infAdicionais;

	/**
	 * Same ownership rule as duplicatas: each item's notaFiscalEntrada must point here, and
	 * removing an item from the list deletes it on flush.
	 */
	@OneToMany(mappedBy = "notaFiscalEntrada", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ItemNotaFiscalEntrada> itensNotaFiscalEntrada = Lists.newArrayList();

	/**
	 * Embedded, so the Log's columns live in this entity's table; it starts as a fresh Log rather
	 * than null.
	 */
	@Embedded
	private Log log = new Log();

	private String modelo;

	private boolean movCaixaGerada;

	/**
	 * Held apart from the free-text naturezaOperacao; nothing here keeps the two consistent.
	 */
	@ManyToOne
	private CFOP natureza;

	private String naturezaOperacao;

	private String nfeDevolucao;

	private Long numero;

	private String serie;

	/**
	 * Integer code with no enum or range check here; null until set.
	 */
	private Integer tipoOperacao;

	@ManyToOne
	private Usuario usuarioEdicao;

	/**
	 * This and the following amounts are null until set, except valorOutrasDespesasAdicional, so
	 * arithmetic on them must guard against null.
	 */
	private BigDecimal valorCofins;

	private BigDecimal valorDesconto;

	private BigDecimal valorFrete;

	private BigDecimal valorIcms;

	private BigDecimal valorIcmsST;

	private BigDecimal valorIpi;

	private BigDecimal valorOutrasDespesas;

	/**
	 * The only amount that starts at zero instead of null.
	 */
	private BigDecimal valorOutrasDespesasAdicional = BigDecimal.ZERO;

	private BigDecimal valorPis;

	private BigDecimal valorSeguro;

	private BigDecimal valorTotal;

	private BigDecimal valorTotalNF;

	/**
	 * Unlike the two lists above, this one has no mappedBy, so under JPA defaults it is kept
	 * through a join table rather than through VolumeNotaFiscalEntrada.notaFiscalEntrada;
	 * adicionarVolumeNotaFiscalEntrada still sets that back reference as well.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	private List<VolumeNotaFiscalEntrada> volumesNotaFiscalEntrada = Lists.newArrayList();

	private String xmlImportado;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public BigDecimal getBaseCalculoIcms() {
		return baseCalculoIcms;
	}

	public void setBaseCalculoIcms(BigDecimal baseCalculoIcms) {
		this.baseCalculoIcms = baseCalculoIcms;
	}

	public BigDecimal getBaseCalculoIcmsST() {
		return baseCalculoIcmsST;
	}

	public void setBaseCalculoIcmsST(BigDecimal baseCalculoIcmsST) {
		this.baseCalculoIcmsST = baseCalculoIcmsST;
	}

	public boolean isBloqueadoEdicao() {
		return bloqueadoEdicao;
	}

	public void setBloqueadoEdicao(boolean bloqueadoEdicao) {
		this.bloqueadoEdicao = bloqueadoEdicao;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDataImportacao() {
		return dataImportacao;
	}

	public void setDataImportacao(Date dataImportacao) {
		this.dataImportacao = dataImportacao;
	}

	public Date getDataSaida() {
		return dataSaida;
	}

	public void setDataSaida(Date dataSaida) {
		this.dataSaida = dataSaida;
	}

	public List<DuplicataNotaEntrada> getDuplicatas() {
		return duplicatas;
	}

	/**
	 * Stores the given list itself, not a copy, and sets no installment's back reference; callers
	 * must set those.
	 */
	public void setDuplicatas(List<DuplicataNotaEntrada> duplicatas) {
		this.duplicatas = duplicatas;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getEspecie() {
		return especie;
	}

	public void setEspecie(String especie) {
		this.especie = especie;
	}

	public FinalidadeNota getFinalidade() {
		return finalidade;
	}

	public void setFinalidade(FinalidadeNota finalidade) {
		this.finalidade = finalidade;
	}

	public String getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(String formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public ClienteFornecedor getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(ClienteFornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	public String getInfAdicionais() {
		return infAdicionais;
	}

	public void setInfAdicionais(String infAdicionais) {
		this.infAdicionais = infAdicionais;
	}

	/**
	 * Returns the live list, so callers can add to it directly, but must also set each item's
	 * notaFiscalEntrada since the item side owns the link.
	 */
	public List<ItemNotaFiscalEntrada> getItensNotaFiscalEntrada() {
		return itensNotaFiscalEntrada;
	}

	public void setItensNotaFiscalEntrada(List<ItemNotaFiscalEntrada> itensNotaFiscalEntrada) {
		this.itensNotaFiscalEntrada = itensNotaFiscalEntrada;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public boolean isMovCaixaGerada() {
		return movCaixaGerada;
	}

	public void setMovCaixaGerada(boolean movCaixaGerada) {
		this.movCaixaGerada = movCaixaGerada;
	}

	public CFOP getNatureza() {
		return natureza;
	}

	public void setNatureza(CFOP natureza) {
		this.natureza = natureza;
	}

	public String getNaturezaOperacao() {
		return naturezaOperacao;
	}

	public void setNaturezaOperacao(String naturezaOperacao) {
		this.naturezaOperacao = naturezaOperacao;
	}

	public String getNfeDevolucao() {
		return nfeDevolucao;
	}

	public void setNfeDevolucao(String nfeDevolucao) {
		this.nfeDevolucao = nfeDevolucao;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public Integer getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(Integer tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public Usuario getUsuarioEdicao() {
		return usuarioEdicao;
	}

	public void setUsuarioEdicao(Usuario usuarioEdicao) {
		this.usuarioEdicao = usuarioEdicao;
	}

	public BigDecimal getValorCofins() {
		return valorCofins;
	}

	public void setValorCofins(BigDecimal valorCofins) {
		this.valorCofins = valorCofins;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public BigDecimal getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(BigDecimal valorFrete) {
		this.valorFrete = valorFrete;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	public BigDecimal getValorIcmsST() {
		return valorIcmsST;
	}

	public void setValorIcmsST(BigDecimal valorIcmsST) {
		this.valorIcmsST = valorIcmsST;
	}

	public BigDecimal getValorIpi() {
		return valorIpi;
	}

	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}

	public BigDecimal getValorOutrasDespesas() {
		return valorOutrasDespesas;
	}

	public void setValorOutrasDespesas(BigDecimal valorOutrasDespesas) {
		this.valorOutrasDespesas = valorOutrasDespesas;
	}

	public BigDecimal getValorOutrasDespesasAdicional() {
		return valorOutrasDespesasAdicional;
	}

	public void setValorOutrasDespesasAdicional(BigDecimal valorOutrasDespesasAdicional) {
		this.valorOutrasDespesasAdicional = valorOutrasDespesasAdicional;
	}

	public BigDecimal getValorPis() {
		return valorPis;
	}

	public void setValorPis(BigDecimal valorPis) {
		this.valorPis = valorPis;
	}

	public BigDecimal getValorSeguro() {
		return valorSeguro;
	}

	public void setValorSeguro(BigDecimal valorSeguro) {
		this.valorSeguro = valorSeguro;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public BigDecimal getValorTotalNF() {
		return valorTotalNF;
	}

	public void setValorTotalNF(BigDecimal valorTotalNF) {
		this.valorTotalNF = valorTotalNF;
	}

	public List<VolumeNotaFiscalEntrada> getVolumesNotaFiscalEntrada() {
		return volumesNotaFiscalEntrada;
	}

	public void setVolumesNotaFiscalEntrada(List<VolumeNotaFiscalEntrada> volumesNotaFiscalEntrada) {
		this.volumesNotaFiscalEntrada = volumesNotaFiscalEntrada;
	}

	public String getXmlImportado() {
		return xmlImportado;
	}

	public void setXmlImportado(String xmlImportado) {
		this.xmlImportado = xmlImportado;
	}

	/**
	 * Sets the back reference before adding; a null volume throws at the first line, and adding
	 * the same volume twice lists it twice.
	 */
	public void adicionarVolumeNotaFiscalEntrada(VolumeNotaFiscalEntrada volume) {
		volume.setNotaFiscalEntrada(this);
		volumesNotaFiscalEntrada.add(volume);
	}

	/**
	 * Red while some item of the note is not linked to a product, else the default colour.
	 */
	public Color colorSemProduto() {
		// Stops at the first item with no product; an empty item list falls through to null.
		for (ItemNotaFiscalEntrada item : itensNotaFiscalEntrada) {
			if (item.getProduto() == null) {
				// Display.getCurrent() is null off the SWT UI thread, so this must run on that
				// thread; system colours are shared and must not be disposed by the caller.
				return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
			}
		}
		return null;
	}
}
