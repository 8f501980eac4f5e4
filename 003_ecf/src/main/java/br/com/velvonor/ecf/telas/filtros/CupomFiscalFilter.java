/*
 * Keeps a CupomFiscal when searchString, used as a regular expression, matches its total value,
 * its number or its lowercased access key. Failing those, select hands off to searchDestinatario
 * for the name or CPF, then to searchRetornos for the return codes and messages. All three methods
 * read the inherited searchString, and a null searchString drops the coupon.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;

import org.eclipse.jface.viewers.Viewer;

public class CupomFiscalFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		CupomFiscal cupomFiscal = (CupomFiscal) element;
		
		if(searchString != null){
            if(cupomFiscal.getValorTotalCupom().toString().matches(searchString))
            	return true;
            
            if(cupomFiscal.getNumero().toString().matches(searchString))
				return true;
            
            if(cupomFiscal.getChaveAcesso().toLowerCase().matches(searchString))
            	return true;
            
            if(searchDestinatario(cupomFiscal)) return true;
            
            if(searchRetornos(cupomFiscal)) return true;
		}
		return false;
	}

	/**
	 * Tries the destinatario's name and then the separate CPF field, both lowercased. A null
	 * destinatario or a null CPF skips only that test.
	 */
	private boolean searchDestinatario(CupomFiscal cupomFiscal) {
		if(cupomFiscal.getDestinatario() != null){
			if(cupomFiscal.getDestinatario().getNome().toLowerCase().matches(searchString)){
				return true;
			}
		}
		
		if(cupomFiscal.getCpfDestinatario() != null){
			if(cupomFiscal.getCpfDestinatario().toLowerCase().matches(searchString)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Checks the two codigo/mensagem pairs, lowercased and each skipped when null. It reports true
	 * on the first match.
	 */
	private boolean searchRetornos(CupomFiscal cupomFiscal) {
		if(cupomFiscal.getCodigoRetorno() != null && cupomFiscal.getCodigoRetorno().toLowerCase().matches(searchString))
			return true;
		
		if(cupomFiscal.getMensagemRetorno() != null && cupomFiscal.getMensagemRetorno().toLowerCase().matches(searchString))
			return true;
		
		if(cupomFiscal.getCodigoRetornoSat() != null && cupomFiscal.getCodigoRetornoSat().toLowerCase().matches(searchString))
			return true;
		
		if(cupomFiscal.getMensagemRetornoSat() != null && cupomFiscal.getMensagemRetornoSat().toLowerCase().matches(searchString))
			return true;
		
		return false;
	}
}
