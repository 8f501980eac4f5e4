/*
 * Persists ContaGourmet accounts and their items and answers the lookups around them: open
 * accounts, the account on a Mesa or a CartaoConsumo, items by status, and an account's payment
 * entries. Account queries compare the company from EmpresaHelper.getEmpresaLogada() by plain
 * equality. Item queries filter through the item's account, either the one given or any open one,
 * and not by company. Most lookups pass the query through refreshCache before running it. Many
 * catch exceptions, log them and return null, false or an empty list instead, so callers must
 * handle those values rather than an exception.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmetRepository;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import de.ralfebert.rcputils.types.DateHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ContaGourmetRepositoryImpl extends EclipselinkRepository implements ContaGourmetRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(ContaGourmet modelo) {
		// A null id means a new account to persist; otherwise merge copies the state onto a
		// managed instance.
		if (modelo.getId() == null) {
			getEntityManager().persist(modelo);
		} else {
			getEntityManager().merge(modelo);
		}
	}

	@Override
	@Transactional(log=true)
	public void saveItem(ItemContaGourmet modelo) {
		// merge serves new and existing items alike; for a new item it inserts a managed copy, so
		// the argument itself stays unmanaged.
		getEntityManager().merge(modelo);
	}

	@Override
	@Transactional
	public void delete(ContaGourmet modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ContaGourmet find(Long id) {
		try {
			// Runs on the isolated entity manager with skipCache; an unknown id is logged and
			// yields null, while any other exception propagates.
			Query q = VelvonorEntityManager.getIsolatedEntityManager().createQuery("select m from ContaGourmet m where m.id = :id");
			q.setParameter("id", id);
			skipCache(q);
			return (ContaGourmet) q.getSingleResult();
		} catch (NoResultException e) {
			log.debug(e);
			log.warn("Não foi encontrada nenhuma conta para o id informado");
			return null;
		}
	}

	@Override
	public List<ContaGourmet> findAll() {
		// Only exact company matches count, so accounts with no company are not listed here.
		Query q = createQuery("select m from ContaGourmet m where m.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(q);
		return q.getResultList();
	}

	@Override
	public List<ContaGourmet> findMesasAbertas() {
		// Any failure gives an empty list here, whereas the two date variants below give null.
		try {
			Query q = createQuery("select m from ContaGourmet m where m.empresa = :empresa and m.status = :status");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("status", StatusContaGourmetEnum.ABERTA);
			refreshCache(q);
			return q.getResultList();
		} catch (Exception e) {
			log.debug("Não foi encontrada nenhuma conta aberta", e);
			return Collections.emptyList();
		}
	}

	@Override
	public List<ContaGourmet> findMesasAbertasAnteriorData(Date data) {
		try {
			// The strict < leaves out accounts dated exactly at data; those are what
			// findMesasAbertasData matches by equality.
			Query q = createQuery("select m from ContaGourmet m where m.empresa = :empresa and m.status = :status and m.data < :data");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("data", data);
			q.setParameter("status", StatusContaGourmetEnum.ABERTA);
			refreshCache(q);
			return q.getResultList();
		} catch (Exception e) {
			log.debug("No result.", e);
			return null;
		}
	}

	@Override
	public List<ContaGourmet> findMesasAbertasData(Date data) {
		try {
			// data is matched by equality, not by a range, so the argument must equal the stored
			// value exactly.
			Query q = createQuery("select m from ContaGourmet m where m.empresa = :empresa and m.status = :status and m.data = :data");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("data", data);
			q.setParameter("status", StatusContaGourmetEnum.ABERTA);
			refreshCache(q);
			return q.getResultList();
		} catch (Exception e) {
			log.debug("No result.");
			return null;
		}
	}

	@Override
	public Boolean findMesaOcupada(Mesa mesa) {
		try {
			Query q = createQuery("select m.mesa from ContaGourmet m where m.empresa = :empresa and m.status = :status and m.mesa = :mesa");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("mesa", mesa);
			q.setParameter("status", StatusContaGourmetEnum.ABERTA);
			// getSingleResult never returns null. No open account throws NoResultException and two
			// open accounts on the table throw NonUniqueResultException; the catch turns both into
			// false, so only exactly one open account answers true.
			Mesa m =(Mesa) q.getSingleResult();

			if (m == null) {
				return false;
			} else {
				return true;
			}

		} catch (Exception e) {
			log.debug("No result.", e);
			return false;
		}
	}

	@Override
	public ContaGourmet findContaMesa(Mesa mesa) {
		try {
			Query q = createQuery("select m from ContaGourmet m where m.empresa = :empresa and m.status = :status and m.mesa = :mesa");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("mesa", mesa);
			q.setParameter("status", StatusContaGourmetEnum.ABERTA);
			// With at most one row, several open accounts on the table return one of them, in no
			// set order, instead of failing; none found gives null.
			q.setMaxResults(1);
			refreshCache(q);
			return (ContaGourmet) q.getSingleResult();			
		} catch (Exception e) {
			log.debug("No result.", e);
			return null;
		}
	}

	@Override
	public List<ContaGourmet> findPorData(Date dataInicial, Date dataFinal) {
		// The start goes through DateHelper.getDateWithoutTime, and the end moves to 23:59:59 of
		// its own day in the default time zone while keeping its milliseconds. For example, an end
		// of 10:15:30.250 becomes 23:59:59.250, so the whole last day falls inside the inclusive
		// between.
		dataInicial = DateHelper.getDateWithoutTime(dataInicial);
		Calendar c = Calendar.getInstance();
		c.setTime(dataFinal);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		Query q = createQuery("select m from ContaGourmet m where m.empresa = :id and m.data between :dtInicial and :dtFinal order by m.data");
		// The parameter named id carries the company entity, not an id.
		q.setParameter("id", EmpresaHelper.getEmpresaLogada());
		q.setParameter("dtInicial", dataInicial);
		q.setParameter("dtFinal", c.getTime());
		refreshCache(q);
		return q.getResultList();
	}

	@Override
	public List<ContaGourmet> findPorDataStatus(Date dataInicial, Date dataFinal, StatusContaGourmetEnum status) {
		// Same day bounds as findPorData, plus an exact status filter.
		dataInicial = DateHelper.getDateWithoutTime(dataInicial);
		Calendar c = Calendar.getInstance();
		c.setTime(dataFinal);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		Query q = createQuery("select m from ContaGourmet m where m.empresa = :id and m.data between :dtInicial and :dtFinal and m.status = :status order by m.data");
		q.setParameter("id", EmpresaHelper.getEmpresaLogada());
		q.setParameter("dtInicial", dataInicial);
		q.setParameter("dtFinal", c.getTime());
		q.setParameter("status", status);
		refreshCache(q);
		return q.getResultList();
	}

	@Override
	public ContaGourmet findContaCartao(CartaoConsumo cartao) {
		try {
			// The typed query is held as a plain Query, so the result of getSingleResult still
			// needs the cast.
			Query q = createTypedQuery(
					"select cg from ContaGourmet cg where cg.empresa = :empresa and cg.status = :status and cg.cartaoConsumo = :cartao",
					ContaGourmet.class
			);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("cartao", cartao);
			q.setParameter("status", StatusContaGourmetEnum.ABERTA);
			refreshCache(q);
			return (ContaGourmet) q.getSingleResult();

		} catch (NoResultException e) {
			log.info("Cartão livre para consumo, apto para abrir conta.");
			return null;
		} catch (Exception e){
			log.debug("No result.", e);
			return null;
		}


	}

	@Override
	public List<ItemContaGourmet> findItensBaixados(ContaGourmet conta) {
		try {
			// Returns the PAGO items of the given account; the account alone scopes them, with no
			// company filter.
			Query q = createQuery("select i from ItemContaGourmet i where i.contaGourmet = :conta and i.status = :status");
			q.setParameter("conta", conta);
			q.setParameter("status", StatusItemContaGourmetEnum.PAGO);
			refreshCache(q);
			return q.getResultList();
		} catch (Exception e) {
			log.debug("No result.", e);
			return null;
		}

	}

	@Override
	public List<ItemContaGourmet> findAllItensEmPreparo() {
		try {
			// Reads items from every open account with no company filter, oldest dataInclusao
			// first.
			Query q = createQuery("select i from ItemContaGourmet i where i.contaGourmet.status = :statusConta and i.status = :status order by i.dataInclusao");
			q.setParameter("status", StatusItemContaGourmetEnum.EM_PREPARO);
			q.setParameter("statusConta", StatusContaGourmetEnum.ABERTA);

			refreshCache(q);
			return q.getResultList();
		} catch (Exception e) {
			log.debug("No result.", e);
			return null;
		}
	}

	@Override
	public List<ItemContaGourmet> findAllItensPedido() {
		try {
			// Same shape as findAllItensEmPreparo, but for items still in PEDIDO status.
			Query q = createQuery("select i from ItemContaGourmet i where i.contaGourmet.status = :statusConta and i.status = :status order by i.dataInclusao");
			q.setParameter("status", StatusItemContaGourmetEnum.PEDIDO);
			q.setParameter("statusConta", StatusContaGourmetEnum.ABERTA);
			refreshCache(q);
			return q.getResultList();
		} catch (Exception e) {
			log.debug("No result.", e);
			return null;
		}
	}

	@Override
	public List<ItemContaGourmet> findAllItensEntregues() {
		try {
			// Same shape again, for items in ENTREGUE status.
			Query q = createQuery("select i from ItemContaGourmet i where i.contaGourmet.status = :statusConta and i.status = :status order by i.dataInclusao");
			q.setParameter("status", StatusItemContaGourmetEnum.ENTREGUE);
			q.setParameter("statusConta", StatusContaGourmetEnum.ABERTA);
			refreshCache(q);
			return q.getResultList();
		} catch (Exception e) {
			log.debug("No result.", e);
			return null;
		}
	}

	@Override
	public List<ItemContaGourmet> findAllItensAtivos() {
		try {
			// Active means any status other than ESTORNADO or PAGO; an item with a null status
			// fails both != tests and is left out.
			Query q = createQuery("select i from ItemContaGourmet i where i.contaGourmet.status = :statusConta and i.status != :estornado and i.status != :pago order by i.dataInclusao");
			q.setParameter("estornado", StatusItemContaGourmetEnum.ESTORNADO);
			q.setParameter("pago", StatusItemContaGourmetEnum.PAGO);
			q.setParameter("statusConta", StatusContaGourmetEnum.ABERTA);
			refreshCache(q);
			return q.getResultList();
		} catch (Exception e) {
			log.debug("No result.", e);
			return null;
		}
	}

	@Override
	public List<ContaGourmet> findAllContasAbertas() {
		// Same query as findMesasAbertas, but without the catch, so errors reach the caller.
		Query q = createQuery("select m from ContaGourmet m where m.empresa = :empresa and m.status = :status");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("status", StatusContaGourmetEnum.ABERTA);
		refreshCache(q);
		return q.getResultList();
	}
	
	@Override
	public List<FormaPagamentoContaGourmet> findAllAdiantamentos(ContaGourmet conta){
		// Returns every payment entry of the account, with no status or company filter.
		Query q = createQuery("select f from FormaPagamentoContaGourmet f where f.contaGourmet = :conta");
		q.setParameter("conta", conta);
		refreshCache(q);
		return q.getResultList();
	}

}
