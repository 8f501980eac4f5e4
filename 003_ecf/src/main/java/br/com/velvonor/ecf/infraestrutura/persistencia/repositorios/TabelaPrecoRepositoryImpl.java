/*
 * Reads and writes price tables (TabelaPreco) through the JPA entity manager inherited from
 * EclipselinkRepository. Most queries are scoped to the company returned by
 * EmpresaHelper.getEmpresaLogada. The listing queries use JPQL and accept a table that belongs to
 * that company or is flagged todasEmpresas. The client and product lookups use native SQL, so they
 * can also join the per-user link table and hide tables restricted to other users. Single-row
 * lookups log a NoResultException and return null, and getTabelaPrecoAutoComplete builds its
 * labels on top of findAll, so both share the same filter and order.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPrecoRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class TabelaPrecoRepositoryImpl extends EclipselinkRepository implements TabelaPrecoRepository {
	
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(TabelaPreco modelo) {
		// A null id marks a table not yet stored, so it is persisted; any other id goes through
		// merge, which copies the state onto a managed instance and leaves the argument itself
		// detached.
		if(modelo.getId() != null) {
			getEntityManager().merge(modelo);
		}else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(TabelaPreco modelo) {
		// remove needs a managed instance; a detached table passed in here makes the entity
		// manager throw IllegalArgumentException.
		this.getEntityManager().remove(modelo);
	}

	@Override
	public TabelaPreco find(Long id) {
		StringBuilder sb = new StringBuilder();
		sb.append("select d");
		sb.append(" from TabelaPreco d");
		// Looks up by id alone, with no company or ativo condition, so inactive tables and those
		// of other companies are returned too.
		sb.append(" where d.id = :id");
		
		Query q = this.getEntityManager().createQuery(sb.toString());
		q.setParameter("id", id);
		
		try {
			return (TabelaPreco) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum TabelaPreco cadastrado com o id " + id);
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<TabelaPreco> findAll() {
		StringBuilder sb = new StringBuilder();
		sb.append("select d");
		sb.append(" from TabelaPreco d ");
		// A table is listed when it belongs to the logged-in company or is shared with all
		// companies, and only while active; findAllDesativo uses the same scope with ativo =
		// false.
		sb.append(" where (d.empresa = :empresa or d.todasEmpresas = true) and d.ativo = true");
		sb.append(" order by d.id");

		TypedQuery<TabelaPreco> query = getEntityManager().createQuery(sb.toString(), TabelaPreco.class);
		query.setParameter("empresa",EmpresaHelper.getEmpresaLogada());
		
		
		return query.getResultList();
	}

	@Override
	public List<TabelaPreco> findAllDesativo() {
		StringBuilder sb = new StringBuilder();
		sb.append("select d");
		sb.append(" from TabelaPreco d ");
		sb.append(" where (d.empresa = :empresa or d.todasEmpresas = true) and d.ativo = false");
		sb.append(" order by d.id");

		TypedQuery<TabelaPreco> query = getEntityManager().createQuery(sb.toString(), TabelaPreco.class);
		query.setParameter("empresa",EmpresaHelper.getEmpresaLogada());
		
		return query.getResultList();
	}
	
	@Override
	public List<TabelaPreco> findAll(Empresa empresa) {
		StringBuilder sb = new StringBuilder();
		sb.append("select d");
		sb.append(" from TabelaPreco d ");
		// Unlike findAll(), this keeps only tables owned by the given company, so shared tables
		// (todasEmpresas = true) are left out along with inactive ones.
		sb.append(" where d.empresa = :empresa and d.todasEmpresas = false and d.ativo = true");
		sb.append(" order by d.id");

		TypedQuery<TabelaPreco> query = getEntityManager().createQuery(sb.toString(), TabelaPreco.class);
		query.setParameter("empresa", empresa);
		
		return query.getResultList();
	}

	@Override
	public List<TabelaPreco> findAll(ClienteFornecedor clifor) {
		StringBuilder sbNativeQuery = new StringBuilder();
		
		sbNativeQuery.append("SELECT t.* FROM tabelapreco t ");
		// The client link is joined and then filtered on clientefornecedor_id in WHERE, so only
		// tables linked to this client survive.
		sbNativeQuery.append("LEFT JOIN clientefornecedortabelapreco c on c.tabelapreco_id = t.id ");
		sbNativeQuery.append("LEFT JOIN tabelapreco_usuario tu on tu.tabelapreco_id = t.id ");
		sbNativeQuery.append("WHERE c.clientefornecedor_id = ?cliente ");
		sbNativeQuery.append("AND (t.empresa_id = ?empresa OR t.todasempresas = true) ");
		sbNativeQuery.append("AND t.ativo = true ");
		// The user join gives one row per user linked to the table, or a single null row when none
		// is linked. A table with no user links is therefore visible to everyone. A table linked
		// to users A and B shows for A or B but not for a user C.
		sbNativeQuery.append("AND (tu.usuarios_id = ?usuario OR tu.usuarios_id IS NULL) ");
		// GROUP BY t.id folds any repeated rows left by the joins back into one row per table.
		sbNativeQuery.append("GROUP BY t.id ");
		sbNativeQuery.append("ORDER BY t.id ");
		
		Query q = this.getEntityManager().createNativeQuery(sbNativeQuery.toString(), TabelaPreco.class);
		// Native parameters take the raw ids rather than entities, bound to the ?name placeholders
		// by these names.
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("cliente", clifor.getId());
		q.setParameter("usuario", UsuarioHelper.getUsuarioLogado().getId());
		
		return (List<TabelaPreco>) q.getResultList();
	}
	
	@Override
	public List<TabelaPreco> findAllSemUsuario(ClienteFornecedor clifor) {
		StringBuilder sbNativeQuery = new StringBuilder();
		
		// Same query as findAll(ClienteFornecedor) without the user join, so tables restricted to
		// particular users are returned regardless of who is logged in.
		sbNativeQuery.append("SELECT t.* FROM tabelapreco t ");
		sbNativeQuery.append("LEFT JOIN clientefornecedortabelapreco c on c.tabelapreco_id = t.id ");
		sbNativeQuery.append("WHERE c.clientefornecedor_id = ?cliente ");
		sbNativeQuery.append("AND (t.empresa_id = ?empresa OR t.todasempresas = true) ");
		sbNativeQuery.append("AND t.ativo = true ");
		sbNativeQuery.append("GROUP BY t.id ");
		sbNativeQuery.append("ORDER BY t.id ");
		
		Query q = this.getEntityManager().createNativeQuery(sbNativeQuery.toString(), TabelaPreco.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("cliente", clifor.getId());
		
		return (List<TabelaPreco>) q.getResultList();
	}
	
	@Override
	public List<TabelaPreco> findAll(Produto prod) {
		StringBuilder sbNativeQuery = new StringBuilder();
		
		sbNativeQuery.append("SELECT t.* FROM tabelapreco t ");
		// Same shape as the client query, with ProdutoTabelaPreco as the link table and produto_id
		// as the key.
		sbNativeQuery.append("LEFT JOIN ProdutoTabelaPreco p on p.tabelapreco_id = t.id ");
		sbNativeQuery.append("LEFT JOIN tabelapreco_usuario tu on tu.tabelapreco_id = t.id ");
		sbNativeQuery.append("WHERE p.produto_id = ?produto ");
		sbNativeQuery.append("AND (t.empresa_id = ?empresa OR t.todasempresas = true) ");
		sbNativeQuery.append("AND t.ativo = true ");
		sbNativeQuery.append("AND (tu.usuarios_id = ?usuario OR tu.usuarios_id IS NULL) ");
		sbNativeQuery.append("GROUP BY t.id ");
		sbNativeQuery.append("ORDER BY t.id ");
		
		Query q = this.getEntityManager().createNativeQuery(sbNativeQuery.toString(), TabelaPreco.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("produto", prod.getId());
		q.setParameter("usuario", UsuarioHelper.getUsuarioLogado().getId());
		
		return (List<TabelaPreco>) q.getResultList();
	}
	
	@Override
	public TabelaPreco getTabelaPrecoPadrao(ClienteFornecedor clifor) {
		StringBuilder sbNativeQuery = new StringBuilder();
		
		sbNativeQuery.append("SELECT t.* FROM tabelapreco t ");
		sbNativeQuery.append("LEFT JOIN clientefornecedortabelapreco c on c.tabelapreco_id = t.id ");
		sbNativeQuery.append("LEFT JOIN tabelapreco_usuario tu on tu.tabelapreco_id = t.id ");
		sbNativeQuery.append("WHERE c.clientefornecedor_id = ?cliente ");
		sbNativeQuery.append("AND (t.empresa_id = ?empresa OR t.todasempresas = true) ");
		sbNativeQuery.append("AND t.ativo = true ");
		// Only a link flagged padrao counts as this client's default table.
		sbNativeQuery.append("AND c.padrao = true ");
		sbNativeQuery.append("AND (tu.usuarios_id = ?usuario OR tu.usuarios_id IS NULL) ");
		sbNativeQuery.append("GROUP BY t.id ");
		sbNativeQuery.append("ORDER BY t.id ");
		
		Query q = this.getEntityManager().createNativeQuery(sbNativeQuery.toString(), TabelaPreco.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("cliente", clifor.getId());
		q.setParameter("usuario", UsuarioHelper.getUsuarioLogado().getId());
		
		try {
			// Only NoResultException is caught; if more than one default table passes the filters,
			// getSingleResult raises NonUniqueResultException to the caller.
			return (TabelaPreco) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum TabelaPreco cadastrado com o cliente " + clifor.getNomeFantasia());
			log.debug(e);
			return null;
		}
	}
	
	@Override
	public TabelaPreco getTabelaPrecoPadrao(Produto prod) {
		StringBuilder sbNativeQuery = new StringBuilder();
		
		sbNativeQuery.append("SELECT t.* FROM tabelapreco t ");
		sbNativeQuery.append("LEFT JOIN ProdutoTabelaPreco p on p.tabelapreco_id = t.id ");
		sbNativeQuery.append("LEFT JOIN tabelapreco_usuario tu on tu.tabelapreco_id = t.id ");
		sbNativeQuery.append("WHERE p.produto_id = ?produto ");
		sbNativeQuery.append("AND (t.empresa_id = ?empresa OR t.todasempresas = true) ");
		sbNativeQuery.append("AND t.ativo = true ");
		// Mirrors the client default lookup, with the padrao flag read from the product link.
		sbNativeQuery.append("AND p.padrao = true ");
		sbNativeQuery.append("AND (tu.usuarios_id = ?usuario OR tu.usuarios_id IS NULL) ");
		sbNativeQuery.append("GROUP BY t.id ");
		sbNativeQuery.append("ORDER BY t.id ");
		
		Query q = this.getEntityManager().createNativeQuery(sbNativeQuery.toString(), TabelaPreco.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("produto", prod.getId());
		q.setParameter("usuario", UsuarioHelper.getUsuarioLogado().getId());
		
		try {
			return (TabelaPreco) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum TabelaPreco cadastrado com o produto " + prod.getDescricao());
			log.debug(e);
			return null;
		}
	}
	
	@Override
	public List<ClienteFornecedorTabelaPreco> getClientesVinculados(TabelaPreco tabelaPreco){
		StringBuilder sb = new StringBuilder();
		sb.append("select d");
		sb.append(" from ClienteFornecedorTabelaPreco d");
		// A client link counts only when that client belongs to the logged-in company or is
		// shared, and is active; the table's own company and ativo flag are not checked here.
		sb.append(" where d.tabelaPreco = :tabelaPreco and (d.clienteFornecedor.empresa = :empresa or d.clienteFornecedor.todasEmpresas = true)");
		sb.append(" and d.clienteFornecedor.ativo = true");
		
		Query q = this.getEntityManager().createQuery(sb.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("tabelaPreco", tabelaPreco);
		
		try {
			return q.getResultList();
		} catch (NoResultException e) {
			log.debug(e);
			return new ArrayList<ClienteFornecedorTabelaPreco>();
		}
	}

	@Override
	public List<TabelaPreco> findAllFilter(String filter) {
		// codigo stays null when filter is not a whole number; the parse failure is logged and the
		// query still runs. For example, '10' binds codigo 10 and '%10%', while 'varejo' binds
		// codigo null and '%VAREJO%'.
		Long codigo = null;
		try {
			codigo = Long.parseLong(filter);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao converter o código do TabelaPreco no filtro", e);
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("select d");
		sb.append(" from TabelaPreco d ");
		sb.append(" where (d.empresa = :empresa or d.todasEmpresas = true) and d.ativo = true");
		sb.append(" and  (d.codigo = :codigo");
		sb.append(" or upper(d.nome) like :filter)");
		sb.append(" order by d.id");

		TypedQuery<TabelaPreco> query = getEntityManager().createQuery(sb.toString(), TabelaPreco.class);
		query.setParameter("empresa",EmpresaHelper.getEmpresaLogada());
		query.setParameter("codigo", codigo);
		// Both the stored name and the filter are uppercased, so the name match ignores case.
		query.setParameter("filter", "%"+filter.toUpperCase()+"%");
		
		
		return query.getResultList();
	}

	@Override
	public String[] getTabelaPrecoAutoComplete() {
		// Reuses findAll, so the labels follow its company, shared and active filter and its id
		// order. A table named Varejo with codigo 10 gives 'Varejo - 10', and an empty list gives
		// an empty array.
		List<TabelaPreco> tabelaPrecos = findAll();
		
		List<String> nomes = new ArrayList<>();
		String tabelaPreco = "";
		for (TabelaPreco d : tabelaPrecos) {
			tabelaPreco = d.getNome() + " - " + d.getCodigo();
			nomes.add(tabelaPreco);
		}
		return nomes.toArray(new String[nomes.size()]);
	}

	@Override
	public TabelaPreco findByCodigo(String codigo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select d");
		sb.append(" from TabelaPreco d");
		sb.append(" where d.codigo = :codigo");
		// Matches only active tables owned by the logged-in company, so shared tables from other
		// companies are not found. With no setMaxResults, two active rows with the same codigo
		// make getSingleResult throw NonUniqueResultException.
		sb.append(" and d.empresa = :empresa");
		sb.append(" and d.ativo = true");
		
		Query q = this.getEntityManager().createQuery(sb.toString());
		q.setParameter("codigo", codigo);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		
		try {
			return (TabelaPreco) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum TabelaPreco cadastrado com o código " + codigo);
			log.debug(e);
			return null;
		}
	}

	@Override
	public TabelaPreco isCodigoCadastrado(String codigo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select d");
		sb.append(" from TabelaPreco d");
		sb.append(" where d.codigo = :codigo");
		// Ignores ativo, so an inactive table also counts as using the code. setMaxResults(1)
		// returns one row even when several share the code, or null when none does.
		sb.append(" and d.empresa = :empresa");
		
		Query q = this.getEntityManager().createQuery(sb.toString());
		q.setParameter("codigo", codigo);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		
		try {
			return (TabelaPreco) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum TabelaPreco cadastrado com o código " + codigo);
			log.debug(e);
			return null;
		}
	}
	
}
