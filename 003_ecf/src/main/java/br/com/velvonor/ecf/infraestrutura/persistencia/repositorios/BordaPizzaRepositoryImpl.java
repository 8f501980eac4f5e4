/*
 * Stores and queries pizza crusts (BordaPizza) through the JPA entity manager. Most queries are
 * limited to the logged-in company, and active and deactivated crusts are listed separately by the
 * ativo flag. Lookups that may miss log the miss and return null, while find by id throws instead.
 * The default crust is the one with código 1.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizzaRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class BordaPizzaRepositoryImpl extends EclipselinkRepository implements BordaPizzaRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(BordaPizza modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(BordaPizza modelo) {
		// remove only accepts managed entities, so a detached crust is first merged and the
		// managed copy returned by merge is the one removed.
		if (!getEntityManager().contains(modelo)) {
			modelo = getEntityManager().merge(modelo);
		}
		getEntityManager().remove(modelo);
	}

	@Override
	public BordaPizza find(Long id) {
		Query q = getEntityManager().createQuery("select b from BordaPizza b where b.id = :id");
		q.setParameter("id", id);
		refreshCache(q);
		return (BordaPizza) q.getSingleResult();
	}

	@Override
	public List<BordaPizza> findAll() {
		TypedQuery<BordaPizza> query = getEntityManager().createQuery("select b from BordaPizza b where b.ativo = true and b.empresa = :empresa", BordaPizza.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(query);
		return query.getResultList();
	}

	@Override
	public List<BordaPizza> findAllDesativados() {
		TypedQuery<BordaPizza> query = getEntityManager().createQuery("select b from BordaPizza b where b.ativo = false and b.empresa = :empresa", BordaPizza.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(query);
		return query.getResultList();
	}

	@Override
	public List<BordaPizza> findByCodigo(Long codigo) {
		// Not limited to a company, so crusts of every company with this código are returned.
		Query q = getEntityManager().createQuery("select b from BordaPizza b where b.codigo = :codigo");
		q.setParameter("codigo", codigo);
		return q.getResultList();
	}

	@Override
	public Long retornaUltimoCodigo() {
		// Takes the highest código across the whole table rather than per company, and returns
		// null when the table is empty.
		Query q = getEntityManager().createNativeQuery("select max(codigo) from bordapizza");
		return (Long) q.getSingleResult();
	}

	@Override
	public BordaPizza isDescricaoCadastrado(String descricao) {
		Query q = getEntityManager().createQuery("select b from BordaPizza b where upper(b.descricao) = :descricao and b.empresa = :empresa");
		// Uppercasing both sides makes the comparison case-insensitive, so "Catupiry" finds
		// "CATUPIRY"; a null descricao fails before the query.
		q.setParameter("descricao", descricao.toUpperCase());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (BordaPizza) q.getSingleResult();
		} catch (NoResultException e) {
			log.info(new StringBuilder().append("Não foi encontrado nenhum tipo cadastrado com a descrição ").append(descricao).toString());
			log.debug(e);
			return null;
		}
	}

	@Override
	public BordaPizza isCodigoCadastrado(Long numero) {
		Query q = getEntityManager().createQuery("select b from BordaPizza b where b.codigo = :codigo and b.empresa = :empresa");
		q.setParameter("codigo", numero);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (BordaPizza) q.getSingleResult();
		} catch (NoResultException e) {
			log.info(new StringBuilder().append("Não foi encontrado nenhum tipo cadastrado com o código ").append(numero).toString());
			log.debug(e);
			return null;
		}
	}

	@Override
	public BordaPizza getBordaPadrao() {
		// The default crust is the logged-in company's crust with código 1; if it is missing, the
		// method logs the miss and returns null.
		Query q = getEntityManager().createQuery("select b from BordaPizza b where b.codigo = 1 and b.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (BordaPizza) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado a borda padrão cadastrado. Verifique isso imediatamente!");
			log.debug(e);
			return null;
		}
	}

}
