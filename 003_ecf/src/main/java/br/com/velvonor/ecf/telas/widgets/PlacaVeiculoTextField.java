package br.com.velvonor.ecf.telas.widgets;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Placa de veículo sem traço (ABC1234 ou Mercosul ABC1D23): só letras e dígitos, em maiúsculas,
 * até 7 caracteres.
 */
public class PlacaVeiculoTextField extends Text {

	public PlacaVeiculoTextField(Composite parent) {
		super(parent, SWT.BORDER);
		setTextLimit(7);
		addVerifyListener(e -> {
			// The c < 128 test keeps only ASCII letters and digits; isLetterOrDigit alone would
			// also let accented letters such as "Ç" through.
			e.doit = e.text.chars().allMatch(c -> c < 128 && Character.isLetterOrDigit(c));
			// Locale.ROOT keeps the uppercasing the same under every default locale. The
			// 7-character limit applies to this converted text.
			e.text = e.text.toUpperCase(Locale.ROOT);
		});
	}

	@Override
	protected void checkSubclass() {
	}
}
