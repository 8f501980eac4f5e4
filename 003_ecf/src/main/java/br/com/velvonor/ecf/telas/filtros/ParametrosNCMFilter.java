/*
 * Filters TributacaoPorNCM records for a JFace viewer. Each record's NCM is fetched through
 * TributacaoPorNCMService, and its number as is, then its lower-cased description, is matched
 * against searchString as a whole-string regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.services.TributacaoPorNCMService;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;

import org.eclipse.jface.viewers.Viewer;

public class ParametrosNCMFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		// A new service is built on every call, even when verificarNull() then accepts the
		// element.
		TributacaoPorNCMService tribService = new TributacaoPorNCMService();
		
		if(verificarNull())
			return true;
		
		TributacaoPorNCM trib = (TributacaoPorNCM) element;
		
		NCM ncm = tribService.getNcm(trib);
		
		// NUMERO ncm
		if (ncm.getNumero().matches(searchString))
			return true;
		
		// DESCRICAO
		if (ncm.getDescricao().toLowerCase().matches(searchString))
			return true;
		
		return false;
	}
}
