/*
 * Sorts the items of a gourmet account, a delivery order, an NFC-e or a sales-assistant sale by
 * print group and prints a kitchen order slip for each group, plus a report of newly added extras.
 * The view model also saves, removes and reactivates print groups through the inherited service.
 * Each public print entry point wraps its source lines in the nested Item class and passes them to
 * the eight-argument imprimirComprovantePedido. That method clones the items, maps each product to
 * its active print groups and, outside the app flow, may prompt the user to link products that
 * have no group. It then buckets the items per group, merging equal products, and sends each
 * bucket to the gourmet, delivery or ticket-number report command chosen by which context argument
 * is non-null.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowComprovanteAdiantamentoContaGourmet;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowComprovantePedidoDeliveryCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowComprovantePedidoGourmetCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowComprovanteSenhaCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioComplementoProdutoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.services.GrupoImpressaoService;
import br.com.velvonor.ecf.aplicacao.services.ItemGrupoImpressaoService;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao.ItemGrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * The print helpers are static and share only the logger, so they can run without an instance; the
 * instance methods act on the grupoImpressao field inherited from the service.
 */
public class GrupoImpressaoViewModel extends GrupoImpressaoService implements IViewModel {

	private static Logger log = Logger.getLogger(GrupoImpressaoViewModel.class);

	/**
	 * Classe criada apenas para fazer o tratamento de produto e Quantidade, Usada apenas para a impressao de comanda
	 * 
	 */
	public static class Item implements Cloneable {
		private Produto produto;
		private BigDecimal quantidade;
		/**
		 * Only the ItemContaGourmet constructor copies this flag, so items built from the other
		 * sources are never treated as cancelled when groups are mapped.
		 */
		private boolean estornado = false;
		private String descricaoProduto;
		private String observacao;
		private boolean temAdicional = false;
		/**
		 * Stays true for every constructor except the delivery one, and adicionarProduto uses it
		 * to choose between the gourmet and delivery grouping parameters.
		 */
		private boolean itemGourmet = true;

		public Item() {
		}

		/**
		 * Takes the description with the extras already grouped into it, and sets temAdicional
		 * when the item has any extras, which blocks quantity merging later.
		 */
		public Item(ItemContaGourmet itemContaGourmet) {
			this.produto = itemContaGourmet.getProduto();
			this.quantidade = itemContaGourmet.getQuantidade();
			this.estornado = itemContaGourmet.isEstornado();
			this.descricaoProduto = itemContaGourmet.getDescricaoComAdicionaisAgrupados();
			this.observacao = itemContaGourmet.getObservacao();
			this.temAdicional = !itemContaGourmet.getAdicionais().isEmpty();
		}

		/**
		 * Sets no observacao or estornado, so these items keep the defaults: null observation, not
		 * cancelled, gourmet grouping rules.
		 */
		public Item(ProdutoAuxiliarVenda prodAux) {
			this.produto = prodAux.getProduto();
			this.quantidade = prodAux.getQuantidade();
			this.descricaoProduto = prodAux.getDescricaoProduto();
			this.temAdicional = !prodAux.getAdicionais().isEmpty();
		}

		/**
		 * Built the same way as the sales-assistant item: product, quantity, description and the
		 * extras flag only.
		 */
		public Item(ItemNotaFiscalConsumidor itemNfc) {
			this.produto = itemNfc.getProduto();
			this.quantidade = itemNfc.getQuantidade();
			this.descricaoProduto = itemNfc.getDescricaoProduto();
			this.temAdicional = !itemNfc.getAdicionais().isEmpty();
		}

		/**
		 * Unlike the other constructors it marks the item as non-gourmet and copies the delivery
		 * observations, so delivery grouping rules apply.
		 */
		public Item(ItemDelivery itemDelivery) {
			this.produto = itemDelivery.getProduto();
			this.quantidade = itemDelivery.getQuantidade();
			this.descricaoProduto = itemDelivery.getDescricaoComAdicionais();
			this.temAdicional = !itemDelivery.getAdicionais().isEmpty();
			this.itemGourmet = false;
			this.observacao = itemDelivery.getObservacoes();
		}

		public Produto getProduto() {
			return produto;
		}

		public void setProduto(Produto produto) {
			this.produto = produto;
		}

		public BigDecimal getQuantidade() {
			return quantidade;
		}

		public void setQuantidade(BigDecimal quantidade) {
			this.quantidade = quantidade;
		}

		public boolean isEstornado() {
			return estornado;
		}

		public void setEstornado(boolean estornado) {
			this.estornado = estornado;
		}

		public String getDescricaoProduto() {
			return descricaoProduto;
		}

		public void setDescricaoProduto(String descricaoProduto) {
			this.descricaoProduto = descricaoProduto;
		}

		public String getObservacao() {
			return observacao;
		}

		public void setObservacao(String observacao) {
			this.observacao = observacao;
		}

		public boolean isTemAdicional() {
			return temAdicional;
		}

		public void setTemAdicional(boolean temAdicional) {
			this.temAdicional = temAdicional;
		}

		public boolean isItemGourmet() {
			return itemGourmet;
		}

		public void setItemGourmet(boolean itemGourmet) {
			this.itemGourmet = itemGourmet;
		}

		/**
		 * Copies each field into a fresh Item; the Produto and BigDecimal references are shared,
		 * not copied, so only the quantity reassignment in adicionarProduto stays local to the
		 * clone.
		 */
		@Override
		public Item clone() {
			Item item = new Item();
			item.setProduto(this.getProduto());
			item.setQuantidade(this.getQuantidade());
			item.setEstornado(this.isEstornado());
			item.setDescricaoProduto(this.getDescricaoProduto());
			item.setObservacao(this.getObservacao());
			item.setObservacao(this.getObservacao());
			item.setTemAdicional(this.isTemAdicional());
			item.setItemGourmet(this.isItemGourmet());
			return item;
		}
	}

	/**
	 * A validation failure shows a dialog and returns CANCEL_STATUS; any other exception is logged
	 * and shown in an error dialog, yet OK_STATUS is still returned.
	 */
	@Override
	public IStatus salvarRegistro() {
		try {
			validar(grupoImpressao);
			salvar();
			log.info("Grupo de impressão salvo com sucesso.");
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error(e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o grupo de impressão", e.toString(), ExceptionHelper.getStackTrace(e));
			return Status.OK_STATUS;
		}
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		remover();
		log.info("Grupo de impressão excluido com sucesso");
		return Status.OK_STATUS;
	}

	/**
	 * Reactivation saves through salvarRegistro, so the group goes through the same validation and
	 * error dialogs as a normal save.
	 */
	@Override
	public IStatus reativarRegistro() {
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID)
			return Status.CANCEL_STATUS;

		grupoImpressao.setAtivo(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !grupoImpressao.getAtivo();
	}

	/**
	 * 
	 * @param produtosOriginais
	 * @param conta
	 * @param listaAdicionaisConta
	 * @param realmenteImprimirContaGourmet
	 * @param senha
	 */
	public static void imprimirComprovanteGourmet(List<ItemContaGourmet> produtosOriginais, ContaGourmet conta,
			List<AdicionalItemContaGourmet> listaAdicionaisConta, boolean realmenteImprimirContaGourmet, Integer senha) {
		// Delegates with fromAplicativo false, so the user may be prompted about products without
		// a print group.
		imprimirComprovanteGourmet(produtosOriginais, conta, false, listaAdicionaisConta, realmenteImprimirContaGourmet, senha);
	}

	/**
	 * @param produtosOriginais
	 * @param conta
	 * @param fromAplicativo
	 *            caso esse metodo seja chamado pelo recurso de aplicativo para pedido gourmet, sera desativado a verificacao de gerar amarrado ao produto
	 * @param realmenteImprimir
	 * @param listaAdicionaisConta
	 * @param senha
	 */
	public static void imprimirComprovanteGourmet(List<ItemContaGourmet> produtosOriginais, ContaGourmet conta, boolean fromAplicativo,
			List<AdicionalItemContaGourmet> listaAdicionaisConta, boolean realmenteImprimir, Integer senha) {
		// Each account item becomes an Item, which keeps the caller's list untouched by the later
		// merging and refreshing.
		List<Item> itens = Lists.newArrayList();
		for (ItemContaGourmet itemContaGourmet : produtosOriginais) {
			itens.add(new Item(itemContaGourmet));
		}
		imprimirComprovantePedido(itens, conta, senha, null, fromAplicativo, null, listaAdicionaisConta, realmenteImprimir);
	}

	/**
	 * @param produtosOriginais
	 * @param senha
	 */
	public static void imprimirComprovanteNfc(List<ItemNotaFiscalConsumidor> produtosOriginais, Integer senha) {
		// Passes no account and no delivery, so each group's slip goes to the ticket-number
		// command with the given senha.
		List<Item> itens = Lists.newArrayList();
		for (ItemNotaFiscalConsumidor produtoNfc : produtosOriginais) {
			itens.add(new Item(produtoNfc));
		}
		imprimirComprovantePedido(itens, null, senha, null, null, null);
	}

	/**
	 * @param produtosOriginais
	 * @param senha
	 */
	public static void imprimirComprovanteAuxiliarVenda(List<ProdutoAuxiliarVenda> produtosOriginais, Integer senha) {
		// Same route as the NFC-e entry point: null account and delivery lead to the ticket-number
		// slip.
		List<Item> itens = Lists.newArrayList();
		for (ProdutoAuxiliarVenda produtoAuxiliarVenda : produtosOriginais) {
			itens.add(new Item(produtoAuxiliarVenda));
		}
		imprimirComprovantePedido(itens, null, senha, null, null, null);
	}

	/**
	 * Returns only items with no id yet, and only when the company's gourmet parameters ask for a
	 * slip on save; otherwise, or when the parameters can't be loaded, the list is empty.
	 */
	public static List<ItemContaGourmet> getItensParaImpressaoPedido(ContaGourmet contaGourmet) {
		List<ItemContaGourmet> produtosAdicionados = Lists.newArrayList();
		try {
			if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isGerarComprovantePedidoAoSalvar()) {
				// pegar os itens novos
				for (ItemContaGourmet icgTemp : contaGourmet.getProdutos()) {
					// A null id marks an item not yet persisted; for example, an account with two
					// saved items and one new one yields a list holding only the new one.
					if (icgTemp.getId() == null) {
						produtosAdicionados.add(icgTemp);
					}
					System.out.println(icgTemp.getDescricaoProduto());
				}
				return produtosAdicionados;
			}
		} catch (ParametrosGourmetException e) {
			log.error(e.getMessage(), e);
		}

		return produtosAdicionados;
	}

	/**
	 * 
	 * @param produtosOriginais
	 * @param delivery
	 * @param listaAdicionaisNovos
	 */
	public static void imprimirComprovanteDelivery(List<ItemDelivery> produtosOriginais, Delivery delivery,
			List<AdicionalItemDelivery> listaAdicionaisNovos) {
		// Before wrapping, each optional extra has the value of its Adicional set to zero, which
		// changes the shared entity and not just the slip.
		List<Item> itens = Lists.newArrayList();
		for (ItemDelivery itemContaGourmet : produtosOriginais) {
			for (AdicionalItemDelivery itemdelivery : itemContaGourmet.getAdicionais()) {
				// Only optional extras are zeroed; the other extras keep their value.
				if (itemdelivery.isOpcional()) {
					itemdelivery.getAdicional().setValor(BigDecimal.ZERO);
				}
			}
			itens.add(new Item(itemContaGourmet));
		}
		// fromAplicativo is passed as true, so delivery printing never prompts about products
		// without a group, and realmente is true.
		imprimirComprovantePedido(itens, null, null, delivery, true, listaAdicionaisNovos, null, true);
	}

	/**
	 * Same rule as getItensParaImpressaoPedido: new delivery items only, and only when the gourmet
	 * parameter for printing on save is on.
	 */
	public static List<ItemDelivery> getItensParaImpressaoDelivery(Delivery delivery) {
		List<ItemDelivery> produtosAdicionados = Lists.newArrayList();
		try {
			if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isGerarComprovantePedidoAoSalvar()) {
				// pegar os itens novos
				for (ItemDelivery icgTemp : delivery.getProdutos()) {
					if (icgTemp.getId() == null) {
						produtosAdicionados.add(icgTemp);
					}
				}
				return produtosAdicionados;
			}
		} catch (ParametrosGourmetException e) {
			log.error(e.getMessage(), e);
		}

		return produtosAdicionados;
	}

	/**
	 * Convenience overload with fromAplicativo false and realmenteImprimirContaGourmet true.
	 */
	public static void imprimirComprovantePedido(List<GrupoImpressaoViewModel.Item> produtosOriginais, ContaGourmet contaGourmet,
			Integer senha, Delivery delivery, List<AdicionalItemDelivery> listaAdicionaisNovos,
			List<AdicionalItemContaGourmet> listaAdicionaisNovosConta) {
		imprimirComprovantePedido(produtosOriginais, contaGourmet, senha, delivery, false, listaAdicionaisNovos,listaAdicionaisNovosConta, true);
	}

	/**
	 * @param produtosOriginais
	 */
	public static void imprimirComprovantePedido(List<GrupoImpressaoViewModel.Item> produtosOriginais, ContaGourmet contaGourmet, Integer senha,
			Delivery delivery, boolean fromAplicativo, List<AdicionalItemDelivery> listaAdicionaisNovos, List<AdicionalItemContaGourmet> listaAdicionaisNovosConta, boolean realmenteImprimirContaGourmet) {
		// Works on clones so that refreshing, regrouping and quantity merging never touch the
		// caller's Items.
		List<Item> produtos = Lists.newArrayList();
		boolean soAdicional = false;
		clonarProdutos(produtosOriginais, produtos);
		boolean cancelou = false;
		List<Produto> produtosSemGrupoImpressao = Lists.newArrayList();
		Map<Produto, List<GrupoImpressao>> mapProdutosGrupo = new HashMap<Produto, List<GrupoImpressao>>();
		StringBuilder produtosSemGrupo = new StringBuilder();
		produtosSemGrupo.append("Os seguintes produtos não tem cadastrado um grupo de impressão: \n");
		// With no items, the slip is built from the items that own the new extras, and soAdicional
		// later suppresses the order slip so only the extras report prints.
		if (produtos == null || produtos.isEmpty()) {
			soAdicional = true;
			clonarProdutos(getProdutosFromListaAdicional(listaAdicionaisNovos,listaAdicionaisNovosConta), produtos == null ? new ArrayList<Item>() : produtos);
		}
		// Fills mapProdutosGrupo with product to active groups, and collects the products that
		// have no link at all, appending their descriptions to the prompt text.
		montaMapItensGrupoImpressao(mapProdutosGrupo, produtos, produtosSemGrupoImpressao, produtosSemGrupo);
		// The app flow skips the prompt; otherwise the prompt is shown only when at least one
		// product lacks a group, and a true result stops all printing.
		if (!fromAplicativo) {
			// Chama o metodo para pegar o retorno do alert
			if (!produtosSemGrupoImpressao.isEmpty() && validarProdutosSemGrupoImpressao(cancelou, produtosSemGrupoImpressao, produtosSemGrupo, mapProdutosGrupo))
				return;
		}
		Map<GrupoImpressao, List<Item>> mapItens = new HashMap<GrupoImpressao, List<Item>>();
		// Stops only when no product was mapped and both extras lists are non-null but empty; with
		// null lists, as from the NFC-e path, it continues and an empty mapItens simply prints
		// nothing.
		if (mapProdutosGrupo.size() == 0 && listaAdicionaisNovos != null && listaAdicionaisNovos.isEmpty() &&
				listaAdicionaisNovosConta != null && listaAdicionaisNovosConta.isEmpty())
			return;
		// Each item is cloned into every group its product belongs to, so a product linked to two
		// groups appears on both slips.
		separarProdutosGruposSelecionadosAnteriormente(produtos, mapProdutosGrupo, mapItens);
		// Per group the order slip prints first, unless this is an extras-only run, and then the
		// extras report for the same group.
		for(Map.Entry<GrupoImpressao, List<Item>> mapTemp : mapItens.entrySet()){
			if(!soAdicional)
			gerarComprovantePedido(contaGourmet, mapTemp.getValue(), mapTemp.getKey(), senha, delivery, realmenteImprimirContaGourmet);
			gerarComprovanteComplemento(listaAdicionaisNovos, mapTemp.getKey(), listaAdicionaisNovosConta);
		}

	}

	/**
	 * Wraps the item that owns each extra, delivery extras first and then account extras; the
	 * contains check compares the new Item list with the owning entity.
	 */
	private static List<Item> getProdutosFromListaAdicional(List<AdicionalItemDelivery> listaAdicional, List<AdicionalItemContaGourmet> listaAdicionalConta) {
		List<Item> itens = Lists.newArrayList();
		if (listaAdicional != null){
			for (AdicionalItemDelivery adicionalItem : listaAdicional) {
				if (!itens.contains(adicionalItem.getItemDelivery()))
					itens.add(new Item(adicionalItem.getItemDelivery()));
			}
		}
		if (listaAdicionalConta != null){
			for (AdicionalItemContaGourmet adicionalItem : listaAdicionalConta) {
				if (!itens.contains(adicionalItem.getItemContaGourmet()))
					itens.add(new Item(adicionalItem.getItemContaGourmet()));
			}
			return itens;
		}
		else
			return itens;
	}

	/**
	 * Builds the product-to-groups map that drives all later grouping; cancelled items, products
	 * with printing disabled and products already seen are skipped.
	 */
	private static void montaMapItensGrupoImpressao(Map<Produto, List<GrupoImpressao>> mapProdutosGrupo, List<Item> produtos,
			List<Produto> produtosSemGrupoImpressao, StringBuilder produtosSemGrupo) {
		for (Item itemTemp : produtos) {
			// Both the item and its product are refreshed before their flags are read, so the
			// checks below use the current stored state.
			EntityManagerHelper.refresh(itemTemp);
			EntityManagerHelper.refresh(itemTemp.getProduto());
			// Checking both collections keeps a product from being looked up twice when several
			// items share it.
			if (itemTemp.isEstornado() || itemTemp.getProduto().isGrupoImpressaoDesativado() || produtosSemGrupoImpressao.contains(itemTemp.getProduto())
					|| mapProdutosGrupo.containsKey(itemTemp.getProduto()))
				continue;
			// The product's link list is replaced with a fresh lookup from
			// ItemGrupoImpressaoService.
			itemTemp.getProduto().setItemGrupoImpressao(
					new ItemGrupoImpressaoService().findItemGrupoImpressaoByProduto(itemTemp.getProduto()));
			// A null or empty link list puts the product on the missing-group list; for example,
			// two items of a product with no links add one description line.
			if (itemTemp.getProduto().getItemGrupoImpressao() == null || itemTemp.getProduto().getItemGrupoImpressao().isEmpty()) {
				produtosSemGrupoImpressao.add(itemTemp.getProduto());
				produtosSemGrupo.append(itemTemp.getProduto().getDescricao() + "\n");
			} else {
				List<GrupoImpressao> listaGrupos = Lists.newArrayList();
				// Only active groups are kept; a product whose links all point to inactive groups
				// is mapped to an empty list, so it is neither prompted for nor printed.
				for (ItemGrupoImpressao grupo : itemTemp.getProduto().getItemGrupoImpressao()) {
					if (grupo.getGrupoImpressao().getAtivo())
						listaGrupos.add(grupo.getGrupoImpressao());
				}
				mapProdutosGrupo.put(itemTemp.getProduto(), listaGrupos);
			}
		}
	}

	/**
	 * Returns the distinct products behind the delivery extras in order of first appearance; a
	 * null list is not handled here.
	 */
	public static List<Produto> getProdutosListaAdicional(List<AdicionalItemDelivery> listaAdicional) {
		List<Produto> listaProdutos = Lists.newArrayList();
		for (AdicionalItemDelivery adicional : listaAdicional) {
			if (!listaProdutos.contains(adicional.getItemDelivery().getProduto()))
				listaProdutos.add(adicional.getItemDelivery().getProduto());
		}
		return listaProdutos;
	}

        /**
         * Gera o relatorio de complemento
         * @param listaNovosAdicionais
         * @param grupoImpressao
         * @param listaNovosAdicionaisConta 
         */
	public static void gerarComprovanteComplemento(List<AdicionalItemDelivery> listaNovosAdicionais, GrupoImpressao grupoImpressao, List<AdicionalItemContaGourmet> listaNovosAdicionaisConta) {
		try {
                    // Delivery extras take precedence: the account-extras branch runs only when
                    // the delivery list is null or empty.
                    if (listaNovosAdicionais != null && !listaNovosAdicionais.isEmpty()){
                        List<AdicionalItemDelivery> listaAdicionais = Lists.newArrayList();
                    // The delivery extras report prints only when the delivery parameters ask for
                    // a slip on adding or removing extras.
                    if (EmpresaHelper.getParametrosDeliveryEmpresaLogada().isGerarComprovanteAdicaoRemocaoComplemento()) {
				// With per-item kitchen slips on, a copy holding only the delivery extras is sent
				// and the account list is passed as null.
				if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirComprovanteCozinhaUnitario()) {
					for (AdicionalItemDelivery adicional : listaNovosAdicionais) {
                                                listaAdicionais.add(adicional);
						adicional.getItemDelivery().getProduto().getItemGrupoImpressao().get(0);
                                               
					}
					imprimirRelatorioComplementos(listaAdicionais,grupoImpressao,null);
                        
				} else {
					imprimirRelatorioComplementos(listaNovosAdicionais,grupoImpressao,listaNovosAdicionaisConta);
				}
			}

                    }
                    else if (listaNovosAdicionaisConta != null && !listaNovosAdicionaisConta.isEmpty()){
                        // The account-extras branch does not check the delivery add/remove
                        // parameter; only the per-item gourmet flag selects which lists are
                        // passed.
                        List<AdicionalItemContaGourmet> listaAdicionais = Lists.newArrayList();
                    // When the per-item flag is off, listaNovosAdicionais reaches the report as
                    // well; in this branch it is null or empty.
                    if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirComprovanteCozinhaUnitario()) {
						for (AdicionalItemContaGourmet adicional : listaNovosAdicionaisConta) {
                                                listaAdicionais.add(adicional);
						adicional.getItemContaGourmet().getProduto().getItemGrupoImpressao().get(0);
                                                }
					imprimirRelatorioComplementos(null,grupoImpressao,listaAdicionais);
                        
				} else {
					imprimirRelatorioComplementos(listaNovosAdicionais,grupoImpressao,listaNovosAdicionaisConta);
				}

                    }
                    
		} catch (ParametrosGourmetException e) {
			log.error(e.getMessage());
		}

	}

        /**
         * Imprime o relatorio de complementos
         * @param listaNovosAdicionais
         * @param grupoImpressao 
         * @param listaNovosAdicionaisConta 
         */
        public static void imprimirRelatorioComplementos(List<AdicionalItemDelivery> listaNovosAdicionais, GrupoImpressao grupoImpressao, List<AdicionalItemContaGourmet> listaNovosAdicionaisConta) {
            try{
            // The command gets both extras lists; null lists are passed through as they are.
            ShowRelatorioComplementoProdutoCommand command = new ShowRelatorioComplementoProdutoCommand(listaNovosAdicionais,listaNovosAdicionaisConta);
            if (listaNovosAdicionais != null && !listaNovosAdicionais.isEmpty()){
                    // Both branches set the flags from the delivery parameters, even when only
                    // account extras are printed: automatic print turns preview off, and only
                    // automatic print is routed to this group's printer.
                    command.setImprimirAutomaticamente(EmpresaHelper.getParametrosDeliveryEmpresaLogada().isImprimirAutomaticamenteAdicaoRemocaoComplemento());
                    command.setVisualizar(!EmpresaHelper.getParametrosDeliveryEmpresaLogada().isImprimirAutomaticamenteAdicaoRemocaoComplemento());
                    if (EmpresaHelper.getParametrosDeliveryEmpresaLogada().isImprimirAutomaticamenteAdicaoRemocaoComplemento()){
                        command.setImpressoraPersonalizada(true);
                        command.setGrupoImpresaPersonalizada(grupoImpressao);
                    }
            }
            else{
                    command.setImprimirAutomaticamente(EmpresaHelper.getParametrosDeliveryEmpresaLogada().isImprimirAutomaticamenteAdicaoRemocaoComplemento());
                    command.setVisualizar(!EmpresaHelper.getParametrosDeliveryEmpresaLogada().isImprimirAutomaticamenteAdicaoRemocaoComplemento());
                    if (EmpresaHelper.getParametrosDeliveryEmpresaLogada().isImprimirAutomaticamenteAdicaoRemocaoComplemento()){
                        command.setImpressoraPersonalizada(true);
                        command.setGrupoImpresaPersonalizada(grupoImpressao);
                    }
                }
			// Any exception from the parameters or the command is logged here and not rethrown, so
			// callers keep printing the other groups.
			command.execute(null);
			} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir o command do relatório de complemento de produto!", e);
		}

	}
	/**
	 * Appends a clone of each original to produtos without clearing it, so a second call adds to
	 * what is already there.
	 */
	public static void clonarProdutos(List<Item> produtosOriginais, List<Item> produtos) {
		for (Item item : produtosOriginais) {
			Item icgClonre = item.clone();
			produtos.add(icgClonre);
		}
	}

	/**
	 * The printer type and the automatic-print flag come from the print parameters of the logged
	 * company; preview is the opposite of automatic print.
	 */
	public static void imprimirComprovanteAdiantamentoContaGourmet(FormaPagamentoContaGourmet pgto) {
		ShowComprovanteAdiantamentoContaGourmet command = new ShowComprovanteAdiantamentoContaGourmet(pgto, ParametroImpressaoHelper
				.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet());
		command.setImprimirAutomaticamente(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
				.isImprimirAutomaticamenteComprovanteAdiantamentoContaGourmet());
		command.setVisualizar(!ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
				.isImprimirAutomaticamenteComprovanteAdiantamentoContaGourmet());
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Three-argument form does nothing unless a delivery is given, and reads the per-item flag
	 * from the delivery parameters, unlike the six-argument form.
	 */
	public static void gerarComprovantePedido(List<Item> itens, GrupoImpressao grupoImpressao, Delivery delivery) {
		if (delivery != null) {
			try {
				// Per-item mode sends one command per item, each with a one-element list, so three
				// items print three slips.
				if (EmpresaHelper.getParametrosDeliveryEmpresaLogada().isImprimirComprovanteCozinhaUnitario()) {
					for (Item item : itens) {
						List<Item> itensDelivery = Lists.newArrayList();
						itensDelivery.add(item);
						imprimirItemPedidoDelivery(delivery, itensDelivery, grupoImpressao);
					}

				} else {
					imprimirItemPedidoDelivery(delivery, itens, grupoImpressao);
				}
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * Flags come from the gourmet parameters: automatic print disables preview and routes the slip
	 * to this group's printer, and the copy count comes from getPrintNumberComprovantePedido.
	 */
	private static void imprimirItemPedidoDelivery(Delivery delivery, List<Item> itens, GrupoImpressao grupoImpressao) {
		try {
			ShowComprovantePedidoDeliveryCommand command = new ShowComprovantePedidoDeliveryCommand(delivery, itens);
			command.setImprimirAutomaticamente(EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirAutomaticamenteComprovantePedido());
			command.setPrintNumber(EmpresaHelper.getParametrosGourmetEmpresaLogada().getPrintNumberComprovantePedido());
			command.setVisualizar(!EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirAutomaticamenteComprovantePedido());
			if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirAutomaticamenteComprovantePedido()) {
				command.setImpressoraPersonalizada(true);
				command.setGrupoImpresaPersonalizada(grupoImpressao);
			}
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao abrir o command de impressão de comprovante do pedido!", e);
		} catch (ParametrosGourmetException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Inverts mapProdutosGrupo into group to items; items whose product has no entry or an empty
	 * list are skipped.
	 */
	public static void separarProdutosGruposSelecionadosAnteriormente(List<Item> produtos, Map<Produto, List<GrupoImpressao>> mapProdutosGrupo,
			Map<GrupoImpressao, List<Item>> mapItensContaGourmet) {
		for (Item itemContaGourmetTemp : produtos) {
			// Lookup is by the Produto key, so it depends on the same Produto identity or equality
			// used when the map was built.
			List<GrupoImpressao> gi = mapProdutosGrupo.get(itemContaGourmetTemp.getProduto());
			if (gi == null || gi.isEmpty())
				continue;
			for (GrupoImpressao grupo : gi) {
				if (mapItensContaGourmet.containsKey(grupo)) {
					List<Item> itensContaGourmetGrupoImpressao = mapItensContaGourmet.get(grupo);
					// A clone goes to each group so that a quantity merge in one group's list
					// can't change the item in another group.
					adicionarProduto(itensContaGourmetGrupoImpressao, itemContaGourmetTemp.clone());
					mapItensContaGourmet.put(grupo, itensContaGourmetGrupoImpressao);
				} else {
					List<Item> itensContaGourmetGrupoImpressao = Lists.newArrayList();
					itensContaGourmetGrupoImpressao.add(itemContaGourmetTemp.clone());
					mapItensContaGourmet.put(grupo, itensContaGourmetGrupoImpressao);
				}
			}
		}
	}

	/**
	 * Merges itemTemp into the list when a line for the same product may absorb it, or otherwise
	 * appends it as a separate line.
	 */
	public static void adicionarProduto(List<Item> itensGrupoImpressao, Item itemTemp) {
		Item item = null;
		// Without a break the last matching line wins when the list already holds several lines
		// for the product.
		for (Item iTemp : itensGrupoImpressao) {
			if (iTemp.getProduto().equals(itemTemp.getProduto()))
				item = iTemp;
		}
		if (item != null) {
			try {
				if (item.isItemGourmet()) {
					// Gourmet lines merge only with grouped display on, no extras on either line,
					// and both observations null; for example, quantities 2 and 3 become one line
					// of 5.
					if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isVisualizacaoProdutosAgrupado() && !item.isTemAdicional()
							&& !itemTemp.isTemAdicional() && item.getObservacao() == null && itemTemp.getObservacao() == null) {
						item.setQuantidade(itemTemp.getQuantidade().add(item.getQuantidade()));
					} else {
						itensGrupoImpressao.add(itemTemp);
					}
				} else {
					// Delivery lines follow the print parameters instead and ignore observations,
					// so two lines with different observations but no extras still merge.
					if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isVisualizacaoAgrupadoProdutosDelivery()
							&& !item.isTemAdicional() && !itemTemp.isTemAdicional()) {
						item.setQuantidade(itemTemp.getQuantidade().add(item.getQuantidade()));
					} else {
						itensGrupoImpressao.add(itemTemp);
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		} else {
			itensGrupoImpressao.add(itemTemp);
		}

	}

	/**
	 * Returns without prompting when notification is off; if the gourmet parameters are missing,
	 * an error is shown and the prompt still follows.
	 */
	private static boolean validarProdutosSemGrupoImpressao(boolean cancelou, List<Produto> produtosSemGrupoImpressao,
			StringBuilder produtosSemGrupo, Map<Produto, List<GrupoImpressao>> mapProdutosGrupo) {
		try {
			// If the check passes, the prompt text listing the products built in
			// montaMapItensGrupoImpressao is shown next.
			if (!EmpresaHelper.getParametrosGourmetEmpresaLogada().isNotificarProdutosSemGrupoImpressao())
				return false;
		} catch (ParametrosGourmetException e1) {
			log.error("Não existe parâmetros do gourmet para empresa", e1);
			MessageHelper.openErrorStatus("Não encontrado os parâmetros do gourmet", e1.getMessage());
		}
		// The dialog offers to link or ignore; ignoring leaves the unlinked products out of every
		// slip.
		int opcao = MessageHelper.openQuestionCustom(produtosSemGrupo.toString(), "Vincular", "Ignorar", null, false);
		// 1001 corresponde ao botao "Ignorar"
		if (opcao == 1001) {
			cancelou = false;
			return cancelou;
		}

		// Each unlinked product gets its own group selection dialog, one after another.
		for (Produto produtoTemp : produtosSemGrupoImpressao) {
			GrupoImpressao gi = DialogHelper.openGrupoImpressaoSelecionDialog();
			// Closing the dialog without a choice leaves that product unlinked and unprinted,
			// while the loop moves on to the next.
			if (gi == null)
				continue;
			ItemGrupoImpressao igi = new ItemGrupoImpressao();
			igi.setEmpresa(EmpresaHelper.getEmpresaLogada());
			igi.setGrupoImpressao(gi);
			igi.setProduto(produtoTemp);

			ItemGrupoImpressaoService igiService = new ItemGrupoImpressaoService();
			igiService.setItemGrupoImpressao(igi);
			igiService.salvar();
			// The new group is also put into the map so the product prints in this run, not only
			// in later ones.
			mapProdutosGrupo.put(produtoTemp, Lists.newArrayList(gi));
		}
		return cancelou;
	}

        /**
         * Gera o comprovante de pedido
         * @param contaGourmet
         * @param itens
         * @param grupoImpressao
         * @param senha
         * @param delivery
         * @param imprimirContaGourmet 
         */
	public static void gerarComprovantePedido(ContaGourmet contaGourmet, List<Item> itens, GrupoImpressao grupoImpressao, Integer senha,
			Delivery delivery, boolean  imprimirContaGourmet) {
		// The account takes precedence over the delivery, and the ticket-number slip prints only
		// when both are null.
		if (contaGourmet != null) {
			try {
				// With per-item kitchen slips on, each item is printed through its own command
				// with a one-element list.
				if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirComprovanteCozinhaUnitario()) {
					for (Item item : itens) {
						List<Item> itensGourmet = Lists.newArrayList();
						itensGourmet.add(item);
						imprimirItemPedidoGourmet(contaGourmet, itensGourmet, grupoImpressao, imprimirContaGourmet, senha);
					}
				} else {
					imprimirItemPedidoGourmet(contaGourmet, itens, grupoImpressao, imprimirContaGourmet, senha);
				}
			} catch (ParametrosGourmetException e) {
				log.error(e.getMessage());
			}
		} else if (delivery != null) {
			// This delivery branch reads the per-item flag from the gourmet parameters, not the
			// delivery ones.
			try {
				if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirComprovanteCozinhaUnitario()) {
					for (Item item : itens) {
						List<Item> itensDelivery = Lists.newArrayList();
						itensDelivery.add(item);
						imprimirItemPedidoDelivery(delivery, itensDelivery, grupoImpressao);
					}

				} else {
					imprimirItemPedidoDelivery(delivery, itens, grupoImpressao);
				}
			} catch (ParametrosGourmetException e) {
				log.error(e.getMessage());
			}
		} else {
			// The ticket-number slip uses the same gourmet automatic-print, copy-count and
			// printer-routing rules as the delivery slip.
			try {
				ShowComprovanteSenhaCommand command = new ShowComprovanteSenhaCommand(senha, itens);
				command.setImprimirAutomaticamente(EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirAutomaticamenteComprovantePedido());
				command.setPrintNumber(EmpresaHelper.getParametrosGourmetEmpresaLogada().getPrintNumberComprovantePedido());
				command.setVisualizar(!EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirAutomaticamenteComprovantePedido());
				if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirAutomaticamenteComprovantePedido()) {
					command.setImpressoraPersonalizada(true);
					command.setGrupoImpresaPersonalizada(grupoImpressao);
				}
				command.execute(null);
			} catch (ExecutionException e) {
				log.error("Ocorreu um erro ao abrir o command de impressão de comprovante da senha!", e);
			} catch (ParametrosGourmetException e) {
				log.error(e.getMessage());
			}
		}
	}

        /**
         * Imprime o comprovante de pedido da conta gourmet
         * @param contaGourmet
         * @param itens
         * @param grupoImpressao
         * @param imprimirContaGourmet 
         * @param senha
         */
	private static void imprimirItemPedidoGourmet(ContaGourmet contaGourmet, List<Item> itens, GrupoImpressao grupoImpressao, boolean imprimirContaGourmet,
			Integer senha) {
		// Preview depends only on the parameter, while automatic print also needs
		// imprimirContaGourmet; with that false and the parameter on, both flags end up false.
		try {
			ShowComprovantePedidoGourmetCommand command = new ShowComprovantePedidoGourmetCommand(contaGourmet, itens, senha);
			// The account's group printer is used only when automatic print is actually requested.
			command.setImprimirAutomaticamente(imprimirContaGourmet && EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirAutomaticamenteComprovantePedido());
			command.setPrintNumber(EmpresaHelper.getParametrosGourmetEmpresaLogada().getPrintNumberComprovantePedido());
			command.setVisualizar(!EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirAutomaticamenteComprovantePedido());
			if (imprimirContaGourmet && EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirAutomaticamenteComprovantePedido()) {
				command.setImpressoraPersonalizada(true);
				command.setGrupoImpresaPersonalizada(grupoImpressao);
			}
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao abrir o command de impressão de comprovante do pedido!", e);
		} catch (ParametrosGourmetException e) {
			log.error(e.getMessage());
		}
	}

}
