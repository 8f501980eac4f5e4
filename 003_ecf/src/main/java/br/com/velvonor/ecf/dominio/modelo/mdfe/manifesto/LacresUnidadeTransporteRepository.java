/*
 * Gives LacresUnidadeTransporte the generic BasicRepository operations. Guice injects
 * LacresUnidadeTransporteRepositoryImpl when no explicit binding is configured.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LacresUnidadeTransporteRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(LacresUnidadeTransporteRepositoryImpl.class)
public interface LacresUnidadeTransporteRepository extends BasicRepository<LacresUnidadeTransporte> {

}
