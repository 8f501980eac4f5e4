/*
 * Keeps CadastroFacilLancado records and Produto entities, with lists and the access-key lookup
 * scoped to the company from EmpresaHelper.getEmpresaLogada(). Writes choose persist or merge by
 * id, and delete reattaches a detached record first. findAllPeriodo uses native SQL over
 * dataEmissao with bounds adjusted by DateHelper, and both findByChaveAcesso and findAllPeriodo
 * pass their query through refreshCache. Missing rows become null or an empty list.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilLancado;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilLancadoRepository;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class CadastroFacilLancadoRepositoryImpl extends EclipselinkRepository
		implements CadastroFacilLancadoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(CadastroFacilLancado modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void salvarProduto(Produto produto) {
		// Same rule as saveOrUpdate: a null id persists a new Produto, anything else merges it.
		if (produto.getId() != null) {
			getEntityManager().merge(produto);
		} else {
			getEntityManager().persist(produto);
		}
	}

	@Override
	public void delete(CadastroFacilLancado modelo) {
		// remove only accepts a managed entity, so a detached instance is merged first and the
		// managed copy returned by merge is the one removed.
		if (!getEntityManager().contains(modelo)) {
			modelo = getEntityManager().merge(modelo);
		}
		getEntityManager().remove(modelo);
	}

	@Override
	public CadastroFacilLancado find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select cf from CadastroFacilLancado cf where cf.id = :id");
			q.setParameter("id", id);
			return (CadastroFacilLancado) q.getSingleResult();
		} catch (NoResultException e) {
			log.error("Não foi encontrado o cadastro fácil lançado para o id informado", e);
			return null;
		}

	}

	@Override
	public List<CadastroFacilLancado> findAll() {
		try {
			TypedQuery<CadastroFacilLancado> query = getEntityManager().createQuery(
					"select cf from CadastroFacilLancado cf  where cf.empresa = :empresa order by cf.datacadastro desc",
					CadastroFacilLancado.class);
			// Only the logged company's records come back, newest datacadastro first; an empty
			// result is an empty list, not an exception.
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Ainda não foram lançados cadastros fácil");
			return Collections.emptyList();
		}
	}

	@Override
	public CadastroFacilLancado findByChaveAcesso(String chaveAcesso) {
		try {
			TypedQuery<CadastroFacilLancado> query = getEntityManager().createQuery(
					"select cf from CadastroFacilLancado cf  where cf.chaveAcesso = :chave and cf.empresa = :empresa",
					CadastroFacilLancado.class);
			query.setParameter("chave", chaveAcesso);
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			// With one row at most, a chave repeated within the company returns one record instead
			// of NonUniqueResultException; no record returns null.
			query.setMaxResults(1);
			refreshCache(query);
			return query.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhuma cadatro fácil foi efetuado para a chave de acesso " + chaveAcesso);
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<CadastroFacilLancado> findAllPeriodo(Date dataInicial, Date dataFinal) {
		try {
			Query q = getEntityManager().createNativeQuery(
					"select n.* from CadastroFacilLancado n where (n.dataEmissao between ?di and ?df) and n.empresa_id = ?empresa order by n.dataEmissao DESC",
					CadastroFacilLancado.class);

			// BETWEEN includes both bounds, and the company is bound by id because the native SQL
			// compares the empresa_id column.
			q.setParameter("di", DateHelper.zerarHoras(dataInicial));
			q.setParameter("df", DateHelper.ultimaHoras(dataFinal));
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			refreshCache(q);
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Ainda não foram lançados cadastros fácil");
			return Collections.emptyList();
		}
	}
}
