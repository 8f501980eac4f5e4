package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.BoletoRelatorio;
import br.com.velvonor.boletos.common.Boleto;

/**
 * Contract a bank must fulfil to build barcode, digitable line and printable boleto.
 */
public interface BancoInterface {

	/**
	 * Método responsável por montar a linha digitável
	 */
	public String montarLinhaDigitavel(Boleto boleto);
	
	/**
	 * Método responsável por montar o código de barras
	 */
	public String montarCodigoDeBarras(Boleto boleto);
	
	/**
	 * Método responsável por calcular dígito verificador do código de barras
	 */
	public String calcularDvCodigoDeBarras(String codigoBarras);
	
	/**
	 * Método responsável por calcular dígitos verificadores de cada campo da linha digitável
	 */
	public String calcularDvCampos(String campo);
	
	/**
	 * Método responsável por montar o boleto para ser impresso
	 */
	public BoletoRelatorio montarBoletoRelatorio(Boleto boleto);
}
