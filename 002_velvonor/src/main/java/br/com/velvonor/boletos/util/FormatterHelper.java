package br.com.velvonor.boletos.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Formatação dos campos de boletos e arquivos CNAB: campos de largura fixa, valores com duas
 * casas implícitas, datas nos formatos dos bancos, CPF/CNPJ e linha digitável.
 */
public class FormatterHelper {

	/**
	 * Brazilian symbols: comma for decimals, dot for grouping. Used by parseBigDecimalToString and
	 * getDecimalFormat.
	 */
	public static final Locale BRAZIL = new Locale("pt", "BR");

	private FormatterHelper() {
		// Throwing stops an instance from being created even when the constructor is reached
		// through reflection.
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Completa com zeros à esquerda até o tamanho; um texto maior fica como está. Nulo conta como
	 * vazio.
	 */
	public static String preencherZeroEsquerda(String str, int size) {
		// A longer value is not cut, so a fixed-width record shifts every later position if the
		// input exceeds size.
		return StringUtils.leftPad(StringUtils.defaultString(str), size, "0");
	}

	/**
	 * Campo alfanumérico de largura fixa: completa com espaços à direita e corta o excesso.
	 */
	public static String espacoDireita(String str, int size) {
		return espacoDireitaDinamico(str, size, " ");
	}

	/**
	 * Completa com espaços à esquerda e, se maior, mantém os últimos caracteres.
	 */
	public static String espacoEsquerda(String str, int size) {
		return espacoEsquerdaDinamico(str, size, " ");
	}

	public static String espacoDireitaDinamico(String str, int size, String preenchimento) {
		// Pads first and then keeps the leftmost size characters: ("ABC", 2) gives "AB", and
		// (null, 3) gives three fill characters.
		return StringUtils.left(StringUtils.rightPad(StringUtils.defaultString(str), size, preenchimento), size);
	}

	public static String espacoDireitaDinamico(String str, int size, char preenchimento) {
		return espacoDireitaDinamico(str, size, String.valueOf(preenchimento));
	}

	public static String espacoEsquerdaDinamico(String str, int size, String preenchimento) {
		// Keeps the rightmost characters: ("12345", 3) gives "345".
		return StringUtils.right(StringUtils.leftPad(StringUtils.defaultString(str), size, preenchimento), size);
	}

	public static String espacoEsquerdaDinamico(String str, int size, char preenchimento) {
		return espacoEsquerdaDinamico(str, size, String.valueOf(preenchimento));
	}

	/**
	 * Remove acentos e troca aspas e outros caracteres fora do ASCII por espaço, sem mudar o
	 * tamanho dos campos de largura fixa ("º" e "ª" viram "o" e "a"); vazio ou nulo devolve null.
	 */
	public static String normalizarString(String string) {
		if (StringUtils.isEmpty(string)) {
			return null;
		}
		// NFKD splits "é" into "e" plus a combining mark, which \p{M} then removes. Each remaining
		// non-ASCII character, double quote or single quote becomes one space.
		return Normalizer.normalize(string, Normalizer.Form.NFKD).replaceAll("\\p{M}", "").replaceAll("[^\\p{ASCII}]|\"|\'", " ");
	}

	public static boolean isCpf(String cpfCnpj) {
		// Counts only digits, so "123.456.789-09" qualifies. Check digits are not verified, and a
		// 14-digit CNPJ gives false.
		return cpfCnpj != null && cpfCnpj.replaceAll("\\D", "").length() == 11;
	}

	/**
	 * 11 dígitos como CPF (000.000.000-00), 14 como CNPJ (00.000.000/0000-00); outro tamanho
	 * volta só com os dígitos.
	 */
	public static String formatarCpfCnpj(String cpfCnpj) {
		if (cpfCnpj == null) {
			return "";
		}
		// Punctuation is dropped before counting, so input that is already formatted is
		// reformatted rather than marked twice.
		String digitos = cpfCnpj.replaceAll("\\D", "");
		if (digitos.length() == 11) {
			return digitos.replaceFirst("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4");
		}
		if (digitos.length() == 14) {
			return digitos.replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5");
		}
		return digitos;
	}

	/**
	 * Os 47 dígitos da linha digitável nos cinco campos impressos:
	 * AAAAA.AAAAA BBBBB.BBBBBB CCCCC.CCCCCC D EEEEEEEEEEEEEE.
	 */
	public static String formatarLinhaDigitavel(String linhaDigitavel) {
		// Expects the bare digits. Input shorter than 33 characters throws
		// StringIndexOutOfBoundsException, and everything from index 33 on goes into the last
		// field as it stands.
		return new StringBuilder(linhaDigitavel.substring(0, 5)).append(".").append(linhaDigitavel.substring(5, 10)).append(" ")
				.append(linhaDigitavel.substring(10, 15)).append(".").append(linhaDigitavel.substring(15, 21)).append(" ")
				.append(linhaDigitavel.substring(21, 26)).append(".").append(linhaDigitavel.substring(26, 32)).append(" ")
				.append(linhaDigitavel.substring(32, 33)).append(" ").append(linhaDigitavel.substring(33)).toString();
	}

	/**
	 * Valor com duas casas implícitas, sem separador, completado com zeros: 150.5 com tamanho 10 dá
	 * "0000015050". Nulo vale zero.
	 */
	public static String bigDecimalToStringZerosEsquerda(BigDecimal valor, int size) {
		return bigDecimalToStringZerosEsquerda(valor, size, 2);
	}

	/**
	 * Mesmo formato com a quantidade de casas implícitas dada: (2.5, 2, 0) dá "03".
	 */
	public static String bigDecimalToStringZerosEsquerda(BigDecimal valor, int size, int casasDecimais) {
		BigDecimal v = valor == null ? BigDecimal.ZERO : valor;
		// Rounds first and then drops the point: 150.5 becomes 150.50, then unscaled 15050, then
		// padded. HALF_UP sends 2.5 at scale 0 to 3.
		return preencherZeroEsquerda(v.setScale(casasDecimais, RoundingMode.HALF_UP).unscaledValue().toString(), size);
	}

	public static String bigDecimalToString(BigDecimal valor, int size) {
		return bigDecimalToStringZerosEsquerda(valor, size);
	}

	/**
	 * Lê um valor com duas casas implícitas ("000000000015050" dá 150.50); campo em branco vale
	 * zero.
	 */
	public static BigDecimal stringToBigDecimal(String valor) {
		if (StringUtils.isBlank(valor)) {
			return BigDecimal.ZERO;
		}
		// movePointLeft(2) gives scale 2 for integer text: "15050" is 150.50. Non-numeric text
		// throws NumberFormatException.
		return new BigDecimal(valor.trim()).movePointLeft(2);
	}

	public static BigDecimal arredondarDuasCasas(BigDecimal valor) {
		return valor == null ? null : valor.setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * Prefixo seguido do valor no formato brasileiro com duas casas: ("R$ ", 1234.5) dá "R$
	 * 1.234,50". Nulo dá vazio.
	 */
	public static String parseBigDecimalToString(String prefixo, BigDecimal valor) {
		if (valor == null) {
			return "";
		}
		// DecimalFormat rounds with its default HALF_EVEN, unlike the HALF_UP used for CNAB
		// fields: 2.345 prints "2,34". A new instance per call keeps this static method free of
		// shared mutable state.
		return prefixo + new DecimalFormat("#,##0.00", new DecimalFormatSymbols(BRAZIL)).format(valor);
	}

	public static DecimalFormat getDecimalFormat() {
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(BRAZIL);
		// parse then returns a BigDecimal, with no double rounding: "1.234,56" reads as 1234.56.
		// Each call gets its own instance.
		decimalFormat.setParseBigDecimal(true);
		return decimalFormat;
	}

	/**
	 * Data impressa no boleto (dd/MM/yyyy); nula dá vazio.
	 */
	public static String parseDateToString(Date data) {
		// Formats in the JVM default time zone. A new SimpleDateFormat per call avoids sharing a
		// non-thread-safe formatter.
		return data == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(data);
	}

	/**
	 * Data de um campo CNAB no padrão dado; nula dá zeros no tamanho do padrão.
	 */
	public static String parseDateToString(Date data, String padrao) {
		// A null date gives zeros as wide as the pattern: "ddMMyy" gives "000000".
		return data == null ? preencherZeroEsquerda("", padrao.length()) : new SimpleDateFormat(padrao).format(data);
	}

	/**
	 * Data DDMMAAAA dos arquivos CNAB 240.
	 */
	public static String dateToString(Date data) {
		return parseDateToString(data, "ddMMyyyy");
	}

	public static String dateToStringComBarra(Date data) {
		return parseDateToString(data);
	}

	public static String dateToStringDDMM(Date data) {
		return parseDateToString(data, "ddMM");
	}

	public static Date stringToDateAAAAMMDD(String data) throws ParseException {
		return stringToDate(data, "yyyyMMdd");
	}

	public static Date stringToDateDDMMAA(String data) throws ParseException {
		// The two-digit year "yy" resolves to within 80 years before and 20 years after the
		// current date.
		return stringToDate(data, "ddMMyy");
	}

	public static Date stringToDateDDMMAAAA(String data) throws ParseException {
		return stringToDate(data, "ddMMyyyy");
	}

	/**
	 * Campo de data em branco ou zerado (data não informada) dá null.
	 */
	private static Date stringToDate(String data, String padrao) throws ParseException {
		// "000000" or "00000000" marks a missing date, not a parse error.
		if (StringUtils.isBlank(data) || StringUtils.containsOnly(data.trim(), '0')) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(padrao);
		// Strict parsing: "320125" throws ParseException instead of rolling over into the next
		// month.
		sdf.setLenient(false);
		return sdf.parse(data.trim());
	}

}
