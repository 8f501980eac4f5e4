/*
 * Repository contract for CteComplementado that adds nothing to BasicRepository; Guice binds it to
 * CteComplementadoRepositoryImpl unless configured otherwise.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CteComplementadoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(CteComplementadoRepositoryImpl.class)
public interface CteComplementadoRepository extends BasicRepository<CteComplementado> {

}
