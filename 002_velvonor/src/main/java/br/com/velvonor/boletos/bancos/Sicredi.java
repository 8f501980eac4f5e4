/*
 * Builds the Sicredi-specific parts of a boleto: the barcode free field, the check digits for the
 * barcode, nosso número and typed-line fields, and the printable report.
 * getComposicaoCampoLivreCodigoBarras joins bank data with the output of montarNossoNumero and
 * closes it with a mod-11 digit from calcularDvCampoLivre. montarNossoNumero and
 * montarNossoNumeroFormatado build the same digits, plain and punctuated, each computing its check
 * digit with calcularDvNossoNumero. montarBoletoRelatorio only copies and formats values already
 * held by the Boleto, including its barcode and typed line.
 */
package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.BoletoRelatorio;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Overrides BancoAbstract hooks and keeps no fields, so any instance gives the same results.
 */
public class Sicredi extends BancoAbstract {

	@Override
	protected String getComposicaoCampoLivreCodigoBarras(Boleto boleto) {
		// calcularDvCampoLivre reads exactly the first 24 characters, so every piece appended
		// before it must be numeric and together fill at least 24 characters; otherwise parseInt
		// or substring throws.
		StringBuilder cb = new StringBuilder();
		cb.append(boleto.getBanco().getCarteira());
		cb.append("1");
		cb.append(montarNossoNumero(boleto));
		cb.append(boleto.getBanco().getAgencia());
		cb.append(boleto.getBanco().getDigitoAgencia());
		// Convênio wins over conta corrente whenever it is non-null; montarNossoNumero makes the
		// same choice, so both digit strings use the same account value.
		cb.append(boleto.getBanco().getNumeroConvenio() != null ? boleto.getBanco().getNumeroConvenio() : boleto.getBanco().getContaCorrente());
		// compareTo ignores scale, so 0.00 also gives "0"; any other value gives "1", and a null
		// value throws.
		cb.append(boleto.getValorBoleto().compareTo(BigDecimal.ZERO) == 0 ? "0" : "1");
		cb.append("0");
		// The check digit covers everything appended so far, so it must stay the last append.
		cb.append(calcularDvCampoLivre(cb.toString()));

		return cb.toString();
	}

	/**
	 * Weighted mod-11 over characters 1 to 24 with weights 9 down to 2, then back to 9. A sum of
	 * 50 gives 50 % 11 = 6 and 11 - 6 = 5; remainders 0 and 1 give 11 and 10, both mapped to 0.
	 */
	public String calcularDvCampoLivre(String campoLivre) {
		int peso = 9;
		int soma = 0;

		for (int i = 1; i <= 24; i++) {
			soma = soma + (Integer.parseInt(campoLivre.substring(i - 1, i)) * peso);

			if (--peso < 2) {
				peso = 9;
			}
		}

		soma = 11 - (soma % 11);

		if (soma > 9) {
			soma = 0;
		}

		return String.valueOf(soma);
	}

	@Override
	public String calcularDvCodigoDeBarras(String codigoBarras) {
		// Weights run 4, 3, 2, then 9 down to 2 repeatedly.
		int peso = 4;
		int soma = 0;

		for (int i = 1; i <= 43; i++) {
			soma = soma + (Integer.parseInt(codigoBarras.substring(i - 1, i)) * peso);

			if (--peso < 2) {
				peso = 9;
			}
		}

		soma = 11 - (soma % 11);

		// Unlike the other mod-11 methods, a result of 10 or 11 becomes 1, never 0. For example, a
		// sum of 22 gives remainder 0 and 11 - 0 = 11, so the digit is 1.
		if (soma > 9) {
			soma = 1;
		}

		// The digit goes after the first four characters, not at the end.
		return new StringBuilder(String.valueOf(codigoBarras.substring(0, 4))).append(soma)
		        .append(codigoBarras.substring(4, codigoBarras.length())).toString();
	}

	/**
	 * Weighted mod-11 over the first 19 characters only, using weights 4, 3, 2, 9...2. Characters
	 * past the 19th are ignored, and shorter input throws. Remainders 0 and 1 map to 0.
	 */
	public String calcularDvNossoNumero(String nossoNumero) {
		int peso = 4;
		int soma = 0;

		for (int i = 1; i <= 19; i++) {
			soma = soma + (Integer.parseInt(nossoNumero.substring(i - 1, i)) * peso);

			if (--peso < 2) {
				peso = 9;
			}
		}

		soma = 11 - (soma % 11);

		if (soma > 9) {
			soma = 0;
		}

		return String.valueOf(soma);
	}

	@Override
	public String calcularDvCampos(String campo) {
		// The starting weight depends on the field length. For 9 characters it starts at 2 and
		// alternates 2, 1; for 10 characters it starts at 1 and alternates 1, 2. The weight resets
		// to 2 once it drops below 1.
		int peso = 11 - campo.length();
		int soma = 0;
		int multi = 0;

		for (int i = 1; i <= campo.length(); i++) {
			multi = Integer.parseInt(campo.substring(i - 1, i)) * peso;

			// A product of two digits, up to 18, is replaced by the sum of its digits, so 7 × 2 =
			// 14 counts as 1 + 4 = 5.
			if (multi > 9) {
				String s = String.valueOf(multi);
				soma = soma + Integer.parseInt(s.substring(0, 1)) + Integer.parseInt(s.substring(1, 2));
			} else {
				soma = soma + multi;
			}

			if (--peso < 1) {
				peso = 2;
			}
		}

		// Mod-10 complement: a sum of 23 gives 10 - 3 = 7, and a sum ending in 0 gives 10, mapped
		// to 0.
		soma = 10 - (soma % 10);

		if (soma == 10) {
			soma = 0;
		}

		// Returns the field with its digit appended, not the digit alone.
		return new StringBuilder(String.valueOf(campo)).append(soma).toString();
	}

	/**
	 * Result is two year digits, then "2", then the nosso número left-padded to five digits by
	 * FormatterHelper, then one check digit. The check digit is computed over agência, its digit,
	 * the convênio or conta corrente, and those same year, "2" and number characters.
	 */
	public String montarNossoNumero(Boleto boleto) {
		Calendar dataCalendar = Calendar.getInstance();
		dataCalendar.setTime(boleto.getDataProcessamento());
		// Drops the first two characters of the year, so a four-digit year leaves its last two.
		// Calendar.getInstance uses the default time zone, which can shift the year for a
		// processing date near a year boundary.
		String ano = new StringBuilder().append(dataCalendar.get(Calendar.YEAR)).toString().substring(2);

		return new StringBuilder(String.valueOf(ano)).append("2")
		        .append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 5))
		        .append(calcularDvNossoNumero(
		                new StringBuilder(String.valueOf(boleto.getBanco().getAgencia())).append(boleto.getBanco().getDigitoAgencia())
		                        .append(
		                                boleto.getBanco().getNumeroConvenio() != null ? boleto.getBanco().getNumeroConvenio() : boleto
		                                        .getBanco().getContaCorrente())
		                        .append(ano).append("2")
		                        .append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 5)).toString()))
		        .toString();
	}

	/**
	 * Delegates to the Banco and Date overload.
	 */
	public String montarNossoNumeroFormatado(Boleto boleto) {
		return montarNossoNumeroFormatado(boleto.getBanco(), boleto.getDataProcessamento());
	}

	/**
	 * Same digits and check-digit input as montarNossoNumero, shown as year, "/2", the five-digit
	 * number, "-", then the digit. Both methods must change together or the printed number will
	 * disagree with the barcode.
	 */
	public String montarNossoNumeroFormatado(Banco banco, Date dataProcessamento) {
		Calendar dataCalendar = Calendar.getInstance();
		dataCalendar.setTime(dataProcessamento);
		String ano = new StringBuilder().append(dataCalendar.get(Calendar.YEAR)).toString().substring(2);

		return new StringBuilder(String.valueOf(ano)).append("/2").append(FormatterHelper.preencherZeroEsquerda(banco.getNossoNumero(), 5))
		        .append("-")
		        .append(calcularDvNossoNumero(
		                new StringBuilder(String.valueOf(banco.getAgencia())).append(banco.getDigitoAgencia())
		                        .append(banco.getNumeroConvenio() != null ? banco.getNumeroConvenio() : banco.getContaCorrente()).append(ano)
		                        .append("2").append(FormatterHelper.preencherZeroEsquerda(banco.getNossoNumero(), 5)).toString())).toString();
	}

	/**
	 * Fills both the receipt section and the compensation slip from the Boleto. The barcode and
	 * typed line are copied as already stored, so they must be set on the Boleto first.
	 */
	@Override
	public BoletoRelatorio montarBoletoRelatorio(Boleto boleto) {
		BoletoRelatorio relatorio = new BoletoRelatorio();

		// The bank code is always followed by the literal "-X".
		relatorio.setReciboCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-X").toString());
		relatorio.setReciboLinhaDigitavel(boleto.getLinhaDigitavel());
		// Only the beneficiary and payer names have "&" replaced by "&amp;"; address parts are
		// appended as given.
		relatorio.setReciboCedente(new StringBuilder(String.valueOf(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;")))
		        .append(" - ").append(boleto.getCedente().getEndereco().getLogradouro()).append(" nº ")
		        .append(boleto.getCedente().getEndereco().getNumero()).append(", ").append(boleto.getCedente().getEndereco().getBairro())
		        .append(" CEP: ").append(boleto.getCedente().getEndereco().getCep()).append(" - ")
		        .append(boleto.getCedente().getEndereco().getCidade()).append("/").append(boleto.getCedente().getEndereco().getUf())
		        .toString());
		relatorio.setReciboAgenciaCodigoCedente(new StringBuilder(String.valueOf(boleto.getBanco().getAgencia())).append(".")
		        .append(boleto.getBanco().getDigitoAgencia()).append(".").append(boleto.getBanco().getContaCorrente()).toString());
		relatorio.setReciboEspecie("REAL");
		// Uses a new instance, which gives the same result as this one because the method uses no
		// state.
		relatorio.setReciboNossoNumero(new Sicredi().montarNossoNumeroFormatado(boleto));
		relatorio.setReciboNumeroDocumento(boleto.getNumeroDocumento());
		relatorio.setReciboCpfCnpj(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
		relatorio.setReciboDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
		relatorio.setReciboValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
		// The label before the payer document depends on isCpf, while the formatting goes through
		// formatarCpfCnpj in both cases.
		relatorio.setReciboSacado(new StringBuilder(String.valueOf(boleto.getSacado().getNome().replaceAll("&", "&amp;")))
		        .append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ")
		        .append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
		relatorio.setReciboParcelaAtual(String.valueOf(boleto.getParcelaAtual()));
		relatorio.setReciboParcelaTotal(String.valueOf(boleto.getParcelaTotal()));
		relatorio.setFichaCompensacaoCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-X")
		        .toString());
		relatorio.setFichaCompensacaoLinhaDigitavel(boleto.getLinhaDigitavel());
		relatorio.setFichaCompensacaoDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
		relatorio.setFichaCompensacaoDataDocumento(FormatterHelper.parseDateToString(boleto.getDataDocumento()));
		relatorio.setFichaCompensacaoDataProcessamento(FormatterHelper.parseDateToString(boleto.getDataProcessamento()));
		relatorio.setFichaCompensacaoLocalPagamento(boleto.getLocal());
		relatorio.setFichaCompensacaoCedente(
		        new StringBuilder(String.valueOf(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;"))).append(" - CNPJ: ")
		                .append(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento())).toString());
		relatorio
		        .setFichaCompensacaoAgenciaCodigoCedente(new StringBuilder(String.valueOf(boleto.getBanco().getAgencia())).append(".")
		                .append(boleto.getBanco().getDigitoAgencia()).append(".").append(boleto.getBanco().getContaCorrente()).toString());
		relatorio.setFichaCompensacaoNumeroDocumento(boleto.getNumeroDocumento());
		relatorio.setFichaCompensacaoEspecieDocumento("DM");
		relatorio.setFichaCompensacaoAceite((boleto.isAceite() ? "SIM" : "NÃO"));
		relatorio.setFichaCompensacaoNossoNumero(new Sicredi().montarNossoNumeroFormatado(boleto));
		// Shows "carteira-variação" only when the variation is non-null and non-empty; otherwise
		// the carteira is shown alone.
		if ((boleto.getBanco().getVariacaoCarteira() != null) && (!boleto.getBanco().getVariacaoCarteira().equals(""))) {
			relatorio.setFichaCompensacaoCarteira(
			        new StringBuilder(String.valueOf(boleto.getBanco().getCarteira())).append("-").append(boleto.getBanco().getVariacaoCarteira())
			                .toString());
		} else {
			relatorio.setFichaCompensacaoCarteira(boleto.getBanco().getCarteira());
		}
		relatorio.setFichaCompensacaoEspecie("REAL");
		relatorio.setFichaCompensacaoInstrucoes1(boleto.getInstrucoes1());
		relatorio.setFichaCompensacaoInstrucoes2(boleto.getInstrucoes2());
		relatorio.setFichaCompensacaoInstrucoes3(boleto.getInstrucoes3());
		relatorio.setFichaCompensacaoInstrucoes4(boleto.getInstrucoes4());
		relatorio.setFichaCompensacaoInstrucoes5(boleto.getInstrucoes5());
		relatorio.setFichaCompensacaoInstrucoes6(boleto.getInstrucoes6());
		relatorio.setFichaCompensacaoInstrucoes7(boleto.getInstrucoes7());
		relatorio.setFichaCompensacaoInstrucoes8(boleto.getInstrucoes8());
		relatorio.setFichaCompensacaoInstrucoes9(boleto.getInstrucoes9());
		relatorio.setFichaCompensacaoValorBoleto(
		        FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
		// Each optional amount, including the three below, is set only when it is non-null and
		// greater than zero; otherwise that report field is left as BoletoRelatorio leaves it.
		if ((boleto.getValorDescontos() != null) && (boleto.getValorDescontos().compareTo(BigDecimal.ZERO) > 0)) {
			relatorio.setFichaCompensacaoValorDescontos(
			        FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDescontos())));
		}
		if ((boleto.getValorDeducoes() != null) && (boleto.getValorDeducoes().compareTo(BigDecimal.ZERO) > 0)) {
			relatorio.setFichaCompensacaoValorDeducoes(
			        FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDeducoes())));
		}
		if ((boleto.getValorMulta() != null) && (boleto.getValorMulta().compareTo(BigDecimal.ZERO) > 0)) {
			relatorio.setFichaCompensacaoValorMulta(
			        FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorMulta())));
		}
		if ((boleto.getValorAcrescimos() != null) && (boleto.getValorAcrescimos().compareTo(BigDecimal.ZERO) > 0)) {
			relatorio.setFichaCompensacaoValorAcrescimos(
			        FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorAcrescimos())));
		}
		relatorio.setFichaCompensacaoSacadoLinha1(
		        new StringBuilder(String.valueOf(boleto.getSacado().getNome().replaceAll("&", "&amp;")))
		                .append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ")
		                .append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
		// The payer address is split across two lines: street, number and CEP here, then bairro
		// and city/UF below.
		relatorio.setFichaCompensacaoSacadoLinha2(new StringBuilder(String.valueOf(boleto.getSacado().getEndereco().getLogradouro()))
		        .append(" nº ").append(boleto.getSacado().getEndereco().getNumero()).append(" CEP: ")
		        .append(boleto.getSacado().getEndereco().getCep()).toString());
		relatorio.setFichaCompensacaoSacadoLinha3(new StringBuilder(String.valueOf(boleto.getSacado().getEndereco().getBairro())).append(" - ")
		        .append(boleto.getSacado().getEndereco().getCidade()).append("/").append(boleto.getSacado().getEndereco().getUf()).toString());
		relatorio.setFichaCompensacaoCodigoDeBarras(boleto.getCodigoDeBarras());
		return relatorio;
	}
}
