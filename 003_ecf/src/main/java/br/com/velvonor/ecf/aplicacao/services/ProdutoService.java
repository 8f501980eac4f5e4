/*
 * Service layer over ProdutoRepository for products: lookups by EAN, internal or manufacturer
 * code, department and brand, stock-state lists, add-on and optional queries, and Object[] row
 * queries for list and selection screens. Most methods pass straight through to the repository. A
 * held produto backs saveOrUpdate(), delete(), isDirty and getNcmProduto, so setProduto must come
 * first. The class's own logic is in isUtilizarCstNcm, the two-pass code lookups, getNcmProduto
 * and validarValorMinimo.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ProdutoService extends VelvonorService<Produto> {

	/**
	 * Each ProdutoService owns its own NCMService, used only by getNcmProduto.
	 */
	private NCMService ncmService = new NCMService();
	/**
	 * The field is protected, so subclasses can read and replace the current product directly
	 * without going through setProduto.
	 */
	protected Produto produto;
	
	/**
	 * Null gives false. A saved product, meaning one with a non-null id, that has a product
	 * parameter also gives false, so the parameter overrides the product's own flag. Only
	 * otherwise is isUsarCstsNcms returned. Unsaved products skip the parameter lookup entirely,
	 * and a new ParametroProdutoService is created on every call.
	 */
	public boolean isUtilizarCstNcm(Produto p){
		
		if(p==null){
			return false;
		}else if(p.getId() != null && new ParametroProdutoService().isExisteParametroproduto(p)){
			return false;
		}
		
		return  p.isUsarCstsNcms();
		
		
	}
	
	/**
	 * Defaults to the logged-in company and ativo true. The two-argument form keeps the company
	 * default but lets the caller choose ativo, including null, which is passed on unchanged.
	 */
	public Produto findByEan(String ean) {
		return findByEan(ean, EmpresaHelper.getEmpresaLogada(), true);
	}
	
	public Produto findByEan(String ean, Boolean ativo) {
		return findByEan(ean, EmpresaHelper.getEmpresaLogada(), ativo);
	}

	public Produto findByEan(String ean, Empresa e, Boolean ativo) {
		return getRepository().findByEan(ean, e, ativo);
	}
	
	/**
	 * Two passes, in the same pattern as findByCodigoInternoOrEAN: first with the flag false, then
	 * with true only if the first returns null. A match in the first pass wins even when the
	 * second would also find one, and null comes back only when both miss.
	 */
	public Produto findByCodigoInterno(String codigo) {
		Produto p = getRepository().findByCodigoInterno(codigo, false);
		if(p!=null) return p;
		return getRepository().findByCodigoInterno(codigo, true);
	}

	/**
	 * Uses the same false-then-true fallback as findByCodigoInterno, but searches by the
	 * manufacturer code.
	 */
	public Produto findByCodigoFabricante(String codigo) {
		Produto p = getRepository().findByCodigoFabricante(codigo, false);
		if(p!=null) return p;
		return getRepository().findByCodigoFabricante(codigo, true);
	}
	
	public Produto findByCodigoInternoOrEAN(String codigo) {		
		Produto p = getRepository().findByCodigoInternoOrEAN(codigo, false); /*apenas produtos da empresa logada*/
		if(p!=null) return p;
		return getRepository().findByCodigoInternoOrEAN(codigo, true); /*todas as empresas*/
	}
	
	/**
	 * Single query with no fallback pass, unlike the three two-pass lookups above.
	 */
	public Produto findByCodigoFabricanteOrInterno(String codigo) {
		return getRepository().findByCodigoFabricanteOrInterno(codigo);
	}
	
	public Produto findByCodigoInternoOrEANGeral(String codigo) {
		return getRepository().findByCodigoInternoOrEANGeral(codigo);
	}

	public BigDecimal getQuantidadeMinimaProduto(Produto produto) {
		return getRepository().getQuantidadeMinimaProduto(produto);
	}

	public Produto find(Long id) {
		return getRepository().find(id);
	}

	public Produto findById(Long id) {
		return getRepository().findById(id);
	}
	
	public List<Produto> findAllNaoParametrizado() {
		return getRepository().findAllNaoParametrizado();		
	}
	
	public Produto findByIDNaoParametrizado(Produto p){
		return getRepository().findByIDNaoParametrizado(p);	
	}
	
	public List<Produto> findAll() {
		return getRepository().findAll();
	}
	
	
	public Long findAllQtdTotal() {
		return getRepository().findAllQtdTotalProdutos();
	}
	
	public BigDecimal findAllQtdDisponivel() {
		return getRepository().findAllQtdDisponivel();
	}
	
	public BigDecimal findAllValorTotalEstoque() {
		return getRepository().findAllValorTotalEstoque();
	}
	
	public BigDecimal findAllQtdPositiva() {
		return getRepository().findAllQtdPositiva();
	}

	public List<Produto> findAllCache() {
		return getRepository().findAllCache();
	}

	public List<Produto> findByDepartamentoMarca(Departamento departamento, Marca marca) {
		return getRepository().findByDepartamentoMarca(departamento, marca);
	}
	
	public List<Produto> findByDepartamentoSubDepartamento(Departamento departamento, Subdepartamento subDepartamento) {
		return getRepository().findByDepartamentoSubDepartamento(departamento, subDepartamento);
	}

	public List<Produto> findAllFilter(String filter, Departamento departamento, Subdepartamento subDepartamento) {
		return getRepository().findAllFilter(filter, departamento, subDepartamento);
	}
	
	/**
	 * This and findAllFilterCompletoSemKit call the same repository query. They differ only in the
	 * trailing flag, which is true here and false there.
	 */
	public List<Produto> findAllFilterCompleto(String filter, Departamento departamento, Subdepartamento subDepartamento, Marca marca, Date dataInicial, Date dataFinal) {
		return getRepository().findAllFilterCompleto(filter, departamento, subDepartamento, marca, dataInicial, dataFinal, true);
	}	
	
	public List<Produto> findAllFilterCompletoSemKit(String filter, Departamento departamento, Subdepartamento subDepartamento, Marca marca, Date dataInicial, Date dataFinal) {
		return getRepository().findAllFilterCompleto(filter, departamento, subDepartamento, marca, dataInicial, dataFinal, false);
	}
	
	public List<Produto> findAllFilter(String filter) {
		return getRepository().findAllFilter(filter);
	}

	public List<Produto> findAllEmpresas() {
		return getRepository().findAllEmpresas();
	}

	public List<Produto> findAllDesativados() {
		return getRepository().findProdutosDesativados();
	}
	
	public List<Produto> findAllKitsDesativados() {
		return getRepository().findAllKitsDesativados();
	}

	public List<Produto> filtro(String busca, String filtro) {
		return getRepository().filtro(busca, filtro);

	}

	@Override
	protected ProdutoRepository getRepository() {
		return getInjector().getInstance(ProdutoRepository.class);
	}
	
	/**
	 * Saves the held produto, so setProduto must have been called; the overload below saves its
	 * argument and leaves the field alone.
	 */
	public void saveOrUpdate() {
		getRepository().saveOrUpdate(produto);
	}
	
	public void saveOrUpdate(Produto pro) {
		getRepository().saveOrUpdate(pro);
	}	
	
	/**
	 * Hands products and entry-invoice items to the repository together in a single call,
	 * salvarProdutoImportacao.
	 */
	public void saveProdutoImportacao(List<Produto> produtos, List<ItemNotaFiscalEntrada> itens) {
		getRepository().salvarProdutoImportacao(produtos, itens);
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public Produto getProduto() {
		return this.produto;
	}

	/**
	 * Returns null when no product is held. Otherwise it returns whatever NCMService resolves for
	 * the product's NCM code together with its exception number, and that result may itself be
	 * null.
	 */
	public NCM getNcmProduto() {
		NCM ncm = null;
		if (produto != null) {
			ncm = ncmService.getByNumeroExcecaoVigente(produto.getNcm(), produto.getNumeroExcecao());
		}
		return ncm;
	}

	public void delete() {
		getRepository().delete(produto);
	}
	
	public List<Produto> findAllWithNoRevert(){
		return getRepository().findAllWithNoRevert();
	}
	
	public List<Produto> findByNcm(String ncm){
		return getRepository().findByNcm(ncm);
	}
	
	public List<Produto> findAllByEmpresa(Empresa e){
		return getRepository().findAllByEmpresa(e);

	}

	public List<Produto> findAllByGrade(Grade grade){
		return getRepository().findAllByGrade(grade);
	}

	public List<Produto> findAllEstoqueAbaixoMinimo(){
		return getRepository().findAllEstoqueAbaixoMinimo();
	}
	
	public List<Produto> findAllEstoqueZerado(){
		return getRepository().findAllEstoqueZerado();
	}
	
	public List<Produto> findProdutoEtiqueta(Departamento dep,Marca m, Subdepartamento sub, Date dataInicial, Date dataFinal){
		return getRepository().findProdutoEtiqueta(dep, m, sub, dataInicial, dataFinal);
	}
	
	public List<Produto> findProdutoByDepartamentoSubdepartamentoMarca(Departamento dep, Subdepartamento sub, Marca m){
		return getRepository().findProdutoByDepartamentoSubdepartamentoMarca(dep, sub, m);
	}
	
	public List<Produto> findProdutosExportacao(boolean exportacao,List<Departamento> departamentos){
		return getRepository().findProdutoExportacao(exportacao, departamentos);
	}

	/**
	 * p must not be null, because its department is read before the query runs. Null flags are
	 * passed on as they are: the Com variants send adiciona true and remove null, the Sem variants
	 * the reverse, and the one-argument forms send both null.
	 */
	public List<AdicionalProduto> findAllAdicionais(Produto p, Boolean adiciona, Boolean remove) {
		return getRepository().findAllAdicionais(p, p.getDepartamento(), adiciona, remove);
	}

	public List<AdicionalProduto> findAllAdicionaisCom(Produto p) {
		return getRepository().findAllAdicionais(p, p.getDepartamento(),true,null);
	}
	
	public List<AdicionalProduto> findAllAdicionaisSem(Produto p) {
		return getRepository().findAllAdicionais(p, p.getDepartamento(),null,true);
	}
	
	public List<AdicionalProduto> findAllOpcionaisCom(Produto p) {
		return getRepository().findAllOpcionais(p, p.getDepartamento(),true,null);
	}
	
	public List<AdicionalProduto> findAllOpcionaisSem(Produto p) {
		return getRepository().findAllOpcionais(p, p.getDepartamento(),null,true);
	}
	
	public List<AdicionalProduto> findAllOpcionais(Produto p) {
		return getRepository().findAllOpcionais(p, p.getDepartamento(),null,null);
	}
	
	public List<AdicionalProduto> findAllAdicionais(Produto p) {
		return getRepository().findAllAdicionais(p, p.getDepartamento(),null,null);
	}
	
	/**
	 * Same department and flag handling as findAllAdicionais, with a text filter passed through as
	 * well.
	 */
	public List<AdicionalProduto> findAllAdicionaisFilter(Produto p,Boolean adiciona, Boolean remove,String filter) {
		return getRepository().findAllAdicionaisFilter(p, p.getDepartamento(), adiciona,remove,filter);
	}
	
	public AdicionalProdutoControle findAdicionalDoProduto(AdicionalProduto adicional, Produto produto) {
		return getRepository().findAdicionalDoProduto(adicional, produto);
	}
	
	public List<AdicionalProdutoControle> findAllAdicionalDoProduto(AdicionalProduto adicional, Produto produto) {
		return getRepository().findAllAdicionalDoProduto(adicional, produto);
	}
	
	
	public boolean isDirty() {
		return isDirtyObject(produto);
	}
	
	/**
	 * The sale total is valorVenda times qtd, reduced by desconto through MoneyHelper.subtrair.
	 * The floor is valorMinimo times qtd, or zero when there is no minimum. For example, 10 × 3 −
	 * 5 = 25 against a minimum of 9 × 3 = 27 fails, while a total equal to the floor passes.
	 * valorVenda or qtd being null throws.
	 */
	public boolean validarValorMinimo(Produto p, BigDecimal valorVenda, BigDecimal desconto, BigDecimal qtd) {

		BigDecimal valor = MoneyHelper.subtrair(valorVenda.multiply(qtd),desconto);
		// Without a valorMinimo the floor is zero, so only a discount larger than the gross total
		// makes this return false.
		if(valor.compareTo(p.getValorMinimo()!=null?p.getValorMinimo().multiply(qtd):BigDecimal.ZERO)<0) {
			return false;
		}
		return true;
	}
	
	public List<Produto> findAllDepartamentoSubMarca(String filter, Departamento filtroDepartamento, Subdepartamento filtroSubdepartamento,
			Marca filtroMarca, ClienteFornecedor fornecedor) {
		return getRepository().findAllDepartamentoSubMarcaFornecedor(filter, filtroDepartamento, filtroSubdepartamento, filtroMarca, fornecedor);
	}

	public BigDecimal getQuantidadeEstoqueReservado(Produto produto) {
		 return getRepository().getQuantidadeEstoqueReservado(produto);		 
	}
	
	public List<Produto> findAllWithReserva(){
		return getRepository().findAllWithReserva();	
	}
	
	public List<Produto> findAllComercial(){
		return getRepository().findAllComercial();
	}
	
	public Produto findAllNotaComplemento(){
		return getRepository().findAllNotaComplemento();
	}
	
	public List<Produto> findEstoqueNegativo() {
		return getRepository().findEstoqueNegativo();
	}

	/**
	 * The view and dialog row queries pass 3_000L to the repository, except the two
	 * findAllFilterForProdutosView wrappers, which pass 5_000L.
	 */
	public List<Object[]> findAllForProdutosView() {
		return getRepository().findAllForProdutosView(3_000L);	
	}

	public List<Object[]> findAllNaoParametrizadoForProdutosView() {
		return getRepository().findAllNaoParametrizadoForProdutosView(3_000L);	
	}

	public List<Object[]> findAllFiltersNaoParametrizadoForProdutosView(String filter, Departamento filtroDepartamento,
			Subdepartamento filtroSubdepartamento, Marca filtroMarca, ClienteFornecedor filtroFornecedor) {
		return getRepository().findAllFiltersNaoParametrizadoForProdutosView(filter, filtroDepartamento, filtroSubdepartamento, filtroMarca, filtroFornecedor, 3_000L);
	}

	public List<Object[]> findAllFilterForProdutosView(String filter) {
		return getRepository().findAllFilterForProdutosView(filter, 5_000L, false);
	}
	
	/**
	 * Same query as findAllFilterForProdutosView; the only difference is the trailing flag, which
	 * is true here.
	 */
	public List<Object[]> findAllFilterForKitProdutosView(String filter) {
		return getRepository().findAllFilterForProdutosView(filter, 5_000L, true);
	}

	public List<Object[]> findAllFiltersForProdutosView(String filter, Departamento filtroDepartamento,
			Subdepartamento filtroSubdepartamento, Marca filtroMarca, ClienteFornecedor filtroFornecedor) {
		return getRepository().findAllFiltersForProdutosView(filter, filtroDepartamento, filtroSubdepartamento, filtroMarca, filtroFornecedor, 3_000L, false);
	}

	public List<Object[]> findAllForEstoqueView() {
		return getRepository().findAllForEstoqueView(3_000L);	
	}

	public List<Object[]> findAllFiltersForEstoqueView(String filter, Departamento filtroDepartamento,
			Subdepartamento filtroSubdepartamento, Marca filtroMarca, ClienteFornecedor filtroFornecedor) {
		return getRepository().findAllFiltersForEstoqueView(filter, filtroDepartamento, filtroSubdepartamento, filtroMarca, filtroFornecedor, 3_000L);
	}
	
	public List<Object[]> findAllFiltersForEstoqueEmpresaView(String filter, Empresa empresa) {
		return getRepository().findAllFiltersForEstoqueEmpresaView(filter, empresa, 3_000L);
	}
	
	public List<Object[]> findAllProdutoObject(Long id) {
		return getRepository().findAllProdutoObject(id);
	}

	public List<Object[]> findAllFilterForEstoqueView(String filter) {
		return getRepository().findAllFilterForEstoqueView(filter, 3_000L);
	}

	/**
	 * These three stock-state view queries pass no numeric argument, unlike the other view
	 * queries.
	 */
	public List<Object[]> findAllEstoqueZeradoForEstoqueView() {
		return getRepository().findAllEstoqueZeradoForEstoqueView();	
	}

	public List<Object[]> findAllEstoqueNegativoForEstoqueView() {
		return getRepository().findAllEstoqueNegativoForEstoqueView();	
	}

	public List<Object[]> findAllEstoqueAbaixoMinimoForEstoqueView() {
		return getRepository().findAllEstoqueAbaixoMinimoForEstoqueView();
	}

	/**
	 * This and findAllComercializadoForSelectioDialog differ only in their second argument, false
	 * here and true there. mostrarKits is passed through in both.
	 */
	public List<Object[]> findAllForSelectioDialog(boolean mostrarKits) {
		return getRepository().findAllForSelectioDialog(3_000L, false, mostrarKits);
	}

	public List<Object[]> findAllComercializadoForSelectioDialog(boolean mostrarKits) {
		return getRepository().findAllForSelectioDialog(3_000L, true, mostrarKits);
	}

	/**
	 * All filters go through as they are. How null filters or dates are treated is decided in the
	 * repository.
	 */
	public List<Object[]> findAllFilterForSelectioDialog(String filter, Departamento departamento,
			Subdepartamento subdepartamento, Marca marca, Date dataInicial, Date dataFinal, boolean somenteComercializado, boolean mostrarKitProduto) {
		return getRepository().findAllFilterForSelectioDialog(filter, departamento, subdepartamento, marca, dataInicial, dataFinal, somenteComercializado, mostrarKitProduto);
	}
	
	public List<Object[]> findAllFilterPromocaoForSelectioDialog(String filter, Departamento departamento,
			Subdepartamento subdepartamento, Marca marca, Date dataInicial, Date dataFinal, boolean somenteComercializado, boolean mostrarKitProduto) {
		return getRepository().findAllFilterPromocaoForSelectioDialog(filter, departamento, subdepartamento, marca, dataInicial, dataFinal, somenteComercializado, mostrarKitProduto);
	}

	public List<Object[]> findProdutoEtiquetaForSelectioDialog(Departamento dep,Marca m, Subdepartamento sub, Date dataInicial, Date dataFinal, boolean mostrarKitProduto){
		return getRepository().findProdutoEtiquetaForSelectioDialog(dep, m, sub, dataInicial, dataFinal, mostrarKitProduto);
	}

	public List<Object[]> findProdutoEtiquetaPromocaoForSelectioDialog(Departamento dep,Marca m, Subdepartamento sub, Date dataInicial, Date dataFinal, boolean mostrarKitProduto){
		return getRepository().findProdutoEtiquetaPromocaoForSelectioDialog(dep, m, sub, dataInicial, dataFinal, mostrarKitProduto);
	}
	
	/**
	 * Unlike findProdutosExportacao, which returns Produto entities, this returns Object[] rows
	 * for a selection dialog, using the same exportacao flag and department list.
	 */
	public List<Object[]> findProdutoExportacaoForSelectionDialog(boolean exportacao,List<Departamento> departamentos){
		return getRepository().findProdutoExportacaoForSelectionDialog(exportacao, departamentos);
	}
}
