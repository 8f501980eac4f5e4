/*
 * Reads and writes ContasAgrupadas rows through the entity manager inherited from
 * EclipselinkRepository, and builds the filtered listings of open and settled items. Every listing
 * is scoped to the company returned by EmpresaHelper.getEmpresaLogada and splits on the settlement
 * date: open items have a null dataBaixa and settled items have one set. Each listing method first
 * normalizes its date bounds, then appends optional conditions to a base query string, then binds
 * parameters under the same null and filter tests, so the query text and the bound names must stay
 * in step. The view methods return raw Object[] rows from native SQL, and two private builders fix
 * the column order of those rows.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadasRepository;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ContasAgrupadasRepositoryImpl extends EclipselinkRepository implements ContasAgrupadasRepository {

	@Override
	@Transactional
	public void saveOrUpdate(ContasAgrupadas modelo) {
		// A null id marks a new entity, so it is persisted. Otherwise merge copies its state onto
		// a managed instance and the returned copy is discarded, so the caller's object stays
		// unmanaged.
		if (modelo.getId() == null) {
			getEntityManager().persist(modelo);
		} else {
			getEntityManager().merge(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(ContasAgrupadas modelo) {
		// JPA remove accepts only managed instances, so a detached entity is merged first, and the
		// managed copy that merge returns is the one removed.
		if (!getEntityManager().contains(modelo)) {
			modelo = getEntityManager().merge(modelo);
		}
		getEntityManager().remove(modelo);
	}

	@Override
	public ContasAgrupadas find(Long id) {
		return getEntityManager().find(ContasAgrupadas.class, id);
	}

	@Override
	public Long findUltimoNumRecibo() {
		try {
			String query = "select max(c.numeroRecibo) from ContasAgrupadas c";
			Query q = createQuery(query);
			// The refresh hint makes EclipseLink read the value from the database instead of its
			// cache, so a receipt number saved by another session is seen.
			q.setHint("eclipselink.refresh", "True");
			// An aggregate max over no rows still yields one row holding null, so an empty table
			// returns null here rather than a number.
			return (Long) q.getSingleResult();
		} catch (NoResultException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public List<ContasAgrupadas> findAll() {
		String query = "select c from ContasAgrupadas c";
		Query q = createQuery(query);
		return q.getResultList();
	}

	@Override
	public ContasAgrupadas merge(ContasAgrupadas contasAgrupadas) {
		return getEntityManager().merge(contasAgrupadas);
	}

	@Override
	public List<ContasAgrupadas> getContasABaixarPeriodo(Date dataInicial, Date dataFinal, String filtro,
			ClienteFornecedor cliente) {

		// The period filter needs both bounds. If either one is null, the dates are ignored and no
		// range condition is added.
		if (dataInicial != null && dataFinal != null) {
			try {
				// Round-trips each date through FormatterHelper's text form, so the bounds keep
				// only what that format keeps. On a ParseException the dates stay as given, and
				// the end-of-day step still runs.
				dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
				dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
			} catch (ParseException e) {
				this.log.info("Não foi possível tranformar a data do filtro!");
				this.log.debug(e);
			}
			// Moves the end bound to 23:59:59 of its own day, so items due at any time on the
			// final day fall inside BETWEEN. For example, an end date at 10:15 on some day becomes
			// 23:59:59 on that same day.
			Calendar c = Calendar.getInstance();
			c.setTime(dataFinal);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			dataFinal = c.getTime();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("select c from ContasAgrupadas c where c.dataBaixa is null and c.empresa = :empresa  ");
		if (dataInicial != null && dataFinal != null) {
			sb.append("and c.dataVencimento between :di and :df ");
		}
		if (cliente != null) {
			sb.append("and c.clienteFornecedor = :cliente ");
		}
		// filtro must not be null, because equals is called on it. The branches exclude each
		// other. Pagar or Receber restricts the type, Vencidas keeps items due before today,
		// Vincendas keeps items due today, and any other value adds no condition.
		if (filtro.equals("Pagar") || filtro.equals("Receber")) {
			sb.append("and c.tipo = :tipo ");
		} else if (filtro.equals("Vencidas")) {
			// Casting the bound timestamp to date drops its time of day, so the comparison is
			// against today's date alone.
			sb.append("and c.dataVencimento < cast(:dataAtual as date) ");
		} else if (filtro.equals("Vincendas")) {
			sb.append("and c.dataVencimento = cast(:dataAtual as date) ");
		}
		sb.append(" order by c.dataVencimento");
		Query q = createQuery(sb.toString());
		// Parameters are bound under the same tests that appended them. Binding a name the query
		// lacks, or leaving a name in the query unbound, fails when the query runs.
		if (dataInicial != null && dataFinal != null) {
			q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		}
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		if (cliente != null) {
			q.setParameter("cliente", cliente);
		}
		if (filtro.equals("Vencidas") || filtro.equals("Vincendas")) {
			q.setParameter("dataAtual", new Date());
		}
		if (filtro.equals("Pagar")) {
			q.setParameter("tipo", PagarReceberEnum.PAGAR);
		}
		if (filtro.equals("Receber")) {
			q.setParameter("tipo", PagarReceberEnum.RECEBER);
		}
		skipCache(q);
		return q.getResultList();
	}

	/**
	 * Base native SQL for the open, non-cancelled items of one company, and the trailing comments
	 * give each column's index in the returned Object[]. The LEFT JOINs keep rows that have no
	 * user, client or boleto, leaving those columns null. The text ends inside the WHERE clause,
	 * so callers append further AND conditions.
	 */
	private String getSQLPadraoForContasProvisionadasView() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT ");
		sbQuery.append("conta.id, "); // 0
		sbQuery.append("conta.tipo, "); // 1
		sbQuery.append("conta.valortotalcontas, "); // 2
		// In SQL, a null juros or multa makes this whole sum null rather than counting it as zero.
		sbQuery.append("conta.valortotalcontas + conta.juros + conta.multa AS valortotal, "); // 3
		sbQuery.append("conta.datavencimento, "); // 4
		sbQuery.append("cliente.nomefantasia, "); // 5
		sbQuery.append("conta.observacao, "); // 6
		sbQuery.append("boleto.nossonumero, "); // 7
		sbQuery.append("usuario.nome "); // 8
		sbQuery.append("FROM contasagrupadas conta ");
		sbQuery.append("LEFT JOIN usuario usuario ON usuario.id = conta.usuariocadastro_id ");
		sbQuery.append("LEFT JOIN clientefornecedor cliente ON cliente.id = conta.clientefornecedor_id ");
		sbQuery.append("LEFT JOIN boletogerado boleto ON boleto.id = conta.boletogerado_id ");
		sbQuery.append("WHERE ");
		sbQuery.append("conta.cancelada = false ");
		sbQuery.append("AND conta.databaixa IS NULL ");
		// ?empresa is a named native parameter, and callers bind it to the company id, not to the
		// entity.
		sbQuery.append("AND conta.empresa_id = ?empresa ");
		return sbQuery.toString();
	}

	@Override
	public List<Object[]> getContasAgrupadasForContasProvisionadasView(Date dataInicial, Date dataFinal, String filtro,
			ClienteFornecedor cliente) {

		try {

			// Uses the same bound normalization as getContasABaixarPeriodo: both dates are
			// required, they go through the text round trip, and the end bound moves to 23:59:59.
			if (dataInicial != null && dataFinal != null) {
				try {
					dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
					dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
				} catch (ParseException e) {
					this.log.info("Não foi possível tranformar a data do filtro!");
					this.log.debug(e);
				}
				Calendar c = Calendar.getInstance();
				c.setTime(dataFinal);
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
				dataFinal = c.getTime();
			}

			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasProvisionadasView());

			if (dataInicial != null && dataFinal != null) {
				sbQuery.append("AND conta.datavencimento BETWEEN ?datainicial AND ?datafinal ");
			}
			if (cliente != null) {
				sbQuery.append("AND conta.clientefornecedor_id = ?cliente ");
			}
			if (filtro.equals("Pagar") || filtro.equals("Receber")) {
				sbQuery.append("AND conta.tipo = ?tipo ");
			} else if (filtro.equals("Vencidas")) {
				sbQuery.append("AND conta.datavencimento < CAST(?dataatual AS date) ");
			} else if (filtro.equals("Vincendas")) {
				sbQuery.append("AND conta.datavencimento = CAST(?dataatual AS date) ");
			}

			sbQuery.append("ORDER BY conta.datavencimento");

			// Native parameters take plain column values, so the company, client and type are
			// bound as ids and codes rather than as entities or enum constants.
			Query query = createNativeQuery(sbQuery.toString());
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (dataInicial != null && dataFinal != null) {
				query.setParameter("datainicial", dataInicial);
				query.setParameter("datafinal", dataFinal);
			}
			if (cliente != null) {
				query.setParameter("cliente", cliente.getId());
			}
			if (filtro.equals("Vencidas") || filtro.equals("Vincendas")) {
				query.setParameter("dataatual", new Date());
			}
			if (filtro.equals("Pagar")) {
				query.setParameter("tipo", PagarReceberEnum.PAGAR.getCodigo());
			}
			if (filtro.equals("Receber")) {
				query.setParameter("tipo", PagarReceberEnum.RECEBER.getCodigo());
			}

			return query.getResultList();

		} catch (NoResultException e) {
			this.log.info(new StringBuilder("Não foi encontrado contas agrupadas para a empresa [")
					.append(EmpresaHelper.getEmpresaLogada().getRazaoSocial()).append("]").toString());
			this.log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Base native SQL for the settled, non-cancelled items of one company. Row indexes are 0 id, 1
	 * tipo, 2 nomefantasia, 3 databaixa, 4 descricao of the linked conta, 5 numerorecibo, 6
	 * valortotalcontas, 7 juros, 8 multa, 9 desconto, 10 troco, 11 valortotalpago, 12 observacao,
	 * 13 user nome, 14 valortaxamaquina, 15 valortaxaantecipacaomaquina and 16 datavencimento. The
	 * boleto join contributes no selected column.
	 */
	private String getSQLPadraoForContasBaixadasView() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT ");
		sbQuery.append("conta.id, ");
		sbQuery.append("conta.tipo, ");
		sbQuery.append("cliente.nomefantasia, ");
		sbQuery.append("conta.databaixa, ");
		sbQuery.append("contabaixa.descricao, ");
		sbQuery.append("conta.numerorecibo, ");
		sbQuery.append("conta.valortotalcontas, ");
		sbQuery.append("conta.juros, ");
		sbQuery.append("conta.multa, ");
		sbQuery.append("conta.desconto, ");
		sbQuery.append("conta.troco, ");
		sbQuery.append("conta.valortotalpago, ");
		sbQuery.append("conta.observacao, ");
		sbQuery.append("usuario.nome, ");
		sbQuery.append("conta.valortaxamaquina, ");
		sbQuery.append("conta.valortaxaantecipacaomaquina, ");
		sbQuery.append("conta.datavencimento ");
		sbQuery.append("FROM contasagrupadas conta ");
		sbQuery.append("LEFT JOIN usuario usuario ON usuario.id = conta.usuariocadastro_id ");
		sbQuery.append("LEFT JOIN clientefornecedor cliente ON cliente.id = conta.clientefornecedor_id ");
		sbQuery.append("LEFT JOIN boletogerado boleto ON boleto.id = conta.boletogerado_id ");
		// contabaixa is the conta row that contabaixa_id points to, and its descricao becomes
		// column 4.
		sbQuery.append("LEFT JOIN conta contabaixa ON contabaixa.id = conta.contabaixa_id ");
		sbQuery.append("WHERE ");
		sbQuery.append("conta.cancelada = false ");
		sbQuery.append("AND conta.databaixa IS NOT NULL ");
		sbQuery.append("AND conta.empresa_id = ?empresa ");
		return sbQuery.toString();
	}


	/**
	 * Método que irá buscar relação de contas agrupadas de acordo com os filtros informados.
	 * Cartão crédito não está incluso aqui...
	 * @param empresa Empresa Logada
	 * @param dataInicial Data inicial
	 * @param dataFinal Data final
	 * @param tipo Pagar ou receber
	 * @param numero Número de documento
	 * @return Retorna valores e descrições de contas agrupadas ou em branco
	 */
	@Override
	public List<Object[]> getContasAgrupadasForContasBaixadasView(Empresa empresa, Date dataInicial, Date dataFinal,
			PagarReceberEnum tipo, String numero) {

		try {
			if (dataInicial != null && dataFinal != null) {
				try {
					dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
					dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
				} catch (ParseException e) {
					this.log.info("Não foi possível tranformar a data do filtro!");
					this.log.debug(e);
				}
				Calendar c = Calendar.getInstance();
				c.setTime(dataFinal);
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
				dataFinal = c.getTime();
			}

			Long numeroDocumento = null;

			// numero is parsed as a whole number and matched against conta.id. Non-numeric text
			// throws NumberFormatException, which the NoResultException handler below does not
			// catch.
			if (numero != null) {
				numeroDocumento = Long.parseLong(numero);
			}

			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasBaixadasView());

			// Keeps only rows with no card machine. The card listing below uses the opposite test,
			// so the two together cover every settled item.
			sbQuery.append("AND conta.maquinaCartao_id IS NULL ");

			if (dataInicial != null && dataFinal != null) {
				// Here the period applies to the settlement date rather than the due date, and the
				// rows are ordered by that same date.
				sbQuery.append("AND conta.databaixa BETWEEN ?datainicial AND ?datafinal ");
			}
			if (tipo != null) {
				sbQuery.append("AND conta.tipo = ?tipo ");
			}
			if (numeroDocumento != null) {
				sbQuery.append("AND conta.id = ?numero ");
			}

			sbQuery.append("ORDER BY conta.databaixa");

			Query query = createNativeQuery(sbQuery.toString());
			// The company bound here is the logged-in one from EmpresaHelper. The empresa argument
			// is used only in the log message below.
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (dataInicial != null && dataFinal != null) {
				query.setParameter("datainicial", dataInicial);
				query.setParameter("datafinal", dataFinal);
			}
			if (tipo != null) {
				query.setParameter("tipo", tipo.getCodigo());
			}
			if (numeroDocumento != null) {
				query.setParameter("numero", numeroDocumento);
			}

			return query.getResultList();

		} catch (NoResultException e) {
			this.log.info(new StringBuilder("Não foi encontrado contas agrupadas para a empresa [")
					.append(empresa.getRazaoSocial()).append("]").toString());
			this.log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}


	/**
	 * Método que irá buscar relação de contas agrupadas cartão crédito de acordo com os filtros informados.
	 * @param empresa Empresa Logada
	 * @param dataInicial Data inicial
	 * @param dataFinal Data final
	 * @param tipo Pagar ou receber
	 * @param maquinaCartao Máquina de cartão
	 * @return Retorna valores e descrições de contas agrupadas cartão crédito ou em branco
	 */
	@Override
	public List<Object[]> getContasAgrupadasForContasBaixadasCartaoCreditoView(Empresa empresa, Date dataInicial, Date dataFinal,
			PagarReceberEnum tipo, MaquinaCartao maquinaCartao) {

		try {
			if (dataInicial != null && dataFinal != null) {
				try {
					dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
					dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
				} catch (ParseException e) {
					this.log.info("Não foi possível tranformar a data do filtro!");
					this.log.debug(e);
				}
				Calendar c = Calendar.getInstance();
				c.setTime(dataFinal);
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
				dataFinal = c.getTime();
			}


			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasBaixadasView());

			// Keeps only card-machine rows, the complement of the non-card listing above.
			sbQuery.append("AND conta.maquinaCartao_id IS NOT NULL ");

			if (dataInicial != null && dataFinal != null) {
				sbQuery.append("AND conta.databaixa BETWEEN ?datainicial AND ?datafinal ");
			}
			if (tipo != null) {
				sbQuery.append("AND conta.tipo = ?tipo ");
			}
			if (maquinaCartao != null) {
				sbQuery.append("AND conta.maquinaCartao_id = ?maquinaCartao ");
			}

			sbQuery.append("ORDER BY conta.databaixa");

			Query query = createNativeQuery(sbQuery.toString());
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (dataInicial != null && dataFinal != null) {
				query.setParameter("datainicial", dataInicial);
				query.setParameter("datafinal", dataFinal);
			}
			if (tipo != null) {
				query.setParameter("tipo", tipo.getCodigo());
			}
			if (maquinaCartao != null) {
				query.setParameter("maquinaCartao", maquinaCartao.getId());
			}

			return query.getResultList();

		} catch (NoResultException e) {
			this.log.info(new StringBuilder("Não foi encontrado contas agrupadas para a empresa [")
					.append(empresa.getRazaoSocial()).append("]").toString());
			this.log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Contas do cartão que já foram baixadas, a receber, no período informado.
	 */
	@Override
	public List<ContasAgrupadas> getContasCartaoBaixadaPeriodo(Date dataInicial, Date dataFinal,
			MaquinaCartao maquinaCartao) {

		// Here the bounds come from DateHelper.zerarHoras and DateHelper.ultimaHoras instead of
		// the FormatterHelper round trip.
		if (dataInicial != null && dataFinal != null) {
			dataInicial = DateHelper.zerarHoras(dataInicial);
			dataFinal = DateHelper.ultimaHoras(dataFinal);
		}

		StringBuilder sb = new StringBuilder();
		// Limited to card entries that are already settled. The type is always bound to RECEBER
		// below, so card payables never appear in this list.
		sb.append("select c from ContasAgrupadas c where c.contaCartaoCredito = true and c.dataBaixa is not null and c.empresa = :empresa  ");
		if (dataInicial != null && dataFinal != null) {
			sb.append("and c.dataBaixa between :di and :df ");
		}
		if (maquinaCartao != null) {
			sb.append("and c.maquinaCartao = :maquinaCartao ");
		}
		sb.append("and c.tipo = :tipo ");
		sb.append(" order by c.dataBaixa");
		Query q = createQuery(sb.toString());
		if (dataInicial != null && dataFinal != null) {
			q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		}
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		if (maquinaCartao != null) {
			q.setParameter("maquinaCartao", maquinaCartao);
		}
		q.setParameter("tipo", PagarReceberEnum.RECEBER);
		skipCache(q);
		return q.getResultList();
	}

}
