/*
 * Persists and queries unit-of-measure records through the JPA entity manager that
 * EclipselinkRepository supplies. Writes go through saveOrUpdate and delete, both marked
 * @Transactional(log=true). Reads build JPQL queries that filter on the ativo flag, id, sigla or
 * descricao. Sigla and descricao lookups come in two forms: single-result methods that return null
 * when nothing matches, and list methods that return every match.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedidaRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class UnidadeMedidaRepositoryImpl extends EclipselinkRepository implements UnidadeMedidaRepository  {
	
	@Override
	@Transactional(log=true)
	public void saveOrUpdate(UnidadeMedida modelo) {
		
		// A null id marks a new entity, which is persisted. Otherwise merge copies the given state
		// onto the managed instance with that id.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}
	
	@Override
	@Transactional(log=true)
	public void delete(UnidadeMedida modelo) {
		
		getEntityManager().remove(modelo);
	}

	@Override
	public UnidadeMedida find(Long id) {
		Query q = getEntityManager().createQuery("select u from UnidadeMedida u where u.id = :id");
		q.setParameter("id", id);
		// getSingleResult throws NoResultException when no row has this id, so unlike
		// isSiglaCadastrado and findBySigla this method never returns null.
		return (UnidadeMedida) q.getSingleResult();
	}

	@Override
	public List<UnidadeMedida> findAll() {

		TypedQuery<UnidadeMedida> query = getEntityManager()
				.createQuery("select d from UnidadeMedida d where d.ativo = true order by d.sigla", UnidadeMedida.class);
		return query.getResultList();
	}
	
	@Override
	public List<UnidadeMedida> findAll(Empresa empresa) {

		TypedQuery<UnidadeMedida> query = getEntityManager()
				.createQuery("select d from UnidadeMedida d  where d.ativo = true order by d.sigla", UnidadeMedida.class);
		return query.getResultList();
	}

	@Override
	public UnidadeMedida isSiglaCadastrado(String sigla) {

		// Both the column and the argument are upper-cased, so "kg" matches a stored "KG". If two
		// rows match, NonUniqueResultException is thrown, because only NoResultException is
		// caught.
		Query q = getEntityManager().createQuery("select d from UnidadeMedida d where upper(d.sigla) = :sigla ");
		q.setParameter("sigla", sigla.toUpperCase());
		try {
			return (UnidadeMedida) q.getSingleResult();

		} catch (NoResultException e) {
			return null;
		}
	}

	@Override
	public List<UnidadeMedida> findAllDesativo() {
		
		TypedQuery<UnidadeMedida> query = getEntityManager()
				.createQuery("select d from UnidadeMedida d  where d.ativo = false order by d.sigla", UnidadeMedida.class);
		return query.getResultList();
		
	}

	@Override
	public List<UnidadeMedida> findAllBySigla(String sigla) {
		
		// This is an exact, case-sensitive match, unlike isSiglaCadastrado. When nothing matches
		// it returns an empty list rather than null.
		Query q = getEntityManager().createQuery("select d from UnidadeMedida d where d.sigla = :sigla");
		q.setParameter("sigla", sigla);
		return q.getResultList();
	}

	@Override
	public UnidadeMedida isDescricaoCadastrado(String descricao) {

		// This is a case-insensitive exact match on the full description. Partial matches are
		// handled by findAllByDescricao.
		Query q = getEntityManager().createQuery("select d from UnidadeMedida d where upper(d.descricao) = :descricao ");
		q.setParameter("descricao", descricao.toUpperCase());
		try {
			return (UnidadeMedida) q.getSingleResult();

		} catch (NoResultException e) {			
			log.info("Nenhuma unidade de medida cadastrada com a descrição " + descricao);
			log.debug(e);
						
			return null;
		}
	}

	@Override
	public UnidadeMedida findBySigla(String sigla) {
	
		try {
			// This uses the same exact, case-sensitive filter as findAllBySigla, but expects one
			// row: it returns null on no match and throws if more than one row matches.
			Query q  = getEntityManager().createQuery("select d from UnidadeMedida d where d.sigla = :sigla");
			q.setParameter("sigla", sigla);
			return (UnidadeMedida) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhuma unidade de medida cadastrada com a sigla " + sigla);
			log.debug(e);
			return null;
		}
		
	}

	@Override
	public List<UnidadeMedida> findAllByDescricao(String descricao) {
		
		Query q = getEntityManager().createQuery("select d from UnidadeMedida d where upper(d.descricao) like :descricao");
		// Wrapping the text in % makes this a contains search: "met" becomes "%MET%", which
		// matches both "Metro" and "Centimetro".
		q.setParameter("descricao", "%"+descricao.toUpperCase()+"%");
		return q.getResultList();  
	}

}
