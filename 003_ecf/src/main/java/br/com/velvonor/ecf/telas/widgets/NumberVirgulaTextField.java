package br.com.velvonor.ecf.telas.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Campo numérico com vírgula decimal: aceita dígitos e uma única vírgula. Enter passa para o
 * próximo campo.
 */
public class NumberVirgulaTextField extends Text {

	public NumberVirgulaTextField(Composite parent) {
		this(parent, SWT.BORDER);
	}

	public NumberVirgulaTextField(Composite parent, int style) {
		super(parent, style);
		addVerifyListener(e -> {
			// The check is made on the text as it would look after the edit, so a comma pasted
			// into "1,5" is caught even though the insert alone looks fine.
			String novo = getText().substring(0, e.start) + e.text + getText().substring(e.end);
			// indexOf equals lastIndexOf when there is no comma (both -1) or exactly one.
			e.doit = e.text.chars().allMatch(c -> Character.isDigit(c) || c == ',') && novo.indexOf(',') == novo.lastIndexOf(',');
		});
		addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		});
	}

	@Override
	protected void checkSubclass() {
	}
}
