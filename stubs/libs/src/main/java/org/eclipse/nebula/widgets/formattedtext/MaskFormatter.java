/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.formattedtext.MaskFormatter (no registry serves
 * Nebula): a digit mask such as "(##) ####-####" or "#####-###". The value is the string of digits
 * typed, without the literals.
 */
package org.eclipse.nebula.widgets.formattedtext;

public class MaskFormatter extends FormatterMascara {

	public MaskFormatter(String editPattern) {
		super(editPattern);
	}

	@Override
	public Object getValue() {
		return digitos;
	}

	@Override
	public void setValue(Object value) {
		lerTexto(value == null ? "" : value.toString());
	}
}
