/*
 * Reads and writes Produto records for the logged-in company, along with the add-on links stored
 * in AdicionalProdutoControle. It does this through JPQL queries, native PostgreSQL SQL assembled
 * in StringBuilders, and single-row lookups that turn NoResultException into null. Most methods
 * take the company from EmpresaHelper.getEmpresaLogada, and several also read that company's
 * preferences through PreferenciaHelper, so a logged-in company must be available before they run.
 * The free-text searches share one pattern: the raw filter is first tried as a number, a clause is
 * appended only for each non-null argument, and the matching parameters are then bound under the
 * same guards. Three private builders return fixed SELECT column lists for the product, stock and
 * selection-dialog grids, and the View and SelectioDialog methods append to them and return
 * Object[] rows whose positions follow those lists.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds on EclipselinkRepository for getEntityManager, createQuery, createTypedQuery,
 * createNativeQuery, skipCache, refreshCache and log. The lookups here pass their queries through
 * skipCache, while several list methods use refreshCache instead.
 */
public class ProdutoRepositoryImpl extends EclipselinkRepository implements ProdutoRepository {

	/**
	 * A non-null id is treated as an existing row, so the entity is merged. A new entity with a
	 * null id is persisted. Under JPA, merge works on a managed copy and leaves modelo unmanaged,
	 * while persist makes modelo itself managed.
	 */
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Produto modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}
	
	/**
	 * Adds the quantities of imported purchase-note items to the matching products. Every product
	 * is compared with every item, so the cost is products times items. A product that appears on
	 * several items receives each quantity in turn and is merged once per matching item.
	 */
	@Override
	@Transactional
	public void salvarProdutoImportacao(List<Produto> produtos, List<ItemNotaFiscalEntrada> itens) {	
		for (Produto p : produtos) {
			for (ItemNotaFiscalEntrada i : itens) {
				if (i.getProduto().equals(p)) {
					// quantidadeMinima is the column the stock queries below treat as the quantity
					// on hand. Example: a product at 10 that matches items of 3 and 2 ends at 15.
					// Unlike quantidadeTributacao, it has no null guard, so it must already be
					// set.
					p.setQuantidadeMinima(p.getQuantidadeMinima().add(i.getQuantidade()));
					// quantidadeTributacao is only incremented when it already has a value. A
					// product whose taxable quantity is null keeps it null.
					if (p.getQuantidadeTributacao() != null) {
						p.setQuantidadeTributacao(p.getQuantidadeTributacao().add(i.getQuantidade()));
					}
					getEntityManager().merge(p);
				}
			}
						
		}
		
	}

	@Override
	@Transactional(log = true)
	public void delete(Produto modelo) {
		getEntityManager().remove(modelo);
	}

	/**
	 * Runs on the isolated entity manager from VelvonorEntityManager rather than the repository's
	 * own manager. When no product has the id, it logs at info level and returns null instead of
	 * propagating NoResultException.
	 */
	@Override
	public Produto find(Long id) {
		try {
			Query q = VelvonorEntityManager.getIsolatedEntityManager().createQuery("select p from Produto p where p.id = :id");
			q.setParameter("id", id);
			q.setMaxResults(1);
			skipCache(q);
			return (Produto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado com esse id " + id);
			log.debug(e);
			return null;
		}
	}
	
	/**
	 * Same query as find, but built with the inherited createQuery and without a catch. An unknown
	 * id therefore surfaces as NoResultException rather than null, so find is the one to use when
	 * absence is a normal outcome.
	 */
	@Override
	public Produto findById(Long id) {
		Query q = createQuery("select p from Produto p where p.id = :id");
		q.setParameter("id", id);
		q.setMaxResults(1);
		skipCache(q);
		return (Produto) q.getSingleResult();
	}

	/**
	 * Returns active products that belong to the logged company or are flagged todasEmpresas,
	 * sorted by description. The list is cut at 3000 rows, so in a larger catalog the products
	 * whose descriptions sort after the 3000th are not returned.
	 */
	@Override
	public List<Produto> findAll() {
		Query q = getEntityManager().createQuery("select p from Produto p where p.ativo = true and ( p.empresa = :empresa OR p.todasEmpresas = true) order by p.descricao");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(3000);
		refreshCache(q);
		return q.getResultList();
	}

	/**
	 * Native search used where department, brand, price-history dates and a kit switch can be
	 * combined with the free-text filter. It returns mapped Produto entities, capped at 1000 and
	 * sorted by description. The subdepartamento argument is accepted but never used in the SQL.
	 */
	@Override
	public List<Produto> findAllFilterCompleto(String filter, Departamento departamento, Subdepartamento subdepartamento, Marca marca, Date dataInicial, Date dataFinal, boolean mostrarKitProduto) {
		try {
			// Computed from the raw filter before any normalization. "12.50" yields 12.50 and
			// enables exact matches on stock and price, while "cafe" yields null and the numeric
			// clause is left out.
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			StringBuilder stringBuilder = new StringBuilder();
			// DISTINCT is needed because the left join to price history returns one row per
			// history entry. Without it, a product with three price changes would be listed three
			// times.
			stringBuilder.append("SELECT DISTINCT p.* ");
			stringBuilder.append("FROM Produto p ");
			stringBuilder.append("left join HistoricoPrecoVendaProduto h on h.produto_id = p.id ");
			stringBuilder.append("WHERE p.empresa_id = ?empresa ");
			stringBuilder.append(" AND p.ativo = true");
			stringBuilder.append(" and p.produtoNaoComercial = false ");

			if (departamento != null) {
				stringBuilder.append("and p.departamento_id = ?departamento ");
			}
			if (marca != null) {
				stringBuilder.append("and p.marca_id = ?marca ");
			}
			// The date filter applies only when both dates are given; with just one of them,
			// history is not filtered. With a range, products without a history row in that range
			// drop out, because h.data is null or outside the range for them.
			if (dataInicial != null && dataFinal != null) {
				stringBuilder.append("and h.data between :dataInicial and :dataFinal ");
			}
			// When true, only kit products are returned. When false, kits and non-kits are both
			// returned.
			if(mostrarKitProduto) {
				stringBuilder.append("and p.kitproduto is not null ");
				
			}
			
			// Every text column is compared against the same pattern. ILIKE ignores case, and
			// UNACCENT lets a pattern without accents match accented descriptions and locations.
			if (StringUtils.isNotEmpty(filter)) {
				stringBuilder.append(" AND ( (p.codigoInterno ILIKE ?filter) ");
				stringBuilder.append(" OR (UNACCENT(p.descricao) ILIKE ?filter)  ");
				stringBuilder.append(" OR (p.eanComercial ILIKE ?filter) ");
				stringBuilder.append(" OR UNACCENT(p.localizacao) ILIKE ?filter  ");
				// The NCM column uses plain LIKE on UPPER(ncm), which is case-sensitive. This is
				// one reason the bound pattern is uppercased further down.
				stringBuilder.append("   OR UPPER(p.ncm) like ?filter ");
				
				// When the company preference isOcultarInfoAdicional returns true, the
				// additional-information text is searched as well.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					stringBuilder.append(" OR (p.infAdicional ILIKE ?filter)");
				}

				// The numeric alternative is added only when the filter parsed as a number. Filter
				// "5" then also matches a product with quantidadeMinima 5 or
				// valorUnitarioComercial 5, alongside text containing 5.
				if (valorOrQt != null) {
					stringBuilder.append(" OR (p.quantidadeMinima = cast(?valorOrQt as numeric) ");
					stringBuilder.append(" OR p.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				stringBuilder.append(" )");

			}
			stringBuilder.append(" order by p.descricao");

			Query q = getEntityManager().createNativeQuery(stringBuilder.toString(), Produto.class);
			q.setMaxResults(1000);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}

			// Spaces become wildcards and the text is uppercased. If normalizarString returns
			// "coca lata" unchanged, the bound pattern is "%COCA%LATA%", so both words must appear
			// in that order with anything between them.
			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%").toUpperCase();
			}

			q.setParameter("filter", "%" + filter + "%");

			if (departamento != null) {
				q.setParameter("departamento", departamento.getId());
			}

			if (marca != null) {
				q.setParameter("marca", marca.getId());
			}

			if (dataInicial != null && dataFinal != null) {
				q.setParameter("dataInicial", dataInicial);
				q.setParameter("dataFinal", dataFinal);
			}

			refreshCache(q);

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}

	}
	
	
	/**
	 * Same text and number search as findAllFilterCompleto, limited to active commercial products
	 * of the logged company. It has no department, brand, date or kit options. There is no history
	 * join, so it needs no DISTINCT, and it has no row cap.
	 */
	@Override
	public List<Produto> findAllFilter(String filter) {
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("SELECT p.* ");
			stringBuilder.append("FROM Produto p ");
			stringBuilder.append("WHERE p.empresa_id = ?empresa ");
			stringBuilder.append(" AND p.ativo = true");
			stringBuilder.append(" and p.produtoNaoComercial = false");
			
			if (StringUtils.isNotEmpty(filter)) {
				stringBuilder.append(" AND ( (p.codigoInterno ILIKE ?filter) ");
				stringBuilder.append(" OR (UNACCENT(p.descricao) ILIKE ?filter)  ");
				stringBuilder.append(" OR (p.eanComercial ILIKE ?filter) ");
				stringBuilder.append(" OR UNACCENT(p.localizacao) ILIKE ?filter  ");
				stringBuilder.append("   OR UPPER(p.ncm) like ?filter ");
				// Same preference check as in findAllFilterCompleto: infAdicional is searched only
				// when isOcultarInfoAdicional is true.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					stringBuilder.append(" OR (p.infAdicional ILIKE ?filter)");
				}

				if (valorOrQt != null) {
					stringBuilder.append("   OR (p.quantidadeMinima = cast(?valorOrQt as numeric) ");
					stringBuilder.append("   OR p.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				stringBuilder.append(" )");
				
			}
			
			stringBuilder.append(" order by p.descricao");
			Query q = getEntityManager().createNativeQuery(stringBuilder.toString(), Produto.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}

			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%").toUpperCase();
			}

			q.setParameter("filter",  "%" + filter + "%");

			refreshCache(q);

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}

	}
	
	/**
	 * Active products of every company, ordered by company id so each company's products come out
	 * together. No company parameter is bound and no row cap is set.
	 */
	@Override
	public List<Produto> findAllEmpresas() {
		Query q = getEntityManager().createQuery("select p from Produto p where p.ativo = true order by p.empresa.id");
		skipCache(q);
		return q.getResultList();
	}
	
	/**
	 * Lists the logged company's active products that have no tax parametrization of their own. It
	 * uses the same conditions as findByIDNaoParametrizado, but over the whole catalog.
	 */
	@Override
	public List<Produto> findAllNaoParametrizado() {
		StringBuilder query = new StringBuilder();
		query.append("select p ");
		query.append("from Produto p ");
		// Left joins followed by "is null" tests in WHERE act as anti-joins. A product survives
		// only if there is no ParametroProduto row for it and this company, and no
		// TributacaoPorNCM row for its NCM and this company.
		query.append("left join ParametroProduto pp on pp.produto = p and pp.empresa = :empresa ");
		query.append("left join TributacaoPorNCM t on t.numeroNcm = p.ncm and t.empresa = :empresa ");
		query.append("left join ParametroNCM pn on pn.numeroNcm = p.ncm and (pn.excecaoNcm =  p.numeroExcecao or p.numeroExcecao is null) ");
		// tg.ativo = false requires an inactive TributacaoGeralEmpresa row for the company. If the
		// company has no such row, tg.ativo is null, the comparison is not true, and the result is
		// empty.
		query.append("left join TributacaoGeralEmpresa tg on tg.empresa = :empresa ");
		query.append("where pp.produto is null ");
		query.append("and t.numeroNcm is null ");
		query.append("and p.ativo = true ");
		query.append("and tg.ativo = false ");
		query.append("and p.empresa = :empresa ");
		// The NCM test passes when the product does not use NCM CSTs, or when no ParametroNCM
		// matches its NCM. A matching row must share the exception number, except that a product
		// with no exception number matches any ParametroNCM for its NCM.
		query.append("and ((p.usarCstsNcms = false) or (pn.numeroNcm is null)) ");
		Query q = createQuery(query.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
	
	/**
	 * Applies the findAllNaoParametrizado conditions to one product. It returns that product when
	 * it lacks parametrization, and null (with an info log) when some parametrization exists. p
	 * and its id must be non-null, because the id is written into the query text via toString.
	 */
	@Override
	public Produto findByIDNaoParametrizado(Produto p) {
		StringBuilder query = new StringBuilder();
		// DISTINCT collapses the repeated rows that the ParametroNCM join can produce for one
		// product. getSingleResult would otherwise fail on more than one row.
		query.append("select distinct p ");
		query.append("from Produto p ");
		query.append("left join ParametroProduto pp on pp.produto = p and pp.empresa = :empresa ");
		query.append("left join TributacaoPorNCM t on t.numeroNcm = p.ncm and t.empresa = :empresa ");
		query.append("left join ParametroNCM pn on pn.numeroNcm = p.ncm and (pn.excecaoNcm =  p.numeroExcecao or p.numeroExcecao is null) ");
		query.append("left join TributacaoGeralEmpresa tg on tg.empresa = :empresa ");
		query.append("where pp.produto is null ");
		query.append("and t.numeroNcm is null ");
		query.append("and tg.ativo = false ");
		query.append("and p.ativo = true ");
		query.append("and p.id = " + p.getId().toString() + " ");
		query.append("and p.empresa = :empresa ");
		query.append("and ((p.usarCstsNcms = false) or (pn.numeroNcm is null)) ");
		Query q = createQuery(query.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		try {
		return (Produto) q.getSingleResult();
		} catch(NoResultException e) {
			log.info("O produto " + p.getCodDescricaoNcm() + " encontra-se parametrizado");
			log.debug(e);
			return null;
		} 
	}
	
	/**
	 * The company comes from the argument, not the session. A null ativo returns products in any
	 * state, and true or false restricts to that state. When several products share the EAN, the
	 * one whose codigoInterno sorts first as text is returned. It returns null when none match.
	 */
	@Override
	public Produto findByEan(String codigoEan, Empresa empresa, Boolean ativo) {
		try {
			StringBuilder query = new StringBuilder();
			query.append("select p from Produto p where p.eanComercial = :ean and p.empresa = :empresa ");
			if (ativo != null) {
				query.append(" and p.ativo = :isAtivo ");
			}

			query.append("order by p.codigoInterno ");
			Query q = createQuery(query.toString());
			q.setParameter("ean", codigoEan);
			q.setParameter("empresa", empresa);
			
			if (ativo != null) {
				q.setParameter("isAtivo", ativo);
			}
			
			q.setMaxResults(1);
			skipCache(q);
			return (Produto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado com o EAN " + codigoEan);
			log.debug(e);
			return null;
		}
	}

	/**
	 * Finds the active product of the logged company with exactly this internal code, or null.
	 * With isUpper, both sides are uppercased, so "ab12" finds "AB12"; codigo must then be
	 * non-null, since toUpperCase is called on it.
	 */
	@Override
	public Produto findByCodigoInterno(String codigo, boolean isUpper) {
		try {
			StringBuilder query = new StringBuilder();
			query.append("select p from Produto p ");
			if (isUpper) {
				query.append("where UPPER(p.codigoInterno) = :codigo and p.ativo = true ");
			} else {
				query.append("where p.codigoInterno = :codigo and p.ativo = true ");
			}
			query.append("and p.empresa = :empresa order by p.codigoInterno ");

			Query q = createQuery(query.toString());
			if (isUpper) {
				q.setParameter("codigo", codigo.toUpperCase());
			} else {
				q.setParameter("codigo", codigo);
			}
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setMaxResults(1);
			skipCache(q);
			return (Produto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado com o código interno " + codigo);
			log.debug(e);
			return null;
		}
	}

	/**
	 * The flag controls more than case handling. With isUpper true, codes are compared uppercased
	 * and only products with usarCodFabricante true match. With isUpper false, the comparison is
	 * exact and only products with usarCodFabricante false match. Returns null when nothing
	 * matches.
	 */
	@Override
	public Produto findByCodigoFabricante(String codigo, boolean isUpper) {
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT p FROM Produto p");
			if (isUpper) {
				query.append(" WHERE UPPER(p.codigoFabricante) = :codigo AND p.usarCodFabricante = true AND p.empresa = :empresa ORDER BY UPPER(p.codigoFabricante)");
			} else if (!isUpper) {
				query.append(" WHERE p.codigoFabricante = :codigo AND p.usarCodFabricante = false AND p.empresa = :empresa ORDER BY p.codigoFabricante");
			} else {
				query.append(" WHERE p.codigoFabricante = :codigo AND p.usarCodFabricante = true AND p.empresa = :empresa ORDER BY p.codigoFabricante");
			}

			Query q = createQuery(query.toString());
			if (isUpper) {
				q.setParameter("codigo", codigo.toUpperCase());
			} else {
				q.setParameter("codigo", codigo);
			}
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

			q.setMaxResults(1);
			skipCache(q);
			return (Produto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado com o código do fabricante " + codigo);
			log.debug(e);
			return null;
		}
	}

	/**
	 * Inactive non-kit products of the logged company, ordered by internal code.
	 * findAllKitsDesativados below is the same query for kits.
	 */
	@Override
	public List<Produto> findProdutosDesativados() {
		Query q = createQuery("select p from Produto p where p.ativo = false and p.empresa = :empresa and p.kitProduto is null order by p.codigoInterno");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
	
	@Override
	public List<Produto> findAllKitsDesativados() {
		Query q = createQuery("select p from Produto p where p.ativo = false and p.empresa = :empresa and p.kitProduto is not null order by p.codigoInterno");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	/**
	 * Active products of the logged company by internal code, with no row cap. It differs from
	 * findAll in sort order, in ignoring todasEmpresas, and in using skipCache instead of
	 * refreshCache.
	 */
	@Override
	public List<Produto> findAllWithNoRevert() {
		Query q = getEntityManager().createQuery("select p from Produto p where p.ativo = true and p.empresa = :empresa order by p.codigoInterno");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		skipCache(q);
		return q.getResultList();
	}
	
	/**
	 * Uses two patterns. searchString is uppercased and matched against the uppercased text
	 * columns and department name. filtro is used as given against quantity and price cast to
	 * text. Example: searchString "cafe" and filtro "5" give "%CAFE%" and "%5%", and the second
	 * matches a quantity of 15.
	 */
	@Override
	public List<Produto> filtro(String searchString, String filtro) {
		Query q = getEntityManager().createQuery("select p from Produto p LEFT JOIN Departamento d on d = p.departamento " + 
												 "WHERE UPPER (p.codigoInterno) like :filtro or UPPER (p.ncm) like :filtro " +
												 "or UPPER (p.unidadeComercial) like :filtro " + 
												 "or UPPER (p.ncm.descricao) like :filtro or UPPER (p.descricao) like :filtro "
												+ "or cast(p.quantidadeMinima as varchar) like :filtro2 or cast(p.valorUnitarioComercial as varchar) like :filtro2 "
												+ "or UPPER (d.descricao) like :filtro ORDER BY p.codigoInterno");
		// searchString must be non-null, because toUpperCase is called on it.
		q.setParameter("filtro", "%" + searchString.toUpperCase() + "%");
		q.setParameter("filtro2", "%" + filtro + "%");
		return q.getResultList();
	}
	
	/**
	 * Resolves a typed or scanned code against internal code, EAN, or manufacturer code. The
	 * manufacturer code counts only for products with usarCodFabricante. Only active commercial
	 * products of the logged company are considered. If the code matches different products in
	 * different columns, the one whose codigoInterno sorts first wins.
	 */
	@Override
	public Produto findByCodigoInternoOrEAN(String codigo, boolean isUpper) {
		try {
			StringBuilder query = new StringBuilder();
			query.append("select p from Produto p where p.ativo = true and  p.produtoNaoComercial = false and ");
			if (isUpper) {
				query.append(" ( UPPER(p.codigoInterno) = :codigo OR UPPER(p.eanComercial) = :codigo OR (UPPER(p.codigoFabricante) = :codigo AND p.usarCodFabricante = true) ) ");
				query.append("and p.empresa = :empresa order by p.codigoInterno");
			} else {
				query.append(" ( p.codigoInterno = :codigo OR p.eanComercial = :codigo OR (p.codigoFabricante = :codigo AND p.usarCodFabricante = true) ) ");
				query.append("and p.empresa = :empresa order by p.codigoInterno");
			}

			Query q = createQuery(query.toString());
			if (isUpper) {
				q.setParameter("codigo", codigo.toUpperCase());
			} else {
				q.setParameter("codigo", codigo);
			}
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setMaxResults(1);
			skipCache(q);
			return (Produto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado com código interno ou EAN " + codigo);
			log.debug(e);
			return null;
		}
	}
	
	/**
	 * Tries two queries, both uppercased. First, the manufacturer code of products that allow it.
	 * Only when that finds nothing, the internal code or EAN. Example: for "x9", product A with
	 * manufacturer code "X9" and the flag set is returned even if product B has internal code
	 * "X9". Returns null only when both queries fail.
	 */
	@Override
	public Produto findByCodigoFabricanteOrInterno(String codigo) {
		try {
			Query q = createQuery("select p from Produto p where p.ativo = true and  p.produtoNaoComercial = false "
					+ "and(UPPER(p.codigoFabricante) = :codigo AND p.usarCodFabricante = true) "
					+ "and p.empresa = :empresa order by UPPER(p.codigoInterno)");
			q.setParameter("codigo", codigo.toUpperCase());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setMaxResults(1);
			skipCache(q);
			return (Produto) q.getSingleResult();
		} catch (NoResultException e) {
			try {
				Query q = createQuery("select p from Produto p where p.ativo = true and  p.produtoNaoComercial = false "
						+ "and ( UPPER(p.codigoInterno) = :codigo OR UPPER(p.eanComercial) = :codigo) "
						+ "and p.empresa = :empresa order by p.codigoInterno");
				q.setParameter("codigo", codigo.toUpperCase());
				q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
				q.setMaxResults(1);
				skipCache(q);
				return (Produto) q.getSingleResult();
			} catch (NoResultException e1) {
				log.info("Nenhum produto encontrado com código do fabricante ou interno " + codigo);
				log.debug(e);
				return null;
			}
		}
	}
	
	/**
	 * Unlike findByCodigoInternoOrEAN, this also accepts non-commercial products and ignores
	 * manufacturer codes. The comparison is always case-insensitive.
	 */
	@Override
	public Produto findByCodigoInternoOrEANGeral(String codigo) {
		try {
			Query q = createQuery(
					"select p from Produto p where p.ativo = true and ( UPPER(p.codigoInterno) = :codigo or UPPER(p.eanComercial) = :codigo) "
							+ "and p.empresa = :empresa order by UPPER(p.codigoInterno)");
			q.setParameter("codigo", codigo.toUpperCase());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setMaxResults(1);
			skipCache(q);
			return (Produto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado com código interno ou EAN " + codigo);
			log.debug(e);
			return null;
		}
	}

	/**
	 * A null department or brand simply drops that condition, so with both null it returns all
	 * active products of the logged company.
	 */
	@Override
	public List<Produto> findByDepartamentoMarca(Departamento departamento, Marca marca) {
		try {

			StringBuilder sbSql = new StringBuilder();
			sbSql.append("select p from ");
			sbSql.append("Produto p ");
			sbSql.append("where p.ativo = true ");

			if (departamento != null) {
				sbSql.append("and p.departamento = :departamento ");
			}

			if (marca != null) {
				sbSql.append("and p.marca = :marca ");
			}

			sbSql.append("and p.empresa = :empresa order by p.codigoInterno");

			Query q = createQuery(sbSql.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

			if (departamento != null) {
				q.setParameter("departamento", departamento);
			}

			if (marca != null) {
				q.setParameter("marca", marca);
			}

			skipCache(q);

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado com o departamento e marca informado.");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Here a null argument means "has none", not "any". Passing a department with a null
	 * subdepartment returns only that department's products without a subdepartment. Passing both
	 * null returns products with neither.
	 */
	@Override
	public List<Produto> findByDepartamentoSubDepartamento(Departamento departamento, Subdepartamento subdepartamento) {
		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("select p from ");
			sbSql.append("Produto p ");
			sbSql.append("where p.ativo = true ");

			if (departamento != null) {
				sbSql.append("and p.departamento = :departamento ");
			} else {
				sbSql.append("and p.departamento is null ");
			}

			if (subdepartamento != null) {
				sbSql.append("and p.subdepartamento = :subdepartamento ");
			} else {
				sbSql.append("and p.subdepartamento is null ");
			}

			sbSql.append("and p.empresa = :empresa order by p.codigoInterno");

			Query q = createQuery(sbSql.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

			if (subdepartamento != null) {
				q.setParameter("subdepartamento", subdepartamento);
			}
			if (departamento != null) {
				q.setParameter("departamento", departamento);
			}

			skipCache(q);

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado com o departamento e marca informado.");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	/**
	 * The NCM is compared as an exact string, so it must be given in the same format as stored on
	 * the product.
	 */
	@Override
	public List<Produto> findByNcm(String ncm) {
		try {
			Query q = createQuery("select p from Produto p where p.ncm = :ncm and p.ativo = true and p.empresa = :empresa order by p.codigoInterno");
			q.setParameter("ncm", ncm);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			skipCache(q);
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado com o NCM " + ncm);
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	/**
	 * All active products of the given company, with no ordering or row cap. todasEmpresas
	 * products are not added.
	 */
	@Override
	public List<Produto> findAllByEmpresa(Empresa empresa) {
		Query q = getEntityManager().createQuery("select p from Produto p where p.ativo = true and p.empresa = :empresa ");
		q.setParameter("empresa", empresa);
		return q.getResultList();
	}

	@Override
	public List<Produto> findAllByGrade(Grade grade) {
		// Products whose active grid was built from the given grade.
		Query q = getEntityManager().createQuery("select g.produto from GradeProduto g where g.grade = :grade and g.ativa = true");
		q.setParameter("grade", grade);
		return q.getResultList();
	}

	/**
	 * quantidadeMinima holds the stock on hand and estoqueMinimo the threshold. Stock 3 with
	 * threshold 5 is listed, while 5 with 5 is not. A product with a null estoqueMinimo is never
	 * listed, because the comparison with null is not true.
	 */
	@Override
	public List<Produto> findAllEstoqueAbaixoMinimo() {
		Query q = getEntityManager().createQuery("select p from Produto p where p.ativo = true and p.empresa = :empresa and p.quantidadeMinima is not null and p.quantidadeMinima < p.estoqueMinimo");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(3000);
		skipCache(q);
		return q.getResultList();
	}

	/**
	 * Only a stored stock of exactly zero qualifies. Negative and null stock are left to other
	 * queries.
	 */
	@Override
	public List<Produto> findAllEstoqueZerado() {
		Query q = getEntityManager().createQuery("select p from Produto p where p.ativo = true and p.empresa = :empresa and p.quantidadeMinima = 0");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(3000);
		skipCache(q);
		return q.getResultList();
	}

	/**
	 * Active products of the logged company capped at 3000, with neither ordering nor a cache hint
	 * applied.
	 */
	@Override
	public List<Produto> findAllCache() {
		Query q = getEntityManager().createQuery("select p from Produto p where p.ativo = true and p.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(3000);
		return q.getResultList();
	}

	/**
	 * JPQL list of active products for label printing, filtered by any non-null department, brand
	 * or subdepartment, and capped at 1000. DISTINCT is there because the left join to price
	 * history yields one row per entry. A date range needs both dates and keeps only products
	 * repriced within it.
	 */
	@Override
	public List<Produto> findProdutoEtiqueta(Departamento departamento, Marca marca, Subdepartamento subDepartamento, Date dataInicial, Date dataFinal) {
		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("select distinct p ");
			sbSql.append("from Produto p ");
			sbSql.append("left join HistoricoPrecoVendaProduto h on h.produto = p ");
			sbSql.append("where p.ativo = true ");

			if (departamento != null) {
				sbSql.append("and p.departamento = :departamento ");
			}

			if (marca != null) {
				sbSql.append("and p.marca = :marca ");
			}

			if (subDepartamento != null) {
				sbSql.append("and p.subDepartamento = :subdepartamento ");
			}

			if (dataInicial != null && dataFinal != null) {
				sbSql.append("and h.data between :dataInicial and :dataFinal ");
			}

			sbSql.append("and p.empresa = :empresa ");
			sbSql.append("order by p.codigoInterno ");

			Query q = createQuery(sbSql.toString());
			q.setMaxResults(1000);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			
			if (departamento != null) {
				q.setParameter("departamento", departamento);
			}

			if (marca != null) {
				q.setParameter("marca", marca);
			}

			if (subDepartamento != null) {
				q.setParameter("subdepartamento", subDepartamento);
			}

			if (dataInicial != null && dataFinal != null) {
				q.setParameter("dataInicial", dataInicial);
				q.setParameter("dataFinal", dataFinal);
			}

			skipCache(q);

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado que permite ser gerado etiqueta");
			log.debug(e);
			return Lists.newArrayList();
		}
	}
	

	/**
	 * A null or empty department list means all departments. With produtoExportacao false,
	 * products are returned whether or not they are flagged exportaBalanca. The list is ordered by
	 * internal code.
	 */
	@Override
	public List<Produto> findProdutoExportacao(boolean produtoExportacao, List<Departamento> departamentos) {
		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("select p ");
			sbSql.append("from Produto p ");
			sbSql.append("where p.ativo = true ");

			if ((departamentos != null) && (!departamentos.isEmpty())) {
				sbSql.append("and p.departamento IN :departamentos ");
			}

			if(produtoExportacao) {
				sbSql.append("and p.exportaBalanca = true ");
			}

			sbSql.append("and p.empresa = :empresa order by p.codigoInterno");

			Query q = createQuery(sbSql.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

			if ((departamentos != null) && (!departamentos.isEmpty())) {
				q.setParameter("departamentos", departamentos);
			}


			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado que permite ser exportado para balança");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Returns every control row that links this add-on to this product within the logged company.
	 * The list may hold several rows, or none.
	 */
	@Override
	public List<AdicionalProdutoControle> findAllAdicionalDoProduto(AdicionalProduto adicional, Produto produto) {
		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT apc ");
			sbSql.append("FROM AdicionalProdutoControle apc ");
			sbSql.append("WHERE apc.empresa = :empresa AND ");
			sbSql.append("apc.adicional = :adicional AND ");
			sbSql.append("apc.produto = :produto ");

			TypedQuery<AdicionalProdutoControle> q = createTypedQuery(sbSql.toString(), AdicionalProdutoControle.class);

			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("adicional", adicional);
			q.setParameter("produto", produto);

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum adicional encontrado para o produto");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Lists distinct active, non-optional add-ons for a product, a department, or both. Null
	 * adiciona or remove leaves that flag unfiltered, while true or false requires that value.
	 * findAllOpcionais is the same query for optional add-ons.
	 */
	@Override
	public List<AdicionalProduto> findAllAdicionais(Produto produto, Departamento departamento, Boolean adiciona, Boolean remove) {
		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT DISTINCT apc.adicional ");
			sbSql.append("FROM AdicionalProdutoControle apc ");
			sbSql.append("WHERE apc.empresa = :empresa AND ");

			// With both product and department given, an add-on qualifies if it is linked to
			// either one. Product-level and department-level add-ons are merged, and DISTINCT
			// keeps each add-on once.
			if (produto != null && departamento != null) {
				sbSql.append("(apc.produto = :produto OR apc.departamento = :departamento)");
			} else {
				if (produto != null) {
					sbSql.append("apc.produto = :produto ");
				}
				if (departamento != null) {
					sbSql.append("apc.departamento = :departamento ");
				}
			}

			if (adiciona != null) {
				sbSql.append(" and apc.adicional.adiciona = :adiciona ");
			}

			if (remove != null) {
				sbSql.append(" and apc.adicional.remove = :remove ");
			}

			// opcional = false separates these add-ons from the optional ones, which
			// findAllOpcionais selects with opcional = true.
			sbSql.append(" and apc.opcional = false ");
			sbSql.append(" and apc.adicional.ativo = true ");
			TypedQuery<AdicionalProduto> q = createTypedQuery(sbSql.toString(), AdicionalProduto.class);
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			
			if (produto != null) {
				q.setParameter("produto", produto);
			}
			
			if (departamento != null) {
				q.setParameter("departamento", departamento);
			}
			
			if (adiciona != null) {
				q.setParameter("adiciona", adiciona);
			}
			
			if (remove != null) {
				q.setParameter("remove", remove);
			}
			
			return q.getResultList();
			
		} catch (NoResultException e) {
			log.info("Nenhum adicional encontrado para a pesquisa (Produto, Departamento)");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Mirror of the four-argument findAllAdicionais, restricted to optional links through
	 * apc.opcional = true.
	 */
	@Override
	public List<AdicionalProduto> findAllOpcionais(Produto produto, Departamento departamento, Boolean adiciona, Boolean remove) {
		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT DISTINCT apc.adicional ");
			sbSql.append("FROM AdicionalProdutoControle apc ");
			sbSql.append("WHERE apc.empresa = :empresa AND ");

			if (produto != null && departamento != null) {
				sbSql.append("(apc.produto = :produto OR apc.departamento = :departamento)");
			} else {
				if (produto != null) {
					sbSql.append("apc.produto = :produto ");
				}
				if (departamento != null) {
					sbSql.append("apc.departamento = :departamento ");
				}
			}
			
			if (adiciona != null) {
				sbSql.append(" and apc.adicional.adiciona = :adiciona ");
			}

			if (remove != null) {
				sbSql.append(" and apc.adicional.remove = :remove ");
			}

			sbSql.append(" and apc.opcional = true ");
			sbSql.append(" and apc.adicional.ativo = true ");
			TypedQuery<AdicionalProduto> q = createTypedQuery(sbSql.toString(), AdicionalProduto.class);
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			
			if (produto != null) {
				q.setParameter("produto", produto);
			}
			
			if (departamento != null) {
				q.setParameter("departamento", departamento);
			}
			
			if (adiciona != null) {
				q.setParameter("adiciona", adiciona);
			}

			if (remove != null) {
				q.setParameter("remove", remove);
			}

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum opcional encontrado para a pesquisa (Produto, Departamento)");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Search over active products of the logged company, optionally narrowed by department and
	 * subdepartment ids. Unlike findAllFilter(String), it includes non-commercial products and
	 * also matches the text against eanTributado. It has no row cap.
	 */
	@Override
	public List<Produto> findAllFilter(String filter, Departamento departamento, Subdepartamento subdepartamento) {
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("SELECT p.* ");
			stringBuilder.append("FROM Produto p ");
			stringBuilder.append("WHERE p.empresa_id = ?empresa ");
			stringBuilder.append(" AND p.ativo = true");

			if (subdepartamento != null) {
				stringBuilder.append(" AND p.subdepartamento_id = ?subdepartamento");
			}

			if (departamento != null) {
				stringBuilder.append(" AND p.departamento_id = ?departamento");
			}

			if (StringUtils.isNotEmpty(filter)) {
				stringBuilder.append(" AND ( (p.codigoInterno ILIKE ?filter) ");
				stringBuilder.append(" OR (UNACCENT(p.descricao) ILIKE ?filter)  ");
				stringBuilder.append(" OR (p.eanComercial ILIKE ?filter) ");
				stringBuilder.append("   OR UPPER(p.eanTributado) like ?filter ");
				stringBuilder.append(" OR UNACCENT(p.localizacao) ILIKE ?filter  ");
				stringBuilder.append("   OR UPPER(p.ncm) like ?filter ");
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					stringBuilder.append(" OR (p.infAdicional ILIKE ?filter)");
				}

				if (valorOrQt != null) {
					stringBuilder.append("   OR (p.quantidadeMinima = cast(?valorOrQt as numeric) ");
					stringBuilder.append("   OR p.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				stringBuilder.append(" )");

			}

			stringBuilder.append(" order by p.descricao");
			Query q = getEntityManager().createNativeQuery(stringBuilder.toString(), Produto.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (subdepartamento != null) {
				q.setParameter("subdepartamento", subdepartamento.getId());
			}

			if (departamento != null) {
				q.setParameter("departamento", departamento.getId());
			}

			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}

			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%").toUpperCase();
			}

			// Subdepartment and department ids are bound by name, so the order of these
			// setParameter calls does not need to follow the SQL.
			q.setParameter("filter", "%" + filter + "%");

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Native search over add-ons linked to a product and/or department. Codes and descriptions are
	 * matched with uppercased LIKE, and the value is matched when the filter is numeric. It
	 * returns distinct AdicionalProduto entities.
	 */
	@Override
	public List<AdicionalProduto> findAllAdicionaisFilter(Produto produto, Departamento departamento, Boolean adiciona, Boolean remove, String filter) {
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT DISTINCT adicional.* ");
			sbSql.append("FROM AdicionalProdutoControle apc ");
			sbSql.append("INNER JOIN AdicionalProduto adicional on adicional.id = apc.adicional_id ");
			sbSql.append("WHERE apc.empresa_id = ?empresa AND ");

			if (produto != null && departamento != null) {
				sbSql.append("(apc.produto_id = ?produto OR apc.departamento_id = ?departamento)");
			} else {
				if (produto != null) {
					sbSql.append("apc.produto_id = ?produto ");
				}
				if (departamento != null) {
					sbSql.append("apc.departamento_id = ?departamento ");
				}
			}

			if (adiciona != null) {
				sbSql.append(" and adicional.adiciona = ?adiciona ");
			}
			
			if (remove != null) {
				sbSql.append(" and adicional.remove = ?remove ");
			}
			
			// This clause is appended whatever the filter holds. For an empty filter the pattern
			// is "%%", which matches any add-on with a non-null code or description.
			sbSql.append(" AND (UPPER(adicional.codigo) like ?filter ");
			sbSql.append("   OR UPPER(UNACCENT(adicional.descricao)) like ?filter ");
			
			if (valorOrQt != null) {
				// Filter "12.5" also matches add-ons whose valor is exactly 12.5.
				sbSql.append(" OR (adicional.valor = cast(?valorOrQt as numeric)) ");
			}
			sbSql.append(" ) ");
			
			Query q = getEntityManager().createNativeQuery(sbSql.toString(), AdicionalProduto.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (produto != null) {
				q.setParameter("produto", produto.getId());
			}

			if (departamento != null) {
				q.setParameter("departamento", departamento.getId());
			}

			if (adiciona != null) {
				q.setParameter("adiciona", adiciona);
			}
			
			if (remove != null) {
				q.setParameter("remove", remove);
			}

			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}
			
			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%").toUpperCase();
			}

			q.setParameter("filter", "%" + filter + "%");
			
			return q.getResultList();
			
		} catch (NoResultException e) {
			log.info("Nenhum adicional encontrado para a pesquisa (Produto, Departamento)");
			log.debug(e);
			return Lists.newArrayList();
		}
	}
	
	/**
	 * Same query as findAllAdicionalDoProduto, but expects a single row. It returns null when
	 * there is none, and more than one row surfaces as NonUniqueResultException from
	 * getSingleResult.
	 */
	@Override
	public AdicionalProdutoControle findAdicionalDoProduto(AdicionalProduto adicional, Produto produto) {
		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT apc ");
			sbSql.append("FROM AdicionalProdutoControle apc ");
			sbSql.append("WHERE apc.empresa = :empresa AND ");
			sbSql.append("apc.adicional = :adicional AND ");
			sbSql.append("apc.produto = :produto ");
			
			TypedQuery<AdicionalProdutoControle> q = createTypedQuery(sbSql.toString(), AdicionalProdutoControle.class);
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("adicional", adicional);
			q.setParameter("produto", produto);
			
			return q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum adicional encontrado para a pesquisa (Produto, Departamento)");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Lists distinct add-ons linked to the product and/or department without checking opcional or
	 * the add-on's ativo flag. Optional and inactive add-ons are included, unlike in the
	 * four-argument version.
	 */
	@Override
	public List<AdicionalProduto> findAllAdicionais(Produto produto, Departamento departamento) {
		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT DISTINCT apc.adicional ");
			sbSql.append("FROM AdicionalProdutoControle apc ");
			sbSql.append("WHERE apc.empresa = :empresa AND ");

			if (produto != null && departamento != null) {
				sbSql.append("(apc.produto = :produto OR apc.departamento = :departamento)");
			} else {
				if (produto != null) {
					sbSql.append("apc.produto = :produto ");
				}
				if (departamento != null) {
					sbSql.append("apc.departamento = :departamento ");
				}
			}

			TypedQuery<AdicionalProduto> q = createTypedQuery(sbSql.toString(), AdicionalProduto.class);

			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

			if (produto != null) {
				q.setParameter("produto", produto);
			}

			if (departamento != null) {
				q.setParameter("departamento", departamento);
			}

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum adicional encontrado para a pesquisa (Produto, Departamento)");
			log.debug(e);
			return Lists.newArrayList();
		}
	}
	
	/**
	 * Native search for the logged company's active products, plus shared todasEmpresas products.
	 * It can be narrowed by department, subdepartment, brand and supplier, on top of the usual
	 * text and number filter.
	 */
	@Override
	public List<Produto> findAllDepartamentoSubMarcaFornecedor(String filter, Departamento filtroDepartamento, Subdepartamento filtroSubdepartamento, Marca filtroMarca, ClienteFornecedor filtroFornecedor) {
		
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT produto.*");
			sbQuery.append("FROM Produto produto ");

			if (filtroFornecedor != null) {
				// The inner join keeps only products that have a ProdutoFornecedor row for the
				// chosen supplier. Without a supplier, the join is omitted and no supplier
				// restriction applies.
				sbQuery.append(" INNER JOIN ProdutoFornecedor pf ON pf.clientefornecedor_id = ?fornecedor AND produto.id = pf.produto_id ");
			}

			sbQuery.append(" WHERE (produto.empresa_id = ?empresa or produto.todasEmpresas = true )");

			sbQuery.append(" AND produto.ativo = true ");
			sbQuery.append("");

			if (filtroDepartamento != null) {
				sbQuery.append(" AND produto.departamento_id = ?departamento ");
			}

			if (filtroSubdepartamento != null) {
				sbQuery.append(" AND produto.subdepartamento_id = ?subdepartamento ");
			}

			if (filtroMarca != null) {
				sbQuery.append(" AND produto.marca_id = ?marca ");
			}

			if (StringUtils.isNotEmpty(filter)) {
				sbQuery.append(" AND ( (produto.codigoInterno ILIKE ?filter) ");
				sbQuery.append(" OR (UNACCENT(produto.descricao) ILIKE ?filter)  ");
				sbQuery.append(" OR (produto.eanComercial ILIKE ?filter) ");
				sbQuery.append(" OR UNACCENT(produto.localizacao) ILIKE ?filter  ");
				// Here the NCM is compared with ILIKE, so case would not matter even without the
				// uppercasing below.
				sbQuery.append(" OR UPPER(produto.ncm) ILIKE ?filter ");
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					sbQuery.append(" OR (produto.infAdicional ILIKE ?filter)");
				}
				if (valorOrQt != null) {
					sbQuery.append(" OR (produto.quantidadeMinima = cast(?valorOrQt as numeric) ");
					sbQuery.append(" OR produto.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				sbQuery.append(" )");
			}

			sbQuery.append(" ORDER BY produto.descricao");
			Query q = getEntityManager().createNativeQuery(sbQuery.toString(), Produto.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (filtroDepartamento != null) {
				q.setParameter("departamento", filtroDepartamento.getId());
			}

			if (filtroSubdepartamento != null) {
				q.setParameter("subdepartamento", filtroSubdepartamento.getId());
			}

			if (filtroMarca != null) {
				q.setParameter("marca", filtroMarca.getId());
			}

			if (filtroFornecedor != null) {
				q.setParameter("fornecedor", filtroFornecedor.getId());
			}

			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}

			if(StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%").toUpperCase();
			}

			q.setParameter("filter", "%" + filter + "%");

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
		
	}

	/**
	 * Reads the stored quantidademinima column directly with native SQL. The result reflects the
	 * database row rather than any unsaved change on the Produto object. A missing row or any
	 * error yields zero after logging.
	 */
	@Override
	public BigDecimal getQuantidadeMinimaProduto(Produto produto) {
		try {
			Query q = getEntityManager().createNativeQuery("select quantidademinima from produto where id = ?id");
			q.setParameter("id", produto.getId());
			return (BigDecimal) q.getSingleResult();
		} catch (NoResultException e) {
			log.debug(e);
			log.warn("Nenhuma quantidade para o produto " + produto.getDescricao());
			return BigDecimal.ZERO;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar a quantidade do produto " + produto.getDescricao(), e);
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Asks the database function quantidade_estoque_reservado for this product, with the id
	 * written into the SQL text. Failures are logged and reported as zero, so zero can also mean
	 * the lookup failed.
	 */
	@Override
	public BigDecimal getQuantidadeEstoqueReservado(Produto produto) {
		try {
			Query q = getEntityManager().createNativeQuery(String.format("select quantidade_estoque_reservado(%s)", produto.getId()));
			return (BigDecimal) q.getSingleResult();
		} catch (NoResultException e) {
			log.debug(e);
			log.warn("Nenhum estoque reservado para o produto " + produto.getDescricao());
			return BigDecimal.ZERO;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar a quantidade reservada do estoque do produto " + produto.getDescricao(), e);
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Maps every column of the active products plus the function result, aliased
	 * quantidadereservada, onto Produto entities. The company id goes into the SQL through
	 * String.format, and LIMIT 3000 caps the result.
	 */
	@Override
	public List<Produto> findAllWithReserva() {
		Query q = getEntityManager().createNativeQuery(String.format("select quantidade_estoque_reservado(p.id) AS quantidadereservada, * from produto p where p.ativo = true and p.empresa_id = %s order by p.descricao limit 3000", EmpresaHelper.getEmpresaLogada().getId()), Produto.class);
		
		return q.getResultList();
	}

	/**
	 * Same as findAll, but only commercial products and only those owned by the logged company.
	 */
	@Override
	public List<Produto> findAllComercial() {
		Query q = getEntityManager().createQuery("select p from Produto p where p.ativo = true and p.produtoNaoComercial = false and p.empresa = :empresa order by p.descricao");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(3000);
		refreshCache(q);
		return q.getResultList();
	}

	/**
	 * Looks up the product used for ICMS complement notes by its fixed description. No company
	 * filter is applied, so the first active product with that exact description in any company is
	 * returned, or null.
	 */
	@Override
	public Produto findAllNotaComplemento() {
		try {
			Query q = getEntityManager().createQuery("select p from Produto p where p.ativo = true and p.descricao = 'COMPLEMENTO DE ICMS' order by p.descricao");
			q.setMaxResults(1);
			refreshCache(q);
			
			return (Produto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado para Nota de complemento");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Does not test ativo, so inactive products are listed too. A null department, subdepartment
	 * or brand drops that condition.
	 */
	@Override
	public List<Produto> findProdutoByDepartamentoSubdepartamentoMarca(Departamento departamento, Subdepartamento subDepartamento, Marca marca) {
		try {
			StringBuilder sbSql = new StringBuilder();			
			sbSql.append("select distinct p ");
			sbSql.append("from Produto p ");
			sbSql.append("where p.empresa = :empresa ");
			
			if (departamento != null) {
				sbSql.append("and p.departamento = :departamento ");
			}
			
			if (subDepartamento != null) {
				sbSql.append("and p.subdepartamento = :subdepartamento ");
			}
			
			if (marca != null) {
				sbSql.append("and p.marca = :marca ");
			}
			
			sbSql.append(" order by p.codigoInterno");
			
			Query q = createQuery(sbSql.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			
			if (departamento != null) {
				q.setParameter("departamento", departamento);
			}
			
			if (subDepartamento != null) {
				q.setParameter("subdepartamento", subDepartamento);
			}
			
			if (marca != null) {
				q.setParameter("marca", marca);
			}
			
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado para a pesquisa (Departamento, Subdepartamento ou Marca)");
			log.debug(e);
			return Lists.newArrayList();
		}	
	}
	
	/**
	 * Products with stock below zero, capped at 3000 and sorted by description.
	 */
	@Override
	public List<Produto> findEstoqueNegativo() {
		Query q = getEntityManager().createQuery("select p from Produto p where p.ativo = true and p.quantidadeMinima < 0 and p.empresa = :empresa order by p.descricao");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(3000);
		refreshCache(q);
		return q.getResultList();	
	}
	
	/**
	 * Produces the shared SELECT and joins for the product grid, with no WHERE. Callers append
	 * their own joins and conditions. Row positions are 0 id, 1 codigoInterno, 2 eanComercial, 3
	 * descricao, 4 valorMinimo, 5 valorUnitarioComercial, 6 department, 7 subdepartment, 8 brand,
	 * 9 unit sigla, 10 infAdicional, 11 codigoFabricante, 12 valorItens, 13 valorKit. Reordering
	 * the columns shifts every caller's indexes.
	 */
	private String getSQLPadraoProdutoView(){
		StringBuilder sbNativeQuery = new StringBuilder();
		sbNativeQuery.append("SELECT DISTINCT ");
		sbNativeQuery.append("produto.id, ");
		sbNativeQuery.append("produto.codigoInterno, ");
		sbNativeQuery.append("produto.eanComercial, ");
		sbNativeQuery.append("produto.descricao, ");
		sbNativeQuery.append("produto.valorMinimo, ");
		sbNativeQuery.append("produto.valorUnitarioComercial, ");
		sbNativeQuery.append("departamento.descricao, ");
		sbNativeQuery.append("subdepartamento.descricao, ");
		sbNativeQuery.append("marca.descricao, ");
		sbNativeQuery.append("unidademedida.sigla, ");
		sbNativeQuery.append("produto.infAdicional, ");
		sbNativeQuery.append("produto.codigoFabricante, ");
		sbNativeQuery.append("kitProduto.valorItens, ");
		sbNativeQuery.append("kitProduto.valorKit ");
		sbNativeQuery.append("FROM produto ");
		// The joins are LEFT so that products without a department, subdepartment, brand, unit or
		// kit stay in the grid, with nulls in those positions.
		sbNativeQuery.append("LEFT JOIN departamento ");
		sbNativeQuery.append("ON produto.departamento_id = departamento.id ");
		sbNativeQuery.append("LEFT JOIN subdepartamento ");
		sbNativeQuery.append("ON produto.subdepartamento_id = subdepartamento.id ");
		sbNativeQuery.append("LEFT JOIN marca ");
		sbNativeQuery.append("ON produto.marca_id = marca.id ");
		sbNativeQuery.append("LEFT JOIN unidademedida ");
		sbNativeQuery.append("ON produto.unidademedidacomercial_id = unidademedida.id ");
		sbNativeQuery.append("LEFT JOIN kitProduto ");
		sbNativeQuery.append("ON produto.kitProduto_id = kitProduto.id ");
		
		// The text ends with a space after the last ON clause, so callers can append "WHERE" or
		// "LEFT JOIN" directly.
		return sbNativeQuery.toString();
	}
	
	/**
	 * Active products of the logged company plus shared ones, kits included. LIMIT is appended and
	 * bound only when limitResult is non-null, so null returns every row.
	 */
	@Override
	public List<Object[]> findAllForProdutosView(Long limitResult) {
		StringBuilder sbQuery = new StringBuilder();
		
		sbQuery.append(getSQLPadraoProdutoView());
		sbQuery.append("WHERE produto.ativo = true ");
		sbQuery.append("and (produto.empresa_id = ?empresa OR produto.todasempresas = true) ");
		sbQuery.append("ORDER BY produto.descricao");
		
		if(limitResult != null) {
			sbQuery.append(" LIMIT ?limit");
		}
		
		Query q = getEntityManager().createNativeQuery(sbQuery.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		
		if(limitResult != null) {
			q.setParameter("limit", limitResult);
		}
		
		return q.getResultList();
	}
	
	/**
	 * Native grid counterpart of findAllNaoParametrizado with the same anti-join tests. It does
	 * not look at TributacaoGeralEmpresa, and it covers only products owned by the company, not
	 * shared ones.
	 */
	@Override
	public List<Object[]> findAllNaoParametrizadoForProdutosView(Long limitResult) {
		StringBuilder sbQuery = new StringBuilder();
		
		sbQuery.append(getSQLPadraoProdutoView());
		sbQuery.append("LEFT JOIN parametroproduto ");
		// ?empresa occurs several times in the SQL, and the single named binding below fills each
		// occurrence.
		sbQuery.append("ON parametroproduto.produto_id = produto.id AND parametroproduto.empresa_id = ?empresa ");
		sbQuery.append("LEFT JOIN tributacaoporncm ");
		sbQuery.append("ON tributacaoporncm.numeroncm = produto.ncm AND tributacaoporncm.empresa_id = ?empresa ");
		sbQuery.append("LEFT JOIN parametroncm ");
		sbQuery.append("ON parametroncm.numeroncm = produto.ncm AND (parametroncm.excecaoncm = produto.numeroexcecao OR produto.numeroexcecao is null) ");
		sbQuery.append("WHERE parametroproduto.produto_id is null ");
		sbQuery.append("AND tributacaoporncm.numeroncm is null ");
		sbQuery.append("AND produto.ativo = true ");
		sbQuery.append("AND produto.empresa_id = ?empresa ");
		sbQuery.append("AND ((produto.usar_csts_ncms = false) or (parametroncm.numeroncm is null)) ");
		sbQuery.append("ORDER BY produto.descricao");
		
		if(limitResult != null) {
			sbQuery.append(" LIMIT ?limit");
		}
		
		Query q = getEntityManager().createNativeQuery(sbQuery.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		
		if(limitResult != null) {
			q.setParameter("limit", limitResult);
		}
		
		return q.getResultList();
	}
	
	/**
	 * Grid search over products without parametrization, covering the company's own and shared
	 * products. It can be narrowed by department, subdepartment, brand, supplier and text. The
	 * text is compared only with code, description, EAN, optionally infAdicional, and the numeric
	 * values.
	 */
	@Override
	public List<Object[]> findAllFiltersNaoParametrizadoForProdutosView(String filter, Departamento filtroDepartamento, Subdepartamento filtroSubdepartamento, Marca filtroMarca,	ClienteFornecedor filtroFornecedor, Long limitResult) {
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			StringBuilder sbQuery = new StringBuilder();
		
			sbQuery.append(getSQLPadraoProdutoView());
			sbQuery.append("LEFT JOIN parametroproduto ");
			sbQuery.append("ON parametroproduto.produto_id = produto.id and parametroproduto.empresa_id = ?empresa ");
			sbQuery.append("LEFT JOIN tributacaoporncm ");
			sbQuery.append("ON tributacaoporncm.numeroncm = produto.ncm and tributacaoporncm.empresa_id = ?empresa ");
			sbQuery.append("LEFT JOIN parametroncm ");
			sbQuery.append("ON parametroncm.numeroncm = produto.ncm and (parametroncm.excecaoncm =  produto.numeroExcecao or produto.numeroexcecao is null) ");

			// The supplier join has to come after the parametrization joins and before WHERE.
			// Appending it later would produce invalid SQL.
			if (filtroFornecedor != null) {
				sbQuery.append(" INNER JOIN produtofornecedor ON produtofornecedor.clientefornecedor_id = ?fornecedor AND produto.id = produtofornecedor.produto_id ");
			}

			sbQuery.append(" WHERE (produto.empresa_id = ?empresa or produto.todasEmpresas = true )");

			sbQuery.append(" AND produto.ativo = true ");
			sbQuery.append(" AND parametroproduto.produto_id is null ");
			sbQuery.append(" AND tributacaoporncm.numeroncm is null ");
			sbQuery.append(" AND ((produto.usar_csts_ncms = false) or (parametroncm.numeroncm is null)) ");

			if (filtroDepartamento != null) {
				sbQuery.append(" AND produto.departamento_id = ?departamento ");
			}

			if (filtroSubdepartamento != null) {
				sbQuery.append(" AND produto.subdepartamento_id = ?subdepartamento ");
			}

			if (filtroMarca != null) {
				sbQuery.append(" AND produto.marca_id = ?marca ");
			}

			if (StringUtils.isNotEmpty(filter)) {
				sbQuery.append(" AND ( (produto.codigoInterno ILIKE ?filter) ");
				sbQuery.append(" OR (UNACCENT(produto.descricao) ILIKE ?filter)  ");
				sbQuery.append(" OR (produto.eanComercial ILIKE ?filter) ");
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					sbQuery.append(" OR (produto.infAdicional ILIKE ?filter)");
				}
				if (valorOrQt != null) {
					sbQuery.append(" OR (produto.quantidadeMinima = cast(?valorOrQt as numeric) ");
					sbQuery.append(" OR produto.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				sbQuery.append(" )");
			}

			sbQuery.append(" ORDER BY produto.descricao");
			
			if(limitResult != null) {
				sbQuery.append(" LIMIT ?limit");
			}
			
			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (filtroDepartamento != null) {
				q.setParameter("departamento", filtroDepartamento.getId());
			}

			if (filtroSubdepartamento != null) {
				q.setParameter("subdepartamento", filtroSubdepartamento.getId());
			}

			if (filtroMarca != null) {
				q.setParameter("marca", filtroMarca.getId());
			}

			if (filtroFornecedor != null) {
				q.setParameter("fornecedor", filtroFornecedor.getId());
			}

			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}

			if(limitResult != null) {
				q.setParameter("limit", limitResult);
			}

			// The pattern is bound only when the filter clause was appended. It is not uppercased,
			// because every comparison here uses ILIKE.
			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%");
				q.setParameter("filter", "%" + filter + "%");
			}
			
			return q.getResultList();	
			
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}			
	}

	/**
	 * Grid search with supplier, department, subdepartment, brand and text filters.
	 * somenteKitProduto true returns only kits and false returns only non-kits. This differs from
	 * findAllFilterForProdutosView, where false returns both.
	 */
	@Override
	public List<Object[]> findAllFiltersForProdutosView(String filter, Departamento filtroDepartamento, Subdepartamento filtroSubdepartamento, Marca filtroMarca, ClienteFornecedor filtroFornecedor, Long limitResult, boolean somenteKitProduto) {
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSQLPadraoProdutoView());

			if (filtroFornecedor != null) {
				sbQuery.append(" INNER JOIN ProdutoFornecedor pf ON pf.clientefornecedor_id = ?fornecedor AND produto.id = pf.produto_id ");
			}

			sbQuery.append(" WHERE (produto.empresa_id = ?empresa or produto.todasEmpresas = true )");

			sbQuery.append(" AND produto.ativo = true ");

			if (filtroDepartamento != null) {
				sbQuery.append(" AND produto.departamento_id = ?departamento ");
			}

			if (filtroSubdepartamento != null) {
				sbQuery.append(" AND produto.subdepartamento_id = ?subdepartamento ");
			}

			if (filtroMarca != null) {
				sbQuery.append(" AND produto.marca_id = ?marca ");
			}

			if (StringUtils.isNotEmpty(filter)) {
				sbQuery.append(" AND ((produto.codigoInterno ILIKE ?filter) ");
				sbQuery.append(" OR (UNACCENT(produto.descricao) ILIKE ?filter)  ");
				sbQuery.append(" OR (produto.eanComercial ILIKE ?filter) ");
				// The manufacturer code is searched only when the company preference
				// isBuscarCodigoFabricanteConsultaProdutos is set.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscarCodigoFabricanteConsultaProdutos()) {
					sbQuery.append(" OR (produto.codigoFabricante ILIKE ?filter) ");
				}
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					sbQuery.append(" OR (produto.infAdicional ILIKE ?filter)");
				}
				if (valorOrQt != null) {
					sbQuery.append(" OR (produto.quantidadeMinima = cast(?valorOrQt as numeric) ");
					sbQuery.append(" OR produto.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				sbQuery.append(" )");
			}

			// The kit condition is appended on every call, producing either "is not null" or "is
			// null".
			sbQuery.append(new StringBuilder(" AND produto.kitproduto_id is ").append(somenteKitProduto ? "not null " : "null").toString());
			sbQuery.append(" ORDER BY produto.descricao");

			if (limitResult != null) {
				sbQuery.append(" LIMIT ?limit");
			}

			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (filtroDepartamento != null) {
				q.setParameter("departamento", filtroDepartamento.getId());
			}

			if (filtroSubdepartamento != null) {
				q.setParameter("subdepartamento", filtroSubdepartamento.getId());
			}

			if (filtroMarca != null) {
				q.setParameter("marca", filtroMarca.getId());
			}

			if (filtroFornecedor != null) {
				q.setParameter("fornecedor", filtroFornecedor.getId());
			}

			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}

			if (limitResult != null) {
				q.setParameter("limit", limitResult);
			}

			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%");
				q.setParameter("filter", "%" + filter + "%");
			}

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}
	
	/**
	 * Grid search over the logged company's own active commercial products. Shared products are
	 * excluded. somenteKitProduto true restricts to kits, and false adds no kit condition at all.
	 */
	@Override
	public List<Object[]> findAllFilterForProdutosView(String filter, Long limitResult, boolean somenteKitProduto) {
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSQLPadraoProdutoView());
			
			sbQuery.append("WHERE produto.empresa_id = ?empresa ");
			sbQuery.append(" AND produto.ativo = true");
			sbQuery.append(" and produto.produtoNaoComercial = false");

			if (StringUtils.isNotEmpty(filter)) {
				sbQuery.append(" AND ( (produto.codigoInterno ILIKE ?filter) ");
				sbQuery.append(" OR (UNACCENT(produto.descricao) ILIKE ?filter)  ");
				sbQuery.append(" OR (produto.eanComercial ILIKE ?filter) ");
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					sbQuery.append(" OR (produto.infAdicional ILIKE ?filter)");
				}

				if (valorOrQt != null) {
					sbQuery.append(" OR (produto.quantidadeMinima = cast(?valorOrQt as numeric) ");
					sbQuery.append(" OR produto.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				sbQuery.append(" )");
				
			}

			if (somenteKitProduto) {
				sbQuery.append(" AND produto.kitproduto_id is not null");
			}

			sbQuery.append(" ORDER BY produto.descricao ");

			if (limitResult != null) {
				sbQuery.append(" LIMIT ?limit");
			}

			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}

			if (limitResult != null) {
				q.setParameter("limit", limitResult);
			}

			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%");
				q.setParameter("filter", "%" + filter + "%");
			}

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}
	
	/**
	 * Shared SELECT for the stock grid. Row positions are 0 id, 1 codigoInterno, 2 eanComercial, 3
	 * descricao, 4 quantidadeReservada, 5 quantidadeMinima, 6 estoqueMinimo, 7
	 * valorUnitarioComercial, 8 localizacao, 9 department, 10 subdepartment, 11 brand, 12
	 * infAdicional, 13 valorMinimo, 14 unit sigla. It ends with a trailing space so that WHERE or
	 * JOIN text can follow.
	 */
	private String getSQLPadraoEstoqueView(){
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT DISTINCT ");
		sbQuery.append("produto.id, ");
		sbQuery.append("produto.codigoInterno, ");
		sbQuery.append("produto.eanComercial, ");
		sbQuery.append("produto.descricao, ");
		sbQuery.append("produto.quantidadeReservada, ");
		sbQuery.append("produto.quantidadeMinima, ");
		sbQuery.append("produto.estoqueMinimo, ");
		sbQuery.append("produto.valorUnitarioComercial, ");
		sbQuery.append("produto.localizacao, ");
		sbQuery.append("departamento.descricao, ");
		sbQuery.append("subdepartamento.descricao, ");
		sbQuery.append("marca.descricao, ");
		sbQuery.append("produto.infAdicional, ");
		sbQuery.append("produto.valorMinimo, ");
		sbQuery.append("unidademedida.sigla ");
		
		sbQuery.append("FROM produto ");
		sbQuery.append("LEFT JOIN departamento ");
		sbQuery.append("ON produto.departamento_id = departamento.id ");
		sbQuery.append("LEFT JOIN subdepartamento ");
		sbQuery.append("ON produto.subdepartamento_id = subdepartamento.id ");
		sbQuery.append("LEFT JOIN marca ");
		sbQuery.append("ON produto.marca_id = marca.id ");
		sbQuery.append("LEFT JOIN unidademedida ");
		sbQuery.append("ON produto.unidademedidacomercial_id = unidademedida.id ");
		
		return sbQuery.toString();
	}
	
	/**
	 * Stock grid for active own and shared products. Kits are excluded, since their stock is not
	 * shown here. A null limitResult means no LIMIT.
	 */
	@Override
	public List<Object[]> findAllForEstoqueView(Long limitResult) {
		StringBuilder sbQuery = new StringBuilder();
		
		sbQuery.append(getSQLPadraoEstoqueView());
		sbQuery.append("WHERE produto.ativo = true ");
		sbQuery.append("AND (produto.empresa_id = ?empresa OR produto.todasempresas = true) ");
		sbQuery.append("AND (produto.kitproduto_id is null) ");
		sbQuery.append("ORDER BY produto.descricao");
		if(limitResult != null) {
			sbQuery.append(" LIMIT ?limit");
		}
		Query q = createNativeQuery(sbQuery.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

		if(limitResult != null) {
			q.setParameter("limit", limitResult);    	
		}

		return q.getResultList();
	}
	
	/**
	 * Stock-grid rows for own and shared active products, kits included. A non-null id narrows the
	 * result to that one product, while null returns all of them with no limit.
	 */
	@Override
	public List<Object[]> findAllProdutoObject(Long id) {
		try {
			StringBuilder sbQuery = new StringBuilder();

			sbQuery.append(getSQLPadraoEstoqueView());

			sbQuery.append(" WHERE (produto.empresa_id = ?empresa or produto.todasEmpresas = true )");

			sbQuery.append(" AND produto.ativo = true ");

			if (id != null) {
				sbQuery.append(" AND (produto.id = ?idProduto)");
			}

			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (id != null) {
				q.setParameter("idProduto", id);				
			}
			
			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta do produto: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}
	
	/**
	 * Stock-grid search with supplier, department, subdepartment, brand and text filters. Kits are
	 * always excluded. Unlike the product grid, location is also searched.
	 */
	@Override
	public List<Object[]> findAllFiltersForEstoqueView(String filter, Departamento filtroDepartamento, Subdepartamento filtroSubdepartamento, Marca filtroMarca, ClienteFornecedor filtroFornecedor, Long limitResult) {
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSQLPadraoEstoqueView());

			if (filtroFornecedor != null) {
				sbQuery.append(
						" INNER JOIN produtofornecedor ON produtofornecedor.clientefornecedor_id = ?fornecedor AND produto.id = produtofornecedor.produto_id ");
			}

			sbQuery.append(" WHERE (produto.empresa_id = ?empresa or produto.todasEmpresas = true )");

			sbQuery.append(" AND produto.ativo = true ");

			if (filtroDepartamento != null) {
				sbQuery.append(" AND produto.departamento_id = ?departamento ");
			}

			if (filtroSubdepartamento != null) {
				sbQuery.append(" AND produto.subdepartamento_id = ?subdepartamento ");
			}

			if (filtroMarca != null) {
				sbQuery.append(" AND produto.marca_id = ?marca ");
			}

			if (StringUtils.isNotEmpty(filter)) {
				sbQuery.append(" AND ( (produto.codigoInterno ILIKE ?filter) ");
				sbQuery.append(" OR (UNACCENT(produto.descricao) ILIKE ?filter)  ");
				sbQuery.append(" OR (produto.eanComercial ILIKE ?filter) ");
				sbQuery.append(" OR UNACCENT(produto.localizacao) ILIKE ?filter  ");

				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					sbQuery.append(" OR (produto.infAdicional ILIKE ?filter)");
				}
				
				if (valorOrQt != null) {
					sbQuery.append(" OR (produto.quantidadeMinima = cast(?valorOrQt as numeric) ");
					sbQuery.append(" OR produto.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				
				sbQuery.append(" )");
			}

			sbQuery.append("AND (produto.kitproduto_id is null) ");
			sbQuery.append(" ORDER BY produto.descricao ");
			if (limitResult != null) {
				sbQuery.append(" LIMIT ?limit");
			}

			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			if (filtroDepartamento != null) {
				q.setParameter("departamento", filtroDepartamento.getId());
			}

			if (filtroSubdepartamento != null) {
				q.setParameter("subdepartamento", filtroSubdepartamento.getId());
			}

			if (filtroMarca != null) {
				q.setParameter("marca", filtroMarca.getId());
			}

			if (filtroFornecedor != null) {
				q.setParameter("fornecedor", filtroFornecedor.getId());
			}

			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}
		
			if (limitResult != null) {
				q.setParameter("limit", limitResult);
			}

			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%");
				q.setParameter("filter", "%" + filter + "%");
			}

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}
	
	/**
	 * Same as the stock-grid text search, but the company comes from the argument. The
	 * infAdicional preference is still read from the logged company. Shared products are included
	 * and kits excluded.
	 */
	@Override
	public List<Object[]> findAllFiltersForEstoqueEmpresaView(String filter, Empresa empresa, Long limitResult) {
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);

			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSQLPadraoEstoqueView());

			sbQuery.append(" WHERE (produto.empresa_id = ?empresa or produto.todasEmpresas = true )");

			sbQuery.append(" AND produto.ativo = true ");

			if (StringUtils.isNotEmpty(filter)) {
				sbQuery.append(" AND ( (produto.codigoInterno ILIKE ?filter) ");
				sbQuery.append(" OR (UNACCENT(produto.descricao) ILIKE ?filter)  ");
				sbQuery.append(" OR (produto.eanComercial ILIKE ?filter) ");
				sbQuery.append(" OR UNACCENT(produto.localizacao) ILIKE ?filter  ");

				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					sbQuery.append(" OR (produto.infAdicional ILIKE ?filter)");
				}
				
				if (valorOrQt != null) {
					sbQuery.append(" OR (produto.quantidadeMinima = cast(?valorOrQt as numeric) ");
					sbQuery.append(" OR produto.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				
				sbQuery.append(" )");
			}

			sbQuery.append("AND (produto.kitproduto_id is null) ");
			sbQuery.append(" ORDER BY produto.descricao ");

			if (limitResult != null) {
				sbQuery.append(" LIMIT ?limit");
			}

			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", empresa.getId());
			
			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}

			if (limitResult != null) {
				q.setParameter("limit", limitResult);
			}

			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%");
				q.setParameter("filter", "%" + filter + "%");
			}

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}
	
	/**
	 * Stock-grid text search over the logged company's own active commercial non-kit products.
	 * Shared products are excluded.
	 */
	@Override
	public List<Object[]> findAllFilterForEstoqueView(String filter, Long limitResult) {
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSQLPadraoEstoqueView());
			sbQuery.append("WHERE produto.empresa_id = ?empresa ");
			sbQuery.append(" AND produto.ativo = true");
			sbQuery.append(" and produto.produtonaocomercial = false");

			if (StringUtils.isNotEmpty(filter)) {
				sbQuery.append(" AND ( (produto.codigoInterno ILIKE ?filter) ");
				sbQuery.append(" OR (UNACCENT(produto.descricao) ILIKE ?filter)  ");
				sbQuery.append(" OR (produto.eanComercial ILIKE ?filter) ");
				sbQuery.append(" OR UNACCENT(produto.localizacao) ILIKE ?filter ");
				
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					sbQuery.append(" OR (produto.infAdicional ILIKE ?filter)");
				}
				
				if (valorOrQt != null) {
					sbQuery.append(" OR (produto.quantidadeMinima = cast(?valorOrQt as numeric) ");
					sbQuery.append(" OR produto.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				
				sbQuery.append(" )");
			}

			sbQuery.append("AND (produto.kitproduto_id is null) ");
			sbQuery.append(" ORDER BY produto.descricao ");

			if (limitResult != null) {
				sbQuery.append(" LIMIT ?limit");
			}

			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}

			if (limitResult != null) {
				q.setParameter("limit", limitResult);
			}

			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%");
				q.setParameter("filter", "%" + filter + "%");
			}

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}
	
	/**
	 * Stock-grid rows with stock exactly zero, for own and shared active products. Unlike the
	 * other stock-grid lists, kits are not excluded and there is no limit.
	 */
	@Override
	public List<Object[]> findAllEstoqueZeradoForEstoqueView() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append(getSQLPadraoEstoqueView());
		sbQuery.append("WHERE produto.ativo = true ");
		sbQuery.append("and (produto.empresa_id = ?empresa OR produto.todasEmpresas = true) ");
		sbQuery.append("and produto.quantidadeMinima = 0 ");
		sbQuery.append("ORDER BY produto.descricao");
		
		Query q = getEntityManager().createNativeQuery(sbQuery.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

		return q.getResultList();
	}
	
	/**
	 * Stock-grid rows with negative stock for own and shared active products, with kits included
	 * and no limit.
	 */
	@Override
	public List<Object[]> findAllEstoqueNegativoForEstoqueView() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append(getSQLPadraoEstoqueView());
		sbQuery.append("WHERE produto.ativo = true ");
		sbQuery.append("and (produto.empresa_id = ?empresa OR produto.todasEmpresas = true) ");
		sbQuery.append("and produto.quantidadeMinima < 0 ");
		sbQuery.append("ORDER BY produto.descricao");
		
		Query q = getEntityManager().createNativeQuery(sbQuery.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

		return q.getResultList();
	}
	
	/**
	 * Stock-grid rows whose stock is below estoqueMinimo. A null stock or a null threshold leaves
	 * the product out.
	 */
	@Override
	public List<Object[]> findAllEstoqueAbaixoMinimoForEstoqueView() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append(getSQLPadraoEstoqueView());
		sbQuery.append("WHERE produto.ativo = true ");
		sbQuery.append("and (produto.empresa_id = ?empresa OR produto.todasEmpresas = true) ");
		sbQuery.append("and produto.quantidadeMinima is not null and produto.quantidadeMinima < produto.estoqueMinimo ");
		sbQuery.append("ORDER BY produto.descricao");
		
		Query q = getEntityManager().createNativeQuery(sbQuery.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

		return q.getResultList();
	}

	/**
	 * Tries to read the raw search filter as a number, so a search can also match quantity or
	 * price exactly. It returns null whenever no numeric clause should be added.
	 */
	private BigDecimal getValorOrQuantidade(String filter) {
		BigDecimal valorOrQt = null;

		try {
			// Null or empty input returns null without attempting a parse.
			if (!StringUtils.isNotEmpty(filter)) {
				return null;
			}

			// BigDecimal accepts forms such as "10", "-3", "2.5" and "1E3". A comma decimal like
			// "2,5", or any text, throws NumberFormatException.
			valorOrQt = new BigDecimal(filter);
			return valorOrQt;

		} catch (NumberFormatException e) {
			log.error("Não foi possivel converter o filtro para um BigDecimal! " + e.getMessage());
			return null;
		}

	}

	/**
	 * COUNT over quantidadeMinima counts only products with a non-null stock value. The result is
	 * how many products those are, not the units held.
	 */
	@Override
	public Long findAllQtdTotalProdutos() {
		TypedQuery<Long> q  = createTypedQuery("select count (p.quantidadeMinima) from Produto p where p.ativo = true and (p.empresa = :empresa OR p.todasEmpresas = true)", Long.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getSingleResult();
	}

	/**
	 * Sums stock over active non-kit own and shared products, with negative values included.
	 * Stocks 4, -1 and 2 give 5. There is no COALESCE, so with no matching rows SQL SUM yields
	 * null rather than zero.
	 */
	@Override
	public BigDecimal findAllQtdDisponivel() {
		TypedQuery<BigDecimal> q = getEntityManager().createQuery("select sum (p.quantidadeMinima) from Produto p where p.ativo = true and (p.kitProduto is null) and ( p.empresa = :empresa OR p.todasEmpresas = true)", BigDecimal.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getSingleResult();
	}

	/**
	 * Stock value as the sum of price times quantity, skipping kits and negative stock, with 0
	 * when nothing matches. Price 2.50 with stock 4 and price 3 with stock 6 give 28. A product at
	 * stock -2 adds nothing.
	 */
	@Override
	public BigDecimal findAllValorTotalEstoque() {
		TypedQuery<BigDecimal> q = getEntityManager().createQuery("select coalesce(sum (p.valorUnitarioComercial * (p.quantidadeMinima)), 0) "
				+ " from Produto p where p.ativo = true and p.kitProduto is null and ( p.empresa = :empresa OR p.todasEmpresas = true) "
				+ "and p.quantidadeMinima >= 0", BigDecimal.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getSingleResult();
	}
	
	/**
	 * Shared SELECT for the product selection dialog. Row positions are 0 id, 1 codigoInterno, 2
	 * eanComercial, 3 descricao, 4 quantidadeReservada, 5 quantidadeMinima, 6 estoqueMinimo, 7
	 * valorUnitarioComercial, 8 valorCompra, 9 brand, 10 unit sigla, 11 codigoFabricante, 12
	 * valorMinimo, 13 localizacao. Only brand and unit are joined.
	 */
	private String getSQLPadraoSelectioDialog() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT DISTINCT ");
		sbQuery.append("produto.id, ");
		sbQuery.append("produto.codigoInterno, ");
		sbQuery.append("produto.eanComercial, ");
		sbQuery.append("produto.descricao, ");
		sbQuery.append("produto.quantidadeReservada, ");
		sbQuery.append("produto.quantidadeMinima, ");
		sbQuery.append("produto.estoqueMinimo, ");
		sbQuery.append("produto.valorUnitarioComercial, ");
		sbQuery.append("produto.valorCompra, ");
		sbQuery.append("marca.descricao, ");
		sbQuery.append("unidademedida.sigla, ");
		sbQuery.append("produto.codigoFabricante, ");
		sbQuery.append("produto.valorMinimo, ");
		sbQuery.append("produto.localizacao ");
		
		sbQuery.append("FROM produto ");
		sbQuery.append("LEFT JOIN marca ");
		sbQuery.append("ON produto.marca_id = marca.id ");
		sbQuery.append("LEFT JOIN unidademedida ");
		sbQuery.append("ON produto.unidademedidacomercial_id = unidademedida.id ");
		return sbQuery.toString();
	}
	
	/**
	 * Dialog rows for active own and shared products. somenteComercializado drops non-commercial
	 * products, and mostrarKits false drops kits. A null limitResult means no LIMIT.
	 */
	@Override
	public List<Object[]> findAllForSelectioDialog(Long limitResult, boolean somenteComercializado, boolean mostrarKits) {
		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append(getSQLPadraoSelectioDialog());
		sbQuery.append("WHERE produto.ativo = true ");
		sbQuery.append("AND (produto.empresa_id = ?empresa OR produto.todasempresas = true) ");
		
		if(somenteComercializado) {
			sbQuery.append("AND produto.produtoNaoComercial = false ");
		}
			
		if(!mostrarKits) {
			sbQuery.append("AND (produto.kitproduto_id is null) ");
		}
		
		sbQuery.append("ORDER BY produto.descricao");
		if (limitResult != null) {
			sbQuery.append(" LIMIT ?limit");
		}

		Query q = getEntityManager().createNativeQuery(sbQuery.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

		if (limitResult != null) {
			q.setParameter("limit", limitResult);
		}

		return q.getResultList();
	}
	
	/**
	 * Dialog rows for label printing: the logged company's active commercial products. They can be
	 * filtered by price-change dates (both required), department, brand, subdepartment, and
	 * whether kits are shown. The base DISTINCT collapses the extra rows from the history join.
	 */
	@Override
	public List<Object[]> findProdutoEtiquetaForSelectioDialog(Departamento departamento, Marca marca, Subdepartamento subDepartamento, Date dataInicial, Date dataFinal, boolean mostrarKitProduto) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSQLPadraoSelectioDialog());
			sbQuery.append("LEFT JOIN HistoricoPrecoVendaProduto historico on historico.produto_id = produto.id ");
			sbQuery.append("WHERE produto.empresa_id = ?empresa ");
			sbQuery.append(" AND produto.ativo = true ");
			sbQuery.append(" AND produto.produtonaocomercial = false ");
			
			if(dataInicial != null && dataFinal != null) {
				sbQuery.append(" AND historico.data between ?dataInicial and ?dataFinal ");
			}
			
			if(departamento != null) {
				sbQuery.append(" AND produto.departamento_id = ?departamento ");
			}
			
			if(marca != null) {
				sbQuery.append(" AND produto.marca_id = ?marca ");
			}
			
			if(subDepartamento != null) {
				sbQuery.append(" AND produto.subdepartamento_id = ?subdepartamento ");
			}
			
			if(!mostrarKitProduto) {
				sbQuery.append(" AND (produto.kitProduto_id is null)");
			}
			
			sbQuery.append(" ORDER BY produto.descricao ");
			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			if(departamento != null) {
				q.setParameter("departamento", departamento.getId());	
			}
			
			if(marca != null) {
				q.setParameter("marca", marca.getId());	
			}
			
			if(subDepartamento != null) {
				q.setParameter("subdepartamento", subDepartamento.getId());	
			}
			
			if(dataInicial != null && dataFinal != null) {
				q.setParameter("dataInicial", dataInicial);	
				q.setParameter("dataFinal", dataFinal);
			}

			
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado que permite ser gerado etiqueta");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Same as findProdutoEtiquetaForSelectioDialog, but the inner join to promocaoProduto with
	 * promocao.ativo keeps only products that have an active promotion row.
	 */
	@Override
	public List<Object[]> findProdutoEtiquetaPromocaoForSelectioDialog(Departamento departamento, Marca marca, Subdepartamento subDepartamento, Date dataInicial, Date dataFinal, boolean mostrarKitProduto) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSQLPadraoSelectioDialog());
			sbQuery.append("LEFT JOIN HistoricoPrecoVendaProduto historico on historico.produto_id = produto.id ");
			sbQuery.append("INNER JOIN promocaoProduto promocao on promocao.produto_id = produto.id ");
			sbQuery.append("WHERE produto.empresa_id = ?empresa ");
			sbQuery.append(" AND produto.ativo = true ");
			sbQuery.append(" AND produto.produtonaocomercial = false ");
			sbQuery.append(" AND promocao.ativo = true ");
			
			if(dataInicial != null && dataFinal != null) {
				sbQuery.append(" AND historico.data between ?dataInicial and ?dataFinal ");
			}
			
			if(departamento != null) {
				sbQuery.append(" AND produto.departamento_id = ?departamento ");
			}
			
			if(marca != null) {
				sbQuery.append(" AND produto.marca_id = ?marca ");
			}
			
			if(subDepartamento != null) {
				sbQuery.append(" AND produto.subdepartamento_id = ?subdepartamento ");
			}
			
			if(!mostrarKitProduto) {
				sbQuery.append(" AND (produto.kitProduto_id is null)");
			}
			
			sbQuery.append(" ORDER BY produto.descricao ");
			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			if(departamento != null) {
				q.setParameter("departamento", departamento.getId());	
			}
			
			if(marca != null) {
				q.setParameter("marca", marca.getId());	
			}
			
			if(subDepartamento != null) {
				q.setParameter("subdepartamento", subDepartamento.getId());	
			}
			
			if(dataInicial != null && dataFinal != null) {
				q.setParameter("dataInicial", dataInicial);	
				q.setParameter("dataFinal", dataFinal);
			}

			
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado que permite ser gerado etiqueta");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Dialog text search that can be combined with department, brand, subdepartment, price-change
	 * dates, a commercial-only switch and kit visibility. The manufacturer code matches only for
	 * products that have usarCodFabricante set.
	 */
	@Override
	public List<Object[]> findAllFilterForSelectioDialog(String filter, Departamento departamento, Subdepartamento subdepartamento, Marca marca, Date dataInicial, Date dataFinal, boolean somenteComercializado, boolean mostrarKitProduto) {
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSQLPadraoSelectioDialog());
			sbQuery.append("LEFT JOIN HistoricoPrecoVendaProduto historico on historico.produto_id = produto.id ");
			sbQuery.append("WHERE produto.empresa_id = ?empresa ");
			sbQuery.append(" AND produto.ativo = true ");
			
			if(somenteComercializado) {
				sbQuery.append(" AND produto.produtonaocomercial = false ");
			}
			
			if(departamento != null) {
				sbQuery.append(" AND produto.departamento_id = ?departamento ");
			}
			
			if(marca != null) {
				sbQuery.append(" AND produto.marca_id = ?marca ");
			}
			
			if(subdepartamento != null) {
				sbQuery.append(" AND produto.subdepartamento_id = ?subdepartamento ");
			}
			
			if(dataInicial != null && dataFinal != null) {
				sbQuery.append(" AND historico.data between ?dataInicial and ?dataFinal ");
			}

			if (StringUtils.isNotEmpty(filter)) {
				sbQuery.append(" AND ( (produto.codigoInterno ILIKE ?filter) ");
				sbQuery.append(" OR (UNACCENT(produto.descricao) ILIKE ?filter)  ");
				sbQuery.append(" OR (produto.eanComercial ILIKE ?filter) ");
				// The manufacturer-code test sits inside its own parentheses, so the
				// usarCodFabricante condition limits only that alternative, not the whole OR
				// group.
				sbQuery.append(" OR (produto.codigoFabricante ILIKE ?filter AND produto.usarCodFabricante = true) ");
				sbQuery.append(" OR UNACCENT(produto.localizacao) ILIKE ?filter  ");
				
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					sbQuery.append(" OR (produto.infAdicional ILIKE ?filter)");
				}
				
				if (valorOrQt != null) {
					sbQuery.append(" OR (produto.quantidadeMinima = cast(?valorOrQt as numeric) ");
					sbQuery.append(" OR produto.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				
				sbQuery.append(" )");
			}
			
			if(!mostrarKitProduto) {
				sbQuery.append(" AND (produto.kitProduto_id is null)");
			}
			
			sbQuery.append(" ORDER BY produto.descricao ");
			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}
			
			if(departamento != null) {
				q.setParameter("departamento", departamento.getId());	
			}
			
			if(marca != null) {
				q.setParameter("marca", marca.getId());	
			}
			
			if(subdepartamento != null) {
				q.setParameter("subdepartamento", subdepartamento.getId());	
			}
			
			if(dataInicial != null && dataFinal != null) {
				q.setParameter("dataInicial", dataInicial);	
				q.setParameter("dataFinal", dataFinal);
			}
			
			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%");
				q.setParameter("filter", "%" + filter + "%");
			}

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}
	
	/**
	 * Same search as findAllFilterForSelectioDialog, limited to products with an active promotion
	 * row through the inner join to promocaoProduto.
	 */
	@Override
	public List<Object[]> findAllFilterPromocaoForSelectioDialog(String filter, Departamento departamento, Subdepartamento subdepartamento, Marca marca, Date dataInicial, Date dataFinal, boolean somenteComercializado, boolean mostrarKitProduto) {
		try {
			BigDecimal valorOrQt = getValorOrQuantidade(filter);
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSQLPadraoSelectioDialog());
			sbQuery.append("LEFT JOIN HistoricoPrecoVendaProduto historico on historico.produto_id = produto.id ");
			sbQuery.append("INNER JOIN promocaoProduto promocao on promocao.produto_id = produto.id ");
			sbQuery.append("WHERE produto.empresa_id = ?empresa ");
			sbQuery.append(" AND produto.ativo = true ");
			sbQuery.append(" AND promocao.ativo = true ");
			
			if(somenteComercializado) {
				sbQuery.append(" AND produto.produtonaocomercial = false ");
			}
			
			if(departamento != null) {
				sbQuery.append(" AND produto.departamento_id = ?departamento ");
			}
			
			if(marca != null) {
				sbQuery.append(" AND produto.marca_id = ?marca ");
			}
			
			if(subdepartamento != null) {
				sbQuery.append(" AND produto.subdepartamento_id = ?subdepartamento ");
			}
			
			if(dataInicial != null && dataFinal != null) {
				sbQuery.append(" AND historico.data between ?dataInicial and ?dataFinal ");
			}

			if (StringUtils.isNotEmpty(filter)) {
				sbQuery.append(" AND ( (produto.codigoInterno ILIKE ?filter) ");
				sbQuery.append(" OR (UNACCENT(produto.descricao) ILIKE ?filter)  ");
				sbQuery.append(" OR (produto.eanComercial ILIKE ?filter) ");
				sbQuery.append(" OR (produto.codigoFabricante ILIKE ?filter AND produto.usarCodFabricante = true) ");
				sbQuery.append(" OR UNACCENT(produto.localizacao) ILIKE ?filter  ");
				
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional()) {
					sbQuery.append(" OR (produto.infAdicional ILIKE ?filter)");
				}
				
				if (valorOrQt != null) {
					sbQuery.append(" OR (produto.quantidadeMinima = cast(?valorOrQt as numeric) ");
					sbQuery.append(" OR produto.valorUnitarioComercial = cast(?valorOrQt as numeric)) ");
				}
				
				sbQuery.append(" )");
			}
			
			if(!mostrarKitProduto) {
				sbQuery.append(" AND (produto.kitProduto_id is null)");
			}
			
			sbQuery.append(" ORDER BY produto.descricao ");
			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			if (valorOrQt != null) {
				q.setParameter("valorOrQt", valorOrQt);
			}
			
			if(departamento != null) {
				q.setParameter("departamento", departamento.getId());	
			}
			
			if(marca != null) {
				q.setParameter("marca", marca.getId());	
			}
			
			if(subdepartamento != null) {
				q.setParameter("subdepartamento", subdepartamento.getId());	
			}
			
			if(dataInicial != null && dataFinal != null) {
				q.setParameter("dataInicial", dataInicial);	
				q.setParameter("dataFinal", dataFinal);
			}
			
			if (StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				filter = filter.replaceAll(" ", "%");
				q.setParameter("filter", "%" + filter + "%");
			}

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}
	
	/**
	 * Dialog rows for the logged company's active products, optionally limited to those flagged
	 * exportaBalanca and to the given departments. The rows are ordered by internal code.
	 */
	@Override
	public List<Object[]> findProdutoExportacaoForSelectionDialog(boolean produtoExportacao, List<Departamento> departamentos) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSQLPadraoSelectioDialog());

			sbQuery.append("WHERE produto.empresa_id = ?empresa ");
			sbQuery.append("AND produto.ativo = true ");

			if (produtoExportacao) {
				sbQuery.append("AND produto.exportaBalanca = true ");
			}

			if ((departamentos != null) && (!departamentos.isEmpty())) {
				// The IN list is built from the list's toString with brackets swapped for
				// parentheses. A list printing as [3, 7] becomes "(3, 7) ". The result holds
				// department ids only if Departamento.toString prints the id.
				sbQuery.append("AND produto.departamento_id IN ").append(departamentos.toString().replace("[", "(").replace("]", ") "));
			}

			sbQuery.append("ORDER BY produto.codigointerno");

			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum produto encontrado que permite ser exportado para balança");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public BigDecimal findAllQtdPositiva() {
		// Only positive stock is summed, and kits are excluded. For example, 4, -1 and 2 give 6.
		// No rows gives 0.
		TypedQuery<BigDecimal> q = getEntityManager().createQuery("SELECT COALESCE(SUM (p.quantidadeMinima), 0) FROM Produto p WHERE p.ativo = true AND p.kitProduto IS NULL AND (p.empresa = :empresa OR p.todasEmpresas = true) AND p.quantidadeMinima > 0", BigDecimal.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getSingleResult();
	}
}
