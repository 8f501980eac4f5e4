/*
 * Persistence contract for UnidadeCargaAquaviario with only the inherited basic operations. Guice
 * resolves it to UnidadeCargaAquaviarioRepositoryImpl unless it is bound otherwise.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.UnidadeCargaAquaviarioRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(UnidadeCargaAquaviarioRepositoryImpl.class)
public interface UnidadeCargaAquaviarioRepository extends BasicRepository<UnidadeCargaAquaviario> {

}
