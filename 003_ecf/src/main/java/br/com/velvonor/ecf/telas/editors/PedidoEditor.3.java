package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItemPedidoDialog;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.PedidoEditorInput;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class PedidoEditor extends VelvonorEditor{
	
	
	private static Logger log = Logger.getLogger(PedidoEditor.class);

	private PedidoViewModel viewModel = new PedidoViewModel();
	
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	
	private ControleValidadeProdutoService serviceControleValidade = new ControleValidadeProdutoService();
	
	private void removerItemPedido(final ItemPedido item) {
		if (item == null || isFechadoConcluido()) {
			return;
		}
		if (!viewModel.getLiberadoAlterarRemoverItem(item)) {
			return;
		}
		if (!viewModel.getOrdemLiberadaEdicao()) {
			return;
		}
		if(MessageHelper.openQuestionYesNo("Deseja remover o item selecionado?") != 2) {
			return;
		}
		if (item.getKitProduto() != null) {
			if(MessageHelper.openQuestionYesNo("Ao remover o item selecionado, todo o kit de produtos será removido.\nDeseja continuar?") != 2) {
				return;
			}
			// Removendo itens do kit de dentro da lista de produtos
			for (ItemPedido itemPedido : Lists.newArrayList(viewModel.getPedido().getProdutos())) {
				if(itemPedido.getKitProduto() != null && item.getKitProduto().equals(itemPedido.getKitProduto())) {
					viewModel.getPedido().removerItem(itemPedido);
				}
			}
		} else {
			viewModel.getPedido().removerItem(item);
		}
		ProdutoHelper.atualizarDescontos(item, viewModel.getPedido().getProdutos());
		refreshTable();
		this.calcularValorTotalDescontoProdutos();
		atualizarValoresTotais();
	}

	private void atualizarObservacoes() {
		String obs = PreferenciaHelper.getPreferenciaEmpresaLogada().getObservacoesPedido();
		if (viewModel.getPedido().getId() == null && obs != null && !obs.isEmpty()) {
			viewModel.getPedido().setObservacao(obs);
		}
	}

	private void criarCamposTabelaPreco() {
	}

	private void atualizarDadosTabela() {
		try {
			atualizarValoresTotais();
			calcularTotalPago();
		} catch (Exception e1) {
			log.error(e1);
		}
		viewModel.calcularValorVenda();
		tvProdutos.refresh();
	}
	
	private void setarDadosAnvisaDoProdutoParaItemPedido(Produto produto, ItemPedido itemPedido) {
		if(produto.getCodigoProdutoAnvisa() != null)
			itemPedido.setCodigoProdutoAnvisa(produto.getCodigoProdutoAnvisa());
		if(produto.getPrecoMaximoConsumidor() != null)
			itemPedido.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
		if(produto.getMotivoInsencaoAnvisa() != null)
			itemPedido.setMotivoInsencaoAnvisa(produto.getMotivoInsencaoAnvisa());
		if(produto.getNumeroLote() != null)
			itemPedido.setNumeroLote(produto.getNumeroLote());
		if(produto.getQuantidadeLote() != null)
			itemPedido.setQuantidadeLote(produto.getQuantidadeLote());
		if(produto.getCodigoAgregacao() != null)
			itemPedido.setCodigoAgregacao(produto.getCodigoAgregacao());
		if(produto.getDataFabricacaoProdutoMedicamento() != null)
			itemPedido.setDataFabricacaoProdutoMedicamento(produto.getDataFabricacaoProdutoMedicamento());;
		if(produto.getDataValidadeProdutoMedicamento() != null)
			itemPedido.setDataValidadeProdutoMedicamento(produto.getDataValidadeProdutoMedicamento());
	}

	private void selecionarTabelaPreco(TabelaPreco tabela) {
		if (!viewModel.getPedido().getProdutos().isEmpty()) {
			if (!MessageHelper.openConfirm("Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?")) {
				return;
			}
		}
		SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
		if ((!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco() || (cid.open() == 0)) && (tabela != null))  {
			viewModel.setarTabelaPreco(tabela);
			atualizarDadosTabela();
		}
	}
	
	public void selecionarTabelaPreco() {
		TabelaPreco selecionado = null;
		if(viewModel.getPedido().getCliente() != null && !viewModel.getPedido().getCliente().getCliforTabelasPreco().isEmpty()) {
			selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(viewModel.getPedido().getCliente().getCliforTabelasPreco());
		} else { 
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(this.serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
		}
		if (selecionado != null) {
			selecionarTabelaPreco(selecionado);
		}
	}

	public void calcularValorTotalProdutos() {
		BigDecimal valorTotalProdutos =  BigDecimal.ZERO;
		BigDecimal valorTotalProdutosPrazo =  BigDecimal.ZERO;
		if (!viewModel.getPedido().getProdutos().isEmpty()) {
			for (ItemPedido pv : viewModel.getPedido().getProdutosPedido()) {
				BigDecimal v = pv.getValorItem().multiply(pv.getQuantidade());
				valorTotalProdutos = valorTotalProdutos.add(v);
				
				BigDecimal p = pv.getValorPrazo().multiply(pv.getQuantidade());
				valorTotalProdutosPrazo = valorTotalProdutosPrazo.add(p);
			}
		} else {
			viewModel.getPedido().setValorProdutos(valorTotalProdutos);
		}
		viewModel.getPedido().setValorProdutos(MoneyHelper.arredondar(valorTotalProdutos, 2));
		this.calcularValorTotalDescontoProdutos();
		
	}

	public void calcularValorTotalDescontoProdutos() {
		BigDecimal valorTotalDescontoProdutos =  BigDecimal.ZERO;
		if (!viewModel.getPedido().getProdutos().isEmpty()) {
			for (ItemPedido pv : viewModel.getPedido().getProdutosPedido()) {
				valorTotalDescontoProdutos = valorTotalDescontoProdutos.add(pv.getDesconto());
			}
			viewModel.getPedido().setValorDescontoProdutos(valorTotalDescontoProdutos);
		} else {
			viewModel.getPedido().setValorDescontoProdutos(valorTotalDescontoProdutos);
		}
		this.calcularTotalPago();
	}

	public void atualizarValoresTotais() {
		viewModel.atualizarTotalizadores();
		atualizaBind();
	}
	
	private void calcularTroco() {
		viewModel.setValorTroco( viewModel.getPedido().getValorTotalDocumento() );
		viewModel.setValorTroco( MoneyHelper.arredondarDuasCasas(viewModel.getValorTroco().subtract( viewModel.getPedido().getValorRecebido() )) );

		if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) < 0) {
			viewModel.getPedido().setValorTroco( viewModel.getValorTroco().negate() );
		} else {
			viewModel.getPedido().setValorTroco( viewModel.getValorTroco() );
		}
		
		if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
			btnSalvar.setEnabled(false);
		} else {
			btnSalvar.setEnabled(true);
		}
		
		viewModel.setarTroco();
	}
	
	private void calcularTotalPago() {
		BigDecimal total =  BigDecimal.ZERO;
		for (FormaPagamentoPedido forma : viewModel.getPedido().getFormasPagamento()) {
			total = total.add(forma.getValorPago());
		}
		viewModel.getPedido().setValorRecebido(total);
	}

	private DataBindingContext bindingContext;
	
	private TableViewer tvProdutos;

	private Text txtNumPedido;

	private Text txtVendedor;
	
	private void verificaTxtNumPedido() {
		txtNumPedido.setEnabled(false);
	}

	public void atualizaBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
		verificaBtnPagamento();
	}

	public void atualizarCliente() {
		ClienteFornecedor cli = viewModel.getPedido().getCliente();
		if (cli != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarNomeFantasia())
				viewModel.getPedido().setNome(cli.getNomeFantasia());
			else viewModel.getPedido().setNome(cli.getRazaoSocial() != null ? cli.getRazaoSocial() : cli.getNomeFantasia());
			viewModel.getPedido().setCpf(cli.getCpfCnpj());
			viewModel.getPedido().setTelefone(cli.getTelefone());
			viewModel.getPedido().setCelular(cli.getCelular());
			viewModel.getPedido().setContato(cli.getNomeContato());
			
			if(cli.getFuncionario() != null && cli.getFuncionario().getAtivo()) {
				atualizarVendedor(cli.getFuncionario());
			}
			viewModel.findTaxaEntrega();
			
			atualizaBind();
			atualizarValoresTotais();
		}
	}
	
	public void atualizarVendedor(Funcionario vendedor) {
		if(vendedor == null) {
			return;
		} else {
			viewModel.getPedido().setVendedorFuncionario(vendedor);
			txtVendedor.setText(viewModel.getPedido().getVendedorFuncionario().getCodigoNome());
		}
	}
	
	public void recalcularPosicaoItens(Integer posicao) {
		for (ItemPedido ip : viewModel.getPedido().getProdutos()) {
			if (ip.getPosicaoItem() > posicao) {
				ip.setPosicaoItem(ip.getPosicaoItem() - 1);
			}
		}
	}
	
	public void abrirSelecaoProduto() {
		// CASO O PEDIDO ESTEJA FINALIZADO, NÃO PODE ALTERAR
		if(isFechadoConcluido()){
			return;
		}
		// CHAMANDO O DIALOG PARA SELECIONAR O PRODUTO
		Produto produtoSelecionado = DialogHelper.openProdutoSelectionDialog(true);
		if (produtoSelecionado == null) {
			return;
		}
		
		// SE FOR UM KIT, DEVERÁ CARREGAR TODOS OS ITENS RELACIONADOS AO KIT
		if (produtoSelecionado.isKitProduto()) {
			try {
				List<ItemPedido> itensPedido = new ProdutoHelper().adicionarItemPedido(produtoSelecionado.getCodigoInterno(), viewModel);
				if(itensPedido != null) {
					// Adicionando todos os itens na lista de produtos e calculando seus descontos
					for(ItemPedido itemPedido : itensPedido) {
						// Setando o Kit de produto a que o item pertence
						itemPedido.setKitProduto(produtoSelecionado);
						if(!itemPedido.getDescricaoProduto().contains("Kit")) {
							itemPedido.setDescricaoProduto(new StringBuilder("Kit[").append(produtoSelecionado.getCodigoInterno()).append("] ").append(itemPedido.getDescricaoProduto()).toString());
						}
						viewModel.getPedido().getProdutos().add(itemPedido);
						ProdutoHelper.atualizarDescontos(itemPedido,  viewModel.getPedido().getProdutos());
					}
					atualizarValoresTotais();
				}
			} catch (Exception e) {
				log.error(e);
				ProdutoHelper.beepMensagem();
			}
			return;
		}
		
		// SENDO PRODUTO UNITÁRIO SERÁ ABERTO O DIALOG DE COLOCAR QUANTIDADE
		AdicionarItemPedidoDialog dialog = new AdicionarItemPedidoDialog(produtoSelecionado, viewModel.getPedido().getNatureza());
		if (dialog.open() != Dialog.OK) {
			return;
		}
		
		ItemPedido item = dialog.getItemPedido();
		if(!viewModel.validarValorAbaixoMinimoItem(item)) {
			return;
		}
		setarDadosAnvisaDoProdutoParaItemPedido(produtoSelecionado, item);
		
		if(!VendasHelper.isDescontoAutorizado(item.getDesconto(), viewModel.getPedido())){
			return;
		}
		
		if (!viewModel.verificarEstoqueProdutos(new ArrayList<ItemPedido>(Arrays.asList(item)))) {
			return;
		}
		
		item.setPedido(viewModel.getPedido());
		
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInserirProdutoUnitarioPedido()) {
			Boolean existeProduto = false;
			for (ItemPedido itemP : viewModel.getPedido().getProdutosPedido()) {
				if (itemP.equals(item) || itemP.getProduto().getCodigoInterno().equals(item.getProduto().getCodigoInterno())) {
					existeProduto = true;
				}
				if (existeProduto) {
					String motivo = ("Este pedido já contém este produto. Para adicionar mais de um produto, favor alterar a quantidade.\n"
							+ "Código interno: (" + itemP.getProduto().getCodigoInterno() + ")");
					NotifierHelper.notifyWarn("Atenção!", motivo);
					return;
				}
			}
		}
		viewModel.getPedido().getProdutos().add(viewModel.getPedido().getProdutos().size(), item);
		viewModel.arrumarPosicao(item, viewModel.getPedido().getProdutos().size());
		refreshTable();
		BigDecimal valorDesconto = item.getDesconto();
		//Atualizar descontos dos produtos
		ProdutoHelper.atualizarDescontos(item, viewModel.getPedido().getProdutos());
		if(valorDesconto.compareTo(BigDecimal.ZERO) > 0 && item.getDesconto().compareTo(BigDecimal.ZERO) == 0) item.setDesconto(valorDesconto);
		
		try {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
				TabelaPreco tabelaPreco = viewModel.getPedido().getTabelaPreco();
				if (tabelaPreco != null) {
					item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPreco));
				}
			} else {
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
					TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(item.getProduto());
					if (tabelaPrecoPadrao == null && !item.getProduto().getProdutoTabelasPreco().isEmpty()) {
						tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(this.serviceTabelaPreco.findAll(item.getProduto()), false);
					}
					if (tabelaPrecoPadrao != null) {
						item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPrecoPadrao));
					}
				}
			}
			//Atualizar descontos dos produtos
			ProdutoHelper.atualizarDescontos(item, viewModel.getPedido().getProdutos());
		} catch (Exception e1) {
			log.error(e1);
		}
		
		try {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarLotePedido()) {
				List<ControleValidadeProduto> listaControleValidade = serviceControleValidade.retornaValidadesByProduto(item.getProduto());
				
				System.out.println("Litinha de cria"+listaControleValidade.toString());
				if (listaControleValidade == null) {
					return;
				} else if (listaControleValidade.isEmpty()){
					NotifierHelper.notifyWarn("Aviso!", "O produto selecionado não possui controle de lote e validade em seu cadastro. Revise-o.");
				} else {
					ControleValidadeProduto validadeSelecionada = DialogHelper.openControleLoteValidadeSelectionDialogList(listaControleValidade);
					item.setDataValidade(validadeSelecionada.getDataValidade());
					item.setLoteItem(validadeSelecionada.getLote());
					item.setControleValidade(validadeSelecionada);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
		}
		verificaBtnPagamento();
		atualizarValoresTotais();
	}


	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		PedidoEditorInput oei = (PedidoEditorInput) input;
		Pedido pedido = oei.getPedido();
		if (pedido.getId() == null) {
			if(viewModel.getUltimoNumero() != null) pedido.setNumeroPedido(viewModel.getUltimoNumero() + 1L);
			else pedido.setNumeroPedido(1L);
		}
		viewModel.setPedido(pedido);
		setTextoExcluir("Cancelar | F11");
		setMensagemExcluir("Tem certeza que deseja cancelar o pedido?");
		setShowExcluir(pedido.getId() != null);
		setSite(site);
		setInput(input);
	}

	public boolean isDirty() {
		Pedido pedido = viewModel.getPedido();

		if (pedido == null) {
			return false;
		}
		if (pedido.getId() != null) {
			return viewModel.isDirty();
		} else if (!(pedido.getProdutos().isEmpty() && pedido.getServicosPedido().isEmpty())) {
			return true;
		} else {
			return false;
		}
	}

	public void abrirDialogDesconto() {
		if(!VendasHelper.isDescontoAutorizado(viewModel.getPedido())){
			return;
		}
		this.viewModel.getPedido().setDescontoAutorizado(true);
		final LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(viewModel.getPedido().getValorDescontoProdutos().compareTo(BigDecimal.ZERO) > 0 ? viewModel.getPedido().getValorDescontoProdutos() : BigDecimal.ZERO);

		if (dlg.open() == Dialog.OK) {
			try {
				BigDecimal valorProdutos = viewModel.getPedido().getValorProdutos();
				BigDecimal valorBruto = viewModel.getPedido().getValorTotal();
				BigDecimal valorLiquido = viewModel.getPedido().getValorTotalDocumento();
			
				VendasHelper.lancarDescontoItem(dlg.getValor(), dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL), viewModel.getPedido().getValorTotal().add(viewModel.getPedido().getDesconto()), viewModel.getPedido().getProdutos(), viewModel.getPedido().getValorTotal());
				if(!this.viewModel.validarValorAbaixoMinimoItensPedido()) {
					this.viewModel.zerarDesconto();
				}
			} catch (Exception e) {
				return;
			}
			this.calcularValorTotalDescontoProdutos();
			this.atualizarValoresTotais();
			viewModel.getPedido().setValorTotal(viewModel.calcularValorVenda());
			refreshTable();
		}
	}
	
	public void lancarJuros(final BigDecimal juros) {
		viewModel.getPedido().setJuros(juros);
		
		int quantidadeItens = viewModel.getPedido().getProdutos().size();
		BigDecimal totalJuros = BigDecimal.ZERO;
		
		totalJuros = juros;
		BigDecimal j = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED), viewModel.getPedido().getValorTotal());
		for(ItemPedido item : viewModel.getPedido().getProdutos()){
			BigDecimal jurosItem = BigDecimal.ZERO;
			if(quantidadeItens == 1){
				jurosItem = totalJuros;
			}else{
				jurosItem = MoneyHelper.dividir(item.getValorItem().multiply(j), MoneyHelper.ONE_HUNDRED);
			}
			
			if(totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0){
				item.setJuros(MoneyHelper.arredondarDuasCasas(item.getJuros().add(jurosItem)));
			}else{
				item.setJuros(MoneyHelper.arredondarDuasCasas(item.getJuros().add(totalJuros)));
			}
			
			if(totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0){
				totalJuros = totalJuros.subtract(jurosItem);
			}else{
				totalJuros = BigDecimal.ZERO;
			}
			
			quantidadeItens--;
		}
	}
	
	public PedidoViewModel getViewModel() {
		return viewModel;
	}
	
}
