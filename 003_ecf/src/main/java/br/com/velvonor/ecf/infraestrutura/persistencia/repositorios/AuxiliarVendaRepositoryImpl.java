/*
 * Repository for AuxiliarVenda records, built on the EntityManager from EclipselinkRepository.
 * Every query except the two findByConsignacaoDevolucao lookups is limited to the company from
 * EmpresaHelper.getEmpresaLogada(). Writes go through saveOrUpdate, which cancellation also uses.
 * The "Optimized" methods append filters, GROUP BY and ORDER BY to a native SQL prefix built in
 * getSqlPadraoConversorAuxiliarOptimized, then bind parameters by name. On any exception they log
 * it and return an empty list.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVendaRepository;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class AuxiliarVendaRepositoryImpl extends EclipselinkRepository
		implements AuxiliarVendaRepository {

	/**
	 * Chooses the operation by id: a null id means a new row and goes to persist, and any other id
	 * goes to merge.
	 */
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(AuxiliarVenda modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}
	
	@Override
	public void delete(AuxiliarVenda modelo) {

	}

	/**
	 * Cancelling keeps the row and only sets the cancelada flag, so findAllCanceladas and the
	 * cancelada filters still find it afterwards.
	 */
	@Override
	public void cancelarAuxiliarVenda(AuxiliarVenda modelo) {
		modelo.setCancelada(true);
		saveOrUpdate(modelo);
	}

	/**
	 * The empresa condition means an id that belongs to another company is treated like a missing
	 * id. getSingleResult then throws NoResultException, because this method does not catch it.
	 */
	@Override
	public AuxiliarVenda find(Long id) {
		Query q = getEntityManager().createQuery(
			"select av from AuxiliarVenda av where av.id = :id and av.empresa = :empresa"
		);
		q.setParameter("id", id);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

		return (AuxiliarVenda) q.getSingleResult();
	}

	/**
	 * Returns every row of the logged company, cancelled or not, with the highest id first;
	 * findAllAtivas and findAllCanceladas split this same set on the cancelada flag.
	 */
	@Override
	public List<AuxiliarVenda> findAll() {
		final Query createQuery = this.createQuery(
				"select av from AuxiliarVenda av where av.empresa = :empresa order by av.id DESC");
		createQuery.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return createQuery.getResultList();
	}

	@Override
	public List<AuxiliarVenda> findAllAtivas() {
		Query createQuery = this.createQuery(
				"select av from AuxiliarVenda av where av.empresa = :empresa and av.cancelada = false order by av.id DESC");
		createQuery.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return createQuery.getResultList();
	}

	@Override
	public List<AuxiliarVenda> findAllCanceladas() {
		Query createQuery = this.createQuery(
				"select av from AuxiliarVenda av where av.empresa = :empresa and av.cancelada = true order by av.id DESC");
		createQuery.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return createQuery.getResultList();
	}

	@Override
	public List<AuxiliarVenda> getVendasPeriodo(Date dataInicial, Date dataFinal) {
		try {
			// Both dates go through a FormatterHelper format and parse round trip. If the parse
			// throws, the error is only logged; dataInicial is reassigned before dataFinal, so a
			// failure can leave either or both dates as they were passed in.
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			log.error("Erro ao transformar as datas inicial e final", e);
		}
		
		Calendar c = Calendar.getInstance();
		c.setTime(dataFinal);
		//Seta a hora/minuto final para que sejam captadas vendas na data final selecionada.
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		dataFinal = c.getTime();

		final TypedQuery<AuxiliarVenda> q = this.getEntityManager()
				.createQuery("select av from AuxiliarVenda av "
						+ "where av.dataVenda between :dtIn and :dtFinal and av.empresa = :empresa order by av.id DESC", AuxiliarVenda.class);
		q.setParameter("dtIn", dataInicial);
		q.setParameter("dtFinal", dataFinal);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// refreshCache is applied to the query before it runs, so the list comes from this
		// execution rather than from an earlier one.
		refreshCache(q);
		return q.getResultList();
	}

	/**
	 * Unlike find, this lookup has no empresa filter. setMaxResults(1) makes getSingleResult take
	 * a single row even when several sales share the devolução; with no ORDER BY, which row that
	 * is depends on the database.
	 */
	@Override
	public AuxiliarVenda findByConsignacaoDevolucao(ConsignacaoDevolucao c) {
		try {
			Query q = this.createQuery(
					"select av from AuxiliarVenda av where av.consignacaoDevolucao = :consig ");
			q.setMaxResults(1);
			q.setParameter("consig", c);
			// If nothing matches, the NoResultException is caught and the method returns null.
			return (AuxiliarVenda) q.getSingleResult();
		} catch (final NoResultException e) {
			log.info("Não foi encontrado nenhum auxiliar de vendas para a devolução de condicional informada.");
			log.debug(e);
		}
		return null;
	}
	
	/**
	 * The id here is a consignacao id. It reaches the sale through consignacaodevolucao, and only
	 * the sale's raw id column comes back, not an entity. The result is null when no sale is
	 * linked.
	 */
	@Override
	public Object findByConsignacaoDevolucao(Long id) {
		try {
			Query q = this.getEntityManager().createNativeQuery(
					"select av.id from ecf.auxiliarvenda av"
					+ " inner join ecf.consignacaodevolucao cd on cd.id = av.consignacaodevolucao_id"
					+ " inner join ecf.consignacao c on c.id = cd.consignacao_id"
					+ " where c.id = ?consig ");
			q.setMaxResults(1);
			q.setParameter("consig", id);
			return q.getSingleResult();
		} catch (final NoResultException e) {
			log.info("Não foi encontrado nenhum auxiliar de vendas para a devolução de condicional informada.");
			log.debug(e);
		}
		return null;
	}
	
	/**
	 * Each result row holds the selected columns in SELECT order. The fifth column is the sum of
	 * valor times quantidade over the sale's products; because the product join is LEFT, a sale
	 * with no products gets a null sum.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<AuxiliarVenda> getVendasPeriodoOptmized(Date dataInicial, Date dataFinal) {
		try {			
			StringBuilder sbNativeQuery = new StringBuilder();
			
			sbNativeQuery.append("SELECT DISTINCT ");
			sbNativeQuery.append("auxiliarvenda.id, ");
			sbNativeQuery.append("auxiliarvenda.cancelada, ");
			sbNativeQuery.append("auxiliarvenda.datavenda, ");
			sbNativeQuery.append("auxiliarvenda.valor, ");
			sbNativeQuery.append("SUM(produtoauxiliarvenda.valor * produtoauxiliarvenda.quantidade), ");
			sbNativeQuery.append("auxiliarvenda.desconto, ");
			sbNativeQuery.append("auxiliarvenda.troco, ");
			sbNativeQuery.append("auxiliarvenda.valorrecebido, ");
			sbNativeQuery.append("auxiliarvenda.numeronotafiscal, ");
			sbNativeQuery.append("auxiliarvenda.nomecliente, ");
			sbNativeQuery.append("clientefornecedor.cpfcnpj ");
			sbNativeQuery.append("FROM ecf.auxiliarvenda ");
			sbNativeQuery.append("LEFT JOIN clientefornecedor ");
			sbNativeQuery.append("ON clientefornecedor.id = auxiliarvenda.clientefornecedor_id ");
			sbNativeQuery.append("LEFT JOIN ecf.produtoauxiliarvenda ");
			sbNativeQuery.append("ON auxiliarvenda.id = produtoauxiliarvenda.auxiliarvenda_id ");
			sbNativeQuery.append("WHERE auxiliarvenda.empresa_id = ?empresa ");
			
			// The date clause and its binding further down use the same both-non-null test. They
			// must stay in step, or the query runs with an unbound ?di/?df or binds names it does
			// not contain.
			if(dataInicial != null && dataFinal != null) {
				// The ::date cast compares calendar days only. A sale at any time on the final day
				// matches, with no need to change the time as in getVendasPeriodo.
				sbNativeQuery.append("AND (auxiliarvenda.datavenda::date between ?di and ?df ) ");
			}
			sbNativeQuery.append("GROUP BY auxiliarvenda.id, clientefornecedor.cpfcnpj ");
			sbNativeQuery.append("ORDER BY auxiliarvenda.id DESC ");
			
			final Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			
			// This native SQL compares empresa_id with a raw id, so the id is bound here instead
			// of the entity.
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			if(dataInicial != null && dataFinal != null) {
				q.setParameter("di", dataInicial).setParameter("df", dataFinal);
			} 
			
			return q.getResultList();
			
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta dos auxiliares de venda: " + e.getMessage(), e);
		}
		return Lists.newArrayList();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<AuxiliarVenda> getVendasPeriodoAtivasOptimized(final Date dataInicial, final Date dataFinal, final ClienteFornecedor cliente, final boolean incluirSemCPF) {
		try {			
			StringBuilder sbNativeQuery = this.getSqlPadraoConversorAuxiliarOptimized();
			// The LEFT JOIN on vendasorigem matches only rows that have one of its three reference
			// fields set, so a null v.id keeps the sales that have no such row.
			sbNativeQuery.append("  AND v.id is null ");
			
			if(cliente != null) {
				if (incluirSemCPF) {
					sbNativeQuery.append("AND (auxiliarvenda.clientefornecedor_id = ?cliente OR auxiliarvenda.cpfcliente = '00000000000' OR auxiliarvenda.cpfcliente = '' OR auxiliarvenda.cpfcliente is null OR auxiliarvenda.clientefornecedor_id is null) ");
				} else {
					sbNativeQuery.append("AND auxiliarvenda.clientefornecedor_id = ?cliente ");
				}
			} else {
				if (!incluirSemCPF) {
					sbNativeQuery.append("AND auxiliarvenda.cpfcliente is not null AND auxiliarvenda.cpfcliente <> '' AND auxiliarvenda.cpfcliente <> '00000000000' ");
				}
			}
			
			sbNativeQuery.append(" group by auxiliarvenda.id, auxiliarvenda.cancelada, auxiliarvenda.datavenda, auxiliarvenda.valor, auxiliarvenda.desconto, auxiliarvenda.troco, auxiliarvenda.valorrecebido, auxiliarvenda.numeronotafiscal, auxiliarvenda.nomecliente, auxiliarvenda.cpfcliente, auxiliarvenda.clientefornecedor_id , origem.numero, origem.tipo");
			// Sorting by cpfcliente first puts each CPF's sales next to each other, newest first
			// within a CPF.
			sbNativeQuery.append(" ORDER BY auxiliarvenda.cpfcliente, auxiliarvenda.datavenda DESC ");
			
			final Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			if(dataInicial != null && dataFinal != null) {
				q.setParameter("di", dataInicial).setParameter("df", dataFinal);
			} 
			
			if(cliente != null) {
				q.setParameter("cliente", cliente.getId());
			}
			
			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta dos auxiliares de venda: " + e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<AuxiliarVenda> getVendasPeriodoAtivasOptimized(final Date dataInicial, final Date dataFinal, final String cpfCnpj, final boolean incluirSemCPF) {
		try {			
			StringBuilder sbNativeQuery = this.getSqlPadraoConversorAuxiliarOptimized();
			sbNativeQuery.append("  AND v.id is null ");
			
			if (cpfCnpj != null) {
				if (incluirSemCPF) {
					sbNativeQuery.append("and (auxiliarvenda.cpfcliente = ?cliente OR auxiliarvenda.cpfcliente is null OR auxiliarvenda.cpfcliente = '' OR auxiliarvenda.cpfcliente = '00000000000') ");
				} else {
					sbNativeQuery.append("and auxiliarvenda.cpfcliente = ?cliente ");
				}
			} else {
				if (!incluirSemCPF) {
					sbNativeQuery.append("and auxiliarvenda.cpfcliente is not null AND auxiliarvenda.cpfcliente <> '' ");
				}
			}
			
			sbNativeQuery.append("  group by auxiliarvenda.id, auxiliarvenda.cancelada, auxiliarvenda.datavenda, auxiliarvenda.valor, auxiliarvenda.desconto, auxiliarvenda.troco, auxiliarvenda.valorrecebido, auxiliarvenda.numeronotafiscal, auxiliarvenda.nomecliente, auxiliarvenda.cpfcliente, auxiliarvenda.clientefornecedor_id, origem.numero, origem.tipo ");
			sbNativeQuery.append("ORDER BY auxiliarvenda.cpfcliente, auxiliarvenda.datavenda DESC ");
			
			final Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			if(dataInicial != null && dataFinal != null) {
				q.setParameter("di", dataInicial).setParameter("df", dataFinal);
			} 
			
			if(cpfCnpj != null) {
				// The CPF string goes in as a bound parameter, unlike the ids in the conversion
				// methods further down.
				q.setParameter("cliente", cpfCnpj);
			}
			
			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta dos auxiliares de venda: " + e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<AuxiliarVenda> getVendasPeriodoSomenteSemCpfAtivasOptimized(final Date dataInicial, final Date dataFinal) {
		try {			
			StringBuilder sbNativeQuery = this.getSqlPadraoConversorAuxiliarOptimized();
			sbNativeQuery.append("  AND v.id is null ");
			sbNativeQuery.append(" AND (auxiliarvenda.cpfcliente is null OR auxiliarvenda.cpfcliente = '00000000000' OR auxiliarvenda.cpfcliente = '' OR auxiliarvenda.clientefornecedor_id is null)  ");
			sbNativeQuery.append("  group by auxiliarvenda.id, auxiliarvenda.cancelada, auxiliarvenda.datavenda, auxiliarvenda.valor, auxiliarvenda.desconto, auxiliarvenda.troco, auxiliarvenda.valorrecebido, auxiliarvenda.numeronotafiscal, auxiliarvenda.nomecliente, auxiliarvenda.cpfcliente, auxiliarvenda.clientefornecedor_id, origem.numero, origem.tipo ");
			sbNativeQuery.append("ORDER BY auxiliarvenda.cpfcliente, auxiliarvenda.datavenda DESC ");
			
			final Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			if (dataInicial != null && dataFinal != null) {
				q.setParameter("di", dataInicial).setParameter("df", dataFinal);
			} 
			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta dos auxiliares de venda: " + e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<AuxiliarVenda> getAuxiliaresConvertidosOptimized(Date dataInicial, Date dataFinal, ClienteFornecedor cliente, boolean incluirSemCPF) {
		try {
			StringBuilder sbNativeQuery = this.getSqlPadraoConversorAuxiliarOptimized();
			sbNativeQuery.append(" AND v.id is not null ");

			if (cliente != null) {
				if (incluirSemCPF) {
					sbNativeQuery.append("AND (auxiliarvenda.clientefornecedor_id = ?cliente OR auxiliarvenda.cpfcliente = '00000000000' OR auxiliarvenda.cpfcliente = '' OR auxiliarvenda.cpfcliente is null OR auxiliarvenda.clientefornecedor_id is null) ");
				} else {
					sbNativeQuery.append("AND auxiliarvenda.clientefornecedor_id = ?cliente ");
				}
			} else {
				if (!incluirSemCPF) {
					sbNativeQuery.append("AND auxiliarvenda.cpfcliente is not null AND auxiliarvenda.cpfcliente <> '' AND auxiliarvenda.cpfcliente <> '00000000000' ");
				}
			}

			sbNativeQuery.append("  group by auxiliarvenda.id, auxiliarvenda.cancelada, auxiliarvenda.datavenda, auxiliarvenda.valor, auxiliarvenda.desconto, auxiliarvenda.troco, auxiliarvenda.valorrecebido, auxiliarvenda.numeronotafiscal, auxiliarvenda.nomecliente, auxiliarvenda.cpfcliente, auxiliarvenda.clientefornecedor_id, origem.numero, origem.tipo ");
			sbNativeQuery.append("ORDER BY auxiliarvenda.cpfcliente, auxiliarvenda.datavenda DESC ");

			final Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());

			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (dataInicial != null && dataFinal != null) {
				q.setParameter("di", dataInicial).setParameter("df", dataFinal);
			}

			if (cliente != null) {
				q.setParameter("cliente", cliente.getId());
			}

			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta dos auxiliares de venda: " + e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<AuxiliarVenda> getAuxiliaresConvertidosOptimized(final Date dataInicial, final Date dataFinal, final String cpfCnpj, final boolean incluirSemCPF) {
		try {			
			StringBuilder sbNativeQuery = this.getSqlPadraoConversorAuxiliarOptimized();
			sbNativeQuery.append(" AND v.id is not null ");
			
			if (cpfCnpj != null) {
				if (incluirSemCPF) {
					// Unlike the unconverted String overload, this branch also includes sales with
					// no linked clientefornecedor.
					sbNativeQuery.append("and (auxiliarvenda.cpfcliente = ?cliente OR auxiliarvenda.cpfcliente is null OR auxiliarvenda.cpfcliente = '' OR auxiliarvenda.cpfcliente = '00000000000' or auxiliarvenda.clientefornecedor_id is null) ");
				} else {
					sbNativeQuery.append("and auxiliarvenda.cpfcliente = ?cliente ");
				}
			} else {
				if (!incluirSemCPF) {
					sbNativeQuery.append("and auxiliarvenda.cpfcliente is not null AND auxiliarvenda.cpfcliente <> '' ");
				}
			}
			
			sbNativeQuery.append("  group by auxiliarvenda.id, auxiliarvenda.cancelada, auxiliarvenda.datavenda, auxiliarvenda.valor, auxiliarvenda.desconto, auxiliarvenda.troco, auxiliarvenda.valorrecebido, auxiliarvenda.numeronotafiscal, auxiliarvenda.nomecliente, auxiliarvenda.cpfcliente, auxiliarvenda.clientefornecedor_id, origem.numero, origem.tipo ");
			sbNativeQuery.append("ORDER BY auxiliarvenda.cpfcliente, auxiliarvenda.datavenda DESC ");
			
			final Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			if (dataInicial != null && dataFinal != null) {
				q.setParameter("di", dataInicial).setParameter("df", dataFinal);
			} 
			
			if (cpfCnpj != null) {
				q.setParameter("cliente", cpfCnpj);
			}
			
			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta dos auxiliares de venda: " + e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

	/**
	 * Returns a prefix that ends inside the WHERE clause, so callers must append only AND
	 * conditions, then a GROUP BY that covers the non-aggregated columns, then ORDER BY. The
	 * prefix always refers to ?empresa, ?di and ?df, and cancelled sales are always excluded. Each
	 * row has 15 columns in the order appended here.
	 */
	private StringBuilder getSqlPadraoConversorAuxiliarOptimized() {
		StringBuilder sbNativeQuery = new StringBuilder();
		sbNativeQuery.append("SELECT DISTINCT ");
		sbNativeQuery.append("auxiliarvenda.id, ");
		sbNativeQuery.append("auxiliarvenda.cancelada, ");
		sbNativeQuery.append("auxiliarvenda.datavenda, ");
		sbNativeQuery.append("auxiliarvenda.valor, ");
		sbNativeQuery.append("auxiliarvenda.desconto, ");
		sbNativeQuery.append("auxiliarvenda.troco, ");
		sbNativeQuery.append("auxiliarvenda.valorrecebido, ");
		sbNativeQuery.append("auxiliarvenda.numeronotafiscal, ");
		// COALESCE turns a missing customer name into an empty string, so that column is never
		// null.
		sbNativeQuery.append("COALESCE(auxiliarvenda.nomecliente, ''), ");
		sbNativeQuery.append("auxiliarvenda.cpfcliente, ");
		sbNativeQuery.append("auxiliarvenda.clientefornecedor_id, ");
		// count(prod.id) ignores the nulls that the LEFT JOIN produces, so a sale with no products
		// counts 0 instead of 1.
		sbNativeQuery.append("count(prod.id) as qtd_produtos, ");
		sbNativeQuery.append("origem.numero, ");
		sbNativeQuery.append("origem.tipo, ");
		sbNativeQuery.append("auxiliarvenda.valortaxaentrega ");
		sbNativeQuery.append("FROM ecf.auxiliarvenda ");
		sbNativeQuery.append("LEFT JOIN clientefornecedor ");
		sbNativeQuery.append("ON clientefornecedor.id = auxiliarvenda.clientefornecedor_id ");
		// get_origem_auxiliar runs once for each sale row. Joining ON true keeps sales for which
		// it returns nothing, with null origem columns.
		sbNativeQuery.append("LEFT JOIN get_origem_auxiliar(auxiliarvenda.id) origem ON true ");
		sbNativeQuery.append("LEFT JOIN vendasorigem v ON v.auxiliarvenda_id = auxiliarvenda.id AND (v.notafiscalconsumidor_id is not null OR v.numero is not null OR v.cupomfiscalsat_id is not null) ");
		sbNativeQuery.append("LEFT JOIN ecf.produtoauxiliarvenda prod ");
		sbNativeQuery.append("ON auxiliarvenda.id = prod.auxiliarvenda_id ");
		sbNativeQuery.append("WHERE auxiliarvenda.empresa_id = ?empresa ");
		sbNativeQuery.append("  AND auxiliarvenda.cancelada = false ");
		sbNativeQuery.append("  AND (auxiliarvenda.datavenda::date between ?di and ?df ) ");
		return sbNativeQuery;
	}

	/**
	 * Adds up the products of all the listed sales into one row per product, description, unit
	 * value and codigobeneficiofiscal. The same product sold at two unit values therefore gives
	 * two rows.
	 */
	@Override
	public List<Object> getProdutoAuxiliaresConversao(String ids) {
		try {
			// ids vai direto no SQL: aceita apenas números separados por vírgula
			if (ids == null || !ids.matches("[0-9,\\s]+")) {
				return Lists.newArrayList();
			}

			final StringBuilder sbNativeQuery = new StringBuilder();

			sbNativeQuery.append("select 	prod.produto_id, ");
			sbNativeQuery.append("			prod.descricaoproduto, ");
			sbNativeQuery.append("			sum(prod.desconto) as desconto, ");
			sbNativeQuery.append("			sum(prod.quantidade) as quantidade, ");
			sbNativeQuery.append("			prod.valor as valorUnitario, ");
			sbNativeQuery.append("			sum(prod.valortotal) as valortotal, ");
			sbNativeQuery.append("			sum(prod.valortaxaentrega) as valortaxaentrega, ");
			sbNativeQuery.append("			sum(prod.valortaxaservico) as valortaxaservico, ");
			sbNativeQuery.append("			codigobeneficiofiscal ");
			sbNativeQuery.append("from ecf.produtoauxiliarvenda prod ");
			sbNativeQuery.append("inner join ecf.auxiliarvenda aux on aux.id = prod.auxiliarvenda_id ");
			sbNativeQuery.append(String.format("where prod.auxiliarvenda_id in ( %s ) ", ids));
			// The company id is written into the SQL text. The join to auxiliarvenda limits the
			// listed ids to the logged company, so ids from other companies contribute nothing.
			sbNativeQuery.append(String.format("  and aux.empresa_id = %s ", EmpresaHelper.getEmpresaLogada().getId().toString()));
			sbNativeQuery.append("group by prod.produto_id, prod.descricaoproduto, prod.valor, codigobeneficiofiscal ");

			final Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());

			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar os produtos das auxiliares: " + e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

	/**
	 * Adds up the payments of the listed sales into one row per payment form, card machine and
	 * card brand, summing acréscimo, desconto, troco, valor and valorpago. The id check and the
	 * company limit work as in getProdutoAuxiliaresConversao.
	 */
	@Override
	public List<Object> getFormasPagamentoAuxiliaresConversao(String ids) {
		try {
			// ids vai direto no SQL: aceita apenas números separados por vírgula
			if (ids == null || !ids.matches("[0-9,\\s]+")) {
				return Lists.newArrayList();
			}

			final StringBuilder sbNativeQuery = new StringBuilder();

			sbNativeQuery.append("select 	forma.forma, ");
			sbNativeQuery.append("			sum(forma.acrescimo) as acrescimo, ");
			sbNativeQuery.append("			sum(forma.desconto) as desconto, ");
			sbNativeQuery.append("			sum(forma.troco) as troco, ");
			sbNativeQuery.append("			sum(forma.valor) as valor, ");
			sbNativeQuery.append("			sum(forma.valorpago) as valorpago, ");
			sbNativeQuery.append("			forma.maquinacartao_id, ");
			sbNativeQuery.append("			forma.bandeiracartao ");
			sbNativeQuery.append("from ecf.formapagamentoauxiliarvenda forma ");
			sbNativeQuery.append("inner join ecf.auxiliarvenda aux on aux.id = forma.auxiliarvenda_id ");
			// The column is left unqualified, which works because only formapagamentoauxiliarvenda
			// has auxiliarvenda_id; the joined table uses id.
			sbNativeQuery.append(String.format("where auxiliarvenda_id in (%s) ", ids));
			sbNativeQuery.append(String.format("  and aux.empresa_id = %s ", EmpresaHelper.getEmpresaLogada().getId().toString()));
			sbNativeQuery.append("	group by forma.forma, forma.maquinacartao_id, forma.bandeiracartao ");

			final Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());

			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar as formas de pagamento das auxiliares: " + e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

}
