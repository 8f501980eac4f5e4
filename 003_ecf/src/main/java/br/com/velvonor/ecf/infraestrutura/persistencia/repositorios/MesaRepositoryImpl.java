/*
 * Stores and queries Mesa records, each with a numero, an ativa flag, a reservada flag and an
 * optional contaGourmet. Almost every read is limited to the company returned by
 * EmpresaHelper.getEmpresaLogada(); only save, delete and the lookup by id ignore the company. The
 * status queries share one vocabulary: free means active, unreserved and without a contaGourmet;
 * occupied means active with a contaGourmet; reserved means active with reservada set. Occupied
 * and reserved can overlap. Lists come back ordered by numero, and most JPQL queries pass through
 * refreshCache before running.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.dominio.modelo.mesa.MesaRepository;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class MesaRepositoryImpl extends EclipselinkRepository implements
		MesaRepository {

	/**
	 * An entity with an id is merged, which copies its state onto a managed instance and leaves
	 * the passed object unmanaged. One without an id is persisted, which makes the passed instance
	 * itself managed.
	 */
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Mesa modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	/**
	 * JPA remove needs a managed instance, and a detached Mesa makes it throw
	 * IllegalArgumentException. Callers must pass one loaded in the current persistence context.
	 */
	@Override
	@Transactional
	public void delete(Mesa modelo) {
		getEntityManager().remove(modelo);
	}

	/**
	 * Looks up by id across all companies. getSingleResult throws NoResultException for an unknown
	 * id, and nothing here catches it.
	 */
	@Override
	public Mesa find(Long id) {
		final Query q = createQuery("select m from Mesa m where m.id = :id");
		q.setParameter("id", id);
		refreshCache(q);
		return (Mesa) q.getSingleResult();
	}

	/**
	 * Returns the company's active tables; findAllDesativadas below runs the same query with ativa
	 * = false.
	 */
	@Override
	public List<Mesa> findAll() {
		final Query q = createQuery("select m from Mesa m where m.empresa = :empresa and m.ativa = true order by m.numero");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(q);
		return q.getResultList();
	}

	@Override
	public List<Mesa> findAllDesativadas() {
		final Query q = createQuery("select m from Mesa m where m.empresa = :empresa and m.ativa = false order by m.numero");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(q);
		return q.getResultList();
	}

	/**
	 * Returns null instead of throwing when no active table has the number. If two active tables
	 * shared a number, getSingleResult would throw NonUniqueResultException.
	 */
	@Override
	public Mesa findNumero(Long numero) {
		try {
			// Only active tables of the logged-in company with this number are matched.
			final Query q = createQuery("select m from Mesa m where m.ativa = true and m.empresa = :empresa and m.numero = :num");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("num", numero);
			refreshCache(q);
			return (Mesa) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrada a mesa ativa com número " + numero);
			log.debug("No result.", e);
			return null;
		}
	}

	/**
	 * Lists destinations for a transfer: active, unreserved tables other than the given one, which
	 * is excluded by its numero. Tables with an open contaGourmet are still listed; only reserved
	 * ones are dropped.
	 */
	@Override
	public List<Mesa> findMesasTransferencia(Mesa mesa) {
		final Query q = createQuery("select m from Mesa m where m.ativa = true and m.empresa = :empresa and m.reservada = false and m.numero <> :num order by m.numero");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("num", mesa.getNumero());
		refreshCache(q);
		return q.getResultList();
	}

	/**
	 * count always yields one row, so a company with no occupied tables gets 0.
	 */
	@Override
	public Long findTotalMesasOcupadas() {
		try {
			final Query q = createQuery("select count(m.id) from Mesa m where m.ativa = true and m.empresa = :empresa and m.contaGourmet is not null");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			refreshCache(q);
			return (Long) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não existem mesas ocupadas");
			log.debug("No result.", e);
			return 0L;
		}
	}

	/**
	 * Uses the same filter as findAllLivres, so the count equals the size of that list.
	 */
	@Override
	public Long findTotalMesasLivres() {
		try {
			final Query q = createQuery("select count(m.id) from Mesa m where m.ativa = true and m.empresa = :empresa and m.contaGourmet is null and m.reservada = false");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			refreshCache(q);
			return (Long) q.getSingleResult();
		} catch (NoResultException e) {
			log.debug("No result.", e);
			return 0L;
		}
	}

	/**
	 * Counts reserved tables whether or not they have a contaGourmet. A reserved table with an
	 * open account is therefore counted both here and in findTotalMesasOcupadas.
	 */
	@Override
	public Long findTotalMesasReservadas() {
		try {
			final Query q = createQuery("select count(m.id) from Mesa m where m.ativa = true and m.empresa = :empresa and m.reservada = true");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			refreshCache(q);
			return (Long) q.getSingleResult();
		} catch (NoResultException e) {
			log.debug("No result.", e);
			return 0L;
		}
	}

	/**
	 * Takes the highest numero among all the company's tables, including inactive ones. For tables
	 * 1, 2 and 7, with 7 inactive, the result is 7. max over no rows yields null, so a company
	 * with no tables gets null.
	 */
	@Override
	public Long findUltimoNumero() {
		try {
			final Query q = getEntityManager().createQuery(
					"select max(c.numero) from Mesa c where c.empresa = :empresa");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			refreshCache(q);
			return (Long) q.getSingleResult();
		} catch (NoResultException ex) {
			log.info("Não foi possível encontrar o último número das mesas cadastradas");
			log.debug("No result.", ex);
			return null;
		}
	}

	@Override
	public List<Mesa> findAllLivres() {
		final Query q = createQuery("select m from Mesa m where m.ativa = true and m.empresa = :empresa and m.reservada = false and m.contaGourmet is null order by m.numero");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(q);
		return q.getResultList();
	}

	@Override
	public List<Mesa> findAllOcupadas() {
		final Query q = createQuery("select m from Mesa m where m.ativa = true and m.empresa = :empresa and m.contaGourmet is not null order by m.numero");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(q);
		return q.getResultList();
	}

	/**
	 * Runs the same query as findAllOcupadas but drops the table whose numero equals the given
	 * table's.
	 */
	@Override
	public List<Mesa> findAllOcupadas(Mesa mesa) {
		final Query q = createQuery("select m from Mesa m where m.ativa = true and m.empresa = :empresa and m.contaGourmet is not null and m.numero <> :num order by m.numero");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("num", mesa.getNumero());
		refreshCache(q);
		return q.getResultList();
	}

	@Override
	public List<Mesa> findAllReservadas() {
		final Query q = createQuery("select m from Mesa m where m.ativa = true and m.empresa = :empresa and m.reservada = true order by m.numero");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(q);
		return q.getResultList();
	}

	/**
	 * Matches inactive tables too, unlike findNumero. setMaxResults(1) stops duplicate numbers
	 * from raising NonUniqueResultException. A null result means the number is unused in the
	 * company.
	 */
	@Override
	public Mesa isNumeroCadastrado(Long numero) {
		final Query q = getEntityManager().createQuery(
				"select m from Mesa m where m.numero = :numero and "
						+ "m.empresa = :empresa");
		q.setParameter("numero", numero);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (Mesa) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma mesa cadastrada com o número "
					+ numero);
			log.debug(e);
			return null;
		}
	}

	/**
	 * Native SQL that returns active tables whose ContaGourmet with status ABERTA has a name
	 * containing the search text. The input goes through normalizarString and then upper-case; the
	 * column goes through UNACCENT and upper, so case is ignored on both sides. The native query
	 * binds the company id, not the entity.
	 */
	@Override
	public List<Mesa> findFiltro(String buscaNome) {
		Query q = getEntityManager().createNativeQuery(
				"SELECT m.* FROM Mesa m where m.empresa_id = ?empresa AND m.ativa = true AND m.id  in "
						+ "(SELECT C.mesa_id FROM ContaGourmet C WHERE upper(UNACCENT(C.nome)) "
						+ "like ?busca AND C.status = 'ABERTA')" , Mesa.class);
		q.setParameter("busca", "%" + FormatterHelper.normalizarString(buscaNome).toUpperCase() + "%");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		return  q.getResultList();

	}

	/**
	 * Asks the database function getproximocodigo for the next numero. The result arrives as a
	 * String: null gives 1, and anything else goes through Long.parseLong, which throws
	 * NumberFormatException on non-numeric text.
	 */
	@Override
	public Long findProximoNumero() {
		Long nextNumber = 1L;
		final String q = "select * from getproximocodigo('mesa', 'numero')";
		final Query query = getEntityManager().createNativeQuery(q);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		final String result = (String) query.getSingleResult();
		if (result == null) {
			return nextNumber;
		}
		return Long.parseLong(result);
	}

	/**
	 * Returns raw rows of nine columns in select order: id, numero, descricao, contagourmet_id,
	 * reservada, horareserva, nomereserva, valortotalrestante, nome. Any exception is logged and
	 * turned into an empty list, so callers cannot tell a failure from a company with no tables.
	 */
	@Override
	public List<Object[]> findAllOpmized(String nomeCliente) {
		try {
			StringBuilder sbNativeQuery = new StringBuilder();

			sbNativeQuery.append("SELECT mesa.id, ");
			sbNativeQuery.append("mesa.numero, ");
			sbNativeQuery.append("mesa.descricao, ");
			sbNativeQuery.append("mesa.contagourmet_id, ");
			sbNativeQuery.append("mesa.reservada, ");
			sbNativeQuery.append("mesa.horareserva, ");
			sbNativeQuery.append("mesa.nomereserva, ");
			sbNativeQuery.append("conta.valortotalrestante, ");
			sbNativeQuery.append("conta.nome ");
			sbNativeQuery.append("FROM mesa ");
			// The LEFT JOIN keeps tables without an account, with both conta columns null.
			sbNativeQuery.append("LEFT JOIN contagourmet conta ON conta.id = mesa.contagourmet_id ");
			sbNativeQuery.append("WHERE mesa.empresa_id = ?empresa ");
			sbNativeQuery.append("AND mesa.ativa = true ");

			// With a name filter, ILIKE on a null conta.nome is not true, so tables without an
			// account drop out. Only tables whose account name contains the text, ignoring case,
			// remain.
			if (nomeCliente != null) {
				sbNativeQuery.append("AND conta.nome ILIKE ?nome ");
			}

			sbNativeQuery.append("ORDER BY mesa.numero ");

			final Query q = getEntityManager().createNativeQuery(
					sbNativeQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada()
					.getId());
			if (nomeCliente != null) {
				// Wraps the name in % for a contains match. The same null check that built the SQL
				// keeps the ?nome placeholder and its parameter in step.
				q.setParameter("nome", "%" + nomeCliente + "%");
			}

			return (List<Object[]>) q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta dos pedidos: "
					+ e.getMessage(), e);
			return Lists.newArrayList();
		}
	}


}
