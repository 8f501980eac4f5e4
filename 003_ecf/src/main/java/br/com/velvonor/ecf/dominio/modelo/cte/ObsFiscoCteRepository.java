/*
 * Declares the data-access contract for ObsFiscoCte; the Guice default binding points to
 * ObsFiscoCteRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ObsFiscoCteRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ObsFiscoCteRepositoryImpl.class)
public interface ObsFiscoCteRepository extends BasicRepository<ObsFiscoCte> {

}
