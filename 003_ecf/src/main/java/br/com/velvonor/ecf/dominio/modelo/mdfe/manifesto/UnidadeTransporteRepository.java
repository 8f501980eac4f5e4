/*
 * Repository contract for UnidadeTransporte that adds no methods to BasicRepository; Guice injects
 * UnidadeTransporteRepositoryImpl unless an explicit binding overrides it.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.UnidadeTransporteRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(UnidadeTransporteRepositoryImpl.class)
public interface UnidadeTransporteRepository extends BasicRepository<UnidadeTransporte> {

}
