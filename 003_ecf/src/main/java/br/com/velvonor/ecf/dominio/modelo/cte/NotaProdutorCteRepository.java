/*
 * Declares the data-access contract for NotaProdutorCte entities; Guice binds it to
 * NotaProdutorCteRepositoryImpl unless an explicit binding overrides that.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.NotaProdutorCteRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(NotaProdutorCteRepositoryImpl.class)
public interface NotaProdutorCteRepository extends BasicRepository<NotaProdutorCte> {

}
