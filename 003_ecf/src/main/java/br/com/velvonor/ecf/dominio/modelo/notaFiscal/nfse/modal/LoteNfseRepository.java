/*
 * Guice-bound repository for LoteNfse, defaulting to LoteNfseRepositoryImpl through
 * @ImplementedBy. It adds findProximoLote, which takes an AmbienteNFSeEnum and returns a Long.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LoteNfseRepositoryImpl;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;

import com.google.inject.ImplementedBy;

@ImplementedBy(LoteNfseRepositoryImpl.class)
public interface LoteNfseRepository extends BasicRepository<LoteNfse> {

	Long findProximoLote(AmbienteNFSeEnum ambiente);
}
