/*
 * Persistence contract for CampoAdicional, bound by default through Guice to
 * CampoAdicionalRepositoryImpl. It adds a lookup of deactivated entries to the inherited
 * BasicRepository operations.
 */
package br.com.velvonor.ecf.dominio.modelo.campoAdicional;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CampoAdicionalRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(CampoAdicionalRepositoryImpl.class)
public interface CampoAdicionalRepository extends
		BasicRepository<CampoAdicional> {

	List<CampoAdicional> findDesativados();

}
