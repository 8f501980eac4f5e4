package br.com.velvonor.ecf.telas.widgets;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Campo de texto que aceita só dígitos ao digitar ou colar; o texto que o programa põe (setText,
 * bindings) fica como vem. Enter passa para o próximo campo e o foco seleciona o conteúdo.
 */
public class NumberTextField extends Text {

	private DecimalFormat formatter = new DecimalFormat();

	/**
	 * Set only while setText runs, so text set by the program skips the digit filter in the verify
	 * listener.
	 */
	private boolean textoDoPrograma;

	public NumberTextField(Composite parent, int style) {
		super(parent, style);
		// Deletions have empty text and always pass.
		addVerifyListener(e -> e.doit = textoDoPrograma || e.text.chars().allMatch(Character::isDigit));
		addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		});
		addListener(SWT.FocusIn, e -> selectAll());
	}

	/** Como em NumberBorderedTextField, o máximo vale para os dígitos inteiros do formatter, não limita o texto. */
	public NumberTextField(Composite parent, int style, Integer tamanhoMaximo) {
		this(parent, style);
		// A null, zero or negative maximum leaves the formatter's default.
		if (tamanhoMaximo != null && tamanhoMaximo > 0) {
			formatter.setMaximumIntegerDigits(tamanhoMaximo);
		}
	}

	@Override
	public void setText(String texto) {
		// SWT fires Verify from inside super.setText, so the flag has to be up before the call.
		// The finally lowers it even if setText throws, so typing is filtered again afterwards.
		textoDoPrograma = true;
		try {
			super.setText(texto);
		} finally {
			textoDoPrograma = false;
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
