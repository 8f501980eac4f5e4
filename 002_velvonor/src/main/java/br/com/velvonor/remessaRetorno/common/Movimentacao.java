/*
 * Holds one title movement for a remittance file: the movement code, the title identifiers, its
 * dates and amounts, coded attributes, nested interest, discount, fine, protest and instruction
 * objects, the payer and installment numbers. It can be filled through the full constructor, the
 * deprecated one without installments, or the no-argument constructor plus setters. None of them
 * validates or copies anything, so every reference, mutable Date objects included, is shared with
 * the caller. The only logic is isGerarSegmentoR, which reads desconto and multa to decide whether
 * an extra segment is needed.
 */
package br.com.velvonor.remessaRetorno.common;

import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.remessaRetorno.common.enums.AceiteEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMoedaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;
import br.com.velvonor.remessaRetorno.common.enums.EspecieTituloEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoCadastramentoEnum;

import java.math.BigDecimal;
import java.util.Date;

public class Movimentacao {
	/**
	 * Movement type; its enum gives the two-digit code such as "01" for an entry or "02" for a
	 * write-off request.
	 */
	private CodigoMovimentacaoRemessaEnum codigoMovimentacao;
	private String nossoNumero;
	private String numeroDocumento;
	private Date dataVencimento;
	private Date dataEmissaoTitulo;
	/**
	 * Amounts are BigDecimal with no scale or sign enforced here; whatever the caller passes is
	 * kept as is.
	 */
	private BigDecimal valorTitulo;
	private BigDecimal valorIOF;
	private BigDecimal valorAbatimento;
	private AceiteEnum aceite;
	private EspecieTituloEnum especieTitulo;
	private CodigoMoedaEnum codigoMoeda;
	private TipoCadastramentoEnum tipoCadastramento;
	private CodigoCarteiraEnum codigoCarteira;
	private Juros juros;
	private Desconto desconto;
	private Multa multa;
	private Protesto protesto;
	/**
	 * Payer of the title, typed as the boleto module's Pagador.
	 */
	private Pagador sacado;
	private Instrucoes instrucoes;
	/**
	 * Boxed Integers, so both stay null unless set through the full constructor or the setters.
	 */
	private Integer parcelaAtual;
	private Integer parcelaTotal;
	
	/**
	 * Assigns every field straight from its argument with no null checks, so a null passed for a
	 * nested object simply stays null.
	 */
	public Movimentacao(CodigoMovimentacaoRemessaEnum codigoMovimentacao,
			String nossoNumero, String numeroDocumento, Date dataVencimento,
			Date dataEmissaoTitulo, BigDecimal valorTitulo,
			BigDecimal valorIOF, BigDecimal valorAbatimento,
			AceiteEnum aceite, EspecieTituloEnum especieTitulo,
			CodigoMoedaEnum codigoMoeda, TipoCadastramentoEnum tipoCadastramento,
			CodigoCarteiraEnum codigoCarteira, Juros juros, Desconto desconto,
			Multa multa, Protesto protesto, Pagador sacado,
			Instrucoes instrucoes, Integer parcelaAtual, Integer parcelaTotal) {
		super();
		this.codigoMovimentacao = codigoMovimentacao;
		this.nossoNumero = nossoNumero;
		this.numeroDocumento = numeroDocumento;
		this.dataVencimento = dataVencimento;
		this.dataEmissaoTitulo = dataEmissaoTitulo;
		this.valorTitulo = valorTitulo;
		this.valorIOF = valorIOF;
		this.valorAbatimento = valorAbatimento;
		this.aceite = aceite;
		this.especieTitulo = especieTitulo;
		this.codigoMoeda = codigoMoeda;
		this.tipoCadastramento = tipoCadastramento;
		this.codigoCarteira = codigoCarteira;
		this.juros = juros;
		this.desconto = desconto;
		this.multa = multa;
		this.protesto = protesto;
		this.sacado = sacado;
		this.instrucoes = instrucoes;
		this.parcelaAtual = parcelaAtual;
		this.parcelaTotal = parcelaTotal;
	}
	
	/**
	 * Same assignments as the full constructor except the installment fields, which stay null
	 * after this call.
	 */
	@Deprecated
	public Movimentacao(CodigoMovimentacaoRemessaEnum codigoMovimentacao,
			String nossoNumero, String numeroDocumento, Date dataVencimento,
			Date dataEmissaoTitulo, BigDecimal valorTitulo,
			BigDecimal valorIOF, BigDecimal valorAbatimento,
			AceiteEnum aceite, EspecieTituloEnum especieTitulo,
			CodigoMoedaEnum codigoMoeda, TipoCadastramentoEnum tipoCadastramento,
			CodigoCarteiraEnum codigoCarteira, Juros juros, Desconto desconto,
			Multa multa, Protesto protesto, Pagador sacado,
			Instrucoes instrucoes) {
		super();
		this.codigoMovimentacao = codigoMovimentacao;
		this.nossoNumero = nossoNumero;
		this.numeroDocumento = numeroDocumento;
		this.dataVencimento = dataVencimento;
		this.dataEmissaoTitulo = dataEmissaoTitulo;
		this.valorTitulo = valorTitulo;
		this.valorIOF = valorIOF;
		this.valorAbatimento = valorAbatimento;
		this.aceite = aceite;
		this.especieTitulo = especieTitulo;
		this.codigoMoeda = codigoMoeda;
		this.tipoCadastramento = tipoCadastramento;
		this.codigoCarteira = codigoCarteira;
		this.juros = juros;
		this.desconto = desconto;
		this.multa = multa;
		this.protesto = protesto;
		this.sacado = sacado;
		this.instrucoes = instrucoes;
	}
	/**
	 * Leaves every field null; callers must fill what they need through the setters.
	 */
	public Movimentacao() {
		super();
	}
	
	
	public CodigoMovimentacaoRemessaEnum getCodigoMovimentacao() {
		return codigoMovimentacao;
	}
	public void setCodigoMovimentacao(
			CodigoMovimentacaoRemessaEnum codigoMovimentacao) {
		this.codigoMovimentacao = codigoMovimentacao;
	}
	public String getNossoNumero() {
		return nossoNumero;
	}
	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}
	public String getNumeroDocumento() {
		return numeroDocumento;
	}
	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}
	public Date getDataVencimento() {
		return dataVencimento;
	}
	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}
	public Date getDataEmissaoTitulo() {
		return dataEmissaoTitulo;
	}
	public void setDataEmissaoTitulo(Date dataEmissaoTitulo) {
		this.dataEmissaoTitulo = dataEmissaoTitulo;
	}
	public BigDecimal getValorTitulo() {
		return valorTitulo;
	}
	public void setValorTitulo(BigDecimal valorTitulo) {
		this.valorTitulo = valorTitulo;
	}
	public BigDecimal getValorIOF() {
		return valorIOF;
	}
	public void setValorIOF(BigDecimal valorIOF) {
		this.valorIOF = valorIOF;
	}
	public BigDecimal getValorAbatimento() {
		return valorAbatimento;
	}
	public void setValorAbatimento(BigDecimal valorAbatimento) {
		this.valorAbatimento = valorAbatimento;
	}
	public AceiteEnum getAceite() {
		return aceite;
	}
	public void setAceite(AceiteEnum aceite) {
		this.aceite = aceite;
	}
	public EspecieTituloEnum getEspecieTitulo() {
		return especieTitulo;
	}
	public void setEspecieTitulo(EspecieTituloEnum especieTitulo) {
		this.especieTitulo = especieTitulo;
	}
	public CodigoMoedaEnum getCodigoMoeda() {
		return codigoMoeda;
	}
	public void setCodigoMoeda(CodigoMoedaEnum codigoMoeda) {
		this.codigoMoeda = codigoMoeda;
	}
	public TipoCadastramentoEnum getTipoCadastramento() {
		return tipoCadastramento;
	}
	public void setTipoCadastramento(TipoCadastramentoEnum tipoCadastramento) {
		this.tipoCadastramento = tipoCadastramento;
	}
	public CodigoCarteiraEnum getCodigoCarteira() {
		return codigoCarteira;
	}
	public void setCodigoCarteira(CodigoCarteiraEnum codigoCarteira) {
		this.codigoCarteira = codigoCarteira;
	}
	public Juros getJuros() {
		return juros;
	}
	public void setJuros(Juros juros) {
		this.juros = juros;
	}
	public Desconto getDesconto() {
		return desconto;
	}
	public void setDesconto(Desconto desconto) {
		this.desconto = desconto;
	}
	public Multa getMulta() {
		return multa;
	}
	public void setMulta(Multa multa) {
		this.multa = multa;
	}
	public Protesto getProtesto() {
		return protesto;
	}
	public void setProtesto(Protesto protesto) {
		this.protesto = protesto;
	}
	public Pagador getSacado() {
		return sacado;
	}
	public void setSacado(Pagador sacado) {
		this.sacado = sacado;
	}
	public Instrucoes getInstrucoes() {
		return instrucoes;
	}
	public void setInstrucoes(Instrucoes instrucoes) {
		this.instrucoes = instrucoes;
	}
	public Integer getParcelaAtual() {
		return parcelaAtual;
	}

	public void setParcelaAtual(Integer parcelaAtual) {
		this.parcelaAtual = parcelaAtual;
	}

	public Integer getParcelaTotal() {
		return parcelaTotal;
	}

	public void setParcelaTotal(Integer parcelaTotal) {
		this.parcelaTotal = parcelaTotal;
	}

	/**
	 * Returns true when desconto carries a second or third discount code, or when any multa object
	 * is present. A desconto with only its first code set and no multa gives false.
	 */
	public boolean isGerarSegmentoR() {
		// The null check on desconto comes first so the short-circuit stops before calling its
		// getters; the first discount code is not consulted at all.
		if (desconto != null && (desconto.getCodigoDesconto2() != null|| desconto.getCodigoDesconto3() != null)){
			return true;
		}
		
		// Only presence counts: a Multa built with the no-argument constructor, all fields null,
		// still makes this return true.
		if (multa != null){
			return true;
		}
		
		return false;
	}
}
