/*
 * Labels Papel elements with their descrição; any other element gets LabelProvider's default text,
 * which is empty for null and toString otherwise.
 */
package br.com.velvonor.ecf.telas.labelProvider;

import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Papéis (perfis de permissão) pela descrição.
 */
public class PapelLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		return element instanceof Papel ? ((Papel) element).getDescricao() : super.getText(element);
	}
}
