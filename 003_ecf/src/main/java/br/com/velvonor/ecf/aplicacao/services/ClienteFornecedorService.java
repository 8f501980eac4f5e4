/*
 * Gives screens a single entry point for client and supplier records by forwarding most calls to a
 * ClienteFornecedorRepository. The repository is fetched through InjectorHelper on every call. The
 * service keeps one current ClienteFornecedor, which the no-argument salvar, remove and isDirty
 * act on. findAllClientes chooses between the full client list and the clients linked to the
 * logged user's employee, based on a company preference and the user's rights. getMapCliente and
 * getMapClienteBoleto turn the compact rows from findAllOptimized into label-to-id maps for
 * lookups.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.utils.TipoOperadorSQLEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoVendaCliente;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("static-access")
public class ClienteFornecedorService extends VelvonorService<ClienteFornecedor>{

	/**
	 * Record the no-argument salvar(), remove() and isDirty() work on; the overloads that take a
	 * record ignore it and leave it unchanged.
	 */
	protected ClienteFornecedor clienteFornecedor;

	public ClienteFornecedorService(ClienteFornecedor clifor) {
		this.clienteFornecedor = clifor;
	}

	/**
	 * Starts with a fresh empty ClienteFornecedor, so the field is not null right after this
	 * constructor.
	 */
	public ClienteFornecedorService() {
		this.clienteFornecedor = new ClienteFornecedor();
	}

	public void salvar(){
		getRepository().saveOrUpdate(clienteFornecedor);
	}

	public void salvar(ClienteFornecedor clienteFornecedor){
		getRepository().saveOrUpdate(clienteFornecedor);
	}

	public List<ClienteFornecedor> findAll(){
		return getRepository().findAll();
	}

	public List<Object> findAllOptimized(String tipoCadastro, Funcionario funcionario, String searchString, boolean somenteClientesBloqueados){
		return getRepository().findAllOptimized(tipoCadastro, funcionario, searchString, somenteClientesBloqueados);
	}

	/**
	 * Forwards with a null search text, leaving the repository to decide how an absent search
	 * string filters the rows.
	 */
	public List<Object> findAllOptimized(String tipoCadastro, Funcionario funcionario, boolean somenteClientesBloqueados){
		return findAllOptimized(tipoCadastro, funcionario, null, somenteClientesBloqueados);
	}

	public List<ClienteFornecedor> findAllVinculados(Funcionario f){
		return getRepository().findAllVinculados(f);
	}

	public List<ClienteFornecedor> findAllSemVendedor(){
		return getRepository().findAllSemVendedor();
	}

	public List<ClienteFornecedor> findAllExclusive(Empresa empresa){
		return getRepository().findAllExclusive(empresa);
	}

	public List<ClienteFornecedor> findAllByEstadoMunicipio(Estado estado, Municipio municipio){
		return getRepository().findAllByEstadoMunicipio(estado,municipio);
	}

	public ClienteFornecedor find(Long id){
		return getRepository().find(id);
	}

	/**
	 * Gives back the repository's Boolean for the name rather than a matching record.
	 */
	public Boolean findByNome(String nome) {
		return getRepository().findByNome(nome);
	}

	public void remove() {
		getRepository().delete(clienteFornecedor);
	}

	public void remove(ClienteFornecedor c) {
		getRepository().delete(c);
	}

	@Override
	protected ClienteFornecedorRepository getRepository() {
		// A new lookup runs on every call rather than caching a field, so each repository use gets
		// whatever instance the injector hands out at that moment.
		return InjectorHelper.getInjector().getInstance(ClienteFornecedorRepository.class);
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(clienteFornecedor);
	}

	public List<ClienteFornecedor> findAllFornecedoresDesativados() {
		return getRepository().findAllDesativados();
	}

	public String[] getCliForAutoComplete() {
		return getRepository().getCliForAutoComplete();
	}

	public String[] getCliForAutoCompleteBoleto() {
		return getRepository().getCliForAutoCompleteBoleto();
	}

	public ClienteFornecedor getClienteFornecedorEmpresaLogada(String cpfCnpj) {
		return getRepository().getClienteFornecedorEmpresaLogada(cpfCnpj);
	}

	public ClienteFornecedor getClienteFornecedor(String cpfCnpj) {
		return getRepository().getClienteFornecedor(cpfCnpj);
	}

	public ClienteFornecedor getClienteFornecedorTodasEmpresas(String cpfCnpj) {
		return getRepository().getClienteFornecedorTodasEmpresas(cpfCnpj);
	}

	public List<ClienteFornecedor> findAllWithNoRevert() {
		return getRepository().findAllWithNoRevert();
	}

	public List<ClienteFornecedor> findAllTipo() {
		return getRepository().findAllTipo();
	}

	public List<ClienteFornecedor> findAllTipo(String tipo) {
		return getRepository().findAllTipo(tipo);
	}

	public List<ClienteFornecedor> findAllClientes() {
		// Only when all three conditions hold does the list shrink to the employee's linked
		// clients; for example, a user with no employee, or one allowed to see all clients, always
		// gets findAllClientes even if the preference is on.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirApenasClientesVinculadosAoFuncionario()
				&& UsuarioHelper.getUsuarioLogado().getFuncionario() != null
				&& !UsuarioHelper.getUsuarioLogado().isVisualizarTodosClientes()){

			return getRepository().findAllClientesVinculados(UsuarioHelper.getUsuarioLogado().getFuncionario());
		} else {
			return getRepository().findAllClientes();
		}
	}

	public List<ClienteFornecedor> findAllFornecedores() {
		return getRepository().findAllFornecedores();
	}

	public List<ClienteFornecedor> findAllAniversariantes() {
		return getRepository().findAllAniversariantes();
	}

	public List<ClienteFornecedor> findAllBloqueados() {
		return getRepository().findAllBloqueados();
	}

	public List<Dependente> findAllAniversariantesDependente() {
		return getRepository().findAllAniversariantesDependentes();
	}

	/**
	 * Each row is an Object array; index 0 holds the id and indexes 1 to 3 build the display
	 * label.
	 */
	public Map<String, Long> getMapCliente() {
		Map<String, Long> codigoDescricao = new HashMap<String, Long>();

		// The three nulls and false ask for the unfiltered form of the optimized query.
		for (Object o : findAllOptimized(null, null, false)){
			Object[] obj = (Object[]) o;

			// Null values at 1 and 2 are passed as null, but a null at 3 becomes "". If two rows
			// yield the same label, HashMap.put keeps only the id of the later row. Long.parseLong
			// fails on a null or non-numeric id.
			codigoDescricao.put(ClienteFornecedor.getFantasiaCpfCnpjOptimized(obj[1] == null ? null : obj[1].toString(), obj[2] == null ? null : obj[2].toString(), obj[3] == null ? "" : obj[3].toString()), Long.parseLong(obj[0].toString()));
		}

		return codigoDescricao;
	}

	/**
	 * Same row handling as getMapCliente, but the label builder also receives the boleto
	 * name-display flag.
	 */
	public Map<String, Long> getMapClienteBoleto() {
		Map<String, Long> codigoDescricao = new HashMap<String, Long>();
		boolean isUtilizarNomeFantasia;

		// If the logged company's boleto parameters cannot be read, the flag falls back to false,
		// so the map is still built instead of the exception escaping.
		try {
			isUtilizarNomeFantasia = PreferenciaHelper.getParametroBoletoEmpresaLogada().isUtilizarNomeFantasia();
		} catch (PreferenciasInvalidasException e) {
			isUtilizarNomeFantasia = false;
		}

		for (Object o : findAllOptimized(null, null, false)){
			Object[] obj = (Object[]) o;

			codigoDescricao.put(ClienteFornecedor.getFantasiaCpfCnpjOptimizedPreferenciaBoleto(obj[1] == null ? null : obj[1].toString(), obj[2] == null ? null : obj[2].toString(), obj[3] == null ? "" : obj[3].toString(), isUtilizarNomeFantasia), Long.parseLong(obj[0].toString()));
		}

		return codigoDescricao;
	}

	public List<ClienteFornecedor> findAllTelefone(String telefone) {
		return getRepository().findAllTelefone(telefone);
	}

	/**
	 * All five filters go unchanged to the repository's finClienteFornecedorFiltros; this method
	 * adds no defaults.
	 */
	public List<ClienteFornecedor> findClienteFornecedorExportacaoCSV(Estado estado, Municipio municipio, Funcionario vendedor, String tipoCadastro, String situacaoCadastro) {
		return getRepository().finClienteFornecedorFiltros(estado, municipio, vendedor, tipoCadastro, situacaoCadastro);
	}

	public List<HistoricoVendaCliente> getHistoricoVendasClienteFornecedor(ClienteFornecedor clifor){
		return getRepository().getHistoricoVendasClienteFornecedor(clifor);
	}

	/**
	 * The totalizer enum and the date range are handed straight to the repository, which builds
	 * the total; getTotalServicosPeriodoPorTipo below follows the same pattern.
	 */
	public BigDecimal getTotalVendasPeriodoPorTipo(Date dataInicial, Date dataFinal, TipoOperadorSQLEnum tipoTotalizador, ClienteFornecedor clifor){
		return getRepository().getTotalVendasPeriodoPorTipo(dataInicial, dataFinal, tipoTotalizador, clifor);
	}

	public BigDecimal getTotalServicosPeriodoPorTipo(Date dataInicial, Date dataFinal, TipoOperadorSQLEnum tipoTotalizador, ClienteFornecedor clifor){
		return getRepository().getTotalServicosPeriodoPorTipo(dataInicial, dataFinal, tipoTotalizador, clifor);
	}

	public List<Object[]> getRankingProdutosVendidosClienteFornecedor(Date dataInicial, Date dataFinal, ClienteFornecedor clifor){
		return getRepository().getRankingProdutosVendidosClienteFornecedor(dataInicial, dataFinal, clifor);
	}

	public List<Object[]> getRankingServicosVendidosClienteFornecedor(Date dataInicial, Date dataFinal, ClienteFornecedor clifor){
		return getRepository().getRankingServicosVendidosClienteFornecedor(dataInicial, dataFinal, clifor);
	}

	/**
	 * The company is read from EmpresaHelper at call time, so results follow whichever company is
	 * logged in when the panel asks; the ranking method below does the same.
	 */
	public List<Object[]> getClientesInertesForPainelInformativo(Date dataFinal) {
		return getRepository().getClientesInertesForPainelInformativo(dataFinal, EmpresaHelper.getEmpresaLogada());
	}

	public List<Object[]> getRankingClientesForPainelInformativo(Date dataInicial, Date dataFinal) {
		return getRepository().getRankingClientesForPainelInformativo(dataInicial, dataFinal, EmpresaHelper.getEmpresaLogada());
	}
}
