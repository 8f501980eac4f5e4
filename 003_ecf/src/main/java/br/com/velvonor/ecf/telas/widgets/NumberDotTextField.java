package br.com.velvonor.ecf.telas.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Campo que aceita dígitos e pontos, como um endereço IP (192.168.0.10).
 */
public class NumberDotTextField extends Text {

	/**
	 * 15 characters is exactly the length of the longest dotted address, 255.255.255.255.
	 */
	public NumberDotTextField(Composite parent) {
		super(parent, SWT.BORDER);
		setTextLimit(15);
		// Deletions arrive with empty text and pass, because allMatch on no characters is true.
		// Only the inserted characters are checked, so the number of dots and the group sizes are
		// not limited.
		addVerifyListener(e -> e.doit = e.text.chars().allMatch(c -> Character.isDigit(c) || c == '.'));
	}

	/**
	 * SWT throws ERROR_INVALID_SUBCLASS for subclasses of Text unless this check is overridden.
	 */
	@Override
	protected void checkSubclass() {
	}
}
