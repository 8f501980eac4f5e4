/*
 * Static helpers that turn values into the strings used in XML built from JAXB objects: normalized
 * text, a 44-digit access key with a mod-11 check digit, XML date-times, dates, and decimals
 * rounded through MoneyHelper. An instance check reads the logged company's state and preferences.
 * It decides whether technical-responsible information may be sent.
 */
package br.com.velvonor.ecf.aplicacao.nfe;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import java.math.BigDecimal;
import java.text.ParseException;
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
	 * Null or empty input gives null. Otherwise the text goes through FormatterHelper, then every
	 * "&" becomes "E".
	 */
	public static String normalizarString(String string) {
		if (StringUtils.isEmpty(string)){
			return null;
		}
		return FormatterHelper.normalizarString(string).replace("&", "E");
	}

	/**
	 * Input must be exactly 43 characters, and any non-digit makes Integer.parseInt throw. Digits
	 * are weighted from the right with 2, 3, …, 9, and the ninth digit from the right starts again
	 * at 2. For example, a weighted sum of 150 leaves remainder 7, so the check digit is 11 − 7 =
	 * 4. Remainders 0 and 1 give digit 0, so the result always has 44 characters.
	 */
	public static String gerarChaveDeAcesso(String chaveSemDigito) {
		if (chaveSemDigito.length() != 43)
			throw new InputMismatchException("Chave inválida pois possui " + chaveSemDigito.length() + " dígitos ao invés de 43");
		int[] aux = new int[chaveSemDigito.length()];

		int variavel = 2;
		int total = 0;
		int dv = 0;
		for (int i = aux.length - 1; i >= 0; i--) {
			aux[i] = Integer.parseInt(new StringBuilder().append(Character.toString(chaveSemDigito.charAt(i))).toString());
			aux[i] = aux[i] * variavel;
			variavel += 1;
			if (variavel > 9)
				variavel = 2;
			total += aux[i];
		}

		total = total % 11;
		if (total == 0 || total == 1) {
			dv = 0;
		} else {
			dv = 11 - total;
		}
		return chaveSemDigito + dv;
	}

	/**
	 * The calendar uses the JVM default time zone, so the result carries that zone's offset.
	 * Milliseconds are cleared so toString prints no fraction.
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
	 * With the timezone set undefined, toString ends at the seconds with no offset suffix. If the
	 * datatype factory fails, the result is an empty string, not null.
	 */
	public static String formatarDataUTCSemTimeZone(Date data) {
		XMLGregorianCalendar xmlCalendar = formatDateUTC(data);
		if(xmlCalendar != null ){
			xmlCalendar.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
			return xmlCalendar.toString();
		}else{
			Logger.getLogger(ConstrutorJaxbAbstract.class).error("Deu erro na formatação da data sem o timezone");
			return "";
		}
	}

	/**
	 * Keeps the offset, so the text ends with something like -03:00. It returns an empty string on
	 * factory failure.
	 */
	public static String formatarDataUTC(Date data) {
		XMLGregorianCalendar xmlCalendar = formatDateUTC(data);
		if(xmlCalendar != null ){
			return xmlCalendar.toString();
		}else{
			Logger.getLogger(ConstrutorJaxbAbstract.class).error("Deu erro na formatação da data com o timezone");
			return "";
		}
	}

	/**
	 * toPlainString keeps large or small values out of exponent notation.
	 */
	public static String formatarBigDecimal(BigDecimal valor) {
		if (valor == null)
			return null;
		BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(valor);
		return valorArredondado.toPlainString();
	}

	public static String formatarBigDecimalNullIfZero(BigDecimal valor) {
		// compareTo treats 0, 0.00 and 0E+2 all as zero. equals would not, because it also
		// compares scale.
		if (valor == null || valor.compareTo(BigDecimal.ZERO) == 0)
			return null;
		BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(valor);
		return valorArredondado.toPlainString();
	}

	protected static String formatarBigDecimalQuatroCasas(BigDecimal valor) {
		if (valor == null)
			return null;
		BigDecimal valorArredondado = MoneyHelper.arredondarQuatroCasas(valor);
		return valorArredondado.toPlainString();
	}

	protected static String formatarBigDecimalTresCasas(BigDecimal valor) {
		if (valor == null)
			return null;
		BigDecimal valorArredondado = MoneyHelper.arredondarTresCasas(valor);
		return valorArredondado.toPlainString();
	}

	protected static String formatarBigDecimalForScale(BigDecimal valor, int scale) {
		if (valor == null)
			return null;
		BigDecimal valorArredondado = MoneyHelper.arredondar(valor, scale);
		return valorArredondado.toPlainString();
	}

	protected static String formatarData(Date data) {
		if (data == null)
			return null;
		// A new formatter on each call means no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(data);
	}

	/**
	 * Returns false when there are no preferences. Companies in the listed states get true in
	 * HOMOLOGACAO, or when the emission date is strictly after midnight of the parsed start date.
	 * Every other state gets true only in HOMOLOGACAO, and a parse failure gives false.
	 */
	protected boolean isLiberadoInformacoesResponsavelTecnico(Date dataEmissao, AmbienteEnum ambiente) {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		if (preferencia == null) {
			return false;
		}
		try {
			if (Arrays.asList(
								"AM",
								"MS",
								"PE",
								"PR",
								"SC",
								"TO")
				.contains(EmpresaHelper.getEstadoEmpresaLogada().getSigla())) {
				Date dataInicioProducao = DateHelper.parseToDate("03/06/2019");
				if (ambiente.equals(AmbienteEnum.HOMOLOGACAO) || dataEmissao.after(DateHelper.zerarHoras(dataInicioProducao))) {
					return true;
				}
				return false;
			}else{
				if (ambiente.equals(AmbienteEnum.HOMOLOGACAO)) {
					return true;
				} 
			}
		} catch (ParseException e) {
			return false;
		}
		return false;
	}
}
