/*
 * Repository contract for ModalAquaviario with no methods of its own; Guice binds
 * ModalAquaviarioRepositoryImpl by default when nothing else is bound.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ModalAquaviarioRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ModalAquaviarioRepositoryImpl.class)
public interface ModalAquaviarioRepository extends BasicRepository<ModalAquaviario> {

}
