/*
 * Static helpers that turn strings, numbers and dates into Brazilian display text and back: masks
 * for CPF/CNPJ and phone numbers, cleanup of typed input, and number and date patterns in the
 * pt-BR locale. The money and decimal methods share a few lazily created `DecimalFormat` objects
 * kept in static fields. The SWT value formatters returned by the getters hand their work to the
 * static `format`/`parse` methods below. Date objects are built fresh on every call, so nothing
 * date-related is shared between callers.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.helpers.internal.BigDecimalValueFormatter;

import com.google.common.base.CharMatcher;

import de.ralfebert.rcputils.properties.IValueFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class FormatterHelper {

	/**
	 * Binds the Brazilian currency `NumberFormat` to the value-formatter interface. Parsing must
	 * follow that currency pattern, symbol included; text that does not match gives null instead
	 * of an exception.
	 */
	private static class CurrencyValueFormatter implements IValueFormatter<BigDecimal, String> {

		private NumberFormat currencyFormatter = getCurrencyFormatter();

		{
			((DecimalFormat) currencyFormatter).setParseBigDecimal(true);
		}

		@Override
		public String format(BigDecimal number) {
			return currencyFormatter.format(number);
		}

		@Override
		public BigDecimal parse(String string) {
			try {
				return (BigDecimal) currencyFormatter.parse(string);
			} catch (ParseException e) {
				return null;
			}
		}
	}

	private static class StringValueFormatter implements IValueFormatter<String, String> {
		public String format(String text) {
			return text == null ? "" : text;
		}

		public String parse(String text) {
			return text == null ? "" : text;
		}
	}

	public static final Locale BRAZIL = new Locale("pt", "BR");
	public static final Locale UNITED_STATES = new Locale("en", "US");
	public static final String DATE_FORMAT = "dd/MM/yyyy";
	public static final String HOUR_FORMAT = "HH:mm";
	public static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
	public static final String MASK_VALOR = "#,###,###,###,##0.##";
	public static final String DATE_HOUR_FORMAT = "dd/MM/yyyy HH:mm:ss";
	public static final String MENSAL_FORMAT = "MM/yyyy";
	/**
	 * The next three formats are built on first use and then reused. Every caller gets the same
	 * mutable instance, so a caller that changes its settings changes them for all later callers.
	 */
	private static DecimalFormat decimalFormatDuasCasas;
	private static DecimalFormat decimalFormat;
	private static DecimalFormat decimalFormatUS;
	private static IValueFormatter<BigDecimal, String> currencyIValueFormatter;

	private FormatterHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Each '9' in the mask becomes a placeholder '#', and each character of the value fills the
	 * next placeholder. Example: mask "9999-9999" with "12345678" gives "1234-5678". With the
	 * shorter value "123", the placeholders left over are removed, giving "123-". Characters
	 * beyond the placeholder count are dropped.
	 */
	public static String formatStringToMask(String pMask, String pValue) {
		pMask = pMask.replaceAll("9", "#");
		for (int i = 0; i < pValue.length(); i++) {
			pMask = pMask.replaceFirst("#", pValue.substring(i, i + 1));
		}
		return pMask.replaceAll("#", "");
	}

	/**
	 * Parses the month number with pattern "MM" and formats it again as "MMMM", the month's full
	 * name in the default locale. The parser is lenient by default, so "13" rolls over into
	 * January.
	 */
	public static String mesPorExtenso(String mes) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		Date mesDate = sdf.parse(mes);
		sdf.applyPattern("MMMM");
		return sdf.format(mesDate);
	}

	public static String getNumbers(String texto) {
		return texto.replaceAll("\\D", "");
	}

	/**
	 * Todos os números com casa decimal, com vírgula, apenas um número pode.
	 */
	public static String getNumbersVirgula(String texto) {
		// Keeps digits, dots and commas, and treats every dot as a comma. Only the first separator
		// survives, at its original position. Example: "12.34,5" becomes "12,34,5", the index is
		// 2, the digits are "12345", and the result is "12,345". A separator at index 0 is
		// dropped, so ",5" gives "5".
		texto = texto.replaceAll("[^0-9,.]", "");
		texto = texto.replaceAll("[.]", ",");
		if (texto.length() > 0) {
			int index = texto.indexOf(',');
			texto = texto.replaceAll("[,]", "");
			if (index > 0) { // Apenas se houver vírgula que ele colocará.
								//Caso contrário fica apenas o número no texto
				texto = texto.substring(0, index) + "," + texto.substring(index, texto.length());
			}
		}

		return texto;
	}

	public static String getDecimal(String texto) {
		return texto.replaceAll("[^0-9\\.\\,]+", "");
	}

	/**
	 * `argStr` must not be empty, because `charAt(0)` throws on an empty string. A space is
	 * appended only when the last kept character was not a space, so "a   b" becomes "a b".
	 */
	public static String collapseSpaces(String argStr) {
		char last = argStr.charAt(0);
		StringBuilder argBuild = new StringBuilder();

		for (int cIdx = 0; cIdx < argStr.length(); cIdx++) {
			char ch = argStr.charAt(cIdx);

			if (ch != ' ' || last != ' ') {
				argBuild.append(ch);
				last = ch;
			}
		}

		return argBuild.toString();
	}

	public static Boolean containsCaracteres(String str) {
		// True when any character falls outside digits, '^', ASCII letters, the À–ÿ range and the
		// space character.
		return Pattern.compile("[^0-9^a-zA-ZÀ-ÿ ]").matcher(str).find();
	}
	
	public static Boolean containsCaracteresNumbers(String str) {
		return Pattern.compile("[^a-zA-ZÀ-ÿ ]").matcher(str).find();
	}
	
	public static boolean isEmailValido(String str){
		 if (str!=null && str.length() >0) {
			 String valid = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
			 Matcher matcher = Pattern.compile(valid, Pattern.CASE_INSENSITIVE).matcher(str);
			 if (matcher.matches()) {
				 return true;
			 }
		 }
	    return false;
	}
	
	public static String wordsOnly( String s ){
	    // Runs of two or more non-word characters are removed at the ends and replaced by a single
	    // space in the middle. Single non-word characters stay: "--ab..cd!" becomes "ab cd!".
	    return s.replaceAll("^\\W{2,}|\\W{2,}$", "" ).replaceAll( "\\W{2,}", " " );
	}

	/**
	 * The last two digits become the cents. Example: "1234" turns into "12.34" and is formatted as
	 * "12,34", while "123456" gives "1.234,56". With fewer than three digits the value is returned
	 * as bare digits, unformatted.
	 */
	public static String formatarValorMonetario(String text) {
		text = getNumbers(text);
		if (text.length() < 3) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text).insert(text.length() - 2, ".");
		return getDecimalFormatDuasCasas().format(new BigDecimal(sb.toString()));
	}
	
	/**
	 * The text must be in `BigDecimal` syntax, with a dot as the decimal point: "1234.5" gives
	 * "1.234,50", while a comma makes the `BigDecimal` constructor throw `NumberFormatException`.
	 */
	public static String formatarValorMonetarioVrgula(String text) {
		StringBuilder sb = new StringBuilder(text);
		return getDecimalFormatDuasCasas().format(new BigDecimal(sb.toString()));
	}
	
	/**
	 * Works like the two-decimal version, but the number of decimal places and the output format
	 * come from `gdf`. Only digits are kept, and the last `getNumeroCasas()` of them become the
	 * fraction. Input with that many digits or fewer comes back as bare digits.
	 */
	public static String formatarValorMonetario(String text, VelvonorDecimalFormat gdf) {
		String textoComCaracteres = text;
		text = getNumbers(text);
		if (text.length() < gdf.getNumeroCasas() +1) {
			return text;
		}	
		StringBuilder sb = new StringBuilder(text).insert(text.length() - gdf.getNumeroCasas(), ".");
		// When the value starts with 0 and is longer than four characters, the zeros from the raw
		// input are prepended before parsing; its dots are left out.
		if(sb.charAt(0) == '0' && sb.length() > 4) {
			// Example with 3 places and raw input "0,0012": the digits "00012" become "00.012",
			// the raw zeros give "000", and "00000.012" parses to 0.012.
			String zeros = "";			
			for (int i = 0; i < textoComCaracteres.length(); i++) {
				if(textoComCaracteres.charAt(i) == '.') {
					zeros += ".";
				}
				
				if(textoComCaracteres.charAt(i) == '0') {
					zeros += "0";
				}
			}
			return gdf.getDecimalFormat().format(new BigDecimal(zeros.replace(".", "") + sb.toString()));
		}
		System.out.println(gdf.getDecimalFormat().format(new BigDecimal(sb.toString())));
		return gdf.getDecimalFormat().format(new BigDecimal(sb.toString()));
	}

	/**
	 * Locale grouping and comma decimals with at least two fraction digits: 1234.5 is formatted as
	 * "1.234,50". BigDecimal parsing avoids losing precision through `double`.
	 */
	public static DecimalFormat getDecimalFormatDuasCasas() {
		if (decimalFormatDuasCasas == null) {
			DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(BRAZIL);
			df.setParseBigDecimal(true);
			df.setMinimumFractionDigits(2);
			decimalFormatDuasCasas = df;
		}
		return decimalFormatDuasCasas;
	}

	public static DecimalFormat getDecimalFormat() {
		if (decimalFormat == null) {
			decimalFormat = (DecimalFormat) NumberFormat.getInstance(BRAZIL);
			decimalFormat.setParseBigDecimal(true);
		}
		return decimalFormat;
	}

	/**
	 * `new DecimalFormat()` takes its pattern from the default locale, and only the symbols are
	 * then switched to the Brazilian ones.
	 */
	public static DecimalFormat createFormatter(int minDigits) {
		DecimalFormat formatter = new DecimalFormat();
		formatter.setDecimalFormatSymbols(new DecimalFormatSymbols(BRAZIL));
		formatter.setMinimumFractionDigits(minDigits);
		return formatter;
	}
	
	/**
	 * Returns a new instance on every call. A null `casasDecimais` keeps the locale's default
	 * minimum number of fraction digits.
	 */
	public static DecimalFormat getDecimalFormat(Integer casasDecimais) {
		DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(BRAZIL);
		if(casasDecimais != null) {
			format.setMinimumFractionDigits(casasDecimais);
		}
		format.setParseBigDecimal(true);
		return format;
	}

	public static DecimalFormat createDecimalFormat(int maxFractionDigits) {
		DecimalFormat df = new DecimalFormat();
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(BRAZIL));
		df.setMaximumFractionDigits(maxFractionDigits);
		return df;
	}

	public static BigDecimal parseBigDecimalUS(CharSequence text) throws ParseException {
		return NumberHelper.parseBigDecimalUS(text);
	}

	public static BigDecimal parseBigDecimal(CharSequence text) throws ParseException {
		return NumberHelper.parseBigDecimal(text);
	}

	/**
	 * Builds a new `SimpleDateFormat` per call, so no mutable formatter is shared between threads.
	 * Parsing is lenient by default.
	 */
	public static Date parseDate(String data) throws ParseException {
		return new SimpleDateFormat(DATE_FORMAT).parse(data);
	}

	public static Date parseDatetime(String data) throws ParseException {
		return new SimpleDateFormat(DATE_TIME_FORMAT).parse(data);
	}

	public static String formatDate(Date data) {
		return data != null ? new SimpleDateFormat(DATE_FORMAT).format(data) : "";
	}

	public static String formatHour(Date hora) {
		return hora != null ? new SimpleDateFormat(HOUR_FORMAT).format(hora) : "";
	}

	public static String formatDateHour(Date hora) {
		return hora != null ? new SimpleDateFormat(DATE_HOUR_FORMAT).format(hora) : "";
	}

	public static String formatarHoraMinuto(Date data) {
		if (data == null)
			return ("");
		SimpleDateFormat sdf = new SimpleDateFormat(HOUR_FORMAT, BRAZIL);
		return (sdf.format(data));
	}

	public static String formatDataMask(Date data, String mask) {
		SimpleDateFormat sdf = new SimpleDateFormat(mask);
		return (sdf.format(data));
	}

	public static Date parseDataMask(String data, String mask) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(mask);
		return (sdf.parse(data));
	}

	public static DecimalFormat getDecimalFormatUS() {
		if (decimalFormatUS == null) {
			DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(UNITED_STATES);
			df.setParseBigDecimal(true);
			df.setMinimumFractionDigits(2);
			decimalFormatUS = df;
		}
		return decimalFormatUS;
	}

	/**
	 * `Date` values, subclasses included, use dd/MM/yyyy. `BigDecimal` values use the shared
	 * two-decimal format. Anything else falls back to `toString()`, and null gives "".
	 */
	public static String format(Object obj) {
		if (obj == null) {
			return ("");
		}
		if (obj instanceof Date) {
			return (getSimpleDateFormat().format(obj));
		} else if (obj instanceof BigDecimal) {
			return (getDecimalFormatDuasCasas().format(obj));
		} else {
			return (obj.toString());
		}
	}

	public static SimpleDateFormat getSimpleDateFormat() {
		return new SimpleDateFormat(DATE_FORMAT);
	}

	/**
	 * Strips everything but digits, then chooses the mask by length: 11 digits are formatted as a
	 * CPF, 14 as a CNPJ, and any other length comes back as bare digits.
	 */
	public static String formatarCpfCnpj(String cpfCnpj) {
		if (cpfCnpj == null)
			return "";
		String limpo = CharMatcher.digit().retainFrom(cpfCnpj);
		if (isCpf(limpo)) {
			return formatStringToMask("999.999.999-99", limpo);
		} else if (isCnpj(limpo)) {
			return formatStringToMask("99.999.999/9999-99", limpo);
		}
		return limpo;
	}

	public static boolean isCpf(String cpfCnpj) {
		if (cpfCnpj == null)
			return (false);
		String limpo = CharMatcher.digit().retainFrom(cpfCnpj);
		if (limpo.length() == 11) {
			return (true);
		}
		return (false);
	}

	public static boolean isCnpj(String cpfCnpj) {
		if (cpfCnpj == null)
			return (false);
		String limpo = CharMatcher.digit().retainFrom(cpfCnpj);
		if (limpo.length() == 14) {
			return (true);
		}
		return (false);
	}

	public static IValueFormatter<String, String> getStringValueFormatter() {
		return new StringValueFormatter();
	}

	/**
	 * When `nullEmVezDeEMPTY` is true, a null date formats to null rather than "". Text that
	 * cannot be parsed yields null instead of an exception.
	 */
	public static IValueFormatter<Date, String> getDateFormatter(final boolean nullEmVezDeEMPTY) {
		return new IValueFormatter<Date, String>() {
			@Override
			public String format(Date obj) {
				String formatted = FormatterHelper.format(obj);
				if ("".equals(formatted) && nullEmVezDeEMPTY)
					return null;
				return formatted;
			}

			@Override
			public Date parse(String obj) {
				try {
					return FormatterHelper.parseDate(obj);
				} catch (ParseException e) {
					return null;
				}
			}

		};
	}

	public static IValueFormatter<Date, String> getHoraFormatter(final boolean nullEmVezDeEMPTY) {
		return new IValueFormatter<Date, String>() {
			@Override
			public String format(Date obj) {
				String formatted = FormatterHelper.formatarHoraMinuto(obj);
				if ("".equals(formatted) && nullEmVezDeEMPTY)
					return null;
				return formatted;
			}

			@Override
			public Date parse(String obj) {
				try {
					// Parses with the hour pattern, so "10:30" is accepted.
					return FormatterHelper.parseDataMask(obj, HOUR_FORMAT);
				} catch (ParseException e) {
					return null;
				}
			}

		};
	}

	public static IValueFormatter<Date, String> getDateFormatter() {
		return getDateFormatter(false);
	}

	public static IValueFormatter<Date, String> getHoraFormatter() {
		return getHoraFormatter(false);
	}

	public static String formatarValorSemSimbolo(BigDecimal valor) {
		return FormatterHelper.getDecimalFormat().format(valor);
	}
	
	public static String formatarValorSemSimbolo(BigDecimal valor, int numeroCasasDecimais) {
		return FormatterHelper.getDecimalFormat(numeroCasasDecimais).format(valor);
	}

	/**
	 * Null or empty input gives null. Otherwise NFD splits accented letters into base letter plus
	 * mark, and removing non-ASCII characters, double quotes and single quotes turns "  Ação's "
	 * into "Acaos".
	 */
	public static String normalizarString(String string) {
		if (StringUtils.isEmpty(string)) {
			return null;
		}
		return Normalizer.normalize(string.trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]|\"|\'", "");
	}

	public static String trimAll(String text) {
		String string = text.trim();
		// Removes only the space character; tabs and other whitespace inside the text stay.
		while (string.contains(" ")) {
			string = string.replaceAll(" ", "");
		}
		return string;
	}

	public static String onlyNumber(String text) {
		String string = text.trim();
		return string.replaceAll("[^0-9]", "");
	}

	public static String formatarTelefone(String telefone) {
		// Only dots, hyphens and commas are stripped, so parentheses or spaces still count toward
		// the length. Example: "11987654321" gives "(11)98765-4321", while "01198765432" starts
		// with 0 and gives "(011)9876-5432". Any length not handled here is returned after the
		// stripping.
		String tel = telefone.replace(".", "").replace("-", "").replace(",", "");
		int size = tel.length();
		if (size == 8) {
			return formatStringToMask("9999-9999", tel);
		}

		if (size == 9) {
			return formatStringToMask("99999-9999", tel);
		}

		if (size == 10) {
			return formatStringToMask("(99)9999-9999", tel);
		}

		if (size == 11) {
			if (telefone.startsWith("0")) {
				return formatStringToMask("(999)9999-9999", tel);
			}
			return formatStringToMask("(99)99999-9999", tel);
		}

		return tel;

	}

	public static String stringToHexadecimal(String valor) {
		StringBuilder hexa = new StringBuilder();
		int tamanho = valor.length();
		for (int i = 0; i < tamanho; i++) {
			// Writes each char's code in hex with no zero padding: "AB" gives "4142", but a
			// newline gives just "a".
			hexa.append(Integer.toHexString(valor.charAt(i)));
		}
		return hexa.toString();
	}

	public static String preencherZeroEsquerda(String str, int size) {
		return StringUtils.leftPad(str, size, "0");
	}

	/**
	 * Fixes both the minimum and the maximum fraction digits to `numeroCasas`. With 2 places,
	 * 1234.5 gives "1.234,50", and 2.345 gives "2,34" under DecimalFormat's default half-even
	 * rounding. Null formats to "".
	 */
	public static IValueFormatter<BigDecimal, String> getBigDecimalValueFormatter(final int numeroCasas) {
		return new BigDecimalValueFormatter() {

			private DecimalFormat fmtter = createFormatter(numeroCasas, numeroCasas);

			public String format(BigDecimal number) {
				return number == null ? "" : fmtter.format(number);
			}
		};
	}

	public static DecimalFormat createFormatter(int minDigits, int maxDigits) {
		DecimalFormat formatter = new DecimalFormat();
		formatter.setDecimalFormatSymbols(new DecimalFormatSymbols(BRAZIL));
		formatter.setMinimumFractionDigits(minDigits);
		formatter.setMaximumFractionDigits(maxDigits);
		return formatter;
	}

	/**
	 * The currency formatter is created once and shared by every caller.
	 */
	public static IValueFormatter<BigDecimal, String> getCurrencyValueFormatter() {
		if (currencyIValueFormatter == null) {
			currencyIValueFormatter = new CurrencyValueFormatter();
		}
		return currencyIValueFormatter;
	}

	public static NumberFormat getCurrencyFormatter() {
		return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL);
	}

	/**
	 * Creates a new instance on each call, without grouping: 1234.5 gives "1234,50".
	 */
	public static DecimalFormat getDecimalFormatSemPonto() {
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(BRAZIL);
		df.setMinimumFractionDigits(2);
		df.setGroupingUsed(false);
		return df;
	}

	public static String removeAccents(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	public static DecimalFormat createFormatterWithNoGrouping(int minDigits) {
		DecimalFormat formatter = FormatterHelper.createFormatter(minDigits);
		formatter.setGroupingUsed(false);
		return formatter;
	}

	public static String removeLeadingZeros(String str) {
		// The lookahead keeps the final zero, so "007" becomes "7" and "000" becomes "0".
		return str.replaceFirst("^0+(?!$)", "");
	}
	
	public static <T> String gerarStringIdElement(List<T> listaElement) {
		StringBuilder result = new StringBuilder();
		// Elements whose "id" is null are skipped, and a separator is added only before a non-null
		// id when text already exists. Ids 3, null and 5 give "3, 5".
		for (T element : listaElement) {
		    if(result.length() > 0 && ReflectionHelper.getValue(element, "id") != null) {
		    	result.append(", ");
		    }
		    
		    if(ReflectionHelper.getValue(element, "id") != null) {
		    	result.append(ReflectionHelper.getValue(element, "id"));
		    }
		}
		
		return result.toString();
	}
	
	public static String defaultWhenNull(String elemento, String valor) {
		return ObjectUtils.defaultIfNull(elemento, valor);
	}
	
	public static BigDecimal removeZerosIfInteger(BigDecimal quantidade) {
		// A value equals its rounded form only when it has no fractional part. So 5.000 becomes 5
		// with `setScale(0)`, which cannot throw here, while 5.10 is returned unchanged, trailing
		// zero and all.
		if(quantidade.setScale(0, RoundingMode.HALF_UP).compareTo(quantidade) == 0) {
			return quantidade.setScale(0);
		} else {
			return quantidade;
		}
	}
	
	/**
	 * Sem preferência da empresa logada, formata com duas casas decimais.
	 */
	public static String formatarValorUnitarioPreferencia(BigDecimal valor) {
		// When a logged-in company preference exists, the number of decimal places it configures
		// for unit prices becomes the minimum number of fraction digits.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
			DecimalFormat formatter = getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
			return formatter.format(valor);
		}
		return formatarValorSemSimbolo(valor, 2);
	}
	
}
