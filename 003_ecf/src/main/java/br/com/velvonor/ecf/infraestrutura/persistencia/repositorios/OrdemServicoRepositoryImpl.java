/*
 * Reads and writes service orders through the JPA entity manager inherited from
 * EclipselinkRepository, and scopes most lookups to EmpresaHelper.getEmpresaLogada().
 * Single-result lookups turn a NoResultException into a logged null. The two filtered searches
 * work in two passes: they first build the query text one clause at a time, then bind only the
 * parameters whose clauses were added, so the two passes must stay in step. The JPQL search
 * returns entities, while the native search returns flat Object[] rows for listing. A date column
 * name supplied by the caller passes through validarNomeCampo before it is concatenated into query
 * text.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServicoRepository;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;

import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * Repository for service orders. Every list query except
 * getUltimasOrdensServicoByCliente is limited to the company returned by
 * EmpresaHelper.getEmpresaLogada().
 */
public class OrdemServicoRepositoryImpl extends EclipselinkRepository implements OrdemServicoRepository {

	/**
	 * A null id means the order is new and is persisted. Otherwise merge copies its state onto the
	 * managed instance; the merged copy is not returned, so the caller keeps the object it passed
	 * in.
	 */
	@Transactional(log = true)
	@Override
	public void saveOrUpdate(OrdemServico modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	/**
	 * JPA remove needs a managed entity and throws IllegalArgumentException for a detached one.
	 */
	@Transactional
	@Override
	public void delete(OrdemServico modelo) {
		getEntityManager().remove(modelo);
	}

	/**
	 * Looks the order up by primary key with skipCache applied. An unknown id is logged and gives
	 * null instead of an exception.
	 */
	@Override
	public OrdemServico find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select o from OrdemServico o where o.id = :id");
			q.setParameter("id", id);
			skipCache(q);
			return (OrdemServico) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a ordem de serviço.");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<OrdemServico> findAll() {
		// Lists the highest order numbers first. The eclipselink.refresh hint makes EclipseLink
		// overwrite any cached instances with the database values.
		Query q = getEntityManager().createQuery("select o from OrdemServico o where o.empresa = :empresa order by o.numeroOrdem DESC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		refreshCache(q);
		return q.getResultList();
	}

	@Override
	public Long getUltimoNumero() {
		try {
			// When the company has no orders, max yields a single null row, so null comes back
			// through the normal return and not through the catch.
			Query q = createQuery("select max(o.numeroOrdem) from OrdemServico o where o.empresa = :empresa");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return (Long) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar último número de ordem de serviço. Já foi emitida alguma ordem de serviço?");
			log.debug(e);
			return null;
		}
	}

	@Override
	public OrdemServico findByNumero(Long numeroOrdem) {
		try {
			// Filtered by company, because the same number can exist in two companies.
			Query q = getEntityManager().createQuery("select o from OrdemServico o where o.numeroOrdem = :numero and o.empresa = :empresa");
			q.setParameter("numero", numeroOrdem);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return (OrdemServico) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a ordem de serviço do número " + numeroOrdem);
			log.debug(e);
			return null;
		}
	}

	/**
	 * Returns open orders due between now and the same moment one week later. For example, a call
	 * on a Monday at 10:00 covers orders due up to the next Monday at 10:00.
	 */
	@Override
	public List<OrdemServico> findVincendos() {
		Calendar semana = Calendar.getInstance();
		semana.add(Calendar.WEEK_OF_YEAR, 1);

		Query q = createQuery(
				"select o from OrdemServico o " + "where o.prazoConclusao between :hoje and :semana and o.status = :status and o.empresa = :empresa");
		q.setParameter("hoje", new Date());
		q.setParameter("semana", semana.getTime());
		q.setParameter("status", Status.ABERTO);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

		return q.getResultList();
	}

	@Override
	public List<OrdemServico> findFiltrosVencimento(Date dataIni, Date dataFim) {
		// The dates are bound exactly as given, with no hour adjustment, and between includes both
		// ends.
		Query q = createQuery(
				"select o from OrdemServico o where o.prazoConclusao between :dataIni and :dataFim and o.empresa = :empresa order by o.numeroOrdem DESC");
		q.setParameter("dataIni", dataIni);
		q.setParameter("dataFim", dataFim);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(q);
		return q.getResultList();
	}

	@Override
	public List<VendasOrigem> findVendasByOrdemServico(OrdemServico ordem) {
		// Filters only by the order, so no company condition is added.
		Query q = createQuery("select vo from VendasOrigem vo where vo.ordemServico = :ordem");
		q.setParameter("ordem", ordem);

		return q.getResultList();
	}

	@Override
	public Collection<? extends OrdemServico> findAll(String tipoData, Date dataInicialFilter, Date dataFinalFilter,
			ClienteFornecedor clienteFilter, Equipamento equipamentoFilter, Servico servicoFilter, Status statusFilter,
			Situacao situacaoFilter, Tipo tipoFilter) {
		// Each null filter leaves its condition out, so with every filter null the query returns
		// all orders of the logged company.
		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append("select c ");
		sbQuery.append("from OrdemServico c ");

		if (servicoFilter != null) {
			// The join yields one row per item that matches the service, so it is added only when
			// that filter is used.
			sbQuery.append("INNER JOIN ItemOrdemServico item ON (item.ordemServico = c) ");
		}

		sbQuery.append("where ");

		// tipoData names the OrdemServico attribute that the dates compare against. It is
		// validated only in these branches, so when no date is given it is never read.
		if (dataInicialFilter != null && dataFinalFilter != null) {
			sbQuery.append("(c." + validarNomeCampo(tipoData) + " between :dataInicial and :dataFinal) ");
		} else if (dataInicialFilter != null) {
			// With only a start date, the condition keeps orders dated on or after that date.
			sbQuery.append("c." + validarNomeCampo(tipoData) + " >= :dataInicial ");
		} else if (dataFinalFilter != null) {
			// With only an end date, the condition keeps orders dated on or before that date.
			sbQuery.append("c." + validarNomeCampo(tipoData) + " <= :dataFinal ");
		} else {
			// keeps the following "and" valid when no date is given
			sbQuery.append("1 = 1 ");
		}

		// The company condition follows the date condition or the 1 = 1 placeholder, so it always
		// joins the query with a valid "and".
		sbQuery.append("and c.empresa = :empresa ");

		if (equipamentoFilter != null) {
			sbQuery.append("and c.equipamento = :equipamento ");
		}

		if (clienteFilter != null) {
			sbQuery.append("and c.cliente = :cliente ");
		}

		if (statusFilter != null) {
			sbQuery.append("and c.status = :status ");
		}

		if (situacaoFilter != null) {
			sbQuery.append("and c.situacao = :situacao ");
		}

		if (servicoFilter != null) {
			sbQuery.append(" AND item.servico = :servico ");
		}

		if (tipoFilter != null) {
			sbQuery.append(" AND c.tipo = :tipo ");
		}

		sbQuery.append("order by c.id desc ");

		String q = sbQuery.toString();

		// Binding must mirror the clauses appended above, because JPA throws
		// IllegalArgumentException when a parameter name is not in the query.
		TypedQuery<OrdemServico> query = getEntityManager().createQuery(q, OrdemServico.class);

		if (dataInicialFilter != null) {
			// The start date passes through DateHelper.zerarHoras and the end date through
			// DateHelper.ultimaHoras before binding.
			query.setParameter("dataInicial", DateHelper.zerarHoras(dataInicialFilter));
		}

		if (dataFinalFilter != null) {
			query.setParameter("dataFinal", DateHelper.ultimaHoras(dataFinalFilter));
		}

		if (equipamentoFilter != null) {
			query.setParameter("equipamento", equipamentoFilter);
		}

		if (clienteFilter != null) {
			query.setParameter("cliente", clienteFilter);
		}

		if (statusFilter != null) {
			query.setParameter("status", statusFilter);
		}

		if (situacaoFilter != null) {
			query.setParameter("situacao", situacaoFilter);
		}

		if (servicoFilter != null) {
			query.setParameter("servico", servicoFilter);
		}

		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

		if (tipoFilter != null) {
			query.setParameter("tipo", tipoFilter);
		}

		skipCache(query);
		return query.getResultList();
	}

	@Override
	public List<OrdemServico> getUltimasOrdensServicoByCliente(ClienteFornecedor clifor, int quantidadeResultados) {
		try {
			Query q = createQuery("SELECT o FROM OrdemServico o WHERE o.cliente = :clifor ORDER BY o.dataEmissao DESC");
			q.setParameter("clifor", clifor);
			// Caps the list at quantidadeResultados rows, taken newest first by emission date.
			q.setMaxResults(quantidadeResultados);
			refreshCache(q);

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhuma ordem de serviço feito para o cliente");
			log.debug(e);
			return Collections.emptyList();
		}
	}

	/**
	 * Runs native SQL, and each row is an Object[] in SELECT order: id, status, situation
	 * description and color, type description, and so on, ending with the two document columns.
	 * Callers read rows by position, so adding or moving a column shifts every index they use.
	 */
	@Override
	public Collection<? extends OrdemServico> findAllOptimized(String tipoData, Date dataInicialFilter, Date dataFinalFilter,
			ClienteFornecedor clienteFilter, Equipamento equipamentoFilter, Servico servicoFilter, Status statusFilter,
			Situacao situacaoFilter, Tipo tipoFilter, Funcionario vendedor) {

		try {
			StringBuilder sbNativeQuery = new StringBuilder();

			sbNativeQuery.append("SELECT DISTINCT ");
			sbNativeQuery.append("ordemservico.id, ");
			sbNativeQuery.append("ordemservico.status, ");
			sbNativeQuery.append("situacao.descricao, ");
			sbNativeQuery.append("situacao.cor, ");
			sbNativeQuery.append("tipo.descricao, ");
			sbNativeQuery.append("ordemservico.numeroordem, ");
			sbNativeQuery.append("ordemservico.dataemissao, ");
			sbNativeQuery.append("ordemservico.prazoconclusao, ");
			sbNativeQuery.append("ordemservico.dataconclusao, ");
			sbNativeQuery.append("clientefornecedor.nomefantasia, ");
			sbNativeQuery.append("clientefornecedor.cpfcnpj, ");
			sbNativeQuery.append("ordemservico.valorservico, ");
			sbNativeQuery.append("ordemservico.valorprodutos, ");
			sbNativeQuery.append("ordemservico.valortotal, ");
			sbNativeQuery.append("adiantamentoordemservico.saldo, ");
			// Gives the open balance. When an order has no advances, saldo is null and the
			// difference is null as well.
			sbNativeQuery.append("ordemservico.valortotal - adiantamentoordemservico.saldo, ");
			sbNativeQuery.append("ordemservico.observacao, ");
			sbNativeQuery.append("orcamento.numeroorcamento, ");
			sbNativeQuery.append("equipamento.identificacao as identificacao_equipamento, ");
			sbNativeQuery.append("(docproduto.tipo || ' ' || docproduto.numero) as docproduto, ");
			// Uses the auxiliarservico number when that join found a row, and otherwise falls back
			// to docservico.numero.
			sbNativeQuery.append("(docservico.tipo || ' ' || COALESCE(aux.numero, docservico.numero)) as docservico ");
			sbNativeQuery.append("FROM ordemservico ");
			sbNativeQuery.append("LEFT JOIN situacao ");
			sbNativeQuery.append("ON situacao.id = ordemservico.situacao_id ");
			sbNativeQuery.append("LEFT JOIN tipo ");
			sbNativeQuery.append("ON tipo.id = ordemservico.tipo_id ");
			sbNativeQuery.append("LEFT JOIN clientefornecedor ");
			sbNativeQuery.append("ON clientefornecedor.id = ordemservico.cliente_id ");
			// Advances are summed per order in a subquery, so several advances add up to one saldo
			// instead of multiplying the order rows.
			sbNativeQuery.append("LEFT JOIN (select ordemservico_id, SUM(saldo) as saldo from adiantamentoordemservico group by ordemservico_id) adiantamentoordemservico ");
			sbNativeQuery.append("ON adiantamentoordemservico.ordemservico_id = ordemservico.id ");
			sbNativeQuery.append("LEFT JOIN funcionario ");
			sbNativeQuery.append("ON funcionario.id = ordemservico.vendedor_id ");
			sbNativeQuery.append("LEFT JOIN notafiscal.orcamento ");
			sbNativeQuery.append("ON orcamento.id = ordemservico.orcamento_id ");
			// This join exists for the service filter. It repeats an order once per item, and
			// DISTINCT with the GROUP BY collapses those repeats.
			sbNativeQuery.append("LEFT JOIN itemordemservico ");
			sbNativeQuery.append("ON itemordemservico.ordemservico_id = ordemservico.id ");
			sbNativeQuery.append("LEFT JOIN equipamento ");
			sbNativeQuery.append("ON ordemservico.equipamento_id = equipamento.id ");
			// LEFT JOIN ... ON true calls the function once per order and keeps the order with
			// null document columns when the function returns nothing.
			sbNativeQuery.append("LEFT JOIN get_destino_ordem_servico_produtos(ordemservico.id) as docproduto on true ");
			sbNativeQuery.append("LEFT JOIN get_destino_ordem_servico_servicos(ordemservico.id) as docservico on true ");
			sbNativeQuery.append("LEFT JOIN notafiscal.auxiliarservico aux on aux.id = docservico.numero ");
			sbNativeQuery.append("WHERE ordemservico.empresa_id = ?empresa ");
			
			// Dates filter only when both are given. The ::date cast compares by day, so an order
			// stamped during the end date still matches.
			if(dataInicialFilter != null && dataFinalFilter != null) {
				sbNativeQuery.append("AND ordemservico."+validarNomeCampo(tipoData)+"::date BETWEEN ?di AND ?df ");
			}
			
			if(statusFilter != null) {
				sbNativeQuery.append("AND ordemservico.status = ?status ");				
			}
			
			if(situacaoFilter != null) {
				sbNativeQuery.append("AND situacao.id = ?situacao ");
			}
			
			if(tipoFilter != null) {
				sbNativeQuery.append("AND tipo.id = ?tipo ");
			}
			
			if(clienteFilter != null) {
				sbNativeQuery.append("AND ordemservico.cliente_id = ?cliente ");
			}
			
			if(equipamentoFilter != null) {
				sbNativeQuery.append("AND ordemservico.equipamento_id = ?equipamento ");
			}
			
			if(servicoFilter != null) {
				sbNativeQuery.append("AND itemordemservico.servico_id = ?servico ");
			}
			
			if(vendedor != null) {
				// A seller filter also keeps orders that have no seller.
				sbNativeQuery.append("AND (funcionario.id = ?vendedor OR funcionario.id is null) ");
			}

			// Grouping by the ordemservico primary key covers its other columns in PostgreSQL.
			// Every selected column from a joined table must be listed here.
			sbNativeQuery.append("GROUP BY ordemservico.id, situacao.descricao, situacao.cor, tipo.descricao, clientefornecedor.nomefantasia, clientefornecedor.cpfcnpj, ");
			sbNativeQuery.append("orcamento.numeroorcamento, adiantamentoordemservico.saldo, equipamento.identificacao , docproduto.tipo, docproduto.numero, docservico.tipo, aux.numero, docservico.numero ");
			sbNativeQuery.append("ORDER BY ordemservico.id DESC ");

			Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());

			// A native query takes ids, not entities, so each filter binds getId().
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			if(dataInicialFilter != null && dataFinalFilter != null) {
				q.setParameter("di", dataInicialFilter).setParameter("df", dataFinalFilter);
			}
			
			if(statusFilter != null) {
				// Status is bound as its toString text to compare with the status column.
				q.setParameter("status", statusFilter.toString());
			}
			
			if(situacaoFilter != null) {
				q.setParameter("situacao", situacaoFilter.getId());
			}
			
			if(tipoFilter != null) {
				q.setParameter("tipo", tipoFilter.getId());
			}
			
			if(clienteFilter != null) {
				q.setParameter("cliente", clienteFilter.getId());
			}
			
			if(equipamentoFilter != null) {
				q.setParameter("equipamento", equipamentoFilter.getId());
			}
			
			if(servicoFilter != null) {
				q.setParameter("servico", servicoFilter.getId());
			}
			
			if(vendedor != null) {
				q.setParameter("vendedor", vendedor.getId());
			}

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta das ordens de serviço: " + e.getMessage(), e);
		}

		return Lists.newArrayList();

	}

	/**
	 * Accepts a letter or underscore first, then only letters, digits and underscores.
	 * "dataEmissao" passes, while "dataEmissao desc" fails at the space; null or empty input also
	 * throws IllegalArgumentException.
	 */
	private static String validarNomeCampo(String nome) {
		boolean valido = nome != null && !nome.isEmpty() && (Character.isLetter(nome.charAt(0)) || nome.charAt(0) == '_');
		for (int i = 1; valido && i < nome.length(); i++) {
			char c = nome.charAt(i);
			valido = Character.isLetterOrDigit(c) || c == '_';
		}
		if (!valido) {
			throw new IllegalArgumentException("Campo de data inválido: " + nome);
		}
		return nome;
	}

}
