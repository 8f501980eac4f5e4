/*
 * Gives OrdemColetaCte only the generic BasicRepository operations, with
 * OrdemColetaCteRepositoryImpl bound through Guice's @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.OrdemColetaCteRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(OrdemColetaCteRepositoryImpl.class)
public interface OrdemColetaCteRepository extends BasicRepository<OrdemColetaCte> {

}
