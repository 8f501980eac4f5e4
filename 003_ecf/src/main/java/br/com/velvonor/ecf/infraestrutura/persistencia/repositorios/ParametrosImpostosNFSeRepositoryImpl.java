/*
 * Stores NFSe tax parameter rows, each tied to a company and an effective date (vigencia). Every
 * read sets the EclipseLink refresh hint. findByEmpresa selects the row in force on a given date,
 * and findAll lists the logged-in company's rows.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSeRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.TypedQuery;

public class ParametrosImpostosNFSeRepositoryImpl extends EclipselinkRepository
		implements ParametrosImpostosNFSeRepository {

	@Override
	@Transactional(log = true)
    public void saveOrUpdate(ParametrosImpostosNFSe modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
    public void delete(ParametrosImpostosNFSe modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ParametrosImpostosNFSe find(Long id) {
		String q = "select c from ParametrosImpostosNFSe c where c.id = :id";
		
		TypedQuery<ParametrosImpostosNFSe> query = getEntityManager().createQuery(q, ParametrosImpostosNFSe.class);
		query.setParameter("id", id);
		// The eclipselink.refresh hint makes EclipseLink reload the matched objects from the
		// database rather than return cached state. An unknown id throws NoResultException.
		query.setHint("eclipselink.refresh", "True");
		
		return query.getSingleResult();
	}

	@Override
	public ParametrosImpostosNFSe findByEmpresa(Empresa empresa, Date vigencia) {
		// This keeps only rows already in force on the given date, newest first, and returns the
		// latest. For example, with rows effective from day 10 and day 20, a lookup on day 15 gets
		// the day-10 row, and a lookup on day 5 gets null.
		String q = "select c from ParametrosImpostosNFSe c where c.empresa = :empresa "
				+ "and c.vigencia <= :vigencia order by c.vigencia desc";
			
		TypedQuery<ParametrosImpostosNFSe> query = getEntityManager().createQuery(q, ParametrosImpostosNFSe.class);
		query.setParameter("empresa", empresa);
		query.setParameter("vigencia", vigencia);
		query.setMaxResults(1);
		query.setHint("eclipselink.refresh", "True");
		
		// getResultList runs the query to test for emptiness and getSingleResult runs it again.
		// The one-row cap means the second call cannot see more than one row.
		if(query.getResultList().isEmpty()) {
			return null;
		} else {
			return query.getSingleResult();
		}
	}

	@Override
	public List<ParametrosImpostosNFSe> findAll() {
		String q = "select c from ParametrosImpostosNFSe c where c.empresa = :empresa ";
			
		TypedQuery<ParametrosImpostosNFSe> query = getEntityManager().createQuery(q, ParametrosImpostosNFSe.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		
		return query.getResultList();
	}

}
