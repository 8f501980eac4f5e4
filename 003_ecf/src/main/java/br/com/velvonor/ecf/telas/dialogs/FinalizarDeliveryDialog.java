/*
 * A JFace dialog that closes out a delivery order. It lists the delivery's items and payment
 * forms, shows the total value and the item count, and offers buttons to emit an NFC-e or a CF-e
 * SAT (when those modules are present), emit an auxiliary sale, add a payment form, or reprocess
 * the payment. All state sits in one DeliveryViewModel that wraps the Delivery given to the
 * constructor. Each handler calls the view model and then calcularTotais, which rewrites the
 * labels and decides which buttons are enabled. JFace builds the dialog area before the button
 * bar, and the code relies on that order, because calcularTotais reads labels created in the area.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.FormaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * A finishing screen built on the cadastro dialog base; the base's save and delete buttons are
 * hidden and their hooks are empty.
 */
public class FinalizarDeliveryDialog extends VelvonorCadastroDialog {
	/**
	 * Toolkit on the default display, used only to style the totals and payment sections.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TableViewer tvProdutos;
	private Label lblValorTotalConta;
	private Label lblTotalItens;
	private TableViewer tvFormaPagamento;
	private Button btnEmitirAux;
	private Button btnEmitirNFC;
	private Button btnEmitirSAT;
	private Button btnFormaPagameto;
	/**
	 * Single source of truth for the dialog; the tables, labels and buttons all read or change the
	 * delivery through it.
	 */
	private DeliveryViewModel viewModel = new DeliveryViewModel();
	private Button btnReprocessarPagamento;

	/**
	 * Only stores the delivery; no widget exists until JFace calls createDialogArea and
	 * createButtonBar.
	 */
	public FinalizarDeliveryDialog(Delivery delivery) {
		this.viewModel.setDelivery(delivery);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));

		// Items table with fixed size hints (900 by 247) and no grab, so resizing the dialog does
		// not stretch it.
		tvProdutos = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		Table tableItens = tvProdutos.getTable();
		tableItens.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
		tableItens.setTouchEnabled(true);
		tableItens.setLinesVisible(true);
		tableItens.setHeaderVisible(true);
		GridData gdTableItens = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
		gdTableItens.widthHint = 900;
		gdTableItens.heightHint = 247;
		tableItens.setLayoutData(gdTableItens);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
		// The sorter is built only to hook the column; getValue supplies the sort key, here the
		// same EAN or internal code the label shows.
		new TableViewerColumnSorter(tvcCodigo) {

			@Override
			protected Object getValue(Object o) {
				return ((ItemDelivery) o).getProduto().getEanOrCodigoInterno();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((ItemDelivery) element).getProduto().getEanOrCodigoInterno();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setMoveable(true);
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("Código");
		ColumnViewerToolTipSupport.enableFor(tvcCodigo.getViewer());

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {

			@Override
			protected Object getValue(Object o) {
				return ((ItemDelivery) o).getDescricaoComAdicionais();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((ItemDelivery) element).getDescricaoComAdicionais();
			}
		});
		TableColumn tableColumnDescricao = tvcDescricao.getColumn();
		tableColumnDescricao.setMoveable(true);
		tableColumnDescricao.setWidth(302);
		tableColumnDescricao.setText("Descrição");

		// Quantity has no sorter, and a null quantity renders as an empty cell instead of failing.
		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((ItemDelivery) element).getQuantidade() != null
						? ((ItemDelivery) element).getQuantidade().toString() : "";
			}
		});
		TableColumn tableColumnQuantidade = tvcQuantidade.getColumn();
		tableColumnQuantidade.setMoveable(true);
		tableColumnQuantidade.setWidth(55);
		tableColumnQuantidade.setText("Qtde");

		TableViewerColumn tvcVlrUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrUnitario) {

			@Override
			protected Object getValue(Object o) {
				return ((ItemDelivery) o).getValorItem();
			}
		};
		tvcVlrUnitario.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Currency uses the JVM default locale, so the symbol and separators follow the
				// machine's settings.
				return NumberFormat.getCurrencyInstance().format(((ItemDelivery) element).getValorItem());
			}
		});
		TableColumn tableColumnVlrUnitario = tvcVlrUnitario.getColumn();
		tableColumnVlrUnitario.setMoveable(true);
		tableColumnVlrUnitario.setWidth(100);
		tableColumnVlrUnitario.setText("Valor Unitário");

		TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDesconto) {

			@Override
			protected Object getValue(Object o) {
				return ((ItemDelivery) o).getDesconto();
			}
		};
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				return DecimalFormat.getCurrencyInstance().format(item.getDesconto());
			}
		});
		TableColumn tableColumnDesconto = tvcDesconto.getColumn();
		tableColumnDesconto.setMoveable(true);
		tableColumnDesconto.setWidth(70);
		tableColumnDesconto.setText("Desconto");

		// Unlike the other item columns, surcharge and delivery fee are not movable, and they
		// render blank for any element that is not an ItemDelivery.
		TableViewerColumn tvcAcrescimos = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcAcrescimos.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					return NumberFormat.getCurrencyInstance().format(item.getAcrescimo());
				}
				return "";
			}
		});
		TableColumn tblclmnJurosAcrescimo = tvcAcrescimos.getColumn();
		tblclmnJurosAcrescimo.setWidth(100);
		tblclmnJurosAcrescimo.setText("Acréscimo");

		TableViewerColumn tvcTaxaEntrega = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcTaxaEntrega.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					return NumberFormat.getCurrencyInstance().format(item.getValorTaxa());
				}
				return "";
			}
		});
		TableColumn tblclmnTaxaEntrega = tvcTaxaEntrega.getColumn();
		tblclmnTaxaEntrega.setWidth(100);
		tblclmnTaxaEntrega.setText("Taxa entrega");

		TableViewerColumn tvcVlrTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrTotal) {

			@Override
			protected Object getValue(Object o) {
				return ((ItemDelivery) o).getValorTotal();
			}
		};
		tvcVlrTotal.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				// A null line total shows blank; the discount and unit value columns have no such
				// guard.
				return item.getValorTotal() != null ? DecimalFormat.getCurrencyInstance().format(item.getValorTotal())
						: "";
			}
		});
		TableColumn tableColumnVlrTotal = tvcVlrTotal.getColumn();
		tableColumnVlrTotal.setMoveable(true);
		tableColumnVlrTotal.setWidth(100);
		tableColumnVlrTotal.setText("Valor Total");

		tvProdutos.setInput(viewModel.getDelivery().getProdutos());

		// Empty label used as a spacer row between the items table and the totals.
		new Label(area, SWT.NONE);

		Composite compositeTotalizadores = new Composite(area, SWT.NONE);
		// Three columns: total value, item count, and the payment section, which spans two rows.
		compositeTotalizadores.setLayout(new GridLayout(3, false));
		GridData gdCompositeTotalizadores = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		gdCompositeTotalizadores.heightHint = 163;
		compositeTotalizadores.setLayoutData(gdCompositeTotalizadores);
		formToolkit.adapt(compositeTotalizadores);
		formToolkit.paintBordersFor(compositeTotalizadores);

		Section sctnValorTotal = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnValorTotal.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gdSctnValorTotal = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdSctnValorTotal.widthHint = 223;
		sctnValorTotal.setLayoutData(gdSctnValorTotal);
		formToolkit.paintBordersFor(sctnValorTotal);
		sctnValorTotal.setText("VALOR TOTAL");

		Composite compositeTotalizador = formToolkit.createComposite(sctnValorTotal, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizador);
		sctnValorTotal.setClient(compositeTotalizador);
		compositeTotalizador.setLayout(new GridLayout(1, false));

		lblValorTotalConta = new Label(compositeTotalizador, SWT.NONE);
		GridData gdLblValorTotalConta = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLblValorTotalConta.widthHint = 154;
		lblValorTotalConta.setLayoutData(gdLblValorTotalConta);
		lblValorTotalConta.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		// Initial text only; calcularTotais rewrites it once the button bar exists.
		lblValorTotalConta.setText(NumberFormat.getCurrencyInstance().format(viewModel.getDelivery().getValorTotal()));
		formToolkit.adapt(lblValorTotalConta, true, true);

		Section sctnTotalItens = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTotalItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		sctnTotalItens.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnTotalItens.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTotalItens);
		sctnTotalItens.setText("TOTAL DE ITENS");

		Composite compositeTotalItens = formToolkit.createComposite(sctnTotalItens, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalItens);
		sctnTotalItens.setClient(compositeTotalItens);
		compositeTotalItens.setLayout(new GridLayout(1, false));

		lblTotalItens = new Label(compositeTotalItens, SWT.NONE);
		GridData gdLblTotalPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblTotalPago.widthHint = 154;
		lblTotalItens.setLayoutData(gdLblTotalPago);
		// Counts item lines, not summed quantities; three lines of 2 units each show 3.
		lblTotalItens.setText(String.valueOf(viewModel.getDelivery().getProdutos().size()));
		lblTotalItens.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTotalItens, true, true);

		Section sctnPagamento = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		// Vertical span of 2 puts the payment table beside two rows; the two empty labels added
		// after it fill the two free cells of the second row.
		GridData gdSctnPagamento = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2);
		gdSctnPagamento.widthHint = 334;
		gdSctnPagamento.heightHint = 125;
		sctnPagamento.setLayoutData(gdSctnPagamento);
		formToolkit.paintBordersFor(sctnPagamento);
		sctnPagamento.setText("Formas de pagamento");

		Composite compositePagamento = formToolkit.createComposite(sctnPagamento, SWT.NONE);
		formToolkit.paintBordersFor(compositePagamento);
		sctnPagamento.setClient(compositePagamento);
		compositePagamento.setLayout(new GridLayout(1, false));

		tvFormaPagamento = new TableViewer(compositePagamento, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableFormaPagamento = tvFormaPagamento.getTable();
		tableFormaPagamento.setLinesVisible(true);
		tableFormaPagamento.setHeaderVisible(true);
		tableFormaPagamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableFormaPagamento);
		tvFormaPagamento.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		tvcForma.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((IFormaPagamento) element).getDescricaoForma();
			}
		});
		TableColumn tblclmnForma = tvcForma.getColumn();
		tblclmnForma.setWidth(132);
		tblclmnForma.setText("Forma");

		TableViewerColumn tvcValor = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return DecimalFormat.getCurrencyInstance().format(((IFormaPagamento) element).getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(150);
		tblclmnValor.setText("Valor");

		// Right-click menu on the payment table, holding the only way to remove a payment form.
		Menu menuForma = new Menu(tableFormaPagamento);
		tableFormaPagamento.setMenu(menuForma);

		MenuItem mntmRemoverForma = new MenuItem(menuForma, SWT.NONE);
		mntmRemoverForma.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SelectionHelper yields null when nothing is selected, so the menu item then does
				// nothing.
				FormaPagamentoDelivery forma = (FormaPagamentoDelivery) SelectionHelper
						.getObject(tvFormaPagamento.getSelection());
				if (forma != null) {
					// Order matters: remove the form, recompute totals, reset the total to the
					// cash (à vista) value, persist, and only then refresh the table and the
					// enabled state of the buttons.
					viewModel.getDelivery().getFormasPagamento().remove(forma);
					viewModel.atualizarTotais();
					viewModel.getDelivery().setValorTotal(viewModel.getDelivery().getValorTotalAVista());
					viewModel.salvar();
					tvFormaPagamento.refresh();
					calcularTotais();
				}
			}
		});
		mntmRemoverForma.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverForma.setText("Remover forma de pagamento");

		new Label(compositeTotalizadores, SWT.NONE);
		new Label(compositeTotalizadores, SWT.NONE);

		tvProdutos.setInput(viewModel.getDelivery().getProdutos());
		setInputRefreshFormasPagamento();

		// Hides the base dialog's save and delete actions; finishing happens only through the
		// buttons in createButtonBar.
		setShowSalvar(false);
		setShowExcluir(false);
		return area;
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window drops pending entity changes, including payment forms already saved
		// through viewModel.salvar; leaving through okPressed does not pass through here.
		EntityManagerHelper.revertChanges();
		super.handleShellCloseEvent();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Custom bar of six equal-width columns replaces the standard buttons; it returns parent
		// rather than the new composite.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(6, true));

		// The NFC-e button exists only with this module, so btnEmitirNFC stays null otherwise and
		// every later use is guarded.
		if (ModuloHelper.containsNotaFiscalConsumidor()) {
			btnEmitirNFC = new Button(composite, SWT.NONE);
			btnEmitirNFC.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A failed description check returns without an error message here, unlike the
					// payment check below.
					if (!viewModel.validaDescricao()) {
						return;
					}

					if (!viewModel.validarPagamentoEmissao()) {
						setErrorMessage("Valor do pagamento difere do valor total dos itens");
						return;
					}

					// The flag passed is the negation of the company preference: when movement
					// after settlement is on, emission gets false.
					IStatus status = viewModel
							.emitirNFCe(!PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto());
					// The dialog closes only on an OK status; any other status leaves it open so
					// the user can act again.
					if (status.isOK()) {
						okPressed();
					}
				}
			});
			GridData btnEmitiNFCGrid = new GridData(SWT.FILL, SWT.CENTER, false, true);
			btnEmitirNFC.setLayoutData(btnEmitiNFCGrid);
			btnEmitirNFC.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/nfc/nfceLogo32.png"));
			btnEmitirNFC.setText("NFC-e");
		}

		// Same flow as NFC-e but calls emitirCFeSAT; btnEmitirSAT stays null without the SAT
		// module.
		if (ModuloHelper.containsCupomFiscalSAT()) {
			btnEmitirSAT = new Button(composite, SWT.NONE);
			btnEmitirSAT.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!viewModel.validaDescricao()) {
						return;
					}

					if (!viewModel.validarPagamentoEmissao()) {
						setErrorMessage("Valor do pagamento difere do valor total dos itens");
						return;
					}

					IStatus status = viewModel
							.emitirCFeSAT(!PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto());
					if (status.isOK()) {
						okPressed();
					}

				}
			});
			GridData btnEmitirSATGrid = new GridData(SWT.FILL, SWT.CENTER, false, true);
			btnEmitirSAT.setLayoutData(btnEmitirSATGrid);
			btnEmitirSAT.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/sat/cfeSatLogo32.png"));
			btnEmitirSAT.setText("CF-e SAT");
		}

		btnEmitirAux = new Button(composite, SWT.NONE);
		btnEmitirAux.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The auxiliary sale skips the description check that both fiscal buttons run
				// first.
				if (!viewModel.validarPagamentoEmissao()) {
					setErrorMessage("Valor do pagamento difere do valor total dos itens");
					return;
				}

				IStatus status = viewModel
						.emitirAuxiliarVenda(!PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto());
				if (status.isOK()) {
					okPressed();
				}
			}
		});
		GridData btnEmitiAuxGrid = new GridData(SWT.FILL, SWT.CENTER, false, true);
		btnEmitirAux.setLayoutData(btnEmitiAuxGrid);
		btnEmitirAux.setText("Auxiliar venda");
		btnEmitirAux.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/venda/pdv32.png"));

		btnFormaPagameto = new Button(composite, SWT.NONE);
		btnFormaPagameto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarFormaPagamento();
			}
		});
		GridData btnFormaGrid = new GridData(SWT.FILL, SWT.CENTER, false, true);
		btnFormaPagameto.setLayoutData(btnFormaGrid);
		btnFormaPagameto.setText("Forma Pagamento");
		btnFormaPagameto.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/venda/money32.png"));

		btnReprocessarPagamento = new Button(composite, SWT.NONE);
		btnReprocessarPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!viewModel.validarPagamentoEmissao()) {
					setErrorMessage("Valor do pagamento difere do valor total dos itens");
					return;
				}

				// Reprocessing takes no preference flag, and on success it notifies the user
				// before closing.
				IStatus status = viewModel.reprocessarPagamento();
				if (status.isOK()) {
					NotifierHelper.notifySuccess("Salvo com sucesso", "O reprocessamento foi efetuado com sucesso.");
					okPressed();
				}
			}
		});
		GridData btnReprocessarPagamentoGrid = new GridData(SWT.FILL, SWT.CENTER, false, true);
		btnReprocessarPagamento.setLayoutData(btnReprocessarPagamentoGrid);
		btnReprocessarPagamento.setText("Reprocessar pagamento");
		btnReprocessarPagamento
				.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/venda/money32.png"));
		// Runs here rather than in createDialogArea because it enables buttons that only exist
		// from this point on.
		calcularTotais();
		return parent;
	}

	/**
	 * Adds a payment form. If the company prices term sales separately, the user first chooses
	 * cash or term, and cancelling that choice aborts before any form dialog opens.
	 */
	private void selecionarFormaPagamento() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			if (!validarVendaAVistaOuAPrazo()) {
				return;
			}
		}

		// After the form dialog, totals are recomputed before saving, so the persisted delivery
		// carries the updated totals.
		viewModel.abrirFormaPagamento();
		calcularTotais();
		viewModel.salvar();
		setInputRefreshFormasPagamento();
		tvProdutos.refresh();
		// The payment button stays enabled only while payment and total still differ; once they
		// match it turns off.
		btnFormaPagameto.setEnabled(!viewModel.validarPagamentoEmissao());
		// the NFC-e button only exists when that module is available
		if (btnEmitirNFC != null) {
			btnEmitirNFC.forceFocus();
		}
	}

	/**
	 * Refreshes the two labels and the enabled state of every button. With a note already
	 * generated in advance, only reprocessing can be enabled, and only when payment matches;
	 * otherwise reprocessing is off and each emission button is enabled exactly when payment
	 * matches.
	 */
	private void calcularTotais() {
		viewModel.atualizarTotais();

		// Default-locale number format, so 1234 lines would show grouped, such as 1,234 or 1.234
		// depending on locale.
		lblTotalItens.setText(NumberFormat.getInstance().format(viewModel.getDelivery().getProdutos().size()));
		// Shows the delivery's current total, cash or term, the same value first set in
		// createDialogArea.
		lblValorTotalConta.setText(NumberFormat.getCurrencyInstance().format(viewModel.getDelivery().getValorTotal()));
		btnFormaPagameto.setEnabled(!viewModel.validarPagamentoEmissao());

		if (viewModel.getDelivery().isGeradoNotaAntecipadamente()) {
			btnReprocessarPagamento.setEnabled(viewModel.validarPagamentoEmissao());
			btnEmitirAux.setEnabled(false);
			// The module check guards a button that was never created without the module; skipping
			// it would throw a NullPointerException.
			if (ModuloHelper.containsNotaFiscalConsumidor()) {
				btnEmitirNFC.setEnabled(false);
			}

			if (ModuloHelper.containsCupomFiscalSAT()) {
				btnEmitirSAT.setEnabled(false);
			}
		} else {
			btnReprocessarPagamento.setEnabled(false);
			btnEmitirAux.setEnabled(viewModel.validarPagamentoEmissao());
			if (ModuloHelper.containsNotaFiscalConsumidor()) {
				btnEmitirNFC.setEnabled(viewModel.validarPagamentoEmissao());
			}

			if (ModuloHelper.containsCupomFiscalSAT()) {
				btnEmitirSAT.setEnabled(viewModel.validarPagamentoEmissao());
			}
		}

	}

	private void setInputRefreshFormasPagamento() {
		// Setting the input again, rather than only refreshing, makes the table follow the
		// delivery's current list even if that list was replaced.
		tvFormaPagamento.setInput(viewModel.getDelivery().getFormasPagamento());
		tvFormaPagamento.refresh();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed start size, a little wider than the 900-pixel items table.
		return new Point(950, 615);
	}

	@Override
	public String getTitleDialog() {
		return "Finalizar delivery";
	}

	@Override
	public String getMessageDialog() {
		return "Adicione a forma de pagamento e como deseja finalizar o delivery";
	}

	@Override
	public Image getImageDialog() {
		// No header image for this dialog.
		return null;
	}

	/**
	 * Deletion is not offered here; the base hook does nothing.
	 */
	@Override
	protected void excluirDesativarRegistro() {
	}

	/**
	 * No data binding; the widgets are filled by hand from the view model.
	 */
	@Override
	protected DataBindingContext initDataBinding() {
		return null;
	}

	/**
	 * Saving goes through viewModel.salvar in the handlers, not through this base hook.
	 */
	@Override
	protected void salvarRegistro() {
	}

	/**
	 * Exposes the auxiliary sale button so other code can reach it, for example to change its
	 * state.
	 */
	public Button getBtnEmitirAux() {
		return btnEmitirAux;
	}

	public void setBtnEmitirAux(Button btnEmitirAux) {
		this.btnEmitirAux = btnEmitirAux;
	}

	/**
	 * Asks for cash or term only while the delivery has no payment forms yet; once any form
	 * exists, it returns true without asking, so the choice is made once.
	 */
	private boolean validarVendaAVistaOuAPrazo() {
		if (viewModel.getDelivery().getFormasPagamento().isEmpty()) {
			// Both totals are shown as "R$ " followed by the value formatted to 2 decimals, for
			// example a cash total of 100 and a term total of 105.5 appear with two decimals each.
			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog(
					new StringBuilder("R$ ").append(FormatterHelper.getBigDecimalValueFormatter(2).format(viewModel.getDelivery().getValorTotalAVista())).toString(),
					new StringBuilder("R$ ").append(FormatterHelper.getBigDecimalValueFormatter(2).format(viewModel.getDelivery().getValorTotalPrazo())).toString(), false);
			// Cancel returns false, and selecionarFormaPagamento then stops before opening the
			// form dialog.
			if (dialog.open() != Window.OK) {
				return false;
			} else {
				// The chosen mode is stored and the total recomputed from it, so the form dialog
				// that opens next sees the cash or term total.
				viewModel.getDelivery().setVendaAPrazo(dialog.isVendaAPrazo());
				viewModel.getDelivery().atualizarValorTotal();
			}
		}
		return true;
	}
}
