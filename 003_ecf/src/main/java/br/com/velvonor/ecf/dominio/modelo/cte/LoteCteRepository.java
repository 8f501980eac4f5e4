/*
 * Repository for LoteCte, bound by Guice to LoteCteRepositoryImpl by default, adding a lookup of a
 * batch by its receipt number.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LoteCteRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(LoteCteRepositoryImpl.class)
public interface LoteCteRepository extends BasicRepository<LoteCte> {

	LoteCte findByNumeroRecibo(String numeroRecibo);
}
