/*
 * Builds native SQL for a manager dashboard and runs it through createNativeQuery from
 * EclipselinkRepository, returning raw Object[] rows instead of entities. Two private builders
 * hold the shared SELECT, FROM and JOIN text for the open-account and the paid-account lists; the
 * public list methods append WHERE clauses, ORDER BY and named parameters to them. The other
 * public methods each build one self-contained query from common table expressions: monthly income
 * against expenses, a single sales total, and monthly sales over a period. Company ids and
 * formatted dates are concatenated into the SQL text, while tipo, forma, dataFinal, inicio and fim
 * are bound afterwards as ?name parameters.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.painelGestor.PainelDoGestorRepository;

import com.ibm.icu.text.SimpleDateFormat;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * The dashboard reads return column arrays, not mapped objects, so callers read each value by its
 * position in the SELECT list that produced it.
 */
public class PainelGestorRepositoryImpl extends EclipselinkRepository implements PainelDoGestorRepository {

	/**
	 * Returns the SELECT, FROM and JOIN part with no WHERE clause, for both provisioned-account
	 * list methods. Column order is the row layout callers read: id at index 0, numerodocumento at
	 * 1, tipo at 2, grupo.descricao at 3, and so on. Inserting, removing or moving a column shifts
	 * every later index for both methods.
	 */
	private String getSQLPadraoForContasProvisionadasView() {

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT ");
		sbQuery.append("conta.id, ");
		sbQuery.append("conta.numerodocumento, ");
		sbQuery.append("conta.tipo, ");
		sbQuery.append("grupo.descricao, ");
		sbQuery.append("conta.datavencimento, ");
		// CASE takes the first WHEN that matches, so docorigem is the first non-null number in
		// this order; a row with both numeronfe and numeronfce shows numeronfe.
		sbQuery.append("CASE ");
		sbQuery.append("WHEN conta.numeronfe IS NOT NULL THEN conta.numeronfe ");
		sbQuery.append("WHEN conta.numeronfce IS NOT NULL THEN conta.numeronfce ");
		sbQuery.append("WHEN conta.numeroauxvenda IS NOT NULL THEN conta.numeroauxvenda ");
		sbQuery.append("WHEN conta.numerocte IS NOT NULL THEN conta.numerocte ");
		sbQuery.append("WHEN conta.numerocfe IS NOT NULL THEN conta.numerocfe ");
		sbQuery.append("WHEN conta.numeroordemservico IS NOT NULL THEN conta.numeroordemservico ");
		sbQuery.append("WHEN conta.numerooutrodoc IS NOT NULL THEN conta.numerooutrodoc ");
		sbQuery.append("WHEN conta.numerorps IS NOT NULL THEN conta.numerorps ");
		sbQuery.append("ELSE NULL ");		
		sbQuery.append("END AS docorigem, ");
        sbQuery.append("c.nomefantasia AS credenciadora, ");
		sbQuery.append("conta.valor, ");
		// Each part is coalesced to 0 before adding, so valor 100 with juros NULL and multa 5
		// gives valortotal 105 rather than NULL.
		sbQuery.append("(coalesce(conta.valor,0) + coalesce(conta.juros,0) + coalesce(conta.multa,0)) AS valortotal, ");
		sbQuery.append("conta.nrparcela, ");
		sbQuery.append("natureza.descricao, ");
		sbQuery.append("ori.descricao, ");
		sbQuery.append("conta.observacao, ");
		sbQuery.append("contareparcela.numerodocumento, ");
		// The same first-non-null rule for the emission date, but only five date columns are
		// tried, so no column for auxvenda, cte or cfe is consulted here.
		sbQuery.append("CASE ");
		sbQuery.append("WHEN conta.dtemissaonfe IS NOT NULL THEN conta.dtemissaonfe ");
		sbQuery.append("WHEN conta.dtemissaonfce IS NOT NULL THEN conta.dtemissaonfce ");
		sbQuery.append("WHEN conta.dtemissaorps IS NOT NULL THEN conta.dtemissaorps ");
		sbQuery.append("WHEN conta.dataordemservico IS NOT NULL THEN conta.dataordemservico ");
		sbQuery.append("WHEN conta.dtemissaooutrodoc IS NOT NULL THEN conta.dtemissaooutrodoc ");
		sbQuery.append("ELSE NULL ");
		sbQuery.append("END AS dataemissaodoc, ");
		sbQuery.append("conta.nossonumero, ");
		sbQuery.append("usuario.nome, ");
		sbQuery.append("conta.formapagamento, ");
		sbQuery.append("conta.contaagrupada_id, ");
		sbQuery.append("conta.dataalteracao, ");
		sbQuery.append("conta.percentualTaxaMaquina, ");
		sbQuery.append("conta.dataPagamento, ");
		sbQuery.append("conta.percentualTaxaAntecipacaoMaquina, ");
		sbQuery.append("conta.numeroGrupoParcelas, ");
	    // Prefers the registered client's nomefantasia. A NULL or empty-string name, including the
	    // NULLs from the LEFT JOIN when the account has no clientefornecedor, falls back to the
	    // free-text nomeclifor stored on the account.
	    sbQuery.append("CASE ");
	    sbQuery.append("WHEN cliente.nomefantasia IS NOT NULL AND cliente.nomefantasia <> '' THEN cliente.nomefantasia ");
	    sbQuery.append("ELSE conta.nomeclifor END AS nomeclifor, ");	
	    // Correlated subquery run for each result row: the newest data_alteracao in
	    // historicocontapagarreceber for this account, or NULL when the account has no history
	    // rows.
	    sbQuery.append("(select historico.data_alteracao from historicocontapagarreceber historico where historico.contapagarreceber_id = conta.id order by historico.data_alteracao desc "
					   + "limit 1) as ultima_alteracao, ");
	    // Each subquery takes at most one transaction number, using limit 1, from the payment
	    // table of one source document type. COALESCE keeps the first non-null of the seven
	    // values, so this column is one scalar value.
	    sbQuery.append("COALESCE(");   
			sbQuery.append("(select formapagauxvenda.numeroTransacao from ecf.formapagamentoauxiliarvenda formapagauxvenda where formapagauxvenda.auxiliarvenda_id = conta.auxiliarvenda_id limit 1), ");
			sbQuery.append("(select formapagnfc.numeroTransacao from notafiscal.formapagamentonfc formapagnfc where formapagnfc.notafiscalconsumidor_id = conta.notafiscalconsumidor_id limit 1), ");
			sbQuery.append("(select formapagnf.numeroTransacao from notafiscal.formapagamentonf formapagnf where formapagnf.numero = conta.numeronfe limit 1), ");
			sbQuery.append("(select formapagnfs.numeroTransacao from notafiscal.formapagamentonfs formapagnfs where formapagnfs.notafiscalservico_id = conta.notafiscalservico_id limit 1), ");
			sbQuery.append("(select formapagcte.numeroTransacao from cte.formapagamentocte formapagcte where formapagcte.cte_id = conta.cte_id limit 1), ");
			sbQuery.append("(select formapagauxservico.numeroTransacao from notafiscal.formapagamentoauxiliarservico formapagauxservico where formapagauxservico.auxiliarservico_id = conta.auxiliarservico_id limit 1), ");
			sbQuery.append("(select formapagdevproduto.numeroTransacao from formapagamentodevolucaoproduto formapagdevproduto where formapagdevproduto.devolucaoproduto_id = conta.devolucaotroca_id limit 1)");
		sbQuery.append(") as numeroTransacao, ");
	    sbQuery.append("conta.motivoCancelamento "); 
		// Every join is LEFT, so an account lacking a group, client, nature, user, re-split
		// origin, card machine or origin still appears, with NULLs in those columns.
		// clientefornecedor is joined twice: alias cliente for the account's own party and alias c
		// for the party linked to the card machine.
		sbQuery.append("FROM contapagarreceber conta ");
		sbQuery.append("LEFT JOIN grupodespesareceita grupo ON grupo.id = conta.grupodespesareceita_id ");
		sbQuery.append("LEFT JOIN clientefornecedor cliente ON cliente.id = conta.clientefornecedor_id ");
		sbQuery.append("LEFT JOIN natureza natureza ON natureza.id = conta.natureza_id ");
		sbQuery.append("LEFT JOIN usuario usuario ON usuario.id = conta.usuariocadastro_id ");
		// Self-join: contareparcela is the account this one was re-split from, and it supplies the
		// second numerodocumento column in the SELECT list.
		sbQuery.append("LEFT JOIN contapagarreceber contareparcela ON contareparcela.id = conta.contaorigemreparcelamento_id ");
		sbQuery.append("LEFT JOIN maquinacartao maq on maq.id = conta.maquinacartao_id ");
	    sbQuery.append("LEFT JOIN origem ori on ori.id = conta.origem_id ");
	    // Chained through maq, so c and credenciadora are NULL whenever the account has no card
	    // machine or the machine has no clientefornecedor.
	    sbQuery.append("LEFT JOIN clientefornecedor c on c.id = maq.clientefornecedor_id ");

		// The text ends with a trailing space, so callers can append "WHERE " directly.
		return sbQuery.toString();
	}
	
	/**
	 * Builds the shared head of the paid-accounts query. Its column order differs from the
	 * provisioned head: tipo comes before numerodocumento and a cliente name sits at index 3. The
	 * two row layouts therefore cannot be read with the same indexes.
	 */
	private String getSQLPadraoForContasBaixadasViewPainel() {

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT ");
		sbQuery.append("conta.id, ");
		sbQuery.append("conta.tipo, ");
		sbQuery.append("conta.numerodocumento, ");
		// The free-text nomeclifor wins over the registered client's nomefantasia, the reverse of
		// the provisioned head. Only NULL is tested, so an empty-string nomeclifor is returned as
		// it is.
		sbQuery.append("CASE ");
		sbQuery.append("WHEN conta.nomeclifor IS NOT NULL THEN conta.nomeclifor ");
		sbQuery.append("ELSE cliente.nomefantasia ");
		sbQuery.append("END AS cliente, ");
		sbQuery.append("ori.descricao, ");		
		sbQuery.append("CASE ");
		sbQuery.append("WHEN conta.numeronfe IS NOT NULL THEN conta.numeronfe ");
		sbQuery.append("WHEN conta.numeronfce IS NOT NULL THEN conta.numeronfce ");
		sbQuery.append("WHEN conta.numeroauxvenda IS NOT NULL THEN conta.numeroauxvenda ");
		sbQuery.append("WHEN conta.numerocte IS NOT NULL THEN conta.numerocte ");
		sbQuery.append("WHEN conta.numerocfe IS NOT NULL THEN conta.numerocfe ");
		sbQuery.append("WHEN conta.numeroordemservico IS NOT NULL THEN conta.numeroordemservico ");
		sbQuery.append("WHEN conta.numerooutrodoc IS NOT NULL THEN conta.numerooutrodoc ");
		sbQuery.append("WHEN conta.numerorps IS NOT NULL THEN conta.numerorps ");
		sbQuery.append("ELSE NULL ");		
		sbQuery.append("END AS docorigem, ");
		sbQuery.append("conta.datapagamento, ");
		// contabaixa is a row of table conta reached through conta.contabaixa_id; its descricao is
		// NULL when the account has no such link.
		sbQuery.append("contabaixa.descricao, ");
		sbQuery.append("natureza.descricao, ");
		sbQuery.append("conta.numerorecibo, ");
		sbQuery.append("conta.valor, ");
		sbQuery.append("conta.juros, ");
		sbQuery.append("conta.multa, ");
		sbQuery.append("conta.desconto, ");
		sbQuery.append("conta.troco, ");
		sbQuery.append("conta.valorpago, ");
		sbQuery.append("conta.observacao, ");
		sbQuery.append("usuario.nome, ");
		sbQuery.append("conta.contaagrupada_id, ");
		sbQuery.append("conta.dataalteracao, ");
		sbQuery.append("conta.percentualTaxaMaquina, ");
		sbQuery.append("conta.dataVencimento, ");
		sbQuery.append("conta.percentualTaxaAntecipacaoMaquina, ");
		// As in the provisioned view, each part is coalesced to 0, so a NULL among valor, juros
		// or multa does not null valortotal.
		sbQuery.append("(coalesce(conta.valor,0) + coalesce(conta.juros,0) + coalesce(conta.multa,0)) AS valortotal, ");
		// The same column that the provisioned lists compare with FormaPagamentoEnum.name().
		sbQuery.append("conta.formapagamento AS formapagamento, ");
		sbQuery.append("conta.valortaxamaquina, ");
		sbQuery.append("conta.valortaxaantecipacaomaquina ");
		
		// Same base table as the provisioned head, without the card machine and credenciadora
		// joins and with contabaixa added.
		sbQuery.append("FROM contapagarreceber conta ");
		sbQuery.append("LEFT JOIN clientefornecedor cliente ON cliente.id = conta.clientefornecedor_id ");
		sbQuery.append("LEFT JOIN natureza natureza ON natureza.id = conta.natureza_id ");
		sbQuery.append("LEFT JOIN usuario usuario ON usuario.id = conta.usuariocadastro_id ");
		sbQuery.append("LEFT JOIN contapagarreceber contareparcela ON contareparcela.id = conta.contaorigemreparcelamento_id ");
		sbQuery.append("LEFT JOIN conta contabaixa ON contabaixa.id = conta.contabaixa_id ");
	    sbQuery.append("LEFT JOIN origem ori on ori.id = conta.origem_id ");
		return sbQuery.toString();
	}
	
	/**
	 * Lists unpaid, non-cancelled, ungrouped accounts of empresa, ordered by due date. With both
	 * dates, due dates are limited to the inclusive day range. filtro narrows further: "Pagar" or
	 * "Receber" by tipo, "Vencidas" to due dates before the last day (or today), "Vincendas" to
	 * due dates equal to it; any other text adds no condition. A non-null formaPagamento restricts
	 * the stored payment form by enum name. filtro must be non-null, since equals is called on it.
	 */
	@Override
	public List<Object[]> getContasPagarReceberForContasProvisionadasViewPainel(Date dataInicial, Date dataFinal, String filtro, Empresa empresa, FormaPagamentoEnum formaPagamento) {
				
		// The pattern yields yyyy-MM-dd text, which PostgreSQL reads as a date literal inside the
		// quoted BETWEEN and CAST clauses below.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dataInicialFormatada = null;
		String dataFinalFormatada = null;
		try {

		// Dates are used only as a pair; if either is null, both formatted strings stay null and
		// no due-date range is added.
		if(dataInicial != null && dataFinal != null) {
			
			dataInicialFormatada = formatter.format(dataInicial);
			dataFinalFormatada = formatter.format(dataFinal);
			
			// Moves dataFinal to 23:59:59 of its own day in the default time zone; the day text
			// was formatted before this, so it is not affected.
			Calendar c = Calendar.getInstance();
			c.setTime(dataFinal);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			
			dataFinal = c.getTime();

		}
		
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasProvisionadasView());
			sbQuery.append("WHERE ");
			// Unpaid here means dataPagamento IS NULL; the comparativo method below reuses the
			// same head with IS NOT NULL.
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.dataPagamento IS NULL ");
			// empresa.getId() is written into the text, so empresa must be non-null or this line
			// throws NullPointerException.
			sbQuery.append("AND conta.empresa_id =  "+ empresa.getId() + " ");
			
			// The range is added only when the date strings were formatted, that is, when both
			// arguments were non-null.
			if (dataInicialFormatada != null && dataInicialFormatada != null) {
				// BETWEEN is inclusive on both ends: with day 5 to day 10 of one month, an account
				// due on day 10 is listed.
				sbQuery.append("AND conta.datavencimento BETWEEN  '" + dataInicialFormatada + "' AND '" + dataFinalFormatada + "' ");
			}
			// One ?tipo placeholder serves both "Pagar" and "Receber"; the setParameter calls
			// below bind the matching PagarReceberEnum code.
			if (filtro.equals("Pagar") || filtro.equals("Receber")) {
				sbQuery.append("AND conta.tipo = ?tipo ");
			} else if (filtro.equals("Vencidas")) {
				// If no dates were supplied, dataFinalFormatada stays null and the current date
				// is used instead.
				sbQuery.append("AND conta.datavencimento < CAST('" + (dataFinalFormatada != null ? dataFinalFormatada : formatter.format(new Date())) + "' AS date) ");
			} else if (filtro.equals("Vincendas")) {
				// Combined with the BETWEEN range, "Vincendas" keeps only accounts due exactly on
				// the last day, and "Vencidas" keeps due dates from the first day up to, but not
				// including, the last day.
				sbQuery.append("AND conta.datavencimento = CAST('" + (dataFinalFormatada != null ? dataFinalFormatada : formatter.format(new Date())) + "' AS date) ");
			}

			if (formaPagamento != null) {
				sbQuery.append("AND conta.formapagamento = ?forma ");
			}

			// Accounts with contaagrupada_id set are left out, and the list is sorted by due date.
			sbQuery.append("AND conta.contaagrupada_id IS NULL ");
			sbQuery.append("ORDER BY conta.datavencimento");
			// The ?name placeholders in this text are bound by name on the returned Query before
			// it runs.
			Query query = this.createNativeQuery(sbQuery.toString());
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			// tipo is bound only for "Pagar" and "Receber", exactly the cases in which ?tipo was
			// appended, so no other filtro value names a parameter that is absent from the text.
			if (filtro.equals("Pagar")) {
				query.setParameter("tipo", PagarReceberEnum.PAGAR.getCodigo());
			}
			if (filtro.equals("Receber")) {
				query.setParameter("tipo", PagarReceberEnum.RECEBER.getCodigo());
			}
			// Same condition as the append above, so ?forma is bound exactly when it appears in
			// the SQL.
			if (formaPagamento != null) {
				query.setParameter("forma", formaPagamento.name());
			}
			// Rows follow the column order of getSQLPadraoForContasProvisionadasView.
			return query.getResultList();
			
			} catch (NoResultException e) {
				// Logs the logged-in company's razaoSocial at info level and the stack trace at
				// debug level, then returns an immutable empty list.
				log.info("Não foi encontrado contas para a empresa [" + EmpresaHelper.getEmpresaLogada().getRazaoSocial() + "]");
				log.debug(e.getMessage(), e);
				return Collections.emptyList();
			}
	}
	

	/**
	 * Lists non-cancelled, ungrouped accounts of empresa ordered by datapagamento. With both
	 * dates, datapagamento must fall between the first day and dataFinal moved to 23:59:59;
	 * without them, no payment-date condition is added at all. A non-null tipo restricts the rows
	 * to that PagarReceberEnum code. Rows follow the column order of
	 * getSQLPadraoForContasBaixadasViewPainel.
	 */
	@Override
	public List<Object[]> getContasPagarReceberByFiltrosForContasBaixadasViewPainel(Date dataInicial, Date dataFinal, Empresa empresa, PagarReceberEnum tipo, String numero) {
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dataInicialFormatada = null;
		try {

			// Here the upper bound goes into the query as the adjusted Date, not as text, so only
			// the first day needs a formatted string.
			if (dataInicial != null && dataFinal != null) {
				dataInicialFormatada = formatter.format(dataInicial);
				String dataFinalFormatada = formatter.format(dataFinal);

				// Setting the end to 23:59:59 keeps payments made later on the last day inside the
				// range if datapagamento holds a time of day.
				Calendar c = Calendar.getInstance();
				c.setTime(dataFinal);
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);

				dataFinal = c.getTime();

			}

			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasBaixadasViewPainel());
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			// The id is quoted here, so PostgreSQL reads it as a literal and casts it to the
			// column's type.
			sbQuery.append("AND conta.empresa_id = '" + empresa.getId() + "' ");
			sbQuery.append("AND conta.contaagrupada_id IS NULL ");
			if (dataInicial != null && dataFinal != null) {
				// The upper bound is the Date after being moved to 23:59:59, bound as a parameter.
				sbQuery.append("AND conta.datapagamento BETWEEN '" + dataInicialFormatada + "' AND ?dataFinal ");
			}
			// A null tipo lists both payable and receivable accounts.
			if (tipo != null) {
				sbQuery.append("AND conta.tipo = ?tipo ");
			}

			sbQuery.append("ORDER BY conta.datapagamento");
			Query query = this.createNativeQuery(sbQuery.toString());
			// Same null test as the append, so ?tipo is bound exactly when it is present in the
			// text.
			if (tipo != null) {
				query.setParameter("tipo", tipo.getCodigo());
			}
			// Same condition as the BETWEEN append above, so ?dataFinal is bound exactly when it
			// appears in the SQL.
			if (dataInicial != null && dataFinal != null) {
				query.setParameter("dataFinal", dataFinal);
			}
			return query.getResultList();

		} catch (NoResultException e) {
			// Unlike the provisioned lists, this log uses the razaoSocial of the empresa argument.
			log.info("Não foi encontrado contas baixadas para a empresa [" + empresa.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();

		}
	}
	
	@Override
	public void saveOrUpdate(ContaPagarReceber modelo) {

	}

	@Override
	public void delete(ContaPagarReceber modelo) {

	}

	@Override
	public ContaPagarReceber find(Long id) {
		return null;
	}

	@Override
	public List<ContaPagarReceber> findAll() {
		return null;
	}

	/**
	 * Returns one row per month of the period: month name, year, income, expenses and their
	 * difference. With ultimos12meses the period runs from dateStart to dateEnd; otherwise it is
	 * the calendar year given in ano. Income adds paid accounts with tipo 1 and ENTRADA bank
	 * movements by payment month; expenses add accounts with tipo 0 and SAIDA movements. Months
	 * with no activity still appear, with zeros.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> getDesempenhoFinanceiroPainel(String ano, boolean ultimos12meses, Date dateStart, Date dateEnd) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dataInicialFormatada = null;
		String dataFinalFormatada = null;
		String dataInicial = "";
		String dataFinal = "";

		// When ultimos12meses is true, dateStart and dateEnd must be non-null and ano is ignored.
		// Otherwise the dates are ignored and ano is used as text.
		if (ultimos12meses) {
			dataInicialFormatada = formatter.format(dateStart);
			dataFinalFormatada = formatter.format(dateEnd);
			dataInicial = dataInicialFormatada;
			dataFinal = dataFinalFormatada;
		}else {
			// With ano as a year text Y, the period is Y-01-01 through Y-12-31, which yields
			// twelve month rows.
			dataInicial = ano + "-01-01";
			dataFinal = ano + "-12-31";
		}
		
		StringBuilder sbQuery = new StringBuilder();
		StringBuilder sbQueryUp = new StringBuilder();
		
		// parametros is a one-row CTE holding the bounds and flags. Later CTEs list it in FROM
		// next to their table, so every branch reads the same values. receber and pagar are fixed
		// to TRUE, so the flag tests always pass.
		sbQuery.append(" WITH parametros AS ( ");
	    sbQuery.append("SELECT  ");
	    sbQuery.append("CAST(?inicio AS DATE) AS dataInicial, ");
	    sbQuery.append("CAST(?fim AS DATE) AS dataFinal, ");
	    sbQuery.append("TRUE AS receber, ");
	    sbQuery.append("TRUE AS pagar, ");
	    // The company is the one from EmpresaHelper.getEmpresaLogada(), concatenated into the
	    // text; this method takes no Empresa argument.
	    sbQuery.append(EmpresaHelper.getEmpresaLogada().getId() + " AS empresa_id ");
	    sbQuery.append("), ");
	    sbQuery.append(" periodo AS ( ");
	    sbQuery.append("SELECT ");
	    // generate_series steps one month at a time from dataInicial to dataFinal inclusive, so
	    // the first of a month through the last day of the month eleven months later gives 12
	    // rows. The three calls have identical arguments, so they expand in step and each row
	    // pairs a name with its month and year. The TM prefix makes TO_CHAR spell the month in the
	    // session's lc_time language.
	    sbQuery.append("TO_CHAR(date_trunc('month', generate_series(parametros.dataInicial, parametros.dataFinal, '1 month')), 'TMMonth') AS nome_mes, ");
	    sbQuery.append("EXTRACT(MONTH FROM generate_series(parametros.dataInicial, parametros.dataFinal, '1 month')) AS mes, ");
	    sbQuery.append("EXTRACT(YEAR FROM generate_series(parametros.dataInicial, parametros.dataFinal, '1 month')) AS ano ");
	    sbQuery.append("FROM parametros ");
	    sbQuery.append("), ");

	    sbQuery.append(" receitas AS ( ");
	    sbQuery.append("SELECT ");
	    sbQuery.append("'RECEITA' AS categoria, ");
	    // COALESCE takes valorpago when it is set and falls back to the nominal valor, so an
	    // account with valorpago 95 and valor 100 adds 95.
	    sbQuery.append("SUM(COALESCE(conta.valorpago, conta.valor)) AS valor, ");
	    sbQuery.append("EXTRACT(MONTH FROM conta.datapagamento) AS mes, ");
	    sbQuery.append("EXTRACT(YEAR FROM conta.datapagamento) AS ano ");
	    sbQuery.append("FROM parametros, contapagarreceber conta ");
	    sbQuery.append("WHERE ");
	    sbQuery.append("conta.datapagamento BETWEEN parametros.dataInicial AND parametros.dataFinal AND ");
	    sbQuery.append("conta.cancelada = FALSE AND ");
	    sbQuery.append("conta.tipo = 1 AND ");
	    sbQuery.append("parametros.receber AND ");
	    sbQuery.append("conta.empresa_id = parametros.empresa_id ");
	    // Grouping by the output aliases gives at most one RECEITA row per month. UNION ALL keeps
	    // the bank-movement row for the same month as a separate row, to be summed later.
	    sbQuery.append("GROUP BY mes, ano ");
	    sbQuery.append("UNION ALL ");
	    sbQuery.append("SELECT ");
	    sbQuery.append("'MOVIMENTAÇÃO BANCÁRIA - RECEITA' AS categoria, ");
	    sbQuery.append("SUM(mov.valor) AS valor, ");
	    sbQuery.append("EXTRACT(MONTH FROM mov.datamovimentacao) AS mes, ");
	    sbQuery.append("EXTRACT(YEAR FROM mov.datamovimentacao) AS ano ");
	    sbQuery.append("FROM parametros, movimentacaobancaria mov ");
	    sbQuery.append("WHERE ");
	    // Bank movements carry no tipo; their status text 'ENTRADA' or 'SAIDA' decides which side
	    // they count on.
	    sbQuery.append("mov.status = 'ENTRADA' AND ");
	    sbQuery.append("mov.datamovimentacao BETWEEN parametros.dataInicial AND parametros.dataFinal AND ");
	    sbQuery.append("parametros.receber AND ");
	    sbQuery.append("mov.empresa_id = parametros.empresa_id ");
	    sbQuery.append("GROUP BY mes, ano ");
	    sbQuery.append("), ");

	    sbQuery.append(" despesas AS ( ");
	    sbQuery.append("SELECT ");
	    sbQuery.append("'DESPESA' AS categoria, ");
	    sbQuery.append("SUM(COALESCE(conta.valorpago, conta.valor)) AS valor, ");
	    sbQuery.append("EXTRACT(MONTH FROM conta.datapagamento) AS mes, ");
	    sbQuery.append("EXTRACT(YEAR FROM conta.datapagamento) AS ano ");
	    sbQuery.append("FROM parametros, contapagarreceber conta ");
	    sbQuery.append("WHERE ");
	    sbQuery.append("conta.datapagamento BETWEEN parametros.dataInicial AND parametros.dataFinal AND ");
	    sbQuery.append("conta.cancelada = FALSE AND ");
	    // Mirrors receitas with tipo 0, the pagar flag and status 'SAIDA'.
	    sbQuery.append("conta.tipo = 0 AND ");
	    sbQuery.append("parametros.pagar AND ");
	    sbQuery.append("conta.empresa_id = parametros.empresa_id ");
	    sbQuery.append("GROUP BY mes, ano ");
	    sbQuery.append("UNION ALL ");
	    sbQuery.append("SELECT ");
	    sbQuery.append("'MOVIMENTAÇÃO BANCÁRIA - DESPESA' AS categoria, ");
	    sbQuery.append("SUM(mov.valor) AS valor, ");
	    sbQuery.append("EXTRACT(MONTH FROM mov.datamovimentacao) AS mes, ");
	    sbQuery.append("EXTRACT(YEAR FROM mov.datamovimentacao) AS ano ");
	    sbQuery.append("FROM parametros, movimentacaobancaria mov ");
	    sbQuery.append("WHERE ");
	    sbQuery.append("mov.status = 'SAIDA' AND ");
	    sbQuery.append("mov.datamovimentacao BETWEEN parametros.dataInicial AND parametros.dataFinal AND ");
	    sbQuery.append("parametros.pagar AND ");
	    sbQuery.append("mov.empresa_id = parametros.empresa_id ");
	    sbQuery.append("GROUP BY mes, ano ");
	    sbQuery.append("), ");

	    // Stacks receitas and despesas and folds them into one row per year and month. For
	    // example, RECEITA 300, MOVIMENTAÇÃO BANCÁRIA - RECEITA 50 and DESPESA 120 in one month
	    // give receita 350 and despesa 120.
	    sbQuery.append(" resultadoAgrupado AS ( ");
	    sbQuery.append("SELECT ");
	    sbQuery.append("mes, ");
	    sbQuery.append("ano, ");
	    // Categories are classified by suffix. The bank-movement categories end with
	    // 'RECEITA' or 'DESPESA', so they are summed with their side here.
	    sbQuery.append("SUM(CASE WHEN categoria LIKE '%RECEITA' THEN valor ELSE 0 END) AS receita, ");
	    sbQuery.append("SUM(CASE WHEN categoria LIKE '%DESPESA' THEN valor ELSE 0 END) AS despesa ");
	    sbQuery.append("FROM ( ");
	    // SELECT * relies on receitas and despesas having the same four columns in the same order.
	    sbQuery.append("SELECT * FROM receitas ");
	    sbQuery.append("UNION ALL ");
	    sbQuery.append("SELECT * FROM despesas ");
	    sbQuery.append(") AS dados ");
	    sbQuery.append("GROUP BY ano, mes ");
	    sbQuery.append("), ");

	    // Starts from periodo so months without movement survive the LEFT JOIN. Their NULL sums
	    // become 0, and resultado is receita minus despesa, for example 350 − 120 = 180.
	    sbQuery.append(" resultadoFinal AS ( ");
	    sbQuery.append("SELECT ");
	    sbQuery.append("p.nome_mes, ");
	    sbQuery.append("p.mes, ");
	    sbQuery.append("p.ano, ");
	    sbQuery.append("COALESCE(ra.receita, 0) AS receita, ");
	    sbQuery.append("COALESCE(ra.despesa, 0) AS despesa, ");
	    sbQuery.append("COALESCE(ra.receita, 0) - COALESCE(ra.despesa, 0) AS resultado ");
	    sbQuery.append("FROM periodo p ");
	    // Both sides hold numeric month and year values from EXTRACT, so they match without any
	    // conversion.
	    sbQuery.append("LEFT JOIN resultadoAgrupado ra ON p.mes = ra.mes AND p.ano = ra.ano ");
	    sbQuery.append(") ");
	    sbQuery.append(" SELECT ");
	    // Double-quoted aliases keep capital letters and the accent in the column labels. Only
	    // five columns are returned; the numeric mes is used only for ordering.
	    sbQuery.append("nome_mes AS \"Mês\", ");
	    sbQuery.append("ano AS \"Ano\", ");
	    sbQuery.append("receita AS \"Receita\", ");
	    sbQuery.append("despesa AS \"Despesa\", ");
	    sbQuery.append("resultado AS \"Resultado\" ");
	    sbQuery.append(" FROM resultadoFinal ");
	    // Ordering by the numeric mes rather than nome_mes keeps calendar order in any month-name
	    // language.
	    sbQuery.append(" ORDER BY ano ASC, mes ASC;  ");
	    
	    sbQueryUp.append("SET lc_time = 'pt_BR';");

	    this.createNativeQuery(sbQueryUp.toString());
	    
	    Query query = this.createNativeQuery(sbQuery.toString());
	    // inicio and fim are bound as yyyy-MM-dd strings and cast to DATE inside parametros.
	    query.setParameter("inicio", dataInicial);
	    query.setParameter("fim", dataFinal);
	    
		return query.getResultList();
	}

	/**
	 * Returns a single row with the total sales value and the total document count of empresa over
	 * the day range. CTE_NOTAS adds five sources (notafiscal, notafiscalconsumidor, auxiliarvenda,
	 * cupomfiscal and exchanges); CTE_AUX_SERVICO and CTE_NF_SERVICO add the service records.
	 * dataInicial and dataFinal must be non-null, because they are formatted without a check.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Object[]> getVendasPainel(Date dataInicial, Date dataFinal, Empresa empresa) {
		StringBuilder sbQuery = new StringBuilder();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Every range is written as quoted 'yyyy-MM-dd HH:mm:ss' literals, running from 00:00:01
		// of the first day to 23:59:59 of the last.
		String initHour = "00:00:01"; 
		String endHour = "23:59:59";
		String dataInicialFormatada = null;
		String dataFinalFormatada = null;
		
		dataInicialFormatada = formatter.format(dataInicial);
		dataFinalFormatada = formatter.format(dataFinal);

		sbQuery.append("WITH ");
		sbQuery.append("CTE_NOTAS AS ( ");
		// The outer SUM folds the five UNION ALL rows into one. Each branch already yields 0
		// rather than NULL when nothing matches, through its own COALESCE, and COUNT(1) is then 0.
		sbQuery.append("SELECT COALESCE(SUM(TOTAL_VALUE), 0) AS TOTAL_VALUE, ");
		sbQuery.append("COALESCE(SUM(COUNT), 0) AS COUNT ");
		sbQuery.append("FROM ( ");
		sbQuery.append("SELECT COALESCE(SUM(nfe.valortotalnota), 0) AS TOTAL_VALUE, ");
		sbQuery.append("COUNT(1) AS COUNT ");
		sbQuery.append("FROM notafiscal.notafiscal nfe ");
		sbQuery.append("WHERE nfe.dataemissao BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "' ");
		sbQuery.append("AND (nfe.codigoretorno IN ('100', '150')) ");
		sbQuery.append("AND nfe.contabil IS FALSE ");
		sbQuery.append("AND nfe.empresa_id = " + empresa.getId() + " ");
		sbQuery.append("AND nfe.finalidade <> '4' ");
		sbQuery.append("UNION ALL ");
		sbQuery.append("SELECT COALESCE(SUM(nfc.valortotalnota), 0) AS TOTAL_VALUE, ");
		sbQuery.append("COUNT(1) AS COUNT ");
		sbQuery.append("FROM notafiscal.notafiscalconsumidor nfc ");
		sbQuery.append("WHERE (nfc.codigoretorno IN ('100', '150')) ");
		sbQuery.append("AND nfc.dataemissao BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "' ");
		sbQuery.append("AND nfc.empresa_id = " + empresa.getId() + " ");
		sbQuery.append("AND nfc.contabil IS FALSE ");
		sbQuery.append("UNION ALL ");
		sbQuery.append("SELECT COALESCE(SUM(aux.valor), 0) AS TOTAL_VALUE, ");
		sbQuery.append("COUNT(1) AS COUNT ");
		sbQuery.append("FROM ecf.auxiliarvenda aux ");
		// cancelada is compared with the string 'false', which PostgreSQL casts to boolean.
		sbQuery.append("WHERE aux.cancelada = 'false' ");
		sbQuery.append("AND aux.datavenda BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "' ");
		sbQuery.append("AND aux.empresa_id = " + empresa.getId() + " ");
		sbQuery.append("UNION ALL ");
		sbQuery.append("SELECT COALESCE(SUM(valortotalcupom), 0) AS TOTAL_VALUE, ");
		sbQuery.append("COUNT(1) AS COUNT ");
		// Unquoted identifiers fold to lower case, so the alias SAT and the references to sat name
		// the same table. The bare dataemissao resolves to it as the only table in this branch.
		sbQuery.append("FROM ecf.cupomfiscal AS SAT ");
		sbQuery.append("WHERE sat.datacancelamento IS NULL ");
		sbQuery.append("AND dataemissao BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "' ");
		sbQuery.append("AND sat.contabil IS FALSE ");
		sbQuery.append("AND sat.empresa_id = " + empresa.getId() + " ");
		sbQuery.append("AND sat.codigoretornosat = '06000' ");
		sbQuery.append("UNION ALL ");
		// Exchanges count only when totaltroca exceeds totaldevolucao, and then add totalpago. For
		// example, troca 150 against devolução 100 counts, while 100 against 100 does not.
		sbQuery.append("SELECT COALESCE(SUM(troca.totalpago), 0) AS TOTAL_VALUE, ");
		sbQuery.append("COUNT(1) AS COUNT ");
		sbQuery.append("FROM devolucaotrocaproduto AS troca ");
		sbQuery.append("WHERE troca.datadevolucao BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "' ");
		sbQuery.append("AND troca.empresa_id = " + empresa.getId() + " ");
		sbQuery.append("AND troca.totaltroca - troca.totaldevolucao > 0 ");
		sbQuery.append("AND troca.cancelada IS FALSE ");
		sbQuery.append(") AS SALES ");
		sbQuery.append("), ");
		sbQuery.append("CTE_AUX_SERVICO AS ( ");
		// The inner joins to EMPRESA, MUNICIPIO and ESTADO leave out a service record whose
		// company has no matching municipio or estado. The LEFT JOIN to CF never removes rows.
		sbQuery.append("SELECT COUNT(AUX.id) AS COUNT, ");
		sbQuery.append("COALESCE(SUM(AUX.valortotal), 0) AS TOTAL_VALUE ");
		sbQuery.append("FROM NOTAFISCAL.AUXILIARSERVICO AUX ");
		sbQuery.append("INNER JOIN EMPRESA E ON E.id = AUX.empresa_id ");
		sbQuery.append("INNER JOIN MUNICIPIO M ON M.id = E.municipio_id ");
		sbQuery.append("INNER JOIN ESTADO ES ON ES.id = M.estado_id ");
		sbQuery.append("LEFT JOIN CLIENTEFORNECEDOR CF ON CF.id = AUX.tomador_id ");
		sbQuery.append("WHERE AUX.dataemissao BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "' ");
		sbQuery.append("AND AUX.status = 'NORMAL' ");
		sbQuery.append("AND AUX.empresa_id = " + empresa.getId() + " ");
		sbQuery.append("), ");
		sbQuery.append("CTE_NF_SERVICO AS ( ");
		sbQuery.append("SELECT COUNT(NFS.id) AS COUNT, ");
		sbQuery.append("COALESCE(SUM(NFS.valortotalrps), 0) AS TOTAL_VALUE ");
		sbQuery.append("FROM NOTAFISCAL.NOTAFISCALSERVICO NFS ");
		// Items are reduced to one row per service note, so COUNT and SUM take each note once.
		sbQuery.append("INNER JOIN (SELECT DISTINCT ON (notafiscalservico_id) notafiscalservico_id, servico_id FROM NOTAFISCAL.ITEMNOTAFISCALSERVICO) INFS ON INFS.notafiscalservico_id = NFS.id ");
		sbQuery.append("INNER JOIN EMPRESA E ON E.id = NFS.empresa_id ");
		sbQuery.append("INNER JOIN MUNICIPIO M ON M.id = E.municipio_id ");
		sbQuery.append("INNER JOIN ESTADO ES ON ES.id = M.estado_id ");
		sbQuery.append("LEFT JOIN CLIENTEFORNECEDOR CF ON CF.id = NFS.tomador_id ");
		// Inner join to SERVICO through the one kept item: a note with no items, or whose kept
		// item has no servico row, is not counted.
		sbQuery.append("INNER JOIN SERVICO S ON S.id = INFS.servico_id ");
		sbQuery.append("WHERE NFS.dataemissaorps BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "' ");
		sbQuery.append("AND (NFS.statusrps = 'NORMAL') ");
		sbQuery.append("AND NFS.empresa_id = " + empresa.getId() + " ");
		sbQuery.append(") ");
		sbQuery.append("SELECT ");
		// Each CTE is an aggregate without GROUP BY and so yields exactly one row. The comma cross
		// join therefore gives one row, and the outer SUMs just read those values. For example,
		// notes 1000 and 8, service auxiliaries 200 and 2, and service notes 300 and 1 give 1500
		// and 11.
		sbQuery.append("COALESCE(SUM(CTE_NOTAS.TOTAL_VALUE), 0) + COALESCE(SUM(CTE_AUX_SERVICO.TOTAL_VALUE), 0) + COALESCE(SUM(CTE_NF_SERVICO.TOTAL_VALUE), 0) AS TOTAL_VALUE, ");
		sbQuery.append("COALESCE(SUM(CTE_NOTAS.COUNT), 0) + COALESCE(SUM(CTE_AUX_SERVICO.COUNT), 0) + COALESCE(SUM(CTE_NF_SERVICO.COUNT), 0) AS TOTAL_COUNT ");
		sbQuery.append("FROM CTE_NOTAS, CTE_AUX_SERVICO, CTE_NF_SERVICO;");
		
	    Query query = this.createNativeQuery(sbQuery.toString());

		return query.getResultList();
	}
	
	/**
	 * Returns one row per calendar month between dataInicial and dataFinal, with a Portuguese
	 * month name, the year, the total value and count over seven sales sources, and TOTAL_VENDAS,
	 * which is computed exactly like TOTAL_COUNT. Unlike getVendasPainel, the service sources are
	 * filtered here only on date, status and company, without the item, servico or
	 * company-location joins. Both dates must be non-null, because they are formatted without a
	 * check.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> getVendas12MesesPainel(Date dataInicial, Date dataFinal, Empresa empresa) {
		StringBuilder sbQuery = new StringBuilder();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String initHour = "00:00:01"; 
		String endHour = "23:59:59";
		String dataInicialFormatada = null;
		String dataFinalFormatada = null;
		
		dataInicialFormatada = formatter.format(dataInicial);
		dataFinalFormatada = formatter.format(dataFinal);

	    sbQuery.append("WITH CTE_CALENDAR AS (");
	    // The series starts at the day of dataInicial and steps one month at a time up to
	    // dataFinal. For example, the first of a month through the first of the month eleven
	    // months later gives 12 month_date values.
	    sbQuery.append("    SELECT generate_series(DATE '" + dataInicialFormatada + " " + initHour + "', DATE '" + dataFinalFormatada + " " + endHour + "', '1 month') AS month_date");
	    sbQuery.append(") , ");

	    sbQuery.append("ALL_MONTHS AS (");
	    // Year and month pairs of the series. Every source is LEFT JOINed to this list, so months
	    // with no sales still produce a row.
	    sbQuery.append("    SELECT EXTRACT(YEAR FROM month_date) AS YEAR, EXTRACT(MONTH FROM month_date) AS MONTH");
	    sbQuery.append("    FROM CTE_CALENDAR");
	    sbQuery.append(") , ");

	    sbQuery.append("CTE_NOTAS AS (");
	    // Each source CTE groups by the year and month of its own date column, so it has at most
	    // one row per month. The LEFT JOINs below therefore match at most one row from each CTE
	    // per month and do not multiply one another.
	    sbQuery.append("    SELECT EXTRACT(YEAR FROM nfe.dataemissao) AS YEAR, EXTRACT(MONTH FROM nfe.dataemissao) AS MONTH,");
	    sbQuery.append("           COALESCE(SUM(nfe.valortotalnota), 0) AS TOTAL_VALUE, COUNT(1) AS COUNT");
	    sbQuery.append("    FROM notafiscal.notafiscal nfe");
	    sbQuery.append("    WHERE nfe.dataemissao BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "'");
	    sbQuery.append("      AND nfe.codigoretorno IN ('100', '150')");
	    sbQuery.append("      AND nfe.contabil IS FALSE");
	    sbQuery.append("      AND nfe.empresa_id = " + empresa.getId());
	    sbQuery.append("      AND nfe.finalidade <> '4'");
	    sbQuery.append("    GROUP BY EXTRACT(YEAR FROM nfe.dataemissao), EXTRACT(MONTH FROM nfe.dataemissao)");
	    sbQuery.append(") , ");

	    sbQuery.append("CTE_NOTAS_CONSUMIDOR AS (");
	    sbQuery.append("    SELECT EXTRACT(YEAR FROM nfc.dataemissao) AS YEAR, EXTRACT(MONTH FROM nfc.dataemissao) AS MONTH,");
	    sbQuery.append("           COALESCE(SUM(nfc.valortotalnota), 0) AS TOTAL_VALUE, COUNT(1) AS COUNT");
	    sbQuery.append("    FROM notafiscal.notafiscalconsumidor nfc");
	    sbQuery.append("    WHERE nfc.dataemissao BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "'");
	    sbQuery.append("      AND nfc.codigoretorno IN ('100', '150')");
	    sbQuery.append("      AND nfc.empresa_id = " + empresa.getId());
	    sbQuery.append("\t  AND nfc.contabil IS FALSE");
	    sbQuery.append("    GROUP BY EXTRACT(YEAR FROM nfc.dataemissao), EXTRACT(MONTH FROM nfc.dataemissao)");
	    sbQuery.append(") , ");

	    sbQuery.append("CTE_AUXILIAR_VENDA AS (");
	    sbQuery.append("    SELECT EXTRACT(YEAR FROM aux.datavenda) AS YEAR, EXTRACT(MONTH FROM aux.datavenda) AS MONTH,");
	    sbQuery.append("           COALESCE(SUM(aux.valor), 0) AS TOTAL_VALUE, COUNT(1) AS COUNT");
	    sbQuery.append("    FROM ecf.auxiliarvenda aux");
	    sbQuery.append("    WHERE aux.datavenda BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "'");
	    sbQuery.append("      AND aux.cancelada = 'false'");
	    sbQuery.append("      AND aux.empresa_id = " + empresa.getId());
	    sbQuery.append("    GROUP BY EXTRACT(YEAR FROM aux.datavenda), EXTRACT(MONTH FROM aux.datavenda)");
	    sbQuery.append(") , ");

	    sbQuery.append("CTE_CUPOM_FISCAL AS (");
	    sbQuery.append("    SELECT EXTRACT(YEAR FROM sat.dataemissao) AS YEAR, EXTRACT(MONTH FROM sat.dataemissao) AS MONTH,");
	    sbQuery.append("           COALESCE(SUM(sat.valortotalcupom), 0) AS TOTAL_VALUE, COUNT(1) AS COUNT");
	    sbQuery.append("    FROM ecf.cupomfiscal sat");
	    sbQuery.append("    WHERE sat.dataemissao BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "'");
	    sbQuery.append("      AND sat.codigoretornosat = '06000'");
	    sbQuery.append("      AND sat.datacancelamento IS NULL");
	    sbQuery.append("      AND sat.contabil IS FALSE");
	    sbQuery.append("      AND sat.empresa_id = " + empresa.getId());
	    sbQuery.append("    GROUP BY EXTRACT(YEAR FROM sat.dataemissao), EXTRACT(MONTH FROM sat.dataemissao)");
	    sbQuery.append(") , ");

	    sbQuery.append("CTE_DEVOLUCAO_TROCA AS (");
	    sbQuery.append("    SELECT EXTRACT(YEAR FROM troca.datadevolucao) AS YEAR, EXTRACT(MONTH FROM troca.datadevolucao) AS MONTH,");
	    sbQuery.append("           COALESCE(SUM(troca.totalpago), 0) AS TOTAL_VALUE, COUNT(1) AS COUNT");
	    sbQuery.append("    FROM devolucaotrocaproduto troca");
	    sbQuery.append("    WHERE troca.datadevolucao BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "'");
	    sbQuery.append("      AND troca.empresa_id = " + empresa.getId());
	    sbQuery.append("      AND troca.totaltroca - troca.totaldevolucao > 0");
	    sbQuery.append("      AND troca.cancelada IS FALSE");
	    sbQuery.append("    GROUP BY EXTRACT(YEAR FROM troca.datadevolucao), EXTRACT(MONTH FROM troca.datadevolucao)");
	    sbQuery.append(") , ");

	    sbQuery.append("CTE_AUX_SERVICO AS (");
	    sbQuery.append("    SELECT EXTRACT(YEAR FROM AUX.dataemissao) AS YEAR, EXTRACT(MONTH FROM AUX.dataemissao) AS MONTH,");
	    sbQuery.append("           COALESCE(SUM(AUX.valortotal), 0) AS TOTAL_VALUE, COUNT(1) AS COUNT");
	    sbQuery.append("    FROM NOTAFISCAL.AUXILIARSERVICO AUX");
	    sbQuery.append("    WHERE AUX.dataemissao BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "'");
	    sbQuery.append("      AND AUX.status = 'NORMAL'");
	    sbQuery.append("      AND AUX.empresa_id = " + empresa.getId());
	    sbQuery.append("    GROUP BY EXTRACT(YEAR FROM AUX.dataemissao), EXTRACT(MONTH FROM AUX.dataemissao)");
	    sbQuery.append(") , ");

	    sbQuery.append("CTE_NF_SERVICO AS (");
	    sbQuery.append("    SELECT EXTRACT(YEAR FROM NFS.dataemissaorps) AS YEAR, EXTRACT(MONTH FROM NFS.dataemissaorps) AS MONTH,");
	    sbQuery.append("           COALESCE(SUM(NFS.valortotalrps), 0) AS TOTAL_VALUE, COUNT(1) AS COUNT");
	    sbQuery.append("    FROM NOTAFISCAL.NOTAFISCALSERVICO NFS");
	    sbQuery.append("    WHERE NFS.dataemissaorps BETWEEN '" + dataInicialFormatada + " " + initHour + "' AND '" + dataFinalFormatada + " " + endHour + "'");
	    sbQuery.append("      AND NFS.statusrps = 'NORMAL'");
	    sbQuery.append("      AND NFS.empresa_id = " + empresa.getId());
	    sbQuery.append("    GROUP BY EXTRACT(YEAR FROM NFS.dataemissaorps), EXTRACT(MONTH FROM NFS.dataemissaorps)");
	    sbQuery.append(") ");

	    sbQuery.append("SELECT ");
	    // Month names come from this CASE rather than TO_CHAR, so they are Portuguese whatever the
	    // session's lc_time is.
	    sbQuery.append("    CASE ALL_MONTHS.MONTH");
	    sbQuery.append("        WHEN 1 THEN 'Janeiro'");
	    sbQuery.append("        WHEN 2 THEN 'Fevereiro'");
	    sbQuery.append("        WHEN 3 THEN 'Março'");
	    sbQuery.append("        WHEN 4 THEN 'Abril'");
	    sbQuery.append("        WHEN 5 THEN 'Maio'");
	    sbQuery.append("        WHEN 6 THEN 'Junho'");
	    sbQuery.append("        WHEN 7 THEN 'Julho'");
	    sbQuery.append("        WHEN 8 THEN 'Agosto'");
	    sbQuery.append("        WHEN 9 THEN 'Setembro'");
	    sbQuery.append("        WHEN 10 THEN 'Outubro'");
	    sbQuery.append("        WHEN 11 THEN 'Novembro'");
	    sbQuery.append("        WHEN 12 THEN 'Dezembro'");
	    sbQuery.append("    END AS MONTH_NAME,");
	    sbQuery.append("    ALL_MONTHS.YEAR AS YEAR,");
	    // With at most one row per source per month, each SUM returns that row's value or NULL,
	    // and COALESCE turns a missing source into 0. For example, a month with only notas 500 and
	    // cupom 80 gives 580.
	    sbQuery.append("    COALESCE(SUM(CTE_NOTAS.TOTAL_VALUE), 0) +");
	    sbQuery.append("    COALESCE(SUM(CTE_NOTAS_CONSUMIDOR.TOTAL_VALUE), 0) +");
	    sbQuery.append("    COALESCE(SUM(CTE_AUXILIAR_VENDA.TOTAL_VALUE), 0) +");
	    sbQuery.append("    COALESCE(SUM(CTE_CUPOM_FISCAL.TOTAL_VALUE), 0) +");
	    sbQuery.append("    COALESCE(SUM(CTE_DEVOLUCAO_TROCA.TOTAL_VALUE), 0) +");
	    sbQuery.append("    COALESCE(SUM(CTE_AUX_SERVICO.TOTAL_VALUE), 0) +");
	    sbQuery.append("    COALESCE(SUM(CTE_NF_SERVICO.TOTAL_VALUE), 0) AS TOTAL_VALUE,");
	    sbQuery.append("    COALESCE(SUM(CTE_NOTAS.COUNT), 0) +");
	    sbQuery.append("    COALESCE(SUM(CTE_NOTAS_CONSUMIDOR.COUNT), 0) +");
	    sbQuery.append("    COALESCE(SUM(CTE_AUXILIAR_VENDA.COUNT), 0) +");
	    sbQuery.append("    COALESCE(SUM(CTE_CUPOM_FISCAL.COUNT), 0) +");
	    sbQuery.append(" \tCOALESCE(SUM(CTE_DEVOLUCAO_TROCA.COUNT), 0) +");
	    sbQuery.append("\tCOALESCE(SUM(CTE_AUX_SERVICO.COUNT), 0) +");
	    sbQuery.append(" COALESCE(SUM(CTE_NF_SERVICO.COUNT), 0) AS TOTAL_COUNT,");
	    // As in TOTAL_COUNT, each sum is coalesced before adding, so a source with no rows in a
	    // month counts as 0.
	    sbQuery.append(" COALESCE(SUM(CTE_NOTAS.COUNT), 0) + COALESCE(SUM(CTE_NOTAS_CONSUMIDOR.COUNT), 0) + COALESCE(SUM(CTE_AUXILIAR_VENDA.COUNT), 0) + COALESCE(SUM(CTE_CUPOM_FISCAL.COUNT), 0) + COALESCE(SUM(CTE_DEVOLUCAO_TROCA.COUNT), 0) + COALESCE(SUM(CTE_AUX_SERVICO.COUNT), 0) + COALESCE(SUM(CTE_NF_SERVICO.COUNT), 0) AS TOTAL_VENDAS");
	    sbQuery.append(" FROM ");
	    sbQuery.append("  ALL_MONTHS ");
	    sbQuery.append("  LEFT JOIN CTE_NOTAS ON ALL_MONTHS.YEAR = CTE_NOTAS.YEAR AND ALL_MONTHS.MONTH = CTE_NOTAS.MONTH ");
	    sbQuery.append("  LEFT JOIN CTE_NOTAS_CONSUMIDOR ON ALL_MONTHS.YEAR = CTE_NOTAS_CONSUMIDOR.YEAR AND ALL_MONTHS.MONTH = CTE_NOTAS_CONSUMIDOR.MONTH ");
	    sbQuery.append("  LEFT JOIN CTE_AUXILIAR_VENDA ON ALL_MONTHS.YEAR = CTE_AUXILIAR_VENDA.YEAR AND ALL_MONTHS.MONTH = CTE_AUXILIAR_VENDA.MONTH ");
	    sbQuery.append("  LEFT JOIN CTE_CUPOM_FISCAL ON ALL_MONTHS.YEAR = CTE_CUPOM_FISCAL.YEAR AND ALL_MONTHS.MONTH = CTE_CUPOM_FISCAL.MONTH ");
	    sbQuery.append("  LEFT JOIN CTE_DEVOLUCAO_TROCA ON ALL_MONTHS.YEAR = CTE_DEVOLUCAO_TROCA.YEAR AND ALL_MONTHS.MONTH = CTE_DEVOLUCAO_TROCA.MONTH ");
	    sbQuery.append("  LEFT JOIN CTE_AUX_SERVICO ON ALL_MONTHS.YEAR = CTE_AUX_SERVICO.YEAR AND ALL_MONTHS.MONTH = CTE_AUX_SERVICO.MONTH ");
	    sbQuery.append("  LEFT JOIN CTE_NF_SERVICO ON ALL_MONTHS.YEAR = CTE_NF_SERVICO.YEAR AND ALL_MONTHS.MONTH = CTE_NF_SERVICO.MONTH");
	    // Each calendar month appears once in ALL_MONTHS, so grouping by its pair yields one
	    // output row per month, sorted by date.
	    sbQuery.append(" GROUP BY ALL_MONTHS.YEAR, ALL_MONTHS.MONTH ");
	    sbQuery.append(" ORDER BY ALL_MONTHS.YEAR, ALL_MONTHS.MONTH; ");
	    
	    Query query = this.createNativeQuery(sbQuery.toString());

	    StringBuilder sbQueryUp = new StringBuilder();
	    sbQueryUp.append("SET lc_time = 'pt_BR';");

	    this.createNativeQuery(sbQueryUp.toString());
	    
	    return query.getResultList();
	}

	/**
	 * Same filters and row layout as getContasPagarReceberForContasProvisionadasViewPainel, but
	 * only over accounts that already have a dataPagamento and no card machine. The date range and
	 * the "Vencidas" and "Vincendas" filters still test datavencimento, not the payment date.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> getContasPagarReceberForContasProvisionadasComparativoViewPainel(Date dataInicial,
			Date dataFinal, String filtro, Empresa empresa, FormaPagamentoEnum formaPagamento) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dataInicialFormatada = null;
		String dataFinalFormatada = null;
		try {

		if(dataInicial != null && dataFinal != null) {
			
			dataInicialFormatada = formatter.format(dataInicial);
			dataFinalFormatada = formatter.format(dataFinal);
			
			Calendar c = Calendar.getInstance();
			c.setTime(dataFinal);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			
			dataFinal = c.getTime();

		}
		
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasProvisionadasView());
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.dataPagamento IS NOT NULL ");
			sbQuery.append("AND conta.empresa_id = " +  empresa.getId() + " ");
			// Accounts tied to a card machine are left out, so credenciadora is NULL in every row
			// this method returns.
			sbQuery.append("AND conta.maquinaCartao_id IS NULL ");
			
			if (dataInicialFormatada != null && dataInicialFormatada != null) {
				sbQuery.append("AND conta.datavencimento BETWEEN  '" + dataInicialFormatada + "' AND '" + dataFinalFormatada + "' ");
			}
			if (filtro.equals("Pagar") || filtro.equals("Receber")) {
				sbQuery.append("AND conta.tipo = ?tipo ");
			} else if (filtro.equals("Vencidas")) {
				// Here too, "Vencidas" compares due dates with the last day or with today; having
				// been paid does not exclude an account from it.
				sbQuery.append("AND conta.datavencimento < CAST('" + (dataFinalFormatada != null ? dataFinalFormatada : formatter.format(new Date())) + "' AS date) ");
			} else if (filtro.equals("Vincendas")) {
				sbQuery.append("AND conta.datavencimento = CAST('" + (dataFinalFormatada != null ? dataFinalFormatada : formatter.format(new Date())) + "' AS date) ");
			}

			if (formaPagamento != null) {
				sbQuery.append("AND conta.formapagamento = ?forma ");
			}

			sbQuery.append("AND conta.contaagrupada_id IS NULL ");
			sbQuery.append("ORDER BY conta.datavencimento");
			Query query = this.createNativeQuery(sbQuery.toString());
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			// As in the unpaid list, ?tipo is bound only for "Pagar" and "Receber", the two filtro
			// values that appended it.
			if (filtro.equals("Pagar")) {
				query.setParameter("tipo", PagarReceberEnum.PAGAR.getCodigo());
			}
			if (filtro.equals("Receber")) {
				query.setParameter("tipo", PagarReceberEnum.RECEBER.getCodigo());
			}
			if (formaPagamento != null) {
				query.setParameter("forma", formaPagamento.name());
			}
			return query.getResultList();
			
			} catch (NoResultException e) {
				// Same fallback as the unpaid list: logs the logged-in company's razaoSocial and
				// returns an immutable empty list.
				log.info("Não foi encontrado contas para a empresa [" + EmpresaHelper.getEmpresaLogada().getRazaoSocial() + "]");
				log.debug(e.getMessage(), e);
				return Collections.emptyList();
			}
	}
}
