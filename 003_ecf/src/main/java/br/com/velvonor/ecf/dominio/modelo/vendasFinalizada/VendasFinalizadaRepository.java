/*
 * Repository for VendasFinalizada, bound by Guice to VendasFinalizadaRepositoryImpl, that only
 * narrows the inherited save operation.
 */
package br.com.velvonor.ecf.dominio.modelo.vendasFinalizada;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.VendasFinalizadaRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(VendasFinalizadaRepositoryImpl.class)
public interface VendasFinalizadaRepository extends BasicRepository<VendasFinalizada>{

	@Override
	void saveOrUpdate(VendasFinalizada t);

}
