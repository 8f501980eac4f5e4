package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@ImplementedBy(ProdutoRepositoryImpl.class)
public interface ProdutoRepository extends BasicRepository<Produto> {

	public void salvarProdutoImportacao(List<Produto> produtos, List<ItemNotaFiscalEntrada> itens);

	public Produto findById(Long id);

	public List<Produto> findAllFilterCompleto(String filter, Departamento departamento, Subdepartamento subdepartamento, Marca marca, Date dataInicial, Date dataFinal, boolean mostrarKitProduto);

	public List<Produto> findAllFilter(String filter);

	public List<Produto> findAllEmpresas();

	public List<Produto> findAllNaoParametrizado();

	public Produto findByIDNaoParametrizado(Produto p);

	public Produto findByEan(String codigoEan, Empresa empresa, Boolean ativo);

	public Produto findByCodigoInterno(String codigo, boolean isUpper);

	public Produto findByCodigoFabricante(String codigo, boolean isUpper);

	public List<Produto> findProdutosDesativados();

	public List<Produto> findAllKitsDesativados();

	public List<Produto> findAllWithNoRevert();

	public List<Produto> filtro(String searchString, String filtro);

	public Produto findByCodigoInternoOrEAN(String codigo, boolean isUpper);

	public Produto findByCodigoFabricanteOrInterno(String codigo);

	public Produto findByCodigoInternoOrEANGeral(String codigo);

	public List<Produto> findByDepartamentoMarca(Departamento departamento, Marca marca);

	public List<Produto> findByDepartamentoSubDepartamento(Departamento departamento, Subdepartamento subdepartamento);

	public List<Produto> findByNcm(String ncm);

	public List<Produto> findAllByEmpresa(Empresa empresa);

	public List<Produto> findAllByGrade(Grade grade);

	public List<Produto> findAllEstoqueAbaixoMinimo();

	public List<Produto> findAllEstoqueZerado();

	public List<Produto> findAllCache();

	public List<Produto> findProdutoEtiqueta(Departamento departamento, Marca marca, Subdepartamento subDepartamento, Date dataInicial, Date dataFinal);

	public List<Produto> findProdutoExportacao(boolean produtoExportacao, List<Departamento> departamentos);

	public List<AdicionalProdutoControle> findAllAdicionalDoProduto(AdicionalProduto adicional, Produto produto);

	public List<AdicionalProduto> findAllAdicionais(Produto produto, Departamento departamento, Boolean adiciona, Boolean remove);

	public List<AdicionalProduto> findAllOpcionais(Produto produto, Departamento departamento, Boolean adiciona, Boolean remove);

	public List<Produto> findAllFilter(String filter, Departamento departamento, Subdepartamento subdepartamento);

	public List<AdicionalProduto> findAllAdicionaisFilter(Produto produto, Departamento departamento, Boolean adiciona, Boolean remove, String filter);

	public AdicionalProdutoControle findAdicionalDoProduto(AdicionalProduto adicional, Produto produto);

	public List<AdicionalProduto> findAllAdicionais(Produto produto, Departamento departamento);

	public List<Produto> findAllDepartamentoSubMarcaFornecedor(String filter, Departamento filtroDepartamento, Subdepartamento filtroSubdepartamento, Marca filtroMarca, ClienteFornecedor filtroFornecedor);

	public BigDecimal getQuantidadeMinimaProduto(Produto produto);

	public BigDecimal getQuantidadeEstoqueReservado(Produto produto);

	public List<Produto> findAllWithReserva();

	public List<Produto> findAllComercial();

	public Produto findAllNotaComplemento();

	public List<Produto> findProdutoByDepartamentoSubdepartamentoMarca(Departamento departamento, Subdepartamento subDepartamento, Marca marca);

	public List<Produto> findEstoqueNegativo();

	public List<Object[]> findAllForProdutosView(Long limitResult);

	public List<Object[]> findAllNaoParametrizadoForProdutosView(Long limitResult);

	public List<Object[]> findAllFiltersNaoParametrizadoForProdutosView(String filter, Departamento filtroDepartamento, Subdepartamento filtroSubdepartamento, Marca filtroMarca, ClienteFornecedor filtroFornecedor, Long limitResult);

	public List<Object[]> findAllFiltersForProdutosView(String filter, Departamento filtroDepartamento, Subdepartamento filtroSubdepartamento, Marca filtroMarca, ClienteFornecedor filtroFornecedor, Long limitResult, boolean somenteKitProduto);

	public List<Object[]> findAllFilterForProdutosView(String filter, Long limitResult, boolean somenteKitProduto);

	public List<Object[]> findAllForEstoqueView(Long limitResult);

	public List<Object[]> findAllProdutoObject(Long id);

	public List<Object[]> findAllFiltersForEstoqueView(String filter, Departamento filtroDepartamento, Subdepartamento filtroSubdepartamento, Marca filtroMarca, ClienteFornecedor filtroFornecedor, Long limitResult);

	public List<Object[]> findAllFiltersForEstoqueEmpresaView(String filter, Empresa empresa, Long limitResult);

	public List<Object[]> findAllFilterForEstoqueView(String filter, Long limitResult);

	public List<Object[]> findAllEstoqueZeradoForEstoqueView();

	public List<Object[]> findAllEstoqueNegativoForEstoqueView();

	public List<Object[]> findAllEstoqueAbaixoMinimoForEstoqueView();

	public Long findAllQtdTotalProdutos();

	public BigDecimal findAllQtdDisponivel();

	public BigDecimal findAllValorTotalEstoque();

	public List<Object[]> findAllForSelectioDialog(Long limitResult, boolean somenteComercializado, boolean mostrarKits);

	public List<Object[]> findProdutoEtiquetaForSelectioDialog(Departamento departamento, Marca marca, Subdepartamento subDepartamento, Date dataInicial, Date dataFinal, boolean mostrarKitProduto);

	public List<Object[]> findProdutoEtiquetaPromocaoForSelectioDialog(Departamento departamento, Marca marca, Subdepartamento subDepartamento, Date dataInicial, Date dataFinal, boolean mostrarKitProduto);

	public List<Object[]> findAllFilterForSelectioDialog(String filter, Departamento departamento, Subdepartamento subdepartamento, Marca marca, Date dataInicial, Date dataFinal, boolean somenteComercializado, boolean mostrarKitProduto);

	public List<Object[]> findAllFilterPromocaoForSelectioDialog(String filter, Departamento departamento, Subdepartamento subdepartamento, Marca marca, Date dataInicial, Date dataFinal, boolean somenteComercializado, boolean mostrarKitProduto);

	public List<Object[]> findProdutoExportacaoForSelectionDialog(boolean produtoExportacao, List<Departamento> departamentos);

	public BigDecimal findAllQtdPositiva();
}
