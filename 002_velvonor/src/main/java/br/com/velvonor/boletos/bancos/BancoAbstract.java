/*
 * Supplies the barcode and typed-line layout shared by bank implementations. montarCodigoDeBarras
 * joins the bank code, currency, due-date factor, value and a subclass-supplied free field, then
 * lets the subclass's calcularDvCodigoDeBarras insert the check digit. montarLinhaDigitavel cuts
 * the barcode stored on the boleto into five fields and has calcularDvCampos add a digit to the
 * first three, so the barcode must be saved on the boleto first.
 */
package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.GeradorBoletoAPI;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;

import org.apache.log4j.Logger;

public abstract class BancoAbstract implements BancoInterface {
	
	private Logger log = Logger.getLogger(BancoAbstract.class);
	protected static final String AMP = "&amp;";
	
	/**
	 * Returns the free field appended after the value; with the earlier parts it must reach
	 * position 44, since the typed-line fields cut fixed ranges up to 44 out of the barcode.
	 */
	protected abstract String getComposicaoCampoLivreCodigoBarras(Boleto boleto);
	
	@Override
	public String montarCodigoDeBarras(Boleto boleto) {

		log.info("Gerando o código de barras do boleto");
		StringBuilder cb = new StringBuilder();
		cb.append(boleto.getBanco().getCodigoBanco());
		cb.append("9"); 	// Moeda
		cb.append(GeradorBoletoAPI.fatorVencimento(boleto));
		// Value in cents, 10 digits: 12.50 becomes "0000001250".
		cb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(boleto.getValorBoleto(), 10));
		cb.append(getComposicaoCampoLivreCodigoBarras(boleto));
		
		// The subclass inserts the check digit, so the returned barcode is one character longer
		// than what was built here.
		return calcularDvCodigoDeBarras(cb.toString());
	}

	@Override
	public String montarLinhaDigitavel(Boleto boleto) {

		log.info("Iniciando a montagem da linha digitável do boleto");
		StringBuilder linhaDigitavel = new StringBuilder();
		
		// Each field reads boleto.getCodigoDeBarras(), not the return of montarCodigoDeBarras, so
		// the caller must store the barcode on the boleto before calling this.
		linhaDigitavel.append(getPrimeiroCampoLinhaDigitavel(boleto));
		linhaDigitavel.append(getSegundoCampoLinhaDigitavel(boleto));
		linhaDigitavel.append(getTerceiroCampoLinhaDigitavel(boleto));
		linhaDigitavel.append(getQuartoCampoLinhaDigitavel(boleto));
		linhaDigitavel.append(getQuintoCampoLinhaDigitavel(boleto));
		
		return FormatterHelper.formatarLinhaDigitavel(linhaDigitavel.toString());
	}
	
	protected String getPrimeiroCampoLinhaDigitavel(Boleto boleto) {
		// Positions 0-4 hold the bank code and currency, and 19-24 hold the first five digits of
		// the free field.
		String campo = boleto.getCodigoDeBarras().substring(0, 4);
		campo += boleto.getCodigoDeBarras().substring(19, 24);
		return calcularDvCampos(campo);
	}
	
	protected String getSegundoCampoLinhaDigitavel(Boleto boleto) {
		return calcularDvCampos(boleto.getCodigoDeBarras().substring(24, 34));
	}
	
	protected String getTerceiroCampoLinhaDigitavel(Boleto boleto) {
		return calcularDvCampos(boleto.getCodigoDeBarras().substring(34, 44));
	}
	
	protected String getQuartoCampoLinhaDigitavel(Boleto boleto) {
		// Position 4 is the barcode check digit inserted by calcularDvCodigoDeBarras, so it is
		// copied without a digit of its own.
		return boleto.getCodigoDeBarras().substring(4, 5);
	}
	
	protected String getQuintoCampoLinhaDigitavel(Boleto boleto) {
		// Positions 5-19 hold the digits between the check digit and the free field (due-date
		// factor and value); like field 4, this field gets no check digit.
		return boleto.getCodigoDeBarras().substring(5, 19);
	}
}
