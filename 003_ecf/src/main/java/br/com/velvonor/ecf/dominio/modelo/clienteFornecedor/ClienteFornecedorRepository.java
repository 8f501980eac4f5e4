/*
 * Declares the client and supplier queries: lookups by code, phone or name, filtered and birthday
 * lists, sales and service totals, product and service rankings and rows for the informational
 * panel. Guice injects ClienteFornecedorRepositoryImpl through @ImplementedBy unless a module
 * binds this interface to another class. Several methods return raw Object[] or Object values
 * instead of entities, so callers rely on the column order and types the implementation builds.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor;

import br.com.velvonor.ecf.aplicacao.utils.TipoOperadorSQLEnum;
import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoVendaCliente;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ClienteFornecedorRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@ImplementedBy(ClienteFornecedorRepositoryImpl.class)
public interface ClienteFornecedorRepository extends BasicRepository<ClienteFornecedor> {

	public List<ClienteFornecedor> findAllDesativados();

	public String[] getCliForAutoComplete();

	public String[] getCliForAutoCompleteBoleto();

	public ClienteFornecedor getClienteFornecedorEmpresaLogada(String codigo);

	public ClienteFornecedor getClienteFornecedor(String codigo);

	public List<ClienteFornecedor> findAllWithNoRevert();

	public List<ClienteFornecedor> findAllSemVendedor();

	public List<ClienteFornecedor> findAllTipo();

	/**
	 * Overload of findAllTipo() that adds a filter string; both return entities, not rows.
	 */
	public List<ClienteFornecedor> findAllTipo(String filter);

	public List<ClienteFornecedor> findAll(Empresa empresaLogada);

	public List<ClienteFornecedor> findAllClientes();

	public List<ClienteFornecedor> findAllFornecedores();

	public List<ClienteFornecedor> findAllAniversariantes();

	public List<ClienteFornecedor> findAllByEstadoMunicipio(Estado estado, Municipio municipio);

	/**
	 * Returns Dependente records, not clients, unlike findAllAniversariantes.
	 */
	public List<Dependente> findAllAniversariantesDependentes();

	public List<ClienteFornecedor> findAllExclusive(Empresa empresaLogada);

	public List<ClienteFornecedor> findAllVinculados(Funcionario funcionario);

	public List<ClienteFornecedor> findAllClientesVinculados(Funcionario funcionario);

	public ClienteFornecedor getClienteFornecedorTodasEmpresas(String codigo);

	public List<ClienteFornecedor> findAllTelefone(String telefone);

	/**
	 * Takes state, municipality, employee and two free strings in one call, so callers pass all
	 * five criteria together.
	 */
	public List<ClienteFornecedor> finClienteFornecedorFiltros(Estado estado, Municipio municipio, Funcionario funcionario, String filter, String complement);

	public List<ClienteFornecedor> findAllBloqueados();

	/**
	 * Returns typed HistoricoVendaCliente objects for the given client, unlike the ranking queries
	 * that return raw rows.
	 */
	public List<HistoricoVendaCliente> getHistoricoVendasClienteFornecedor(ClienteFornecedor fornecedor);

	/**
	 * Calcula o faturamento (valor total das vendas em um determinado período).
	 * 
	 * @param dataInicio
	 * @param dataFim
	 * @param tipo
	 * @param cliente
	 */
	public BigDecimal getTotalVendasPeriodoPorTipo(Date dataInicio, Date dataFim, TipoOperadorSQLEnum tipo, ClienteFornecedor cliente);

	/**
	 * Calcula o faturamento (valor total dos serviços em um determinado período).
	 * 
	 * @param dataInicio
	 * @param dataFim
	 * @param tipo
	 * @param cliente
	 */
	public BigDecimal getTotalServicosPeriodoPorTipo(Date dataInicio, Date dataFim, TipoOperadorSQLEnum tipo, ClienteFornecedor cliente);

	/**
	 * Ranking de produtos que o cliente mais compra.
	 * 
	 * @param dataInicio
	 * @param dataFim
	 * @param cliente
	 */
	public List<Object[]> getRankingProdutosVendidosClienteFornecedor(Date dataInicio, Date dataFim, ClienteFornecedor cliente);

	/**
	 * Ranking de serviços que o cliente mais compra.
	 * 
	 * @param dataInicio
	 * @param dataFim
	 * @param cliente
	 */
	public List<Object[]> getRankingServicosVendidosClienteFornecedor(Date dataInicio, Date dataFim, ClienteFornecedor cliente);

	/**
	 * Rows are untyped Object[] whose columns come from the implementation; the company is passed
	 * explicitly, unlike getClienteFornecedorEmpresaLogada, which takes only a code.
	 */
	public List<Object[]> getClientesInertesForPainelInformativo(Date hojeOnly, Empresa empresa);

	public List<Object[]> getRankingClientesForPainelInformativo(Date dataInicio, Date dataFim, Empresa empresa);

	/**
	 * Returns untyped Object items built from a search text, a seller, a type string and the
	 * incluirNormais flag; the caller must cast them to whatever the implementation produces.
	 */
	public List<Object> findAllOptimized(String search, Funcionario vendedor, String tipo, boolean incluirNormais);
	
	/**
	 * Returns a boxed Boolean answer, not the matching record.
	 */
	public Boolean findByNome(String nome);
}
