package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.localizacao.MunicipioRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * Read-only municipality repository; saveOrUpdate and delete do nothing.
 */
public class MunicipioRepositoryImpl extends EclipselinkRepository implements MunicipioRepository {

	@Override
	public void saveOrUpdate(Municipio modelo) {
	}

	@Override
	public void delete(Municipio modelo) {
	}

	@Override
	public Municipio find(Long id) {
		Query q = getEntityManager().createQuery("select m from Municipio m where m.id = :id");
		q.setParameter("id", id);
		return (Municipio) q.getSingleResult();
	}

	@Override
	public List<Municipio> findAll() {
		Query createQuery = createQuery("select m from Municipio m");
		// The full list is read through the query cache, while the name lookups below skip it.
		cache(createQuery);
		return createQuery.getResultList();
	}

	@Override
	public List<Municipio> findByEstado(Estado estado) {
		// A null estado yields "?estado is null" true, so every municipality is returned.
		Query query = getEntityManager().createNativeQuery("select m.* from Municipio m where m.estado_id = ?estado::bigint or ?estado is null", Municipio.class);
		query.setParameter("estado", estado != null ? estado.getId() : null);
		return query.getResultList();
	}

	@Override
	public Municipio getByCidadeEstado(String cidade, String estado) {
		try {
			// Exact, case-sensitive match on the state name and the city name.
			Query query = getEntityManager().createQuery("select m from Municipio m where m.estado.nome = :estado and m.nome = :cidade");
			query.setParameter("estado", estado);
			query.setParameter("cidade", cidade);
			skipCache(query);
			return (Municipio) query.getSingleResult();
		} catch (NoResultException e) {
			log.info(new StringBuilder().append("Nenhum município encontrado para a cidade ").append(cidade).append(" do estado ").append(estado).toString());

			log.debug(e);
			return null;
		}
	}

	@Override
	public Municipio getByCidadeEstadoSigla(String cidade, String estado) {
		try {
			Query query = getEntityManager().createQuery("select m from Municipio m where upper(m.estado.sigla) = :estado and upper(m.nome) = :cidade");
			// Both sides are upper-cased so the match ignores case; a null stays null and matches
			// nothing.
			query.setParameter("estado", estado != null ? estado.toUpperCase() : estado);
			query.setParameter("cidade", cidade != null ? cidade.toUpperCase() : cidade);
			skipCache(query);
			return (Municipio) query.getSingleResult();
		} catch (NoResultException e) {
			log.info(new StringBuilder().append("Nenhum município encontrado para a cidade ").append(cidade).append(" da UF ").append(estado).toString());

			log.debug(e);
			return null;
		}
	}

	@Override
	public Municipio getByCidadeEstadoSiglaQueryNativa(String cidade, String estado) {
		try {
			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append("select m.id from ");
			stringBuilder.append("Municipio m ");
			stringBuilder.append("inner join estado e on e.id = m.estado_id ");
			stringBuilder.append("where upper(e.sigla) = ?estado ");
			// unaccent is applied only to the stored name, so the city argument must already be
			// without accents to match.
			stringBuilder.append(" and upper(unaccent(m.nome)) = ?cidade");

			String str = stringBuilder.toString();

			Query query = getEntityManager().createNativeQuery(str);
			query.setParameter("estado", estado != null ? estado.toUpperCase() : estado);
			query.setParameter("cidade", cidade != null ? cidade.toUpperCase() : cidade);
			// The native query returns only the id, and the entity is then loaded with find.
			Long id = Long.parseLong(query.getSingleResult().toString());
			return find(id);

		} catch (NoResultException e) {
			log.info(new StringBuilder().append("Nenhum município encontrado para a cidade ").append(cidade).append(" do estado ").append(estado).toString());

			log.debug(e);
			return null;
		}
	}
}
