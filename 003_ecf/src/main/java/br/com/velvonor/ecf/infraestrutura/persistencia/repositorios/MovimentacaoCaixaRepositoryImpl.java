/*
 * Stores, looks up and totals the cash movements (MovimentacaoCaixa) of a caixa through the JPA
 * EntityManager inherited from EclipselinkRepository, and builds new movements from the documents
 * that move money through a caixa. Lookups bind one related entity, such as a sale, fiscal note,
 * account, voucher, cheque or service, and return one row, a list or null. Totals wrap SUM in
 * coalesce so that no match gives zero, split by tipoMovimentacao 'E' or 'S', and most of them
 * leave out rows whose status is 'E'. The balance methods add the caixa's opening value to an
 * entry total and subtract an exit total. Many queries read the logged-in caixa, company or
 * company preference from static helpers at call time. The gerarMovimentacao overloads funnel into
 * a single builder that ends in saveOrUpdate.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixaRepository;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * Repository implementation with no fields of its own: every method builds a new query on
 * getEntityManager() and uses the inherited log in its catch blocks, so each call sees the current
 * database and session state.
 */
public class MovimentacaoCaixaRepositoryImpl extends EclipselinkRepository implements MovimentacaoCaixaRepository{

	/**
	 * Picks the JPA operation from the id. A non-null id is taken to mean an existing row, so
	 * merge copies the state onto a managed instance. A null id means a new row, so persist makes
	 * this same object managed. The value merge returns is not kept, so the caller's reference is
	 * not made managed by the update path.
	 */
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(MovimentacaoCaixa modelo) {
		if(modelo.getId() != null){
			getEntityManager().merge(modelo);
		}else{
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(MovimentacaoCaixa modelo) {
		// EntityManager.remove accepts only managed instances, so the possibly detached argument
		// is swapped for the instance find loads by its id; if no row has that id, find returns
		// null and the removal cannot proceed.
		modelo = getEntityManager().find(MovimentacaoCaixa.class, modelo.getId());
		//Entidade está em modo managed, podemos removê-la
		getEntityManager().remove(modelo);
	}

	@Override
	public MovimentacaoCaixa find(Long id) {
		// Goes through JPQL instead of EntityManager.find, so an unknown id makes getSingleResult
		// throw NoResultException rather than return null.
		Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.id = :id");
		q.setParameter("id", id);
		
		return (MovimentacaoCaixa)q.getSingleResult();
	}

	@Override	
	public List<MovimentacaoCaixa> findAll() {
		// Every movement of every caixa and company, with no filter and no ordering.
		Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m");

		return q.getResultList();
	}

	@Override
	public BigDecimal getTotalEmCaixaFormas(Caixa caixa) {
		BigDecimal valorEntrada = getTotalEntradaSemEstornoCaixaFormas(caixa);
		BigDecimal valorSaida = getTotalSaidaSemEstornoCaixaFormas(caixa);

		// These guards keep the add and subtract below from failing with a NullPointerException if
		// either sum comes back null.
		if(valorEntrada == null) valorEntrada = BigDecimal.ZERO;
		if(valorSaida == null) valorSaida = BigDecimal.ZERO;

		BigDecimal valorTotal = valorEntrada;

		// With a null caixa the opening value cannot be read, so only the entry total is returned
		// and exits are not subtracted.
		if(caixa!=null){
			valorTotal = valorEntrada.add(caixa.getValorAbertura()).subtract(valorSaida);
		}

		return valorTotal;
	}

	@Override
	public BigDecimal getTotalEmCaixaGeral() {
		// Balance across all caixas with no opening value added. Both sums leave out status 'E'.
		// Example: entries 1000.00 and exits 400.00 give 600.00.
		BigDecimal valorEntrada = getTotalEntrada();
		BigDecimal valorSaida = getTotalSaida();

		if(valorEntrada == null) valorEntrada = BigDecimal.ZERO;
		if(valorSaida == null) valorSaida = BigDecimal.ZERO;

		BigDecimal valorTotal = valorEntrada;

		valorTotal = valorEntrada.subtract(valorSaida);

		return valorTotal;
	}

	@Override
	public BigDecimal getTotalEntradaCaixa() {
		// Sum of entries of the caixa returned by CaixaHelper.getCaixaUsuarioLogado(). Unlike
		// getTotalEntradaSemEstornoCaixa, this has no status filter, so rows with status 'E' are
		// included.
		StringBuilder sbQuery = new StringBuilder();
		// The EclipseLink FUNC call wraps the aggregate in coalesce because SUM over no rows is
		// null; with it, an empty caixa gives 0.
		sbQuery.append("SELECT FUNC('coalesce', SUM(m.valor), 0) "); 
		sbQuery.append("FROM MovimentacaoCaixa m " ); 
		sbQuery.append("WHERE m.tipoMovimentacao = 'E' " ); 
		sbQuery.append("AND  m.caixa = :caixa");
		
		TypedQuery<BigDecimal> q = getEntityManager()
				.createQuery(sbQuery.toString(), BigDecimal.class);
		q.setParameter("caixa", CaixaHelper.getCaixaUsuarioLogado());
		
		return q.getSingleResult();
	}
	
	@Override
	public BigDecimal getTotalEntrada() {
		// Entries across every caixa, leaving out status 'E'. Under SQL three-valued logic,
		// "status <> 'E'" also drops rows whose status is null.
		TypedQuery<BigDecimal> q = getEntityManager()
				.createQuery("select func('coalesce', sum(m.valor), 0) "
						+ " from MovimentacaoCaixa m "
						+ " where m.tipoMovimentacao = 'E' and m.status <> 'E'", BigDecimal.class);

		return q.getSingleResult();
	}
	
	@Override
	public BigDecimal getTotalSaidaCaixa() {
		// Exit counterpart of getTotalEntradaCaixa: the logged caixa only, with status 'E' rows
		// still counted.
		TypedQuery<BigDecimal> q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) "
				+ " from MovimentacaoCaixa m "
				+ " where m.tipoMovimentacao = 'S' "
				+ " and m.caixa = :caixa", BigDecimal.class);
		q.setParameter("caixa", CaixaHelper.getCaixaUsuarioLogado());
		
		return q.getSingleResult();
	}

	@Override
	public BigDecimal getTotalSaida() {
		// Exits across every caixa, leaving out status 'E'. It supplies the exit side of
		// getTotalEmCaixaGeral.
		TypedQuery<BigDecimal> q = getEntityManager()
				.createQuery("select func('coalesce', sum(m.valor), 0) "
						+ " from MovimentacaoCaixa m "
						+ " where m.tipoMovimentacao = 'S' and m.status <> 'E' ", BigDecimal.class);

		return q.getSingleResult();
	}

	@Override
	public BigDecimal getTotalEntradaSemEstornoCaixaFormas(Caixa caixa) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT func('coalesce', sum(m.valor), 0) ");
		sbQuery.append("FROM MovimentacaoCaixa m ");
		// LEFT JOINs keep movements that have no credit entry; for those rows fc is null, and the
		// "fc.forma is null" branch lets them through.
		sbQuery.append("LEFT JOIN MovimentacaoCreditoEntrada me ON m.movimentacaoCreditoValeEntrada = me ");
		sbQuery.append("LEFT JOIN FormaPagamentoCreditoCliente fc ON me.formaPagto = fc ");
		sbQuery.append("WHERE m.tipoMovimentacao = 'E' ");
		// Card, food voucher and other forms missing from this list are not counted. A row with a
		// null formaPagamento is counted.
		sbQuery.append("and (m.formaPagamento = :DINHEIRO OR m.formaPagamento = :CHEQUE OR m.formaPagamento = :VALE OR m.formaPagamento = :CREDITOCLIENTE OR m.formaPagamento = :DUPLICATA OR m.formaPagamento = :CREDIARIO OR m.formaPagamento = :BOLETO OR m.formaPagamento = :OUTROS OR m.formaPagamento IS NULL) ");
		sbQuery.append("and (fc.forma = :DINHEIRO or fc.forma = :CHEQUE or fc.forma is null) ");
		sbQuery.append("and m.status <> 'E' ");
		sbQuery.append("and m.caixa = :caixa ");

		// Each named placeholder in the string needs a matching setParameter before execution, and
		// a name that does not appear in the query is rejected. Keep the bindings below in step
		// with the OR list above.
		TypedQuery<BigDecimal> q = getEntityManager().createQuery(sbQuery.toString(), BigDecimal.class);
		q.setParameter("caixa", caixa);

		q.setParameter("DINHEIRO", FormaPagamentoEnum.DINHEIRO);
		q.setParameter("CHEQUE", FormaPagamentoEnum.CHEQUE);
		q.setParameter("VALE", FormaPagamentoEnum.VALE);
		q.setParameter("CREDITOCLIENTE", FormaPagamentoEnum.CREDITOCLIENTE);
		q.setParameter("DUPLICATA", FormaPagamentoEnum.DUPLICATA);
		q.setParameter("CREDIARIO", FormaPagamentoEnum.CREDIARIO);
		// The placeholder is named BOLETO, but the enum constant bound to it is BOLETO_BANCARIO.
		q.setParameter("BOLETO", FormaPagamentoEnum.BOLETO_BANCARIO);
		q.setParameter("OUTROS", FormaPagamentoEnum.OUTROS);
		
		return q.getSingleResult();
	}
	
	@Override
	public BigDecimal getTotalSaidaSemEstornoCaixaFormas(Caixa caixa) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT func('coalesce', sum(m.valor), 0) ");
		sbQuery.append("FROM MovimentacaoCaixa m ");
		sbQuery.append("LEFT JOIN MovimentacaoCreditoEntrada me ON m.movimentacaoCreditoValeEntrada = me ");
		sbQuery.append("LEFT JOIN FormaPagamentoCreditoCliente fc ON me.formaPagto = fc ");
		sbQuery.append("WHERE m.tipoMovimentacao = 'S' ");
		sbQuery.append("and (m.formaPagamento = :DINHEIRO OR m.formaPagamento = :CHEQUE OR m.formaPagamento = :VALE OR m.formaPagamento = :CREDITOCLIENTE OR m.formaPagamento = :DUPLICATA OR m.formaPagamento = :CREDIARIO OR m.formaPagamento = :OUTROS OR m.formaPagamento IS NULL) ");
		sbQuery.append("and (fc.forma = :DINHEIRO or fc.forma = :CHEQUE or fc.forma is null) ");
		sbQuery.append("and m.status <> 'E' ");
		sbQuery.append("and m.caixa = :caixa ");

		TypedQuery<BigDecimal> q = getEntityManager().createQuery(sbQuery.toString(), BigDecimal.class);
		q.setParameter("caixa", caixa);

		// There is no BOLETO binding here because the query has no BOLETO placeholder; binding an
		// unused name would make setParameter fail.
		q.setParameter("DINHEIRO", FormaPagamentoEnum.DINHEIRO);
		q.setParameter("CHEQUE", FormaPagamentoEnum.CHEQUE);
		q.setParameter("VALE", FormaPagamentoEnum.VALE);
		q.setParameter("CREDITOCLIENTE", FormaPagamentoEnum.CREDITOCLIENTE);
		q.setParameter("DUPLICATA", FormaPagamentoEnum.DUPLICATA);
		q.setParameter("CREDIARIO", FormaPagamentoEnum.CREDIARIO);
		q.setParameter("OUTROS", FormaPagamentoEnum.OUTROS);

		return q.getSingleResult();
	}
	
	@Override
	public BigDecimal getTotalSaidaSemEstornoCaixa() {
		TypedQuery<BigDecimal> q = getEntityManager()
				.createQuery("select COALESCE(sum(m.valor),0) from MovimentacaoCaixa m "
						+ "where m.tipoMovimentacao = 'S' and m.status <> 'E' and m.caixa.id = :caixa", BigDecimal.class);
		
		q.setParameter("caixa", CaixaHelper.getCaixaUsuarioLogado().getId());

		return q.getSingleResult();
	}

	@Override
	public MovimentacaoCaixa findByAuxiliarVenda(AuxiliarVenda venda) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.auxiliarVenda = :venda");
			q.setParameter("venda", venda);
			
			return (MovimentacaoCaixa)q.getSingleResult();
		}catch(NoResultException e) {
			// venda.getId() is read only to build the message, so the argument must be non-null on
			// this path.
			log.info("Nenhuma movimentação no caixa encontrada referente ao auxiliar de venda num. " + venda.getId());
			log.debug(e);
			return null;
		}catch (NonUniqueResultException ex) {
			log.warn("Mais de uma movimentação no caixa encontrada referente ao auxiliar de venda num. " + venda.getId() + ", porém deveria ter encontrado somente uma. Verifique se não existem movimentações duplicadas!");
			log.debug(ex);
			return null;
		}
	}
	
	@Override
	public List<MovimentacaoCaixa> movsByAuxiliarVenda(AuxiliarVenda venda) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.auxiliarVenda = :venda");
			q.setParameter("venda", venda);

			return q.getResultList(); 
		}catch(NoResultException e) {
			log.info("Não foram encontradas movimentações no caixa referente ao auxiliar de venda num. " + venda.getId());
			log.debug(e);
			return Lists.newArrayList();
		}
	}
	
	@Override
	public List<MovimentacaoCaixa> findMovimentacaoAdiantamentoByParcelaPagamentoContaGourmet(FormaPagamentoContaGourmet formaContaGourmet) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.formaPagamentoAdiantamento = :forma");
			q.setParameter("forma", formaContaGourmet);

			return q.getResultList(); 
		}catch(NoResultException ne) {
			log.info("Não foram encontradas movimentações no caixa referente ao adiantamento da conta gourmet");
			log.debug(ne);
			return Lists.newArrayList();
		}
	}
	
	@Override
	public MovimentacaoCaixa findByNota(NotaFiscal nota) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.vendaNota = :vendaNota and m.duplicataNota is null");
			q.setParameter("vendaNota", nota);
			
			return (MovimentacaoCaixa)q.getSingleResult();
		}catch(Exception e) {
			return null;
		}
	}
	
	@Override
	public MovimentacaoCaixa findByContasPagarReceber(ContaPagarReceber conta) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.contaPagarReceber = :conta and m.status <> 'E' order by m.id desc");
			q.setParameter("conta", conta);
			q.setMaxResults(1);

			return (MovimentacaoCaixa)q.getSingleResult();

		}catch(NoResultException e) {
			return null;
		}
	}
	
	@Override
	public List<MovimentacaoCaixa> findByContasPagarReceberList(ContaPagarReceber conta) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.contaPagarReceber = :conta "
					+ " and m.status <> 'E' and m.status <> 'CA' order by m.id desc");
			q.setParameter("conta", conta);

			return (List<MovimentacaoCaixa>) q.getResultList();

		}catch(NoResultException e) {
			return null;
		}
	}
	
	@Override
	public MovimentacaoCaixa findByTrocoContasPagarReceber(ContaPagarReceber conta) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.contaPagarReceber = :conta and m.status = 'TR' order by m.id desc");
			q.setParameter("conta", conta);
			q.setMaxResults(1);
			
			return (MovimentacaoCaixa)q.getSingleResult();
		}catch(NoResultException e) {
			log.info("Nenhuma movimentação no caixa encontrada referente ao troco da conta pgar/receber. " + conta.getNumeroDocumento());
			log.debug(e);
			return null;
		}
	}
	
	@Override
	public List<MovimentacaoCaixa> findByNotaList(NotaFiscal nota) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.vendaNota = :vendaNota and m.duplicataNota is null");
			q.setParameter("vendaNota", nota);
			
			return q.getResultList();
		}catch(NoResultException e) {
			log.info("Não foram encontradas movimentações no caixa referente a NF-e num. " + nota.getNotaFiscalId().getNumero());
			log.debug(e);
			return Lists.newArrayList();
		}
	}
	
	@Override  
	public List<MovimentacaoCaixa> findByNotaConsumidor(NotaFiscalConsumidor nota) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.notaConsumidor = :notaConsumidor");
			q.setParameter("notaConsumidor", nota);

			return q.getResultList(); 
		}catch(NoResultException e) {
			log.info("Não foram encontradas movimentações no caixa referente a NFC-e num. " + nota.getNumero());
			log.debug(e);
			return Lists.newArrayList();
		}
	}
	
	@Override
	public MovimentacaoCaixa findByNotaCompra(NotaFiscalEntrada nota) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.notaCompra = :notaCompra");
			q.setParameter("notaCompra", nota);
			
			return (MovimentacaoCaixa)q.getSingleResult();
		}catch(NoResultException e) {
			log.info("Nenhuma movimentação no caixa encontrada referente a nota fiscal de compra num. " + nota.getNumero());
			log.debug(e);
			return null;
		}catch (NonUniqueResultException ex) {
			log.warn("Mais de uma movimentação no caixa encontrada referente a nota fiscal de compra num. " + nota.getNumero() + ", porém deveria ter encontrado somente uma. Verifique se não existem movimentações duplicadas!");
			log.debug(ex);
			return null;
		}
	}
	
	@Override
	public MovimentacaoCaixa findByMovimentacaoBancaria(MovimentacaoBancaria movBancaria) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.movimentacaoBancaria = :movBancaria");
			q.setParameter("movBancaria", movBancaria);
			
			return (MovimentacaoCaixa)q.getSingleResult();
		}catch(NoResultException e) {
			return null;
		}
	}
	
	@Override
	public List<MovimentacaoCaixa> findByOrdemServico(OrdemServico ordemServico) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.ordemServico = :ordemServico");
			q.setParameter("ordemServico", ordemServico);

			return q.getResultList();

		}catch(NoResultException e) {
			log.info("Não foram encontradas movimentações no caixa referente a ordem de serviço num. " + ordemServico.getNumeroOrdem());
			log.debug(e);
			return Lists.newArrayList();
		}
	}
	
	@Override
	public List<MovimentacaoCaixa> findByDevolucaoTroca(DevolucaoTrocaProduto devolucaoTroca) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.devolucaoTrocaProduto = :devolucao");
			q.setParameter("devolucao", devolucaoTroca);
			
			return q.getResultList();

		}catch(NoResultException e) {
			log.info("Não foram encontradas movimentações no caixa referente a devolução/troca num. " + devolucaoTroca.getId());
			log.debug(e);
			return Lists.newArrayList();
		}
	}
	
	@Override
	public List<MovimentacaoCaixa> findAllByCupomFiscal(CupomFiscal cupom) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.cupomFiscal = :cupomFiscal");
			q.setParameter("cupomFiscal", cupom);
			
			return q.getResultList();

		}catch(NoResultException e) {
			log.info("Não foram encontradas movimentações no caixa referente ao cupom fiscal num. " + cupom.getNumero());
			log.debug(e);
			return Lists.newArrayList();
		}
	}
	
	@Override
	public MovimentacaoCaixa findByDuplicataNota(DuplicataPagaNota duplicataNota) {
		try {
			Query q = getEntityManager().createQuery("select M from MovimentacaoCaixa m where m.duplicataNota = :duplicataNota");
			q.setParameter("duplicataNota", duplicataNota);
			
			return (MovimentacaoCaixa)q.getSingleResult();
		}catch(NoResultException e) {
			log.info("Nenhuma movimentação no caixa encontrada referente a duplicata paga.");
			log.debug(e);	
			return null;
		}catch (NonUniqueResultException ex) {
			log.warn("Mais de uma movimentação no caixa encontrada referente duplicata paga. , porém deveria ter encontrado somente uma. Verifique se não existem movimentações duplicadas!");
			log.debug(ex);
			return null;
		}
	}
	
	@Override
	public List<MovimentacaoCaixa> findAllByCaixa(Caixa caixa) {
		Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.caixa = :caixa order by m.id");
		q.setParameter("caixa", caixa);
		
		return q.getResultList();
	}
	
	@Override
	public List<MovimentacaoCaixa> findAllByCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal) {
		Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m "
				+ "where m.caixa = :caixa "+(PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos() ? ("and m.movimentacaoExtorno is null ") : "")+""
				+ "and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) order by m.id DESC");
		q.setParameter("caixa", caixa);
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		
		// The inherited refreshCache is applied to the built query before getResultList runs it.
		refreshCache(q);
		
		return q.getResultList();
	}
	
	@Override
	public List<MovimentacaoCaixa> findAllByCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal, List<FormaPagamentoEnum> formaPg) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("select m from MovimentacaoCaixa m where m.caixa = :caixa ");
		sbQuery.append("and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) ");
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos()) {
			sbQuery.append("and m.movimentacaoExtorno is null ");
		}
		// The leading space keeps this clause from running into the optional extorno clause or the
		// date clause.
		sbQuery.append(" and m.formaPagamento in :formaPg order by m.id DESC");
		
		Query q = getEntityManager().createQuery(sbQuery.toString());
		q.setParameter("caixa", caixa);
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("formaPg", formaPg);
		
		refreshCache(q);
		
		return q.getResultList();
	}

	@Override
	public BigDecimal getTotalEntradaCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal, List<FormaPagamentoEnum> formaPg) {
		Query q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m "
				+ "where m.caixa = :caixa and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) "
				+ "  and m.tipoMovimentacao = 'E' and m.status <> 'E'"
				+ (PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos() ? (" and m.movimentacaoExtorno is null ") : "")
				+ "	 and m.formaPagamento in :formaPg");
		q.setParameter("caixa", caixa);
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("formaPg", formaPg);
		
		return (BigDecimal)q.getSingleResult();
	}
	
	@Override
	public BigDecimal getTotalEntradaCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal) {
		Query q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m "
				+ "where m.caixa = :caixa and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal)"
				+ (PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos() ? (" and m.movimentacaoExtorno is null ") : "")
				+ "   and m.tipoMovimentacao = 'E' and m.status <> 'E'");
		q.setParameter("caixa", caixa);
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);

		return (BigDecimal)q.getSingleResult();
	}

	@Override
	public BigDecimal getTotalSaidaCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal, List<FormaPagamentoEnum> formaPg) {
		Query q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m "
				+ "where m.caixa = :caixa and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) "
				+ "  and m.tipoMovimentacao = 'S' and m.status <> 'E'"
				+ (PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos() ? (" and m.movimentacaoExtorno is null ") : "")
				+ "  and m.formaPagamento in :formaPg");
		q.setParameter("caixa", caixa);
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("formaPg", formaPg);
		
		return (BigDecimal)q.getSingleResult();
	}
	
	@Override	
	public BigDecimal getTotalSaidaCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal) {
		Query q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m "
				+ "where m.caixa = :caixa and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal)"
				+ (PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos() ? (" and m.movimentacaoExtorno is null ") : "")
				+ " and m.tipoMovimentacao = 'S' and m.status <> 'E'");
		q.setParameter("caixa", caixa);
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);

		return (BigDecimal)q.getSingleResult();
	}

	@Override
	public BigDecimal getTotalEntradaCaixaPeriodoMotivo(Caixa caixa, Date dtInicial, Date dtFinal, String motivo, List<FormaPagamentoEnum> formaPg) {
		Query q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m "
				+ "where m.caixa = :caixa and UPPER(m.motivo) like :motivo and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) "
				+ "and m.tipoMovimentacao = 'E' and m.status <> 'E'"
				+ (PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos() ? (" and m.movimentacaoExtorno is null ") : "")
				+ "   and m.formaPagamento in :formaPg");
		q.setParameter("caixa", caixa);
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("motivo", "%"+motivo.toUpperCase()+"%");
		q.setParameter("formaPg", formaPg);
		
		return (BigDecimal)q.getSingleResult();
	}
	
	@Override
	public BigDecimal getTotalEntradaCaixaPeriodoMotivo(Caixa caixa, Date dtInicial, Date dtFinal, String motivo) {
		Query q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m where m.caixa = :caixa and UPPER(m.motivo) like :motivo "
				+ (PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos() ? (" and m.movimentacaoExtorno is null ") : "")
				+ " and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) and m.tipoMovimentacao = 'E' and m.status <> 'E'");
		q.setParameter("caixa", caixa);
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("motivo", "%"+motivo.toUpperCase()+"%");
		
		return (BigDecimal)q.getSingleResult();
	}
	
	@Override
	public BigDecimal getTotalSaidaCaixaPeriodoMotivo(Caixa caixa, Date dtInicial, Date dtFinal, String motivo) {
		// Each fragment ends in "and ", so the pieces appended below chain into a valid WHERE
		// clause.
		String s = "select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m where m.caixa = :caixa and "+(PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos() ? " m.movimentacaoExtorno is null and " : "");
		if(motivo.equalsIgnoreCase("DINHEIRO")) {
			s += "(UPPER(m.motivo) like :motivo OR UPPER(m.motivo) like :troco ) and ";
		}else {
			s += "UPPER(m.motivo) like :motivo and ";
		}
		s += "(cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) and m.tipoMovimentacao = 'S' and m.status <> 'E'";
		Query q = getEntityManager().createQuery(s);
		System.err.println(s);
		q.setParameter("caixa", caixa);
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("motivo", "%"+motivo.toUpperCase()+"%");
		// The :troco placeholder exists only in the DINHEIRO version of the string, so it is bound
		// under the same test; binding it otherwise would fail.
		if(motivo.equalsIgnoreCase("DINHEIRO")) {
			q.setParameter("troco", "%TROCO%");
		}
		System.err.println(q);
		return (BigDecimal)q.getSingleResult();
	}

	@Override
	public BigDecimal getTotalEntradaPeriodoMotivoUsuario(Date dtInicial, Date dtFinal, String motivo, Usuario usuario) {
		Query q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m where m.caixa.usuario = :usuario and UPPER(m.motivo) like :motivo and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) and m.tipoMovimentacao = 'E' and m.status <> 'E'");
		q.setParameter("usuario", usuario);
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("motivo", "%"+motivo.toUpperCase()+"%");

		return (BigDecimal)q.getSingleResult();
	}
	
	@Override
	public BigDecimal getTotalSaidaPeriodoMotivoUsuario(Date dtInicial, Date dtFinal, String motivo, Usuario usuario) {
		// Exit counterpart of getTotalEntradaPeriodoMotivo: type 'S', grouped through
		// m.caixa.usuario.
		Query q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m where m.caixa.usuario = :usuario and UPPER(m.motivo) like :motivo and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) and m.tipoMovimentacao = 'S' and m.status <> 'E'");
		q.setParameter("usuario", usuario);
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("motivo", "%"+motivo.toUpperCase()+"%");

		return (BigDecimal)q.getSingleResult();
	}
	
	@Override
	public BigDecimal getTotalEntradaPeriodoMotivo(Date dtInicial, Date dtFinal, String motivo) {
		Query q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m where UPPER(m.motivo) like :motivo and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) and m.tipoMovimentacao = 'E' and m.status <> 'E'");
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("motivo", "%"+motivo.toUpperCase()+"%");

		return (BigDecimal)q.getSingleResult();
	}
	
	@Override
	public BigDecimal getTotalSaidaPeriodoMotivo(Date dtInicial, Date dtFinal, String motivo) {
		Query q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m where UPPER(m.motivo) like :motivo and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) and m.tipoMovimentacao = 'S' and m.status <> 'E'");
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("motivo", "%"+motivo.toUpperCase()+"%");

		return (BigDecimal)q.getSingleResult();
	}
	
	@Override
		public List<MovimentacaoCaixa> findAllPeriodo(Usuario usuario, Date dtInicial, Date dtFinal) {
			StringBuilder sb = new StringBuilder();
			
			sb.append("select m from MovimentacaoCaixa m ");
			sb.append("where m.caixa.empresa = :empresa ");
			// The clause and its binding at the second check test the same condition, because a
			// placeholder without a value, or a value without a placeholder, makes the query fail.
			if(usuario != null) {
				sb.append("and (m.caixa.usuario = :usuario) ");
			}
			sb.append("and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) ");
			sb.append("order by m.id DESC");
			
			Query q = getEntityManager().createQuery(sb.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("dtInicial", dtInicial);
			q.setParameter("dtFinal", dtFinal);
			if(usuario != null) {
				q.setParameter("usuario", usuario);
			}
			refreshCache(q);
			
			return q.getResultList();
	}
	
	@Override
	public List<MovimentacaoCaixa> findAllPeriodo(Usuario usuario, Date dtInicial, Date dtFinal, List<FormaPagamentoEnum> formaPg) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("select m from MovimentacaoCaixa m ");
		sb.append("where m.caixa.empresa = :empresa ");
		if(usuario != null) {
			sb.append("and (m.caixa.usuario = :usuario) ");
		}
		sb.append(" and (cast(m.dataMovimentacao as date) BETWEEN :dtInicial and :dtFinal) ");
		sb.append("   and m.formaPagamento in :formaPg");
		sb.append(" order by m.id DESC");
		
		Query q = getEntityManager().createQuery(sb.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("formaPg", formaPg);
		if(usuario != null) {
			q.setParameter("usuario", usuario);
		}
		
		return q.getResultList();
	}
	
	@Override
	public MovimentacaoCaixa gerarMovimentacao(DuplicataPagaNota duplicataNota, NotaFiscal nota, NotaFiscalConsumidor nfc, NotaFiscalEntrada notaCompra,
			Character tipoFaturamento, BigDecimal valorMovimentacao, String motivo, MovimentacaoCaixa extorno, String status, Caixa caixa,
			ContaPagarReceber conta, MovimentacaoBancaria movimentacaoBancaria, ContasAgrupadas contasAgrupadas, AuxiliarVenda auxiliarVenda,
			OrdemServico ordemServico, MovimentacaoCreditoEntrada movimentacaoCreditoValeEntrada, DevolucaoTrocaProduto devolucaoTrocaProduto,
			FormaPagamentoEnum formaPagamento, Cte cte, NotaFiscalServico nfs, AuxiliarServico auxiliarServico, CupomFiscal cupomFiscal) {
		
		return gerarMovimentacao(duplicataNota, nota, nfc, notaCompra, tipoFaturamento, valorMovimentacao, motivo,
				extorno, status, caixa, conta, movimentacaoBancaria, contasAgrupadas, new Date(), null, null,
				auxiliarVenda, ordemServico, movimentacaoCreditoValeEntrada, devolucaoTrocaProduto, formaPagamento,
				cte, nfs, auxiliarServico, cupomFiscal);
	}
	
	/**
	 * Goes through the overload above, so the movement also gets the current time and no vale or
	 * salario.
	 */
	@Override
	public MovimentacaoCaixa gerarMovimentacao(DuplicataPagaNota duplicataNota, NotaFiscal nota, NotaFiscalConsumidor nfc, NotaFiscalEntrada notaCompra,
			Character tipoFaturamento, BigDecimal valorMovimentacao, String motivo, MovimentacaoCaixa extorno, String status, Caixa caixa,
			ContaPagarReceber conta, MovimentacaoBancaria movimentacaoBancaria, ContasAgrupadas contasAgrupadas, AuxiliarVenda auxiliarVenda,
			OrdemServico ordemServico, MovimentacaoCreditoEntrada movimentacaoCreditoValeEntrada, DevolucaoTrocaProduto devolucaoTrocaProduto,
			FormaPagamentoEnum formaPagamento, Cte cte, NotaFiscalServico nfs, AuxiliarServico auxiliarServico, CupomFiscal cupomFiscal, FormaPagamentoContaGourmet forma) {
		
		// MovimentacaoCaixa has no column for the conta gourmet payment form, so the other arguments are forwarded.
		return gerarMovimentacao(duplicataNota, nota, nfc, notaCompra, tipoFaturamento, valorMovimentacao, motivo,
				extorno, status, caixa, conta, movimentacaoBancaria, contasAgrupadas, auxiliarVenda, ordemServico,
				movimentacaoCreditoValeEntrada, devolucaoTrocaProduto, formaPagamento, cte, nfs, auxiliarServico, cupomFiscal);
	}
	
	@Override
	public MovimentacaoCaixa gerarMovimentacao(DuplicataPagaNota duplicataNota, NotaFiscal nota, NotaFiscalConsumidor nfc, NotaFiscalEntrada notaCompra,
			Character tipoFaturamento, BigDecimal valorMovimentacao, String motivo, MovimentacaoCaixa extorno, String status, Caixa caixa,
			ContaPagarReceber conta, MovimentacaoBancaria movimentacaoBancaria, ContasAgrupadas contasAgrupadas,
			Date dataMovimentacao, Vale vale, LancamentoSalario salario, AuxiliarVenda auxiliarVenda,
			OrdemServico ordemServico, MovimentacaoCreditoEntrada movimentacaoCreditoValeEntrada, DevolucaoTrocaProduto devolucaoTrocaProduto,
			FormaPagamentoEnum formaPagamento, Cte cte, NotaFiscalServico nfs, AuxiliarServico auxiliarServico, CupomFiscal cupomFiscal) {
		// Full builder: copies every argument onto a new MovimentacaoCaixa and saves it. Any link
		// may be null, and one movement can point at several documents at once.
		MovimentacaoCaixa movimentacao = new MovimentacaoCaixa();
		movimentacao.setCaixa(caixa);						
		movimentacao.setDuplicataNota(duplicataNota);	
		movimentacao.setMotivo(motivo);
		movimentacao.setMovimentacaoExtorno(extorno);
		movimentacao.setStatus(status);
		movimentacao.setTipoMovimentacao(tipoFaturamento);
		movimentacao.setValor(valorMovimentacao);		
		movimentacao.setVendaNota(nota);					
		movimentacao.setContaPagarReceber(conta);	
		movimentacao.setMovimentacaoBancaria(movimentacaoBancaria);
		movimentacao.setContasAgrupadas(contasAgrupadas);
		movimentacao.setDataMovimentacao(dataMovimentacao);	
		movimentacao.setVale(vale);
		movimentacao.setLancamentoSalario(salario);
		
		// Runs after setDuplicataNota above, so that for an account tied to a duplicata the
		// DuplicataPagaNota found by the service replaces the duplicataNota argument. When the
		// service finds none, the argument stays in place.
		if(conta != null && conta.getDuplicataNota() != null) {
			// The service is created on each call rather than held by the repository.
			DuplicataPagaNotaService serviceDuplicata = new DuplicataPagaNotaService();
			DuplicataPagaNota dpn = serviceDuplicata.findByDuplicataNota(conta.getDuplicataNota());
			
			if(dpn != null)
				movimentacao.setDuplicataNota(dpn);
		}
			
		movimentacao.setAuxiliarVenda(auxiliarVenda);
		movimentacao.setNotaConsumidor(nfc);
		movimentacao.setNotaCompra(notaCompra);
		movimentacao.setOrdemServico(ordemServico);
		movimentacao.setDevolucaoTrocaProduto(devolucaoTrocaProduto);
		movimentacao.setMovimentacaoCreditoValeEntrada(movimentacaoCreditoValeEntrada);
		movimentacao.setFormaPagamento(formaPagamento);
		movimentacao.setCte(cte);
		movimentacao.setNfs(nfs);
		movimentacao.setAuxiliarServico(auxiliarServico);
		movimentacao.setCupomFiscal(cupomFiscal);
		
		// A freshly built movement with no id takes the persist branch of saveOrUpdate, so the
		// returned object is the instance the EntityManager now manages.
		saveOrUpdate(movimentacao);
		
		return movimentacao;
	}
	
	@Override
	public MovimentacaoCaixa findByContasAgrupadas(ContasAgrupadas contasAgrupadas) {
		try {
			Query q = getEntityManager().createQuery("select c from MovimentacaoCaixa c where c.contasAgrupadas = :contasAgrupadas and c.status <> 'E' and c.status <> 'CA' order by c.id desc");
			q.setParameter("contasAgrupadas", contasAgrupadas);
			q.setMaxResults(1);
			
			return (MovimentacaoCaixa)q.getSingleResult();
		}catch (NoResultException e) {
			return null;
		}
	}
	
	@Override
	public MovimentacaoCaixa findByTrocoContasAgrupadas(ContasAgrupadas contasAgrupadas) {
		try {
			Query q = getEntityManager().createQuery("select c from MovimentacaoCaixa c where c.contasAgrupadas = :contasAgrupadas and c.status = 'TR' order by c.id desc");
			q.setParameter("contasAgrupadas", contasAgrupadas);
			q.setMaxResults(1);
			
			return (MovimentacaoCaixa)q.getSingleResult();
		}catch (NoResultException e) {
			return null;
		}
	}

	@Override
	public List<MovimentacaoCaixa> findAllMovimentacao() {
		Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m "
				+ "inner join Caixa c on c.id = m.caixa.id "
				+ "where m.dataMovimentacao >= CURRENT_DATE "
				+ "and c.aberto is true "
				+ "order by m.id ");

		return  q.getResultList();
	}

	@Override
	public BigDecimal getTotaisCaixasSaida() {
		Query q = getEntityManager().createQuery("select sum(m.valor) from MovimentacaoCaixa m "
				+ "inner join Caixa c on c.id = m.caixa.id "
				+ "where m.dataMovimentacao >= CURRENT_DATE "
				+ "and c.aberto is true "
				+ "and m.tipoMovimentacao = 'S'");
		
		return q.getSingleResult() != null ? (BigDecimal)q.getSingleResult() : BigDecimal.ZERO;
	}
	
	@Override
	public BigDecimal getTotaisCaixasEntrada() {
		Query q = getEntityManager().createQuery("select sum(m.valor) from MovimentacaoCaixa m "
				+ "inner join Caixa c on c.id = m.caixa.id "
				+ "where m.dataMovimentacao >= CURRENT_DATE "
				+ "and c.aberto is true "
				+ "and m.tipoMovimentacao = 'E'");
		
		return q.getSingleResult() != null ? (BigDecimal)q.getSingleResult() : BigDecimal.ZERO;
	}

	@Override
	public List<MovimentacaoCaixa> findByVale(Vale vale) {
		try {
			Query q = getEntityManager().createQuery("select c from MovimentacaoCaixa c where c.vale = :vale order by c.id desc");
			q.setParameter("vale", vale);
			
			
			return (List<MovimentacaoCaixa>)q.getResultList();
		}catch (NoResultException e) {
			return null;
		}
	}

	@Override
	public MovimentacaoCaixa findBySalario(LancamentoSalario salario) {
		try {
			Query q = getEntityManager().createQuery("select c from MovimentacaoCaixa c where c.lancamentoSalario = :lancamentoSalario order by c.id desc");
			q.setParameter("lancamentoSalario", salario);
			
			
			return (MovimentacaoCaixa)q.getSingleResult();
		}catch (NoResultException e) {
			return null;
		}
	}
	
	@Override
	public MovimentacaoCaixa findByChequeRecebido(ChequeRecebido chequeRecebido) {
		Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.chequeRecebido = :chequeRecebido");
		q.setParameter("chequeRecebido", chequeRecebido);
		
		if(q.getResultList().isEmpty()) {
			return null;
		}else {
			return (MovimentacaoCaixa) q.getSingleResult();
		}
	}
	
	@Override
	public MovimentacaoCaixa findByContaChequeRecebido(ChequeRecebido chequeRecebido) {
		Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.contaPagarReceber.chequeRecebido = :chequeRecebido and m.caixa = :caixa");
		q.setParameter("chequeRecebido", chequeRecebido);
		q.setParameter("caixa", CaixaHelper.getCaixaUsuarioLogado());
		
		if(q.getResultList().isEmpty()) {
			return null;
		}else {
			return (MovimentacaoCaixa) q.getSingleResult();
		}
	}
	
	@Override
	public MovimentacaoCaixa findByCreditoOrVale(MovimentacaoCreditoEntrada valeSelecionado) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.movimentacaoCreditoValeEntrada = :valeSelecionado");
			q.setParameter("valeSelecionado", valeSelecionado);
			
			return (MovimentacaoCaixa)q.getSingleResult();
		}catch(NoResultException e) {
			log.info("Nunhuma movimentação no caixa encontrada para o crédito de entrada " + valeSelecionado.getId());
			log.debug(e);
			return null;	
		}catch (NonUniqueResultException ex) {
			log.warn("Mais de uma movimentação no caixa encontrada referente ao credito de entrada num. " + valeSelecionado.getId() + ", porém deveria ter encontrado somente uma. Verifique se não existem movimentações duplicadas!");
			log.debug(ex);
			return null;
		}
	}
	
	@Override
	public void gerarMovimentacaoChequeRecebido(DuplicataPagaNota duplicataNota, NotaFiscal nota, Character tipoFaturamento,
			BigDecimal valorMovimentacao, String motivo, MovimentacaoCaixa extorno, String status, Caixa caixa,
			ContaPagarReceber conta, MovimentacaoBancaria movimentacaoBancaria, ContasAgrupadas contasAgrupadas,
			ChequeRecebido chequeRecebido) {
		
		MovimentacaoCaixa movimentacao = new MovimentacaoCaixa();			
		movimentacao.setCaixa(caixa);						
		movimentacao.setDuplicataNota(duplicataNota);	
		movimentacao.setMotivo(motivo);
		movimentacao.setMovimentacaoExtorno(extorno);
		movimentacao.setStatus(status);
		movimentacao.setTipoMovimentacao(tipoFaturamento);
		movimentacao.setValor(valorMovimentacao);		
		movimentacao.setVendaNota(nota);					
		movimentacao.setContaPagarReceber(conta);	
		movimentacao.setMovimentacaoBancaria(movimentacaoBancaria);
		movimentacao.setContasAgrupadas(contasAgrupadas);
		movimentacao.setDataMovimentacao(new Date());				
		movimentacao.setChequeRecebido(chequeRecebido);
		
		// Same override as in gerarMovimentacao: a DuplicataPagaNota found through the account
		// replaces the duplicataNota argument.
		if(conta != null && conta.getDuplicataNota() != null) {
			DuplicataPagaNotaService serviceDuplicata = new DuplicataPagaNotaService();
			DuplicataPagaNota dpn = serviceDuplicata.findByDuplicataNota(conta.getDuplicataNota());
			
			if(dpn != null)
				movimentacao.setDuplicataNota(dpn);
		}
		
		saveOrUpdate(movimentacao);
	}
	
	@Override
	public List<MovimentacaoCaixa> findByConhecimentoTransporte(Cte cte) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.cte = :cte");
			q.setParameter("cte", cte);
			
			return q.getResultList();
		}catch(NoResultException e) {
			log.info("Nenhuma movimentação no caixa encontrada para o CT-e num " + cte.getNumero());
			log.debug(e);
			return null;
		}catch (NonUniqueResultException ex) {
			log.warn("Mais de uma movimentação no caixa encontrada referente ao CT-e num. " + cte.getNumero() + ", porém deveria ter encontrado somente uma. Verifique se não existem movimentações duplicadas!");
			log.debug(ex);
			return null;
		}
	}
	
	@Override
	public BigDecimal getTotalEntradaSemEstornoCaixa() {
		TypedQuery<BigDecimal> q = getEntityManager().createQuery("select func('coalesce', sum(m.valor), 0) "
				+ " from MovimentacaoCaixa m "
				+ " where m.tipoMovimentacao = 'E' "
				+ " and m.status <> 'E' and m.caixa = :caixa", BigDecimal.class);
		q.setParameter("caixa", CaixaHelper.getCaixaUsuarioLogado());

		return q.getSingleResult();
	}
	
	@Override
	public BigDecimal getTotalEmCaixa() {
		Caixa c =  CaixaHelper.getCaixaUsuarioLogado();

		BigDecimal valorEntrada = getTotalEntradaSemEstornoCaixa();
		BigDecimal valorSaida = getTotalSaidaSemEstornoCaixa();

		if(valorEntrada == null) valorEntrada = BigDecimal.ZERO;
		if(valorSaida == null) valorSaida = BigDecimal.ZERO;

		BigDecimal valorTotal = valorEntrada;

		// Without a logged caixa only the entry total is returned, and the opening value and exits
		// are skipped.
		if(c!=null){
			valorTotal = valorEntrada.add(c.getValorAbertura()).subtract(valorSaida);
		}
		
		return  valorTotal;
	}
	
	@Override 
	public List<MovimentacaoCaixa> findByNotaServico(NotaFiscalServico nfs) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.nfs = :nfs");
			q.setParameter("nfs", nfs);
			
			return q.getResultList();
		}catch(NoResultException e) {
			log.info("Não foram encontradas movimentações no caixa para a NFS-e num " + nfs.getNumeroRps());
			log.debug(e);
			return Lists.newArrayList();
		}
	}
	
	@Override
	public List<MovimentacaoCaixa> findByAuxiliarServico(AuxiliarServico auxiliarServico) {
		try {
			Query q = getEntityManager().createQuery("select m from MovimentacaoCaixa m where m.auxiliarServico = :auxliarServico");
			q.setParameter("auxliarServico", auxiliarServico);
			
			return q.getResultList();
		}catch(NoResultException e) { 
			log.info("Não foram encontradas movimentações no caixa para o auxiliar de serviço num " + auxiliarServico.getNumero());
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public BigDecimal getTotalEmCaixaCheque(Caixa caixa) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT func('coalesce', sum(m.valor), 0) ");
		sbQuery.append("FROM MovimentacaoCaixa m ");
		sbQuery.append("LEFT JOIN MovimentacaoCreditoEntrada me ON m.movimentacaoCreditoValeEntrada = me ");
		sbQuery.append("LEFT JOIN FormaPagamentoCreditoCliente fc ON me.formaPagto = fc ");
		sbQuery.append("WHERE m.tipoMovimentacao = 'E' ");
		sbQuery.append("and m.formaPagamento = :CHEQUE ");
		sbQuery.append("and (fc.forma = :CHEQUE or fc.forma is null) ");
		sbQuery.append("and m.status <> 'E' ");
		sbQuery.append("and m.caixa = :caixa ");

		TypedQuery<BigDecimal> q = getEntityManager().createQuery(sbQuery.toString(), BigDecimal.class);
		q.setParameter("caixa", caixa);

		q.setParameter("CHEQUE", FormaPagamentoEnum.CHEQUE);

		return q.getSingleResult();
	}
	
	@Override
	public List<Object[]> exportacaoMovimentacoesCSV(Date dtInicial, Date dtFinal) {
		StringBuilder sbQuery = new StringBuilder();
		
		// The opening parenthesis closes after the last branch's WHERE clause, so the final order
		// by sorts the combined result by movement id and then dataVencimento.
		sbQuery.append("(SELECT to_char(n.dataemissao, 'DD/MM/YYYY HH24:MI:SS') as data, m.id as movimentacao, caixa.id as n_caixa, us.nome as usuariomovimentacao, ");
		// Accepts 'e'/'E' and 's'/'S'. When no caixa movement is joined, the bank movement's
		// ENTRADA or SAIDA decides, and the label falls back to Entrada. Status V becomes Venda,
		// TR becomes Troco, and anything else, including null, becomes Venda.
		sbQuery.append("case m.tipomovimentacao when 'e' then 'Entrada' when 'E' then 'Entrada' when 's' then 'Saída' when 'S' then 'Saída' else case mb.status when 'ENTRADA' then 'Entrada' when 'SAIDA' then 'Saída' else 'Entrada' end end as tipomovimentacao, case m.status when 'V' then 'Venda' when 'TR' then 'Troco' else 'Venda' end as status, "); 
		// Installment number, due date and amount are filled only for card credit, crediário,
		// duplicata and boleto forms, and are null for the rest.
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN cpr.nrparcela else null end as numeroParcela, ");
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN to_char(cpr.datavencimento, 'DD/MM/YYYY') else null end as dataVencimento, ");
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN cpr.valor else null end as valorParcela, ");
		sbQuery.append("n.numero as numeroDocumento, p.codigointerno as codigo, i.descricaoproduto as produto, und.sigla as unidade, cast(i.quantidade as numeric(10,2)) as quantidade, cast(i.valorunitario as numeric(10,2)) as valorUnitario, ");
		sbQuery.append("cast(i.valordesconto as numeric(10,2)) as desconto, cast(i.valoroutros as numeric(10,2)) as acrescimo, cast(i.valortotal as numeric(10,2)) as valorVenda, f.nome as vendedor, 'NFC-e' AS tipoDocumento, ");
		// The reason falls back from the movement's motivo to the account's observacao and then to
		// a generated label such as "NFC-e: Nº" followed by the number and series.
		sbQuery.append("case when m.motivo is not null then m.motivo when cpr.observacao is not null then cpr.observacao else CONCAT('NFC-e: Nº', n.numero, ' Série: ', n.serie) end as motivo, case fpn.forma when 'DINHEIRO' then 'Dinheiro' ");
		sbQuery.append("when 'CARTAODEBITO' then 'Cartão de Débito' when 'CARTAOCREDITO' then 'Cartão de Crédito' when 'CREDIARIO' then 'Crediário' when 'CHEQUE' then 'Cheque' when 'VALEALIMENTACAO' then 'Vale Alimentação' ");
		sbQuery.append("when 'VALEREFEICAO' then 'Vale Refeição' when 'CREDITOCLIENTE' then 'Crédito de Cliente' when 'VALE' then 'Vale' when 'OUTROS' then 'Outros' when 'DUPLICATA' then 'Duplicata' ");
		sbQuery.append("when 'TICKET' then 'Ticket' when 'BOLETO_BANCARIO' then 'Boleto Bancário' when 'SEM_PAGAMENTO' then 'Sem pagamento' else fpn.forma end AS forma_pagamento, ");
		sbQuery.append("CASE fpn.forma WHEN 'CARTAODEBITO' then 'Débito' WHEN 'CARTAOCREDITO' then 'Crédito' else null end as creditodebito, maquinacartao.descricao as maquina, cb.descricao as conta, cf.nomefantasia as nomeFantasia, cf.razaosocial as razaoSocial, ");
		sbQuery.append("d.descricao as departamento, sd.descricao as subdepartamento, ");
		// Commission is the seller's percentage applied to the item total. Example: comissao 3 on
		// an item total of 200.00 gives 6.00, cast to numeric(10,2).
		sbQuery.append("cast(f.comissao*i.valortotal/100 as numeric(10,2)) as comissao ");		
		sbQuery.append("FROM notafiscal.notafiscalconsumidor n ");
		sbQuery.append("LEFT  JOIN caixa on caixa.id = n.caixaaberto_id ");
		sbQuery.append("LEFT  JOIN usuario us on n.usuariocadastro_id = us.id ");
		sbQuery.append("LEFT  JOIN usuario u on u.id = caixa.usuario_id ");
		sbQuery.append("LEFT  JOIN empresa e ON n.empresa_id = e.id ");
		// The inner joins on items and payment forms produce one row for each item and form pair.
		// Example: two items paid in two forms give four rows, and several installments or
		// movements multiply them again.
		sbQuery.append("INNER JOIN notafiscal.itemnotafiscalconsumidor i ON n.id = i.notafiscalconsumidor_id ");
		sbQuery.append("INNER JOIN notafiscal.formapagamentonfc fpn on fpn.notafiscalconsumidor_id = n.id ");
		sbQuery.append("LEFT  JOIN produto p ON p.id = i.produto_id ");
		sbQuery.append("LEFT  JOIN unidademedida und on und.id = p.unidademedidacomercial_id ");
		sbQuery.append("LEFT  JOIN funcionario f ON n.vendedorfuncionario_id = f.id ");
		sbQuery.append("LEFT  JOIN clientefornecedor cf ON n.destinatario_id = cf.id ");
		sbQuery.append("LEFT  JOIN maquinacartao on maquinacartao.id = fpn.maquinacartao_id ");
		sbQuery.append("LEFT  JOIN contapagarreceber cpr on n.id = cpr.notafiscalconsumidor_id ");
		sbQuery.append("LEFT  JOIN movimentacaocaixa m on m.contapagarreceber_id = cpr.id ");
		sbQuery.append("LEFT  JOIN movimentacaobancaria mb ON mb.contapagarreceber_id = cpr.id ");
		sbQuery.append("LEFT  JOIN conta cb ON cb.id = cpr.contabaixa_id ");
		sbQuery.append("LEFT  JOIN departamento d ON d.id = p.departamento_id ");
		sbQuery.append("LEFT  JOIN subdepartamento sd ON sd.id = p.subdepartamento_id ");
		// Only notes whose codigoretorno is '100' or '150', or that have no codigoretorno and
		// tipoEmissao '9', are exported; notes flagged contabil are left out.
		sbQuery.append("WHERE (n.codigoretorno IN ('100', '150') ");
		sbQuery.append("or (n.codigoretorno is null and n.tipoEmissao='9')) ");
		// Both date bounds and the company id use EclipseLink's ?name native parameters, so the
		// single bindings at the end serve every branch.
		sbQuery.append("AND (n.dataemissao::DATE BETWEEN ?dataInicial AND ?dataFinal) ");
		sbQuery.append("AND n.contabil is false AND n.empresa_id = ?empresa ");

		sbQuery.append("UNION ALL ");

		sbQuery.append("SELECT  to_char(n.dataemissao, 'DD/MM/YYYY HH24:MI:SS') as data, m.id as movimentacao, caixa.id as n_caixa, us.nome as usuariomovimentacao, "); 
		sbQuery.append("case m.tipomovimentacao when 'e' then 'Entrada' when 'E' then 'Entrada' when 's' then 'Saída' when 'S' then 'Saída' else  case mb.status when 'ENTRADA' then 'Entrada' when 'SAIDA' then 'Saída' else 'Entrada' end end as tipomovimentacao, case m.status when 'V' then 'Venda' when 'TR' then 'Troco' else 'Venda' end as status, ");  
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN cpr.nrparcela else null end as numeroParcela, ");
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN to_char(cpr.datavencimento, 'DD/MM/YYYY') else null end as dataVencimento, ");
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN cpr.valor else null end as valorParcela, ");
		sbQuery.append("n.numero as numeroDocumento, p.codigointerno as codigo, i.descricaoproduto as produto, und.sigla as unidade, cast(i.quantidade as numeric(10,2)) as quantidade, cast(i.valorunitario as numeric(10,2)) as valorUnitario, ");
		sbQuery.append("cast(i.valordesconto as numeric(10,2)) as desconto, cast(i.valoroutros as numeric(10,2)) as acrescimo, cast(i.valortotal as numeric(10,2)) as valorVenda, f.nome as vendedor, 'NF-e' AS tipoDocumento, ");
		sbQuery.append("case when m.motivo is not null then m.motivo when cpr.observacao is not null then cpr.observacao else CONCAT('NF-e: Nº', n.numero, ' Série: ', n.serie) end as motivo, case fpn.forma when 'DINHEIRO' then 'Dinheiro' ");
		sbQuery.append("when 'CARTAODEBITO' then 'Cartão de Débito' when 'CARTAOCREDITO' then 'Cartão de Crédito' when 'CREDIARIO' then 'Crediário' when 'CHEQUE' then 'Cheque' when 'VALEALIMENTACAO' then 'Vale Alimentação' ");
		sbQuery.append("when 'VALEREFEICAO' then 'Vale Refeição' when 'CREDITOCLIENTE' then 'Crédito de Cliente' when 'VALE' then 'Vale' when 'OUTROS' then 'Outros' when 'DUPLICATA' then 'Duplicata' ");
		sbQuery.append("when 'TICKET' then 'Ticket' when 'BOLETO_BANCARIO' then 'Boleto Bancário' when 'SEM_PAGAMENTO' then 'Sem pagamento' else fpn.forma end AS forma_pagamento, ");
		sbQuery.append("CASE fpn.forma WHEN 'CARTAODEBITO' then 'Débito' WHEN 'CARTAOCREDITO' then 'Crédito' else null end as creditodebito, maquinacartao.descricao as maquina, cb.descricao as conta, cf.nomefantasia as nomeFantasia, cf.razaosocial as razaoSocial, "); 
		sbQuery.append("d.descricao as departamento, sd.descricao as subdepartamento, ");
		sbQuery.append("cast(f.comissao*i.valortotal/100 as numeric(10,2)) as comissao ");
		sbQuery.append("FROM notafiscal.notafiscal n ");
		sbQuery.append("LEFT  JOIN caixa on caixa.id = n.caixaaberto_id ");
		sbQuery.append("LEFT  JOIN usuario us on n.usuariocadastro_id = us.id ");
		sbQuery.append("LEFT  JOIN usuario u on u.id = caixa.usuario_id ");
		sbQuery.append("LEFT  JOIN empresa e ON n.empresa_id = e.id ");
		// NF-e items, forms and accounts are matched on the composite key of empresaid, numero,
		// serie, ambiente and tipofaturamento rather than on an id column.
		sbQuery.append("INNER JOIN notafiscal.itemnotafiscal i ON n.empresaid = i.empresaid and n.numero = i.numero and n.serie = i.serie and n.ambiente = i.ambiente and n.tipofaturamento = i.tipofaturamento ");
		sbQuery.append("INNER JOIN notafiscal.formapagamentonf fpn on fpn.empresaid = n.empresaid and n.numero = fpn.numero and n.serie = fpn.serie and n.ambiente = fpn.ambiente and n.tipofaturamento = fpn.tipofaturamento ");
		sbQuery.append("LEFT  JOIN produto p ON p.id = i.produto_id ");
		sbQuery.append("LEFT  JOIN unidademedida und on und.id = p.unidademedidacomercial_id ");
		sbQuery.append("LEFT  JOIN funcionario f ON n.vendedorfuncionario_id = f.id ");
		sbQuery.append("LEFT  JOIN clientefornecedor cf ON n.destinatario_id = cf.id ");
		sbQuery.append("LEFT  JOIN maquinacartao on maquinacartao.id = fpn.maquinacartao_id ");
		sbQuery.append("LEFT  JOIN contapagarreceber cpr on cpr.empresaid = n.empresaid and n.numero = cpr.numero and n.serie = cpr.serie and n.ambiente = cpr.ambiente and n.tipofaturamento = cpr.tipofaturamento ");
		sbQuery.append("LEFT  JOIN movimentacaocaixa m on m.contapagarreceber_id = cpr.id ");
		sbQuery.append("LEFT  JOIN movimentacaobancaria mb ON mb.contapagarreceber_id = cpr.id ");
		sbQuery.append("LEFT  JOIN conta cb ON cb.id = cpr.contabaixa_id ");
		sbQuery.append("LEFT  JOIN departamento d ON d.id = p.departamento_id ");
		sbQuery.append("LEFT  JOIN subdepartamento sd ON sd.id = p.subdepartamento_id ");
		sbQuery.append("WHERE (n.codigoretorno IN ('100', '150') ");
		sbQuery.append("or (n.codigoretorno is null and n.tipoEmissao='9')) ");
		sbQuery.append("AND (n.dataemissao::DATE BETWEEN ?dataInicial AND ?dataFinal) ");
		sbQuery.append("AND n.contabil is false AND n.empresa_id = ?empresa ");

		sbQuery.append("UNION ALL ");
		
		sbQuery.append("SELECT to_char(n.datavenda, 'DD/MM/YYYY HH24:MI:SS') as data, m.id as movimentacao, caixa.id as n_caixa, us.nome as usuariomovimentacao, ");
		sbQuery.append("case m.tipomovimentacao when 'e' then 'Entrada' when 'E' then 'Entrada' when 's' then 'Saída' when 'S' then 'Saída' else case mb.status when 'ENTRADA' then 'Entrada' when 'SAIDA' then 'Saída' else 'Entrada' end end as tipomovimentacao, case m.status when 'V' then 'Venda' when 'TR' then 'Troco' else 'Venda' end as status, ");  
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN cpr.nrparcela else null end as numeroParcela, "); 
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN to_char(cpr.datavencimento, 'DD/MM/YYYY') else null end as dataVencimento, "); 
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN cpr.valor else null end as valorParcela, "); 
		// Sale helpers have no fiscal number, so their id is used as the document number, and the
		// item's valor, desconto and acrescimo columns fill the price fields.
		sbQuery.append("n.id as numeroDocumento, p.codigointerno as codigo, i.descricaoproduto as produto, und.sigla as unidade, cast(i.quantidade as numeric(10,2)) as quantidade, cast(i.valor as numeric(10,2)) as valorUnitario, "); 
		sbQuery.append("cast(i.desconto as numeric(10,2)) as desconto, cast(i.acrescimo as numeric(10,2)) as acrescimo, cast(i.valortotal as numeric(10,2)) as valorVenda, f.nome as vendedor, 'Auxiliar de Venda' AS tipoDocumento, "); 
		sbQuery.append("case when m.motivo is not null then m.motivo when cpr.observacao is not null then cpr.observacao else CONCAT('Auxiliar de venda: Nº', n.id) end as motivo, case fpn.forma when 'DINHEIRO' then 'Dinheiro' "); 
		sbQuery.append("when 'CARTAODEBITO' then 'Cartão de Débito' when 'CARTAOCREDITO' then 'Cartão de Crédito' when 'CREDIARIO' then 'Crediário' when 'CHEQUE' then 'Cheque' when 'VALEALIMENTACAO' then 'Vale Alimentação' "); 
		sbQuery.append("when 'VALEREFEICAO' then 'Vale Refeição' when 'CREDITOCLIENTE' then 'Crédito de Cliente' when 'VALE' then 'Vale' when 'OUTROS' then 'Outros' when 'DUPLICATA' then 'Duplicata' "); 
		sbQuery.append("when 'TICKET' then 'Ticket' when 'BOLETO_BANCARIO' then 'Boleto Bancário' when 'SEM_PAGAMENTO' then 'Sem pagamento' else fpn.forma end AS forma_pagamento, "); 
		sbQuery.append("CASE fpn.forma WHEN 'CARTAODEBITO' then 'Débito' WHEN 'CARTAOCREDITO' then 'Crédito' else null end as creditodebito, maquinacartao.descricao as maquina, cb.descricao as conta, cf.nomefantasia as nomeFantasia, cf.razaosocial as razaoSocial, ");
		sbQuery.append("d.descricao as departamento, sd.descricao as subdepartamento, ");
		sbQuery.append("cast(f.comissao*i.valortotal/100 as numeric(10,2)) as comissao ");
		sbQuery.append("FROM ecf.auxiliarvenda n ");
		sbQuery.append("LEFT  JOIN caixa on caixa.id = n.caixaaberto_id ");
		sbQuery.append("LEFT  JOIN usuario us on n.usuariocadastro_id = us.id ");
		sbQuery.append("LEFT  JOIN usuario u on u.id = caixa.usuario_id ");
		sbQuery.append("LEFT  JOIN empresa e ON n.empresa_id = e.id ");
		sbQuery.append("INNER JOIN ecf.produtoauxiliarvenda i ON n.id = i.auxiliarvenda_id ");
		sbQuery.append("INNER JOIN ecf.formapagamentoauxiliarvenda fpn on fpn.auxiliarvenda_id = n.id ");
		sbQuery.append("LEFT  JOIN produto p ON p.id = i.produto_id ");
		sbQuery.append("LEFT  JOIN unidademedida und on und.id = p.unidademedidacomercial_id ");
		sbQuery.append("LEFT  JOIN funcionario f ON n.vendedor_id = f.id ");
		sbQuery.append("LEFT  JOIN clientefornecedor cf ON n.clientefornecedor_id = cf.id ");
		sbQuery.append("LEFT  JOIN maquinacartao on maquinacartao.id = fpn.maquinacartao_id ");
		sbQuery.append("LEFT  JOIN contapagarreceber cpr on n.id = cpr.auxiliarvenda_id ");
		sbQuery.append("LEFT  JOIN movimentacaocaixa m on m.contapagarreceber_id = cpr.id ");
		sbQuery.append("LEFT  JOIN movimentacaobancaria mb ON mb.contapagarreceber_id = cpr.id ");
		sbQuery.append("LEFT  JOIN conta cb ON cb.id = cpr.contabaixa_id ");
		sbQuery.append("LEFT  JOIN departamento d ON d.id = p.departamento_id ");
		sbQuery.append("LEFT  JOIN subdepartamento sd ON sd.id = p.subdepartamento_id ");
		// Cancelled sale helpers are left out, and the date comes from datavenda.
		sbQuery.append("WHERE n.cancelada = false ");
		sbQuery.append("AND (n.datavenda::DATE BETWEEN ?dataInicial AND ?dataFinal) ");
		sbQuery.append("AND n.empresa_id = ?empresa ");

		sbQuery.append("UNION ALL ");	

		sbQuery.append("SELECT to_char(n.datadevolucao, 'DD/MM/YYYY HH24:MI:SS') as data, m.id as movimentacao, caixa.id as n_caixa, us.nome as usuariomovimentacao, ");
		sbQuery.append("case m.tipomovimentacao when 'e' then 'Entrada' when 'E' then 'Entrada' when 's' then 'Saída' when 'S' then 'Saída' else case mb.status when 'ENTRADA' then 'Entrada' when 'SAIDA' then 'Saída' else 'Entrada' end end as tipomovimentacao, case m.status when 'V' then 'Venda' when 'TR' then 'Troco' else 'Venda' end as status, "); 
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN cpr.nrparcela else null end as numeroParcela, "); 
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN to_char(cpr.datavencimento, 'DD/MM/YYYY') else null end as dataVencimento, "); 
		sbQuery.append("case when (fpn.forma = 'CARTAOCREDITO' OR fpn.forma = 'CREDIARIO' OR fpn.forma = 'DUPLICATA' OR fpn.forma = 'BOLETO_BANCARIO') THEN cpr.valor else null end as valorParcela, "); 
		sbQuery.append("n.id as numeroDocumento, p.codigointerno as codigo, i.descricaoproduto as produto, und.sigla as unidade, cast(i.quantidade as numeric(10,2)) as quantidade, cast(i.valoritem as numeric(10,2)) as valorUnitario, "); 
		// The sale value is quantity times item price minus discount, negated for items marked
		// devolucao. Example: quantity 2 at 10.00 with a 1.00 discount gives 19.00, or -19.00 when
		// returned.
		sbQuery.append("cast(i.desconto as numeric(10,2)) as desconto, fpn.acrescimo as acrescimo, CASE i.devolucao WHEN false then (cast((i.quantidade * i.valoritem)-i.desconto as numeric(10,2))) ");
		sbQuery.append("ELSE cast((((i.quantidade * i.valoritem)-i.desconto)*-1) as numeric(10,2)) end as valorVenda,");
		sbQuery.append("f.nome as vendedor, 'Devolução/Troca' AS tipoDocumento, case when m.motivo is not null then m.motivo when cpr.observacao is not null then cpr.observacao else CONCAT('Devolução/Troca: Nº', n.id) end as motivo, "); 
		sbQuery.append("case fpn.forma when 'DINHEIRO' then 'Dinheiro' when 'CARTAODEBITO' then 'Cartão de Débito' when 'CARTAOCREDITO' then 'Cartão de Crédito' when 'CREDIARIO' then 'Crediário' "); 
		sbQuery.append("when 'CHEQUE' then 'Cheque' when 'VALEALIMENTACAO' then 'Vale Alimentação' when 'VALEREFEICAO' then 'Vale Refeição' when 'CREDITOCLIENTE' then 'Crédito de Cliente' "); 
		sbQuery.append("when 'VALE' then 'Vale' when 'OUTROS' then 'Outros' when 'DUPLICATA' then 'Duplicata' when 'TICKET' then 'Ticket' when 'BOLETO_BANCARIO' then 'Boleto Bancário' "); 
		sbQuery.append("when 'SEM_PAGAMENTO' then 'Sem pagamento' else fpn.forma end AS forma_pagamento, ");
		sbQuery.append("CASE fpn.forma WHEN 'CARTAODEBITO' then 'Débito' WHEN 'CARTAOCREDITO' then 'Crédito' else null end as creditodebito, maquinacartao.descricao as maquina, cb.descricao as conta, cf.nomefantasia as nomeFantasia, cf.razaosocial as razaoSocial, ");
		sbQuery.append("d.descricao as departamento, sd.descricao as subdepartamento, ");
		// Commission here uses the computed net line value, always positive. Example: 5 percent of
		// 19.00 gives 0.95.
		sbQuery.append("cast((f.comissao*((i.quantidade * i.valoritem)-i.desconto))/100 as numeric(10,2)) as comissao ");
		sbQuery.append("FROM devolucaotrocaproduto n ");
		sbQuery.append("LEFT  JOIN caixa on caixa.id = n.caixaaberto_id ");
		sbQuery.append("LEFT  JOIN usuario us on n.usuariocadastro_id = us.id ");
		sbQuery.append("LEFT  JOIN usuario u on u.id = caixa.usuario_id ");
		sbQuery.append("LEFT  JOIN empresa e ON n.empresa_id = e.id ");
		sbQuery.append("INNER JOIN itemdevolucaotroca i ON n.id = i.devolucaotrocaproduto_id ");  
		sbQuery.append("INNER JOIN formapagamentodevolucaoproduto fpn on fpn.devolucaoproduto_id = n.id ");
		sbQuery.append("LEFT  JOIN produto p ON p.id = i.produto_id ");
		sbQuery.append("LEFT  JOIN unidademedida und on und.id = p.unidademedidacomercial_id ");
		sbQuery.append("LEFT  JOIN funcionario f ON n.vendedor_id = f.id ");
		sbQuery.append("LEFT  JOIN clientefornecedor cf ON n.cliente_id = cf.id ");
		sbQuery.append("LEFT  JOIN maquinacartao on maquinacartao.id = fpn.maquinacartao_id ");
		sbQuery.append("LEFT  JOIN contapagarreceber cpr on n.id = cpr.devolucaotroca_id ");
		sbQuery.append("LEFT  JOIN movimentacaocaixa m on m.contapagarreceber_id = cpr.id ");
		sbQuery.append("LEFT  JOIN movimentacaobancaria mb ON mb.contapagarreceber_id = cpr.id ");
		sbQuery.append("LEFT  JOIN conta cb ON cb.id = cpr.contabaixa_id ");
		sbQuery.append("LEFT  JOIN departamento d ON d.id = p.departamento_id ");
		sbQuery.append("LEFT  JOIN subdepartamento sd ON sd.id = p.subdepartamento_id ");
		sbQuery.append("WHERE n.cancelada is false ");
		sbQuery.append("and (n.datadevolucao::DATE BETWEEN ?dataInicial AND ?dataFinal) ");
		sbQuery.append("AND n.empresa_id = ?empresa ");

		sbQuery.append("UNION ALL ");

		// Caixa movements without a document: every document column is null, the form is always
		// labelled Dinheiro, and the account is labelled Caixa. The user comes from the movement's
		// own usuariocadastro.
		sbQuery.append("SELECT to_char(m.datamovimentacao, 'DD/MM/YYYY HH24:MI:SS') as data, m.id as movimentacao, m.caixa_id as n_caixa, u.nome as usuariomovimentacao, ");
		sbQuery.append("case m.tipomovimentacao when 'e' then 'Entrada' when 'E' then 'Entrada' when 's' then 'Saída' when 'S' then 'Saída' else m.tipomovimentacao end as tipomovimentacao, ");
		// Known status codes become labels such as Suprimento, Sangria, Transferência entre
		// caixas, Depósito bancário and Vale de funcionário; C becomes null, and other codes are
		// shown as they are.
		sbQuery.append("case m.status when 'S' then 'Suprimento' when 'SA' then 'Sangria' when 'V' then 'Venda' when 'T' then 'Transferência entre caixas' when 'MB' then 'Depósito bancário' ");
		sbQuery.append("when 'VA' then 'Vale de funcionário' when 'C' then null else m.status end as status, "); 
		sbQuery.append("null as numeroParcela, null as dataVencimento, null as valorParcela, "); 
		sbQuery.append("null as numeroDocumento, null as codigo, null as produto, null as unidade, null as quantidade, null as valorUnitario, "); 
		sbQuery.append("null as desconto, null as acrescimo, m.valor as valorVenda, null as vendedor, null AS tipoDocumento, ");
		sbQuery.append("m.motivo as motivo, 'Dinheiro' AS forma_pagamento, ");
		sbQuery.append("null as creditodebito, null as maquina, 'Caixa' as conta, null as nomeFantasia, null as razaoSocial, ");
		sbQuery.append("null as departamento, null as subdepartamento, null as comissao ");
		sbQuery.append("FROM movimentacaocaixa m "); 	
		sbQuery.append("LEFT JOIN usuario u ON m.usuariocadastro_id = u.id ");
		sbQuery.append("INNER JOIN caixa cx ON cx.id = m.caixa_id ");
		// Rows with status V, TR, E, CA or SV are left out unless their form is CREDITOCLIENTE, in
		// which case they are kept whatever their status; the company is taken from the caixa.
		sbQuery.append("WHERE ((m.status <> 'V' AND m.status <> 'TR' AND m.status <> 'E' AND m.status <> 'CA' AND m.status <> 'SV') OR m.formapagamento = 'CREDITOCLIENTE') ");
		sbQuery.append("AND cx.empresa_id = ?empresa ");
		sbQuery.append("AND (m.datamovimentacao::DATE BETWEEN ?dataInicial AND ?dataFinal)) ");
		sbQuery.append("order by movimentacao, dataVencimento");
		
		Query q = getEntityManager().createNativeQuery(sbQuery.toString());
		// One company id and one pair of dates are bound for all five branches. The bounds pass
		// through DateHelper.zerarHoras and ultimaHoras, and the SQL compares them with ::DATE
		// casts.
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("dataInicial", DateHelper.zerarHoras(dtInicial));
		q.setParameter("dataFinal", DateHelper.ultimaHoras(dtFinal));
		
		return q.getResultList();
	}
}
