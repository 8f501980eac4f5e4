/*
 * Keeps a Produto when its codigoInterno, its company's razaoSocial or its description, each
 * lowercased, fully matches searchString as a regular expression; getEmpresa() and all three
 * fields are read without null checks.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import org.eclipse.jface.viewers.Viewer;

public class ProdutosEmpresaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull())
			return true; 
		Produto p = (Produto) element;
		if(p.getCodigoInterno().toLowerCase().matches(this.searchString))
			return true;
		if(p.getEmpresa().getRazaoSocial().toLowerCase().matches(this.searchString))
			return true;
		if(p.getDescricao().toLowerCase().matches(this.searchString))
			return true;
		return false;
	}

}
