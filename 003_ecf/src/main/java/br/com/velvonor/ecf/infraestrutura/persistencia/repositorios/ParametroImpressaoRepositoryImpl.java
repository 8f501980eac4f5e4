/*
 * Saves, removes and reads ParametroImpressao entities. saveOrUpdate inserts with persist when the
 * id is null and merges otherwise. Reads apply the EclipseLink REFRESH hint so cached instances
 * take the database state. The list is limited to the company from
 * EmpresaHelper.getEmpresaLogada(), highest id first. findParametroImpressao takes the company as
 * an argument and yields null when that company has no row.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressaoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

import org.eclipse.persistence.config.HintValues;
import org.eclipse.persistence.config.QueryHints;

public class ParametroImpressaoRepositoryImpl extends EclipselinkRepository implements ParametroImpressaoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ParametroImpressao modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(ParametroImpressao modelo) {
		// remove needs a managed instance; a detached one makes JPA throw
		// IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	@Override
	public ParametroImpressao find(Long id) {
		String q = "select p from ParametroImpressao p where p.id = :id";
		TypedQuery<ParametroImpressao> query = getEntityManager().createQuery(q, ParametroImpressao.class);
		query.setParameter("id", id);
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		skipCache(query);
		return query.getSingleResult();
	}

	@Override
	public List<ParametroImpressao> findAll() {
		String q = "select p from ParametroImpressao p where p.empresa = :empresa order by p.id desc";
		TypedQuery<ParametroImpressao> query = getEntityManager().createQuery(q, ParametroImpressao.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		return query.getResultList();
	}

	@Override
	public ParametroImpressao findParametroImpressao(Empresa emp) {
		String q = "select p from ParametroImpressao p where p.empresa = :empresa";
		TypedQuery<ParametroImpressao> query = getEntityManager().createQuery(q, ParametroImpressao.class);
		query.setParameter("empresa", emp);
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		skipCache(query);
		// The first execution only checks for emptiness. The returned entity comes from a second
		// run, where more than one row for the company makes getSingleResult throw
		// NonUniqueResultException.
		if(query.getResultList().isEmpty()) {
			return null;
		}
		return query.getSingleResult();
	}	
}
