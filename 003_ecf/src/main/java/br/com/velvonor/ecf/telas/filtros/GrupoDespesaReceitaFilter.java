/*
 * Keeps a GrupoDespesaReceita row when its description, or its number turned into text, matches
 * the search pattern, and an empty term keeps every row. For example, the term "12" keeps a group
 * numbered 312.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;

import org.eclipse.jface.viewers.Viewer;

public class GrupoDespesaReceitaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		
		GrupoDespesaReceita grupo = (GrupoDespesaReceita) element;
		if (grupo.getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}
		if (grupo.getNumero().toString().toLowerCase().matches(searchString)) {
			return true;
		}

		return false;
	}

}
