/*
 * Shows a RegimeTributario in viewers by its descrição.
 */
package br.com.velvonor.ecf.telas.labelProvider;

import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributario;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Regime tributário pela sua descrição.
 */
public class RegimeTributarioLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// Null and other types fall back to LabelProvider's default: empty text for null,
		// otherwise toString.
		if (!(element instanceof RegimeTributario)) {
			return super.getText(element);
		}
		return ((RegimeTributario) element).getDescricao();
	}
}
