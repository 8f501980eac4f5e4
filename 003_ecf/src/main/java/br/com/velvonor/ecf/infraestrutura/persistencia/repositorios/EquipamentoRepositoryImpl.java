/*
 * Persists and queries Equipamento entities through the EntityManager supplied by
 * EclipselinkRepository. Saving chooses merge or persist by whether an id is set, and removal
 * passes the entity straight to remove. Every listing except findByCliente is limited to the
 * company returned by EmpresaHelper.getEmpresaLogada(). The read methods ask EclipseLink for
 * current data, either through the eclipselink.refresh hint or through the inherited skipCache and
 * refreshCache helpers. The client-scoped lookups return active equipment only, and the
 * selection-dialog search builds its JPQL piece by piece, binding only the parameters of the
 * clauses it added.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.equipamento.EquipamentoRepository;

import java.util.Collections;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;

public class EquipamentoRepositoryImpl extends EclipselinkRepository implements
		EquipamentoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Equipamento modelo) {
		// A null id means a new entity, so persist makes this very instance managed; otherwise
		// merge copies its state onto a managed instance whose return value is dropped, so the
		// caller keeps the object it passed in.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}

	}

	@Override
	@Transactional(log = true)
	public void delete(Equipamento modelo) {
		// remove works only on a managed instance; unlike FuncionarioRepositoryImpl.delete, the
		// argument is not reloaded by id first.
		getEntityManager().remove(modelo);
	}

	@Override
	public Equipamento find(Long id) {
		String q = "select c from Equipamento c where c.id = :id";
		TypedQuery<Equipamento> query = getEntityManager().createQuery(q,
				Equipamento.class);
		query.setParameter("id", id);
		// The lookup is by id alone, with no company restriction; the refresh hint and skipCache
		// make the row come from the database, and getSingleResult throws NoResultException when
		// the id does not exist.
		query.setHint("eclipselink.refresh", "True");
		skipCache(query);
		return query.getSingleResult();
	}

	@Override
	public List<Equipamento> findAll() {
		// Newest first: ordered by id descending and restricted to the logged-in company.
		String q = "select c from Equipamento c where c.empresa = :empresa order by c.id desc";
		TypedQuery<Equipamento> query = getEntityManager().createQuery(q,
				Equipamento.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	@Override
	public List<Equipamento> findAll(Boolean ativos) {
		StringBuilder sb = new StringBuilder();
		sb.append("select c ");
		sb.append("from Equipamento c ");
		sb.append("where c.empresa = :empresa ");
		// A null ativos returns both active and inactive equipment; true or false keeps only that
		// state.
		if (ativos != null) {
			sb.append("and c.ativo = :ativo ");
		}
		sb.append("order by c.id desc");
		String q = sb.toString();
		TypedQuery<Equipamento> query = getEntityManager().createQuery(q,
				Equipamento.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// This check must match the one that added the :ativo clause, because binding a parameter
		// the query does not contain makes JPA throw IllegalArgumentException.
		if (ativos != null) {
			query.setParameter("ativo", ativos);
		}
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	@Override
	public List<Equipamento> findByCliente(
			ClienteFornecedor clienteFornecedor) {
		try {
			// Only the client's active equipment is returned, with no company filter and no
			// ordering; refreshCache asks for current data.
			String q = "select e from Equipamento e where e.clienteFornecedor = :cliente and e.ativo = true";
			TypedQuery<Equipamento> query = getEntityManager().createQuery(q,
					Equipamento.class);
			query.setParameter("cliente", clienteFornecedor);
			refreshCache(query);
			return query.getResultList();
		} catch (NoResultException ex) {
			log.debug(ex);
			log.warn("O equipamento não possui cliente vinculado");
			return Collections.emptyList();
		}
	}

	@Override
	public List<Equipamento> findAllVinculados(ClienteFornecedor clienteFornecedor) {
		try {
			// Includes equipment with no client alongside the client's own, and is restricted
			// to the logged-in company.
			String q = "select e from Equipamento e where e.empresa = :empresa and (e.clienteFornecedor = :cliente or e.clienteFornecedor is null) and e.ativo = true order by e.clienteFornecedor";
			TypedQuery<Equipamento> query = getEntityManager().createQuery(q,
					Equipamento.class);
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			query.setParameter("cliente", clienteFornecedor);
			refreshCache(query);
			return query.getResultList();
		} catch (NoResultException ex) {
			log.debug(ex);
			log.warn("O equipamento não possui cliente vinculado");
			return Collections.emptyList();
		}
	}

	@Override
	public List<Equipamento> findAllFilterForSelectioDialog(String filter, ClienteFornecedor clienteFornecedor) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select eq ");
			sb.append("from Equipamento eq ");
			// The left join keeps equipment that has no client, so those rows can still match on
			// their own fields while c.nomeFantasia is null for them.
			sb.append("left join ClienteFornecedor c on c = eq.clienteFornecedor ");
			sb.append("where eq.empresa = :empresa ");
			// An empty or null filter adds no text condition; otherwise each field is matched in
			// upper and lower case, e.g. "Abc" becomes "%ABC%" and "%abc%"; the stored value is
			// upper-cased for the first comparison, so mixed-case values like "Abc" also match.
			if (StringUtils.isNotEmpty(filter)) {
				sb.append(" AND (");
				sb.append("UPPER(eq.descricao) LIKE :filtroMaiusculo OR ");
				sb.append("eq.descricao LIKE :filtroMinusculo OR ");
				sb.append("UPPER(eq.identificacao) LIKE :filtroMaiusculo OR ");
				sb.append("eq.identificacao LIKE :filtroMinusculo OR ");
				sb.append("UPPER(c.nomeFantasia) LIKE :filtroMaiusculo OR ");
				sb.append("c.nomeFantasia LIKE :filtroMinusculo OR ");
				sb.append("UPPER(eq.observacao) LIKE :filtroMaiusculo OR ");
				sb.append("eq.observacao LIKE :filtroMinusculo)");
			}
			sb.append("and eq.ativo = true ");
			// A null client adds no restriction; otherwise the list holds both the client's
			// equipment and equipment with no client.
			if(clienteFornecedor != null) {
				sb.append(" AND (eq.clienteFornecedor = :cliente OR eq.clienteFornecedor IS NULL) ");
			}
			sb.append("order by eq.id desc ");
			String q = sb.toString();
			TypedQuery<Equipamento> query = getEntityManager().createQuery(q, Equipamento.class);
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			// The parameters are bound under the same isNotEmpty test used when building the text,
			// so clauses and parameters stay paired.
			if (StringUtils.isNotEmpty(filter)) {
				query.setParameter("filtroMaiusculo", new StringBuilder("%").append(filter.toUpperCase()).append("%").toString());
				query.setParameter("filtroMinusculo", new StringBuilder("%").append(filter.toLowerCase()).append("%").toString());
			}
			if(clienteFornecedor != null) {
				query.setParameter("cliente", clienteFornecedor);
			}
			query.setHint("eclipselink.refresh", "True");
			// At most 100 rows reach the dialog, the highest ids first.
			query.setMaxResults(100);
			return query.getResultList();
		} catch (NoResultException ex) {
			log.debug(ex);
			log.warn("Não foi encontrado equipamento");
			return Collections.emptyList();
		}
	}
}
