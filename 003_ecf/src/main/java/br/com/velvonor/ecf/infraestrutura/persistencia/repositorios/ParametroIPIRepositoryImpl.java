/*
 * Stores and queries ParametroIPI rows linked to a ParametroNCM, matching on the NCM parameter's
 * id rather than on the entity itself. Both dated lookups return the row with the latest
 * dataVigencia; the second considers only rows dated on or before the given date. Both turn an
 * empty result into a logged warning and null, and neither filters by Estado.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.services.ParametroNCMService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroIPI;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroIPIRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ParametroIPIRepositoryImpl extends EclipselinkRepository
		implements
			ParametroIPIRepository {

	private ParametroNCMService parametroNcmService = new ParametroNCMService();

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ParametroIPI modelo) {
		// A null id means insert through persist, which makes this object managed. Otherwise merge
		// updates a managed copy.
		if(modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(ParametroIPI modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ParametroIPI find(Long id) {
		Query q = getEntityManager()
				.createQuery("select t from ParametroIPI t where t.id = :id");
		q.setParameter("id", id);
		return (ParametroIPI) q.getSingleResult();
	}

	@Override
	public List<ParametroIPI> findAll() {
		// Covers every row with no company filter, sorted numerically on the NCM id through the
		// cast.
		String query = "select t from ParametroIPI t order by cast(t.ncm.id as bigint)";
		TypedQuery<ParametroIPI> q = createTypedQuery(query, ParametroIPI.class);
		return q.getResultList();
	}

	@Override
	public ParametroIPI getUltimoParametroIPI(ParametroNCM parametroNcm) {
		try {
			Query q = getEntityManager().createQuery(
					"select t from ParametroIPI t where t.parametroNcm.id = :id_parametroncm order by t.dataVigencia desc");
			// parametroNcm is dereferenced here, so a null argument raises NullPointerException,
			// which the NoResultException handler does not catch.
			q.setParameter("id_parametroncm", parametroNcm.getId());
			q.setMaxResults(1);
			return (ParametroIPI) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Nenhuma tributação de IPI encontrada para o NCM "
					+ parametroNcmService.getNcm(parametroNcm).getNumero() + ". Verifique isso imediatamente!");
			return null;
		}

	}

	@Override
	public ParametroIPI getParametroIPIVigencia(ParametroNCM parametroNcm, Date vigencia) {
		try {
			Query q = getEntityManager().createQuery(
					"select t from ParametroIPI t where t.parametroNcm.id = :parametroNcm and t.dataVigencia <= :vigencia order by t.dataVigencia desc");
			// Example: rows dated January and March with vigencia in February yield the January
			// row. With vigencia before January nothing matches and the result is null.
			q.setParameter("parametroNcm", parametroNcm.getId());
			q.setParameter("vigencia", vigencia);
			q.setMaxResults(1);
			return (ParametroIPI) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Nenhuma tributação de IPI encontrada para o NCM "
					+ parametroNcmService.getNcm(parametroNcm).getNumero() + ". Verifique isso imediatamente!");
			log.debug(e);
			return null;
		}
	}

}
