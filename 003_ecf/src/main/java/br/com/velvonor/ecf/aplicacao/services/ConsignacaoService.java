/*
 * Keeps one current consignment, set through setConsiganacao, and works on it: it adds and prices
 * items, revalues every item when a price table is set or removed, checks minimum stock and
 * minimum value, and saves or deletes. The minimum stock and minimum value checks can show a
 * warning and, depending on the logged company's preferences, ask for a password in a dialog
 * before they return true. Methods that use the field assume it was set first, otherwise they
 * throw NullPointerException. The repository is fetched from the injector on every call, and no
 * state is kept besides the current consignment.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoRepository;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacao;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import org.eclipse.jface.window.Window;

public class ConsignacaoService extends VelvonorService<Consignacao> {

	protected Consignacao consignacao;

	@Override
	protected ConsignacaoRepository getRepository() {
		return InjectorHelper.getInjector().getInstance(ConsignacaoRepository.class);
	}

	public Consignacao getConsiganacao() {
		return this.consignacao;
	}

	public void setConsiganacao(Consignacao consiganacao) {
		this.consignacao = consiganacao;
	}

	public List<Consignacao> findAll() {
		return this.getRepository().findAll();
	}

	public Consignacao find(Long id) {
		return this.getRepository().find(id);
	}

	public void saveOrUpdate() {
		this.getRepository().saveOrUpdate(this.consignacao);
	}

	public void saveOrUpdate(Consignacao consig) {
		this.getRepository().saveOrUpdate(consig);
	}

	public void delete() {
		this.getRepository().delete(this.consignacao);
	}

	public List<Consignacao> findAllNaoDevolvidos() {
		return this.getRepository().findAllNaoDevolvidos();
	}

	public List<Consignacao> findConsignacoesEmpresaVencidasHoje() {
		return this.getRepository().findConsignacoesEmpresaVencidasHoje();
	}

	public List<Object[]> findConsignacoesEmpresaVencidasHojeViewPainel() {
		return this.getRepository().findConsignacoesEmpresaVencidasHojeViewPainel();
	}

	public List<Object[]> findConsignacoesFiltros(Date dataInicial, Date dataFinal, boolean abertas, boolean fechadas, boolean canceladas, Produto produtoFiltro) {
		return this.getRepository().findConsignacoesFiltros(dataInicial, dataFinal, abertas, fechadas, canceladas, produtoFiltro);
	}

	public List<Object[]> findConsignacoesFiltrosCliente(Date dataInicial, Date dataFinal, boolean abertas, boolean fechadas, boolean canceladas, Produto produtoFiltro,
			ClienteFornecedor cliente) {
		return this.getRepository().findConsignacoesFiltrosCliente(dataInicial, dataFinal, abertas, fechadas, canceladas, produtoFiltro, cliente);
	}

	/**
	 * Stores the table on the consignment and recalculates the value of every current item from
	 * it, so item prices typed in by hand are replaced.
	 */
	public void setarTabelaPreco(TabelaPreco tabelaPreco) {
		this.consignacao.setTabelaPreco(tabelaPreco);

		for (ItemConsignacao produto : this.consignacao.getItens()) {
			produto.setValorItem(TabelaPrecoHelper.calcularValorProduto(produto.getProduto(), tabelaPreco));
		}
	}

	/**
	 * Clears the table and sets each item back to its product's commercial unit value rounded to
	 * two decimal places.
	 */
	public void removerTabelaPreco() {
		this.consignacao.setTabelaPreco(null);
		for (ItemConsignacao produto : this.consignacao.getItens()) {
			produto.setValorItem(MoneyHelper.arredondarDuasCasas(produto.getProduto().getValorUnitarioComercial()));
		}
	}

	/**
	 * A consignment can't be edited once it is cancelled or once a return record exists for it,
	 * which is looked up through ConsignacaoDevolucaoService.
	 */
	public boolean isEditable(Consignacao consig) {
		if (consig.isCancelada() || new ConsignacaoDevolucaoService().findByConsignacao(consig) != null) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(consignacao);
	}

	/**
	 * Builds the item from the arguments, copies the product's Anvisa data and passes the item to
	 * ProdutoHelper.getPromocaoLiquidacao before it checks for duplicates.
	 */
	public ItemConsignacao adicionarItemConsignacao(Produto prod, BigDecimal quant, BigDecimal desconto, BigDecimal valorUn) {
		ItemConsignacao item = new ItemConsignacao();
		item.setProduto(prod);
		item.setQuantidade(quant);
		item.setConsignacao(consignacao);
		item.setValorItem(valorUn);
		item.setDesconto(desconto);
		item.setDescricaoProduto(prod.getDescricao());

		setarDadosAnvisaDoProdutoParaItemConsignacao(prod, item);

		ProdutoHelper.getPromocaoLiquidacao(item);

		// An item whose product equals the new one takes the added quantity (2 + 3 gives 5), and
		// that existing item becomes the one that is priced and returned. The new item's value and
		// discount are then dropped.
		Boolean isExistente = false;
		for (ItemConsignacao ic : consignacao.getItens()) {
			if (ic.getProduto().equals(item.getProduto())) {
				ic.setQuantidade(ic.getQuantidade().add(item.getQuantidade()));
				item = ic;
				isExistente = true;
				break;
			}
		}

		// With company-wide price tables on, the consignment's table decides the value. If the
		// consignment has no table, the value passed in or the existing value stays.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			TabelaPreco tabelaPreco = consignacao.getTabelaPreco();
			if (tabelaPreco != null) {
				item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPreco));
			}
		} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {

			// With per-product tables, the product's default table is used. If it has none but has
			// tables, the user picks one. If the result is still null, the value is left alone.
			TabelaPreco tabelaPrecoPadrao = new TabelaPrecoService().getTabelaPrecoPadrao(item.getProduto());
			if (tabelaPrecoPadrao == null && !item.getProduto().getProdutoTabelasPreco().isEmpty()) {
				tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(new TabelaPrecoService().findAll(item.getProduto()), false);
			}

			if (tabelaPrecoPadrao != null) {
				item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPrecoPadrao));
			}
		}

		// Only a truly new item is appended, so the list never holds two items for the same
		// product.
		if (!isExistente) {
			consignacao.getItens().add(item);
		}

		return item;

	}

	/**
	 * Returns false only when stock control and the password preference are both on, the resulting
	 * stock is at or below the minimum, and the password dialog isn't confirmed. When the password
	 * preference is off, a warning is shown and the method still returns true.
	 */
	public boolean validarEstoqueMinimo(ItemConsignacao item, BigDecimal quantidadeItemAtual) {
		BigDecimal quantidadeAnterior = BigDecimal.ZERO;
		Produto produtoBD = new ProdutoService().find(item.getProduto().getId());
		// For a saved item, the quantity already stored in the database is added back so that an
		// edit counts only the change. For example, stock 10, stored 4 and new quantity 6 give 8.
		// A minimum of 8 then triggers the warning, since 8 >= 8.
		if (consignacao.getId() != null) {
			Consignacao consigBanco = find(consignacao.getId());
			for (ItemConsignacao itemBanco : consigBanco.getItens()) {
				if (item.getId() != null && itemBanco.getId().equals(item.getId())) {
					quantidadeAnterior = itemBanco.getQuantidade();
				}
			}
		}
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getControlarEstoque()) {
			if (item.getProduto().getEstoqueMinimo() != null
					&& produtoBD.getEstoqueMinimo().compareTo(produtoBD.getQuantidadeMinima().add(quantidadeAnterior).subtract(quantidadeItemAtual)) >= 0) {
				MessageHelper.openWarning(String.format("Estoque mínimo atingido!%n%n- Produto %s - %s%n- Quantidade em estoque [%s] %n- Estoque mínimo [%s].%n%n",
						produtoBD.getCodigoInterno(), produtoBD.getDescricao(), produtoBD.getQuantidadeMinima().add(quantidadeAnterior).subtract(quantidadeItemAtual),
						produtoBD.getEstoqueMinimo()));

				if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaVendaEstoqueMinimoAtingido()) {
					SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.VALIDAR_ESTOQUE_MINIMO);
					if (solicitacaoSenha.open() == Window.OK) {
						return true;
					}
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Only one item is checked, so the builder is non-empty exactly when ProdutoService reports
	 * the item as below its minimum value.
	 */
	public boolean validarValorAbaixoMinimoItensConsignacao(ItemConsignacao itemConsignacao) {

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
			StringBuilder sbProdutos = new StringBuilder();
			if (!new ProdutoService().validarValorMinimo(itemConsignacao.getProduto(), itemConsignacao.getValorItem(), itemConsignacao.getDesconto(),
					itemConsignacao.getQuantidade())) {
				// Descriptions longer than 20 characters are cut to their first 17 characters plus
				// "...", so the text is 20 characters long.
				if (itemConsignacao.getDescricaoProduto().length() > 20) {
					sbProdutos.append(itemConsignacao.getDescricaoProduto().substring(0, 17)).append("...");
				} else {
					sbProdutos.append(itemConsignacao.getDescricaoProduto());
				}
				sbProdutos.append(". Valor mínimo: ");
				// The minimum shown is quantity times the product's minimum unit value, so 3 ×
				// 10.00 gives 30.00. The informed value is value × quantity minus discount. Both
				// are formatted as currency in the default locale.
				sbProdutos.append(
						NumberFormat.getCurrencyInstance().format(itemConsignacao.getQuantidade().multiply(itemConsignacao.getProduto().getValorMinimo())));
				sbProdutos.append(" - Informado: ");
				sbProdutos.append(NumberFormat.getCurrencyInstance()
						.format(MoneyHelper.subtrair(itemConsignacao.getValorItem().multiply(itemConsignacao.getQuantidade()), itemConsignacao.getDesconto())));
				sbProdutos.append("\n");
			}

			if (!sbProdutos.toString().isEmpty()) {
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", sbProdutos.toString());
				if (dialog.open() != Window.OK) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Sorts the list returned by getItens in place by product internal code and returns that same
	 * list.
	 */
	public List<ItemConsignacao> orderByCodigoInterno() {

		Comparator<ItemConsignacao> orderByCodigoInterno = (o1, o2) -> {
			return o1.getProduto().getCodigoInterno().compareTo(o2.getProduto().getCodigoInterno());
		};

		List<ItemConsignacao> itens = getConsiganacao().getItens();
		Collections.sort(itens, orderByCodigoInterno);
		return itens;
	}

	/**
	 * Copies each Anvisa field only when the product has one, so values already on the item are
	 * never replaced with null.
	 */
	private void setarDadosAnvisaDoProdutoParaItemConsignacao(Produto produto, ItemConsignacao itemConsignacao) {
		if (produto.getCodigoProdutoAnvisa() != null) {
			itemConsignacao.setCodigoProdutoAnvisa(produto.getCodigoProdutoAnvisa());
		}

		if (produto.getPrecoMaximoConsumidor() != null) {
			itemConsignacao.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
		}

		if (produto.getMotivoInsencaoAnvisa() != null) {
			itemConsignacao.setMotivoInsencaoAnvisa(produto.getMotivoInsencaoAnvisa());
		}

		if (produto.getNumeroLote() != null) {
			itemConsignacao.setNumeroLote(produto.getNumeroLote());
		}

		if (produto.getQuantidadeLote() != null) {
			itemConsignacao.setQuantidadeLote(produto.getQuantidadeLote());
		}

		if (produto.getCodigoAgregacao() != null) {
			itemConsignacao.setCodigoAgregacao(produto.getCodigoAgregacao());
		}

		if (produto.getDataFabricacaoProdutoMedicamento() != null) {
			itemConsignacao.setDataFabricacaoProdutoMedicamento(produto.getDataFabricacaoProdutoMedicamento());
		}

		if (produto.getDataValidadeProdutoMedicamento() != null) {
			itemConsignacao.setDataValidadeProdutoMedicamento(produto.getDataValidadeProdutoMedicamento());
		}
	}

}
