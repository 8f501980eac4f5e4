/*
 * Builds and saves stock movement records for a product. Each gerarMovimentacaoEstoque variant
 * reads the product's previous balance through buscaEstoqueAnterior and rounds the quantity to
 * four decimal places. It subtracts the quantity for movement types "S", "SM" and "C" and adds it
 * for any other type, then persists the record. The record just built is kept in the
 * movimentoEstoque field, so the no-argument saveOrUpdate and isDirty act on whichever movement
 * was last generated or set. Every call obtains the repository from the injector.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.estoque.MovimentoEstoque;
import br.com.velvonor.ecf.dominio.modelo.estoque.MovimentoEstoqueRepository;
import br.com.velvonor.ecf.dominio.modelo.estoque.OrigemMovimentoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * Implementacao de servi√ßo para manipular acesso ao reposit√≥rio.
 * </p>
 */
public class MovimentoEstoqueService extends VelvonorService<MovimentoEstoque> {
	/**
	 * The current movement, replaced by each gerarMovimentacaoEstoque call and by
	 * setMovimentoEstoque; saveOrUpdate() and isDirty read it.
	 */
	private MovimentoEstoque movimentoEstoque;

	@Override
	protected MovimentoEstoqueRepository getRepository() {
		return getInjector().getInstance(MovimentoEstoqueRepository.class);
	}

	public List<MovimentoEstoque> findByParametros(Date dataInicial, Date dataFinal, String tipo, Usuario usuario, Produto produto) {
		return getRepository().findByParametros(dataInicial, dataFinal, tipo, usuario, produto);
	}

	public List<MovimentoEstoque> findByMovimentacao(ClienteFornecedor cliente, Produto produto, Date dataMovimentacao) {
		return getRepository().findMovimentacao(cliente, produto, dataMovimentacao);
	}

	public MovimentoEstoque getMovimentoEstoque() {
		return movimentoEstoque;
	}

	public void setMovimentoEstoque(MovimentoEstoque movimentoEstoque) {
		this.movimentoEstoque = movimentoEstoque;
	}
	/**
	 * Balance example: if the previous balance is 10 and the quantity is 2.5, type "S" stores
	 * quantAtual 7.5 and type "E" stores 12.5. A null tipoMovimento throws NullPointerException at
	 * the first equals call.
	 */
	public void gerarMovimentacaoEstoque(ClienteFornecedor fornecedor, Produto produto, BigDecimal quantidade, Date dataMovimentacao, String justificativa, String tipoMovimento) {
		movimentoEstoque = new MovimentoEstoque();
		movimentoEstoque.setClienteFornecedor(fornecedor);
		movimentoEstoque.setDataMovimentacao(dataMovimentacao);
		movimentoEstoque.setProduto(produto);
		movimentoEstoque.setTipoMovimento(tipoMovimento);
		movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas(quantidade));
		// When nobody is logged in, the user with id 2 is loaded through a new UsuarioService;
		// otherwise the logged-in user is used.
		movimentoEstoque.setUsuario(UsuarioHelper.getUsuarioLogado() == null ? new UsuarioService().find(2l) : UsuarioHelper.getUsuarioLogado());
		movimentoEstoque.setJustificativa(justificativa);
		// The previous balance comes from the latest stored movement, not from the product, and
		// must be set before quantAtual is derived from it.
		movimentoEstoque.setQuantAnterior(buscaEstoqueAnterior(produto));
		if (tipoMovimento.equals("S") || tipoMovimento.equals("SM") || tipoMovimento.equals("C")) {
			movimentoEstoque.setQuantAtual(movimentoEstoque.getQuantAnterior().subtract(movimentoEstoque.getQuantidade()));


		} else {
			movimentoEstoque.setQuantAtual(movimentoEstoque.getQuantAnterior().add(movimentoEstoque.getQuantidade()));
		}
		saveOrUpdate(movimentoEstoque);
	}

	/**
	 * Same steps as the six-argument variant, and it also stores the origin of the movement.
	 */
	public void gerarMovimentacaoEstoque(ClienteFornecedor fornecedor, Produto produto, BigDecimal quantidade, Date dataMovimentacao, String justificativa, String tipoMovimento, OrigemMovimentoEnum origemMovimento) {
		movimentoEstoque = new MovimentoEstoque();
		movimentoEstoque.setClienteFornecedor(fornecedor);
		movimentoEstoque.setDataMovimentacao(dataMovimentacao);
		movimentoEstoque.setProduto(produto);
		movimentoEstoque.setTipoMovimento(tipoMovimento);
		movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas(quantidade));
		movimentoEstoque.setUsuario(UsuarioHelper.getUsuarioLogado() == null ? new UsuarioService().find(2l) : UsuarioHelper.getUsuarioLogado());
		movimentoEstoque.setJustificativa(justificativa);
		movimentoEstoque.setOrigemMovimentacao(origemMovimento);
		movimentoEstoque.setQuantAnterior(buscaEstoqueAnterior(produto));
		if (tipoMovimento.equals("S") || tipoMovimento.equals("SM") || tipoMovimento.equals("C")) {
			movimentoEstoque.setQuantAtual(movimentoEstoque.getQuantAnterior().subtract(movimentoEstoque.getQuantidade()));
		} else {
			movimentoEstoque.setQuantAtual(movimentoEstoque.getQuantAnterior().add(movimentoEstoque.getQuantidade()));
		}
		saveOrUpdate(movimentoEstoque);
	}

	/**
	 * Differs from the other variants in two ways: it has no fallback user, and it also changes
	 * the product's quantidadeMinima. Outgoing types subtract the quantity from it; other types
	 * add the quantity, except "E", which leaves it unchanged. Example: with quantidadeMinima 5
	 * and quantity 2, "SM" gives 3, "X" gives 7 and "E" keeps 5.
	 */
	public void gerarMovimentacaoEstoqueAtualizaProduto(ClienteFornecedor cliente, Produto produto, BigDecimal quantidade, Date dataMovimentacao, String justificativa, String tipoMovimento) {
		movimentoEstoque = new MovimentoEstoque();
		movimentoEstoque.setClienteFornecedor(cliente);
		movimentoEstoque.setDataMovimentacao(dataMovimentacao);
		movimentoEstoque.setProduto(produto);
		movimentoEstoque.setTipoMovimento(tipoMovimento);
		movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas(quantidade));
		// This can store a null user when nobody is logged in.
		movimentoEstoque.setUsuario(UsuarioHelper.getUsuarioLogado());
		movimentoEstoque.setJustificativa(justificativa);
		movimentoEstoque.setQuantAnterior(buscaEstoqueAnterior(produto));
		if (tipoMovimento.equals("S") || tipoMovimento.equals("SM") || tipoMovimento.equals("C")) {
			movimentoEstoque.setQuantAtual(movimentoEstoque.getQuantAnterior().subtract(movimentoEstoque.getQuantidade()));
			produto.setQuantidadeMinima(produto.getQuantidadeMinima().subtract(movimentoEstoque.getQuantidade()));
		} else {
			movimentoEstoque.setQuantAtual(movimentoEstoque.getQuantAnterior().add(movimentoEstoque.getQuantidade()));
			if (!tipoMovimento.equals("E")) {
				produto.setQuantidadeMinima(produto.getQuantidadeMinima().add(movimentoEstoque.getQuantidade()));
			}
		}
		// The movement and the modified product go to the repository together in one
		// salvarAtualizar call.
		salvarAtualizar(movimentoEstoque, produto);
	}

	public void saveOrUpdate(MovimentoEstoque movimentoEstoque) {
		getRepository().saveOrUpdate(movimentoEstoque);
	}
	 public void salvarAtualizar(MovimentoEstoque movimentoEstoque, Produto produto) {
		 getRepository().salvarAtualizar(movimentoEstoque, produto);
	}

	/**
	 * Saves the field rather than an argument, so a movement must first be generated or set.
	 */
	public void saveOrUpdate() {
		getRepository().saveOrUpdate(movimentoEstoque);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(movimentoEstoque);
	}

	/**
	 * Returns the quantAtual of the latest movement the repository finds for the product. It
	 * returns zero when no movement exists or when that movement's quantAtual is null. In the
	 * no-movement case it first refreshes the product through EntityManagerHelper.
	 */
	public BigDecimal buscaEstoqueAnterior(Produto p){
		MovimentoEstoque ultimoMov = getRepository().buscaEstoqueAnterior(p);
		if (ultimoMov == null){
			EntityManagerHelper.refresh(p);
			return  BigDecimal.ZERO;
		}
		if (ultimoMov.getQuantAtual() != null){
			return ultimoMov.getQuantAtual();
		}
		return BigDecimal.ZERO;
	}

	public void reprocessarEstoqueProduto(Produto produto, BigDecimal quantidadeNova, String motivo){
		getRepository().reprocessarEstoqueProduto(produto, quantidadeNova, motivo);

	}
}
