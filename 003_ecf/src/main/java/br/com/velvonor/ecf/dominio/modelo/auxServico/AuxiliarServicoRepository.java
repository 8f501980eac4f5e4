/*
 * Declares the AuxiliarServico queries on top of BasicRepository, which Guice resolves to
 * AuxiliarServicoRepositoryImpl: the next document number, an override of findAll, and two queries
 * over the same date range.
 */
package br.com.velvonor.ecf.dominio.modelo.auxServico;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.AuxiliarServicoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(AuxiliarServicoRepositoryImpl.class)
public interface AuxiliarServicoRepository extends
		BasicRepository<AuxiliarServico> {

	Long findProximoNumero();

	@Override
	List<AuxiliarServico> findAll();

	List<AuxiliarServico> findPeriodo(Date dataInicio, Date dataFim);

	List<AuxiliarServico> findPeriodoOptimized(Date dataInicio, Date dataFim);

}
