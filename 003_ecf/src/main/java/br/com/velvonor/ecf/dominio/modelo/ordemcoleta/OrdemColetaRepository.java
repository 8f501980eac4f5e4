/*
 * Declares the storage contract for OrdemColeta records, adding last-number and by-number lookups
 * plus a listing filtered by text, date range and situation; Guice injects
 * OrdemColetaRepositoryImpl unless another binding is given.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemcoleta;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.OrdemColetaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(OrdemColetaRepositoryImpl.class)
public interface OrdemColetaRepository extends BasicRepository<OrdemColeta> {
	Long getUltimoNumero();

	OrdemColeta findByNumero(Long numero);

	List<OrdemColeta> findAllByFilters(String filter, Date dataInicial, Date dataFinal,
			SituacaoOrdemColetaEnum situacao);
}
