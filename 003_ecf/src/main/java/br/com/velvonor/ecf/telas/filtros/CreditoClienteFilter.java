/*
 * Keeps a CreditoCliente when searchString, used as a regular expression, matches the client's
 * CPF/CNPJ without punctuation, the client name after normalizarString, or the credit value as
 * formatted money. Checks stop at the first hit, and a row with no hit is dropped.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;

public class CreditoClienteFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// When verificarNull() reports true, every element is kept without being inspected.
		if(verificarNull()) return true;
		
		CreditoCliente f = (CreditoCliente) element;
		
        // Dots, dashes and slashes are removed first, so "12.345/6-7" is compared as "1234567".
        if(f.getClienteFornecedor().getCpfCnpj() != null && f.getClienteFornecedor().getCpfCnpj().replace(".", "").replace("-", "").replace("/", "").matches(searchString))
        	return true;
        
        if(FormatterHelper.normalizarString(f.getClienteFornecedor().getNomeRazao().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)) && StringUtils.isNotBlank(f.getClienteFornecedor().getNomeRazao()))
        	return true;
        
        if(FormatterHelper.formatarValorMonetario(f.getValorCredito().toString()).toLowerCase().matches(searchString))
        	return true;
        
        return false;
	}
}
