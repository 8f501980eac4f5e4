package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.departamento.DepartamentoRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * Repository for Departamento; most queries are scoped to the company returned by
 * EmpresaHelper.getEmpresaLogada().
 */
public class DepartamentoRepositoryImpl extends EclipselinkRepository implements DepartamentoRepository {

	/**
	 * Salva ou atualiza um Departamento no banco de dados
	 * 
	 * @param modelo
	 *            - Objeto Departamento que sera salvo ou atualizado
	 */
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Departamento modelo) {
		// A non-null id is taken as an existing row and merged; a null id means a new entity to
		// persist.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	/**
	 * Remove um Departamento do banco de dados
	 * 
	 * @param modelo
	 *            - Objeto Departamento que sera removido
	 */
	@Override
	@Transactional
	public void delete(Departamento modelo) {
		// remove requires a managed instance; a detached Departamento is not merged first here.
		getEntityManager().remove(modelo);
	}

	/**
	 * Busca um Departamento na base de dados pelo seu ID
	 * 
	 * @param id
	 *            = ID do Departamento desejado
	 * @return Objeto Departamento referente ao ID buscado
	 */
	@Override
	public Departamento find(Long id) {
		// getSingleResult throws NoResultException when no row has this id, so callers get an
		// exception rather than null.
		Query q = getEntityManager().createQuery("select d from Departamento d where d.id = :id");
		q.setParameter("id", id);
		return (Departamento) q.getSingleResult();
	}

	/**
	 * Busca todos os Departamento cadastrados no banco de dados
	 * 
	 * @return Lista com Departamento encontrados
	 */
	@Override
	public List<Departamento> findAll() {

		// Returns active departments of the logged company plus those flagged todasEmpresas,
		// newest id first.
		TypedQuery<Departamento> query = getEntityManager()
				.createQuery("select d from Departamento d  where (d.empresa = " + ":empresa or d.todasEmpresas = true) and d.ativo = true order by d.id desc",
						Departamento.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}
	
	/**
	 * Busca todos os Departamento cadastrados no banco de dados de forma otimizada
	 * 
	 * @return Lista com id, código e descrição dos departamentos encontrados
	 */
	@Override
	public List<Departamento> findAllOptimized(boolean ativo) {
		// Any failure is logged and yields an empty list, so callers cannot tell an error from no
		// departments.
		try {
			StringBuilder sbNativeQuery = new StringBuilder();
			sbNativeQuery.append("SELECT");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("departamento.id, ");
			sbNativeQuery.append("departamento.codigo, ");
			sbNativeQuery.append("departamento.descricao ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("departamento departamento ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("WHERE");
			sbNativeQuery.append(" ");
			// Rows come back as Object[] in column order id, codigo, descricao, not as
			// Departamento entities, despite the declared element type.
			sbNativeQuery.append("(departamento.empresa_id = ?empresa or departamento.todasEmpresas = true) ");
			sbNativeQuery.append("AND departamento.ativo = ?ativo ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("ORDER BY");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("departamento.codigo ");
			
			// Native query with named ?param markers; the company is bound by its id because
			// native SQL compares the raw empresa_id column.
			Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("ativo", ativo);
			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar os departamentos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Retorna a lista de departamento desativados.
	 */
	@Override
	public List<Departamento> findAllDesativo() {
		// Same scope as findAll but for inactive departments, ordered by ascending id.
		TypedQuery<Departamento> query = getEntityManager()
				.createQuery("select d from Departamento d  where (d.empresa = " + ":empresa or d.todasEmpresas = true) and d.ativo = false order by d.id",
						Departamento.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}
	
	/**
	 * Busca todos os Departamento cadastrados no banco de dados
	 * 
	 * @return Lista com Departamento encontrados
	 */
	@Override
	public List<Departamento> findAll(Empresa empresa) {

		// Unlike findAll(), this excludes shared departments (todasEmpresas = true) and uses the
		// given company, not the logged one.
		TypedQuery<Departamento> query = getEntityManager()
				.createQuery("select d from Departamento d  where d.empresa = " + ":empresa and d.todasEmpresas = false and d.ativo = true order by d.id",
						Departamento.class);
		query.setParameter("empresa", empresa);
		return query.getResultList();
	}
	
	/**
	 * Busca todos os Departamento com os filtros passados
	 * 
	 * @return Lista com Departamento encontrados
	 */
	@SuppressWarnings("unused")
	@Override
	public List<Departamento> findAllFilter(String filter) {
		// codigo stays null when the filter is not numeric, so only the description match can
		// select rows.
		Long codigo = null;
		try {
			codigo = Long.parseLong(filter);
		} catch (Exception e) {
			log.debug(e);
			log.warn(String.format("Não foi possivel converter o filtro '%s' para um BigDecimal!", filter));
		}

		TypedQuery<Departamento> query = getEntityManager().createQuery(
				"select d from Departamento d  where (d.empresa = " + ":empresa or d.todasEmpresas = true) " + "and d.ativo = true and  (d.codigo = :codigo or upper(d.descricao) like :filter) order by d.id desc", Departamento.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("codigo", codigo);
		// Case-insensitive substring match on descricao; a null filter throws NullPointerException
		// here.
		query.setParameter("filter", "%" + filter.toUpperCase() + "%");
		return query.getResultList();
	}

	/**
	 * Builds entries as "descricao - codigo" from the Object[] rows of findAllOptimized(true);
	 * index 2 is descricao and 1 is codigo.
	 */
	@Override
	public String[] getDepartamentoAutoComplete() {
		List<String> nomes = new ArrayList<String>();
		for (Object dep : this.findAllOptimized(true)) {
			final Object[] obj = (Object[]) dep;
			nomes.add(obj[2].toString() + " - " + obj[1].toString());
		}
		return nomes.toArray(new String[nomes.size()]);
	}

	/**
	 * Busca os Departamento pelo seu codigo
	 * 
	 * @param codigo
	 *            = codigo do Departamento
	 * @return Lista de Departamento com o codigo informado
	 */
	@Override
	public List<Departamento> findByCodigo(Long codigo) {
		// Not restricted to a company, so codes from every company are returned.
		Query q = getEntityManager().createQuery("select d from Departamento d where d.codigo = :codigo");
		q.setParameter("codigo", codigo);
		return q.getResultList();
	}

	/**
	 * Retorna o maior codigo de Departamento gravado no banco de dados
	 * 
	 * @return o ultimo codigo gerado
	 */
	@Override
	public Long retornaUltimoCodigo() {
		// Reads across all companies; the cast assumes the driver returns a Long, and max yields
		// null on an empty table.
		Query q = getEntityManager().createNativeQuery("select max(codigo) from departamento");
		return (Long) q.getSingleResult();
	}

	/**
	 * Confere se a descrição passada já existe na base de dados
	 * 
	 * @param descricao
	 *            = Descrição a ser conferida
	 */
	@Override
	public Departamento isDescricaoCadastrado(String descricao) {
		// Returns the first department of the logged company whose description matches ignoring
		// case, or null if none.
		Query q = getEntityManager().createQuery(
				"select d from Departamento d where upper(d.descricao) = :descricao and d.empresa = :empresa");
		q.setParameter("descricao", descricao.toUpperCase());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// Limiting to one row keeps getSingleResult from throwing when several departments share
		// the description.
		q.setMaxResults(1);
		Departamento resultado = null;
		try {
			resultado = (Departamento) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum departamento cadastrado com a descrição "+descricao);
			log.debug(e);
			return null;
		}
		return resultado;
	}

	/**
	 * Confere se o código passado já existe na base de dados
	 * 
	 * @param numero
	 *            = Código a ser conferido
	 */
	@Override
	public Departamento isCodigoCadastrado(Long numero) {
		// Returns the first department of the logged company with this code, or null if none.
		Query q = getEntityManager()
				.createQuery("select d from Departamento d where d.codigo = :codigo and d.empresa = :empresa");
		q.setParameter("codigo", numero);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		Departamento resultado = null;
		try {
			resultado = (Departamento) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum departamento cadastrado com o código "+numero);
			log.debug(e);
			return null;
		}
		return resultado;
	}

	/**
	 * Finds the AdicionalProdutoControle linking this adicional and departamento in the logged
	 * company; null when absent.
	 */
	@Override
	public AdicionalProdutoControle findAdicionalDoDepartamento(AdicionalProduto adicional, Departamento departamento) {
		try {
			final StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT apc ");
			sbSql.append("FROM AdicionalProdutoControle apc ");
			sbSql.append("WHERE apc.empresa = :empresa AND ");
			sbSql.append("apc.adicional = :adicional AND ");
			sbSql.append("apc.departamento = :departamento ");

			final TypedQuery<AdicionalProdutoControle> q = this.createTypedQuery(sbSql.toString(), AdicionalProdutoControle.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("adicional", adicional);
			q.setParameter("departamento", departamento);

			return q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum adicional encontrado para a pesquisa (Produto, Departamento)");
			log.debug(e);
			return null;
		}
	}
}
