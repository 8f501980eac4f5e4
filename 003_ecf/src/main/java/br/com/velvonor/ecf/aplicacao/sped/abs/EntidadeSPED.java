/*
 * Builds one pipe-delimited output line per record and supplies formatting helpers for its fields.
 * Each append adds "|" and then the value, with null becoming an empty field. getLinhaResultado
 * closes the line with a final "|" and CRLF.
 */
package br.com.velvonor.ecf.aplicacao.sped.abs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class EntidadeSPED {

	private final StringBuilder linha = new StringBuilder();
	private final NumberFormat formatterTresCasas;
	private final NumberFormat formatterDuasCasas = FormatterHelper.createFormatterWithNoGrouping(2);
	private final NumberFormat formatterQuatroCasas;
	private final NumberFormat formatterCincoCasas;
	private final NumberFormat formatterSeisCasas;

	public EntidadeSPED() {
		super();
		formatterTresCasas = FormatterHelper.createFormatterWithNoGrouping(3);
		formatterCincoCasas = FormatterHelper.createFormatterWithNoGrouping(5);
		formatterSeisCasas = FormatterHelper.createFormatterWithNoGrouping(5);
		formatterQuatroCasas = FormatterHelper.createFormatterWithNoGrouping(4);

	}

	public void append(String valor) {
		linha.append("|");
		linha.append(valor == null ? "" : valor);
	}

	/**
	 * Removes pipes so a value cannot shift the later fields, then shortens it with an ellipsis,
	 * e.g. "ABCDEFGHIJ" at 6 becomes "ABC...". Null is kept and becomes an empty field.
	 */
	public void append(String valor, Integer tamanho) {
		if (valor != null) {
			valor = StringUtils.remove(valor, "|");
			if (valor.length() > tamanho) {
				valor = StringUtils.abbreviate(valor, tamanho);
			}
		}
		append(valor);
	}

	public void append(Long valor) {
		append(valor == null ? null : valor.toString());
	}

	public void append(Integer valor) {
		append(valor == null ? null : valor.toString());
	}

	/**
	 * Keeps the digits of a formatted number, e.g. "12.345.678/0001-90" becomes "12345678000190".
	 * A null value throws.
	 */
	public String formatarCpfCnpj(String campo) {
		campo = campo.replace("/", "");
		campo = campo.replace("-", "");
		campo = campo.replace(".", "");
		campo = campo.replace(" ", "");
		return campo;
	}

	public String formatarValorDuasCasas(BigDecimal valor) {

		return valor == null ? null : formatterDuasCasas.format(MoneyHelper.arredondarDuasCasas(valor));
	}

	public String formatarPorcentagem(BigDecimal valor) {

		// Unlike the other value formatters, null gives "0.00"-style zero output instead of null.
		return formatterDuasCasas.format(MoneyHelper.arredondarDuasCasas(valor == null ? BigDecimal.ZERO : valor));
	}

	public String formatarValorTresCasas(BigDecimal valor) {

		return valor == null ? null : formatterTresCasas.format(MoneyHelper.arredondarTresCasas(valor));
	}

	public String formatarValorQuatroCasas(BigDecimal valor) {

		return valor == null ? null : formatterQuatroCasas.format(MoneyHelper.arredondarQuatroCasas(valor));
	}

	public String formatarValorCincoCasas(BigDecimal valor) {

		return valor == null ? null : formatterCincoCasas.format(MoneyHelper.arredondarCincoCasas(valor));
	}

	public String formatarValorSeisCasas(BigDecimal valor) {

		return valor == null ? null : formatterSeisCasas.format(MoneyHelper.arredondarCincoCasas(valor));
	}

	public String formatarDiaMesAno(Date data) {
		// A new formatter is created on each call, so instances share no state. Only this date
		// method accepts null.
		return data == null ? null : new SimpleDateFormat("ddMMyyyy").format(data);
	}

	public String formatarMesAno(Date data) {
		return new SimpleDateFormat("MMyyyy").format(data);
	}

	public String formatarAno(Date data) {
		return new SimpleDateFormat("yyyy").format(data);
	}

	public String formatarHoraMinutoSegundo(Date data) {
		return new SimpleDateFormat("HHmmss").format(data);
	}

	public String formatarCampoSemCaracteresEspeciais(String campo) {
		return FormatterHelper.getNumbers(campo == null ? "" : campo);
	}

	public String preencherZero(String str, int size) {
		// Null counts as empty, so "42" at 5 gives "00042", and null gives "00000".
		return StringUtils.leftPad(str == null ? "" : str, size, "0");
	}

	public String preencherEspaco(String str, int size) {
		return StringUtils.leftPad(str, size, " ");
	}

	public String preencherEspacoDireita(String str, int size) {
		return StringUtils.rightPad(str, size, " ");
	}

	public StringBuilder getLinhaResultado() {
		// Each call adds to the same builder, so getLinha must run only once per record.
		append("\r\n");
		return this.linha;
	}

	public String cortarInicioString(String str, int size) {
		return StringUtils.substring(str, 0, size);
	}

	public String cortarFinalString(String str, int size) {
		// Keeps the last size characters, e.g. "123456" at 4 gives "3456". Null gives "".
		return StringUtils.substring(str == null ? "" : str, str == null ? 1 : Math.max(0, str.length() - size));
	}

	public String cortarFinalPreencherZero(String str, int size) {
		// Always yields exactly size characters: "7" at 3 gives "007", and "12345" at 3 gives
		// "345".
		return cortarFinalString(preencherZero(str, size), size);
	}

	public String cortarInicioPreencherEspacoDireita(String str, int size) {
		// Pads on the right and then cuts, so the result is always exactly size characters wide.
		return cortarInicioString(preencherEspacoDireita(str, size), size);
	}

	public String normalizarString(String str) {
		return FormatterHelper.normalizarString(str);
	}
}
