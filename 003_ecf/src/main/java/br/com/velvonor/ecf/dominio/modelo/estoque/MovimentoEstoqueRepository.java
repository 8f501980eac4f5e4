/*
 * Declares the stock-movement queries and updates that go beyond BasicRepository, typed on
 * MovimentoEstoque. Guice injects MovimentoEstoqueRepositoryImpl wherever this interface is
 * requested without an explicit binding.
 */
package br.com.velvonor.ecf.dominio.modelo.estoque;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MovimentoEstoqueRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@ImplementedBy(MovimentoEstoqueRepositoryImpl.class)
public interface MovimentoEstoqueRepository extends BasicRepository<MovimentoEstoque> {

	public void salvarAtualizar(MovimentoEstoque mov, Produto produto);

	/**
	 * Takes every filter in one call: the period bounds, a type string, the user and the product.
	 * How a null filter is treated is decided in MovimentoEstoqueRepositoryImpl.
	 */
	public List<MovimentoEstoque> findByParametros(Date dataInicial, Date dataFinal, String tipo, Usuario usuario, Produto produto);

	public List<MovimentoEstoque> findMovimentacao(ClienteFornecedor cliente, Produto produto, Date dataMovimentacao);

	public MovimentoEstoque buscaEstoqueAnterior(Produto p);

	public void reprocessarEstoqueProduto(Produto produto, BigDecimal quantidadeNova, String motivo);
}
