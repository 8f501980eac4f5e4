/*
 * Stores, deletes and queries accounts payable and receivable (ContaPagarReceber) through a JPA
 * EntityManager, with some EclipseLink hints. Many reads are scoped to one company, either passed
 * in or taken from EmpresaHelper.getEmpresaLogada(), and many leave out cancelled rows and
 * separate open accounts (no dataPagamento) from settled ones. The JPQL methods return managed
 * entities. The methods behind the provisioned, settled and cancelled screens build native SQL
 * from two shared SELECT builders, add their own WHERE and ORDER BY, and return raw Object[] rows
 * whose column order callers depend on. Native queries bind type codes, enum names and entity ids
 * rather than entities.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceberRepository;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * getEntityManager, createQuery, createNativeQuery, skipCache, refreshCache and the log field come
 * from EclipselinkRepository, so none of them is declared in this class.
 */
public class ContaPagarReceberRepositoryImpl extends EclipselinkRepository implements ContaPagarReceberRepository {

	/**
	 * A null id marks a new account, and persist makes the given instance managed. Otherwise merge
	 * copies its state onto a managed instance. The managed copy that merge returns is not kept,
	 * so the caller's object stays unmanaged and later changes to it are not tracked.
	 */
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ContaPagarReceber modelo) {
		if (modelo.getId() == null) {
			getEntityManager().persist(modelo);
		} else {
			getEntityManager().merge(modelo);
		}

	}

	/**
	 * remove needs the account to be managed in the current persistence context. JPA rejects a
	 * detached instance with IllegalArgumentException, so callers must pass an entity that was
	 * loaded or merged in the same context.
	 */
	@Override
	@Transactional
	public void delete(ContaPagarReceber modelo) {
		getEntityManager().remove(modelo);
	}

	/**
	 * Removes each account in list order, logging getNumDataDescricaoValor() before each removal.
	 * A null list throws NullPointerException at the loop, and an empty list removes nothing. Each
	 * element must be managed, as in the single delete.
	 */
	@Override
	@Transactional
	public void deleteListaContas(List<ContaPagarReceber> contasPagReceb) {
		for (ContaPagarReceber conta : contasPagReceb) {

			log.debug("Deletando a conta [" + conta.getNumDataDescricaoValor() + "]");
			getEntityManager().remove(conta);

		}

	}

	/**
	 * Removes the accounts first, then the cash movements, then the bank movements passed with
	 * them. contasPagReceb must not be null, while either movement list may be null or empty and
	 * is then skipped.
	 */
	@Override
	@Transactional
	public void delete(List<ContaPagarReceber> contasPagReceb, List<MovimentacaoCaixa> movsCaixa,
			List<MovimentacaoBancaria> movsBancaria) {
		for (ContaPagarReceber conta : contasPagReceb) {

			log.debug("Deletando a conta [" + conta.getNumDataDescricaoValor() + "]");
			getEntityManager().remove(conta);

		}

		// The null-and-empty guard lets callers pass null when an account carries no cash or bank
		// movement.
		if (movsCaixa != null && !movsCaixa.isEmpty()) {
			for (MovimentacaoCaixa movCaixa : movsCaixa) {
				log.debug("Deletando a movimentação de caixa [" + movCaixa.toString() + "]");
				getEntityManager().remove(movCaixa);
			}
		}
		if (movsBancaria != null && !movsBancaria.isEmpty()) {
			for (MovimentacaoBancaria movBancaria : movsBancaria) {
				log.debug("Deletando a movimentação bancária [" + movBancaria.toString() + "]");
				getEntityManager().remove(movBancaria);
			}
		}
	}

	/**
	 * Single-account form of the combined delete: the account is always removed, and each movement
	 * only when it is not null.
	 */
	@Override
	@Transactional
	public void delete(ContaPagarReceber conta, MovimentacaoCaixa movCaixa, MovimentacaoBancaria movBancaria) {
		log.debug("Deletando a conta [" + conta.getNumDataDescricaoValor() + "]");
		getEntityManager().remove(conta);

		if (movCaixa != null) {
			log.debug("Deletando a movimentação de caixa [" + movCaixa.toString() + "]");
			getEntityManager().remove(movCaixa);
		}
		if (movBancaria != null) {
			log.debug("Deletando a movimentação bancária [" + movBancaria.toString() + "]");
			getEntityManager().remove(movBancaria);
		}

	}

	/**
	 * Returns null when no row has the id, by catching NoResultException. The eclipselink.refresh
	 * hint makes EclipseLink reload the row's state from the database instead of returning what
	 * its cache already holds.
	 */
	@Override
	public ContaPagarReceber find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select c from ContaPagarReceber c where c.id = :id");
			q.setParameter("id", id);
			q.setHint("eclipselink.refresh", "True");
			return (ContaPagarReceber) q.getSingleResult();
		} catch (NoResultException ex) {
			log.info("Não foi encontrado nenhuma conta com esse ID");
			log.debug(ex);
			return null;
		}
	}

	/**
	 * Lists every non-cancelled account of every company. Unlike the company-scoped finders, there
	 * is no empresa condition here.
	 */
	@Override
	public List<ContaPagarReceber> findAll() {
		StringBuilder query = new StringBuilder("select c from ContaPagarReceber c where c.cancelada = false");

		Query q = createQuery(query.toString());

		return q.getResultList();
	}

	/**
	 * Catches every exception, so no match, more than one match (NonUniqueResultException) or a
	 * query failure all come back as null, and nothing is logged.
	 */
	@Override
	public ContaPagarReceber findContaSalario(LancamentoSalario salario) {
		try {
			StringBuilder query = new StringBuilder("select c from ContaPagarReceber c where c.salario = :salario");

			Query q = createQuery(query.toString());

			q.setParameter("salario", salario);

			return (ContaPagarReceber) q.getSingleResult();

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * All non-cancelled accounts of the given company, paid or open, payable or receivable, in no
	 * set order.
	 */
	@Override
	public List<ContaPagarReceber> findContasEmpresa(Empresa empresa) {
		String query = "select c from ContaPagarReceber c where c.empresa = :empresa and c.cancelada = false";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);

		return q.getResultList();
	}

	/**
	 * Open payables of the company: tipo PAGAR and no payment date. findContasAReceberEmpresa runs
	 * the same JPQL with RECEBER bound instead.
	 */
	@Override
	public List<ContaPagarReceber> findContasAPagarEmpresa(Empresa empresa) {
		String query = "select c from ContaPagarReceber c where c.empresa = :empresa and c.tipo = :tipo" + " and c.dataPagamento is null and c.cancelada = false";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);
		q.setParameter("tipo", PagarReceberEnum.PAGAR);
		return q.getResultList();
	}

	@Override
	public List<ContaPagarReceber> findContasAReceberEmpresa(Empresa empresa) {
		String query = "select c from ContaPagarReceber c where c.empresa = :empresa and c.tipo = :tipo" + " and c.dataPagamento is null and c.cancelada = false";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);
		q.setParameter("tipo", PagarReceberEnum.RECEBER);

		return q.getResultList();
	}

	/**
	 * Accounts due on or before data, whether paid or not, sorted oldest due date first.
	 */
	@Override
	public List<ContaPagarReceber> findContasEmpresa(Empresa empresa, Date data) {
		String query = "select c from ContaPagarReceber c where c.empresa = :empresa" + " and c.dataVencimento <= :data and c.cancelada = false order by c.dataVencimento ASC";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);
		q.setParameter("data", data);
		return q.getResultList();

	}

	/**
	 * Same filter as findContasEmpresa(Empresa, Date) but without the ORDER BY, so paid accounts
	 * are included as well.
	 */
	@Override
	public List<ContaPagarReceber> findContasEmpresaVencidas(Empresa empresa, Date data) {
		String query = "select c from ContaPagarReceber c where c.empresa = :empresa" + " and c.dataVencimento <= :data and c.cancelada = false";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);
		q.setParameter("data", data);
		return q.getResultList();

	}

	/**
	 * Open accounts whose dataVencimento equals the Date of the call, which is bound as new
	 * Date().
	 */
	@Override
	public List<ContaPagarReceber> findContasEmpresaVencidasHoje(Empresa empresa) {
		String query = "select c from ContaPagarReceber c where c.empresa = :empresa" + " and c.dataVencimento = :data and c.dataPagamento is null and c.cancelada = false";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);
		q.setParameter("data", new Date());
		return q.getResultList();
	}

	/**
	 * Every open, non-cancelled account of the company, of either tipo.
	 */
	@Override
	public List<ContaPagarReceber> findContasEmpresaNaoPaga(Empresa empresa) {
		String query = "select c from ContaPagarReceber c where c.empresa = :empresa" + " and c.dataPagamento is null and c.cancelada = false";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);
		return q.getResultList();
	}

	/**
	 * Settled accounts of the company, oldest payment first.
	 */
	@Override
	public List<ContaPagarReceber> findContasEmpresaBaixadas(Empresa empresa) {
		String query = "select c from ContaPagarReceber c where c.empresa = :empresa" + " and c.dataPagamento is not null and c.cancelada = false order by c.dataPagamento ASC";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);

		return q.getResultList();
	}

	/**
	 * Non-cancelled accounts of the logged-in company whose formaPagamentoAdiantamento is the
	 * given gourmet payment form.
	 */
	@Override
	public List<ContaPagarReceber> findFormaPagamentoContasContaGourmet(FormaPagamentoContaGourmet formaContaGourmet) {

		try {
			String query = "select c from ContaPagarReceber c where c.empresa = :empresa and c.formaPagamentoAdiantamento = :forma and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("forma", formaContaGourmet);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return q.getResultList();
		} catch (NoResultException ne) {

			log.error(ne.getMessage());
			return null;
		}
	}

	/**
	 * Native query in two steps. The CTE collects the ids of the gourmet payment forms that belong
	 * to the account. The outer select keeps the contaPagarReceber rows whose advance payment form
	 * id is one of those and whose company is the logged-in one. No cancelada condition is
	 * applied.
	 */
	@Override
	public List<ContaPagarReceber> findContaPagarContaGourmet(ContaGourmet conta) {

		try {
			StringBuilder query = new StringBuilder();

			query.append("with formasContaGourmet as ( ");
			query.append("select f.id ");
			query.append("from  formapagamentocontagourmet f ");
			query.append("where f.contagourmet_id = ?conta) ");

			query.append("select contaPagarReceber.* ");
			query.append("from contaPagarReceber ");
			query.append("join formasContaGourmet f on f.id = contaPagarReceber.formapagamentoadiantamento_id ");

			query.append("where contaPagarReceber.empresa_id = ?empresa");

			Query q = getEntityManager().createNativeQuery(query.toString(), ContaPagarReceber.class);

			// The gourmet account and the company are both bound by their ids.
			q.setParameter("conta", conta.getId());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			// The account columns are mapped to ContaPagarReceber through the result class.
			return q.getResultList();
		} catch (NoResultException ne) {

			log.error(ne.getMessage());
			return null;
		}
	}

	/**
	 * Net open balance of the logged-in company: the open receivable total minus the open payable
	 * total. Each total counts as zero when null, and the payable total is negated before the
	 * addition. Example: 1500.00 to receive and 400.00 to pay gives 1500.00 + (-400.00) = 1100.00,
	 * and with nothing to receive the result is -400.00.
	 */
	@Override
	public BigDecimal getTotalContaProvisionadas() {

		BigDecimal valorAReceber = this.getTotalAReceber();
		BigDecimal valorAPagar = this.getTotalAPagar();

		if (valorAReceber == null) {
			valorAReceber = BigDecimal.ZERO;
		}

		if (valorAPagar == null) {
			valorAPagar = BigDecimal.ZERO;
		} else {
			valorAPagar = valorAPagar.negate();
		}

		BigDecimal valorTotal = valorAReceber.add(valorAPagar);

		log.debug("Valor total das contas provisionadas: " + valorTotal);

		return valorTotal;
	}

	/**
	 * Sums valor over the open, non-cancelled RECEBER accounts of the logged-in company. SUM over
	 * no rows is null, and coalesce turns it into 0, so an empty set yields zero. Juros, multa and
	 * desconto are not part of the sum.
	 */
	@Override
	public BigDecimal getTotalAReceber() {
		TypedQuery<BigDecimal> q = getEntityManager().createQuery("select func('coalesce', sum(c.valor), 0) " + " from ContaPagarReceber c " + " where c.tipo = :tipo "
				+ " and c.cancelada = false " + " and c.empresa = :emp" + " and c.dataPagamento is null", BigDecimal.class);

		q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
		q.setParameter("tipo", PagarReceberEnum.RECEBER);

		return q.getSingleResult();
	}

	/**
	 * Payable counterpart of getTotalAReceber: the same JPQL with tipo PAGAR.
	 */
	@Override
	public BigDecimal getTotalAPagar() {
		TypedQuery<BigDecimal> q = getEntityManager().createQuery("select func('coalesce', sum(c.valor), 0) " + " from ContaPagarReceber c " + " where c.tipo = :tipo "
				+ " and c.cancelada = false " + " and c.empresa = :emp" + " and c.dataPagamento is null", BigDecimal.class);

		q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
		q.setParameter("tipo", PagarReceberEnum.PAGAR);
		return q.getSingleResult();
	}

	/**
	 * Highest receipt number stored for the logged-in company, cancelled accounts included. MAX
	 * over no rows returns a single null row, so a company without receipts gets null, and callers
	 * must handle that before adding to it. The query carries the same refresh hint as find.
	 */
	@Override
	public Long findUltimoNumRecibo() {
		try {
			String query = "select max(c.numeroRecibo) from ContaPagarReceber c where c.empresa = :empresa";
			Query q = createQuery(query);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setHint("eclipselink.refresh", "True");
			return (Long) q.getSingleResult();

		} catch (NoResultException ex) {
			log.info("Não foi encontrado o número do último recibo gerado!");
			log.debug(ex);
			return null;
		}
	}

	/**
	 * Highest numeroDocumento across all companies, with no company or cancelada filter. It is
	 * null when no row has a document number.
	 */
	@Override
	public Long findUltimoNumDocumento() {
		try {
			String query = "select max(c.numeroDocumento) from ContaPagarReceber c";
			Query q = createQuery(query);
			return (Long) q.getSingleResult();

		} catch (NoResultException ex) {
			log.info("Não foi encontrado o último número das contas pagar/receber");
			log.debug(ex);
			return null;
		}
	}

	/**
	 * Non-cancelled members of a grouped account, ordered by payment date. Open members have no
	 * payment date, so their place among the paid ones follows the database's ordering of nulls.
	 */
	@Override
	public List<ContaPagarReceber> findContasByContasAgrupada(ContasAgrupadas contaAgrupada) {
		String query = "select c from ContaPagarReceber c where c.contaAgrupada = :contaAgrupada and c.cancelada = false order by c.dataPagamento";
		Query q = createQuery(query);
		q.setParameter("contaAgrupada", contaAgrupada);
		return q.getResultList();
	}

	/**
	 * Open members of the group that still need settling, earliest due date first.
	 */
	@Override
	public List<ContaPagarReceber> findContasBaixarByContasAgrupada(ContasAgrupadas contaAgrupada) {
		String query = "select c from ContaPagarReceber c where c.contaAgrupada = :contaAgrupada and c.cancelada = false and c.dataPagamento IS NULL order by c.dataVencimento";
		Query q = createQuery(query);
		q.setParameter("contaAgrupada", contaAgrupada);
		return q.getResultList();
	}

	/**
	 * Matches purchase-invoice accounts by NF-e number and exact emission date within the
	 * logged-in company. With a null fornecedor the supplier is not checked, so equal numbers and
	 * dates from different suppliers all match. Otherwise only that supplier's accounts are
	 * returned.
	 */
	@Override
	public List<ContaPagarReceber> findContasDuplicataNotaEntrada(Long numeroNfe, ClienteFornecedor fornecedor, Date data) {
		try {
			Query q;
			if (fornecedor == null) {
				String query = "select c from ContaPagarReceber c where c.numeroNfe = :num and c.dtEmissaoNfe = :data and c.empresa = :emp and c.cancelada = false";
				q = createQuery(query);

				q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
				q.setParameter("num", numeroNfe);
				q.setParameter("data", data);
			} else {
				String query = "select c from ContaPagarReceber c where c.numeroNfe = :num and c.dtEmissaoNfe = :data and c.clienteFornecedor = :fornecedor and c.empresa = :emp and c.cancelada = false";
				q = createQuery(query);

				q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
				q.setParameter("num", numeroNfe);
				q.setParameter("fornecedor", fornecedor);
				q.setParameter("data", data);
			}
			return q.getResultList();
		} catch (NoResultException ex) {
			log.info("Não foram encontradas contas para as duplicatas da nota fiscal de compra nº " + numeroNfe);
			log.debug(ex);
			return null;
		}
	}

	/**
	 * Settled accounts of the logged-in company paid within the range, latest payment first,
	 * leaving out credit and debit card forms. Both dates are required, because dataFinal goes
	 * straight into the Calendar below and a null would throw.
	 */
	@Override
	public List<ContaPagarReceber> getContasBaixadasPeriodo(Date dataInicial, Date dataFinal, PagarReceberEnum tipo) {
		// Round-trips each date through FormatterHelper's text form, so only the parts that form
		// carries survive. A ParseException is only logged, and the dates keep their incoming
		// values.
		try {
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			log.info("Não foi possível transformar as datas do filtro");
			log.debug(e);
		}

		// Moves the end date to 23:59:59 of its day so that BETWEEN takes in payments from the
		// whole last day. Example: a range from the 10th to the 12th ends at the 12th 23:59:59, so
		// a payment stamped at 18:30 on the 12th is included. Milliseconds are left as they were.
		Calendar c = Calendar.getInstance();
		c.setTime(dataFinal);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);

		dataFinal = c.getTime();

		StringBuilder sb = new StringBuilder();
		sb.append("select c from ContaPagarReceber c ");
		sb.append("where c.dataPagamento between :di and :df and c.empresa = :empresa and c.cancelada = false and (c.formaPagamento <> :credito and c.formaPagamento <> :debito)");

		// The tipo condition and its parameter are added under the same test. With a null tipo,
		// both payables and receivables are returned.
		if (tipo != null) {
			sb.append("and c.tipo = :tipo ");
		}

		sb.append("order by c.dataPagamento DESC");

		Query q = createQuery(sb.toString());
		q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

		q.setParameter("credito", FormaPagamentoEnum.CARTAOCREDITO);
		q.setParameter("debito", FormaPagamentoEnum.CARTAODEBITO);

		// Bound only when the condition was appended, because JPA rejects setParameter for a name
		// that is absent from the query.
		if (tipo != null) {
			q.setParameter("tipo", tipo);
		}

		// skipCache from the base repository is applied just before the query runs.
		skipCache(q);

		return q.getResultList();
	}

	/**
	 * All settled accounts of the logged-in company, latest payment first, optionally limited to
	 * one tipo. Unlike getContasBaixadasPeriodo, card payments are not excluded.
	 */
	@Override
	public List<ContaPagarReceber> getContasBaixadas(PagarReceberEnum tipo) {

		StringBuilder sb = new StringBuilder();
		sb.append("select c from ContaPagarReceber c ");
		sb.append("where c.dataPagamento is not null and c.empresa = :empresa and c.cancelada = false ");

		if (tipo != null) {
			sb.append("and c.tipo = :tipo ");
		}

		sb.append("order by c.dataPagamento DESC");

		Query q = createQuery(sb.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

		if (tipo != null) {
			q.setParameter("tipo", tipo);
		}

		skipCache(q);

		return q.getResultList();
	}

	/**
	 * Received payments linked to the cheque: RECEBER accounts that have a payment date.
	 * refreshCache is applied before the query runs. There is no company condition, so the cheque
	 * link alone scopes the rows.
	 */
	@Override
	public List<ContaPagarReceber> findContasRecebidasChequeRecebido(ChequeRecebido chequeRecebido) {
		String query = "select c from ContaPagarReceber c where c.chequeRecebido = :chequeRecebido and c.dataPagamento is not null and c.tipo = :tipo and c.cancelada = false";
		Query q = createQuery(query);
		q.setParameter("chequeRecebido", chequeRecebido);
		q.setParameter("tipo", PagarReceberEnum.RECEBER);
		refreshCache(q);
		return q.getResultList();
	}

	/**
	 * Non-cancelled PAGAR accounts tied to the received cheque, paid or not, since there is no
	 * payment date condition.
	 */
	@Override
	public List<ContaPagarReceber> findContasPagasChequeRecebido(ChequeRecebido chequeRecebido) {

		String query = "select c from ContaPagarReceber c WHERE c.chequeRecebido = :chequeRecebido and c.tipo = :tipo and c.cancelada = false";
		Query q = createQuery(query);
		q.setParameter("chequeRecebido", chequeRecebido);
		q.setParameter("tipo", PagarReceberEnum.PAGAR);

		return q.getResultList();
	}

	/**
	 * Expects at most one live account per duplicate and company. No match gives null. Several
	 * matches raise NonUniqueResultException, which is not caught and reaches the caller.
	 */
	@Override
	public ContaPagarReceber getContaDuplicataNota(DuplicataNota duplicata, Empresa empresa) {
		try {
			String query = "select c from ContaPagarReceber c where c.duplicataNota = :duplicata and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", empresa);
			q.setParameter("duplicata", duplicata);
			return (ContaPagarReceber) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para a duplicata [" + duplicata.getNumDataValor() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Live accounts of the CT-e in the logged-in company, as a list, since one CT-e can back
	 * several accounts.
	 */
	@Override
	public List<ContaPagarReceber> findContaByCte(Cte cte) {
		try {
			String query = "select c from ContaPagarReceber c where c.cte = :cte and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("cte", cte);

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para o CT-e [" + cte.getDataNumeroValor() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Single-result form of getContasNotaFiscal. When the invoice has more than one live account,
	 * NonUniqueResultException reaches the caller.
	 */
	@Override
	public ContaPagarReceber getContaNotaFiscal(NotaFiscal nota, Empresa empresa) {
		try {
			String query = "select c from ContaPagarReceber c where c.notaFiscal = :nota and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", empresa);
			q.setParameter("nota", nota);
			return (ContaPagarReceber) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para a NF-e [" + nota.getNotaFiscalId().getNumero() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Live accounts created from the NFC-e for the given company.
	 */
	@Override
	public List<ContaPagarReceber> getContasNotaFiscalConsumidor(NotaFiscalConsumidor nota, Empresa empresa) {
		try {
			String query = "select c from ContaPagarReceber c where c.notaFiscalConsumidor = :nota and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", empresa);
			q.setParameter("nota", nota);
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para a NFC-e [" + nota.getNumero() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Live accounts created from the NFS-e for the given company.
	 */
	@Override
	public List<ContaPagarReceber> getContasNotaFiscalServico(NotaFiscalServico nota, Empresa empresa) {
		try {
			String query = "select c from ContaPagarReceber c where c.notaFiscalServico = :nota and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", empresa);
			q.setParameter("nota", nota);
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para a NFS-e [" + nota.getNumeroRps() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * All live accounts of the NF-e for the given company, for invoices split into several
	 * instalments.
	 */
	@Override
	public List<ContaPagarReceber> getContasNotaFiscal(NotaFiscal nota, Empresa empresa) {
		try {
			String query = "select c from ContaPagarReceber c where c.notaFiscal = :nota and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", empresa);
			q.setParameter("nota", nota);
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para a NF-e [" + nota.getNotaFiscalId().getNumero() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Live accounts of the purchase invoice for the given company.
	 */
	@Override
	public List<ContaPagarReceber> getContasNotaFiscalEntrada(NotaFiscalEntrada nota, Empresa empresa) {
		try {
			String query = "select c from ContaPagarReceber c where c.notaFiscalEntrada = :nota and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", empresa);
			q.setParameter("nota", nota);
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para a NF-e de Compra [" + nota.getNumero() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Same query as getContaDuplicataNota, with the company taken from the logged-in session.
	 */
	@Override
	public ContaPagarReceber findContaByDuplicataNota(DuplicataNota duplicata) {
		try {
			String query = "select c from ContaPagarReceber c where c.duplicataNota = :duplicata and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("duplicata", duplicata);
			return (ContaPagarReceber) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para a duplicata [" + duplicata.getNumDataValor() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Open accounts of a company, newest document number first. The tipo test lets a null tipo
	 * match every row: the cast of a null parameter is null, so the OR branch is true for all
	 * rows. Example: RECEBER keeps only receivables, while null returns receivables and payables.
	 * The customer condition and its binding are added together.
	 */
	@Override
	public List<ContaPagarReceber> findContasPendenteByTipo(Empresa empresaLogada, PagarReceberEnum tipo, ClienteFornecedor cliente) {

		StringBuilder sb = new StringBuilder();
		sb.append("select c from ContaPagarReceber c ");
		sb.append("where c.empresa = :empresa and c.dataPagamento is null and c.cancelada = false ");
		sb.append("and (c.tipo = cast(:tipo as integer) or cast(:tipo as integer) is null) ");

		if (cliente != null) {
			sb.append(" and  c.clienteFornecedor = :cliente ");
		}

		sb.append("order by c.numeroDocumento desc");

		String query = sb.toString();
		Query q = createQuery(query);

		if (cliente != null) {
			q.setParameter("cliente", cliente);
		}

		q.setParameter("empresa", empresaLogada);
		q.setParameter("tipo", tipo);

		return q.getResultList();
	}

	/**
	 * Open accounts whose due date is before today. The current moment is cast to date, so an
	 * account due today is not yet overdue. Example: called on the 20th at 15:00, an account due
	 * on the 19th matches and one due on the 20th does not.
	 */
	@Override
	public List<ContaPagarReceber> findContasVencidas(Empresa empresaLogada, ClienteFornecedor cliente) {

		StringBuilder sb = new StringBuilder();
		sb.append("select c ");
		sb.append("from ContaPagarReceber c ");
		sb.append("where c.empresa = :empresa and c.dataPagamento is null and c.cancelada = false ");
		sb.append("and c.dataVencimento < cast(:dataAtual as date) ");

		if (cliente != null) {
			sb.append("and c.clienteFornecedor = :cliente ");
		}

		sb.append("order by c.numeroDocumento desc");

		String query = sb.toString();
		Query q = createQuery(query);

		if (cliente != null) {
			q.setParameter("cliente", cliente);
		}

		q.setParameter("empresa", empresaLogada);
		q.setParameter("dataAtual", new Date());

		return q.getResultList();
	}

	/**
	 * Open accounts due on the current day. The range runs between the values
	 * DateHelper.zerarHoras and ultimaHoras return for now, both cast to date, optionally for one
	 * customer.
	 */
	@Override
	public List<ContaPagarReceber> findContasVenceHoje(Empresa empresa, ClienteFornecedor cliente) {
		StringBuilder sb = new StringBuilder();
		sb.append("select c ");
		sb.append("from ContaPagarReceber c ");
		sb.append("where c.empresa = :empresa and c.dataPagamento is null and c.cancelada = false ");
		sb.append("and c.dataVencimento between cast(:dataInicial as date) and cast(:dataFinal as date) ");

		if (cliente != null) {
			sb.append("and c.clienteFornecedor = :cliente ");
		}

		sb.append("order by c.numeroDocumento desc");

		String query = sb.toString();
		Query q = createQuery(query);

		if (cliente != null) {
			q.setParameter("cliente", cliente);
		}

		q.setParameter("empresa", empresa);
		q.setParameter("dataInicial", DateHelper.zerarHoras(new Date()));
		q.setParameter("dataFinal", DateHelper.ultimaHoras(new Date()));

		return q.getResultList();
	}

	/**
	 * Open, non-card accounts of the logged-in company that are not in a group, optionally within
	 * a due-date range and for one customer, earliest due first. filtro must not be null. "Pagar"
	 * and "Receber" restrict tipo, "Vencidas" keeps due dates before today, "Vincendas" keeps due
	 * dates equal to today, and any other text adds no condition.
	 */
	@Override
	public List<ContaPagarReceber> getContasABaixarPeriodo(Date dataInicial, Date dataFinal, String filtro, ClienteFornecedor cliente) {

		// The range is narrowed and widened only when both ends are given. With either end null,
		// the due-date condition is dropped entirely.
		if (dataInicial != null && dataFinal != null) {
			try {
				dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
				dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
			} catch (ParseException e) {
				log.info("Não foi possível tranformar a data do filtro!");
				log.debug(e);
			}

			Calendar c = Calendar.getInstance();
			c.setTime(dataFinal);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);

			dataFinal = c.getTime();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("select c from ContaPagarReceber c where c.dataPagamento is null and c.empresa = :empresa and c.cancelada = false and (c.formaPagamento <> :credito and c.formaPagamento <> :debito) ");

		if (dataInicial != null && dataFinal != null) {
			sb.append("and c.dataVencimento between :di and :df ");
		}

		if (cliente != null) {
			sb.append("and c.clienteFornecedor = :cliente ");
		}

		// Each filtro text maps to one condition here. The bindings further down test the same
		// texts, so every placeholder appended here gets a value.
		if (filtro.equals("Pagar") || filtro.equals("Receber")) {
			sb.append("and c.tipo = :tipo ");
		} else if (filtro.equals("Vencidas")) {
			sb.append("and c.dataVencimento < cast(:dataAtual as date) ");
		} else if (filtro.equals("Vincendas")) {
			sb.append("and c.dataVencimento = cast(:dataAtual as date) ");
		}

		sb.append("and c.contaAgrupada IS NULL");

		sb.append(" order by c.dataVencimento");

		Query q = createQuery(sb.toString());

		if (dataInicial != null && dataFinal != null) {
			q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		}

		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

		if (cliente != null) {
			q.setParameter("cliente", cliente);
		}

		// dataAtual is bound only for the two texts whose conditions use it.
		if (filtro.equals("Vencidas") || filtro.equals("Vincendas")) {
			q.setParameter("dataAtual", new Date());
		}

		if (filtro.equals("Pagar")) {
			q.setParameter("tipo", PagarReceberEnum.PAGAR);
		}

		if (filtro.equals("Receber")) {
			q.setParameter("tipo", PagarReceberEnum.RECEBER);
		}

		q.setParameter("credito", FormaPagamentoEnum.CARTAOCREDITO);
		q.setParameter("debito", FormaPagamentoEnum.CARTAODEBITO);

		skipCache(q);

		return q.getResultList();
	}

	/**
	 * Card counterpart of getContasABaixarPeriodo. It keeps only credit or debit card forms and
	 * filters by card machine instead of by customer. Dates and filtro behave the same way.
	 */
	@Override
	public List<ContaPagarReceber> getContasCartaoABaixarPeriodo(Date dataInicial, Date dataFinal, String filtro, MaquinaCartao maquinaCartao) {

		if (dataInicial != null && dataFinal != null) {
			try {
				dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
				dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
			} catch (ParseException e) {
				log.info("Não foi possível tranformar a data do filtro!");
				log.debug(e);
			}

			Calendar c = Calendar.getInstance();
			c.setTime(dataFinal);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);

			dataFinal = c.getTime();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("select c from ContaPagarReceber c where c.dataPagamento is null and c.empresa = :empresa and c.cancelada = false and (c.formaPagamento = :credito or c.formaPagamento = :debito) ");

		if (dataInicial != null && dataFinal != null) {
			sb.append("and c.dataVencimento between :di and :df ");
		}

		if (maquinaCartao != null) {
			sb.append("and c.maquinaCartao = :maquinaCartao ");
		}

		if (filtro.equals("Pagar") || filtro.equals("Receber")) {
			sb.append("and c.tipo = :tipo ");
		} else if (filtro.equals("Vencidas")) {
			sb.append("and c.dataVencimento < cast(:dataAtual as date) ");
		} else if (filtro.equals("Vincendas")) {
			sb.append("and c.dataVencimento = cast(:dataAtual as date) ");
		}

		sb.append("and c.contaAgrupada IS NULL");

		sb.append(" order by c.dataVencimento");

		Query q = createQuery(sb.toString());

		if (dataInicial != null && dataFinal != null) {
			q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		}

		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

		if (maquinaCartao != null) {
			q.setParameter("maquinaCartao", maquinaCartao);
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

		q.setParameter("credito", FormaPagamentoEnum.CARTAOCREDITO);
		q.setParameter("debito", FormaPagamentoEnum.CARTAODEBITO);

		skipCache(q);

		return q.getResultList();
	}

	/**
	 * Finds open accounts where numero equals any of several numbers: the account's own document
	 * number, the NF-e, NFC-e, service order, CF-e or RPS numbers, or the sale helper id. The left
	 * joins keep accounts without a sale helper. Since one value is tested against several
	 * columns, numero 150 can return one account with document number 150 and another from NF-e
	 * 150.
	 */
	@Override
	public List<ContaPagarReceber> getContasABaixarNumeroDocumentoOrigem(Long numero) {
		StringBuilder query = new StringBuilder();
		query.append("select c from ContaPagarReceber c ");
		query.append("left join c.auxiliarVenda av ");
		query.append("left join c.ordemServico os ");
		query.append("where c.dataPagamento is null and c.empresa = :empresa and c.cancelada = false ");
		query.append("and (c.numeroDocumento = :numero or c.numeroNfe = :numero ");
		query.append("or c.numeroNfce = :numero or av.id = :numero ");
		query.append("or c.numeroOrdemServico = :numero or c.numeroCfe = :numero ");
		query.append("or c.numeroRps = :numero)");

		Query q = createQuery(query.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("numero", numero);

		return q.getResultList();

	}

	/**
	 * Settled counterpart. It compares numero with the document, NF-e, NFC-e and CF-e numbers, the
	 * sale helper id and the service order id.
	 */
	@Override
	public List<ContaPagarReceber> getContasBaixadasNumeroDocumentoOrigem(Long numero) {
		StringBuilder query = new StringBuilder();
		query.append("select c from ContaPagarReceber c ");
		query.append("left join c.auxiliarVenda av ");
		query.append("left join c.ordemServico os ");
		query.append("where c.dataPagamento is not null and c.empresa = :empresa and c.cancelada = false ");
		query.append("and (c.numeroDocumento = :numero or c.numeroNfe = :numero ");
		query.append("or c.numeroNfce = :numero or av.id = :numero ");
		query.append("or os.id = :numero or c.numeroCfe = :numero)");

		Query q = createQuery(query.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("numero", numero);

		return q.getResultList();

	}

	/**
	 * Paid PAGAR accounts settled with the issued cheque, in document number order, with no
	 * company condition.
	 */
	@Override
	public List<ContaPagarReceber> findContasPagasCheque(Cheque cheque) {
		String query = "select c from ContaPagarReceber c WHERE c.cheque = :cheque and c.dataPagamento is not null and c.tipo = :tipo and c.cancelada = false order by c.numeroDocumento";
		Query q = createQuery(query);
		q.setParameter("cheque", cheque);
		q.setParameter("tipo", PagarReceberEnum.PAGAR);

		return q.getResultList();
	}

	/**
	 * Live accounts of the cheque in the logged-in company, paid or open.
	 */
	@Override
	public List<ContaPagarReceber> getContasByCheque(Cheque cheque) {
		try {
			String query = "select c from ContaPagarReceber c where c.cheque = :cheque and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("cheque", cheque);

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para o cheque [" + cheque.getNumero() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Returns the newest live account created by reparcelling contaOrigem. Ordering by id
	 * descending with one row at most picks the highest id, so older reparcellings are ignored. No
	 * row gives null.
	 */
	@Override
	public ContaPagarReceber findContaReparcelamento(ContaPagarReceber contaOrigem) {
		try {
			String query = "select c from ContaPagarReceber c where c.contaOrigemReparcelamento = :contaOrigem and c.empresa = :empresa and c.cancelada = false order by c.id desc";
			Query q = createQuery(query);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("contaOrigem", contaOrigem);
			q.setMaxResults(1);
			return (ContaPagarReceber) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta de reparcelamento para a conta [" + contaOrigem.getNumDataDescricaoValor() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * As the one-argument form, but when contaAgrupada is given, accounts in that group are
	 * skipped. The <> comparison is not true for a null contaAgrupada, so when a group is given,
	 * only accounts in some other group can match.
	 */
	@Override
	public ContaPagarReceber findContaReparcelamento(ContaPagarReceber contaOrigem, ContasAgrupadas contaAgrupada) {
		try {

			StringBuilder sbQuery = new StringBuilder();

			sbQuery.append("SELECT c FROM ContaPagarReceber c ");
			sbQuery.append("WHERE ");
			sbQuery.append("c.contaOrigemReparcelamento = :contaOrigem ");
			sbQuery.append("AND c.empresa = :empresa ");
			sbQuery.append("AND c.cancelada = false ");
			if (contaAgrupada != null) {
				sbQuery.append("AND c.contaAgrupada <> :contaAgrupada ");
			}
			sbQuery.append("ORDER BY c.id DESC ");

			Query q = createQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("contaOrigem", contaOrigem);
			if (contaAgrupada != null) {
				q.setParameter("contaAgrupada", contaAgrupada);
			}

			q.setMaxResults(1);

			return (ContaPagarReceber) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta de reparcelamento para a conta [" + contaOrigem.getNumDataDescricaoValor() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Live accounts of the voucher in the logged-in company, ordered by instalment number.
	 */
	@Override
	public List<ContaPagarReceber> findAllVale(Vale vale) {
		TypedQuery<ContaPagarReceber> q = getEntityManager().createQuery("select c from ContaPagarReceber c where c.vale = :vale and c.empresa = :emp and c.cancelada = false order by c.vale, c.nrParcela",
				ContaPagarReceber.class);
		q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
		q.setParameter("vale", vale);
		return q.getResultList();
	}

	/**
	 * Unlike find, there is no catch and no refresh hint, so a missing id raises NoResultException
	 * to the caller.
	 */
	@Override
	public ContaPagarReceber getContasById(Long id) {
		TypedQuery<ContaPagarReceber> q = getEntityManager().createQuery("select c from ContaPagarReceber c where c.id = :id", ContaPagarReceber.class);
		q.setParameter("id", id);
		return q.getSingleResult();
	}

	/**
	 * Live accounts generated by one sale helper in the logged-in company.
	 */
	@Override
	public List<ContaPagarReceber> getContasAuxiliarVendas(AuxiliarVenda auxiliar) {
		try {
			String query = "select c from ContaPagarReceber c where c.auxiliarVenda = :auxiliar and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("auxiliar", auxiliar);
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para o auxiliar de vendas [" + auxiliar.getId() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Live accounts generated by the service order in the logged-in company.
	 */
	@Override
	public List<ContaPagarReceber> getContasOrdemServico(OrdemServico ordemServico) {
		try {
			String query = "select c from ContaPagarReceber c where c.ordemServico = :ordemServico and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("ordemServico", ordemServico);
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para a ordem de serviço [" + ordemServico.getNumeroDocumento() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Every cancelled account of the company, with no date limit.
	 */
	@Override
	public List<ContaPagarReceber> findContasCanceladasEmpresa(Empresa empresa) {
		String query = "select c from ContaPagarReceber c where c.empresa = :empresa and c.cancelada = true";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);

		return q.getResultList();
	}

	/**
	 * There is no cancelada condition, so cancelled accounts of the credit movement are returned
	 * too.
	 */
	@Override
	public List<ContaPagarReceber> getContasMovimentacaoCreditoEntrada(MovimentacaoCreditoEntrada mov, Empresa empresa) {
		try {
			Query q = createQuery("select c from ContaPagarReceber c where c.empresa = :empresa and c.valeCredito = :valeCredito");
			q.setParameter("empresa", empresa);
			q.setParameter("valeCredito", mov);

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para a movimentação de crédito de entrada (vale) [" + mov.getId() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Accounts of the return or exchange for the company, cancelled ones included.
	 */
	@Override
	public List<ContaPagarReceber> getContasDevolucaoTroca(DevolucaoTrocaProduto dev, Empresa empresa) {
		try {
			Query q = createQuery("select c from ContaPagarReceber c where c.empresa = :empresa and c.devolucaoTroca = :devolucaoTroca");
			q.setParameter("empresa", empresa);
			q.setParameter("devolucaoTroca", dev);

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta para a devolução/troca [" + dev.getId() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Cancelled accounts whose logged alteration date lies in the range, latest alteration first.
	 * The cast drops the time of day of the alteration before the comparison.
	 */
	@Override
	public List<ContaPagarReceber> findContasCanceladasPeriodoEmpresa(Date dataInicial, Date dataFinal, Empresa empresaLogada) {
		try {
			String query = "select c from ContaPagarReceber c where c.empresa = :empresa and c.cancelada = true and cast(c.log.dataAlteracao as date) between :dataInicial and :dataFinal "
					+ "order by c.log.dataAlteracao desc ";

			Query q = createQuery(query);
			q.setParameter("empresa", empresaLogada);
			q.setParameter("dataInicial", dataInicial);
			q.setParameter("dataFinal", dataFinal);

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma conta canceladas no período informado");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Live accounts of the fiscal coupon. Unlike the other list finders, this catch returns an
	 * empty list rather than null.
	 */
	@Override
	public List<ContaPagarReceber> getContasCupomFiscal(CupomFiscal cupom, Empresa empresa) {
		try {
			String query = "select c from ContaPagarReceber c where c.cupomFiscal = :cupom and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", empresa);
			q.setParameter("cupom", cupom);

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas vinculadas ao cupom informado");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Tells whether the customer has an open, non-cancelled RECEBER account that counts as overdue
	 * for credit sales.
	 */
	@Override
	public boolean temContaVencida(Empresa empresa, ClienteFornecedor cliente) {

		Calendar data = Calendar.getInstance();
		// The tolerance date is the current moment minus the configured number of days, and
		// getQtdDiasToleranciaCrediario must not be null. Example: 5 days on the 20th gives the
		// 15th at the current time of day.
		data.add(Calendar.DAY_OF_MONTH, -PreferenciaHelper.getPreferenciaEmpresaLogada().getQtdDiasToleranciaCrediario().intValue());
		Date dataTolerancia = data.getTime();

		StringBuilder sb = new StringBuilder();
		sb.append("select c ");
		sb.append("from ContaPagarReceber c ");
		sb.append("where c.empresa = :empresa and c.dataPagamento is null and c.cancelada = false ");

		// With tolerance on, both conditions apply. For a non-negative day count the tolerance
		// date is no later than today, so it is the tighter limit: on the 20th with 5 days, only
		// receivables due before the 15th make the customer overdue. With tolerance off, any open
		// receivable due before today counts.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirToleranciaCrediario()) {
			sb.append("and c.dataVencimento < cast(:diasTolerancia as date) ");
		}

		sb.append("and c.dataVencimento < cast(:dataAtual as date) ");
		sb.append("and c.clienteFornecedor = :cliente ");
		sb.append("and c.tipo = :tipo ");

		sb.append("order by c.numeroDocumento desc");

		String query = sb.toString();
		Query q = createQuery(query);

		q.setParameter("empresa", empresa);
		// Today at zeroed hours, so an account due today is not overdue.
		q.setParameter("dataAtual", DateHelper.zerarHoras(new Date()));
		q.setParameter("cliente", cliente);

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirToleranciaCrediario()) {
			q.setParameter("diasTolerancia", dataTolerancia);
		}

		q.setParameter("tipo", PagarReceberEnum.RECEBER);

		// Returns whether any row matched. The rows themselves are discarded.
		return !q.getResultList().isEmpty();
	}

	/**
	 * Live accounts of the service helper in the logged-in company.
	 */
	@Override
	public List<ContaPagarReceber> getContasAuxiliarServico(AuxiliarServico auxiliar) {
		try {
			String query = "select c from ContaPagarReceber c where c.auxiliarServico = :auxiliar and c.empresa = :empresa and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("auxiliar", auxiliar);
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas para o auxiliar de serviço [" + auxiliar.getId() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Open receivables of the customer, earliest due date first.
	 */
	@Override
	public List<ContaPagarReceber> findContasAReceberCliente(Empresa empresa, ClienteFornecedor cliente) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select c from ContaPagarReceber c ");
			sb.append("where c.empresa = :empresa and c.tipo = :tipo ");
			sb.append("and c.dataPagamento is null and c.cancelada = false ");
			sb.append("and c.clienteFornecedor = :cliente ");
			sb.append("order by c.dataVencimento");

			Query q = createQuery(sb.toString());

			q.setParameter("empresa", empresa);
			q.setParameter("tipo", PagarReceberEnum.RECEBER);
			q.setParameter("cliente", cliente);

			return q.getResultList();

		} catch (NoResultException e) {
			log.info("Não foi encontrado contas para o cliente [" + cliente.getNome() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Open receivables due before the moment of the call. The due date is compared with new Date()
	 * as is, not cast to date.
	 */
	@Override
	public List<ContaPagarReceber> findContasAReceberClienteVencidas(Empresa empresa, ClienteFornecedor cliente) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select c from ContaPagarReceber c ");
			sb.append("where c.empresa = :empresa and c.tipo = :tipo ");
			sb.append("and c.dataPagamento is null and c.cancelada = false ");
			sb.append("and c.clienteFornecedor = :cliente ");
			sb.append("and c.dataVencimento < :data ");
			sb.append("order by c.dataVencimento");

			Query q = createQuery(sb.toString());

			q.setParameter("empresa", empresa);
			q.setParameter("tipo", PagarReceberEnum.RECEBER);
			q.setParameter("cliente", cliente);
			q.setParameter("data", new Date());

			return q.getResultList();

		} catch (NoResultException e) {
			log.info("Não foi encontrado contas vencidas para o cliente [" + cliente.getNome() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Open receivables whose due date equals the Date of the call.
	 */
	@Override
	public List<ContaPagarReceber> findContasAReceberClienteVencemHoje(Empresa empresa, ClienteFornecedor cliente) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select c from ContaPagarReceber c ");
			sb.append("where c.empresa = :empresa and c.tipo = :tipo ");
			sb.append("and c.dataPagamento is null and c.cancelada = false ");
			sb.append("and c.clienteFornecedor = :cliente ");
			sb.append("and c.dataVencimento = :data ");
			sb.append("order by c.dataVencimento");

			Query q = createQuery(sb.toString());

			q.setParameter("empresa", empresa);
			q.setParameter("tipo", PagarReceberEnum.RECEBER);
			q.setParameter("cliente", cliente);
			q.setParameter("data", new Date());

			return q.getResultList();

		} catch (NoResultException e) {
			log.info("Não foi encontrado contas que vencem hoje para o cliente [" + cliente.getNome() + "]");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Reads only the due date, by id. Any failure, including no row, is logged as an error and
	 * yields null. A null argument fails on getId() inside the try and also ends in null.
	 */
	@Override
	public Date findDataVencimento(ContaPagarReceber contaPagarReceber) {
		try {
			Query query = createQuery("select v.dataVencimento from ContaPagarReceber v  where v.id = :ContaPagarReceber ");
			query.setMaxResults(1);
			query.setParameter("ContaPagarReceber", contaPagarReceber.getId());
			return (Date) query.getSingleResult();
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Settled card receivables outside groups, oldest payment first, optionally for one machine.
	 * When both dates are given, the payment date must lie between the bounds
	 * DateHelper.zerarHoras and ultimaHoras compute.
	 */
	@Override
	public List<ContaPagarReceber> getContasCartaoBaixadaPeriodo(Date dataInicial, Date dataFinal, MaquinaCartao maquinaCartao) {
		if (dataInicial != null && dataFinal != null) {
			dataInicial = DateHelper.zerarHoras(dataInicial);
			dataFinal = DateHelper.ultimaHoras(dataFinal);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("select c from ContaPagarReceber c where c.dataPagamento is not null and (c.formaPagamento = :credito or c.formaPagamento = :debito) and c.contaAgrupada is null and c.empresa = :empresa  ");

		if (dataInicial != null && dataFinal != null) {
			sb.append("and c.dataPagamento between :di and :df ");
		}

		if (maquinaCartao != null) {
			sb.append("and c.maquinaCartao = :maquinaCartao ");
		}

		sb.append("and c.tipo = :tipo ");

		sb.append(" order by c.dataPagamento");

		Query q = createQuery(sb.toString());

		if (dataInicial != null && dataFinal != null) {
			q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		}

		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

		if (maquinaCartao != null) {
			q.setParameter("maquinaCartao", maquinaCartao);
		}

		q.setParameter("tipo", PagarReceberEnum.RECEBER);
		q.setParameter("credito", FormaPagamentoEnum.CARTAOCREDITO);
		q.setParameter("debito", FormaPagamentoEnum.CARTAODEBITO);

		skipCache(q);
		return q.getResultList();
	}

	/**
	 * Same as findContasPendenteByTipo, with the payment form fixed to CREDIARIO. A null tipo
	 * still matches both types.
	 */
	@Override
	public List<ContaPagarReceber> findCrediarioPendente(Empresa empresaLogada, PagarReceberEnum tipo, ClienteFornecedor cliente) {

		StringBuilder sb = new StringBuilder();
		sb.append("select c from ContaPagarReceber c ");
		sb.append("where c.empresa = :empresa and c.dataPagamento is null and c.cancelada = false ");
		sb.append("and (c.tipo = cast(:tipo as integer) or cast(:tipo as integer) is null) ");
		sb.append("and c.formaPagamento = :crediario ");

		if (cliente != null) {
			sb.append(" and  c.clienteFornecedor = :cliente ");
		}

		sb.append("order by c.numeroDocumento desc");

		String query = sb.toString();
		Query q = createQuery(query);

		if (cliente != null) {
			q.setParameter("cliente", cliente);
		}

		q.setParameter("empresa", empresaLogada);
		q.setParameter("tipo", tipo);
		q.setParameter("crediario", FormaPagamentoEnum.CREDIARIO);

		return q.getResultList();

	}

	/**
	 * Live accounts of the logged-in company tied to the order payment form.
	 */
	@Override
	public List<ContaPagarReceber> findFormaPagamentoPedido(FormaPagamentoPedido formaPedido) {

		try {
			String query = "select c from ContaPagarReceber c where c.empresa = :empresa and c.formaPagamentoPedido = :forma and c.cancelada = false";
			Query q = createQuery(query);
			q.setParameter("forma", formaPedido);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return q.getResultList();
		} catch (NoResultException ne) {

			log.error(ne.getMessage());
			return null;
		}
	}

	/**
	 * Open receivable total of one customer, leaving out credit card and boleto forms, and zero
	 * when nothing matches. Example: open receivables of 100 in crediário, 50 in cash and 30 by
	 * boleto give 150.
	 */
	@Override
	public BigDecimal getTotalAReceberCliente(AuxiliarVenda aux, NotaFiscalConsumidor nfc) {

		TypedQuery<BigDecimal> q = getEntityManager().createQuery("select func('coalesce', sum(c.valor), 0) " + " from ContaPagarReceber c "
				+ " where c.tipo = :tipo " + " and c.cancelada = false and c.clienteFornecedor.id = :cliente " + " and c.empresa = :emp "
				+ " and c.dataPagamento is null and c.formaPagamento != :formaPagamentoCartao and c.formaPagamento != :formaPagamentoBoleto", BigDecimal.class);

		q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
		q.setParameter("tipo", PagarReceberEnum.RECEBER);
		q.setParameter("formaPagamentoCartao", FormaPagamentoEnum.CARTAOCREDITO);
		q.setParameter("formaPagamentoBoleto", FormaPagamentoEnum.BOLETO_BANCARIO);

		// The customer id comes from the sale helper when aux is given, otherwise from the NFC-e
		// recipient. When that customer is absent, null is bound. Since "= null" is never true in
		// SQL, no row matches and coalesce returns 0.
		if (aux != null) {
			if (aux.getClienteFornecedor() == null) {
				q.setParameter("cliente", null);
			} else {
				q.setParameter("cliente", aux.getClienteFornecedor().getId());
			}
		} else if (nfc != null) {
			if (nfc.getDestinatario() != null) {
				q.setParameter("cliente", nfc.getDestinatario().getId());
			} else {
				q.setParameter("cliente", null);
			}
		}

		return q.getSingleResult();
	}

	/**
	 * Looks up by numeroDocumento across all companies, cancelled accounts included. No row gives
	 * null with a warning. More than one row raises NonUniqueResultException to the caller.
	 */
	@Override
	public ContaPagarReceber findContaByNumeroDocumento(Long numeroDocumento) {
		try {
			TypedQuery<ContaPagarReceber> q = getEntityManager().createQuery("select c from ContaPagarReceber c where c.numeroDocumento = :numero", ContaPagarReceber.class);
			q.setParameter("numero", numeroDocumento);
			return q.getSingleResult();

		} catch (NoResultException e) {
			log.debug(e.getMessage(), e);
			log.warn("Não encontrado nenhuma conta para o número inforamdo");
			return null;
		}
	}

	/**
	 * Native dashboard query for open accounts of the given tipo due on the current date,
	 * excluding crediário and card forms. Each row holds id, document number, value, name, origin
	 * description and nature description, in that order. The name is nomeclifor when it is neither
	 * null nor empty, otherwise the linked customer's fantasy name. tipo must not be null, since
	 * its code is read.
	 */
	@Override
	public List<Object[]> findContasPagarReceberVencemHojePainelView(PagarReceberEnum tipo) {
		try {

			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT ");
			sbQuery.append("conta.id, ");
			sbQuery.append("conta.numeroDocumento, ");
			sbQuery.append("conta.valor, ");
			sbQuery.append("CASE ");
			sbQuery.append("WHEN conta.nomeclifor IS NOT NULL AND conta.nomeclifor <> '' THEN conta.nomeclifor ");
			sbQuery.append("ELSE cliente.nomefantasia ");
			sbQuery.append("END AS cliente, ");
			sbQuery.append("ori.descricao, ");
			sbQuery.append("natureza.descricao ");
			sbQuery.append("FROM ContaPagarReceber conta ");
			sbQuery.append("LEFT JOIN Natureza natureza ON conta.natureza_id = natureza.id ");
			sbQuery.append("LEFT JOIN ClienteFornecedor cliente ON cliente.id = conta.clientefornecedor_id ");
			sbQuery.append("LEFT JOIN origem ori on ori.id = conta.origem_id ");
			sbQuery.append("WHERE ");
			sbQuery.append("conta.empresa_id = ?empresa and conta.tipo = ?tipo ");
			sbQuery.append("AND conta.dataPagamento is null and conta.cancelada = false ");
			sbQuery.append("AND conta.dataVencimento = ?data ");

			// The crediário form is bound, while the two card forms are inlined as enum names. All
			// three compare against the stored enum name text.
			sbQuery.append("AND conta.formaPagamento <> ?forma ");
			sbQuery.append("AND conta.formaPagamento <>  '" + FormaPagamentoEnum.CARTAOCREDITO.name() + "'  ");
			sbQuery.append("AND conta.formaPagamento <>  '" + FormaPagamentoEnum.CARTAODEBITO.name() + "'  ");

			sbQuery.append("ORDER BY conta.dataVencimento");

			Query q = createNativeQuery(sbQuery.toString());

			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("tipo", tipo.getCodigo());
			q.setParameter("data", new Date());
			q.setParameter("forma", FormaPagamentoEnum.CREDIARIO.name());

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas que vencem hoje para a empresa [" + EmpresaHelper.getEmpresaLogada().getRazaoSocial() + "]");
			log.debug(e);
			return Collections.emptyList();
		}
	}

	/**
	 * Crediário counterpart: only RECEBER accounts paid by CREDIARIO and due today. It returns id,
	 * document number, value and name, with the same name rule as the query above.
	 */
	@Override
	public List<Object[]> findContasPagarReceberCrediarioVencemHojePainelView() {
		try {

			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT ");
			sbQuery.append("conta.id, ");
			sbQuery.append("conta.numeroDocumento, ");
			sbQuery.append("conta.valor, ");
			sbQuery.append("CASE ");
			sbQuery.append("WHEN conta.nomeclifor IS NOT NULL AND conta.nomeclifor <> '' THEN conta.nomeclifor ");
			sbQuery.append("ELSE clifor.nomefantasia ");
			sbQuery.append("END AS cliente ");
			sbQuery.append("FROM ContaPagarReceber conta ");
			sbQuery.append("LEFT JOIN ClienteFornecedor clifor ");
			sbQuery.append("ON conta.clientefornecedor_id = clifor.id ");
			sbQuery.append("WHERE ");
			sbQuery.append("conta.empresa_id = ?empresa and conta.tipo = ?tipo ");
			sbQuery.append("AND conta.dataPagamento is null and conta.cancelada = false ");
			sbQuery.append("AND conta.dataVencimento = ?data ");

			sbQuery.append("AND conta.formaPagamento = ?forma ");

			sbQuery.append("ORDER BY conta.dataVencimento");

			Query q = createNativeQuery(sbQuery.toString());

			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("tipo", PagarReceberEnum.RECEBER.getCodigo());
			q.setParameter("data", new Date());
			q.setParameter("forma", FormaPagamentoEnum.CREDIARIO.name());

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas que vencem hoje para a empresa [" + EmpresaHelper.getEmpresaLogada().getRazaoSocial() + "]");
			log.debug(e);
			return Collections.emptyList();
		}
	}

	/**
	 * Lists every account of the logged-in company, cancelled and settled ones included,
	 * optionally limited by registration date, earliest due first. Columns: id, tipo code,
	 * document number, value, due date, origin description, name, observation, cancelled flag and
	 * payment date. The name falls back to the customer only when nomeclifor is null, so an empty
	 * nomeclifor is returned as is.
	 */
	@Override
	public List<Object[]> findContasPagarReceberForSelectioDialog(Date dataInicial, Date dataFinal) {
		try {

			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT ");

			sbQuery.append("conta.id, ");
			sbQuery.append("conta.tipo, ");
			sbQuery.append("conta.numeroDocumento, ");
			sbQuery.append("conta.valor, ");
			sbQuery.append("conta.dataVencimento, ");
			sbQuery.append("ori.descricao, ");
			sbQuery.append("CASE ");
			sbQuery.append("WHEN conta.nomeclifor IS NOT NULL THEN conta.nomeclifor ");
			sbQuery.append("ELSE cliente.nomefantasia ");
			sbQuery.append("END AS cliente, ");
			sbQuery.append("conta.observacao, ");
			sbQuery.append("conta.cancelada, ");
			sbQuery.append("conta.datapagamento ");

			sbQuery.append("FROM ContaPagarReceber conta ");
			sbQuery.append("LEFT JOIN ClienteFornecedor cliente ON cliente.id = conta.clientefornecedor_id ");
			sbQuery.append("LEFT JOIN origem ori on ori.id = conta.origem_id ");
			sbQuery.append("WHERE ");
			sbQuery.append("conta.empresa_id = ?empresa ");

			// The date condition and its two bindings share the same test, so a single missing
			// date drops both.
			if (dataInicial != null && dataFinal != null) {
				sbQuery.append("AND conta.dataCadastro BETWEEN ?dataInicial AND ?dataFinal ");
			}

			sbQuery.append("ORDER BY conta.dataVencimento");

			Query q = createNativeQuery(sbQuery.toString());

			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			if (dataInicial != null && dataFinal != null) {
				q.setParameter("dataInicial", dataInicial);
				q.setParameter("dataFinal", dataFinal);
			}

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas para a empresa [" + EmpresaHelper.getEmpresaLogada().getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}
	
	// Contas Provisionadas
	private String getSQLPadraoForContasProvisionadasView() {
		// Builds the shared SELECT and FROM, without WHERE, for the provisioned and cancelled
		// views. Callers append joins, WHERE and ORDER BY. The string ends after the last join
		// with a trailing space, so further LEFT JOINs can follow before WHERE. The column order
		// is the row layout callers read by index, so inserting or moving a column shifts every
		// later index.
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT ");
		sbQuery.append("conta.id, ");
		sbQuery.append("conta.numerodocumento, ");
		sbQuery.append("conta.tipo, ");
		sbQuery.append("grupo.descricao, ");
		sbQuery.append("conta.datavencimento, ");
		// docorigem takes the first non-null number in this order: NF-e, NFC-e, sale helper, CT-e,
		// CF-e, service order, other document, RPS. Example: an account with numeronfe 10 and
		// numerocfe 20 shows 10.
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
		// Name of the customer linked to the account's card machine, reached through the
		// maquinacartao join and its clientefornecedor join. It is null when the account has no
		// machine.
		sbQuery.append("c.nomefantasia AS credenciadora, ");
		sbQuery.append("conta.valor, ");
		// Nulls count as zero. Example: valor 100, juros 2, multa 1 and desconto 5 give 98, and
		// valor 100 with the rest null gives 100.
		sbQuery.append("(coalesce(conta.valor,0) + coalesce(conta.juros,0) + coalesce(conta.multa,0) - coalesce(conta.desconto,0)) AS valortotal, ");
		sbQuery.append("conta.nrparcela, ");
		sbQuery.append("natureza.descricao, ");
		sbQuery.append("ori.descricao, ");
		sbQuery.append("conta.observacao, ");
		// Document number of the account this one was reparcelled from, found through the
		// self-join.
		sbQuery.append("contareparcela.numerodocumento, ");
		sbQuery.append("CASE ");
		// Emission date from the first non-null source: NF-e, NFC-e, RPS, service order, then
		// other document.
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
		// Here the linked customer's fantasy name wins when it is not empty, and nomeclifor is the
		// fallback. This is the opposite priority to the dashboard queries.
		sbQuery.append("CASE ");
		sbQuery.append("WHEN cliente.nomefantasia IS NOT NULL AND cliente.nomefantasia <> '' THEN cliente.nomefantasia ");
		sbQuery.append("ELSE conta.nomeclifor END AS nomeclifor, ");
		// Latest data_alteracao in the account's history, or null when it has none. The undated
		// cancelled view orders by this column.
		sbQuery.append("(select historico.data_alteracao from historicocontapagarreceber historico where historico.contapagarreceber_id = conta.id order by historico.data_alteracao desc limit 1) as ultima_alteracao, ");
		// Seven scalar subqueries, each returning the first transaction number from one source's
		// payment forms: sale helper, NFC-e, NF-e (matched by number), NFS-e, CT-e, service helper
		// and product return. They are wrapped in one parenthesised list aliased numeroTransacao,
		// and limit 1 keeps each subquery to a single value.
		sbQuery.append("(");
		sbQuery.append("(select formapagauxvenda.numeroTransacao from ecf.formapagamentoauxiliarvenda formapagauxvenda where formapagauxvenda.auxiliarvenda_id = conta.auxiliarvenda_id limit 1), ");
		sbQuery.append("(select formapagnfc.numeroTransacao from notafiscal.formapagamentonfc formapagnfc where formapagnfc.notafiscalconsumidor_id = conta.notafiscalconsumidor_id limit 1), ");
		sbQuery.append("(select formapagnf.numeroTransacao from notafiscal.formapagamentonf formapagnf where formapagnf.numero = conta.numeronfe limit 1), ");
		sbQuery.append("(select formapagnfs.numeroTransacao from notafiscal.formapagamentonfs formapagnfs where formapagnfs.notafiscalservico_id = conta.notafiscalservico_id limit 1), ");
		sbQuery.append("(select formapagcte.numeroTransacao from cte.formapagamentocte formapagcte where formapagcte.cte_id = conta.cte_id limit 1), ");
		sbQuery.append("(select formapagauxservico.numeroTransacao from notafiscal.formapagamentoauxiliarservico formapagauxservico where formapagauxservico.auxiliarservico_id = conta.auxiliarservico_id limit 1), ");
		sbQuery.append("(select formapagdevproduto.numeroTransacao from formapagamentodevolucaoproduto formapagdevproduto where formapagdevproduto.devolucaoproduto_id = conta.devolucaotroca_id limit 1)");
		sbQuery.append(") as numeroTransacao, ");
		sbQuery.append("conta.motivoCancelamento, ");
		sbQuery.append("coalesce(conta.desconto, 0) AS desconto ");
		sbQuery.append("FROM contapagarreceber conta ");
		sbQuery.append("LEFT JOIN grupodespesareceita grupo ON grupo.id = conta.grupodespesareceita_id ");
		sbQuery.append("LEFT JOIN clientefornecedor cliente ON cliente.id = conta.clientefornecedor_id ");
		sbQuery.append("LEFT JOIN natureza natureza ON natureza.id = conta.natureza_id ");
		sbQuery.append("LEFT JOIN usuario usuario ON usuario.id = conta.usuariocadastro_id ");
		sbQuery.append("LEFT JOIN contapagarreceber contareparcela ON contareparcela.id = conta.contaorigemreparcelamento_id ");
		sbQuery.append("LEFT JOIN maquinacartao maq on maq.id = conta.maquinacartao_id ");
		sbQuery.append("LEFT JOIN origem ori on ori.id = conta.origem_id ");
		sbQuery.append("LEFT JOIN clientefornecedor c on c.id = maq.clientefornecedor_id ");
		
		return sbQuery.toString();
	}

	/**
	 * Open, live, ungrouped accounts of the logged-in company for the provisioned view, with an
	 * optional due-date range, customer, filtro and payment form, earliest due first. filtro must
	 * not be null. Each placeholder is appended and bound under the same condition, so every ?name
	 * gets its value.
	 */
	@Override
	public List<Object[]> getContasPagarReceberForContasProvisionadasView(Date dataInicial, Date dataFinal, String filtro, ClienteFornecedor cliente, FormaPagamentoEnum formaPagamento) {
		try {
			
			if (dataInicial != null && dataFinal != null) {
				try {
					dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
					dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
				} catch (ParseException e) {
					log.info("Não foi possível tranformar a data do filtro!");
					log.debug(e);
				}

				Calendar c = Calendar.getInstance();
				c.setTime(dataFinal);
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);

				dataFinal = c.getTime();
			}
			
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSQLPadraoForContasProvisionadasView());
			
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.dataPagamento IS NULL ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			
			// Unless FormaPagamentoEnum.isCartaoCreditoOuDebito accepts the chosen form, accounts
			// linked to a card machine are left out.
			if (!FormaPagamentoEnum.isCartaoCreditoOuDebito(formaPagamento)) {
				sbQuery.append("AND conta.maquinaCartao_id IS NULL ");
			}
			
			if (dataInicial != null && dataFinal != null) {
				sbQuery.append("AND conta.datavencimento BETWEEN ?datainicial AND ?datafinal ");
			}

			if (cliente != null) {
				sbQuery.append("AND conta.clientefornecedor_id = ?cliente ");
			}

			// "Pagar" and "Receber" bind the tipo code further down. Any text other than the three
			// handled here adds no condition.
			if (filtro.equals("Pagar") || filtro.equals("Receber")) {
				sbQuery.append("AND conta.tipo = ?tipo ");
			} else if (filtro.equalsIgnoreCase("Vencidas")) {
				// The list sends "Vencidas" and the totals "VENCIDAS". The current date is inlined
				// as Date.toString() text and cast by the database.
				sbQuery.append("AND conta.datavencimento < CAST('" + new Date() + "' AS date) ");
			} else if (filtro.equals("Vincendas")) {
				sbQuery.append("AND conta.datavencimento = CAST(?dataatual AS date) ");
			}
			
			// The form is bound by enum name, the same text the inlined card names use elsewhere
			// in this class.
			if (formaPagamento != null) {
				sbQuery.append("AND conta.formapagamento = ?forma ");
			}
			
			sbQuery.append("AND conta.contaagrupada_id IS NULL ");
			sbQuery.append("ORDER BY conta.datavencimento");
			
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
			
			// Native columns store the tipo code, so getCodigo is bound rather than the enum.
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
			log.info("Não foi encontrado contas para a empresa [" + EmpresaHelper.getEmpresaLogada().getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Open accounts of the given company due on the current day, optionally for one customer,
	 * newest document number first.
	 */
	@Override
	public List<Object[]> getContasPagarReceberVencemHojeForContasProvisionadasView(Empresa empresa, ClienteFornecedor cliente) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasProvisionadasView());
			
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.dataPagamento IS NULL ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			// The placeholders datainicial and datafinal match the names the values are bound to
			// below.
			sbQuery.append("AND conta.datavencimento BETWEEN CAST(?datainicial AS date) AND CAST(?datafinal AS date) ");
	
			if (cliente != null) {
				sbQuery.append("AND conta.clienteFornecedor_id = ?cliente ");
			}
	
			sbQuery.append("ORDER BY conta.numeroDocumento DESC");
	
			Query query = createNativeQuery(sbQuery.toString());
	
			query.setParameter("empresa", empresa.getId());
			query.setParameter("datainicial", DateHelper.zerarHoras(new Date()));
			query.setParameter("datafinal", DateHelper.ultimaHoras(new Date()));
			
			if (cliente != null) {
				query.setParameter("cliente", cliente.getId());
			}
	
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas para a empresa [" + empresa.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Open accounts due before today's date. The current moment is cast to date, so accounts due
	 * today are not included.
	 */
	@Override
	public List<Object[]> getContasPagarReceberVencidasForContasProvisionadasView(Empresa empresaLogada, ClienteFornecedor cliente) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasProvisionadasView());
			
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.dataPagamento IS NULL ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			sbQuery.append("AND conta.datavencimento < CAST(?dataAtual AS date) ");
	
			if (cliente != null) {
				sbQuery.append("AND conta.clientefornecedor_id = ?cliente ");
			}
	
			sbQuery.append("ORDER BY conta.numeroDocumento DESC");
	
			Query query = createNativeQuery(sbQuery.toString());
	
			query.setParameter("empresa", empresaLogada.getId());
			query.setParameter("dataAtual", new Date());
			
			if (cliente != null) {
				query.setParameter("cliente", cliente.getId());
			}
	
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas para a empresa [" + empresaLogada.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Open accounts of the company by tipo, optionally for one customer, newest document number
	 * first.
	 */
	@Override
	public List<Object[]> getContasPagarReceberByTipoForContasProvisionadasView(Empresa empresaLogada, PagarReceberEnum tipo, ClienteFornecedor cliente) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasProvisionadasView());
			
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.dataPagamento IS NULL ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			sbQuery.append("AND (conta.tipo = CAST(?tipo AS integer) OR CAST(?tipo AS integer) IS NULL) ");
	
			if (cliente != null) {
				sbQuery.append("AND conta.clientefornecedor_id = ?cliente ");
			}
	
			sbQuery.append("ORDER BY conta.numeroDocumento DESC");
	
			Query query = createNativeQuery(sbQuery.toString());
	
			query.setParameter("empresa", empresaLogada.getId());
			// The code is bound, as in the other native queries; the cast to integer with an
			// IS NULL test lets a null tipo match every type.
			query.setParameter("tipo", tipo == null ? null : tipo.getCodigo());
			
			if (cliente != null) {
				query.setParameter("cliente", cliente.getId());
			}
	
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas para a empresa [" + empresaLogada.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Adds a join to ecf.auxiliarvenda after the shared joins so the sale helper id can be
	 * matched. numero is also compared with the document, NF-e, NFC-e, service order, CF-e and RPS
	 * numbers, so one value can hit accounts of several kinds.
	 */
	@Override
	public List<Object[]> getContasPagarReceberByNumeroDocumentoOrigemForContasProvisionadasView(Empresa empresa, Long numero) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasProvisionadasView());
			sbQuery.append("LEFT JOIN ecf.auxiliarvenda auxvenda ON auxvenda.id = conta.auxiliarvenda_id ");
			
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.dataPagamento IS NULL ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			sbQuery.append("AND (conta.numerodocumento = ?numero ");
			sbQuery.append("OR conta.numeronfe = ?numero ");
			sbQuery.append("OR conta.numeronfce = ?numero ");
			sbQuery.append("OR auxvenda.id = ?numero ");
			sbQuery.append("OR conta.numeroordemservico = ?numero ");
			sbQuery.append("OR conta.numerocfe = ?numero ");
			sbQuery.append("OR conta.numerorps = ?numero) ");
	
			sbQuery.append("ORDER BY conta.numeroDocumento DESC");
	
			Query query = createNativeQuery(sbQuery.toString());
	
			query.setParameter("empresa", empresa.getId());
			query.setParameter("numero", numero);
	
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas para a empresa [" + empresa.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Open members of one group, selected by group id, latest due date first.
	 */
	@Override
	public List<Object[]> getContasPagarReceberByContasAgrupadaForContasProvisionadasView(Empresa empresa, Long contaAgrupadaId) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasProvisionadasView());
	
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.dataPagamento IS NULL ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			sbQuery.append("AND conta.contaagrupada_id = ?contaAgrupada ");
	
			sbQuery.append("ORDER BY conta.datavencimento DESC");
	
			Query query = createNativeQuery(sbQuery.toString());
	
			query.setParameter("empresa", empresa.getId());
			query.setParameter("contaAgrupada", contaAgrupadaId);
	
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas para a empresa [" + empresa.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}
	
	/**
	 * Every cancelled account of the company, with no date limit.
	 */
	@Override
	public List<Object[]> getContasPagarReceberCanceladasForContasCanceladasView(Empresa empresaLogada) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasProvisionadasView());
			
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = true ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			// The ORDER BY uses the ultima_alteracao output column of the shared SELECT.
			sbQuery.append("ORDER BY ultima_alteracao DESC");

			Query query = createNativeQuery(sbQuery.toString());

			query.setParameter("empresa", empresaLogada.getId());

			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas canceladas para a empresa [" + empresaLogada.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}
	
	/**
	 * Cancelled accounts whose dataalteracao lies between the start of dataInicial's day and the
	 * end of dataFinal's day, as DateHelper computes them. Both dates must be given.
	 */
	@Override
	public List<Object[]> getContasPagarReceberCanceladasForContasCanceladasView(Date dataInicial, Date dataFinal, Empresa empresaLogada) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasProvisionadasView());
			
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = true ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			sbQuery.append("AND conta.dataalteracao BETWEEN ?datainicial AND ?datafinal ");

			sbQuery.append("ORDER BY conta.dataalteracao DESC");

			Query query = createNativeQuery(sbQuery.toString());

			query.setParameter("empresa", empresaLogada.getId());
			query.setParameter("datainicial", DateHelper.zerarHoras(dataInicial));
			query.setParameter("datafinal", DateHelper.ultimaHoras(dataFinal));

			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas canceladas para a empresa [" + empresaLogada.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}
	
	// Contas Baixadas
	private String getSQLPadraoForContasBaixadasView() {
		// Shared SELECT and FROM for the settled views, ending after the joins so callers can add
		// more joins before WHERE. The column order is the row layout callers index into, so
		// reordering columns shifts what callers read.
		StringBuilder sbQuery = new StringBuilder();
			
		sbQuery.append("SELECT ");
		sbQuery.append("conta.id, ");
		sbQuery.append("conta.tipo, ");
		sbQuery.append("conta.numerodocumento, ");
		// The name is nomeclifor when it is not null, otherwise the customer's fantasy name. An
		// empty nomeclifor is kept as is.
		sbQuery.append("CASE ");
		sbQuery.append("WHEN conta.nomeclifor IS NOT NULL THEN conta.nomeclifor ");
		sbQuery.append("ELSE cliente.nomefantasia ");
		sbQuery.append("END AS cliente, ");
		sbQuery.append("ori.descricao, ");
		// Same first-non-null document order as the provisioned view.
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
		// Plain addition with no coalesce, so a null juros or multa makes valortotal null, and
		// desconto is not subtracted. Example: 100 + 2 + 1 gives 103, while 100 + null + 1 gives
		// null.
		sbQuery.append("conta.valor + conta.juros + conta.multa AS valortotal, ");
		sbQuery.append("conta.formapagamento AS formapagamento, ");
		sbQuery.append("conta.valortaxamaquina, ");
		sbQuery.append("conta.valortaxaantecipacaomaquina ");
		sbQuery.append("FROM contapagarreceber conta ");
		sbQuery.append("LEFT JOIN clientefornecedor cliente ON cliente.id = conta.clientefornecedor_id ");
		sbQuery.append("LEFT JOIN natureza natureza ON natureza.id = conta.natureza_id ");
		sbQuery.append("LEFT JOIN usuario usuario ON usuario.id = conta.usuariocadastro_id ");
		sbQuery.append("LEFT JOIN contapagarreceber contareparcela ON contareparcela.id = conta.contaorigemreparcelamento_id ");
		// contabaixa is the row of table conta linked through contabaixa_id. Its description is
		// column 7 of the row, counting from 0.
		sbQuery.append("LEFT JOIN conta contabaixa ON contabaixa.id = conta.contabaixa_id ");
		sbQuery.append("LEFT JOIN origem ori on ori.id = conta.origem_id ");
		
		return sbQuery.toString();
	}

	/**
	 * All settled, live, ungrouped accounts of the company, oldest payment first.
	 */
	@Override
	public List<Object[]> getContasPagarReceberForContasBaixadasView(Empresa empresa) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasBaixadasView());
	
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			sbQuery.append("AND conta.datapagamento IS NOT NULL ");
			sbQuery.append("AND conta.contaagrupada_id IS NULL ");
			sbQuery.append("ORDER BY conta.datapagamento");
	
			Query query = createNativeQuery(sbQuery.toString());
	
			query.setParameter("empresa", empresa.getId());
	
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas para a empresa [" + empresa.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Settled-view rows of non-card accounts outside groups, oldest payment first. The rows are
	 * optionally limited to a payment range whose end is widened to 23:59:59 of the last day, and
	 * optionally by tipo code.
	 */
	@Override
	public List<Object[]> getContasPagarReceberByFiltrosForContasBaixadasView(Date dataInicial, Date dataFinal, Empresa empresa, PagarReceberEnum tipo, String numero) {
		try {
			
			if (dataInicial != null && dataFinal != null) {
				try {
					dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
					dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
				} catch (ParseException e) {
					log.info("Não foi possível tranformar a data do filtro!");
					log.debug(e);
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
			
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			sbQuery.append("AND conta.contaagrupada_id IS NULL ");
			sbQuery.append("AND conta.maquinaCartao_id IS NULL ");
			
			if (dataInicial != null && dataFinal != null) {
				sbQuery.append("AND conta.datapagamento BETWEEN ?datainicial AND ?datafinal ");
			}
			
			if (tipo != null) {
				sbQuery.append("AND conta.tipo = ?tipo ");
			}
			
			sbQuery.append("ORDER BY conta.datapagamento");
			
			Query query = createNativeQuery(sbQuery.toString());
			query.setParameter("empresa", empresa.getId());
			
			if (dataInicial != null && dataFinal != null) {
				query.setParameter("datainicial", dataInicial);
				query.setParameter("datafinal", dataFinal);
			}
			
			if (tipo != null) {
				query.setParameter("tipo", tipo.getCodigo());
			}
			
			return query.getResultList();
			
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas baixadas para a empresa [" + empresa.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Card-machine rows only, optionally for one machine and one tipo. With both dates given, the
	 * payment must lie in the widened range. Otherwise any payment date counts, but a payment date
	 * is still required.
	 */
	@Override
	public List<Object[]> getContasPagarReceberByFiltrosForContasCartaoBaixadasView(Date dataInicial, Date dataFinal, 
			Empresa empresa, PagarReceberEnum tipo, MaquinaCartao maquinaCartao) {
		
		try {
			
			if (dataInicial != null && dataFinal != null) {
				try {
					dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
					dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
				} catch (ParseException e) {
					log.info("Não foi possível tranformar a data do filtro!");
					log.debug(e);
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
			
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			sbQuery.append("AND conta.contaagrupada_id IS NULL ");
			sbQuery.append("AND conta.maquinaCartao_id IS NOT NULL ");
			
			if (maquinaCartao != null) {
				sbQuery.append("AND conta.maquinaCartao_id = ?maquinaCartao ");
			}
			
			// Each branch adds a condition on datapagamento, so unpaid card accounts never appear
			// in this view.
			if (dataInicial != null && dataFinal != null) {
				sbQuery.append("AND conta.datapagamento BETWEEN ?datainicial AND ?datafinal ");
			} else {
				sbQuery.append("AND conta.datapagamento is not null ");
			}
			
			if (tipo != null) {
				sbQuery.append("AND conta.tipo = ?tipo ");
			}
			
			sbQuery.append("ORDER BY conta.datapagamento");
			
			Query query = createNativeQuery(sbQuery.toString());
			query.setParameter("empresa", empresa.getId());
			
			if (maquinaCartao != null) {
				query.setParameter("maquinaCartao", maquinaCartao.getId());
			}
			
			if (dataInicial != null && dataFinal != null) {
				query.setParameter("datainicial", dataInicial);
				query.setParameter("datafinal", dataFinal);
			}
			
			if (tipo != null) {
				query.setParameter("tipo", tipo.getCodigo());
			}
			
			return query.getResultList();
			
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas baixadas para a empresa [" + empresa.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Settled, ungrouped accounts of the company, optionally limited to one tipo code.
	 */
	@Override
	public List<Object[]> getContasPagarReceberByTipoForContasBaixadasView(Empresa empresa, PagarReceberEnum tipo) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasBaixadasView());
	
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			sbQuery.append("AND conta.datapagamento IS NOT NULL ");
			sbQuery.append("AND conta.contaagrupada_id IS NULL ");
			
			if (tipo != null) {
				sbQuery.append("AND conta.tipo = ?tipo ");
			}
			
			sbQuery.append("ORDER BY conta.datapagamento");
	
			Query query = createNativeQuery(sbQuery.toString());
	
			query.setParameter("empresa", empresa.getId());
			
			if (tipo != null) {
				query.setParameter("tipo", tipo.getCodigo());
			}
	
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas baixadas para a empresa [" + empresa.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Settled members of one group, selected by group id, latest payment first. somenteCartao
	 * keeps only members tied to a card machine.
	 */
	@Override
	public List<Object[]> getContasPagarReceberByContasAgrupadaForContasBaixadasView(Empresa empresa, Long contaAgrupadaId, boolean somenteCartao) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasBaixadasView());
	
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			sbQuery.append("AND conta.datapagamento IS NOT NULL ");
			sbQuery.append("AND conta.contaagrupada_id = ?contaAgrupada ");
			
			if (somenteCartao) {
				sbQuery.append("AND conta.maquinacartao_id IS NOT NULL ");	
			}
	
			sbQuery.append("ORDER BY conta.datapagamento DESC");
	
			Query query = createNativeQuery(sbQuery.toString());
	
			query.setParameter("empresa", empresa.getId());
			query.setParameter("contaAgrupada", contaAgrupadaId);
	
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas para a empresa [" + empresa.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Adds joins to the sale helper and service order tables so numero can be matched against
	 * their ids, as well as against the document, NF-e, NFC-e and CF-e numbers.
	 */
	@Override
	public List<Object[]> getContasPagarReceberByNumeroDocumentoForContasBaixadasView(Empresa empresa, Long numero) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(this.getSQLPadraoForContasBaixadasView());

			sbQuery.append("LEFT JOIN ecf.auxiliarvenda auxvenda ON auxvenda.id = conta.auxiliarvenda_id ");
			sbQuery.append("LEFT JOIN ordemservico ordemservico ON ordemservico.id = conta.ordemservico_id ");
			
			sbQuery.append("WHERE ");
			sbQuery.append("conta.cancelada = false ");
			sbQuery.append("AND conta.empresa_id = ?empresa ");
			sbQuery.append("AND conta.datapagamento IS NOT NULL ");
			sbQuery.append("AND conta.contaagrupada_id IS NULL ");
			sbQuery.append("AND (conta.numerodocumento = ?numero ");
			sbQuery.append("OR conta.numeronfe = ?numero ");
			sbQuery.append("OR conta.numeronfce = ?numero ");
			sbQuery.append("OR conta.numerocfe = ?numero ");
			sbQuery.append("OR auxvenda.id = ?numero ");
			sbQuery.append("OR ordemservico.id = ?numero) ");

			sbQuery.append("ORDER BY conta.datapagamento DESC");

			Query query = createNativeQuery(sbQuery.toString());

			query.setParameter("empresa", empresa.getId());
			query.setParameter("numero", numero);

			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado contas para a empresa [" + empresa.getRazaoSocial() + "]");
			log.debug(e.getMessage(), e);
			return Collections.emptyList();
		}
	}
 
	/**
	 * Settled, non-cancelled members of a group, earliest due date first.
	 */
	@Override
	public List<ContaPagarReceber> findContasBaixadasByContasAgrupada(ContasAgrupadas contasAgrupadas) {
		String query = "select c from ContaPagarReceber c where c.contaAgrupada = :contaAgrupada and c.cancelada = false and c.dataPagamento IS NOT NULL order by c.dataVencimento";
		Query q = createQuery(query);
		q.setParameter("contaAgrupada", contasAgrupadas);
		return q.getResultList();
	}

	/**
	 * Next instalment-group number for the logged-in company: the current maximum plus one, or 1
	 * when no account has a group number yet, because MAX over no values is null. Example: a
	 * maximum of 41 gives 42.
	 */
	@Override
	public Long findProximoNumeroGrupoParcelas() {
	    Long nextNumber = 1L;
	    String q = "select max(c.numeroGrupoParcelas) from ContaPagarReceber c where c.empresa = :empresa ";
	    TypedQuery<Long> query = getEntityManager().createQuery(q, Long.class);
	    query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
	    
	    Long result = query.getSingleResult();
	    
	    if (result == null) {
	        return nextNumber;
	    }
	    
	    return result + nextNumber;
	}
}
