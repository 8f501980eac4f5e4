/*
 * Mutable boleto bean with a getter and setter per field and no validation.
 * GeradorBoletoAPI.criarBoleto fills it and sets nossoNumeroFormatado before codigoDeBarras and
 * linhaDigitavel. Juros, multa and desconto are added afterwards by boletoJurosMultaDesconto. At
 * print time the bank class turns the filled boleto into a report row. Fields that criarBoleto
 * never sets keep their Java defaults unless the caller sets them.
 */
package br.com.velvonor.boletos.common;

import br.com.velvonor.remessaRetorno.common.Desconto;
import br.com.velvonor.remessaRetorno.common.Juros;
import br.com.velvonor.remessaRetorno.common.Multa;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Um boleto montado pela GeradorBoletoAPI: pagador, beneficiário, conta de cobrança, datas,
 * valores e instruções, com o nosso número, o código de barras e a linha digitável calculados pela
 * classe do banco.
 */
public class Boleto {

	/**
	 * Holds the same Banco instance that was passed to criarBoleto, so later changes to that
	 * object show through here.
	 */
	private Banco banco;
	private Beneficiario cedente;
	/**
	 * The payer's document is the grouping key when boletos are zipped per payer.
	 */
	private Pagador sacado;
	/**
	 * Either copied from the Banco on a reprint or computed by the bank class.
	 */
	private String codigoDeBarras;
	private String linhaDigitavel;
	/**
	 * Equal to banco.getNossoNumeroFormatado() right after criarBoleto. The two are separate
	 * fields, so changing one later does not change the other.
	 */
	private String nossoNumeroFormatado;
	private String numeroDocumento;
	private Date dataDocumento;
	private Date dataProcessamento;
	/**
	 * Read by fatorVencimento, which converts it in the JVM's default time zone.
	 */
	private Date dataVencimento;
	/**
	 * Amounts are stored as passed; criarBoleto does no arithmetic on them, and null is kept as
	 * is.
	 */
	private BigDecimal valorBoleto;
	private BigDecimal valorDescontos;
	private BigDecimal valorDeducoes;
	private BigDecimal valorMulta;
	private BigDecimal valorAcrescimos;
	/**
	 * The next three are null until boletoJurosMultaDesconto sets them.
	 */
	private Juros juros;
	private Multa multa;
	private Desconto desconto;
	/**
	 * Set by criarBoleto to the bank enum's payment location.
	 */
	private String local;
	/**
	 * The nine instruction lines are independent, and any of them may be null.
	 */
	private String instrucoes1;
	private String instrucoes2;
	private String instrucoes3;
	private String instrucoes4;
	private String instrucoes5;
	private String instrucoes6;
	private String instrucoes7;
	private String instrucoes8;
	private String instrucoes9;
	/**
	 * Stored as given, with no check that the current installment is within the total.
	 */
	private int parcelaAtual;
	private int parcelaTotal;
	/**
	 * false by default; criarBoleto never sets it.
	 */
	private boolean aceite;
	/**
	 * The next three fields get the same fixed values from criarBoleto for every bank.
	 */
	private String especieDocumento;
	private String especieMoeda;
	private String codigoEspecieMoeda;
	/**
	 * Neither of these two is set by criarBoleto, so both stay null unless a caller sets them.
	 */
	private String quantidadeMoeda;
	private String valorMoeda;
	/**
	 * Both this and numeroVenda are null when the shorter criarBoleto overload is used.
	 */
	private String tipoDocumento;
	private Long numeroVenda;

	public Banco getBanco() {
		return banco;
	}

	public void setBanco(Banco banco) {
		this.banco = banco;
	}

	public Beneficiario getCedente() {
		return cedente;
	}

	public void setCedente(Beneficiario cedente) {
		this.cedente = cedente;
	}

	public Pagador getSacado() {
		return sacado;
	}

	public void setSacado(Pagador sacado) {
		this.sacado = sacado;
	}

	public String getCodigoDeBarras() {
		return codigoDeBarras;
	}

	public void setCodigoDeBarras(String codigoDeBarras) {
		this.codigoDeBarras = codigoDeBarras;
	}

	public String getLinhaDigitavel() {
		return linhaDigitavel;
	}

	public void setLinhaDigitavel(String linhaDigitavel) {
		this.linhaDigitavel = linhaDigitavel;
	}

	public String getNossoNumeroFormatado() {
		return nossoNumeroFormatado;
	}

	public void setNossoNumeroFormatado(String nossoNumeroFormatado) {
		this.nossoNumeroFormatado = nossoNumeroFormatado;
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public Date getDataDocumento() {
		return dataDocumento;
	}

	public void setDataDocumento(Date dataDocumento) {
		this.dataDocumento = dataDocumento;
	}

	public Date getDataProcessamento() {
		return dataProcessamento;
	}

	public void setDataProcessamento(Date dataProcessamento) {
		this.dataProcessamento = dataProcessamento;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public BigDecimal getValorBoleto() {
		return valorBoleto;
	}

	public void setValorBoleto(BigDecimal valorBoleto) {
		this.valorBoleto = valorBoleto;
	}

	public BigDecimal getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(BigDecimal valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	public BigDecimal getValorDeducoes() {
		return valorDeducoes;
	}

	public void setValorDeducoes(BigDecimal valorDeducoes) {
		this.valorDeducoes = valorDeducoes;
	}

	public BigDecimal getValorMulta() {
		return valorMulta;
	}

	public void setValorMulta(BigDecimal valorMulta) {
		this.valorMulta = valorMulta;
	}

	public BigDecimal getValorAcrescimos() {
		return valorAcrescimos;
	}

	public void setValorAcrescimos(BigDecimal valorAcrescimos) {
		this.valorAcrescimos = valorAcrescimos;
	}

	public Juros getJuros() {
		return juros;
	}

	public void setJuros(Juros juros) {
		this.juros = juros;
	}

	public Multa getMulta() {
		return multa;
	}

	public void setMulta(Multa multa) {
		this.multa = multa;
	}

	public Desconto getDesconto() {
		return desconto;
	}

	public void setDesconto(Desconto desconto) {
		this.desconto = desconto;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getInstrucoes1() {
		return instrucoes1;
	}

	public void setInstrucoes1(String instrucoes1) {
		this.instrucoes1 = instrucoes1;
	}

	public String getInstrucoes2() {
		return instrucoes2;
	}

	public void setInstrucoes2(String instrucoes2) {
		this.instrucoes2 = instrucoes2;
	}

	public String getInstrucoes3() {
		return instrucoes3;
	}

	public void setInstrucoes3(String instrucoes3) {
		this.instrucoes3 = instrucoes3;
	}

	public String getInstrucoes4() {
		return instrucoes4;
	}

	public void setInstrucoes4(String instrucoes4) {
		this.instrucoes4 = instrucoes4;
	}

	public String getInstrucoes5() {
		return instrucoes5;
	}

	public void setInstrucoes5(String instrucoes5) {
		this.instrucoes5 = instrucoes5;
	}

	public String getInstrucoes6() {
		return instrucoes6;
	}

	public void setInstrucoes6(String instrucoes6) {
		this.instrucoes6 = instrucoes6;
	}

	public String getInstrucoes7() {
		return instrucoes7;
	}

	public void setInstrucoes7(String instrucoes7) {
		this.instrucoes7 = instrucoes7;
	}

	public String getInstrucoes8() {
		return instrucoes8;
	}

	public void setInstrucoes8(String instrucoes8) {
		this.instrucoes8 = instrucoes8;
	}

	public String getInstrucoes9() {
		return instrucoes9;
	}

	public void setInstrucoes9(String instrucoes9) {
		this.instrucoes9 = instrucoes9;
	}

	public int getParcelaAtual() {
		return parcelaAtual;
	}

	public void setParcelaAtual(int parcelaAtual) {
		this.parcelaAtual = parcelaAtual;
	}

	public int getParcelaTotal() {
		return parcelaTotal;
	}

	public void setParcelaTotal(int parcelaTotal) {
		this.parcelaTotal = parcelaTotal;
	}

	public boolean isAceite() {
		return aceite;
	}

	public void setAceite(boolean aceite) {
		this.aceite = aceite;
	}

	public String getEspecieDocumento() {
		return especieDocumento;
	}

	public void setEspecieDocumento(String especieDocumento) {
		this.especieDocumento = especieDocumento;
	}

	public String getEspecieMoeda() {
		return especieMoeda;
	}

	public void setEspecieMoeda(String especieMoeda) {
		this.especieMoeda = especieMoeda;
	}

	public String getCodigoEspecieMoeda() {
		return codigoEspecieMoeda;
	}

	public void setCodigoEspecieMoeda(String codigoEspecieMoeda) {
		this.codigoEspecieMoeda = codigoEspecieMoeda;
	}

	public String getQuantidadeMoeda() {
		return quantidadeMoeda;
	}

	public void setQuantidadeMoeda(String quantidadeMoeda) {
		this.quantidadeMoeda = quantidadeMoeda;
	}

	public String getValorMoeda() {
		return valorMoeda;
	}

	public void setValorMoeda(String valorMoeda) {
		this.valorMoeda = valorMoeda;
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public Long getNumeroVenda() {
		return numeroVenda;
	}

	public void setNumeroVenda(Long numeroVenda) {
		this.numeroVenda = numeroVenda;
	}

	/**
	 * O nosso número formatado sem pontos, barras, hífens ou espaços; o dígito verificador fica.
	 */
	public String getNossoNumeroSemFormatacao() {
		// Removes every character that is not an ASCII letter or digit; for example,
		// "12345678901-2" becomes "123456789012", and null stays null.
		return nossoNumeroFormatado == null ? null : nossoNumeroFormatado.replaceAll("[^0-9A-Za-z]", "");
	}

}
