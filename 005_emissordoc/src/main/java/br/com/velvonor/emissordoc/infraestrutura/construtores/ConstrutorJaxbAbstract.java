/*
 * Supplies the shared text, number and date formatting used to fill JAXB objects, plus a
 * check-digit generator for 44-digit access keys. Every method is static except
 * isLiberadoInformacoesResponsavelTecnico, which subclasses inherit along with the protected
 * string constants. The date formatters all go through formatDateUTC. The decimal formatters
 * delegate rounding to NumericHelper and then print the result with toPlainString.
 */
package br.com.velvonor.emissordoc.infraestrutura.construtores;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.infraestrutura.helpers.NumericHelper;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.InputMismatchException;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public abstract class ConstrutorJaxbAbstract {

	protected String codigoExterior = "9999999";
	protected String ufExterior = "EX";
	protected String nomeExterior = "EXTERIOR";
	protected String isento = "ISENTO";
	protected String cnpjZerado = "00000000000000";

	/**
	 * Returns null for null or empty input. After trimming, NFD splits each accented letter into a
	 * base letter plus combining marks. The regex then deletes every non-ASCII character (the
	 * marks included) and both kinds of quote, and & becomes E, so "São & Cia" gives "Sao E Cia".
	 */
	public static String normalizarString(String string) {
		if (StringUtils.isEmpty(string))
			return null;
		return Normalizer.normalize(string.trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]|\"|'", "")
				.replace("&", "E");
	}

	/**
	 * Builds the calendar through a GregorianCalendar in the JVM default time zone, so the offset
	 * it carries is that zone's. Milliseconds are set undefined so the lexical form ends at
	 * seconds. Returns null only when the DatatypeFactory cannot be created.
	 */
	private static XMLGregorianCalendar formatDateUTC(Date data) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(data);
		XMLGregorianCalendar xmlCalendar = null;

		try {
			xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
			xmlCalendar.setMillisecond(DatatypeConstants.FIELD_UNDEFINED);
			return xmlCalendar;
		} catch (DatatypeConfigurationException ex) {
			Logger.getLogger(ConstrutorJaxbAbstract.class).error("Deu erro na formatação da data", ex);
		}
		return null;
	}

	/**
	 * Clearing the time zone field drops the offset suffix, leaving only the date and the time to
	 * the second. Returns an empty string when formatDateUTC yields null.
	 */
	public static String formatarDataUTCSemTimeZone(Date data) {
		XMLGregorianCalendar xmlCalendar = formatDateUTC(data);

		if (xmlCalendar != null) {
			xmlCalendar.setTimezone(DatatypeConstants.FIELD_UNDEFINED);

			return xmlCalendar.toString();
		}
		Logger.getLogger(ConstrutorJaxbAbstract.class).error("Deu erro na formatação da data sem o timezone");
		return "";
	}

	public static String formatarDataUTC(Date data) {
		XMLGregorianCalendar xmlCalendar = formatDateUTC(data);

		if (xmlCalendar != null) {
			return xmlCalendar.toString();
		}
		Logger.getLogger(ConstrutorJaxbAbstract.class).error("Deu erro na formatação da data com o timezone");
		return "";
	}

	/**
	 * Rounds half-up to two places, so 1.005 gives "1.01" and 7 gives "7.00"; null in gives null
	 * out.
	 */
	public static String formatarBigDecimal(BigDecimal valor) {
		if (valor == null)
			return null;
		return NumericHelper.arredondarDuasCasas(valor).toPlainString();
	}

	/**
	 * Zero at any scale, such as 0 or 0.000, yields null just as null does; any other value is
	 * formatted like formatarBigDecimal.
	 */
	public static String formatarBigDecimalNullIfZero(BigDecimal valor) {
		if (valor == null || valor.compareTo(BigDecimal.ZERO) == 0)
			return null;
		return NumericHelper.arredondarDuasCasas(valor).toPlainString();
	}

	protected static String formatarBigDecimalQuatroCasas(BigDecimal valor) {
		if (valor == null)
			return null;
		return NumericHelper.arredondarQuatroCasas(valor).toPlainString();
	}

	protected static String formatarBigDecimalTresCasas(BigDecimal valor) {
		if (valor == null)
			return null;
		return NumericHelper.arredondarTresCasas(valor).toPlainString();
	}

	protected static String formatarBigDecimalForScale(BigDecimal valor, int scale) {
		if (valor == null)
			return null;
		return NumericHelper.arredondar(valor, scale).toPlainString();
	}

	/**
	 * Creates a new SimpleDateFormat on each call because that class is not thread-safe; the date
	 * prints in the JVM default time zone.
	 */
	protected static String formatarData(Date data) {
		if (data == null)
			return null;

		return new SimpleDateFormat("yyyy-MM-dd").format(data);
	}

	/**
	 * "123" at size 6 gives "000123"; a string already longer than size comes back unchanged.
	 */
	protected static String preencherZeroEsquerda(String str, int size) {
		return StringUtils.leftPad(str, size, "0");
	}

	protected static String getNumbers(String texto) {
		return texto.replaceAll("\\D", "");
	}

	/**
	 * Returns true for the six listed UF codes whatever the environment. For any other UF, null
	 * included, it returns true only in HOMOLOGACAO.
	 */
	protected boolean isLiberadoInformacoesResponsavelTecnico(Date dataEmissao, AmbienteEnum ambiente, String uf) {
		if (Arrays.asList("AM", "MS", "PE", "PR", "SC", "TO").contains(uf)) {
			return true;
		} else
			return ambiente.equals(AmbienteEnum.HOMOLOGACAO);
	}

	/**
	 * Appends a modulo-11 check digit to a 43-character key, giving 44 characters. Digits are
	 * weighted 2 to 9 from the rightmost leftward, restarting at 2 after 9. A remainder of 0 or 1
	 * gives digit 0, otherwise the digit is 11 minus the remainder, so a weighted sum of 101
	 * (remainder 2) gives 9. A length other than 43 throws InputMismatchException, and a non-digit
	 * character makes parseInt throw NumberFormatException.
	 */
	public static String gerarChaveDeAcesso(String chaveSemDigito) {

		if (chaveSemDigito.length() != 43) {
			throw new InputMismatchException(
					new StringBuilder("Chave inválida pois possui ").append(chaveSemDigito.length())
							.append(" dígitos ao invés de 43").toString());
		}

		int[] aux = new int[chaveSemDigito.length()];
		int variavel = 2;
		int total = 0;
		int dv = 0;
		for (int i = aux.length - 1; i >= 0; i--) {
			aux[i] = Integer.parseInt(new StringBuilder().append(Character.toString(chaveSemDigito.charAt(i)))
					.toString());
			aux[i] *= variavel;
			variavel++;
			if (variavel > 9) {
				variavel = 2;
			}
			total += aux[i];
		}
		total = total % 11;
		if (total == 0 || total == 1) {
			dv = 0;
		} else {
			dv = 11 - total;
		}

		return new StringBuilder(String.valueOf(chaveSemDigito)).append(dv).toString();
	}
}
