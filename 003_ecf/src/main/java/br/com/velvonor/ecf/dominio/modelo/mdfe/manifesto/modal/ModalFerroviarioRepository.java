/*
 * Repository contract for ModalFerroviario adding no methods; Guice injects
 * ModalFerroviarioRepositoryImpl when no explicit binding replaces it.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ModalFerroviarioRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ModalFerroviarioRepositoryImpl.class)
public interface ModalFerroviarioRepository extends BasicRepository<ModalFerroviario> {

}
