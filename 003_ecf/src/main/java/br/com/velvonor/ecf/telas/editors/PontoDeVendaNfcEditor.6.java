package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.LoteSenhaPainelService;
import br.com.velvonor.ecf.aplicacao.services.SenhaPainelService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.SenhaPainel;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.ArrayList;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PontoDeVendaNfcEditor extends VelvonorEditor {

	private final FormToolkit	       formToolkit	           = new FormToolkit(
	                                                                   Display.getDefault());
	private Logger	                   log	                   = Logger
	                                                                   .getLogger(
	                                                                           PontoDeVendaNfcEditor.class);

	private NotaFiscalConsumidorViewModel viewModel;

	private Long	                   origemOrdemServico;

	private SenhaPainelService	       serviceSenhaPainel	   = new SenhaPainelService();
	private Text	                   txtProdutoEan;
	private TableViewer	               tvProdutosVenda;
	private Text	                   txtCliente;
	private Text	                   txtVendedor;
	private Section	                   sctnTroco;
	private Text	                   txtCpfCnpj;
	private Text	                   txtEmail;
	private Text	                   txtTabPreco;
	private Button	                   btnProdutos;
	private Button	                   btnDesconto;
	private Button	                   btnCancelarItem;
	private Button	                   btnPagamento;

	private Button	                   btnRemoverPagto;
	private Button	                   btnSelecionarTabPreco;
	private Button	                   btnLimparTabPreco;
	private DataBindingContext	       bindingContext;
	private Button	                   btnRemoverDescontos;

	private Button	                   btnValeTroco;

	private MoneyTextField	           txtTaxaServico;
	private Button	                   btnLimparTaxaServico;
	private Text	                   txtTaxaEntrega;
	private Button	                   btnLimparTaxaEntrega;

	private ComboViewer	               cvTipoTaxa;

	/**
	 * Runs the discount check first so its buttons reflect the current note before product entry
	 * is locked. Price table widgets exist only when the company uses price tables, which is why
	 * they are touched only under that preference.
	 */
	private void desativarCamposVenda() {
		verificaBtnDescontoCancelarItem();
		btnProdutos.setEnabled(false);
		txtProdutoEan.setEditable(false);
		tvProdutosVenda.getTable().setEnabled(false);
		if (PreferenciaHelper.getPreferenciaEmpresaLogada()
		        .isUtilizarTabelaPreco()) {
			txtTabPreco.setEnabled(false);
			btnSelecionarTabPreco.setEnabled(false);
			btnLimparTabPreco.setEnabled(false);
		}
	}

	private void ativarCamposVenda() {
		verificaBtnDescontoCancelarItem();
		btnProdutos.setEnabled(true);
		txtProdutoEan.setEditable(true);
		tvProdutosVenda.getTable().setEnabled(true);
		if (PreferenciaHelper.getPreferenciaEmpresaLogada()
		        .isUtilizarTabelaPreco()) {
			txtTabPreco.setEnabled(true);
			btnSelecionarTabPreco.setEnabled(true);
			btnLimparTabPreco.setEnabled(true);
		}
	}

	/**
	 * Returns false after notifying the operator on the first offending item. This is static so it
	 * can run against any view model without an editor instance.
	 */
	public static boolean validarQuantidadeEstoque(NotaFiscalConsumidorViewModel viewModel) {

		Preferencia p = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = p.getValidarEstoqueInsuficiente();
		boolean naoPermitirVendaEstoqueReservado = p.isNaoPermitirVendaEstoqueReservado();

		// When neither stock preference is on, the sale passes without looking at any item, even
		// an empty or oversized one.
		if (!validarEstoqueInsuficiente && !naoPermitirVendaEstoqueReservado)
			return true;

		for (ItemNotaFiscalConsumidor item : viewModel.getNotaFiscalConsumidor()
		        .getItensNotaFiscalConsumidor()) {
			Produto produto = item.getProduto();
			BigDecimal quantidadeVendida = item.getQuantidade();
			BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();

			// A quantity equal to the product value passes. Only a strictly greater quantity stops
			// the sale, and the first such item ends the loop.
			if (quantidadeVendida.compareTo(
			        estoqueDisponivel) > 0) {
			  	NotifierHelper.notifyErro("Ocorreu um erro", 
			  			"A quantidade do produto " + 
			        produto.getDescricao() + 
			        " excede o estoque disponível. Estoque atual: " +
			        estoqueDisponivel);
			  	// Payments already entered are discarded when the stock check fails
			  	viewModel.getNotaFiscalConsumidor().getFormasPagamentos().clear();
			  	// Both the list is emptied and a fresh empty list is set, so any holder of the old
			  	// list also sees it empty. Callers then find no payments, and the payment and
			  	// removal buttons re-enable on the next check.
			  	viewModel.getNotaFiscalConsumidor().setFormasPagamentos(new ArrayList<FormaPagamentoNFC>());
			        return false;
			}
		}

		return true;
	}

	/**
	 * Order matters only in that each check reads the current note. All checks must run after any
	 * change to items or payments so the buttons match the note.
	 */
	private void verificarFuncoesBotoes() {
		verificaBtnDescontoCancelarItem();
		verificaBtnPagamento();
		verificaBtnRemoverPagamento();
		verificaBtnValeTroco();
		verificaBtnSalvar();
	}

	private void criarSelecaoTabelaPreco(Composite compositeInfoVendedor) {
		Composite compositeTabelaPreco = new Composite(compositeInfoVendedor, SWT.NONE);
		formToolkit.adapt(compositeTabelaPreco);
		formToolkit.paintBordersFor(compositeTabelaPreco);
		compositeTabelaPreco.setLayout(new GridLayout(1, false));
		
		GridData gd_txtTabPreco = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtTabPreco.widthHint = 190;
	}

	public boolean verificaBtnDescontoCancelarItem() {
		// Items without payments unlock discounts and fees. Once any payment exists, the sale
		// totals are frozen, so discounts, item cancellation and fee fields are locked to keep
		// them from drifting away from what was paid.
		if (notaFiscalTemItens()) {
			if (notaFiscalTemFormasPagamento()) {
				desativarBotoes();
				return false;
			} 
			
			configurarBotaoCancelarItem();
			ativarBotoes();
			return true;
		} 
		
		// With no items, only the three main buttons are disabled. The fee fields keep whatever
		// state they had before.
		desativarBotoesPrincipais();
		return false;
	}

	private boolean notaFiscalTemItens() {
		return viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor() != null &&
		       !viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty();
	}

	private boolean notaFiscalTemFormasPagamento() {
		return !viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty();
	}

	private void configurarBotaoCancelarItem() {
		// Cancelling an item requires more than one unit in the sale, so the last remaining item
		// cannot be cancelled here. A total quantity of exactly 1 disables it.
		btnCancelarItem.setEnabled(viewModel.getQuantidadeItens().compareTo(BigDecimal.ONE) > 0);
	}

	private void ativarBotoes() {
		btnDesconto.setEnabled(true);
		btnRemoverDescontos.setEnabled(true);
		btnLimparTaxaServico.setEnabled(true);
		txtTaxaServico.setEnabled(true);
		txtTaxaEntrega.setEnabled(true);
		btnLimparTaxaEntrega.setEnabled(true);
	}

	private void desativarBotoes() {
		btnCancelarItem.setEnabled(false);
		btnDesconto.setEnabled(false);
		btnRemoverDescontos.setEnabled(false);
		btnLimparTaxaServico.setEnabled(false);
		txtTaxaServico.setEnabled(false);
		txtTaxaEntrega.setEnabled(false);
		btnLimparTaxaEntrega.setEnabled(false);
	}

	private void desativarBotoesPrincipais() {
		btnCancelarItem.setEnabled(false);
		btnDesconto.setEnabled(false);
		btnRemoverDescontos.setEnabled(false);
	}

	public boolean verificaBtnPagamento() {

		if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor() == null  ||
		    viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {

			btnPagamento.setEnabled(false);
			return false;
		}

		// The paid total starts at zero, so a note with items but no payments falls through to the
		// total check and enables the button whenever the note total is positive.
		BigDecimal totalPago = BigDecimal.ZERO;
		for (FormaPagamentoNFC forma : viewModel.getNotaFiscalConsumidor().getFormasPagamentos()) {

			btnPagamento.setEnabled(false);
			totalPago = totalPago.add(forma.getValorPago());
		}

		// The payment button stays enabled only while the paid sum is below the note total. With a
		// total of 50.00 and payments of 30.00 and 20.00, the sum is 50.00, the compare gives 0,
		// and no further payment can be added.
		if (viewModel.getNotaFiscalConsumidor().getValorTotalNota().compareTo(totalPago) <= 0) {
			btnPagamento.setEnabled(false);
			return false;
		}

		btnPagamento.setEnabled(true);
		return true;
	}

	public boolean verificaBtnRemoverPagamento() {

		if (viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty()) {
			btnRemoverPagto.setEnabled(false);
			return false;
		}

		btnRemoverPagto.setEnabled(true);
		return true;
	}

	public boolean verificaBtnValeTroco() {

		for (FormaPagamentoNFC forma : viewModel.getNotaFiscalConsumidor().getFormasPagamentos()) {

			if (forma.getForma().equals(FormaPagamentoEnum.VALE)) {
				btnValeTroco.setEnabled(false);
				return false;
			}

		}

		// Vale-troco is offered only while the section shows "TROCO" and the change value is
		// negative. It is never offered again once a VALE payment is present, since the loop above
		// returns early.
		if (sctnTroco.getText().equals("TROCO") &&
		    viewModel.getValorTroco().compareTo(BigDecimal.ZERO) < 0) {
			btnValeTroco.setEnabled(true);
			return true;
		} else {
			btnValeTroco.setEnabled(false);
			return false;
		}

	}

	/**
	 * This only ever enables save. Removing every payment does not disable it here.
	 */
	private void verificaBtnSalvar() {
		if (!viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty())
			btnSalvar.setEnabled(true);
	}

	public NotaFiscalConsumidorViewModel getViewModel() {
		return viewModel;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}

	public String getCvTipoTaxa() {
		return cvTipoTaxa.getCombo().getText().toString();
	}

	public void verificarTipoTaxaVenda() {

		// Without a preference or a default fee type, the combo keeps its current selection.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null ||
		    PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao() == null)
			return;
		
		// Index 0 is the percentage entry and index 1 is used for every other type, so the combo
		// must list its options in that order.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada()
		        .getTipoTaxaServicoPadrao().equals(TipoTaxaServicoPreferenciaEnum.PERCENTUAL)) {
			cvTipoTaxa.getCombo().select(0);
		} else {
			cvTipoTaxa.getCombo().select(1);
		}
	}

	/**
	 * The widget casts are unchecked because WidgetProperties returns raw observables. The casts
	 * are valid only for Text-based widgets.
	 */
	@SuppressWarnings("unchecked")
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCpfCnpjObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);
		IObservableValue<Object> cpfDestinatarioServicegetNotaFiscalConsumidorObserveValue = PojoProperties.value("cpfDestinatario").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget, cpfDestinatarioServicegetNotaFiscalConsumidorObserveValue, null, null);
		IObservableValue<String> observeTextTxtClienteObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtCliente);
		IObservableValue<Object> nomeDestinatarioServicegetNotaFiscalConsumidorObserveValue = PojoProperties.value("nomeDestinatario").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, nomeDestinatarioServicegetNotaFiscalConsumidorObserveValue, null, null);
		IObservableList<Object> observeDetailTvProdutosVenda = PojoProperties.list("itensNotaFiscalConsumidor").observe(viewModel.getNotaFiscalConsumidor());
		tvProdutosVenda.setInput(observeDetailTvProdutosVenda);
		IObservableValue<String> observeTextTxtEmailObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue<Object> emailDestinatarioServicegetNotaFiscalConsumidorObserveValue = PojoProperties.value("emailDestinatario").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, emailDestinatarioServicegetNotaFiscalConsumidorObserveValue, null, null);
		// Seller and price table use SWT.NONE, so they show model changes but do not push typed
		// text back into the model.
		IObservableValue<String> observeTextTxtVendedorObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtVendedor);
		IObservableValue<Object> vendedorFuncionariocodigoNomeServicegetNotaFiscalConsumidorObserveValue = PojoProperties.value("vendedorFuncionario.nome").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTextTxtVendedorObserveWidget, vendedorFuncionariocodigoNomeServicegetNotaFiscalConsumidorObserveValue, null, null);
		// The price table field may never be created, so it is bound only when it exists.
		if (txtTabPreco != null) {
			IObservableValue<String> observeTextTxtTabPrecoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtTabPreco);
			IObservableValue<Object> tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue = PojoProperties.value("tabelaPreco.nome").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(observeTextTxtTabPrecoObserveWidget, tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue, null, null);
		}
		IObservableValue<String> observeTextTxtTaxaServicoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtTaxaServico);
		IObservableValue<Object> taxaServicoServicegetAuxiliarVendaObserveValue = PojoProperties.value("taxaServico").observe(viewModel.getNotaFiscalConsumidor());
		// Both fees convert text to BigDecimal on the way in and format with 2 decimals (up to 14
		// digits) on the way out, so typed values are shown rounded to cents.
		bindingContext.bindValue(observeTextTxtTaxaServicoObserveWidget, taxaServicoServicegetAuxiliarVendaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observeTexttxtTaxaEntregaObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtTaxaEntrega);
		IObservableValue<Object> taxaEntregaServicegetAuxiliarVendaObserveValue = PojoProperties.value("valorFrete").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTexttxtTaxaEntregaObserveWidget, taxaEntregaServicegetAuxiliarVendaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		return bindingContext;
	}

	public void openObservacaoClienteDialog() {
		// Without a recipient there is nothing to show, so no dialog opens.
		if (viewModel.getNotaFiscalConsumidor().getDestinatario() == null)
			return;

		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(
		        viewModel.getNotaFiscalConsumidor().getDestinatario());
		dialog.open();
	}

	private static String formatarBigDecimal(BigDecimal valor) {
		return FormatterHelper.getDecimalFormatDuasCasas().format(
		        MoneyHelper.arredondarDuasCasas(valor));
	}

	@Override
	public boolean isSaveAsAllowed() {
		return btnSalvar.isEnabled();
	}

	/**
	 * An existing ticket number for the note is reused and saved against the current open batch.
	 * Only when none exists is a new ticket generated, and only if the company uses panel tickets.
	 */
	private void gerarSenhaPedido(NotaFiscalConsumidor nota) {

		Integer senha = serviceSenhaPainel.getSenhaNFCe(nota);
		LoteSenhaPainelService serviceLote = new LoteSenhaPainelService();
		LoteSenhaPainel lote = serviceLote.findLoteAberto();

		if (senha == null) {
			try {
				if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isUtilizarSenhaPainel()) {
					// When confirmation is not required the ticket is generated directly.
					// Otherwise it is generated only if the operator accepts.
					if (!EmpresaHelper.getParametrosGourmetEmpresaLogada().isSolicitarSenhaPainel() ||
					    MessageHelper.openConfirm("Deseja gerar senha para este pedido?"))
						serviceSenhaPainel.gerarSenha(null, nota, null);
				}
			} catch (ParametrosGourmetException e) {
				e.printStackTrace();
			}
		} else {
			SenhaPainel novaSenha = new SenhaPainel();
			novaSenha.setNotaFiscalConsumidor(nota);
			novaSenha.setSenha(senha);
			novaSenha.setLote(lote);

			serviceSenhaPainel.saveOrUpdate(novaSenha);
		}

	}

	public void validarSenhaBuscarProduto() {
		try {
			if (!PreferenciaHelper.getPreferenciaEmpresaLogada()
			        .isSolicitarSenhaBuscarProduto()) {
				abrirSelecaoProdutos();
			} else {
				SolicitacaoSenhaDialog bpd = new SolicitacaoSenhaDialog(
				        SolicitacaoSenhaDialog.TipoSolicitacao.BUSCAR_PRODUTO);
				// Product search opens only when the password dialog returns 0.
				if (bpd.open() == 0) {
					abrirSelecaoProdutos();
				}
			}
		} catch (Exception e) {
			log.info("Ocorreu um erro ao buscar os produtos", e);
		}
	}
}
