/*
 * Stores and queries ParametroICMS rows tied to a ParametroNCM and an Estado. Lookups by NCM pick
 * the row with the latest dataVigencia, either overall or on or before a given date. The dated
 * lookup also restricts rows to the Estado of the company from EmpresaHelper.getEmpresaLogada().
 * When nothing is found, the dated and per-Estado lookups log a warning and return null, while
 * find and getUltimoParametroICMS let NoResultException reach the caller.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroNCMService;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroICMS;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroICMSRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ParametroICMSRepositoryImpl extends EclipselinkRepository
		implements
			ParametroICMSRepository {

	/**
	 * Used only to fetch the NCM number for the warning written when no dated row exists.
	 */
	private ParametroNCMService parametroNcmService = new ParametroNCMService();

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ParametroICMS modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(ParametroICMS modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ParametroICMS find(Long id) {
		Query q = getEntityManager()
				.createQuery("select t from ParametroICMS t where t.id = :id");
		q.setParameter("id", id);
		return (ParametroICMS) q.getSingleResult();
	}
	@Override
	public List<ParametroICMS> findAll() {
		// Spans all companies and states; the cast makes the sort numeric on the NCM id.
		String query = "select t from ParametroICMS t order by cast(t.ncm.id as bigint)";
		TypedQuery<ParametroICMS> q = createTypedQuery(query, ParametroICMS.class);
		return q.getResultList();
	}
	
	@Override
	public ParametroICMS getUltimoParametroICMS(ParametroNCM parametroNcm) {
		Query q = getEntityManager().createQuery(
				"select t from ParametroICMS t where t.parametroNcm.id = :id_parametroncm order by t.dataVigencia desc");
		q.setParameter("id_parametroncm", parametroNcm.getId());
		// With one result and descending dataVigencia, the row with the latest date is returned.
		// If there is no row, getSingleResult throws NoResultException.
		q.setMaxResults(1);
		return (ParametroICMS) q.getSingleResult();
	}

	@Override
	public ParametroICMS findParametroICMSVigencia(ParametroNCM parametroNcm, Date vigencia) {
		if (parametroNcm == null) {
			return null;
		}
		try {
			Query q = getEntityManager().createQuery(
					"select t from ParametroICMS t where t.parametroNcm = :parametroNcm and t.dataVigencia <= :vigencia and t.estado = :estado order by t.dataVigencia DESC");
			q.setParameter("parametroNcm", parametroNcm);
			q.setParameter("vigencia", vigencia);
			// Example: rows dated January and March with vigencia in February yield the January
			// row. With vigencia before January there is no row, so the method returns null.
			q.setParameter("estado", EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
			q.setMaxResults(1);
			return (ParametroICMS) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Nenhuma tributação de ICMS encontrada para o NCM "
					+ parametroNcmService.getNcm(parametroNcm).getNumero() + ". Verifique isso imediatamente!");
			log.debug(e);
			return null;
		}
	}

	@Override
	public ParametroICMS findParametroByEstado(Estado estado) {
		try {
			Query q = getEntityManager()
					.createQuery("select t from ParametroICMS t where t.estado = :estado");
			q.setParameter("estado", estado);
			// The query has no ordering, so when the Estado has several rows, which one is
			// returned is unspecified.
			q.setMaxResults(1);
			return (ParametroICMS) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Nenhuma tributação de ICMS encontrada");
			log.debug(e);
			return null;
		}
	}

}
