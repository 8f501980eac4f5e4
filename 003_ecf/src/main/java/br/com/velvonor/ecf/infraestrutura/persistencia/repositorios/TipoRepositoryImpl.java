/*
 * Stores and queries Tipo entities through the entity manager inherited from
 * EclipselinkRepository, scoping reads to the company returned by
 * EmpresaHelper.getEmpresaLogada(). Writes choose merge or persist by whether the id is set. The
 * list queries pass the EclipseLink refresh hint so rows are reloaded from the database. The
 * lookup by number sees only the company's own rows, while the listings also take rows flagged
 * todasEmpresas.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.dominio.modelo.tipo.TipoRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class TipoRepositoryImpl extends
		EclipselinkRepository implements TipoRepository {
	
	@Transactional(log = true)
	public void saveOrUpdate(Tipo modelo) {

		// An existing id takes merge; the managed copy merge returns is discarded, so a detached
		// modelo stays detached after the call.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Transactional(log = true)
	public void delete(Tipo modelo) {
		getEntityManager().remove(modelo);
	}

	public List<Tipo> findAll() {
		// Example: another company's row with todasEmpresas true is listed, one without it is not;
		// the highest id comes first.
		String q = "select t from Tipo t where t.empresa = :empresa or t.todasEmpresas = true order by t.id desc";
		TypedQuery<Tipo> query = getEntityManager().createQuery(q, Tipo.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	public Tipo find(Long id) {
		String q = "select c from Tipo c where c.id = :id";
		TypedQuery<Tipo> query = getEntityManager().createQuery(q, Tipo.class);
		query.setParameter("id", id);
		query.setHint("eclipselink.refresh", "True");
		return query.getSingleResult();
	}

	@Override
	public Tipo isCodigoCadastrado(final Long numero) {
		Query q = getEntityManager().createQuery("select d from Tipo d where d.numero = :numero and d.empresa = :empresa");
		q.setParameter("numero", numero);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// One row at most keeps getSingleResult from throwing when several of the company's rows
		// share the number, and any failure ends in null.
		q.setMaxResults(1);
		try {
			return (Tipo) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum tipo cadastrado com o código " + numero);
			log.debug(e);
			return null;
		} catch (Exception e) {
			log.error("Erro ao buscar código do serviço: " + e.getMessage());
			log.debug(e);
			return null;
		}
	}

	@Override
	public Tipo isDescricaoCadastrado(String trim) {
		return null;
	}

	@Override
	public List<Tipo> findAllAtivos() {
		// The parentheses make ativo = true hold for both branches; without them, inactive shared
		// rows would be listed.
		Query q = getEntityManager().createQuery("select n from Tipo n where (n.empresa = :empresa or n.todasEmpresas = true) and n.ativo = true order by n.numero desc");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public List<Tipo> findAllDesativados() {
		Query q = getEntityManager().createQuery("select n from Tipo n where n.empresa = :empresa and n.ativo = false order by n.numero desc");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

}
