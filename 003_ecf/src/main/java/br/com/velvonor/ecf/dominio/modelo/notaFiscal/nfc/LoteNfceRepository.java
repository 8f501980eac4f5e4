/*
 * Guice-bound repository contract for LoteNfce batches. It adds lookups by receipt number and for
 * the latest batch to the basic operations.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LoteNfceRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(LoteNfceRepositoryImpl.class)
public interface LoteNfceRepository extends BasicRepository<LoteNfce> {

	LoteNfce findByNumeroRecibo(String numeroLote);
	
	LoteNfce findByUltimoLote();

}
