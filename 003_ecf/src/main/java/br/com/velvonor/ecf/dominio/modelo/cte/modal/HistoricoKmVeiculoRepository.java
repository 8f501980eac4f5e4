/*
 * Declares data access for HistoricoKmVeiculo on top of BasicRepository: all readings of one
 * VeiculoCte as a list and a single Long value for that vehicle. Guice binds
 * HistoricoKmVeiculoRepositoryImpl through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.HistoricoKmVeiculoRepositoryImpl;

import java.util.List;

import com.google.inject.ImplementedBy;

@ImplementedBy(HistoricoKmVeiculoRepositoryImpl.class)
public interface HistoricoKmVeiculoRepository extends BasicRepository<HistoricoKmVeiculo> {

	List<HistoricoKmVeiculo> getHistoricoVeiculo(VeiculoCte veiculo);

	Long getUltimaKmVeiculo(VeiculoCte veiculo);
}
