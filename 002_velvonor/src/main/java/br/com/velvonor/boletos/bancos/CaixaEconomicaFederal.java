/*
 * Builds the bank-specific parts of a boleto and fills a BoletoRelatorio from a Boleto for its
 * receipt and payment slip. The bank-specific parts are the free field (campo livre) of the
 * barcode, the barcode check digit, the digitable-line check digits and the nosso número. The
 * overridden methods are the hooks the BancoAbstract superclass calls. The nosso número is built
 * the same way in every builder: the getCarteira prefix, the number left-padded to 15 digits, then
 * a modulo-11 digit. The digit routines parse each character with Integer.parseInt, so a non-digit
 * in their input throws NumberFormatException.
 */
package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.BoletoRelatorio;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.enums.EmissaoBloquetoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoCadastramentoEnum;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class CaixaEconomicaFederal extends BancoAbstract {

	/**
	 * Static so that the static nosso número builders and the instance methods share one logger.
	 */
	private static Logger log = Logger.getLogger(CaixaEconomicaFederal.class);

	/**
	 * Lays out the convênio and its digit, then nosso número digits 3–5, 1, 6–8, 2 and 9–17, then
	 * the digit from calcularDvCampoLivre. The unformatted nosso número needs at least 17
	 * characters. The check step reads exactly the first 24 characters, so the convênio plus its
	 * digit must supply at least 7, or substring throws.
	 */
	@Override
	protected String getComposicaoCampoLivreCodigoBarras(Boleto boleto) {
		StringBuilder cb = new StringBuilder();
		cb.append(boleto.getBanco().getNumeroConvenio());
		cb.append(boleto.getBanco().getDigitoNumeroConvenio());
		cb.append(boleto.getNossoNumeroSemFormatacao().substring(2, 5));
		cb.append(boleto.getNossoNumeroSemFormatacao().substring(0, 1));
		cb.append(boleto.getNossoNumeroSemFormatacao().substring(5, 8));
		cb.append(boleto.getNossoNumeroSemFormatacao().substring(1, 2));
		cb.append(boleto.getNossoNumeroSemFormatacao().substring(8, 17));
		
		cb.append(calcularDvCampoLivre(cb.toString()));
		
		return cb.toString();
	}

	/**
	 * Modulo 11 over the first 24 digits, read right to left with weights 2 through 9 that restart
	 * at 2 after 9. When the weight is 9 it is reset to 1, and the increment then makes it 2. The
	 * digit is 11 minus the remainder, and 10 or 11 becomes 0. Remainder 0 or 1 gives 0, and
	 * remainder 5 gives 6.
	 */
	public String calcularDvCampoLivre(String campoLivre) {
		int peso = 2;
		int soma = 0;
		for (int i = 24; i >= 1; i--) {
			soma += (Integer.parseInt(campoLivre.substring(i - 1, i)) * peso);			
			if (peso == 9) {
				peso = 1;
			}
			peso++;
		}
		soma = (11 - (soma % 11));
		
		if(soma > 9)
			soma = 0;
		
		return String.valueOf(soma);
	}

	/**
	 * Expects the 43-character barcode without its digit. Returns 44 characters, with the digit
	 * inserted at index 4, after the first four characters.
	 */
	@Override
	public String calcularDvCodigoDeBarras(String codigoBarras) {
		return new StringBuilder(String.valueOf(codigoBarras.substring(0, 4)))
				.append(this.calcularDigitoVerificadorCodigoDeBarras(codigoBarras))
				.append(codigoBarras.substring(4, codigoBarras.length()))
				.toString();
	}

	/**
	 * Uses the same right-to-left 2–9 weighting as the campo livre digit, over exactly 43 digits.
	 * Here a result of 10 or 11 maps to 1 rather than 0: remainder 0 gives 11 and remainder 1
	 * gives 10, and both become 1.
	 */
	public String calcularDigitoVerificadorCodigoDeBarras(String codigoBarras) {
		int peso = 2;
		int soma = 0;
		for (int i = 43; i >= 1; i--) {
			soma += (Integer.parseInt(codigoBarras.substring(i-1, i)) * peso);			
			if (peso == 9) {
				peso = 1;
			}
			peso++;
		}
		soma = (11 - (soma % 11));
		
		if (soma == 0 || soma > 9)
			soma = 1;

		return String.valueOf(soma);
	}

	/**
	 * Returns the field with its modulo-10 digit appended, so "12" becomes "125".
	 */
	@Override
	public String calcularDvCampos(String campo) {
		return new StringBuilder(String.valueOf(campo))
				.append(calcularDACLinhaDigitavel(campo)).toString();
	}

	public int calcularDACLinhaDigitavel(String campo) {
		int peso = 2, soma = 0, multi = 0;

		// Weights alternate 2 and 1 starting from the rightmost digit. With an even length the
		// leftmost digit starts at 1, so the rightmost still gets 2. For "12" this gives 1×1 + 2×2
		// = 5.
		if (campo.length() % 2 == 0) {
			peso = 1;
		}

		for (int i = 1; i <= campo.length(); i++) {
			multi = (Integer.parseInt(campo.substring(i - 1, i)) * peso);
			// A two-digit product (at most 9×2 = 18) adds the sum of its digits, so 7×2 = 14 adds
			// 1 + 4 = 5.
			if (multi > 9) {
				String s = String.valueOf(multi);
				soma = soma + (Integer.parseInt(s.substring(0, 1)))
							+ (Integer.parseInt(s.substring(1, 2)));
			} else {
				soma += multi;
			}
			// The weight goes from 2 to 1, and from 1 to 0, which wraps back to 2.
			if (--peso < 1) {
				peso = 2;
			}
		}

		soma = (10 - (soma % 10));

		// Remainder 0 gives 10, which is written as digit 0. For "12" the sum 5 gives 10 − 5 = 5.
		if (soma == 10) {
			soma = 0;
		}

		return soma;
	}

	/**
	 * Modulo 11 over exactly the first 17 digits, with the same weights and the same 10-or-11-to-0
	 * rule as the campo livre digit. A shorter string throws StringIndexOutOfBoundsException.
	 */
	public static String calcularDvNossoNumero(String nossoNumero) {
		int peso = 2;
		int soma = 0;
		for (int i = 17; i >= 1; i--) {
			soma += (Integer.parseInt(nossoNumero.substring(i - 1, i)) * peso);			
			if (peso == 9) {
				peso = 1;
			}
			peso++;
		}
		soma = (11 - (soma % 11));
		
		if(soma > 9)
			soma = 0;
		
		return String.valueOf(soma);
	}

	public String calcularDvNossoNumero(Boleto boleto) {
		// Builds the same 17 digits as montarNossoNumero: the carteira prefix plus the nosso
		// número left-padded to 15 digits.
		String nn = new StringBuilder(String.valueOf(getCarteira()))
				.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(),15))
				.toString();
		return calcularDvNossoNumero(nn);
	}

	/**
	 * Appends the digit directly to the padded base, unlike montarNossoNumeroFormatado, which puts
	 * a hyphen before it.
	 */
	public static String montarNossoNumero(Banco banco) {
		log.info("Montando o nosso número para o boleto");
		
		String nn = new StringBuilder(String.valueOf(getCarteira()))
				.append(FormatterHelper.preencherZeroEsquerda(banco.getNossoNumero(),15))
				.toString();

		return new StringBuilder(String.valueOf(nn))
				.append(calcularDvNossoNumero(nn)).toString();
	}
	
	public static String montarNossoNumeroFormatado(Banco banco) {
		log.info("Monta o nosso número já formatado");
		return montarNossoNumeroFormatado(banco.getNossoNumero());
	}
	
	/**
	 * Uses the same base and digit as montarNossoNumero, with "-" between them. The report prints
	 * this form on both the receipt and the payment slip.
	 */
	public static String montarNossoNumeroFormatado(String nossoNumero) {
		log.info("Monta o nosso número já formatado");
		
		String nn = new StringBuilder(
				String.valueOf(getCarteira()))
				.append(FormatterHelper.preencherZeroEsquerda(nossoNumero,15)).toString();
		
		return new StringBuilder(String.valueOf(nn))
				.append("-").append(calcularDvNossoNumero(nn)).toString();
	}

	/**
	 * Prefix of every nosso número: the code of COM_CADASTRAMENTO_COBRANCA_REGISTRADA followed by
	 * the code of BANCO_REEMITE, joined as strings. It does not read the boleto's own carteira, so
	 * every number built here gets the same prefix.
	 */
	private static String getCarteira() {
		return new StringBuilder(String.valueOf(TipoCadastramentoEnum.COM_CADASTRAMENTO_COBRANCA_REGISTRADA.getCodigo()))
				.append(EmissaoBloquetoEnum.BANCO_REEMITE.getCodigo())
		        .toString();
	}

	/**
	 * Fills the receipt fields first and then the payment slip. Both sections take the linha
	 * digitável, due date, value and formatted nosso número from the same boleto getters. Money
	 * values are rounded to two places and prefixed "R$ ".
	 */
	@Override
	public BoletoRelatorio montarBoletoRelatorio(Boleto boleto) {
		
		log.info("Iniciado a montagem do Boleto (Relatório)");
		
		BoletoRelatorio relatorio = new BoletoRelatorio();
		/* Configurações do Recibo */
		relatorio.setReciboCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-0").toString());
		relatorio.setReciboLinhaDigitavel(boleto.getLinhaDigitavel());
		// "&" is escaped as "&amp;" in names passed to the report, so a raw ampersand is not
		// emitted into the markup the report renders.
		relatorio.setReciboCedente(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;"));
		// Joins the beneficiary address into one line: street, " nº " number, district, " CEP: "
		// zip, " - " city, "/" UF.
		relatorio.setReciboEnderecoCedente(
				new StringBuilder(
						String.valueOf(boleto.getCedente().getEndereco().getLogradouro())).append(" nº ")
						.append(boleto.getCedente().getEndereco().getNumero()).append(", ")
							.append(boleto.getCedente().getEndereco().getBairro()).append(" CEP: ")
							.append(boleto.getCedente().getEndereco().getCep()).append(" - ")
							.append(boleto.getCedente().getEndereco().getCidade()).append("/")
							.append(boleto.getCedente().getEndereco().getUf())
							.toString());
		relatorio.setReciboAgenciaCodigoCedente(boleto.getBanco().getAgenciaBeneficiarioFormatado());
		relatorio.setReciboEspecie("R$");
		relatorio.setReciboNossoNumero(montarNossoNumeroFormatado(boleto.getBanco()));
		relatorio.setReciboNumeroDocumento(boleto.getNumeroDocumento());
		relatorio.setReciboCpfCnpj(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
		relatorio.setReciboDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
		relatorio.setReciboValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
		relatorio.setReciboSacado(boleto.getSacado().getNome().replaceAll("&", "&amp;"));
		relatorio.setReciboCpfCnpjPagador(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento()));
		relatorio.setReciboParcelaAtual(String.valueOf(boleto.getParcelaAtual()));
		relatorio.setReciboParcelaTotal(String.valueOf(boleto.getParcelaTotal()));

		/* Configurações da Ficha de Compensação */
		relatorio.setFichaCompensacaoCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-0").toString());
		relatorio.setFichaCompensacaoLinhaDigitavel(boleto.getLinhaDigitavel());
		relatorio.setFichaCompensacaoDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
		relatorio.setFichaCompensacaoDataDocumento(FormatterHelper.parseDateToString(boleto.getDataDocumento()));
		relatorio.setFichaCompensacaoDataProcessamento(FormatterHelper.parseDateToString(boleto.getDataProcessamento()));
		relatorio.setFichaCompensacaoLocalPagamento(boleto.getLocal());
		// On the slip the beneficiary is always labelled CNPJ, whereas the payer line below picks
		// CPF or CNPJ from isCpf.
		relatorio.setFichaCompensacaoCedente(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;") + " - CNPJ: " + FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
		relatorio.setFichaCompensacaoAgenciaCodigoCedente(boleto.getBanco().getAgenciaBeneficiarioFormatado());
		relatorio.setFichaCompensacaoNumeroDocumento(boleto.getNumeroDocumento());
		relatorio.setFichaCompensacaoEspecieDocumento("DM");
		// The aceite flag is printed as "S" or "N".
		relatorio.setFichaCompensacaoAceite((boleto.isAceite()) ? "S" : "N");
		relatorio.setFichaCompensacaoNossoNumero(montarNossoNumeroFormatado(boleto.getBanco()));
		
		if (boleto.getBanco().getVariacaoCarteira() != null && !boleto.getBanco().getVariacaoCarteira().equals("")) {
			relatorio.setFichaCompensacaoCarteira(boleto.getBanco().getCarteira());
		}else{
			relatorio.setFichaCompensacaoCarteira(boleto.getBanco().getCarteira());
		}
		
		relatorio.setFichaCompensacaoEspecie("R$");
		relatorio.setFichaCompensacaoInstrucoes1(boleto.getInstrucoes1());
		relatorio.setFichaCompensacaoInstrucoes2(boleto.getInstrucoes2());
		relatorio.setFichaCompensacaoInstrucoes3(boleto.getInstrucoes3());
		relatorio.setFichaCompensacaoInstrucoes4(boleto.getInstrucoes4());
		relatorio.setFichaCompensacaoInstrucoes5(boleto.getInstrucoes5());
		relatorio.setFichaCompensacaoInstrucoes6(boleto.getInstrucoes6());
		relatorio.setFichaCompensacaoInstrucoes7(boleto.getInstrucoes7());
		relatorio.setFichaCompensacaoInstrucoes8(boleto.getInstrucoes8());
		relatorio.setFichaCompensacaoInstrucoes9(boleto.getInstrucoes9());
		relatorio.setFichaCompensacaoValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
		
		// Each optional amount is set only when it is non-null and strictly greater than zero. A
		// zero or null amount leaves that report field at whatever BoletoRelatorio holds by
		// default.
		if (boleto.getValorDescontos() != null && boleto.getValorDescontos().compareTo(BigDecimal.ZERO) > 0) {
			relatorio.setFichaCompensacaoValorDescontos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDescontos())));
		}
		if (boleto.getValorDeducoes() != null && boleto.getValorDeducoes().compareTo(BigDecimal.ZERO) > 0) {
			relatorio.setFichaCompensacaoValorDeducoes(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDeducoes())));
		}
		if (boleto.getValorMulta() != null && boleto.getValorMulta().compareTo(BigDecimal.ZERO) > 0) {
			relatorio.setFichaCompensacaoValorMulta(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorMulta())));
		}
		if (boleto.getValorAcrescimos() != null && boleto.getValorAcrescimos().compareTo(BigDecimal.ZERO) > 0) {
			relatorio.setFichaCompensacaoValorAcrescimos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorAcrescimos())));
		}
		
		relatorio.setFichaCompensacaoSacadoLinha1(boleto.getSacado().getNome().replaceAll("&", "&amp;") + (boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ") + FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento()));
		// Splits the payer address over two lines: street, number and CEP first, then district -
		// city/UF.
		relatorio.setFichaCompensacaoSacadoLinha2(new StringBuilder(
				String.valueOf(boleto.getSacado().getEndereco().getLogradouro())).append(" nº ")
						.append(boleto.getSacado().getEndereco().getNumero()).append(" CEP: ")
						.append(boleto.getSacado().getEndereco().getCep()).toString());
		relatorio.setFichaCompensacaoSacadoLinha3(new StringBuilder(
				String.valueOf(boleto.getSacado().getEndereco().getBairro())).append(" - ")
						.append(boleto.getSacado().getEndereco().getCidade()).append("/")
						.append(boleto.getSacado().getEndereco().getUf()).toString());
		// The barcode is passed through as the boleto holds it, without recomputing its digit
		// here.
		relatorio.setFichaCompensacaoCodigoDeBarras(boleto.getCodigoDeBarras());
		return relatorio;
	}

}
