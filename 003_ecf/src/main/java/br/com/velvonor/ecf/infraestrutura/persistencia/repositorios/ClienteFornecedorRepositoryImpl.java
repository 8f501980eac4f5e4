/*
 * Persists ClienteFornecedor entities and answers lookups on them through the EntityManager that
 * EclipselinkRepository supplies. It mixes JPQL queries with native SQL assembled in
 * StringBuilders. Most list queries are scoped to the company returned by
 * EmpresaHelper.getEmpresaLogada() plus rows flagged todasEmpresas, and most also keep only ativo
 * rows. The two autocomplete methods reuse findAllOptimized and read its untyped Object[] rows by
 * column position, so that SELECT's column order is shared between them. The sales and service
 * totals and the sales history all start from getSqlParamatrosPadrao, whose one-row parametros CTE
 * must be fully bound before execution.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.utils.TipoOperadorSQLEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoVendaCliente;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * Relies on EclipselinkRepository for getEntityManager, createTypedQuery, createNativeQuery,
 * getSQLFromArquivo and log; none of them is declared in this class.
 */
public class ClienteFornecedorRepositoryImpl extends EclipselinkRepository implements ClienteFornecedorRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ClienteFornecedor modelo) {
		// A non-null id is taken as an already stored row and merged, while a null id marks a new
		// entity that persist makes managed. merge returns a managed copy that is discarded here,
		// so the object passed in stays detached after an update.
		if ((modelo.getId() != null)) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(ClienteFornecedor modelo) {
		// JPA's remove accepts only managed instances, so a detached entity is first merged and
		// the managed copy reassigned to modelo before removal.
		if (!getEntityManager().contains(modelo)) {
			modelo = getEntityManager().merge(modelo);
		}
		getEntityManager().remove(modelo);
	}

	@Override
	public ClienteFornecedor find(Long id) {
		// Only active rows are found, and no company filter is applied; an inactive or absent id
		// is logged as a warning and yields null.
		Query q = getEntityManager().createQuery("select f from ClienteFornecedor f where f.id = :id and f.ativo = true");
		q.setParameter("id", id);
		// The EclipseLink refresh hint makes the result reflect the current database row rather
		// than a copy held in the shared cache.
		q.setHint("eclipselink.refresh", "True");
		ClienteFornecedor resultado = null;
		try {
			resultado = (ClienteFornecedor) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Não encontrou o Clifor da Empresa.", e);
		}
		return resultado;
	}

	/**
	 * Answers whether any active record has the name as nomeFantasia or razaoSocial, in any
	 * company. getSingleResult serves only as an existence test: no row gives false, and one row
	 * or several rows (NonUniqueResultException) both give true.
	 */
	@Override
	public Boolean findByNome(String nome) {
		Query q = getEntityManager().createQuery(
				"select f from ClienteFornecedor f where (f.nomeFantasia = :nome or f.razaoSocial = :nome) and f.ativo = true");
		q.setParameter("nome", nome);
		q.setHint("eclipselink.refresh", "True");
		try {
			q.getSingleResult();
		} catch (NoResultException e) {
			return false;
		} catch (NonUniqueResultException e) {
			return true;
		}
		return true;
	}

	@Override
	public List<ClienteFornecedor> findAll() {
		// Active records of the logged-in company plus the ones shared with every company, ordered
		// by razaoSocial, refreshed from the database.
		Query q = getEntityManager().createQuery(
				"select f from ClienteFornecedor f where f.ativo = true and (f.empresa = :empresa or f.todasEmpresas = true) order by f.razaoSocial ASC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}
	
	/**
	 * Returns Object[] rows instead of entities, with columns in this order: id, nomefantasia,
	 * razaosocial, cpfcnpj, telefone, celular, tipoCadastro, endereco, numero, municipio name,
	 * estado sigla, bloqueioFinanceiro, nomecontato. getCliForAutoComplete and
	 * getCliForAutoCompleteBoleto read indexes 1 to 3, so reordering these columns changes their
	 * output. A null argument or a false flag drops its filter, and any exception is logged and
	 * turns into an empty list.
	 */
	@Override
	public List<Object> findAllOptimized(String tipoCadastro, Funcionario funcionario, String searchText, boolean somenteClientesBloqueados) {
		try {
			StringBuilder sbNativeQuery = new StringBuilder();
			sbNativeQuery.append("SELECT DISTINCT ");
			sbNativeQuery.append("clientefornecedor.id, ");
			sbNativeQuery.append("clientefornecedor.nomefantasia, ");
			sbNativeQuery.append("clientefornecedor.razaosocial, ");
			sbNativeQuery.append("clientefornecedor.cpfcnpj, ");
			sbNativeQuery.append("clientefornecedor.telefone, ");
			sbNativeQuery.append("clientefornecedor.celular, ");
			sbNativeQuery.append("clientefornecedor.tipoCadastro, ");
			sbNativeQuery.append("clientefornecedor.endereco, ");
			sbNativeQuery.append("clientefornecedor.numero, ");
			sbNativeQuery.append("municipio.nome, ");
			sbNativeQuery.append("estado.sigla, ");
			sbNativeQuery.append("clientefornecedor.bloqueioFinanceiro, ");
			sbNativeQuery.append("clientefornecedor.nomecontato ");
			sbNativeQuery.append("FROM clientefornecedor ");
			// LEFT JOINs keep records that have no municipio or estado; those two columns then
			// come back null.
			sbNativeQuery.append("LEFT JOIN municipio ");
			sbNativeQuery.append("ON clientefornecedor.municipio_id = municipio.id ");
			sbNativeQuery.append("LEFT JOIN estado ");
			sbNativeQuery.append("ON municipio.estado_id = estado.id ");
			sbNativeQuery.append("WHERE (clientefornecedor.empresa_id = ?empresa OR clientefornecedor.todasempresas = true) ");
			sbNativeQuery.append("AND clientefornecedor.ativo = true ");
			// 'C/CF' matches tipoCadastro C or CF, 'F/CF' matches F or CF, and 'FVP' matches the
			// fornecedorValePedagio flag instead of the type. Any other value is compared as it is
			// through ?tipo.
			if (tipoCadastro != null) {
				if (tipoCadastro.equals("C/CF")) {
					sbNativeQuery.append("AND (clientefornecedor.tipoCadastro = 'C' OR clientefornecedor.tipoCadastro = 'CF') ");
				} else if (tipoCadastro.equals("F/CF")) {
					sbNativeQuery.append("AND (clientefornecedor.tipoCadastro = 'F' OR clientefornecedor.tipoCadastro = 'CF') ");
				} else if (tipoCadastro.equals("FVP")) {
					sbNativeQuery.append("AND clientefornecedor.fornecedorValePedagio = true ");
				} else {
					sbNativeQuery.append("AND clientefornecedor.tipoCadastro = ?tipo ");
				}
			}
			if (funcionario != null) {
				// Given a funcionario, records tied to a different funcionario are excluded, while
				// unassigned ones (funcionario_id null) stay.
				sbNativeQuery.append("AND (clientefornecedor.funcionario_id = ?funcionario OR clientefornecedor.funcionario_id IS null) ");
			}
			if (searchText != null) {
				// Joins razaosocial, nomefantasia, nomecontato, celular and cpfcnpj with '-'
				// separators and coalesces each to empty, so that one null column does not null
				// the whole string. unaccent strips accents from the text columns, and ilike
				// matches case-insensitively.
				sbNativeQuery.append("AND ((unaccent(coalesce(razaosocial, '')) || '-' || unaccent(coalesce(nomefantasia, '')) || '-' || unaccent(coalesce(nomecontato, '')) || '-' || unaccent(coalesce(celular, '')) || '-' || coalesce(cpfcnpj, '')) ilike ?search ) ");
			}
			if (somenteClientesBloqueados) {
				sbNativeQuery.append("AND clientefornecedor.bloqueioFinanceiro = true ");
			}
			sbNativeQuery.append("ORDER BY clientefornecedor.nomeFantasia ASC ");
			Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("tipo", tipoCadastro);
			if (funcionario != null) {
				q.setParameter("funcionario", funcionario.getId());
			}
			if (searchText != null) {
				// The term is upper-cased, passed through FormatterHelper.normalizarString and
				// wrapped in %, so 'ana' is searched as '%' + normalizarString('ANA') + '%' and
				// matches at any position of the concatenated text.
				q.setParameter("search", "%" + FormatterHelper.normalizarString(searchText.toUpperCase()) + "%");
			}
			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de clientes: " + e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

	@Override
	public List<ClienteFornecedor> findAllSemVendedor() {
		// Same scope and order as findAll(), limited to records with no funcionario assigned.
		Query q = getEntityManager().createQuery(
				"select f from ClienteFornecedor f where f.ativo = true and (f.empresa = :empresa or f.todasEmpresas = true) and f.funcionario = null order by f.razaoSocial ASC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public List<ClienteFornecedor> findAllVinculados(Funcionario funcionario) {
		// Records assigned to the given funcionario plus unassigned ones, within the logged-in
		// company and shared scope.
		Query q = getEntityManager()
				.createQuery(
						"select f from ClienteFornecedor f where f.ativo = true and (f.empresa = :empresa or f.todasEmpresas = true) and (f.funcionario = :funcionario or f.funcionario = null) order by f.razaoSocial ASC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("funcionario", funcionario);
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public List<ClienteFornecedor> findAllExclusive(Empresa empresa) {
		// The company comes from the argument, and shared todasEmpresas rows are excluded, so only
		// records owned solely by that company are returned.
		Query q = getEntityManager().createQuery(
				"select f from ClienteFornecedor f where f.ativo = true and (f.empresa = :empresa and f.todasEmpresas = false) order by f.razaoSocial ASC");
		q.setParameter("empresa", empresa);
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public List<ClienteFornecedor> findAll(Empresa empresa) {
		// Unlike findAll(), todasEmpresas is not tested at all: a shared row is returned only when
		// its empresa is the given one, whatever its flag.
		Query q = getEntityManager().createQuery(
				"select f from ClienteFornecedor f where f.ativo = true and f.empresa = :empresa order by f.razaoSocial ASC");
		q.setParameter("empresa", empresa);
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public List<ClienteFornecedor> findAllDesativados() {
		// Inactive records owned by the logged-in company only. No refresh hint is set, so
		// entities already cached are returned as they are held there.
		Query q = getEntityManager().createQuery(
				"select f from ClienteFornecedor f where f.ativo = false and f.empresa = :empresa order by f.razaoSocial ASC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public List<ClienteFornecedor> findAllByEstadoMunicipio(Estado estado, Municipio municipio) {
		try {

			StringBuilder builder = new StringBuilder();
			builder.append("select c.* ");
			builder.append("from clientefornecedor c ");

			// municipio is joined when either filter is given, because the estado filter reaches
			// estado through municipio.estado_id. These inner joins drop records that have no
			// municipio, whereas with neither filter no join is made and those records are
			// returned too.
			if (municipio != null || estado != null) {
				builder.append("join municipio m on m.id = c.municipio_id ");
			}

			if (estado != null) {
				builder.append("join estado e on e.id = m.estado_id ");
			}

			builder.append("where c.ativo and ");
			// The ?empresa value is cast to bigint for the comparison with empresa_id.
			builder.append("(c.empresa_id = ?empresa::bigint or c.todasempresas = true) ");
			if (municipio != null) {
				builder.append("and m.id = ?municipio ");
			}
			if (estado != null) {
				builder.append("and e.id = ?estado ");
			}
			builder.append("order by c.razaoSocial ASC");

			// Passing ClienteFornecedor.class makes the provider build entities from the c.*
			// columns.
			Query q = getEntityManager().createNativeQuery(builder.toString(), ClienteFornecedor.class);

			if (municipio != null) {
				q.setParameter("municipio", municipio.getId());
			}

			if (estado != null) {
				q.setParameter("estado", estado.getId());
			}

			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			return q.getResultList();

		} catch (NoResultException e) {
			return null;
		}

	}

	/**
	 * Runs findAllOptimized with no filters, which returns every active record in scope ordered by
	 * nomeFantasia. Each row goes through ClienteFornecedor.getFantasiaCpfCnpjOptimized using
	 * columns 1 (nomefantasia), 2 (razaosocial) and 3 (cpfcnpj). Null names are passed as null,
	 * but a null cpfcnpj becomes an empty string. A failed query upstream yields an empty array.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String[] getCliForAutoComplete() {
		List<String> nomes = Lists.newArrayList();
		for (Object cliente : findAllOptimized(null, null, null, false)) {
			Object[] obj = (Object[]) cliente;
			nomes.add(ClienteFornecedor.getFantasiaCpfCnpjOptimized(
					obj[1] == null ? null : obj[1].toString(),
					obj[2] == null ? null :obj[2].toString(),
					obj[3] == null ? "" : obj[3].toString())
					);
		}
		return nomes.toArray(new String[nomes.size()]);
	}

	/**
	 * Same rows and columns as getCliForAutoComplete, but the formatter also receives the boleto
	 * preference isUtilizarNomeFantasia.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String[] getCliForAutoCompleteBoleto() {
		List<String> nomes = Lists.newArrayList();
		boolean isUtilizarNomeFantasia;
		// When the boleto preferences cannot be read (PreferenciasInvalidasException), the flag
		// falls back to false so that the autocomplete list is still built.
		try {
			isUtilizarNomeFantasia = PreferenciaHelper.getParametroBoletoEmpresaLogada().isUtilizarNomeFantasia();
		} catch (PreferenciasInvalidasException e) {
			isUtilizarNomeFantasia = false;
		}
		for (Object cliente : findAllOptimized(null, null, null, false)) {
			Object[] obj = (Object[]) cliente;
			nomes.add(ClienteFornecedor.getFantasiaCpfCnpjOptimizedPreferenciaBoleto(
					obj[1] == null ? null : obj[1].toString(),
					obj[2] == null ? null :obj[2].toString(),
					obj[3] == null ? "" : obj[3].toString(),
					isUtilizarNomeFantasia));
		}
		return nomes.toArray(new String[nomes.size()]);
	}
	
	/**
	 * Fetches every record with this cpfCnpj, active or not and in any company, then filters in
	 * Java. The NoResultException handler is reached only if the query throws it, and finding no
	 * match after the loop also returns null.
	 */
	@Override
	public ClienteFornecedor getClienteFornecedorEmpresaLogada(String cpfCnpj) {
		try {
			Query q = getEntityManager().createQuery("select f from ClienteFornecedor f where f.cpfCnpj = :cpf");
			q.setParameter("cpf", cpfCnpj);
			List<ClienteFornecedor> listaCliFor = q.getResultList();
			// first record belonging to the logged-in company or shared by all companies
			for (ClienteFornecedor cliFor : listaCliFor) {
				if (cliFor.getEmpresa().equals(EmpresaHelper.getEmpresaLogada()) || cliFor.getTodasEmpresas()) {
					return cliFor;
				}
			}
			return null;
		} catch (NoResultException ex) {
			log.info("Não foi encontrado nenhum cliente/fornecedor para o CPF/CNPJ " + cpfCnpj);
			log.debug(ex);
			return null;
		}
	}

	/**
	 * Filters by company and cpfCnpj in the query, without an ativo test. setMaxResults(1)
	 * prevents getSingleResult from throwing NonUniqueResultException when several records match.
	 * Because there is no ORDER BY, which of them comes back is not fixed.
	 */
	@Override
	public ClienteFornecedor getClienteFornecedor(String cpfCnpj) {
		try {
			Query q = getEntityManager().createQuery(
					"select f from ClienteFornecedor f where f.cpfCnpj = :cpf and (f.empresa = :empresa or f.todasEmpresas = true)");
			q.setParameter("cpf", cpfCnpj);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setMaxResults(1);
			return (ClienteFornecedor) q.getSingleResult();
		} catch (NoResultException ex) {
			log.info("Não foi encontrado nenhum cliente/fornecedor para o CPF/CNPJ " + cpfCnpj);
			log.debug(ex);
			return null;
		}
	}
	
	/**
	 * Same as getClienteFornecedor but with no company filter: the first row the database returns
	 * for this cpfCnpj, or null when none exists.
	 */
	@Override
	public ClienteFornecedor getClienteFornecedorTodasEmpresas(String cpfCnpj) {
		try {
			Query q = getEntityManager().createQuery("select f from ClienteFornecedor f where f.cpfCnpj = :cpf");
			q.setParameter("cpf", cpfCnpj);
			q.setMaxResults(1);
			return (ClienteFornecedor) q.getSingleResult();
		} catch (NoResultException ex) {
			log.info("Não foi encontrado nenhum cliente/fornecedor para o CPF/CNPJ " + cpfCnpj);
			log.debug(ex);
			return null;
		}
	}

	/**
	 * Same JPQL as findAll() but without the refresh hint, so entities already in the persistence
	 * context or cache are returned unchanged.
	 */
	@Override
	public List<ClienteFornecedor> findAllWithNoRevert() {
		Query q = getEntityManager().createQuery(
				"select f from ClienteFornecedor f where f.ativo = true and (f.empresa = :empresa or f.todasEmpresas = true) order by f.razaoSocial ASC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	/**
	 * Same query as findAllWithNoRevert, built as a TypedQuery so that the result needs no
	 * unchecked cast.
	 */
	@Override
	public List<ClienteFornecedor> findAllTipo() {
		TypedQuery<ClienteFornecedor> q = this.createTypedQuery(
				"select f from ClienteFornecedor f where f.ativo = true and (f.empresa = :empresa or f.todasEmpresas = true) order by f.razaoSocial ASC",
				ClienteFornecedor.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	/**
	 * Matches tipoCadastro exactly, so 'C' does not bring 'CF' records, unlike findAllClientes.
	 */
	@Override
	public List<ClienteFornecedor> findAllTipo(String tipo) {
		TypedQuery<ClienteFornecedor> q = this
				.createTypedQuery(
						"select f from ClienteFornecedor f where f.ativo = true and (f.empresa = :empresa or f.todasEmpresas = true) and "
								+ "(f.tipoCadastro = :tipo) order by f.razaoSocial ASC", ClienteFornecedor.class);
		q.setParameter("tipo", tipo);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	/**
	 * Matches tipoCadastro C or CF within the logged-in company and shared scope.
	 */
	@Override
	public List<ClienteFornecedor> findAllClientes() {
		TypedQuery<ClienteFornecedor> q = this.createTypedQuery(
				"select f from ClienteFornecedor f where f.ativo = true and (f.empresa = :empresa or f.todasEmpresas = true) and "
						+ "(f.tipoCadastro = 'C' or f.tipoCadastro = 'CF') order by f.razaoSocial ASC",
				ClienteFornecedor.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	/**
	 * Combines the C-or-CF filter of findAllClientes with the funcionario-or-unassigned rule of
	 * findAllVinculados.
	 */
	@Override
	public List<ClienteFornecedor> findAllClientesVinculados(Funcionario funcionario) {
		TypedQuery<ClienteFornecedor> q = this
				.createTypedQuery(
						"select f from ClienteFornecedor f where f.ativo = true and (f.empresa = :empresa or f.todasEmpresas = true) and"
								+ " (f.tipoCadastro = 'C' or f.tipoCadastro = 'CF') and (f.funcionario = :funcionario or f.funcionario = null) order by f.razaoSocial ASC",
						ClienteFornecedor.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("funcionario", funcionario);
		return q.getResultList();
	}

	/**
	 * Matches tipoCadastro F or CF within the logged-in company and shared scope.
	 */
	@Override
	public List<ClienteFornecedor> findAllFornecedores() {
		TypedQuery<ClienteFornecedor> q = this.createTypedQuery(
				"select f from ClienteFornecedor f where f.ativo = true and (f.empresa = :empresa or f.todasEmpresas = true) and "
						+ "(f.tipoCadastro = 'F' or f.tipoCadastro = 'CF') order by f.razaoSocial ASC",
				ClienteFornecedor.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	/**
	 * Compares only the month and day of dataNascimento with current_date on the database server,
	 * so the year is ignored. For example, a dataNascimento of 1990-03-15 matches on any server
	 * date of March 15. Only active records of type C or CF in scope are considered.
	 */
	@Override
	public List<ClienteFornecedor> findAllAniversariantes() {
		Query q = getEntityManager().createNativeQuery(
				"select f.* "
						+ "from ClienteFornecedor f "
						+ "where f.ativo = true and (f.empresa_id = " + EmpresaHelper.getEmpresaLogada().getId() + " or f.todasEmpresas = true) "
						+ "and (f.tipoCadastro = 'C' or f.tipoCadastro = 'CF') " 
						+ " and extract('month' from dataNascimento)= extract('month' from current_date) and extract('day' from dataNascimento)= extract('day' from current_date) "
						+ "order by f.razaoSocial ASC",
				ClienteFornecedor.class);
		return q.getResultList();
	}

	/**
	 * Same month-and-day match over Dependente, with no company or active filter, ordered by nome.
	 */
	@Override
	public List<Dependente> findAllAniversariantesDependentes() {
		Query q = getEntityManager().createNativeQuery(
				"select d.* "
						+ "from Dependente d "
						+ "where extract('month' from dataNascimento)= extract('month' from current_date) "
						+ "and extract('day' from dataNascimento)= extract('day' from current_date) "
						+ "order by d.nome ASC",
				Dependente.class);
		return q.getResultList();
	}
	
	/**
	 * regexp_replace with \D (written \\D in the Java string) strips every non-digit, and NULLIF
	 * turns a number with no digits into null so that it never equals the parameter. The argument
	 * must therefore be digits only: a stored '(12) 3456-7890' compares as '1234567890'.
	 */
	@Override
	public List<ClienteFornecedor> findAllTelefone(String telefone) {
		StringBuilder str = new StringBuilder();
		str.append("select distinct f.* ");
		str.append("from ClienteFornecedor f ");
		// The LEFT JOIN lets a match on any additional contact's phone count. A record with
		// several contacts can appear once per contact row, and select distinct collapses these
		// duplicates.
		str.append("left join contatoadicional contato on contato.clientefornecedor_id = f.id ");
		str.append("where f.ativo = true ");
		str.append("  and (f.empresa_id = ?empresa or f.todasEmpresas = true) ");
		str.append("  and (NULLIF(regexp_replace(f.telefone, '\\D','','g'), '')  = ?telefone or NULLIF(regexp_replace(f.celular, '\\D','','g'), '') = ?telefone ");
		str.append("	   or NULLIF(regexp_replace(contato.telefone, '\\D','','g'), '') = ?telefone) ");
		str.append("order by f.razaoSocial ASC ");
		Query q = getEntityManager().createNativeQuery(str.toString(), ClienteFornecedor.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("telefone", telefone);
		return q.getResultList();
	}
	
	/**
	 * Unlike the other lookups, the scope is the logged-in company only, with no todasEmpresas
	 * rows and no default active filter. Each non-null filter adds one condition: ids are
	 * formatted into the SQL text, while tipoCadastro is bound as ?tipo.
	 */
	@Override
	public List<ClienteFornecedor> finClienteFornecedorFiltros(Estado estado, Municipio municipio, Funcionario vendedor, String tipoCadastro,
			String situacaoCadastro) {
		StringBuilder stmt = new StringBuilder();
		stmt.append("SELECT c.* FROM ClienteFornecedor c");
		stmt.append(" LEFT JOIN municipio m on c.municipio_id = m.id");
		stmt.append(" LEFT JOIN estado es on m.estado_id = es.id");
		stmt.append(" LEFT JOIN funcionario f on c.funcionario_id = f.id");
		stmt.append(String.format(" WHERE c.empresa_id = %s", EmpresaHelper.getEmpresaLogada().getId().toString()));

		if (estado != null) {
			stmt.append(String.format(" AND (es.id = %s)", estado.getId().toString()));
		}

		if (municipio != null) {
			stmt.append(String.format(" AND (m.id = %s)", municipio.getId().toString()));
		}

		if (vendedor != null) {
			stmt.append(String.format(" AND (f.id = %s)", vendedor.getId().toString()));
		}

		if (tipoCadastro != null) {
			// LIKE lets the caller pass a pattern; a value without wildcards behaves as an
			// equality test.
			stmt.append(" AND (c.tipocadastro LIKE ?tipo)");
		}

		// 'T' applies no active filter, 'A' produces 'c.ativo is true', and any other non-null
		// value produces 'c.ativo is false'. A null value also applies no filter.
		if (situacaoCadastro != null) {
			if (!situacaoCadastro.equals("T")) {
				stmt.append(String.format(" AND (c.ativo is %s)", situacaoCadastro.equals("A")));
			}
		}

		stmt.append(" ORDER BY c.nomefantasia");

		Query q = getEntityManager().createNativeQuery(stmt.toString(), ClienteFornecedor.class);
		if (tipoCadastro != null) {
			q.setParameter("tipo", tipoCadastro);
		}

		return q.getResultList();

	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<ClienteFornecedor> findAllBloqueados() {
		// Active records whose bloqueioFinanceiro is true, within the logged-in company and shared
		// scope, refreshed from the database.
		Query q = getEntityManager().createQuery(
				"select f from ClienteFornecedor f where f.ativo = true and f.bloqueioFinanceiro = true  and (f.empresa = :empresa or f.todasEmpresas = true) order by f.razaoSocial ASC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");

		return q.getResultList();

	}
	
	/**
	 * Opens a WITH clause holding one row named "parametros". Every caller must bind dataInicial,
	 * dataFinal, ambiente and clifor. The text ends in "), ", so the caller must append another named CTE,
	 * then the final SELECT.
	 */
	private String getSqlParamatrosPadrao() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("WITH parametros AS ( ");
		sbQuery.append("SELECT ");
		// The casts fix the parameter types, so binding null, as
		// getHistoricoVendasClienteFornecedor does for the dates and ambiente, still gives typed
		// columns. ?clifor takes its type from the bound id.
		sbQuery.append("?dataInicial::TIMESTAMP AS dataInicial, ");
		sbQuery.append("?dataFinal::TIMESTAMP AS dataFinal, ");
		sbQuery.append("?ambiente::VARCHAR AS ambiente, ");
		sbQuery.append("?clifor AS clifor ");
		sbQuery.append("), ");
		
		return sbQuery.toString();
	}
	
	/**
	 * Combines four document sources (auxiliarvenda, NFC-e, NF-e, CF-e SAT) with UNION ALL, so
	 * every branch must list the same seven columns in the same order. Only clifor from parametros
	 * is referenced; the dates and ambiente are bound as null. Each ambiente filter is read from
	 * the logged-in company's preferences and inserted as a literal.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<HistoricoVendaCliente> getHistoricoVendasClienteFornecedor(ClienteFornecedor clifor) {
		try {
			List<HistoricoVendaCliente> historicos = Lists.newArrayList();
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSqlParamatrosPadrao());
			sbQuery.append(" HistoricoVendaCliente AS (");
			sbQuery.append("SELECT ");
			sbQuery.append("	aux.id AS iddocumento, ");
			sbQuery.append("	'Aux. Venda' AS tipo,");
			sbQuery.append("	aux.id AS numerodocumento, ");
			sbQuery.append("	aux.datavenda AS dataemissao, ");
			sbQuery.append("	aux.valor AS valorvenda, ");
			sbQuery.append("	aux.desconto AS valordesconto, ");
			sbQuery.append("	aux.valorrecebido AS valorliquidovenda ");
			sbQuery.append("FROM ");
			sbQuery.append("	parametros, ecf.auxiliarvenda aux ");
			sbQuery.append("WHERE ");
			sbQuery.append("	aux.clientefornecedor_id = parametros.clifor ");
			sbQuery.append("	AND cancelada = false ");
			sbQuery.append(" ");
			sbQuery.append("UNION ALL ");
			sbQuery.append(" ");
			sbQuery.append("SELECT ");
			sbQuery.append("	notafiscalconsumidor.id AS iddocumento, ");
			sbQuery.append("	'NFC-e' AS tipo, ");
			sbQuery.append("	notafiscalconsumidor.numero AS numerodocumento, ");
			sbQuery.append("	notafiscalconsumidor.dataemissao AS dataemissao, ");
			sbQuery.append("	notafiscalconsumidor.valortotalnota AS valorvenda, ");
			sbQuery.append("	notafiscalconsumidor.valordesconto AS valordesconto, ");
			sbQuery.append("	notafiscalconsumidor.valortotal AS valorliquidovenda ");
			sbQuery.append("FROM ");
			sbQuery.append("	parametros, notafiscal.notafiscalconsumidor notafiscalconsumidor ");
			sbQuery.append("WHERE ");
			sbQuery.append("	notafiscalconsumidor.destinatario_id = parametros.clifor ");
			sbQuery.append("	AND (codigoretorno = '100' OR codigoretorno = '150') ");
			sbQuery.append("	AND notafiscalconsumidor.ambiente = '"+PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteNfc().getCodigo()+"' ");
			sbQuery.append(" ");
			sbQuery.append("UNION ALL ");
			sbQuery.append(" ");
			sbQuery.append("SELECT ");
			// For NF-e, numero fills both iddocumento and numerodocumento.
			sbQuery.append("	notafiscal.numero AS iddocumento, ");
			sbQuery.append("	'NF-e' AS tipo, ");
			sbQuery.append("	notafiscal.numero AS numerodocumento, ");
			sbQuery.append("	notafiscal.dataemissao AS dataemissao, ");
			sbQuery.append("	notafiscal.valortotalnota AS valorvenda, ");
			sbQuery.append("	notafiscal.valordesconto AS valordesconto, ");
			sbQuery.append("	notafiscal.valortotal AS valorliquidovenda ");
			sbQuery.append("FROM ");
			sbQuery.append("	parametros, notafiscal.notafiscal notafiscal ");
			sbQuery.append("WHERE ");
			sbQuery.append("	notafiscal.destinatario_id = parametros.clifor ");
			sbQuery.append("	AND codigoretorno = '100' ");
			sbQuery.append("	AND tipofaturamento = 1 ");
			sbQuery.append("	AND notafiscal.ambiente = '"+PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbiente().getCodigo()+"' ");
			sbQuery.append(" ");
			sbQuery.append("UNION ALL ");
			sbQuery.append(" ");
			sbQuery.append("SELECT ");
			sbQuery.append("	cupomfiscal.id AS iddocumento, ");
			sbQuery.append("'	CF-e SAT' AS tipo, ");
			sbQuery.append("	cupomfiscal.numero AS numerodocumento, ");
			sbQuery.append("	cupomfiscal.dataemissao AS dataemissao, ");
			sbQuery.append("	cupomfiscal.valortotalprodutos AS valorvenda, ");
			sbQuery.append("	cupomfiscal.valordesconto AS valordesconto, ");
			sbQuery.append("	cupomfiscal.valortotalcupom AS valorliquidovenda ");
			sbQuery.append("FROM ");
			sbQuery.append("	parametros, ecf.cupomfiscal cupomfiscal ");
			sbQuery.append("WHERE ");
			sbQuery.append("	cupomfiscal.destinatario_id = parametros.clifor ");
			sbQuery.append("	AND codigoretornosat = '06000' ");
			sbQuery.append("	AND cupomfiscal.ambiente = '"+PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT().name()+"' ");
			// The ORDER BY after the last branch sorts the combined UNION ALL result, newest
			// dataemissao first, and the outer SELECT then keeps 10 rows.
			sbQuery.append("ORDER BY dataemissao desc ");
			sbQuery.append(") ");
			sbQuery.append("SELECT * from HistoricoVendaCliente limit 10 ");

			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			q.setParameter("dataInicial", null);
			q.setParameter("dataFinal", null);
			q.setParameter("ambiente", null);
			q.setParameter("clifor", clifor.getId());
			
			// Each row is an Object[] in column order. The casts expect the driver to return Long
			// for ids and numbers, Date for dataemissao and BigDecimal for amounts. A mismatch
			// raises ClassCastException, which the generic catch logs before an empty list is
			// returned.
			List<Object[]> rawResultList = q.getResultList();
			
			for (Object[] resultElement : rawResultList) {
				HistoricoVendaCliente historico = new HistoricoVendaCliente();
				historico.setIdDocumento((Long)resultElement[0]);
				historico.setTipo((String)resultElement[1]);
				historico.setNumeroDocumento((Long)resultElement[2]);
				historico.setDataEmissao((Date)resultElement[3]);
				historico.setValorVenda((BigDecimal)resultElement[4]);
				historico.setValorDesconto((BigDecimal)resultElement[5]);
				historico.setValorLiquidoVenda((BigDecimal)resultElement[6]);
				
				historicos.add(historico);
			}
			
			return historicos;

		} catch (NoResultException e) {
			log.debug(e);
			log.warn("Nenhum histórico de vendas para o cliente/fornecedor " + clifor.getCodigoDescricao());
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar o histórico de vendas do cliente " + clifor.getCodigoDescricao(), e);
			
		}
		// Reached after any caught failure, so the caller sees the same empty list for a failed
		// query as for a client with no history.
		return Collections.emptyList();
	}
	
	/**
	 * Builds a CTE named consulta with one aggregate row from auxiliarservico and one from
	 * notafiscalservico, then combines them. COUNT gives the total number of documents and SUM the
	 * total valortotalpago. AVG keeps each branch's count as qtde beside its sum and divides the
	 * summed totals by the summed counts. For example, 2 documents worth 100 and 3 worth 200 give
	 * (100+200)/(2+3) = 60, a weighted mean rather than the mean of the branch averages.
	 */
	@Override
	public BigDecimal getTotalServicosPeriodoPorTipo(Date dataInicial, Date dataFinal, TipoOperadorSQLEnum tipoTotalizador, ClienteFornecedor clifor) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSqlParamatrosPadrao());
			sbQuery.append("consulta AS ( ");
			sbQuery.append("SELECT ");
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.COUNT)) {
				sbQuery.append("COUNT(id) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.SUM)) {
				sbQuery.append("SUM(valortotalpago) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.AVG)) {
				sbQuery.append("COUNT(id) AS qtde, ");
				sbQuery.append("SUM(valortotalpago) ");
			}
			// Each branch names its aggregate total, because the outer SELECT refers to
			// consulta.total (and to consulta.qtde for AVG).
			sbQuery.append("AS total ");
			sbQuery.append("FROM notafiscal.auxiliarservico, parametros ");
			sbQuery.append("WHERE ");
			// BETWEEN includes both bounds, so documents stamped exactly at dataInicial or
			// dataFinal are counted.
			sbQuery.append("dataemissao BETWEEN parametros.dataInicial AND parametros.dataFinal ");
			sbQuery.append("AND status = 'NORMAL' ");
			sbQuery.append("AND tomador_id = parametros.clifor ");
			sbQuery.append("UNION ALL ");
			sbQuery.append("SELECT ");
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.COUNT)) {
				sbQuery.append("COUNT(id) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.SUM)) {
				sbQuery.append("SUM(valorTotalPago) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.AVG)) {
				sbQuery.append("COUNT(id) AS qtde, ");
				sbQuery.append("SUM(valorTotalPago) ");
			}
			sbQuery.append("AS total ");
			sbQuery.append("FROM notafiscal.notafiscalservico, parametros ");
			sbQuery.append("WHERE ");
			sbQuery.append("dataemissaorps BETWEEN parametros.dataInicial AND parametros.dataFinal ");
			sbQuery.append("AND statusrps = 'NORMAL' ");
			// The NFS-e environment comes from the logged-in company's preferences as an enum
			// name; the ambiente parameter is bound as null and not used.
			sbQuery.append("AND ambienteemissao = '" + PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteNfse().name() + "' ");
			sbQuery.append("AND tomador_id = parametros.clifor ");
			sbQuery.append(") ");
			sbQuery.append("SELECT ");
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.AVG)) {
				sbQuery.append("(SUM(consulta.total) / SUM(consulta.qtde)) AS total ");
			} else {
				sbQuery.append("SUM(consulta.total) ");
			}
			sbQuery.append("FROM consulta ");

			Query query = createNativeQuery(sbQuery.toString());
			query.setParameter("dataInicial", dataInicial);
			query.setParameter("dataFinal", dataFinal);
			query.setParameter("ambiente", null);
			query.setParameter("clifor", clifor.getId());

			// The outer SUM turns bigint counts into numeric, which the driver returns as
			// BigDecimal, so the cast also holds for COUNT. With no matching documents, SUM and
			// AVG give null while COUNT gives 0. BigDecimal.ZERO is returned only after a caught
			// exception.
			return (BigDecimal) query.getSingleResult();

		} catch (NoResultException e) {
			log.error("Não encontrado nenhuma venda para o período informado");
			log.debug(e);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar o total de vendas no período informado", e);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Same construction as getTotalServicosPeriodoPorTipo over four sales sources. Each branch
	 * filters on its own date column (datavenda, dataautorizacao or dataemissao) and aggregates
	 * its own value column, and the NF-e branch counts numero instead of id.
	 */
	@Override
	public BigDecimal getTotalVendasPeriodoPorTipo(Date dataInicial, Date dataFinal, TipoOperadorSQLEnum tipoTotalizador, ClienteFornecedor clifor) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append(getSqlParamatrosPadrao());
			sbQuery.append("consulta AS ( ");
			sbQuery.append("SELECT ");
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.COUNT)) {
				sbQuery.append("COUNT(id) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.SUM)) {
				sbQuery.append("SUM(valor) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.AVG)) {
				sbQuery.append("COUNT(id) AS qtde, ");
				sbQuery.append("SUM(valor) ");
			}
			sbQuery.append("AS total ");
			sbQuery.append("FROM ecf.auxiliarvenda, parametros ");
			sbQuery.append("WHERE ");
			sbQuery.append("datavenda BETWEEN parametros.dataInicial AND parametros.dataFinal ");
			sbQuery.append("AND cancelada = false ");
			sbQuery.append("AND clientefornecedor_id = parametros.clifor ");
			sbQuery.append("UNION ALL ");
			sbQuery.append("SELECT ");
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.COUNT)) {
				sbQuery.append("COUNT(id) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.SUM)) {
				sbQuery.append("SUM(valortotalnota) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.AVG)) {
				sbQuery.append("COUNT(id) AS qtde, ");
				sbQuery.append("SUM(valortotalnota) ");
			}
			sbQuery.append("AS total ");
			sbQuery.append("FROM notafiscal.notafiscalconsumidor, parametros ");
			sbQuery.append("WHERE ");
			sbQuery.append("dataautorizacao BETWEEN parametros.dataInicial AND parametros.dataFinal ");
			sbQuery.append("AND (codigoretorno = '100' OR codigoretorno = '150') ");
			// Each ambiente literal comes from the logged-in company's preferences: getCodigo()
			// for NFC-e and NF-e, and the enum name for SAT.
			sbQuery.append("AND notafiscalconsumidor.ambiente = '" + PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteNfc().getCodigo() + "' ");
			sbQuery.append("AND destinatario_id = parametros.clifor ");
			sbQuery.append("UNION ALL ");
			sbQuery.append("SELECT ");
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.COUNT)) {
				sbQuery.append("COUNT(numero) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.SUM)) {
				sbQuery.append("SUM(valortotalnota) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.AVG)) {
				sbQuery.append("COUNT(numero) AS qtde, ");
				sbQuery.append("SUM(valortotalnota) ");
			}
			sbQuery.append("AS total ");
			sbQuery.append("FROM notafiscal.notafiscal, parametros ");
			sbQuery.append("WHERE ");
			sbQuery.append("dataautorizacao BETWEEN parametros.dataInicial AND parametros.dataFinal ");
			sbQuery.append("AND codigoretorno = '100' ");
			sbQuery.append("AND tipofaturamento = 1 ");
			sbQuery.append("AND notafiscal.ambiente = '"+PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbiente().getCodigo()+"' ");
			sbQuery.append("AND destinatario_id = parametros.clifor ");
			sbQuery.append("UNION ALL ");
			sbQuery.append("SELECT ");
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.COUNT)) {
				sbQuery.append("COUNT(id) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.SUM)) {
				sbQuery.append("SUM(valortotalcupom) ");
			}
			if (tipoTotalizador.equals(TipoOperadorSQLEnum.AVG)) {
				sbQuery.append("COUNT(id) AS qtde, ");
				sbQuery.append("SUM(valortotalcupom) ");
			}
			sbQuery.append("AS total ");
			sbQuery.append("FROM ecf.cupomfiscal, parametros ");
			sbQuery.append("WHERE ");
			sbQuery.append("dataemissao BETWEEN parametros.dataInicial AND parametros.dataFinal ");
			sbQuery.append("AND codigoretornosat = '06000' ");
			sbQuery.append("AND cupomfiscal.ambiente = '"+PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT().name()+"' ");
			sbQuery.append("AND destinatario_id = parametros.clifor ");
			sbQuery.append(") ");
			sbQuery.append("SELECT ");
			if(tipoTotalizador.equals(TipoOperadorSQLEnum.AVG)) {
				sbQuery.append("(SUM(consulta.total) / SUM(consulta.qtde)) AS total ");
			} else {
				sbQuery.append("SUM(consulta.total) ");
			}
			sbQuery.append("FROM consulta ");

			Query query = createNativeQuery(sbQuery.toString());
			query.setParameter("dataInicial", dataInicial);
			query.setParameter("dataFinal", dataFinal);
			query.setParameter("ambiente", null);
			query.setParameter("clifor", clifor.getId());

			return (BigDecimal) query.getSingleResult();

		} catch (NoResultException e) {
			log.error("Não encontrado nenhuma venda para o período informado");
			log.debug(e);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar o total de vendas no período informado", e);
		}
		return BigDecimal.ZERO;
	}
	
	/**
	 * The SQL text is loaded by getSQLFromArquivo from ranking_produto_cliente.sql. Every named
	 * parameter bound here has to exist in that file. The three ambiente values are read from the
	 * logged-in company's preferences.
	 */
	@Override
	public List<Object[]> getRankingProdutosVendidosClienteFornecedor(Date dataInicial, Date dataFinal, ClienteFornecedor clifor) {
		try {
			
			Query query = getEntityManager().createNativeQuery(getSQLFromArquivo("ranking_produto_cliente.sql"));
			query.setParameter("dataInicial", dataInicial);
			query.setParameter("dataFinal", dataFinal);
			query.setParameter("clifor", clifor.getId());
			query.setParameter("ambienteNfce", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteNfc().getCodigo());
			query.setParameter("ambienteNfe", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbiente().getCodigo());
			query.setParameter("ambienteCfe", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT().name());
			
			return query.getResultList();

		} catch (NoResultException e) {
			log.debug(e);
			log.warn("Nenhum histórico de vendas para o cliente/fornecedor " + clifor.getCodigoDescricao());
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar o histórico de vendas do cliente " + clifor.getCodigoDescricao(), e);
		}
		return Collections.emptyList();
	}
	
	/**
	 * Loads ranking_servico_cliente.sql through getSQLFromArquivo and binds the period, the client
	 * id and the NFS-e ambiente enum name from preferences. Failures are logged and turn into an
	 * empty list.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List<Object[]> getRankingServicosVendidosClienteFornecedor(Date dataInicial, Date dataFinal, ClienteFornecedor clifor) {
		try {
			
			Query query = getEntityManager().createNativeQuery(getSQLFromArquivo("ranking_servico_cliente.sql"));
			query.setParameter("dataInicial", dataInicial);
			query.setParameter("dataFinal", dataFinal);
			query.setParameter("clifor", clifor.getId());
			query.setParameter("ambiente", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteNfse().name());
			
			return query.getResultList();

		} catch (NoResultException e) {
			log.debug(e);
			log.warn("Nenhum serviço foi executado para o cliente/fornecedor " + clifor.getCodigoDescricao());
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar o ranking de serviços do cliente " + clifor.getCodigoDescricao(), e);
		}
		return Collections.emptyList();
	}
	
	/**
	 * Loads clientes_inertes_painel_informativo.sql and binds only dataFinal and the id of the
	 * company passed in, so the company here comes from the argument rather than from
	 * EmpresaHelper.
	 */
	@Override
	public List<Object[]> getClientesInertesForPainelInformativo(Date dataFinal, Empresa empresa) {
		try {
			
			Query query = getEntityManager().createNativeQuery(getSQLFromArquivo("clientes_inertes_painel_informativo.sql"));
			query.setParameter("dataFinal", dataFinal);
			query.setParameter("empresa", empresa.getId());
			
			return query.getResultList();

		} catch (NoResultException e) {
			log.debug(e);
			log.warn("Nenhum cliente está inerte");
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar os clientes inertes", e);
		}
		return Collections.emptyList();
	}
	
	/**
	 * The company id comes from the argument, while the three ambiente values are read from the
	 * logged-in company's preferences. If the two companies differ, the ranking uses the logged-in
	 * company's environments.
	 */
	@Override
	public List<Object[]> getRankingClientesForPainelInformativo(Date dataInicial, Date dataFinal, Empresa empresa) {
		try {
			
			Query query = getEntityManager().createNativeQuery(getSQLFromArquivo("ranking_clientes.sql"));
			query.setParameter("dataInicial", dataInicial);
			query.setParameter("dataFinal", dataFinal);
			query.setParameter("empresa", empresa.getId());
			query.setParameter("ambienteNfce", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteNfc().getCodigo());
			query.setParameter("ambienteNfe", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbiente().getCodigo());
			query.setParameter("ambienteCfe", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT().name());
			
			return query.getResultList();

		} catch (NoResultException e) {
			log.debug(e);
			log.warn("Nenhum cliente efetuou vendas para poder criar um ranking");
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar os clientes para o ranking", e);
		}
		return Collections.emptyList();
	}
	
}
