/*
 * Query contract for DuplicataPagaNota records, looked up per DuplicataNota or by date range.
 * @ImplementedBy makes Guice use DuplicataPagaNotaRepositoryImpl unless another binding is given.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.DuplicataPagaNotaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(DuplicataPagaNotaRepositoryImpl.class)
public interface DuplicataPagaNotaRepository extends BasicRepository<DuplicataPagaNota> {

	DuplicataPagaNota findByDuplicataNota(DuplicataNota duplicataNota);

	List<DuplicataPagaNota> findAllPorPeriodo(Date inicio, Date fim);
	

}
