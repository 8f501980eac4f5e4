/*
 * Keeps a Delivery when searchString, used as a regular expression, matches any of these: the
 * lowercased client name, total value, date, phone, lowercased status description, full address or
 * notes. Each field is skipped when null, and the first hit keeps the row.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;

import org.eclipse.jface.viewers.Viewer;

public class DeliveryFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		Delivery p = (Delivery) element;
		
    	if(p == null) return false;
    	
    	if(p.getNomeCliente() != null && p.getNomeCliente().toLowerCase().matches(searchString)) return true;
    	if(p.getValorTotal() != null && p.getValorTotal().toString().matches(searchString)) return true;
    	// Date and value are compared in their toString() form, not a formatted one.
    	if(p.getData() != null && p.getData().toString().matches(searchString)) return true;
    	if(p.getTelefone() != null && p.getTelefone().toString().matches(searchString)) return true;
    	if(p.getStatus() != null && p.getStatus().getDescricao().toLowerCase().matches(searchString)) return true;
    	if(p.getEnderecoCompleto() != null && p.getEnderecoCompleto().toLowerCase().matches(searchString)) return true;
    	if(p.getObservacoes() != null && p.getObservacoes().toLowerCase().matches(searchString)) return true;
		
        
		return false;
	}
}
