/*
 * Declares the data-access contract for Seguro; Guice defaults to SeguroRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.SeguroRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(SeguroRepositoryImpl.class)
public interface SeguroRepository extends BasicRepository<Seguro> {

}
