/*
 * Keeps a DuplicataNota when searchString, used as a regular expression, matches the invoice
 * destinatario's normalized nomeFantasia, the duplicata number, its value as formatted money, its
 * due date via formatDate, or the invoice number. Checks stop at the first hit.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;

import org.eclipse.jface.viewers.Viewer;

public class DuplicataPagaNotaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement,Object element) {
		if(verificarNull()) return true;
		
    	DuplicataNota d = (DuplicataNota) element;
    	
    	// The nomeFantasia is matched only when the destinatario has one.
    	if(d.getNotaFiscal() != null && d.getNotaFiscal().getDestinatario() != null && d.getNotaFiscal().getDestinatario().getNomeFantasia() != null && !d.getNotaFiscal().getDestinatario().getNomeFantasia().toString().isEmpty() && FormatterHelper.normalizarString(d.getNotaFiscal().getDestinatario().getNomeFantasia().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
    		return true;
        
        if(d.getNumeroDuplicata().toString().toLowerCase().matches(searchString)) 
        	return true;
        
        // The value goes through formatarValorMonetario before lowercasing, so the pattern meets
        // the formatted money text rather than the raw number.
        if(d.getValor() != null && FormatterHelper.formatarValorMonetario(d.getValor().toString()).toString().toLowerCase().matches(searchString)) 
        	return true;
        
        if(d.getDataVencimento() != null && FormatterHelper.formatDate(d.getDataVencimento()).toString().toLowerCase().matches(searchString))  return true;
        // A null notaFiscal skips the invoice-number test, and the row is then dropped.
        if(d.getNotaFiscal() != null && d.getNotaFiscal().getNotaFiscalId().getNumero().toString().matches(searchString)) return true;
        
		return false;
	}
}
