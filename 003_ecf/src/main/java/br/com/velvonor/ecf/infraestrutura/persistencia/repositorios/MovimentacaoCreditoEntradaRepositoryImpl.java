package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntradaRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.TipoCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.eclipse.persistence.config.HintValues;
import org.eclipse.persistence.config.QueryHints;

/**
 * Repository for credit entry movements; every lookup except find and isValeTroco is limited to
 * the company returned by EmpresaHelper.getEmpresaLogada().
 */
public class MovimentacaoCreditoEntradaRepositoryImpl extends EclipselinkRepository implements MovimentacaoCreditoEntradaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(MovimentacaoCreditoEntrada modelo) {
		// A non-null id is taken as an already stored row and merged; a null id means a new entity
		// to persist.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(MovimentacaoCreditoEntrada modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public MovimentacaoCreditoEntrada find(Long id) {
		TypedQuery<MovimentacaoCreditoEntrada> q = createTypedQuery("select n from MovimentacaoCreditoEntrada n where n.id = :id ", MovimentacaoCreditoEntrada.class);
		q.setParameter("id", id);
		// The refresh hint reloads the row from the database so a cached copy does not hide
		// changes made elsewhere.
		q.setHint(QueryHints.REFRESH, HintValues.TRUE);
		// getSingleResult throws NoResultException here when the id is absent; unlike the find*
		// methods below, this is not turned into null.
		return q.getSingleResult();
	}

	@Override
	public List<MovimentacaoCreditoEntrada> findAll() {
		TypedQuery<MovimentacaoCreditoEntrada> q = createTypedQuery(
				"select n from MovimentacaoCreditoEntrada n where n.empresa = :empresa order by n.id desc", MovimentacaoCreditoEntrada.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public List<MovimentacaoCreditoEntrada> findAll(TipoCreditoValeClienteEnum tipo) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("select n from MovimentacaoCreditoEntrada n ");
		sbQuery.append("where n.empresa = :empresa ");
		sbQuery.append("and n.tipo = :tipo ");
		sbQuery.append("order by n.id desc");

		TypedQuery<MovimentacaoCreditoEntrada> q = createTypedQuery(sbQuery.toString(), MovimentacaoCreditoEntrada.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("tipo", tipo);
		// Refreshed like find, so status changes made outside this context show up in the list.
		q.setHint(QueryHints.REFRESH, HintValues.TRUE);
		return q.getResultList();
	}

	/**
	 * Matches on exact date and exact amount; if more than one movement matches, getSingleResult
	 * throws NonUniqueResultException, which is not caught.
	 */
	@Override
	public MovimentacaoCreditoEntrada findVale(Date dataMovimentacao, BigDecimal valorVale) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("select n ");
			sbQuery.append("from MovimentacaoCreditoEntrada n ");
			sbQuery.append("where n.empresa = :empresa ");
			sbQuery.append("and n.dataMovimentacao = :dataMovimentacao ");
			sbQuery.append("and n.valor = :valor ");

			TypedQuery<MovimentacaoCreditoEntrada> q = createTypedQuery(sbQuery.toString(), MovimentacaoCreditoEntrada.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("dataMovimentacao", dataMovimentacao);
			q.setParameter("valor", valorVale);
			return q.getSingleResult();

		} catch (NoResultException e) {
			log.info("Nenhuma movimentação de entrada de crédito encontrada!");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Returns the VALID voucher (type VALE) tied to the given return/exchange, or null when there
	 * is none.
	 */
	@Override
	public MovimentacaoCreditoEntrada findValeValidoByDevolucao(DevolucaoTrocaProduto devolucao) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("select n ");
			sbQuery.append("from MovimentacaoCreditoEntrada n ");
			sbQuery.append("where n.empresa = :empresa ");
			sbQuery.append("and n.devolucaoTrocaProduto = :devolucao ");
			sbQuery.append("and n.status = :status ");
			sbQuery.append("and n.tipo = :tipo ");

			TypedQuery<MovimentacaoCreditoEntrada> q = createTypedQuery(sbQuery.toString(), MovimentacaoCreditoEntrada.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("devolucao", devolucao);
			q.setParameter("status", StatusCreditoValeClienteEnum.VALIDO);
			q.setParameter("tipo", TipoCreditoValeClienteEnum.VALE);
			return q.getSingleResult();

		} catch (NoResultException e) {
			// The devolucao argument must be non-null here, since its id is read for the log
			// message.
			log.info(new StringBuilder().append("Nenhum vale compras/presente válido encontrado para a devolução/troca num ").append(devolucao.getId()).toString());
			log.debug(e);
			return null;
		}
	}

	/**
	 * Same shape as findValeValidoByDevolucao, but looks for a CONCLUDED credit (type CREDITO)
	 * instead of a valid voucher.
	 */
	@Override
	public MovimentacaoCreditoEntrada findCreditoConcluidoByDevolucao(DevolucaoTrocaProduto devolucao) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("select n ");
			sbQuery.append("from MovimentacaoCreditoEntrada n ");
			sbQuery.append("where n.empresa = :empresa ");
			sbQuery.append("and n.devolucaoTrocaProduto = :devolucao ");
			sbQuery.append("and n.status = :status ");
			sbQuery.append("and n.tipo = :tipo ");

			TypedQuery<MovimentacaoCreditoEntrada> q = createTypedQuery(sbQuery.toString(), MovimentacaoCreditoEntrada.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("devolucao", devolucao);
			q.setParameter("status", StatusCreditoValeClienteEnum.CONCLUIDO);
			q.setParameter("tipo", TipoCreditoValeClienteEnum.CREDITO);
			return q.getSingleResult();

		} catch (NoResultException e) {
			log.info(new StringBuilder().append("Nenhum vale compras/presente válido encontrado para a devolução/troca num ").append(devolucao.getId()).toString());
			log.debug(e);
			return null;
		}
	}

	/**
	 * Any voucher for the return regardless of status; two vouchers for the same return make
	 * getSingleResult throw NonUniqueResultException.
	 */
	@Override
	public MovimentacaoCreditoEntrada findValeByDevolucao(DevolucaoTrocaProduto devolucao) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("select n ");
			sbQuery.append("from MovimentacaoCreditoEntrada n ");
			sbQuery.append("where n.empresa = :empresa ");
			sbQuery.append("and n.devolucaoTrocaProduto = :devolucao ");
			sbQuery.append("and n.tipo = :tipo ");

			TypedQuery<MovimentacaoCreditoEntrada> q = createTypedQuery(sbQuery.toString(), MovimentacaoCreditoEntrada.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("devolucao", devolucao);
			q.setParameter("tipo", TipoCreditoValeClienteEnum.VALE);
			return q.getSingleResult();

		} catch (NoResultException e) {
			log.info(new StringBuilder().append("Nenhum vale compras/presente encontrado para a devolução/troca num ").append(devolucao.getId()).toString());
			log.debug(e);
			return null;
		}
	}

	@Override
	public MovimentacaoCreditoEntrada findValeHash(String hashVale) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("select n ");
			sbQuery.append("from MovimentacaoCreditoEntrada n ");
			sbQuery.append("where n.empresa = :empresa ");
			// The same value is matched against both the hash and the external card number, so
			// either one finds the voucher.
			sbQuery.append("and (n.hashVale = :hashVale ");
			sbQuery.append("or n.numeroCartaoExterno = :hashVale) ");

			TypedQuery<MovimentacaoCreditoEntrada> q = createTypedQuery(sbQuery.toString(), MovimentacaoCreditoEntrada.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("hashVale", hashVale);
			return q.getSingleResult();

		} catch (NoResultException e) {
			log.info(new StringBuilder().append("Nenhum vale compras/presente encontrado com o hash ").append(hashVale).toString());
			log.debug(e);
			return null;
		}
	}

	/**
	 * Returns the voucher whose valeTroco points to the given one, or null; this query has no
	 * company filter.
	 */
	@Override
	public MovimentacaoCreditoEntrada isValeTroco(MovimentacaoCreditoEntrada vale) {
		try {
			Query q = createQuery("select n from MovimentacaoCreditoEntrada n where n.valeTroco = :vale");
			q.setParameter("vale", vale);
			return (MovimentacaoCreditoEntrada) q.getSingleResult();

		} catch (NoResultException e) {
			// Reads vale.getId(), so vale must be non-null to reach this message.
			log.info(new StringBuilder().append("Nenhum vale compras/presente de troco encontrado para o vale ").append(vale.getId()).toString());
			return null;
		}
	}
}
