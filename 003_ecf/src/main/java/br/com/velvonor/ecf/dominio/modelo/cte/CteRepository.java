/*
 * Query contract for Cte, bound by Guice to CteRepositoryImpl by default. Besides the
 * BasicRepository operations, it declares lookups by id or by number, date-range and status
 * filters, and fixed lists such as authorised, cancellable and disableable CT-e.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CteRepositoryImpl;

import java.util.Date;
import java.util.List;

import com.google.inject.ImplementedBy;

@ImplementedBy(CteRepositoryImpl.class)
public interface CteRepository extends BasicRepository<Cte> {

	/**
	 * Overloaded with getCte(Long id): a single Long argument resolves to the id lookup, and
	 * adding the ambiente string selects this one.
	 */
	Cte getCte(Long numero, String ambiente);

	Cte getCte(Long id);

	List<Cte> findAllOptimized(Date dataInicial, Date dataFinal, String status);

	List<Cte> getCteAutorizados();

	List<Cte> getCteAutorizadosControleViagen();

	List<Cte> getCtesCancelaveis();

	List<Cte> getCtesInutilizaveis();

	List<Cte> findCteInutilizaveisPeriodo(Date dataInicial, Date dataFinal);

	Cte getUltimaCte(Integer serie, String ambiente);

	List<Cte> getCtesPeriodo(Date dataInicial, Date dataFinal);

	List<Cte> getCtesPeriodoStatus(Date dataInicial, Date dataFinal,String status);

	List<String> getMensagensRetorno();

	List<Cte> getCtesPeriodoStatusRetificacao(Date dataInicial, Date dataFinal,String status);

	List<Cte> getCtesCancelaveisExtemporaneo();
}
