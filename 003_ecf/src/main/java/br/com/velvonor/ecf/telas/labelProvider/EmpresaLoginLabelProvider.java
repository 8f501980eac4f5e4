package br.com.velvonor.ecf.telas.labelProvider;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Empresas na escolha do login: a razão social.
 */
public class EmpresaLoginLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// Anything that is not an Empresa, null included, gets LabelProvider's default text.
		return element instanceof Empresa ? ((Empresa) element).getRazaoSocial() : super.getText(element);
	}
}
