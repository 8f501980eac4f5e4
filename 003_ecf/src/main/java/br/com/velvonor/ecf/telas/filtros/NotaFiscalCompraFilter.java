/*
 * Keeps a NotaFiscalEntrada row when the supplier's company name, the series or the access key,
 * each lowercased, fully matches the inherited searchString pattern. The supplier and these three
 * values are read without null guards.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;

import org.eclipse.jface.viewers.Viewer;

public class NotaFiscalCompraFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
		
		if (nota.getFornecedor().getRazaoSocial().toLowerCase().matches(searchString)) {
			return true;
		} else if (nota.getSerie().toLowerCase().matches(searchString)) {
			return true;
		} else if (nota.getChaveAcesso().toLowerCase().matches(searchString)) {
			return true;
		}
		
		return false;
	}

}
