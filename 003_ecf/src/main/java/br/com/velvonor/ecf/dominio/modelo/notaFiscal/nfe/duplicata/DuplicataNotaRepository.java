/*
 * Query contract for DuplicataNota rows beyond the BasicRepository operations. Guice's
 * @ImplementedBy binds it to DuplicataNotaRepositoryImpl whenever no explicit binding overrides
 * it.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.DuplicataNotaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(DuplicataNotaRepositoryImpl.class)
public interface DuplicataNotaRepository extends BasicRepository<DuplicataNota> {

	List<DuplicataNota> findAllPorPeriodo(Date inicio, Date fim);
	
	/**
	 * Returns a single entity, in line with DuplicataNota treating numeroDuplicata as its identity
	 * in equals.
	 */
	DuplicataNota findNumeroDuplicata(Long numDuplicata);

	List<DuplicataNota> findAPagar();
	
	List<DuplicataNota> findAReceber();

	List<DuplicataNota> findAllPorPeriodoNfe(Date inicio, Date fim);

	List<DuplicataNota> findAllNfe();
}
