/*
 * Computes per-property sums over viewer rows by reflection and writes them, currency-formatted,
 * into the Label mapped to each property name. The map's keys are property names and drive which
 * properties are read. The return value is the unrounded sum of all those per-property totals.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.eclipse.swt.widgets.Label;

public class TotalizadorFilter {

	public static BigDecimal setarTotais(Map<String, Label> labels, Object[] objs) {
		// Defaults to two decimals with HALF_DOWN rounding.
		return setarTotais(labels, objs, 2, RoundingMode.HALF_DOWN);
	}
	
	public static BigDecimal setarTotais(Map<String, Label> labels, Object[] objs, int scale, RoundingMode roudingMode) {
		// A null or empty map returns zero without touching any label.
		if(labels == null || labels.isEmpty()) return BigDecimal.ZERO;
		Map<String, BigDecimal> totais = calculaTotais(labels, objs);
		BigDecimal totalGeral = BigDecimal.ZERO;
		
		// This happens when objs is empty. Every label then shows a formatted zero.
		if(totais == null || totais.isEmpty()){
			for (Label label : labels.values()) {
				label.setText(FormatterHelper.getCurrencyValueFormatter().format(BigDecimal.ZERO));
			}
			return totalGeral;
		}
		
		for (String atributoTotal : totais.keySet()) {
			// A property that was null on every row counts as zero.
			BigDecimal valor = NumberHelper.zeroIfNull(totais.get(atributoTotal));
			// The label is rounded, but the grand total is not. Values 1.005 and 2.0 total 3.005,
			// the label shows 3.00 under HALF_DOWN at scale 2, and 3.005 goes into totalGeral.
			labels.get(atributoTotal).setText(FormatterHelper.getCurrencyValueFormatter().format(valor.setScale(scale, roudingMode)));
			totalGeral = totalGeral.add(valor);
		}
		return totalGeral;
	}

	/**
	 * Builds one entry per label key. Each property value must be a BigDecimal or null.
	 */
	private static Map<String, BigDecimal> calculaTotais(Map<String, Label> labels, Object[] objs) {
		Map<String, BigDecimal> totais = Maps.newHashMap();
		for (Object o : objs) {
			for (String atribTotal : labels.keySet()) {
				BigDecimal vl = (BigDecimal) ReflectionHelper.getValue(o, atribTotal);
				// The first row's value is stored as is, even null. Later rows add with null as
				// zero, and a stored null is replaced by the next value.
				BigDecimal valorTotal = totais.get(atribTotal) == null? vl : totais.get(atribTotal).add(NumberHelper.zeroIfNull(vl));
				totais.put(atribTotal, valorTotal);
			}
		}
		return totais;
	}

}
