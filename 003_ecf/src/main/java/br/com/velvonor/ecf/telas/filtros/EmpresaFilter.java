/*
 * Keeps an Empresa when searchString, used as a regular expression, matches its normalized
 * getRazaoSocial or getNomeFantasia text, its lowercased inscricao estadual, or its CNPJ stripped
 * of punctuation. Null fields are skipped.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import org.eclipse.jface.viewers.Viewer;

public class EmpresaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		Empresa e = (Empresa) element;
		
        if(e.getRazaoSocial() != null && FormatterHelper.normalizarString(e.getRazaoSocial().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) return true;
        if(e.getNomeFantasia() != null && FormatterHelper.normalizarString(e.getNomeFantasia().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) return true;
        if(e.getInscricaoEstadual() != null && e.getInscricaoEstadual().toLowerCase().matches(searchString)) return true;
        
        // Dots, dashes and slashes are removed, so "12.345/6-7" becomes "1234567" before matching.
        if(e.getCnpj() != null && e.getCnpj().toLowerCase().replace(".", "").replace("-", "").replace("/", "").matches(searchString)) return true;
        
		return false;
	}
}
