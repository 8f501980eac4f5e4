/*
 * Gives Lacre only the generic BasicRepository operations; Guice binds LacreRepositoryImpl through
 * @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LacreRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(LacreRepositoryImpl.class)
public interface LacreRepository extends BasicRepository<Lacre> {

}
