/*
 * Declares the data-access contract for OutroDocumento; Guice defaults to
 * OutroDocumentoRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.OutroDocumentoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(OutroDocumentoRepositoryImpl.class)
public interface OutroDocumentoRepository extends BasicRepository<OutroDocumento> {

}
