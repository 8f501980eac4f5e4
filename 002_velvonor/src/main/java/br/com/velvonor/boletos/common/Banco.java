/*
 * Holds the issuing bank's collection-account fields as strings, set once by the constructor.
 * Setters exist only for the variação, the nosso número (raw and formatted), the digitable line
 * and the barcode. GeradorBoletoAPI reads codigoBanco to choose the bank class and writes
 * nossoNumeroFormatado in criarBoleto. It also reads linhaDigitavel and codigoBarras to decide
 * whether to compute those values.
 */
package br.com.velvonor.boletos.common;

/**
 * Dados da conta de cobrança do beneficiário no banco emissor. Linha digitável e código de barras
 * só vêm preenchidos na reimpressão de um boleto já emitido; então são usados como estão.
 */
public class Banco {

	private String agencia;
	private String digitoAgencia;
	private String contaCorrente;
	private String digitoContaCorrente;
	private String carteira;
	private String variacaoCarteira;
	private String nossoNumero;
	/**
	 * null until criarBoleto sets it, which it does before the barcode and the digitable line are
	 * built.
	 */
	private String nossoNumeroFormatado;
	private String codigoCedente;
	private String numeroConvenio;
	private String digitoNumeroConvenio;
	/**
	 * Matched with BancosEnum.findByCodigo each time a boleto is built or printed.
	 */
	private String codigoBanco;
	/**
	 * null for a new boleto. A non-null value here replaces the one the bank class would compute.
	 */
	private String linhaDigitavel;
	private String codigoBarras;

	/**
	 * Values are stored as given, with no validation or padding.
	 */
	public Banco(String agencia, String digitoAgencia, String contaCorrente, String digitoContaCorrente,
			String carteira, String variacaoCarteira, String nossoNumero, String codigoCedente, String numeroConvenio,
			String digitoNumeroConvenio, String codigoBanco) {
		this.agencia = agencia;
		this.digitoAgencia = digitoAgencia;
		this.contaCorrente = contaCorrente;
		this.digitoContaCorrente = digitoContaCorrente;
		this.carteira = carteira;
		this.variacaoCarteira = variacaoCarteira;
		this.nossoNumero = nossoNumero;
		this.codigoCedente = codigoCedente;
		this.numeroConvenio = numeroConvenio;
		this.digitoNumeroConvenio = digitoNumeroConvenio;
		this.codigoBanco = codigoBanco;
	}

	public String getAgencia() {
		return agencia;
	}

	public String getDigitoAgencia() {
		return digitoAgencia;
	}

	public String getContaCorrente() {
		return contaCorrente;
	}

	public String getDigitoContaCorrente() {
		return digitoContaCorrente;
	}

	public String getCarteira() {
		return carteira;
	}

	public String getVariacaoCarteira() {
		return variacaoCarteira;
	}

	public void setVariacaoCarteira(String variacaoCarteira) {
		this.variacaoCarteira = variacaoCarteira;
	}

	public String getNossoNumero() {
		return nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}

	public String getNossoNumeroFormatado() {
		return nossoNumeroFormatado;
	}

	public void setNossoNumeroFormatado(String nossoNumeroFormatado) {
		this.nossoNumeroFormatado = nossoNumeroFormatado;
	}

	public String getCodigoCedente() {
		return codigoCedente;
	}

	public String getNumeroConvenio() {
		return numeroConvenio;
	}

	public String getDigitoNumeroConvenio() {
		return digitoNumeroConvenio;
	}

	public String getCodigoBanco() {
		return codigoBanco;
	}

	public String getLinhaDigitavel() {
		return linhaDigitavel;
	}

	public void setLinhaDigitavel(String linhaDigitavel) {
		this.linhaDigitavel = linhaDigitavel;
	}

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}

	/**
	 * Agência / código do beneficiário, como a Caixa imprime: "1234 / 123456-7".
	 */
	public String getAgenciaBeneficiarioFormatado() {
		// String.valueOf and StringBuilder both turn a null part into the text "null" instead of
		// throwing.
		return new StringBuilder(String.valueOf(agencia)).append(" / ").append(numeroConvenio).append("-")
				.append(digitoNumeroConvenio).toString();
	}

}
