package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import java.math.BigDecimal;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class PontoDeVendaNfcEditor extends VelvonorEditor {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Logger log = Logger.getLogger(PontoDeVendaNfcEditor.class);

	private NotaFiscalConsumidorViewModel viewModel;

	private Text txtProdutoEan;
	private Text txtDescricaoProduto;
	private TableViewer tvProdutosVenda;
	private Text txtPrecoUnitario;
	private Text txtQuantidade;
	private Text txtSubTotal;
	private Text txtCliente;
	private Text txtTotalItens;
	private Text txtVendedor;
	private Label lblLogo;
	private Label lblTroco;
	private Text txtCpfCnpj;
	private Label lblTotalDescontos;

	private Text txtEmail;
	private Label lblValorJuros;
	private Button btnPagamento;

	private DataBindingContext bindingContext;

	private Text txtValorTotal;
	private Button btnInfCliente;

	private MovimentacaoCreditoEntrada valeTroco = new MovimentacaoCreditoEntrada();

	private Label lblValorVista;
	private Label lblValorPrazo;

	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();

	private Button btnAlinhar;

	private void criarTotalizadorAPrazo(Composite compositeTop) {
		Section sctnTotalVista = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTotalVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalVista);
		sctnTotalVista.setText("TOTAL À VISTA");
		sctnTotalVista.setExpanded(true);
		sctnTotalVista.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));

		Composite compositeTotalVista = formToolkit.createComposite(sctnTotalVista, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalVista);
		sctnTotalVista.setClient(compositeTotalVista);
		compositeTotalVista.setLayout(new GridLayout(1, false));

		// The same hidden button field is assigned once for each section, so afterwards it refers
		// only to the button in the credit section. Each button serves as the text client of its
		// own section title bar.
		btnAlinhar = new Button(sctnTotalVista, SWT.NONE);
		btnAlinhar.setVisible(false);
		formToolkit.adapt(btnAlinhar, true, true);
		sctnTotalVista.setTextClient(btnAlinhar);

		lblValorVista = new Label(compositeTotalVista, SWT.NONE);
		lblValorVista.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		lblValorVista.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorVista, true, true);
		lblValorVista.setText("R$0,00");

		Section sctnTotalPrazo = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTotalPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalPrazo);
		sctnTotalPrazo.setText("TOTAL A PRAZO");
		sctnTotalPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		sctnTotalPrazo.setExpanded(true);

		Composite compositeTotalPrazo = formToolkit.createComposite(sctnTotalPrazo, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalPrazo);
		sctnTotalPrazo.setClient(compositeTotalPrazo);
		compositeTotalPrazo.setLayout(new GridLayout(1, false));

		btnAlinhar = new Button(sctnTotalPrazo, SWT.NONE);
		btnAlinhar.setVisible(false);
		formToolkit.adapt(btnAlinhar, true, true);
		sctnTotalPrazo.setTextClient(btnAlinhar);

		lblValorPrazo = new Label(compositeTotalPrazo, SWT.NONE);
		lblValorPrazo.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		lblValorPrazo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorPrazo, true, true);
		lblValorPrazo.setText("R$0,00");
	}

	private void selecionarTabelaPreco(TabelaPreco tabela) {
		// Confirmation is asked only when the note already has items, because their prices may
		// change.
		if (!viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()
				&& !MessageHelper.openConfirm(
						"Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?"))
			return;

		SolicitacaoSenhaDialog cid =
				new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);

		// A password is required only when the company preference asks for it.
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco()
				|| cid.open() == Window.OK) {
			// When tabela is null, the step is still authorized and the screen refreshed, but the
			// price table is left unchanged.
			if (tabela != null)
				viewModel.setarTabelaPreco(tabela);

			// With items, the table is refreshed; an empty note only has its bindings rebuilt.
			if (!viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
				atualizarDadosTabela();
			} else
				initDataBinding();
		}

	}

	public void selecionarTabelaPreco() {
		TabelaPreco selecionado;
		// A customer with linked price tables chooses only from those; otherwise all tables of the
		// logged-in company are offered.
		if (viewModel.getNotaFiscalConsumidor().getDestinatario() != null
				&& !viewModel.getNotaFiscalConsumidor().getDestinatario().getCliforTabelasPreco().isEmpty()) {
			selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(
					viewModel.getNotaFiscalConsumidor().getDestinatario().getCliforTabelasPreco());
		} else
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(
					serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);

		if (selecionado != null)
			selecionarTabelaPreco(selecionado);
	}

	public void abrirDialogDescontoPorProduto(ItemNotaFiscalConsumidor prod) {
		if (!verificaBtnDescontoCancelarItem())
			return;

		if (!VendasHelper.isDescontoAutorizado(viewModel.getNotaFiscalConsumidor()))
			return;

		viewModel.getNotaFiscalConsumidor().setDescontoAutorizado(true);

		LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(BigDecimal.ZERO, true);
		if (dlg.open() == Window.OK) {
			try {
				BigDecimal descontoAnterior = prod.getValorDesconto();
				// The percentage adds to the discount the item already has. For example, a total
				// of 50.00 at 10% adds 5.00, so an existing 2.00 becomes 7.00.
				prod.setValorDesconto(prod.getValorDesconto().add(MoneyHelper.dividir(
						prod.getValorTotal().multiply(dlg.getValor()), MoneyHelper.ONE_HUNDRED)));

				// The previous discount is restored when the new one would push the item below its
				// minimum value.
				if (!viewModel.validarItemValorAbaixoMinimo(prod)) {
					prod.setValorDesconto(descontoAnterior);
				}

				atualizarDadosTabela();
				calcularTotalPago();
				calcularValorTotal();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}

	}

	public void abrirDialogDesconto() {

		if (!verificaBtnDescontoCancelarItem())
			return;

		if (!VendasHelper.isDescontoAutorizado(viewModel.getNotaFiscalConsumidor()))
			return;

		viewModel.getNotaFiscalConsumidor().setDescontoAutorizado(true);

		// Any change due is passed as the starting value of the discount dialog; a zero or
		// negative change passes zero.
		LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(
				(viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0 ? viewModel.getValorTroco() : BigDecimal.ZERO));

		if (dlg.open() == Window.OK) {
			try {

				// The percentage base is the document total plus the current discount, which is
				// the value before any discount.
				VendasHelper.lancarDescontoItem(dlg.getValor(),
						dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL),
						viewModel.getNotaFiscalConsumidor().getValorTotalDocumento()
								.add(viewModel.getNotaFiscalConsumidor().getValorDesconto()),
						viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor(),
						viewModel.getNotaFiscalConsumidor().getValorTotalDocumento());

				// When any item drops below its minimum, every discount is cleared, not only the
				// one just entered, and the payment dialog is not opened.
				if (!viewModel.validarItensValorAbaixoMinimo()) {
					viewModel.zerarDesconto();
					atualizarDadosTabela();
					return;
				}
				viewModel.recalcularValoresNota();
				calcularTotalPago();
				calcularValorTotal();
			} catch (Exception e) {
				log.error(e.getMessage());
				return;
			}

			atualizarDadosTabela();

			abrirFormaPagamento();

			btnSalvar.forceFocus();
		}

	}

	public void novoNFC() {
		// Only answer code 2 goes on to start the new sale; any other answer keeps the current
		// sale.
		if (MessageHelper.openQuestionYesNo(
				"Todos os dados serão perdidos, deseja realmente iniciar uma nova venda?") != 2)

			return;
		viewModel.novaNota();
		viewModel.buscarPreferenciasNota();
		// The change voucher is set to null here, while the field starts as a new instance.
		valeTroco = null;
		atualizarDadosTabela();
		try {
			calcularTotalPago();
			calcularValorTotal();
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		txtDescricaoProduto.setText("");
		txtPrecoUnitario.setText("");
		txtQuantidade.setText("");
		txtSubTotal.setText("");
		txtTotalItens.setText("");
		lblValorJuros.setText("R$0,00");
		lblTroco.setText("R$ 0,00");
		// The cash and credit totals exist on screen only when the credit-price preference is on.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			lblValorVista.setText("R$ 0,00");
			lblValorPrazo.setText("R$ 0,00");
		}

		lblTotalDescontos.setText("R$ 0,00");
		txtCliente.setText("");
		lblLogo.setImage(ImageHelper.getLogoPDV());
		ativarCamposVenda();
		txtProdutoEan.forceFocus();

		verificarFuncoesBotoes();
		btnSalvar.setEnabled(false);
		txtValorTotal.setText("");
		txtCliente.setEnabled(true);
		txtCpfCnpj.setEnabled(true);

		System.gc();
	}

	public void settarVendedor(Funcionario vendedor) {
		txtVendedor.setText(vendedor.getCodigoNome());
	}

	public void abrirFormaPagamento() {

		// If the payment button check fails, the button is enabled again and nothing else happens.
		if (!verificaBtnPagamento()) {
			btnPagamento.setEnabled(true);
			return;
		}

		if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe pelo menos um item para nota antes de efetuar o pagamento!");
			return;
		}

		// Payment form 1 is the credit sale, which requires a customer on the note.
		if (viewModel.getNotaFiscalConsumidor().getFormaPagamento() == 1
				&& viewModel.getNotaFiscalConsumidor().getDestinatario() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Para vendas a prazo é necessário informar o cliente.");
			return;
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && !validarVendaAVistaOuAPrazo()) {
			btnPagamento.setEnabled(true);
			return;
		}

		// The list may be null or hold null entries; both are skipped. Each entry is cast to
		// FormaPagamentoNFC, and a different implementation would throw and end in the outer
		// catch.
		List<IFormaPagamento> iFormasPagto = br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel
				.selecionarFormaPagamento(viewModel.getNotaFiscalConsumidor(), new FormaPagamentoNFC(), false);
		try {

			if (iFormasPagto != null) {
				for (IFormaPagamento iForma : iFormasPagto) {
					FormaPagamentoNFC formaPagto = (FormaPagamentoNFC) iForma;

					if (formaPagto == null)
						continue;

					// A payment form whose discount is not authorized is skipped, but the loop
					// goes on with the remaining forms.
					if (!VendasHelper.isDescontoAutorizado(formaPagto.getDesconto(), viewModel.getNotaFiscalConsumidor())) {
						btnPagamento.setEnabled(true);
						continue;
					}

					if (viewModel.getNotaFiscalConsumidor().getDestinatario() != null) {
						atualizarDadosCliente(viewModel.getNotaFiscalConsumidor().getDestinatario());
						formaPagto.setClifor(viewModel.getNotaFiscalConsumidor().getDestinatario());
					}

					// The form is added before the discount and interest are applied, so a
					// rejected item minimum has to remove it again.
					viewModel.getNotaFiscalConsumidor().getFormasPagamentos().add(formaPagto);
					try {
						VendasHelper.lancarDescontoItem(formaPagto.getDesconto(), false, viewModel.getNotaFiscalConsumidor().getValorTotalNota(),
								viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor());
						viewModel.lancarJuros(formaPagto.getAcrescimo());

						// If any item falls below its minimum value, this form is taken back, all
						// discounts are cleared and the method returns, so later forms in the list
						// are not processed.
						if (!viewModel.validarItensValorAbaixoMinimo()) {
							viewModel.getNotaFiscalConsumidor().getFormasPagamentos().remove(formaPagto);
							viewModel.zerarDesconto();
							tvProdutosVenda.refresh();
							btnPagamento.setEnabled(true);
							return;
						}

						// Sale fields are locked only when the first payment form goes in, not on
						// later ones.
						if (viewModel.getNotaFiscalConsumidor().getFormasPagamentos().size() == 1)
							desativarCamposVenda();
						viewModel.recalcularValoresNota();
						calcularTotalPago();
						calcularValorTotal();

					} catch (Exception e) {
						log.error(e.getMessage());
						btnPagamento.setEnabled(true);
						return;
					}

				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			return;
		}

		atualizarDadosTabela();
		verificarFuncoesBotoes();
		// More than one credit-sale payment form clears the customer from the note and the screen,
		// and the customer button is disabled.
		if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.CREDIARIO,
				viewModel.getNotaFiscalConsumidor().getFormasPagamentos()) > 1) {
			txtCliente.setText("");
			txtCpfCnpj.setText("");
			txtEmail.setText("");
			txtCliente.setEnabled(true);
			txtCpfCnpj.setEnabled(true);
			viewModel.removerClienteNotaFiscal();
			btnInfCliente.setEnabled(false);
			bindingContext.updateTargets();
		}
		btnSalvar.forceFocus();
	}

	/**
	 * True only when the note has source orders and every one of them has payment form 1. No
	 * orders, a null list or any order with another form gives false.
	 */
	public boolean formaOrigemPedido() {
		if (viewModel.getNotaFiscalConsumidor().getPedidos() != null
				&& !viewModel.getNotaFiscalConsumidor().getPedidos().isEmpty()) {
			// Verdadeiro somente se todos os pedidos de origem forem a prazo
			for (Pedido pedido : viewModel.getNotaFiscalConsumidor().getPedidos()) {
				if (pedido.getFormaPagamento() != 1)
					return false;
			}
			return true;
		} else
			return false;
	}

	/**
	 * Runs only while no payment form has been added, so the cash-or-credit choice is asked once
	 * per sale. Returns false when the dialog is cancelled, which makes abrirFormaPagamento stop
	 * and re-enable the payment button.
	 */
	private boolean validarVendaAVistaOuAPrazo() {
		if (viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty()) {
			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog(lblValorVista.getText(), lblValorPrazo.getText(),
					formaOrigemPedido());

			if (dialog.open() != Window.OK) {
				return false;
			}

			// The choice is stored before recalculating so the note totals use the cash or the
			// credit prices.
			viewModel.getNotaFiscalConsumidor().setVendaAPrazo(dialog.isVendaAPrazo());
			// Item values are recomputed only when the note carries a service fee.
			if (viewModel.getNotaFiscalConsumidor().getTaxaServico() != null) {
				atualizarValorItens();
			}

			viewModel.recalcularValoresNota();
		}
		return true;
	}
}
