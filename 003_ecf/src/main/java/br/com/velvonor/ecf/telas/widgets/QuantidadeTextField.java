package br.com.velvonor.ecf.telas.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Quantidade com vírgula decimal e no máximo o número de casas decimais informado (o das
 * preferências). Enter passa para o próximo campo e o foco seleciona o conteúdo.
 */
public class QuantidadeTextField extends Text {

	private final int casasDecimais;

	public QuantidadeTextField(Composite parent, Integer casasDecimais) {
		super(parent, SWT.BORDER | SWT.RIGHT);
		// Null becomes 0, which rejects any comma.
		this.casasDecimais = casasDecimais == null ? 0 : casasDecimais;
		addVerifyListener(e -> {
			// The rule is checked on the resulting text. It also runs for setText, so the program
			// cannot set a value with more decimals either.
			String novo = getText().substring(0, e.start) + e.text + getText().substring(e.end);
			e.doit = e.text.chars().allMatch(c -> Character.isDigit(c) || c == ',') && isQuantidadeValida(novo);
		});
		addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		});
		addListener(SWT.FocusIn, e -> selectAll());
	}

	private boolean isQuantidadeValida(String texto) {
		int virgula = texto.indexOf(',');
		if (virgula < 0) {
			return true;
		}
		// With 2 decimal places, "12,34" is accepted and "12,345" is rejected (5 - 2 - 1 = 2
		// places allowed, 3 given). A comma with nothing after it counts as 0 places and is
		// allowed.
		return virgula == texto.lastIndexOf(',') && casasDecimais > 0 && texto.length() - virgula - 1 <= casasDecimais;
	}

	@Override
	protected void checkSubclass() {
	}
}
