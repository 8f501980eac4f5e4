/*
 * Text field that always adds SWT.BORDER and SWT.PASSWORD to the given style, masking input.
 */
package br.com.velvonor.ecf.telas.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Campo de senha (caracteres ocultos) com borda.
 */
public class PasswordTextField extends Text {

	public PasswordTextField(Composite parent) {
		this(parent, SWT.NONE);
	}

	public PasswordTextField(Composite parent, int style) {
		super(parent, style | SWT.BORDER | SWT.PASSWORD);
	}

	/**
	 * Empty so SWT accepts this Text subclass.
	 */
	@Override
	protected void checkSubclass() {
	}
}
