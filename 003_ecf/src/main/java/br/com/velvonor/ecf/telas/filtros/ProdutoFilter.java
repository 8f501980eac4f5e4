/*
 * Decides whether a product list keeps an element. select accepts either a Produto or a raw
 * Object[] row, and returns true as soon as one field matches searchString. The match is a regular
 * expression that must cover the whole text, since String.matches is used. When verificarNull()
 * reports true, every element is kept, and elements of any other type are dropped.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import org.eclipse.jface.viewers.Viewer;

public class ProdutoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull())
			return true;

		if (element instanceof Produto) {
			final Produto p = (Produto) element;
			// Only the description goes through FormatterHelper.normalizarString, on both sides;
			// the other fields are only lowercased, and codigoInterno is assumed non-null. The
			// last field is checked only while the logged company's isOcultarInfoAdicional
			// preference is on.
			if (FormatterHelper.normalizarString(p.getDescricao())
					.matches(FormatterHelper.normalizarString(this.searchString)))
				return true;
			else if (p.getCodigoInterno().toLowerCase().matches(this.searchString))
				return true;
			else if (p.getEanComercial() != null && p.getEanComercial().toLowerCase().matches(this.searchString))
				return true;
			else if (p.getCodigoFabricante() != null && p.getCodigoFabricante().toLowerCase().matches(this.searchString))
				return true;
			else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional() 
					&& p.getInfAdicional() != null && 
					p.getInfAdicional().toLowerCase().matches(this.searchString))
				return true;
			return false;
		} else if (element instanceof Object[]) {
			// Index 3 gets the same normalized comparison as the description above, and index 10
			// the same preference gate; reaching index 11 needs an array of at least 12 slots.
			final Object[] obj = (Object[]) element;
			if (obj[3] != null && FormatterHelper.normalizarString(obj[3].toString())
					.matches(FormatterHelper.normalizarString(this.searchString)))
				return true;
			else if (obj[1] != null && obj[1].toString().toLowerCase().matches(this.searchString))
				return true;
			else if (obj[2] != null && obj[2].toString().toLowerCase().matches(this.searchString))
				return true;
			else if (obj[11] != null && obj[11].toString().toLowerCase().matches(this.searchString))
				return true;
			else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional() 
					&& obj[10] != null && 
					obj[10].toString().toLowerCase().matches(this.searchString))
				return true;
			return false;
		}
		return false;
	}

}
