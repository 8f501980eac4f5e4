/*
 * Saves ParametroFormaPagamento entities and answers lookups by id, by company, and by forma, tipo
 * and installment count. saveOrUpdate picks persist or merge by whether the id is set.
 * findByFormaTipo builds its JPQL text and its parameter bindings from the same null check on
 * parcelas, so the two always agree.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamentoRepository;

import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ParametroFormaPagamentoRepositoryImpl extends EclipselinkRepository implements ParametroFormaPagamentoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ParametroFormaPagamento modelo) {
		// A null id means a new row: persist makes this very object managed. For an existing id,
		// merge works on a managed copy and leaves the argument detached.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(ParametroFormaPagamento modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ParametroFormaPagamento find(Long id) {
		Query q = createQuery("select pfp from ParametroFormaPagamento pfp where pfp.id = :id");
		q.setParameter("id", id);
		// getSingleResult throws NoResultException when the id is absent.
		return (ParametroFormaPagamento) q.getSingleResult();
	}

	@Override
	public List<ParametroFormaPagamento> findAll(Empresa empresa) {
		TypedQuery<ParametroFormaPagamento> query = getEntityManager().createQuery(
				"select pfp from ParametroFormaPagamento pfp  where pfp.empresa = :empresa order by pfp.id",
				ParametroFormaPagamento.class);
		query.setParameter("empresa", empresa);
		return query.getResultList();
	}

	@Override
	public List<ParametroFormaPagamento> findAll() {
		 TypedQuery<ParametroFormaPagamento> query = getEntityManager().createQuery(
				"select pfp from ParametroFormaPagamento pfp  order by pfp.id",
				ParametroFormaPagamento.class);
		// There is no company filter, so the rows of every company are returned in ascending id
		// order.
		return query.getResultList();
	}

	@Override
	public List<ParametroFormaPagamento> findByFormaTipo(ParametroFormaPagamento parametro, boolean igual) {
		StringBuilder sql = new StringBuilder();
		sql.append("select pfp from ParametroFormaPagamento pfp ");
		sql.append("where pfp.empresa = :empresa ");
		sql.append("and pfp.forma = :forma ");
		sql.append("and pfp.tipo = :tipo ");
		// Example: with parcelas 3 and igual true, only rows with exactly 3 match. With igual
		// false, rows with 3, 2, 1 and so on match, and the descending order puts the largest
		// count not above 3 first. A null count ignores igual and matches only rows whose parcelas
		// is null.
		if (parametro.getParcelas() != null) {
			if (igual) {
				sql.append("and pfp.parcelas = :parcela ");
			} else {
				sql.append("and pfp.parcelas <= :parcela ");
			}
		} else {
			sql.append("and pfp.parcelas is null ");
		}
		sql.append("order by pfp.parcelas DESC");
		TypedQuery<ParametroFormaPagamento> query = getEntityManager().createQuery(sql.toString(),
				ParametroFormaPagamento.class);
		query.setParameter("empresa", parametro.getEmpresa());
		query.setParameter("forma", parametro.getForma());
		query.setParameter("tipo", parametro.getTipo());
		// This binding must follow the same condition as the clause above, because binding a name
		// that is absent from the JPQL makes JPA throw IllegalArgumentException.
		if (parametro.getParcelas() != null) {
			query.setParameter("parcela", parametro.getParcelas());
		}
		return query.getResultList();
	}

}
