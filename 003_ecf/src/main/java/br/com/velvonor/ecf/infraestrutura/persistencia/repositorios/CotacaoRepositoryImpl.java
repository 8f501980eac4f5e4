/*
 * Persists and queries currency exchange quotes (Cotacao) through the inherited entity manager.
 * findAll is limited to the logged-in company and to active currencies, newest quote first. findBy
 * and getLastCotacao look up by currency with no company filter and call skipCache before running.
 * Both return null instead of throwing when nothing matches.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.moeda.Cotacao;
import br.com.velvonor.ecf.dominio.modelo.moeda.CotacaoRepository;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class CotacaoRepositoryImpl extends
        		EclipselinkRepository implements CotacaoRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(Cotacao modelo) {

        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }

	}

	@Override
	@Transactional
	public void delete(Cotacao modelo) {
		// The entity is removed as given, so it must already be managed by the current entity
		// manager, because this method does not merge it first.
		getEntityManager().remove(modelo);
	}

	@Override
	public Cotacao find(Long id) {
		Query q = getEntityManager().createQuery("select m from Cotacao m where m.id = :id");
		q.setParameter("id", id);
		
		return (Cotacao) q.getSingleResult();
	}

	@Override
	public List<Cotacao> findAll() {
		TypedQuery<Cotacao> query = getEntityManager().createQuery("select m from Cotacao m "
				+ " where m.empresa = :empresa and m.moeda.ativo = true "
				+ "order by m.dataCotacao desc", 
				Cotacao.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public Cotacao findBy(Date dataCotacao, Moeda moeda) {
		try {
			// dataCotacao is compared by equality, so the given Date must equal the stored value;
			// two quotes for the same date and currency would make getSingleResult throw
			// NonUniqueResultException.
			Query q = getEntityManager().createQuery("select m from Cotacao m where m.dataCotacao = :dataCotacao and m.moeda = :moeda");
			q.setParameter("dataCotacao", dataCotacao);
			q.setParameter("moeda", moeda);
			skipCache(q);
			
			return (Cotacao) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}
	
	@Override
	public Cotacao getLastCotacao(Moeda moeda) {
		try {
			Query q = getEntityManager().createQuery("select m from Cotacao m where m.moeda = :moeda order by m.dataCotacao desc");
			q.setParameter("moeda", moeda);
			// Sorting by date descending and keeping one row yields the newest quote for the
			// currency.
			q.setMaxResults(1);
			skipCache(q);
			
			return (Cotacao) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}
}
