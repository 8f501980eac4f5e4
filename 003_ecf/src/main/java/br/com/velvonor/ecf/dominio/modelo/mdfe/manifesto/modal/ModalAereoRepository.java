/*
 * Repository contract for ModalAereo with no methods of its own; Guice uses
 * ModalAereoRepositoryImpl unless another binding is configured.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ModalAereoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ModalAereoRepositoryImpl.class)
public interface ModalAereoRepository extends BasicRepository<ModalAereo> {

}
