/*
 * Declares the data-access contract for QuantidadeCarga; Guice binds it to
 * QuantidadeCargaRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.QuantidadeCargaRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(QuantidadeCargaRepositoryImpl.class)
public interface QuantidadeCargaRepository extends BasicRepository<QuantidadeCarga> {

}
