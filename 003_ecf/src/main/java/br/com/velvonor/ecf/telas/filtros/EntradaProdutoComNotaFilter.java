/*
 * Keeps a NotaFiscalEntrada whose supplier razao social, serie or access key matches searchString
 * as a regular expression. Each is lowercased and they are tested in that order. When
 * verificarNull() reports true, every element is kept.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;

import org.eclipse.jface.viewers.Viewer;

public class EntradaProdutoComNotaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement,Object element) {
		if(verificarNull()) return true;
		
    	NotaFiscalEntrada nota = (NotaFiscalEntrada) element;
    	
    	if(nota.getFornecedor().getRazaoSocial().toLowerCase().matches(searchString)) return true;
    	if(nota.getSerie().toLowerCase().matches(searchString)) return true;
    	if(nota.getChaveAcesso().toLowerCase().matches(searchString)) return true;
    	
		return false;
	}
}
