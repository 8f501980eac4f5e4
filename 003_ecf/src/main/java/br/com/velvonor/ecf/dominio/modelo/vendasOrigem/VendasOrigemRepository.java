/*
 * Links a VendasOrigem record to the fiscal document issued for it. Each kind of document has its
 * own insert method, and Guice binds VendasOrigemRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.vendasOrigem;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscalId;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.VendasOrigemRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(VendasOrigemRepositoryImpl.class)
public interface VendasOrigemRepository extends BasicRepository<VendasOrigem>{

	void insertVendaOrigemAuxiliarNFCe(Long notaId, Long vendaOrigemId);

	void insertVendaOrigemAuxiliarCupomSat(Long cupomSatId, Long vendaOrigemId);

	/**
	 * Unlike the other two inserts, the sale id comes first and the note is passed as a
	 * NotaFiscalId rather than a Long.
	 */
	void insertVendaOrigemAuxiliarNFe(Long vendaId, NotaFiscalId notaID);

}
