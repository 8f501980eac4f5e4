/*
 * Runs GeradorBoletoAPI for every bank with the same boleto data. It rebuilds each barcode and
 * digitable line from the test's own modulus 10 and 11 routines, and checks exact values for
 * Bradesco and for a Banco do Brasil six-digit convênio. Separate tests cover the due factor
 * rolling over, the Jasper pages and PDF, the second-copy mark and the zip that groups boletos by
 * payer. The static helpers data, banco and boleto are also called from the Caixa and payments
 * tests.
 */
package br.com.velvonor.tests;

import br.com.velvonor.boletos.GeradorBoletoAPI;
import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.common.Endereco;
import br.com.velvonor.remessaRetorno.common.enums.TipoBoletoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.Assert;
import org.junit.Test;

/**
 * Boletos of every bank through GeradorBoletoAPI, checked against the FEBRABAN rules: barcode of
 * 44 digits with the due factor, the value in cents and the module 11 general digit; digitable
 * line of 47 digits whose first three fields carry module 10 digits. Then the printed outputs.
 */
public class GeradorBoletoAPITest {

	private GeradorBoletoAPI api = new GeradorBoletoAPI();

	/**
	 * Midnight in the JVM's default zone, so the due factor does not shift with the hour.
	 */
	static Date data(int ano, int mes, int dia) {
		return Date.from(LocalDate.of(ano, mes, dia).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * Account data of each bank in the lengths its free field takes.
	 */
	static Banco banco(BancosEnum banco) {
		// A bank in BancosEnum without a case here reaches the default and throws, which makes the
		// every-bank tests fail.
		switch (banco) {
		case BANCO_DO_BRASIL:
			return new Banco("1234", "5", "12345678", "9", "17", "019", "42", null, "1234567", null, banco.getCodigoBanco());
		case NORDESTE:
			return new Banco("0123", "0", "0012345", "6", "21", null, "42", null, null, null, banco.getCodigoBanco());
		case SANTANDER:
			return new Banco("4042", "0", "01234567", "8", "101", null, "42", null, "7654321", null, banco.getCodigoBanco());
		case BANRISUL:
			return new Banco("1102", "0", "001234567", "8", "1", null, "00000042", null, "1234567", "89", banco.getCodigoBanco());
		case CAIXA_ECONOMICA_FEDERAL:
			return new Banco("1234", "0", "00012345", "6", "14", null, "42", null, "123456", "7", banco.getCodigoBanco());
		case ITAU:
			return new Banco("0057", "0", "12345", "7", "109", null, "42", null, null, null, banco.getCodigoBanco());
		case SICREDI:
			return new Banco("0165", "02", "00623", "0", "1", null, "3", null, null, null, banco.getCodigoBanco());
		case SICOOB:
			return new Banco("4133", "0", "123456", "0", "1", "01", "42", null, "123456", "7", banco.getCodigoBanco());
		case BRADESCO:
			return new Banco("1234", "5", "0012345", "6", "09", null, "2", null, null, null, banco.getCodigoBanco());
		case SAFRA:
			return new Banco("1234", "0", "00012345", "6", "1", null, "42", null, null, null, banco.getCodigoBanco());
		case CRESOL:
			return new Banco("0101", "0", "1234567", "8", "09", null, "42", null, "12345", null, banco.getCodigoBanco());
		default:
			throw new IllegalArgumentException();
		}
	}

	static Boleto boleto(GeradorBoletoAPI api, BancosEnum banco, String cpfCnpj, String numeroDocumento) {
		return boleto(api, banco(banco), cpfCnpj, numeroDocumento);
	}

	/**
	 * Every boleto shares a due date of 2025-03-10 and a value of 1234.56. This gives the factor
	 * 1016, sixteen days after the 1000 of 2025-02-22, and the 10-digit value 0000123456.
	 */
	static Boleto boleto(GeradorBoletoAPI api, Banco banco, String cpfCnpj, String numeroDocumento) {
		Endereco endereco = api.criarEndereco("Rua das Flores", "100", "Centro", "89010-000", "Blumenau", "SC");
		return api.criarBoleto(TipoBoletoEnum.PADRAO,
				api.criarPagador("Maria & Filhos", cpfCnpj, endereco, TipoInscricaoEmpresaEnum.CPF, "4733330000"),
				api.criarBeneficiario("Loja Exemplo Ltda", "12345678000195", endereco), banco, data(2025, 3, 1),
				data(2025, 3, 10), data(2025, 3, 1), new BigDecimal("1234.56"), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO,
				BigDecimal.ZERO, "Não receber após 30 dias", null, null, null, null, null, null, null, null, numeroDocumento, 1, 1);
	}

	/**
	 * Starting from the right, digits are weighted 2, 1, 2, 1 and so on, and the digits of each
	 * product are added together. For 104912345 the sum is 34, so the digit is (10 - 4) % 10 = 6.
	 * A sum that is a multiple of 10 gives 0.
	 */
	private static int modulo10(String campo) {
		int soma = 0;
		int peso = 2;
		for (int i = campo.length() - 1; i >= 0; i--) {
			int produto = (campo.charAt(i) - '0') * peso;
			soma += produto / 10 + produto % 10;
			peso = peso == 2 ? 1 : 2;
		}
		return (10 - soma % 10) % 10;
	}

	/**
	 * Starting from the right, digits are weighted 2 through 9, then the cycle repeats. For 123
	 * the sum is 3·2 + 2·3 + 1·4 = 16, and 11 - 16 % 11 = 6. Results of 10 or 11 become 1.
	 */
	private static int modulo11(String campo) {
		int soma = 0;
		int peso = 2;
		for (int i = campo.length() - 1; i >= 0; i--) {
			soma += (campo.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int dv = 11 - soma % 11;
		return dv == 0 || dv > 9 ? 1 : dv;
	}

	@Test
	public void boletoDeCadaBancoSegueAsRegrasFebraban() {
		for (BancosEnum banco : BancosEnum.values()) {
			Boleto boleto = boleto(api, banco, "12345678909", "1001");
			String cb = boleto.getCodigoDeBarras();
			String mensagem = banco + " " + cb;
			Assert.assertTrue(mensagem, cb.matches("\\d{44}"));
			Assert.assertEquals(mensagem, banco.getCodigoBanco() + "9", cb.substring(0, 4));
			Assert.assertEquals(mensagem, "1016", cb.substring(5, 9));
			Assert.assertEquals(mensagem, "0000123456", cb.substring(9, 19));
			// The general digit at index 4 is computed over the other 43 digits joined together.
			Assert.assertEquals(mensagem, modulo11(cb.substring(0, 4) + cb.substring(5)), cb.charAt(4) - '0');

			String linha = boleto.getLinhaDigitavel().replaceAll("[. ]", "");
			Assert.assertTrue(mensagem, boleto.getLinhaDigitavel().matches("\\d{5}\\.\\d{5} \\d{5}\\.\\d{6} \\d{5}\\.\\d{6} \\d \\d{14}"));
			// The three digitable-line fields come from the barcode. Field 1 is the bank code and
			// currency plus free-field digits 20 to 24. Fields 2 and 3 are the next two groups of
			// ten, and the last 15 characters are the general digit, factor and value.
			String campo1 = cb.substring(0, 4) + cb.substring(19, 24);
			String campo2 = cb.substring(24, 34);
			String campo3 = cb.substring(34, 44);
			Assert.assertEquals(mensagem, campo1 + modulo10(campo1) + campo2 + modulo10(campo2) + campo3 + modulo10(campo3)
					+ cb.substring(4, 19), linha);
			Assert.assertNotNull(mensagem, boleto.getNossoNumeroFormatado());
		}

		// Bradesco's free field: agency, carteira, nosso número, account, zero.
		Boleto bradesco = boleto(api, BancosEnum.BRADESCO, "12345678909", "1001");
		// Free field: agency 1234, carteira 09, nosso número 2 padded to 11 digits, account
		// 0012345, then 0.
		Assert.assertEquals("23791101600001234561234090000000000200123450", bradesco.getCodigoDeBarras());
		Assert.assertEquals("23791.23405 90000.000001 02001.234505 1 10160000123456", bradesco.getLinhaDigitavel());
		Assert.assertEquals("00000000002-P", bradesco.getNossoNumeroFormatado());

		// Banco do Brasil with a 6-digit convênio: convênio, 5-digit nosso número, agency, account, carteira.
		Boleto bb = boleto(api, new Banco("1234", "5", "12345678", "9", "17", "019", "00042", null, "123456", null, "001"), "12345678909", "1001");
		String cb = bb.getCodigoDeBarras();
		Assert.assertEquals(cb, modulo11(cb.substring(0, 4) + cb.substring(5)), cb.charAt(4) - '0');
		// The 25 free-field digits split 6 + 5 + 4 + 8 + 2: 123456, 00042, 1234, 12345678, 17.
		Assert.assertEquals("1234560004212341234567817", cb.substring(19));
	}

	@Test
	public void fatorDeVencimentoRecomecaEm1000Depoisde9999() {
		Boleto boleto = new Boleto();
		boleto.setDataVencimento(data(2000, 7, 3));
		Assert.assertEquals("1000", GeradorBoletoAPI.fatorVencimento(boleto));
		boleto.setDataVencimento(data(2025, 2, 21));
		// The factor counts up from 1000 on 2000-07-03 and reaches 9999 on 2025-02-21. The next
		// day it starts again at 1000.
		Assert.assertEquals("9999", GeradorBoletoAPI.fatorVencimento(boleto));
		boleto.setDataVencimento(data(2025, 2, 22));
		Assert.assertEquals("1000", GeradorBoletoAPI.fatorVencimento(boleto));
	}

	/**
	 * One page per boleto with its digitable line, the two logos and the barcode; the PDF is written.
	 */
	@Test
	public void imprimeBoletosEmPdf() throws Exception {
		List<Boleto> boletos = new ArrayList<Boleto>();
		for (BancosEnum banco : BancosEnum.values()) {
			boletos.add(boleto(api, banco, "12345678909", "1001"));
		}
		Boleto[] array = boletos.toArray(new Boleto[0]);
		JasperPrint print = api.gerarBoletoJasperPrint(array);
		// Page i is compared with boleto i, so the pages must come out in array order.
		Assert.assertEquals(boletos.size(), print.getPages().size());
		for (int i = 0; i < boletos.size(); i++) {
			String textos = textos(print.getPages().get(i));
			Assert.assertTrue(textos, textos.contains(boletos.get(i).getLinhaDigitavel()));
			Assert.assertTrue(boletos.get(i).getBanco().getNossoNumeroFormatado(), textos.contains(boletos.get(i).getBanco().getNossoNumeroFormatado()));
			Assert.assertFalse(textos.contains("2ª VIA"));
			Assert.assertEquals(3, imagens(print.getPages().get(i)));
		}

		File pdf = api.gerarBoletoPDF(array);
		byte[] conteudo = Files.readAllBytes(pdf.toPath());
		// ISO-8859-1 maps each byte to one character, so the first four bytes read as the PDF
		// signature.
		Assert.assertEquals("%PDF", new String(conteudo, 0, 4, "ISO-8859-1"));
		pdf.delete();
	}

	/**
	 * The second copy is marked; the zip holds one PDF per payer.
	 */
	@Test
	public void segundaViaEZipPorSacado() throws Exception {
		// Boletos 1 and 3 share the payer CPF 12345678909, so three boletos give two payers.
		Boleto[] boletos = { boleto(api, BancosEnum.SICREDI, "12345678909", "1"), boleto(api, BancosEnum.SICREDI, "98765432100", "2"),
				boleto(api, BancosEnum.SICREDI, "12345678909", "3") };
		Assert.assertTrue(textos(api.gerarSegundaViaJasperPrint(boletos[0]).getPages().get(0)).contains("2ª VIA"));

		File zip = api.gerarZipBoletoSeparadoPorSacado(boletos);
		try (ZipFile arquivo = new ZipFile(zip)) {
			List<String> nomes = new ArrayList<String>();
			arquivo.stream().forEach(entrada -> nomes.add(entrada.getName()));
			// Sorting fixes the order, so the 12345678909 entry comes before the 98765432100 one.
			Collections.sort(nomes);
			Assert.assertEquals(2, nomes.size());
			Assert.assertTrue(nomes.get(0), nomes.get(0).endsWith("Maria & Filhos - 12345678909.pdf"));
			Assert.assertTrue(nomes.get(1), nomes.get(1).endsWith("Maria & Filhos - 98765432100.pdf"));
		}
		zip.delete();
		File segundaVia = api.gerarSegundaViaZipSeparadoPorSacado(boletos[1]);
		Assert.assertTrue(segundaVia.length() > 0);
		segundaVia.delete();
	}

	/**
	 * Joins the full text of each text element on the page, one per line. Images and other
	 * elements are skipped.
	 */
	private static String textos(JRPrintPage pagina) {
		StringBuilder sb = new StringBuilder();
		for (JRPrintElement elemento : pagina.getElements()) {
			if (elemento instanceof JRPrintText) {
				sb.append(((JRPrintText) elemento).getFullText()).append('\n');
			}
		}
		return sb.toString();
	}

	private static int imagens(JRPrintPage pagina) {
		int imagens = 0;
		for (JRPrintElement elemento : pagina.getElements()) {
			if (elemento instanceof JRPrintImage) {
				imagens++;
			}
		}
		return imagens;
	}

}
