package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.PedidoEditorInput;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.math.BigDecimal;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Section;

public class PedidoEditor extends VelvonorEditor {

	private static Logger log = Logger.getLogger(PedidoEditor.class);

	private PedidoViewModel viewModel = new PedidoViewModel();
	private ComboViewer cvSituacao;
	private ComboViewer cvTipoFrete;
	private DateChooserComboAdapter dataValidade;
	private DateChooserComboAdapter prazoEntrega;
	private TableViewer tvProdutos;
	private TableViewer tvPagamento;
	private Section sctnPagamentos;
	private Text txtNumPedido;
	private Text txtValorAvista;
	private Text txtObservacao;
	private Text txtTelefone;
	private Text txtNomeResponsavel;
	private Text txtValorFrete;
	private Text txtSituacao;	
	private Text txtContato;
	private Text txtHistoricoNegociacao;
	private Text txtCodProduto;
	private Text txtValorPrazo;
	private Button btnSelecionarNatureza;
	private Button btnCliente;
	private Button btnDesconto;
	private Button btnPagamento;
	private Button btnProdutos;
	private Button btnObservacoes;
	private Button btnRemoverDesconto;
	private Button btnLimparVendedor;
	private Button btnInformarTabPreco;
	private Button btnLimparTabPreco;
	private Button btnLimparCfop;
	private Button btnNFe;
	private Button btnNFCe;
	private Button btnAuxVenda;
	private Button btnEmissaoCfeSat;
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	
	
	@Override
	protected void setAsyncFocus() {
		// Reloads the order from storage; if its stored status no longer matches the status text
		// shown, the editor is closed without saving and reopened from the stored copy, so edits
		// made elsewhere are not overwritten by this stale view.
		Pedido pedidoSalvo = this.viewModel.find(this.viewModel.getPedido().getId());
		this.btnProdutos.setFocus();
		if(pedidoSalvo != null && !txtSituacao.isDisposed() && !txtSituacao.getText().equals(pedidoSalvo.getStatusPedido().getDescricao())){
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			PedidoEditorInput input = new PedidoEditorInput(pedidoSalvo);
			IEditorPart iEditorPart = page.findEditor(input);
			if (iEditorPart != null && iEditorPart.getEditorInput() instanceof PedidoEditorInput) {
				page.closeEditor(iEditorPart, false);
				this.abrirEditor(input, PedidoEditor.class.getName());
			}
		}
		// The reopen above can dispose this editor's widgets, so the field is checked before
		// taking focus.
		if(!txtNumPedido.isDisposed())
			txtNumPedido.setFocus();
	}
	
	private void refreshTable() {
		if (tvProdutos!=null && !tvProdutos.isBusy()){
			tvProdutos.refresh();
		}
	}


	public void openObservacaoClienteDialog() {
		if (viewModel.getPedido().getCliente() == null)
			return;
		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModel.getPedido().getCliente());
		dialog.open();
	}
	
	public void abrirSelecaoCliente() {
		ClienteFornecedor cli;
		cli = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();
		if (cli != null) {
			viewModel.getPedido().setCliente(cli);
			// Price tables are only changed while no payment exists, because payments already
			// added were computed on the current prices.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco() && viewModel.getPedido().getFormasPagamento().isEmpty()) {
				TabelaPreco tabelaPrecoCliente = this.serviceTabelaPreco.getTabelaPrecoPadrao(cli);
				// The operator "&&" binds tighter than "||". The client's table is applied when
				// the client has an active table and the order has none, or when the order's table
				// differs and the user confirms. If the order has no table, the first branch is
				// true and the second is skipped, so "getTabelaPreco().equals" is never called on
				// null.
				if(!cli.getCliforTabelasPreco().isEmpty() && cli.temTabelaPrecoAtiva() && viewModel.getPedido().getTabelaPreco() == null
						|| !cli.getCliforTabelasPreco().isEmpty() && cli.temTabelaPrecoAtiva()
						&& !viewModel.getPedido().getTabelaPreco().equals(tabelaPrecoCliente)
						&& MessageHelper.openConfirm("A tabela de preço do cliente " + cli.getRazaoSocial()
								+ " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?")){
					// A client with active tables but no default one has to pick one; cancelling
					// that choice leaves the order's table unchanged.
					if(tabelaPrecoCliente == null){
						List<TabelaPreco> tabelas = serviceTabelaPreco.findAllSemUsuario(cli);
						tabelaPrecoCliente = DialogHelper.openTabelasPrecoSelectionDialogList(tabelas, false);
					}
					if(tabelaPrecoCliente != null)
						this.selecionarTabelaPreco(tabelaPrecoCliente);
				}	
			}
			// Any address from a previously chosen client is cleared so it cannot carry over to
			// the new client.
			if (viewModel.getPedido() != null && viewModel.getPedido().getEnderecoCliente() != null) {
				viewModel.getPedido().setEnderecoCliente(null);
			}
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && cli.temVariosEnderecos()) {
				List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(cli.getAllEnderecos());
				Endereco end = DialogHelper.openEnderecoSelectionDialogList(enderecos);
				// An address without an id is treated the same as no choice, and the order is left
				// with no specific address.
				if (end != null && end.getId() != null) {
					viewModel.getPedido().setEnderecoCliente(end);
				} else {
					viewModel.getPedido().setEnderecoCliente(null);
				}
			}
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente())
				openObservacaoClienteDialog();
			this.atualizarCliente();
		}
	}
	

	/**
	 * Adds one or more payment methods. Each one is applied only while its discount is authorized
	 * and the item prices stay above their minimum; the first failure stops the loop, and methods
	 * added before it stay on the order.
	 */
	public void abrirFormaPagamento() {
		if (!verificaBtnPagamento()) {
			return;
		}
		// With a separate cash price and installment price, the sale type must be chosen before
		// the first payment, since it decides which total the payment is measured against.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && !validarVendaAVistaOuAPrazo())
			return;
		List<IFormaPagamento> formaPagto = FormaPagamentoViewModel.selecionarFormaPagamento(viewModel.getPedido(), new FormaPagamentoPedido(), true, true);
		if (formaPagto == null || formaPagto.isEmpty()) {
			return;
		}
		try {
			for (IFormaPagamento iForma : formaPagto) {
				FormaPagamentoPedido forma = (FormaPagamentoPedido) iForma;
				// The order's client wins over the payment's client; the payment's client is only
				// copied when the order has none.
				if (this.viewModel.getPedido().getCliente() != null)
					forma.setClifor(viewModel.getPedido().getCliente());
				else if (forma.getClifor() != null)
					this.viewModel.getPedido().setCliente(forma.getClifor());
				if (VendasHelper.isDescontoAutorizado(iForma.getDesconto(), viewModel.getPedido())) {
					forma.setPedido(viewModel.getPedido());
					viewModel.getPedido().getFormasPagamento().add(forma);
					tvPagamento.setInput(viewModel.getPedido().getFormasPagamento());
					// The discount is spread over the items before the minimum-price check, so the
					// check sees the discounted prices.
					VendasHelper.lancarDescontoItem(forma.getDesconto(), false, viewModel.getPedido().getValorTotalDocumento(), viewModel.getPedido().getProdutos());
					// If any item falls below its minimum price, the payment just added is removed
					// and the whole order discount is reset, not only this payment's share.
					if(!this.viewModel.validarValorAbaixoMinimoItensPedido()){
						viewModel.getPedido().getFormasPagamento().remove(forma);
						viewModel.zerarDesconto();
						tvProdutos.refresh();
						return;
					}
					if (forma.getAcrescimo().compareTo(BigDecimal.ZERO) > 0) {
						lancarJuros(forma.getAcrescimo());
					}
				} else {
					return;
				}
			}
			tvPagamento.setInput(viewModel.getPedido().getFormasPagamento());
			this.atualizarValoresTotais();
			this.calcularTotalPago();
		} catch (Exception e) {
			log.error(e.getMessage());
			return;
		}
		btnSalvar.forceFocus();
		this.atualizarDadosTabela();
		verificaBtnPagamento();
		this.calcularTotalPago();
		this.atualizarCliente();
	}
	
	/**
	 * Asks for cash or installment sale only when there is no payment yet; after that the type
	 * stays fixed. Cancelling the dialog blocks adding a payment.
	 */
	private boolean validarVendaAVistaOuAPrazo() {
		if(viewModel.getPedido().getFormasPagamento().isEmpty()){				
			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog(txtValorAvista.getText(), txtValorPrazo.getText(),false);
			if (dialog.open() != Window.OK)
				return false;
			viewModel.getPedido().setVendaAPrazo(dialog.isVendaAPrazo());
			this.atualizarDadosTabela();
		}
		return true;
	}

	/**
	 * Reverses the surcharge of the removed payment before removing it, so the order total drops
	 * by that payment's surcharge. Removing the last payment resets the order to a cash sale.
	 */
	public void removerFormaPagamentoAtalho(FormaPagamentoPedido fp){
		if (viewModel.getPedido().getFormasPagamento().isEmpty()) {
			return;
		}
		if (fp != null) {
			try {
				viewModel.getPedido().setAcrescimo(viewModel.getPedido().getAcrescimo().subtract(fp.getAcrescimo()));
				viewModel.removerJurosFormaPagamento(fp.getAcrescimo());
				viewModel.getPedido().getFormasPagamento().remove(fp);
				if(viewModel.getPedido().getFormasPagamento().isEmpty())
					viewModel.getPedido().setVendaAPrazo(false);
				this.atualizarValoresTotais();
				this.calcularTotalPago();
			} catch (Exception e1) {
				log.error("Erro ao remover forma de pagamento", e1);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao remover a forma de pagamento", e1);
			}
		}
	}

	/**
	 * Enables or disables payment and item editing. Returns true when more payments may be added,
	 * and also true for a closed or concluded order, which is why callers still check the status
	 * separately.
	 */
	public boolean verificaBtnPagamento(){
		if(isFechadoConcluido()){
			this.sctnPagamentos.setEnabled(false);
			this.btnPagamento.setEnabled(false);
			return true;
		}
		// An order without items cannot take payments.
		if (viewModel.getPedido().getProdutos() == null || viewModel.getPedido().getProdutos().isEmpty()) {
			this.btnPagamento.setEnabled(false);
			return false;
		}

		BigDecimal valorPago = BigDecimal.ZERO;
		for (FormaPagamentoPedido forma : viewModel.getPedido().getFormasPagamento()) {
			valorPago = valorPago.add(forma.getValorPago());
		}
		// Once the total paid reaches or passes the document total, item, discount and price-table
		// editing is locked, since further changes would unbalance the payments. Example: a total
		// of 100.00 with payments of 60.00 and 40.00 locks the screen.
		if(viewModel.getPedido().getValorTotalDocumento().compareTo(valorPago) <= 0){
			btnPagamento.setEnabled(false);
			btnDesconto.setEnabled(false);
			btnProdutos.setEnabled(false);
			btnRemoverDesconto.setEnabled(false);
			btnInformarTabPreco.setEnabled(false);
			btnLimparTabPreco.setEnabled(false);
			txtCodProduto.setEnabled(false);
			tvProdutos.getTable().setEnabled(false);
			return false;
		}
		this.btnPagamento.setEnabled(true);
		return true;
	}
	
	/**
	 * A missing preference for the logged company counts as not using installment prices.
	 */
	private boolean isUtilizaPrecoAPrazo(){
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() == null){
			return false;
		}
		return PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo();
	}
	
	/**
	 * Ties the enabled state of every editable widget to the order's "isFechado" property, so all
	 * of them switch together when that value changes. The optional document buttons are bound
	 * only when they exist and are not disposed.
	 */
	private void bindEnabled(DataBindingContext bindingContext) {
		IObservableValue<Object> orcamentoValueIsVencidaObserveDetailValue = PojoProperties.value("isFechado")
				.observe(this.viewModel.getPedido());
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtObservacao), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(dataValidade), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNumPedido), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tvProdutos.getTable()), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSalvar), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnProdutos), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnInformarTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparCfop), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparVendedor), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnCliente), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnDesconto), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnPagamento), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverDesconto), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTelefone), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(prazoEntrega), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNomeResponsavel), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorFrete), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtHistoricoNegociacao), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(cvSituacao.getCombo()), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(cvTipoFrete.getCombo()), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCodProduto), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtContato), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarNatureza), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnObservacoes), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnPagamento), orcamentoValueIsVencidaObserveDetailValue, null, null);
		if(this.getBotaoExcluir() != null)
			bindingContext.bindValue(WidgetProperties.enabled().observe(this.getBotaoExcluir()), orcamentoValueIsVencidaObserveDetailValue, null, null); 	
		if(btnNFe != null && !btnNFe.isDisposed())
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnNFe), orcamentoValueIsVencidaObserveDetailValue, null, null);  
		if(btnNFCe != null && !btnNFCe.isDisposed())
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnNFCe), orcamentoValueIsVencidaObserveDetailValue, null, null); 
		if(btnAuxVenda != null && !btnAuxVenda.isDisposed())
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnAuxVenda), orcamentoValueIsVencidaObserveDetailValue, null, null); 	
		if(btnEmissaoCfeSat != null && !btnEmissaoCfeSat.isDisposed())
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnEmissaoCfeSat), orcamentoValueIsVencidaObserveDetailValue, null, null); 
	}
	

	public boolean isFechadoConcluido(){
		if(viewModel.getPedido().getStatusPedido().equals(Status.FECHADO) || viewModel.getPedido().getStatusPedido().equals(Status.CONCLUIDO))
			return true;
		return false;
	}
	

	/**
	 * Recomputes the discount from the total typed by the user. Existing item discounts are
	 * cleared first so the new discount is not added on top of the old one.
	 */
	private void aplicarDescontoValorTotal(boolean avista) {
		if (this.viewModel.getPedido().getProdutos().isEmpty())
			return;
		ProdutoHelper.removerTodosDescontos(this.viewModel.getPedido().getProdutos());
		if(avista)
			calcularValorDescontoAvista();
		else
			calcularValorDescontoPrazo();
		this.calcularValorTotalDescontoProdutos() ;
		this.atualizarValoresTotais();
		this.refreshTable();
	}
	
	/**
	 * The typed cash total is limited to the range above zero up to the product value; a value
	 * outside it is reset to the product value, which gives a zero discount. Example: products of
	 * 200.00 with a typed total of 180.00 give a discount of 20.00.
	 */
	private void calcularValorDescontoAvista(){
		BigDecimal valorVenda = this.viewModel.getPedido().getValorProdutos();

		if (this.viewModel.getPedido().getValorTotal().compareTo(valorVenda) > 0){
			NotifierHelper.notifyErro("Valor não pode ser maior que o valor atual");
			this.viewModel.getPedido().setValorTotal(valorVenda);
		}

		if (this.viewModel.getPedido().getValorTotal().compareTo(BigDecimal.ZERO) <= 0){
			NotifierHelper.notifyErro("Valor não pode ser igual a zero");
			this.viewModel.getPedido().setValorTotal(valorVenda);
		}

		BigDecimal valorDesconto = valorVenda.subtract(this.viewModel.getPedido().getValorTotal());

		lancarDescontoVenda(valorDesconto, valorVenda);
	}

	/**
	 * The installment total is limited to the same range as the cash total. The discount applied
	 * here is the sum of the items' installment discounts, not the difference between the two
	 * totals.
	 */
	private void calcularValorDescontoPrazo(){
		ProdutoHelper.removerTodosDescontos(this.viewModel.getPedido().getProdutos());
		BigDecimal valorVenda = this.viewModel.getPedido().getValorProdutosAPrazo();

		if (this.viewModel.getPedido().getValorTotalAPrazo().compareTo(valorVenda) > 0){
			NotifierHelper.notifyErro("Valor não pode ser maior que o valor atual");
			this.viewModel.getPedido().setValorTotalAPrazo(valorVenda);
		}

		if (this.viewModel.getPedido().getValorTotalAPrazo().compareTo(BigDecimal.ZERO) <= 0){
			NotifierHelper.notifyErro("Valor não pode ser igual a zero");
			this.viewModel.getPedido().setValorTotalAPrazo(valorVenda);
		}

		BigDecimal valorDesconto = BigDecimal.ZERO;
		for (ItemPedido item : this.viewModel.getPedido().getProdutos())
			if (item.getValorDescontoPrazo() != null)
				valorDesconto = valorDesconto.add(item.getValorDescontoPrazo());

		lancarDescontoVenda(valorDesconto, valorVenda);
	}

	/**
	 * A failure while spreading the discount is only logged, and the items may be left with some
	 * discounts applied and others not.
	 */
	private void lancarDescontoVenda(BigDecimal valorDesconto, BigDecimal valorVenda) {
		try {
			VendasHelper.lancarDescontoItem(valorDesconto, false,valorVenda, this.viewModel.getPedido().getProdutos());
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}


}
