/*
 * Filters DuplicataPagaNota rows, reading both the payment record and the DuplicataNota it wraps.
 * It tries the invoice destinatario's normalized nomeFantasia and the duplicata number first. Next
 * come the duplicata value and the received, interest and discount amounts as formatted money,
 * then the due and payment dates via formatDate, and last the invoice number. Every comparison
 * uses searchString as a regular expression and stops at the first hit.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;

import org.eclipse.jface.viewers.Viewer;

public class DuplicataNotaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement,Object element) {
		if(verificarNull()) return true;
		
    	DuplicataPagaNota d = (DuplicataPagaNota) element;
    	// The wrapped DuplicataNota supplies the number, value, due date and invoice. The payment
    	// record supplies the paid amounts and the payment date.
    	DuplicataNota dup = d.getDuplicata();
    	
    	if(dup.getNotaFiscal().getDestinatario() != null && !dup.getNotaFiscal().getDestinatario().toString().isEmpty() && dup.getNotaFiscal().getDestinatario().getNomeFantasia() != null && FormatterHelper.normalizarString(dup.getNotaFiscal().getDestinatario().getNomeFantasia().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
    		return true;
        
        if(dup.getNumeroDuplicata().toString().toLowerCase().matches(searchString)) 
        	return true;
        
        if(dup.getValor() != null && FormatterHelper.formatarValorMonetario(dup.getValor().toString()).toLowerCase().matches(searchString)) 
        	return true;
        
        if(d.getValorRecebido() != null && FormatterHelper.formatarValorMonetario(d.getValorRecebido().toString()).toLowerCase().matches(searchString)) 
        	return true;
        
        if(d.getValorJuros() != null && FormatterHelper.formatarValorMonetario(d.getValorJuros().toString()).toLowerCase().matches(searchString)) 
        	return true;
        
        if(d.getValorDesconto() != null && FormatterHelper.formatarValorMonetario(d.getValorDesconto().toString()).toLowerCase().matches(searchString)) 
        	return true;
        
        if(dup.getDataVencimento() != null && FormatterHelper.formatDate(dup.getDataVencimento()).toLowerCase().matches(searchString))
			return true;
         
        if(d.getDataPagamento() != null && FormatterHelper.formatDate(d.getDataPagamento()).toLowerCase().matches(searchString))
		   return true;
        
        // The invoice number is the last test, so its match result alone decides a row that
        // nothing else matched.
        return dup.getNotaFiscal().getNotaFiscalId().getNumero().toString().matches(searchString);
	}
}
