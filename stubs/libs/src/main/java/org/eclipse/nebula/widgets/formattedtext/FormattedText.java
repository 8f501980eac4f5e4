/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.formattedtext.FormattedText (no registry serves
 * Nebula): a Text whose content follows the formatter's mask while the user types or the program
 * sets it (bindings work on getControl()); the formatter holds the value.
 */
package org.eclipse.nebula.widgets.formattedtext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class FormattedText {

	protected Text text;
	protected ITextFormatter formatter;
	private boolean ajustando;
	private int cursorDigitado = -1;

	public FormattedText(Composite parent, int style) {
		text = new Text(parent, style);
		text.addListener(SWT.Verify, e -> {
			if (!ajustando) {
				cursorDigitado = e.start + e.text.length();
			}
		});
		text.addListener(SWT.Modify, e -> ajustar());
	}

	public Text getControl() {
		return text;
	}

	public ITextFormatter getFormatter() {
		return formatter;
	}

	public void setFormatter(ITextFormatter formatter) {
		this.formatter = formatter;
		mostrar();
	}

	public Object getValue() {
		return formatter == null ? text.getText() : formatter.getValue();
	}

	public void setValue(Object value) {
		// Without a formatter, this stub shows the value's toString text. Nebula's FormattedText
		// instead creates a default formatter that suits the value's class.
		if (formatter == null) {
			text.setText(value == null ? "" : value.toString());
			return;
		}
		formatter.setValue(value);
		mostrar();
	}

	private void mostrar() {
		if (formatter == null) {
			return;
		}
		ajustando = true;
		try {
			text.setText(formatter.getEditString());
		} finally {
			ajustando = false;
		}
	}

	private void ajustar() {
		if (ajustando || formatter == null) {
			return;
		}
		String digitado = text.getText();
		formatter.lerTexto(digitado);
		String formatado = formatter.getEditString();
		if (!formatado.equals(digitado)) {
			int cursor = formatter.posicaoCursor(digitado, cursorDigitado < 0 ? digitado.length() : cursorDigitado);
			ajustando = true;
			try {
				text.setText(formatado);
				text.setSelection(cursor);
			} finally {
				ajustando = false;
			}
		}
		cursorDigitado = -1;
	}
}
