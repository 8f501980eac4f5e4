/*
 * Repository contract for ModalRodoviarioMDFe with no methods of its own; Guice picks
 * ModalRodoviarioMDFeRepositoryImpl unless an explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ModalRodoviarioMDFeRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ModalRodoviarioMDFeRepositoryImpl.class)
public interface ModalRodoviarioMDFeRepository extends BasicRepository<ModalRodoviarioMDFe> {

}
