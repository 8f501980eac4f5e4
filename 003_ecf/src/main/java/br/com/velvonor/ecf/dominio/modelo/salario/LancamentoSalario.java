/*
 * One salary payment entry for an employee in a competencia. It links the account, payable or
 * receivable, expense group and natureza it is booked under, and holds its type, notes and
 * amounts. Its company is set at construction from EmpresaHelper.getEmpresaLogada(). It owns its
 * Vale rows through cascade and orphan removal. It computes nothing: every amount is a separate
 * field that the caller fills.
 */
package br.com.velvonor.ecf.dominio.modelo.salario;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class LancamentoSalario implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Kept as free text. LancamentoSalarioRepository filters by this value, so entries only match
	 * when they store the same competencia string.
	 */
	private String competencia;

	@ManyToOne
	private Conta conta;

	@ManyToOne
	private ContaPagarReceber contaPagarReceber;

	/**
	 * Filled at construction from EmpresaHelper.getEmpresaLogada(); setEmpresa replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@ManyToOne
	private Funcionario funcionario;

	@ManyToOne
	private GrupoDespesaReceita grupo;

	@ManyToOne
	private Natureza natureza;

	private String observacoes;

	/**
	 * Stored as the constant's name, e.g. "DECIMO_TERCEIRO", so renaming a TipoSalarioEnum
	 * constant breaks rows already saved.
	 */
	@Enumerated(EnumType.STRING)
	private TipoSalarioEnum tipoSalario;

	/**
	 * The foreign key lives in Vale.lancamentoSalario, so a Vale added here must point back to
	 * this entry to be saved as linked. Taking a Vale out of the list deletes its row.
	 */
	@OneToMany(mappedBy = "lancamentoSalario", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Vale> valesSalario = Lists.newArrayList();

	/**
	 * All amounts are nullable with no default. Nothing here derives valorLiquido from
	 * vencimentos, bonificação, descontos or INSS, so whatever sets them must keep them
	 * consistent.
	 */
	private BigDecimal valor;

	private BigDecimal valorBonificacao;

	private BigDecimal valorDescontos;

	private BigDecimal valorInss;

	private BigDecimal valorLiquido;

	private BigDecimal valorVencimentos;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCompetencia() {
		return competencia;
	}

	public void setCompetencia(String competencia) {
		this.competencia = competencia;
	}

	public Conta getConta() {
		return conta;
	}

	public void setConta(Conta conta) {
		this.conta = conta;
	}

	public ContaPagarReceber getContaPagarReceber() {
		return contaPagarReceber;
	}

	public void setContaPagarReceber(ContaPagarReceber contaPagarReceber) {
		this.contaPagarReceber = contaPagarReceber;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}

	public void setFuncionario(Funcionario funcionario) {
		this.funcionario = funcionario;
	}

	public GrupoDespesaReceita getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoDespesaReceita grupo) {
		this.grupo = grupo;
	}

	public Natureza getNatureza() {
		return natureza;
	}

	public void setNatureza(Natureza natureza) {
		this.natureza = natureza;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public TipoSalarioEnum getTipoSalario() {
		return tipoSalario;
	}

	public void setTipoSalario(TipoSalarioEnum tipoSalario) {
		this.tipoSalario = tipoSalario;
	}

	public List<Vale> getValesSalario() {
		return valesSalario;
	}

	public void setValesSalario(List<Vale> valesSalario) {
		this.valesSalario = valesSalario;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public BigDecimal getValorBonificacao() {
		return valorBonificacao;
	}

	public void setValorBonificacao(BigDecimal valorBonificacao) {
		this.valorBonificacao = valorBonificacao;
	}

	public BigDecimal getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(BigDecimal valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	public BigDecimal getValorInss() {
		return valorInss;
	}

	public void setValorInss(BigDecimal valorInss) {
		this.valorInss = valorInss;
	}

	public BigDecimal getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(BigDecimal valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public BigDecimal getValorVencimentos() {
		return valorVencimentos;
	}

	public void setValorVencimentos(BigDecimal valorVencimentos) {
		this.valorVencimentos = valorVencimentos;
	}
}
