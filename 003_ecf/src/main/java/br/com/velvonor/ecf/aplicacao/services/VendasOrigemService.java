/*
 * Service with no held entity that writes VendasOrigem links through the repository. Each insert
 * ties an idAuxiliar to the id of an NFC-e, Cupom SAT or NF-e document, and isDirty always reports
 * false.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscalId;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigemRepository;

@SuppressWarnings("serial")
public class VendasOrigemService extends VelvonorService<VendasOrigem> {

	@Override
	protected VendasOrigemRepository getRepository() {
		return getInjector().getInstance(VendasOrigemRepository.class);
	}

	@Override
	public boolean isDirty() {
		return false;
	}
	
	public void insertVendasOrigemAuxiliarVendaNFCe(Long idAuxiliar, Long idNFCe){
		getRepository().insertVendaOrigemAuxiliarNFCe(idAuxiliar, idNFCe);
	}
	
	public void insertVendasOrigemAuxiliarVendaCupomSat(Long idAuxiliar, Long idCupomSat){
		getRepository().insertVendaOrigemAuxiliarNFCe(idAuxiliar, idCupomSat);
	}
	
	/**
	 * The NF-e link takes a NotaFiscalId rather than a Long, unlike the other two inserts.
	 */
	public void insertVendasOrigemAuxiliarVendaNFe(Long idAuxiliar, NotaFiscalId idNFe){
		getRepository().insertVendaOrigemAuxiliarNFe(idAuxiliar, idNFe);
	}
	
}
