package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;

import org.eclipse.jface.viewers.Viewer;

/**
 * Carriers match by legal name, trade name or CNPJ; only the legal name and trade name are null-checked.
 */
public class TransportadorFilter extends VelvonorFilter {
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull())
			return true;
		Transportador t = (Transportador) element;
		if (t.getRazaoSocial() != null && t.getRazaoSocial().toLowerCase().matches(this.searchString))
			return true;
		else if(t.getNomeFantasia() != null && t.getNomeFantasia().toLowerCase().matches(this.searchString))
			return true;
		else if (t.getCnpj().matches(this.searchString))
			return true;
			return false;
	}
	
}
