/*
 * Keeps a SatFiscal when its manufacturer or model description, codigoAtivacao or numeroSerie
 * fully matches searchString as a regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;

import org.eclipse.jface.viewers.Viewer;

public class SatFiscalFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(this.verificarNull())
			return true; 
		
		SatFiscal sat = (SatFiscal) element;
		// The descriptions are lowercased, while codigoAtivacao and numeroSerie are compared as
		// stored, so letter case there must match searchString.
		if(this.searchString != null){
			if(sat.getFabricante().getDescricao().toLowerCase().matches(searchString)){
				return true; 
			}else if(sat.getModeloSat().getDescricao().toLowerCase().matches(searchString)){
				return true; 
			}else if(sat.getCodigoAtivacao().matches(searchString)){
				return true;
			}else if(sat.getNumeroSerie().matches(searchString)){
				return true;
			}
		}
		
		return false;
	}

}
