/*
 * Reads and writes a company's TributacaoGeralEmpresa settings through the inherited entity
 * manager. Each finder expects at most one row and turns an absent row into a logged warning and a
 * null result, so callers must check for null. findAll only logs and returns an empty list.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresaRepository;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class TributacaoGeralEmpresaRepositoryImpl extends
		EclipselinkRepository implements TributacaoGeralEmpresaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(
			final TributacaoGeralEmpresa modelo) {
		// A set id means merge into the existing row; otherwise persist inserts modelo as a new
		// managed entity.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	public void delete(
			final TributacaoGeralEmpresa modelo) {
	}

	@Override
	public TributacaoGeralEmpresa find(
			final Long id) {
		try {
			Query q = getEntityManager().createQuery(
					"select t from TributacaoGeralEmpresa t where t.id = :id");
			q.setParameter("id", id);
			return (TributacaoGeralEmpresa) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Nenhum parametro para a empresa foi encontrada");
			log.debug(e);
			return null;
		}
	}

	@Override
	public TributacaoGeralEmpresa findByEmpresa(
			final Empresa empresa) {
		try {
			Query q = getEntityManager()
					.createQuery(
							"select t from TributacaoGeralEmpresa t where t.empresa = :empresa");
			q.setParameter("empresa", empresa);
			// skipCache is applied only in this lookup, before the query runs; the other finders
			// query without it.
			skipCache(q);
			// A company with two settings rows makes getSingleResult throw
			// NonUniqueResultException, which escapes the NoResultException catch.
			return (TributacaoGeralEmpresa) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Nenhum parametro para a empresa foi encontrada");
			log.debug(e);
			return null;
		}
	}

	@Override
	public TributacaoGeralEmpresa findAtivoByEmpresa(
			final Empresa empresa) {
		try {
			Query q = getEntityManager()
					.createQuery(
							"select t from TributacaoGeralEmpresa t where t.empresa = :empresa and t.ativo = true");
			q.setParameter("empresa", empresa);
			return (TributacaoGeralEmpresa) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Nenhum parametro geral para a empresa foi encontrado");
			log.debug(e);

			return null;
		}
	}

	@Override
	public List<TributacaoGeralEmpresa> findAll() {
		log.info("findAll() não implementado para parâmetros gerais de tributação da empresa!");
		return Lists.newArrayList();
	}

}
