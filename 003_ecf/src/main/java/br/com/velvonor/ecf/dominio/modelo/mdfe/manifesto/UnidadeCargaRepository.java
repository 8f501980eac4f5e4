/*
 * Persistence contract for UnidadeCarga with no queries beyond the basic repository. Guice
 * defaults it to UnidadeCargaRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.UnidadeCargaRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(UnidadeCargaRepositoryImpl.class)
public interface UnidadeCargaRepository extends BasicRepository<UnidadeCarga> {

}
