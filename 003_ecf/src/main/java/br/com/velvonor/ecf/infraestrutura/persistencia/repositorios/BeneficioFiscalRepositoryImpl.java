/*
 * Stores and queries BeneficioFiscal records, where a single codigo can have several rows that
 * differ by dataVigencia and estado. Lookups by code use setMaxResults(1) to pick one row. When
 * nothing matches, they log and return null. findBeneficioFiscalVigencia resolves the version in
 * force at a given date for the estado of the logged company's municipio.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.BeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.BeneficioFiscalRepository;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * Implementação do repositório {@link BeneficioFiscalRepository}
 */
@Deprecated
public class BeneficioFiscalRepositoryImpl extends EclipselinkRepository implements BeneficioFiscalRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(BeneficioFiscal modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(BeneficioFiscal modelo) {
		getEntityManager().remove(modelo);

	}

	@Override
	public BeneficioFiscal find(Long id) {
		Query q = getEntityManager().createQuery("select b from BeneficioFiscal b where b.id = :id");
		q.setParameter("id", id);
		// NoResultException propagates when no row has the id.
		return (BeneficioFiscal) q.getSingleResult();
	}

	@Override
	public List<BeneficioFiscal> findAll() {
		final String query = "select b from BeneficioFiscal b ";
		// createTypedQuery comes from the base class, and this query applies no filter or
		// ordering, so it spans all estados.
		TypedQuery<BeneficioFiscal> q = createTypedQuery(query, BeneficioFiscal.class);

		return q.getResultList();
	}

	@Override
	public BeneficioFiscal findByCodigo(String codigo) {

		try {
			TypedQuery<BeneficioFiscal> query = getEntityManager()
					.createQuery("select b from BeneficioFiscal b where b.codigo = :codigo", BeneficioFiscal.class);
			query.setParameter("codigo", codigo);
			// Limiting the result to one row keeps getSingleResult from failing when several rows
			// share the code, and because there is no order by, the row returned among them is not
			// fixed.
			query.setMaxResults(1);
			return query.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum benefício fiscal foi encontrado com o código " + codigo);
			log.debug(e);
		}
		return null;
	}

	@Override
	public BeneficioFiscal getUltimoBeneficioFiscal(BeneficioFiscal beneficioFiscal) {
		try {
			// Ordering by dataVigencia descending with a limit of one returns the most recent
			// version of the code, across all estados.
			Query q = getEntityManager()
					.createQuery("select b from BeneficioFiscal b where b.codigo = :codigo order by b.dataVigencia desc");
			q.setParameter("codigo", beneficioFiscal.getCodigo());
			q.setMaxResults(1);
			return (BeneficioFiscal) q.getSingleResult();
		} catch (final NoResultException e) {
			log.info("Não foi encontrada a ultima vigência do benefício fiscal informado");
			log.debug(e);
			return null;
		}
	}

	@Override
	public BeneficioFiscal findBeneficioFiscalVigencia(BeneficioFiscal beneficioFiscal, Date vigencia) {
		// A null benefit returns null without running a query.
		if (beneficioFiscal == null) {
			return null;
		}
		try {
			// The query picks the row with the greatest dataVigencia not after vigencia. For
			// example, given one version in force before vigencia and one starting after it, the
			// earlier version is returned; if every version starts after vigencia,
			// NoResultException leads to null.
			Query q = getEntityManager().createQuery(
					"select b from BeneficioFiscal b where b.codigo = :codigo and b.dataVigencia <= :vigencia "
					+ "and b.estado = :estado order by b.dataVigencia DESC");
			q.setParameter("codigo", beneficioFiscal.getCodigo());
			q.setParameter("vigencia", vigencia);
			// The estado is reached through the logged company's municipio.
			q.setParameter("estado", EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
			q.setMaxResults(1);
			return (BeneficioFiscal) q.getSingleResult();
		} catch (final NoResultException e) {
			log.warn("Nenhum código de benefício fiscal ativo encontrado para o código informado");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<BeneficioFiscal> findAllBeneficiosFiscaisByEstado(Estado estado) {
		try {
			final Query q = getEntityManager()
					.createQuery("select b from BeneficioFiscal b where b.estado = :estado");
			q.setParameter("estado", estado);
			return q.getResultList();
		} catch (final NoResultException e) {
			log.warn("Nenhuma benefício fiscal encontrado");
			log.debug(e);
			return Collections.emptyList();
		}
	}
}
