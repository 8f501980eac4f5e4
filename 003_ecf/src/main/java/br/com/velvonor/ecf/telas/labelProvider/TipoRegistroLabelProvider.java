package br.com.velvonor.ecf.telas.labelProvider;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Tipo de registro do cliente/fornecedor: "F" pessoa física, "J" pessoa jurídica.
 */
public class TipoRegistroLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// The constant is compared first, so a null element falls through to the default text
		// without error.
		if ("F".equals(element)) {
			return "Pessoa Física";
		}
		if ("J".equals(element)) {
			return "Pessoa Jurídica";
		}
		return super.getText(element);
	}
}
