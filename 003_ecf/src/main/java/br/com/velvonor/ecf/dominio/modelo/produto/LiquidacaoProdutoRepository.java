/*
 * Declares queries over product liquidations, adding to BasicRepository. It has list queries for
 * active, inactive and to-be-inactivated liquidations, and single-result lookups by product,
 * department, subdepartment or brand. Guice binds it to LiquidacaoProdutoRepositoryImpl through
 * @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LiquidacaoProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(LiquidacaoProdutoRepositoryImpl.class)
public interface LiquidacaoProdutoRepository extends BasicRepository<LiquidacaoProduto> {

	List<LiquidacaoProduto> findLiquidacoesParaInativar();

	List<LiquidacaoProduto> findAllAtivas();

	List<LiquidacaoProduto> findAllInativas();

	/**
	 * Each lookup from here to the end of the interface takes one key and returns one
	 * LiquidacaoProduto, not a list.
	 */
	LiquidacaoProduto getLiquidacaoAtivaByProduto(Produto produto);

	LiquidacaoProduto getLiquidacaoByProduto(Produto produto);

	LiquidacaoProduto getLiquidacaoAtivaByDepartamento(Departamento departamento);

	LiquidacaoProduto getLiquidacaoAtivaByMarca(Marca marca);

	LiquidacaoProduto getLiquidacaoAtivaBySubdepartamento(Subdepartamento subdepartamento);

}
