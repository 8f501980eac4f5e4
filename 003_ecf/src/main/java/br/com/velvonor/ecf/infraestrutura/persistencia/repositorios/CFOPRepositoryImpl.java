/*
 * Serves CFOP codes read-only: saveOrUpdate and delete only log an error and change nothing. Reads
 * use JPQL for whole entities, with cache or refreshCache applied to the list queries, and native
 * SQL "Optimized" variants that select a few columns and turn any exception into a logged empty
 * list. findByCodigo returns null for an unknown code, while find lets NoResultException reach the
 * caller.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOPRepository;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class CFOPRepositoryImpl extends EclipselinkRepository implements CFOPRepository {

	@Override
	public void saveOrUpdate(CFOP modelo) {
		log.error("Acesso não permitido!");
	}

	@Override
	public void delete(CFOP modelo) {
		log.error("Acesso não permitido!");
	}

	@Override
	public CFOP find(Long id) {
		Query q = createQuery("select c from CFOP c where c.id = :id");
		q.setParameter("id", id);
		// No CFOP with this id throws NoResultException, since nothing here catches it.
		return (CFOP) q.getSingleResult();
	}

	@Override
	public List<CFOP> findAll() {
		Query q = createQuery("select c from CFOP c order by c.codigo");
		// The full list goes through the inherited cache helper, while findAllSaida uses
		// refreshCache instead.
		cache(q);
		return q.getResultList();
	}

	@Override
	public List<CFOP> findAllOptimized() {
		try {
			StringBuilder sbNativeQuery = new StringBuilder();
			sbNativeQuery.append("SELECT");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("id, ");
			sbNativeQuery.append("codigo, ");
			sbNativeQuery.append("descricao ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("cfop ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("ORDER BY");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("codigo ");

			// Created without a result class, so each element is a row of the selected columns
			// (id, codigo, descricao) rather than a managed CFOP entity.
			Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());

			return q.getResultList();

		} catch (Exception e) {
			log.error(new StringBuilder("Ocorreu um erro ao buscar os CFOP: ").append(e.getMessage()).toString(), e);
			return Lists.newArrayList();
		}
	}

	@Override
	public List<CFOP> findAllSaida() {
		Query q = createQuery("SELECT c FROM CFOP c INNER JOIN TipoCFOP t ON c.tipoCfop = t WHERE t.entradaSaida = 'S' ORDER BY c.codigo");
		refreshCache(q);
		return q.getResultList();
	}

	@Override
	public List<CFOP> findAllSaidaOptimized() {
		try {
			StringBuilder sbNativeQuery = new StringBuilder();
			sbNativeQuery.append("SELECT");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("cfop.id, ");
			sbNativeQuery.append("codigo, ");
			sbNativeQuery.append("descricao, ");
			sbNativeQuery.append("tipocfop.entradasaida ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("cfop ");
			sbNativeQuery.append("LEFT JOIN tipocfop ON tipocfop.id = cfop.tipocfop_id ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("WHERE ");
			// Although the join is LEFT, this filter drops CFOPs with no tipocfop row, because a
			// null entradasaida never equals 'S', like the inner join in findAllSaida.
			sbNativeQuery.append("tipocfop.entradasaida = 'S' ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("ORDER BY");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("codigo ");

			Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());

			return q.getResultList();

		} catch (Exception e) {
			log.error(new StringBuilder("Ocorreu um erro ao buscar os CFOP: ").append(e.getMessage()).toString(), e);
			return Lists.newArrayList();
		}
	}

	@Override
	public CFOP findByCodigo(String codigo) {
		try {
			Query q = createQuery("select c from CFOP c where c.codigo = :codigo");
			q.setParameter("codigo", codigo);
			// More than one CFOP with the same codigo raises NonUniqueResultException, which is
			// not caught; no match gives null.
			return (CFOP) q.getSingleResult();
		} catch (NoResultException e) {
			log.info(new StringBuilder("Não foi encontrado nenhum CFOP para o código ").append(codigo).toString());
			log.debug(e);
			return null;
		}
	}

}
