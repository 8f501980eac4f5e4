package br.com.velvonor.ecf.telas.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Campo de texto que aceita só dígitos (também ao colar). Enter passa para o próximo campo e o
 * foco seleciona o conteúdo.
 */
public class NumberTextField extends Text {

	public NumberTextField(Composite parent, int style) {
		super(parent, style);
		addVerifyListener(e -> e.doit = e.text.chars().allMatch(Character::isDigit));
		addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		});
		addListener(SWT.FocusIn, e -> selectAll());
	}

	/** Com o número máximo de dígitos; nulo ou não positivo, sem limite. */
	public NumberTextField(Composite parent, int style, Integer tamanhoMaximo) {
		this(parent, style);
		if (tamanhoMaximo != null && tamanhoMaximo > 0) {
			setTextLimit(tamanhoMaximo);
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
