package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ScreenSizeHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.services.DeliveryService;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

@SuppressWarnings("deprecation")
public class DeliveryEditor extends VelvonorEditor {

	protected DataBindingContext bindingContext;

	private DeliveryViewModel viewModelDelivery = new DeliveryViewModel();

	private boolean agrupado;

	private Logger log = Logger.getLogger(DeliveryEditor.class);

	private Label lblTotal;

	private Label lblTotalPrazo;

	private static TreeViewer treeViewerItens;

	private Text txtTelefone;

	private Text txtCliente;

	private Text txtCpfCNpj;

	private Text txtCep;

	private Text txtEndereco;

	private Text txtNumeroEndereco;

	private Text txtCidade;

	private Text txtBairro;

	private Text txtReferencia;

	private Text txtEntregador;

	private Text txtValorEntrega;

	protected String stringCep;

	private Button btnLimparEntregador;

	private Button btnLimparTaxaServico;

	private Text txtComplemento;

	private Button btnLimparCliente;

	private Button btnBalcao;

	private Button btnDelivery;

	private Text txtVendedor;

	private ComboViewer cvTipoTaxa;

	protected void buscarCep() {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);

					// Get the zip code
					IBuscaCEP buscaCep = CEPWebService.getCep(stringCep);

					monitor.worked(20);

					buscaCep.setLogradouroDelivery(viewModelDelivery.getDelivery());

					monitor.worked(30);

					monitor.done();

				} catch (Exception e) {
					// Any failure from the lookup or address copy ends the job with an error
					// status; the UI job still runs afterwards because done() fires on every
					// outcome.
					return MessageHelper.createErrorStatus(e.getMessage());
				}
				return Status.OK_STATUS;
			}
		};
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();
		// The listener is added after schedule(); the job framework still notifies done() for a
		// job that already finished, so ordering here does not lose the callback.
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// done() runs on a worker thread, so widget and binding updates are moved onto the
				// UI thread through a UIJob.
				UIJob job = new UIJob("Atualizando tela") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							atualizaBind();

							txtNumeroEndereco.forceFocus();

							// The delivery fee depends on the address just filled in, so bindings
							// are refreshed before and after looking it up, then totals and
							// buttons are recomputed.
							viewModelDelivery.findTaxaEntrega();
							atualizaBind();

							atualizarValorTotal();

							verificarBotoes();
						} catch (Exception e) {
							log.error("Ocorreu um erro ao buscar o CEP", e);
							return MessageHelper.createErrorStatus(e.getMessage());
						}

						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		});
	}

	public void abrirDialogDesconto() {
		if (!isAberta() || !VendasHelper.isDescontoAutorizado(viewModelDelivery.getDelivery())) {
			return;
		}
		// The dialog is given the change amount only when it is positive; zero or negative change
		// is passed as zero.
		LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(
			viewModelDelivery.getDelivery().getTroco().compareTo(BigDecimal.ZERO) > 0 ? viewModelDelivery.getDelivery().getTroco()
				: BigDecimal.ZERO);
		if (dlg.open() == Window.OK) {
			try {
				// The base for the discount is the total without delivery fee plus the discount
				// already applied, i.e. the value before any discount. Example: total 90 with
				// discount 10 gives a base of 100.
				VendasHelper.lancarDescontoItemDelivery(dlg.getValor(), dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL),
					viewModelDelivery.getDelivery().getValorTotalSemTaxaEntrega().add(viewModelDelivery.getDelivery().getDesconto()),
					viewModelDelivery.getDelivery().getProdutos(), viewModelDelivery.getDelivery().getValorTotalSemTaxaEntrega());

				// If the new discount drops an item below its minimum value, the whole discount is
				// cleared rather than partly kept.
				if (!viewModelDelivery.validarValorAbaixoMinimoItensDelivery()) {
					viewModelDelivery.zerarDesconto();
				}
			} catch (Exception e) {
				// On an exception the totals, buttons and bindings are left as they were.
				return;
			}

			atualizarValorTotal();

			verificarBotoes();

			atualizaBind();
		}
	}

	private void abrirDialogObservacoesItem(ItemDelivery item) {
		ObservacaoDialog dialog = new ObservacaoDialog(item.getObservacoes());

		if (dialog.open() == Window.OK) {
			item.setObservacoes(dialog.getObservacao());
		}
	}

	public void abrirDialogObservacoesDelivery() {
		if (!isAberta()) {
			return;
		}

		ObservacaoDialog dialog = new ObservacaoDialog(viewModelDelivery.getDelivery().getObservacoes(), false, 255);

		if (dialog.open() == Window.OK) {
			viewModelDelivery.getDelivery().setObservacoes(dialog.getObservacao());
		}
	}

	public void abrirFormaPagamento() {
		if (!isAberta()) {
			return;
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			if (!validarVendaAVistaOuAPrazo()) {
				return;
			}
		}

		IStatus retorno = viewModelDelivery.abrirFormaPagamento();

		// Totals and bindings are refreshed unless the payment dialog was cancelled; focus moves
		// to the save button either way.
		if (!retorno.equals(Status.CANCEL_STATUS)) {
			atualizarValorTotal();

			verificarBotoes();

			atualizaBind();
		}

		btnSalvar.forceFocus();
	}

	/**
	 * Asks cash or credit only while no payment method has been added yet; returns false only when
	 * that dialog is cancelled.
	 */
	private boolean validarVendaAVistaOuAPrazo() {
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

		if (viewModelDelivery.getDelivery().getFormasPagamento().isEmpty()) {
			// The dialog receives the label texts with a currency prefix, so both labels must
			// already show the current totals.
			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog("R$ " + lblTotal.getText(), "R$ " + lblTotalPrazo.getText(),
				false);
			if (dialog.open() == Window.OK) {
				viewModelDelivery.getDelivery().setVendaAPrazo(dialog.isVendaAPrazo());

				if (dialog.isVendaAPrazo()) {
					viewModelDelivery.getDelivery().setDesconto(viewModelDelivery.getDelivery().getDescontoPrazo());
				}
				else {
					viewModelDelivery.getDelivery().setDesconto(viewModelDelivery.getDelivery().getDesconto());
				}

				// Per-item service fees are recomputed only when a service rate is set, because
				// they depend on the sale type chosen just above.
				if (viewModelDelivery.getDelivery().getTaxaServico() != null) {
					atualizarValorItens();
				}

				viewModelDelivery.getDelivery().atualizarValorTotal(tipoTaxaSelecionado);

				refreshTableViewers();

				atualizaBind();
			}
			else {
				return false;
			}
		}
		return true;
	}

	/**
	 * On a credit sale the fee is always a percentage of the item's credit price, whatever the
	 * combo shows; on a cash sale "%" applies the rate to the unit price and "R$" copies the rate
	 * as a fixed amount per item. Any other combo text leaves the items unchanged.
	 */
	private void atualizarValorItens() {
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
		if (viewModelDelivery.getDelivery().isVendaAPrazo()) {
			for (ItemDelivery item : viewModelDelivery.getDelivery().getProdutos()) {
				item.setValorTaxaServico(
					MoneyHelper.calcularValorPercentual(item.getValorItemPrazo(), viewModelDelivery.getDelivery().getTaxaServico()));
			}
		}
		else {
			for (ItemDelivery item : viewModelDelivery.getDelivery().getProdutos()) {
				if (tipoTaxaSelecionado.equals("%")) {
					item.setValorTaxaServico(
						MoneyHelper.calcularValorPercentual(item.getValorUnitario(), viewModelDelivery.getDelivery().getTaxaServico()));
				}
				else if (tipoTaxaSelecionado.equals("R$")) {
					item.setValorTaxaServico(viewModelDelivery.getDelivery().getTaxaServico());
				}
			}
		}

	}

	private boolean isSmallMonitor() {
		// Both limits must hold, so for example 1366x768 counts as small while 1280x800 does not.
		if (ScreenSizeHelper.getHeightOfScreenSize() <= 768 && ScreenSizeHelper.getWidthOfScreenSize() <= 1366) {
			return true;
		}

		return false;
	}

	/**
	 * The old context is disposed first so its bindings stop updating widgets before new ones are
	 * created.
	 */
	public void updateDataBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}

	public void controleEntrega(ClienteFornecedor clifor) {
		// The check for an unfinished delivery for the same customer runs only for a delivery with
		// no id yet.
		if (viewModelDelivery.getDelivery().getId() == null) {
			List<Delivery> listaDeliverysEncontrados = new DeliveryService().findDeliveryByCliFor(clifor, viewModelDelivery.getDelivery());
			if (listaDeliverysEncontrados != null && !listaDeliverysEncontrados.isEmpty()) {
				int resp = MessageHelper.openQuestionCustom(
					"Já existe um delivery não concluído para este cliente, o que deseja fazer ?", " Agrupar Entrega ", "Nova Entrega",
					"Cancelar", false);
				// 1000 and 1002 are the ids of the first and third buttons passed to the dialog;
				// any other answer keeps the current delivery unchanged.
				if (resp == 1000) {
					agruparDelivery(listaDeliverysEncontrados);
				}
				else if (resp == 1002) {
					novoDelivery();
				}
			}

			verificarBotoes();
		}
	}

	protected void openObservacaoClienteDialog() {
		if (viewModelDelivery.getDelivery().getCliente() == null) {
			return;
		}

		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModelDelivery.getDelivery().getCliente());
		dialog.open();
	}

	/**
	 * The list must not be empty. With a single entry it is used directly; with several, a null
	 * result from the selection dialog leaves agrupado false and nothing is merged.
	 */
	public void agruparDelivery(List<Delivery> listaDeliveries) {
		Delivery deliverySelecionado;
		if (listaDeliveries.size() > 1) {
			deliverySelecionado = DialogHelper.openSelecaoDelivery(listaDeliveries);
		}
		else {
			deliverySelecionado = listaDeliveries.get(0);
		}

		if (deliverySelecionado != null) {
			for (ItemDelivery itemDelivery : viewModelDelivery.getDelivery().getProdutos()) {
				try {
					// Each item is re-parented to the chosen delivery; a failure on one item is
					// logged and the remaining items are still moved.
					itemDelivery.setDelivery(deliverySelecionado);
					deliverySelecionado.getProdutos().add(itemDelivery);

				} catch (Exception e) {
					log.error(e);
				}
			}
			StringBuilder observacao = new StringBuilder();
			// The current notes come first, followed by a line break only when they exist, and
			// then the chosen delivery's notes.
			observacao.append(viewModelDelivery.getDelivery().getObservacoes() != null
				? viewModelDelivery.getDelivery().getObservacoes() + "\n" : "");
			observacao.append(deliverySelecionado.getObservacoes() != null ? deliverySelecionado.getObservacoes() : "");
			deliverySelecionado.getFormasPagamento().addAll(viewModelDelivery.getDelivery().getFormasPagamento());
			deliverySelecionado.setObservacoes(observacao.toString());
			viewModelDelivery.setDelivery(deliverySelecionado);
			agrupado = true;
			// The returned context is not stored, so the one held in bindingContext is not
			// replaced here.
			initDataBinding();
			atualizarValorTotal();
		}
		else {
			agrupado = false;
		}

	}

	public void verificarTipoTaxaVenda() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao() != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao().equals(TipoTaxaServicoPreferenciaEnum.PERCENTUAL)) {
				// Index 0 is taken as the percentage entry and index 1 as the fixed-amount entry,
				// matching the "%" and "R$" texts read in atualizarValorItens.
				cvTipoTaxa.getCombo().select(0);
			}
			else {
				cvTipoTaxa.getCombo().select(1);
			}
		}

	}

	/**
	 * Static so it can be called without an editor instance; it still relies on the static
	 * treeViewerItens, so an editor must already have created that tree.
	 */
	public static boolean validarQuantidadeEstoque(Delivery delivery) {

		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();

		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		boolean naoPermitirVendaEstoqueReservado = preferencia.isNaoPermitirVendaEstoqueReservado();

		// The check runs only when at least one of the two preferences is on; otherwise every
		// delivery passes, including one with no items.
		if (validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {
			for (ItemDelivery item : delivery.getProdutos()) {
				Produto produto = item.getProduto();

				BigDecimal quantidadeVendida = item.getQuantidade();

				// The value compared against the sold quantity is the product's quantidadeMinima;
				// the notification reports that same value as the current stock.
				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();

				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro",
						"A quantidade do produto " + produto.getDescricao() + " excede o estoque disponível. Estoque atual: "
							+ estoqueDisponivel);
					// On the first item whose quantity exceeds it, the payment list is cleared and
					// then replaced with a new empty list, the item tree is re-enabled, and false
					// is returned without checking the remaining items.
					delivery.getFormasPagamento().clear();
					delivery.setFormasPagamento(new ArrayList<>());
					treeViewerItens.getTree().setEnabled(true);
					return false;
				}
			}
		}

		return true;
	}

	public ComboViewer getCvTipoTaxa() {
		return cvTipoTaxa;
	}

	private void bindingEnabled(DataBindingContext bindingContext) {
		// Customer name and document fields are enabled only while the delivery reports no
		// customer; all other fields follow the view model's aberta flag.
		IObservableValue<Object> deliveryEdicaoViewModelObserveValue = PojoProperties.value("clienteNaoInformado")
			.observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCliente), deliveryEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCpfCNpj), deliveryEdicaoViewModelObserveValue, null, null);

		IObservableValue<Object> deliveryAbertaViewModelObserveValue = PojoProperties.value("aberta").observe(viewModelDelivery);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTelefone), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCep), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtEndereco), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNumeroEndereco), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtBairro), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtReferencia), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtComplemento), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCidade), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtEntregador), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtVendedor), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorEntrega), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparEntregador), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparTaxaServico), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparCliente), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnDelivery), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnBalcao), deliveryAbertaViewModelObserveValue, null, null);
	}

}
