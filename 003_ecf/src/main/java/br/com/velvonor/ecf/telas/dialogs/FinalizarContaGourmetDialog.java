/*
 * Runs the dialog that closes an account. It lists the items to be settled, shows running totals
 * and takes payment forms, discounts and surcharges until the amount paid covers the items. The
 * account, its items, its payment list and every total live in one view model that all methods
 * read and write. `calcularTotalPago` rebuilds every total from the payment list, the account's
 * advance payments and the items. It then calls `calcularTroco`, which works out the change or the
 * remaining balance and turns the emission buttons on or off. JFace builds the dialog area before
 * the button bar, so the labels exist before the first recalculation at the end of
 * `createButtonBar`, which also needs the buttons.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FinalizarContaGourmetViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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
 * Based on a registration dialog, but saving and deleting are hidden and their hooks are empty.
 * The result is reported by closing with OK after a successful emission, plus the `isAuxilar`
 * flag.
 */
public class FinalizarContaGourmetDialog extends VelvonorCadastroDialog {
	
	/**
	 * Bound to the default display and used to give the sections, composites, labels and buttons
	 * the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TableViewer tvProdutos;
	private Label lblValorTotalConta;
	private Label lblTotalPago;
	private TableViewer tvFormaPagamento;
	private Button btnEmitirAux;
	private Button btnEmitirNFC;
	private Button btnEmitirSAT;
	private Button btnFormaPagameto;
	private Label lblJurosAcrescimo;
	private Section sctnTroco;
	private Label lblTroco;
	/**
	 * Set to true only after an auxiliary sale emission succeeds, just before the dialog closes
	 * with OK, so the caller can tell which kind of emission closed it.
	 */
	private boolean isAuxilar = false;
	private boolean isNFC = false;
	/**
	 * Shared state for every method here: the account, the selected items, the items to settle,
	 * the dialog's payment forms and the totals computed below.
	 */
	private FinalizarContaGourmetViewModel viewModel;
	private Button btnDesconto;
	private Label lblValorDesconto;
	private Button btnRemoverDescontos;
	private Label lblTaxaServico;
	private Button btnAcrescimo;

	/**
	 * Builds the view model from the account before any widget exists. The result of
	 * `getProdutosAtivos` is not used here.
	 */
	public FinalizarContaGourmetDialog(ContaGourmet contaGourmet, List<ItemContaGourmet> itensSelecionados) {
		this.viewModel = new FinalizarContaGourmetViewModel(contaGourmet);
		viewModel.setItensSelecionados(itensSelecionados);
		viewModel.getProdutosAtivos();
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		// =======================================================================================================================================
		// **********************************************************************************************
		// Composite principal e Tabela itens
		// **********************************************************************************************
		// Composite
		Composite area = (Composite) super.createDialogArea(parent);
		// The item table and the totals composite each take a whole row, so they sit one above the
		// other.
		area.setLayout(new GridLayout(2, false));
		
		// Tabela de itens
		tvProdutos = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
		// `ArrayContentProvider` shows whatever list is given to `setInput`; the table's input is
		// set near the end of `createDialogArea` from `getItensBaixar`.
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		Table tableItens = tvProdutos.getTable();
		tableItens.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
		tableItens.setTouchEnabled(true);
		tableItens.setLinesVisible(true);
		tableItens.setHeaderVisible(true);
		// The fixed width and height hints keep the item table the same size however many rows it
		// holds.
		GridData gdTableItens = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdTableItens.widthHint = 859;
		gdTableItens.heightHint = 247;
		tableItens.setLayoutData(gdTableItens);

		// *********
		// Código
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
		// The anonymous sorter hooks itself onto the column when it is created; `getValue`
		// supplies the sort key. Quantity, unit, surcharge and status have no sorter, so their
		// headers do not sort.
		new TableViewerColumnSorter(tvcCodigo) {
			protected Object getValue(Object o) {
				return ((ItemContaGourmet) o).getProduto().getEanOrCodigoInterno();
			}
		};
		// Each item column follows the same pattern: the text is colored by the item's status, and
		// the tooltip comes from `ContaGourmetViewModel.getMensagemToolTipItem`.
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				return (item.getProduto().getEanOrCodigoInterno());
			}
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setMoveable(true);
		tblclmnCodigo.setWidth(90);
		tblclmnCodigo.setText("Código");
		// Enabling tooltip support once on the viewer makes `getToolTipText` work in every column
		// of this table, not just this one.
		ColumnViewerToolTipSupport.enableFor(tvcCodigo.getViewer());
		
		// *********
		// Descrição
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			protected Object getValue(Object o) {
				return ((ItemContaGourmet) o).getDescricaoComAdicionais();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				return (item.getDescricaoComAdicionais());
			}
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
			}
		});
		TableColumn tableColumnDescricao = tvcDescricao.getColumn();
		tableColumnDescricao.setMoveable(true);
		tableColumnDescricao.setWidth(215);
		tableColumnDescricao.setText("Descrição");

		// *********
		// Quantidade
		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// A null quantity shows as a blank cell instead of failing on `toString`.
				return (((ItemContaGourmet) element).getQuantidade() != null) ? ((ItemContaGourmet) element).getQuantidade().toString() : "";
			}
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
			}
		});
		TableColumn tableColumnQuantidade = tvcQuantidade.getColumn();
		tableColumnQuantidade.setMoveable(true);
		tableColumnQuantidade.setWidth(55);
		tableColumnQuantidade.setText("Qtde");

		// *********
		// Unidade
		TableViewerColumn tvcUnidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcUnidade.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// The chain reads the product's commercial unit, so each item needs a product with
				// a unit of measure.
				return ((ItemContaGourmet) element).getProduto().getUnidadeMedidaComercial().getSigla();
			}
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
			}
		});
		TableColumn tableColumnUnidade = tvcUnidade.getColumn();
		tableColumnUnidade.setMoveable(true);
		tableColumnUnidade.setWidth(40);
		tableColumnUnidade.setText("Unid");

		// *********
		// Valor Unitário
		TableViewerColumn tvcVlrUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrUnitario) {
			protected Object getValue(Object o) {
				return (((ItemContaGourmet) o)).getValorItem();
			}
		};
		tvcVlrUnitario.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				// `NumberFormat.getCurrencyInstance()` uses the JVM's default locale for the
				// symbol and separators, here and in every money cell and label below.
				return NumberFormat.getCurrencyInstance().format(item.getValorItem());
			}
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
			}
		});
		TableColumn tableColumnVlrUnitario = tvcVlrUnitario.getColumn();
		tableColumnVlrUnitario.setMoveable(true);
		tableColumnVlrUnitario.setWidth(100);
		tableColumnVlrUnitario.setText("Valor Unitário");

		// *********
		// Desconto
		TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDesconto) {
			protected Object getValue(Object o) {
				return ((ItemContaGourmet) o).getDesconto();
			}
		};
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				return NumberFormat.getCurrencyInstance().format(item.getDesconto());
			}
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
			}
		});
		TableColumn tableColumnDesconto = tvcDesconto.getColumn();
		tableColumnDesconto.setMoveable(true);
		tableColumnDesconto.setWidth(70);
		tableColumnDesconto.setText("Desconto");

		// *********
		// Juros - Acrescimos
		TableViewerColumn tvcAcrescimos = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Shows the item's surcharge and interest as one amount; for example, an acréscimo of 2.00
		// and juros of 1.50 display as 3.50. This is the only column whose provider checks the
		// element type and returns empty text or null for anything else.
		tvcAcrescimos.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if (element instanceof ItemContaGourmet) {
					ItemContaGourmet item = (ItemContaGourmet) element;
					return NumberFormat.getCurrencyInstance().format(item.getAcrescimo().add(item.getJuros()));
				}else {
					return "";
				}

			}
			public Color getForeground(Object element) {
				if (element instanceof ItemContaGourmet) {
					return ((ItemContaGourmet) element).getStatus().getCor();
				}
				return null;
			}
			public String getToolTipText(Object element) {
				if (element instanceof ItemContaGourmet) {
					return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
				}
				return null;
			}
		});
		// Unlike the other item columns, this one is not set as moveable.
		TableColumn tblclmnJurosAcrescimo = tvcAcrescimos.getColumn();
		tblclmnJurosAcrescimo.setWidth(80);
		tblclmnJurosAcrescimo.setText("Acréscimo");
		
		
		// *********
		// Valor Total
		TableViewerColumn tvcVlrTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrTotal) {
			protected Object getValue(Object o) {
				return ((ItemContaGourmet) o).getValorTotal();
			}
		};
		tvcVlrTotal.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				// A null total shows as a blank cell; the sort key for this column is the same
				// `getValorTotal`.
				return (item.getValorTotal() != null) ? NumberFormat.getCurrencyInstance().format(item.getValorTotal()) : "";
			}
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
			}
		});
		TableColumn tableColumnVlrTotal = tvcVlrTotal.getColumn();
		tableColumnVlrTotal.setMoveable(true);
		tableColumnVlrTotal.setWidth(100);
		tableColumnVlrTotal.setText("Valor Total");		
		
		// *********
		// Status
		TableViewerColumn tvcStatus = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				return item.getStatus().getDescricao();
			}
			// The status column shows both the status icon and its description.
			public Image getImage(Object element) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				return item.getStatus().getImagem();
			}
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
			}
		});
		TableColumn tableColumnStatus = tvcStatus.getColumn();
		tableColumnStatus.setMoveable(true);
		tableColumnStatus.setWidth(115);
		tableColumnStatus.setText("Status");
		
		// ************************************************************************************************************
		// Composite Totalizadores
		// ************************************************************************************************************
		Composite compositeTotalizadores = new Composite(area, SWT.NONE);
		// Four columns: the payment section spans two rows. The first row holds total, discounts,
		// interest and payment. On the second row, service fee, total paid and change fill columns
		// one to three beside the payment section.
		compositeTotalizadores.setLayout(new GridLayout(4, false));
		GridData gdCompositeTotalizadores = new GridData(SWT.FILL, SWT.CENTER, false, true, 5, 1);
		gdCompositeTotalizadores.heightHint = 163;
		compositeTotalizadores.setLayoutData(gdCompositeTotalizadores);
		formToolkit.adapt(compositeTotalizadores);
		formToolkit.paintBordersFor(compositeTotalizadores);

		// *********
		// Totalizador Conta
		Section sctnTotalConta = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTotalConta.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gdGrpTotal = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdGrpTotal.widthHint = 223;
		sctnTotalConta.setLayoutData(gdGrpTotal);
		formToolkit.paintBordersFor(sctnTotalConta);
		sctnTotalConta.setText("TOTAL DA CONTA");

		Composite compositeTotalizador = formToolkit.createComposite(sctnTotalConta, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizador);
		sctnTotalConta.setClient(compositeTotalizador);
		compositeTotalizador.setLayout(new GridLayout(1, false));

		lblValorTotalConta = new Label(compositeTotalizador, SWT.NONE);
		GridData gdLblValorTotalConta = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLblValorTotalConta.widthHint = 154;
		lblValorTotalConta.setLayoutData(gdLblValorTotalConta);
		lblValorTotalConta.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		// Shows the view model's item total when the dialog opens; `calcularTotalPago` recomputes
		// and overwrites it once the button bar is built.
		lblValorTotalConta.setText(NumberFormat.getCurrencyInstance().format(viewModel.getVlrTotalItens()));
		formToolkit.adapt(lblValorTotalConta, true, true);

		// *********
		// Totalizador Desconto
		Section sctnDescontos = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnDescontos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		sctnDescontos.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW));
		sctnDescontos.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnDescontos);
		sctnDescontos.setText("DESCONTOS");

		Composite compositeDescontos = new Composite(sctnDescontos, SWT.NONE);
		formToolkit.adapt(compositeDescontos);
		formToolkit.paintBordersFor(compositeDescontos);
		sctnDescontos.setClient(compositeDescontos);
		compositeDescontos.setLayout(new GridLayout(1, false));

		lblValorDesconto = new Label(compositeDescontos, SWT.NONE);
		lblValorDesconto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// The "R$ 0,00" texts on these labels are placeholders that `calcularTotalPago` replaces.
		lblValorDesconto.setText("R$ 0,00");
		lblValorDesconto.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblValorDesconto, true, true);

		// The button's parent is the section itself, as `setTextClient` requires, so it appears in
		// the section's title bar.
		btnRemoverDescontos = new Button(sctnDescontos, SWT.NONE);
		formToolkit.adapt(btnRemoverDescontos, true, true);
		btnRemoverDescontos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sets every selected item's discount to zero, then recalculates and refreshes.
				limparDescontos();
			}
		});
		sctnDescontos.setTextClient(btnRemoverDescontos);
		btnRemoverDescontos.setToolTipText("Remover descontos");
		btnRemoverDescontos.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// *********
		// Totalizador Juros
		Section sctnJuros = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		GridData gdSctnJuros = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnJuros.heightHint = 76;
		sctnJuros.setLayoutData(gdSctnJuros);
		sctnJuros.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		sctnJuros.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnJuros);
		sctnJuros.setText("JUROS + ACRÉSCIMOS");

		Composite compositeJuros = formToolkit.createComposite(sctnJuros, SWT.NONE);
		formToolkit.paintBordersFor(compositeJuros);
		sctnJuros.setClient(compositeJuros);
		compositeJuros.setLayout(new GridLayout(1, false));

		lblJurosAcrescimo = new Label(compositeJuros, SWT.NONE);
		GridData gdlblJurosAcrescimo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdlblJurosAcrescimo.widthHint = 145;
		lblJurosAcrescimo.setLayoutData(gdlblJurosAcrescimo);
		lblJurosAcrescimo.setText("R$ 0,00");
		lblJurosAcrescimo.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblJurosAcrescimo, true, true);

		// *********
		// Totalizador Pagamentos
		Section sctnPagamento = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		GridData gdSctnPagamento = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2);
		gdSctnPagamento.widthHint = 290;
		gdSctnPagamento.heightHint = 125;
		sctnPagamento.setLayoutData(gdSctnPagamento);
		formToolkit.paintBordersFor(sctnPagamento);
		sctnPagamento.setText("Pagamento");

		Composite compositePagamento = formToolkit.createComposite(sctnPagamento, SWT.NONE);
		formToolkit.paintBordersFor(compositePagamento);
		sctnPagamento.setClient(compositePagamento);
		compositePagamento.setLayout(new GridLayout(1, false));

		// Tabela formas de pagamento
		tvFormaPagamento = new TableViewer(compositePagamento, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableFormaPagamento = tvFormaPagamento.getTable();
		tableFormaPagamento.setLinesVisible(true);
		tableFormaPagamento.setHeaderVisible(true);
		GridData gdTableFormaPagamento = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		tableFormaPagamento.setLayoutData(gdTableFormaPagamento);
		formToolkit.paintBordersFor(tableFormaPagamento);
		tvFormaPagamento.setContentProvider(ArrayContentProvider.getInstance());
		// The input is the view model's own list, so adding to or removing from it followed by
		// `refresh` is enough to update the table.
		tvFormaPagamento.setInput(viewModel.getFormasPagamento());

		// *****
		// Forma
		TableViewerColumn tvcForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		tvcForma.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				IFormaPagamento forma = (IFormaPagamento) element;
				return forma.getForma().getDescricaoForma();
			}

			public Image getImage(Object element) {
				IFormaPagamento forma = (IFormaPagamento) element;
				return FormaPagamentoViewModel.getImageFormaPagamento(forma.getForma());
			}

		});
		TableColumn tblclmnForma = tvcForma.getColumn();
		tblclmnForma.setWidth(130);
		tblclmnForma.setText("Forma");

		// *****
		// Valor
		TableViewerColumn tvcValor = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				IFormaPagamento forma = (IFormaPagamento) element;
				return NumberFormat.getCurrencyInstance().format(forma.getValor());
			}

		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(130);
		tblclmnValor.setText("Valor");
		
		// Menu da tabela de formas de pagamento
		Menu menuForma = new Menu(tableFormaPagamento);
		tableFormaPagamento.setMenu(menuForma);
		
		MenuItem mntmRemoverForma = new MenuItem(menuForma, SWT.NONE);
		mntmRemoverForma.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The cast assumes the table only holds `FormaPagamentoContaGourmet` objects. The
				// null check makes the menu item do nothing when the helper returns no object.
				FormaPagamentoContaGourmet forma = (FormaPagamentoContaGourmet) SelectionHelper.getObject(tvFormaPagamento.getSelection());
				if (forma != null) {
					// Removes the form from the dialog's list and from the account's list.
					// `removeAll` with a singleton removes every copy, since
					// `selecionarFormaPagamento` adds the whole dialog list to the account on each
					// call.
					viewModel.getFormasPagamento().remove(forma);
					viewModel.getContaGourmet().getFormasPagamentos().removeAll(Collections.singleton(forma));
					// Reverses the surcharge this form added when it was chosen; a form with an
					// acréscimo of 5.00 passes -5.00 to `lancarJuros`.
					viewModel.lancarJuros(forma.getAcrescimo().negate());
					// Totals are recomputed before both tables refresh, so items and payments show
					// the new values.
					calcularTotalPago();
					tvProdutos.refresh();
					tvFormaPagamento.refresh();
					// The add-payment button is enabled again whenever `validarPagamentoEmissao`
					// no longer passes, and it then takes focus.
					btnFormaPagameto.setEnabled(!viewModel.validarPagamentoEmissao());
					if (btnFormaPagameto.isEnabled()) {
						btnFormaPagameto.forceFocus();
					}
				}
			}
		});
		mntmRemoverForma.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverForma.setText("Remover");
		
		// *********
		// Taxa Serviço
		Section sctnTaxaServico = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTaxaServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		// Plain RGB values give this section title an orange color.
		sctnTaxaServico.setForeground(SWTResourceManager.getColor(255, 165, 0));
		sctnTaxaServico.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTaxaServico);
		sctnTaxaServico.setText("TAXA DE SERVIÇO");

		Composite compositeTaxaServico = new Composite(sctnTaxaServico, SWT.NONE);
		formToolkit.adapt(compositeTaxaServico);
		formToolkit.paintBordersFor(compositeTaxaServico);
		sctnTaxaServico.setClient(compositeTaxaServico);
		compositeTaxaServico.setLayout(new GridLayout(1, false));

		lblTaxaServico = new Label(compositeTaxaServico, SWT.NONE);
		lblTaxaServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblTaxaServico.setText("R$ 0,00");
		lblTaxaServico.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTaxaServico, true, true);

		// *********
		// Total Pago
		Section sctnTotalPago = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		sctnTotalPago.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnTotalPago.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTotalPago);
		sctnTotalPago.setText("TOTAL PAGO");

		Composite compositeTotalPago = formToolkit.createComposite(sctnTotalPago, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalPago);
		sctnTotalPago.setClient(compositeTotalPago);
		compositeTotalPago.setLayout(new GridLayout(1, false));

		lblTotalPago = new Label(compositeTotalPago, SWT.NONE);
		GridData gdLblTotalPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblTotalPago.widthHint = 154;
		lblTotalPago.setLayoutData(gdLblTotalPago);
		// Shows the paid total held by the view model at creation; `calcularTotalPago` later
		// replaces it.
		lblTotalPago.setText(NumberFormat.getCurrencyInstance().format(viewModel.getVlrTotalPago()));
		lblTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTotalPago, true, true);

		// *********
		// Troco
		sctnTroco = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTroco.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		sctnTroco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		sctnTroco.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTroco);
		sctnTroco.setText("TROCO");

		Composite compositeTroco = formToolkit.createComposite(sctnTroco, SWT.NONE);
		formToolkit.paintBordersFor(compositeTroco);
		sctnTroco.setClient(compositeTroco);
		compositeTroco.setLayout(new GridLayout(1, false));

		lblTroco = new Label(compositeTroco, SWT.NONE);
		GridData gdLblTroco = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdLblTroco.widthHint = 156;
		lblTroco.setLayoutData(gdLblTroco);
		lblTroco.setText("R$ 0,00");
		lblTroco.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTroco, true, true);
		// ************************************************************************************************************
		// Final Composite Totalizadores
		// ************************************************************************************************************

		// =======================================================================================================================================
		// **********************************************************************************************
		// Final do composite principal e tabela de itens
		// **********************************************************************************************

		tvProdutos.setInput(viewModel.getItensBaixar());

		// esconder e desabilitar barra padrao da dialog
		setShowSalvar(false);
		// Hides the base dialog's delete action; save is hidden on the line above.
		setShowExcluir(false);

		return area;
	}

	@Override
	protected void handleShellCloseEvent() {
		// Discounts and interest are cleared before the base class closes the shell. Both calls
		// recalculate and write to the labels and buttons, so they must run while the widgets
		// still exist.
		limparDescontos();
		limparAcrescimos();
		// Runs after the item resets, so the reverted state covers the changes made while the
		// dialog was open.
		EntityManagerHelper.revertChanges();
		super.handleShellCloseEvent();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Replaces the standard button bar with one composite of six equal columns, one per
		// possible button. The method returns `parent`, not this composite.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(6, true));

		// Emissao CF-e SAT
		if (ModuloHelper.containsCupomFiscalSAT() && UsuarioHelper.getUsuarioLogado().getPapel().isEmitirCupomFiscal()) {
			btnEmitirSAT = new Button(composite, SWT.NONE);
			btnEmitirSAT.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					// Emission is refused with a message until `validarPagamentoEmissao` passes.
					// The dialog closes with OK only when the emission result reports `isOK`; on
					// failure it stays open.
					if (!viewModel.validarPagamentoEmissao()) {
						setErrorMessage("Valor do pagamento difere do valor total dos itens");
						return;
					}
					if (viewModel.emitirCFeSAT().isOK()) {
						// caso tudo ocorra OK (emissao, transmissao e impressao)
						okPressed();

					}
				}
			});
			GridData btnEmitirSATGrid = new GridData(SWT.FILL, SWT.CENTER, false, true);
			btnEmitirSAT.setLayoutData(btnEmitirSATGrid);
			btnEmitirSAT.setImage(ResourceManager.getPluginImage("sat/cfeSatLogo32.png"));
			btnEmitirSAT.setText("CF-e SAT | F10");
			formToolkit.adapt(btnEmitirSAT, true, true);
		}

		// Emissao NFC-e
		if (ModuloHelper.containsNotaFiscalConsumidor() && UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoNfcEmitir()) {
			btnEmitirNFC = new Button(composite, SWT.NONE);
			btnEmitirNFC.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					// Same guard as the SAT button: payments must pass validation, and only a
					// successful NFC-e result closes the dialog.
					if (!viewModel.validarPagamentoEmissao()) {
						setErrorMessage("Valor do pagamento difere do valor total dos itens");
						return;
					}
					if (viewModel.emitirNFCe().isOK()) {
						// caso tudo ocorra OK (emissao, transmissao e impressao)
						okPressed();

					}
				}
			});
			GridData btnEmitiNFCGrid = new GridData(SWT.FILL, SWT.CENTER, false, true);
			btnEmitirNFC.setLayoutData(btnEmitiNFCGrid);
			btnEmitirNFC.setImage(ResourceManager.getPluginImage("nfc/nfceLogo32.png"));
			btnEmitirNFC.setText("NFC-e | F11");
			formToolkit.adapt(btnEmitirNFC, true, true);
		}

		// botao auxiliar de venda
		btnEmitirAux = new Button(composite, SWT.NONE);
		btnEmitirAux.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Unlike the fiscal buttons, this one skips payment validation when every selected
				// item has a zero unit price, so a zero-priced account can be closed without any
				// payment.
				if (!isTotalZerado() && !viewModel.validarPagamentoEmissao()) {
					setErrorMessage("Valor do pagamento difere do valor total dos itens");
					return;
				}
				if (viewModel.emitirAuxiliarVenda().isOK()) {
					// The flag is set before `okPressed` so it is already true when the caller
					// reads it after the dialog closes.
					isAuxilar = true;
					okPressed();
				}
			}
		});
		GridData btnEmitiAuxGrid = new GridData(SWT.FILL, SWT.CENTER, false, true);
		btnEmitirAux.setLayoutData(btnEmitiAuxGrid);
		btnEmitirAux.setText("Aux Venda | F12");
		btnEmitirAux.setImage(ResourceManager.getPluginImage("venda/pdv32.png"));
		formToolkit.adapt(btnEmitirAux, true, true);

		// *********
		// Adicionar forma de pagamento
		btnFormaPagameto = new Button(composite, SWT.NONE);
		btnFormaPagameto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarFormaPagamento();
			}
		});
		GridData btnFormaGrid = new GridData(SWT.FILL, SWT.CENTER, false, true);
		btnFormaPagameto.setLayoutData(btnFormaGrid);
		btnFormaPagameto.setText("Pagamento | F7");
		btnFormaPagameto.setImage(ResourceManager.getPluginImage("venda/money32.png"));
		formToolkit.adapt(btnFormaPagameto, true, true);
		// Nothing is left to pay on the account, so adding a payment form is disabled from the
		// start.
		if (viewModel.getContaGourmet().getValorTotalRestante().compareTo(BigDecimal.ZERO) == 0) {
			btnFormaPagameto.setEnabled(false);
		}

		// *********
		// Lancar desconto
		btnDesconto = new Button(composite, SWT.NONE);
		btnDesconto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirDialogDesconto();
			}
		});
		GridData btnDescontoGrid = new GridData(SWT.FILL, SWT.CENTER, false, true);
		btnDesconto.setLayoutData(btnDescontoGrid);
		btnDesconto.setText("Desconto | F3");
		btnDesconto.setImage(ResourceManager.getPluginImage("produto/procomao32.png"));
		formToolkit.adapt(btnDesconto, true, true);
		if (viewModel.getContaGourmet().getValorTotalRestante().compareTo(BigDecimal.ZERO) == 0) {
			btnFormaPagameto.setEnabled(false);
		}

		// *********
		// acrescimo
		btnAcrescimo = new Button(composite, SWT.NONE);
		btnAcrescimo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirDialogAcrescimo();
			}
		});
		GridData gdBtnAcrescimo = new GridData(SWT.FILL, SWT.CENTER, false, true);
		btnAcrescimo.setLayoutData(gdBtnAcrescimo);
		btnAcrescimo.setText("Acréscimo");
		btnAcrescimo.setImage(ResourceManager.getPluginImage("produto/acrescimo32.png"));
		formToolkit.adapt(btnAcrescimo, true, true);

		// The first full recalculation runs only here, because `calcularTroco` enables and
		// disables buttons that exist only after this method has created them.
		calcularTotalPago();
		// Runs after the recalculation, which may have just enabled the fiscal and payment
		// buttons; for a zero-priced account this turns them off again.
		controleBotoesValorZerado();
		btnFormaPagameto.forceFocus();

		return parent;
	}

	/**
	 * Opens the payment selection with the amount still to pay and the account's client, then adds
	 * each returned form to the dialog's list. If the selection returns null, focus moves to the
	 * dialog area. Totals, tables and buttons are updated in either case.
	 */
	public void selecionarFormaPagamento() {
		List<IFormaPagamento> iFormasPagamento = FormaPagamentoViewModel.selecionarFormaPagamento(viewModel.getContaGourmet(), new FormaPagamentoContaGourmet(), false, false, viewModel.getValorForPagamento(), viewModel.getContaGourmet().getCliente(), false);
		if (iFormasPagamento != null) {
			for (IFormaPagamento iForma : iFormasPagamento) {
				FormaPagamentoContaGourmet formaPagto = (FormaPagamentoContaGourmet) iForma;
				// Null entries in the returned list are skipped, so no surcharge or client is
				// taken from them.
				if (formaPagto == null) {
					continue;
				} else {
					// If the account already has a client, the payment gets that client, and the
					// client's CPF/CNPJ and name are copied onto the account. Otherwise the
					// account takes whatever client the payment carries, which may be none.
					if (viewModel.getContaGourmet().getCliente() != null) {
						formaPagto.setClifor(viewModel.getContaGourmet().getCliente());
						viewModel.getContaGourmet().setCpf(formaPagto.getClifor().getCpfCnpj());
						viewModel.getContaGourmet().setNome(formaPagto.getClifor().getNome());
					}else {
						viewModel.getContaGourmet().setCliente(formaPagto.getClifor());
					}
				}

				// The form's surcharge is posted through the view model; removing the form from
				// the context menu posts the negated amount.
				viewModel.lancarJuros(formaPagto.getAcrescimo());
				viewModel.getFormasPagamento().add(formaPagto);

			}
		} else {
			dialogArea.forceFocus();
		}
		calcularTotalPago();
		tvFormaPagamento.refresh();
		tvProdutos.refresh();
		// The add-payment button stays enabled only while the payments do not yet pass emission
		// validation.
		btnFormaPagameto.setEnabled(!viewModel.validarPagamentoEmissao());
		// Adds the whole dialog list, including forms added by earlier calls, so the account's
		// list can hold the same form more than once. This also runs when the selection was
		// cancelled.
		viewModel.getContaGourmet().getFormasPagamentos().addAll(viewModel.getFormasPagamento());
		// Focus goes to the NFC-e button when that button exists and is enabled; otherwise it
		// returns to the add-payment button.
		if (btnEmitirNFC != null && btnEmitirNFC.getEnabled()) {
			btnEmitirNFC.forceFocus();
		}else {
			btnFormaPagameto.setFocus();
		}
	}


	/**
	 * Rebuilds every total from scratch. Total paid is the sum of `getValorPago` over the dialog's
	 * payments and the account's advance payments. The surcharge total adds the payments'
	 * acréscimo and each item's acréscimo and juros. Discounts, service fee and the item total
	 * come from the items to settle.
	 */
	private void calcularTotalPago() {
		// zerar bigdecimals
		BigDecimal total = BigDecimal.ZERO;
		BigDecimal jurosAcrescimo = BigDecimal.ZERO;
		BigDecimal descontos = BigDecimal.ZERO;
		BigDecimal taxaServico = BigDecimal.ZERO;
		// The item total is reset first and rebuilt by adding to it, so repeated calls do not add
		// up.
		viewModel.setVlrTotalItens(BigDecimal.ZERO);

		// formas pagamento/adiantamentos
		for (FormaPagamentoContaGourmet forma : viewModel.getFormasPagamento()) {
			// The total uses `getValorPago`, while the payment table's Valor column shows
			// `getValor`.
			total = total.add(forma.getValorPago());
			jurosAcrescimo = jurosAcrescimo.add(forma.getAcrescimo());
		}
		// Advance payments count toward the total paid, but they are not in the payment table.
		for (FormaPagamentoContaGourmet forma : viewModel.getContaGourmet().getFormasPagamentosAdiantados()) {
			total = total.add(forma.getValorPago());
			jurosAcrescimo = jurosAcrescimo.add(forma.getAcrescimo());
		}

		// itens selecionados
		for (ItemContaGourmet item : viewModel.getItensBaixar()) {
			//calcular valorTotal itens
			jurosAcrescimo = jurosAcrescimo.add(item.getAcrescimo());
			jurosAcrescimo = jurosAcrescimo.add(item.getJuros());
			descontos = descontos.add(item.getDesconto());
			// Items with no service fee are skipped rather than added as null.
			if (item.getValorTaxaServico() != null) {
				taxaServico = taxaServico.add(item.getValorTaxaServico());
			}
			// Each item's total is recalculated before it is read, so a discount, interest or
			// surcharge just applied is included.
			item.calcularValorTotal();
			viewModel.setVlrTotalItens(viewModel.getVlrTotalItens().add(item.getValorTotal()));
		}

		// setar label
		viewModel.setVlrTotalPago(total);
		lblTotalPago.setText(NumberFormat.getCurrencyInstance().format(total));
		lblJurosAcrescimo.setText(NumberFormat.getCurrencyInstance().format(jurosAcrescimo));
		lblValorTotalConta.setText(NumberFormat.getCurrencyInstance().format(viewModel.getVlrTotalItens()));
		lblValorDesconto.setText(NumberFormat.getCurrencyInstance().format(descontos));
		lblTaxaServico.setText(NumberFormat.getCurrencyInstance().format(taxaServico));
		calcularTroco();
	}

	/**
	 * The balance is the item total minus the total paid, rounded to two places. A positive result
	 * is a remaining "SALDO". Zero or a negative result is "TROCO": change shown as a positive
	 * amount and stored on the account.
	 */
	private void calcularTroco() {
		// iniciar troco
		viewModel.setVlrTroco(viewModel.getVlrTotalItens());

		// total troco
		viewModel.setVlrTroco(MoneyHelper.arredondarDuasCasas(viewModel.getVlrTroco().subtract(viewModel.getVlrTotalPago())));

		// registrar no troco da conta apenas a diferenca negativa (valor pago a mais)
		if (viewModel.getVlrTroco().compareTo(BigDecimal.ZERO) < 0) {
			// Overpayment is stored as a positive amount; for example, items of 100.00 and
			// payments of 110.00 give -10.00 here, so the account's change is 10.00.
			viewModel.getContaGourmet().setTroco(viewModel.getVlrTroco().negate());
		}else {
			// Zero is stored both when the payment is exact and when there is still a balance, so
			// the account never keeps a stale change value.
			viewModel.getContaGourmet().setTroco(BigDecimal.ZERO);
		}

		// With items of 100.00 and payments of 80.00, the balance is 20.00. Every emission button
		// is then disabled, and discounts are allowed only in this state.
		if (viewModel.getVlrTroco().compareTo(BigDecimal.ZERO) > 0) {
			sctnTroco.setText("SALDO");
			sctnTroco.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getVlrTroco()));
			btnEmitirAux.setEnabled(false);
			btnDesconto.setEnabled(true);
			// Repeats the same condition used to create the button in `createButtonBar`, so the
			// field is not null here.
			if (ModuloHelper.containsNotaFiscalConsumidor() && UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoNfcEmitir()) {
				btnEmitirNFC.setEnabled(false);
			}
			if (ModuloHelper.containsCupomFiscalSAT() && UsuarioHelper.getUsuarioLogado().getPapel().isEmitirCupomFiscal()) {
				btnEmitirSAT.setEnabled(false);
			}
		} else {
			sctnTroco.setText("TROCO");
			sctnTroco.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			// The balance is zero or negative in this branch, so negating it displays change as a
			// positive amount: -10.00 shows as 10.00, and an exact payment shows 0.00.
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getVlrTroco().negate()));
			btnEmitirAux.setEnabled(true);
			btnDesconto.setEnabled(false);
			if (ModuloHelper.containsNotaFiscalConsumidor() && UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoNfcEmitir()) {
				btnEmitirNFC.setEnabled(true);
			}
			if (ModuloHelper.containsCupomFiscalSAT() && UsuarioHelper.getUsuarioLogado().getPapel().isEmitirCupomFiscal()) {
				btnEmitirSAT.setEnabled(true);
			}
		}
	}
	
	/**
	 * Only ever disables buttons: NFC-e, SAT and add-payment when every selected item's unit price
	 * is zero. The auxiliary sale button is left alone, and nothing is re-enabled when the
	 * condition is false.
	 */
	public void controleBotoesValorZerado() {
		if (isTotalZerado() ) {

			// The fiscal buttons exist only under their module and role conditions, so each is
			// checked for null before use.
			if (btnEmitirNFC != null) {
				btnEmitirNFC.setEnabled(false);
			}
			if (btnEmitirSAT != null) {
				btnEmitirSAT.setEnabled(false);
			}
			if (btnFormaPagameto != null) {
				btnFormaPagameto.setEnabled(false);
			}
		}
	}
	

	// o saldo restante e passado como valor sugerido
	public void abrirDialogDesconto() {
		// When the view model does not authorize a discount, the method only returns focus to the
		// payment button.
		if (viewModel.isDescontoAutorizado()) {
			viewModel.getContaGourmet().setDescontoAutorizado(true);
			// Suggests the remaining balance, or zero when the account is already fully paid or
			// overpaid.
			LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(viewModel.getVlrTroco().compareTo(BigDecimal.ZERO) > 0 ? viewModel.getVlrTroco() : BigDecimal.ZERO);
			if (dlg.open() == Window.OK) {
				// The dialog's discount type decides whether the value is a percentage or a fixed
				// amount.
				viewModel.lancarDesconto(dlg.getValor(), dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL));
				// A failure while recalculating is only logged with its message; the item table
				// still refreshes afterwards.
				try {
					calcularTotalPago();
				} catch (Exception e) {
					Logger.getLogger(this.getClass()).error(e.getMessage());
				}
			} else {
				btnFormaPagameto.setFocus();
				return;
			}
			tvProdutos.refresh();
			// If an amount is still due after the discount, the payment selection opens straight
			// away.
			if (viewModel.getValorForPagamento().compareTo(BigDecimal.ZERO) > 0) {
				selecionarFormaPagamento();
			}
		} else {
			btnFormaPagameto.setFocus();
		}
	}
	

	/**
	 * Iterates `getItensSelecionados`, while the totals in `calcularTotalPago` iterate
	 * `getItensBaixar`.
	 */
	private void limparDescontos() {
		for (ItemContaGourmet item : viewModel.getItensSelecionados()) {
			item.setDesconto(BigDecimal.ZERO);
			item.calcularValorTotal();
		}
		calcularTotalPago();
		tvProdutos.refresh();
		btnFormaPagameto.setEnabled(!viewModel.validarPagamentoEmissao());
	}

	/**
	 * Resets only each item's juros. Item acréscimo values and the acréscimo added to the account
	 * in `abrirDialogAcrescimo` are not touched.
	 */
	private void limparAcrescimos() {
		for (ItemContaGourmet item : viewModel.getItensSelecionados()) {
			item.setJuros(BigDecimal.ZERO);
			item.calcularValorTotal();
		}
		calcularTotalPago();
		tvProdutos.refresh();
		btnFormaPagameto.setEnabled(!viewModel.validarPagamentoEmissao());
	}

	// o troco excedente e passado como valor sugerido
	public void abrirDialogAcrescimo() {
		// Suggests the overpaid change as the surcharge: a balance of -10.00 suggests 10.00, and
		// any positive or zero balance suggests zero.
		LancarAcrescimoContaGourmetDialog dlg = new LancarAcrescimoContaGourmetDialog(viewModel.getVlrTroco().negate().compareTo(BigDecimal.ZERO) > 0 ? viewModel.getVlrTroco().negate() : BigDecimal.ZERO);
		if (dlg.open() == Window.OK) {
			// The surcharge is applied through the view model and also added to the account's own
			// acréscimo total.
			viewModel.lancarAcrescimo(dlg.getValor());
			viewModel.getContaGourmet().setAcrescimo(viewModel.getContaGourmet().getAcrescimo().add(dlg.getValor()));
			// As with discounts, a failed recalculation is logged and the flow continues with the
			// table refresh.
			try {
				calcularTotalPago();
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error(e.getMessage());
			}
		} else {
			btnFormaPagameto.setFocus();
			return;
		}
		tvProdutos.refresh();
		// Opens payment selection if the surcharge leaves an amount still to pay.
		if (viewModel.getValorForPagamento().compareTo(BigDecimal.ZERO) > 0) {
			selecionarFormaPagamento();
		}
	}
	
	/**
	 * Returns true when every selected item has a zero unit price, and also when the list is
	 * empty. It returns false at the first non-zero price.
	 */
	public boolean isTotalZerado() {
		for (ItemContaGourmet produto : viewModel.getItensSelecionados()) {
			// `BigDecimal.equals` compares scale as well as value, so a zero stored with a
			// different scale fails the first test; the second test compares against
			// `MoneyHelper.ZERO`.
			if (produto.getValorUnitario().equals(BigDecimal.ZERO) || produto.getValorUnitario().equals(MoneyHelper.ZERO)) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size, sized to fit the 859-pixel-wide item table and the totals beneath
		// it.
		return new Point(910, 615);
	}

	/**
	 * Empty because the save action is hidden in `createDialogArea`.
	 */
	@Override
	protected void salvarRegistro() {

	}

	/**
	 * Empty because the delete action is hidden as well.
	 */
	@Override
	protected void excluirDesativarRegistro() {

	}

	@Override
	public String getTitleDialog() {
		return "Finalizar conta";
	}

	@Override
	public String getMessageDialog() {
		return "Adicione a forma de pagamento e como deseja finalizar a conta";
	}

	@Override
	public Image getImageDialog() {
		return ImageEnum.ICONE_CONTA_GOURMET_GRANDE.getImage();
	}

	public Button getBtnEmitirAux() {
		return btnEmitirAux;
	}

	public void setBtnEmitirAux(Button btnEmitirAux) {
		this.btnEmitirAux = btnEmitirAux;
	}

	/**
	 * The dialog uses no data binding; every widget is updated by hand from the view model.
	 */
	@Override
	protected DataBindingContext initDataBinding() {
		return null;
	}

	public boolean isAuxilar() {
		return isAuxilar;
	}

	public void setAuxilar(boolean isAuxilar) {
		this.isAuxilar = isAuxilar;
	}

	public FinalizarContaGourmetViewModel getViewModel() {
		return viewModel;
	}

	public void setViewModel(FinalizarContaGourmetViewModel viewModel) {
		this.viewModel = viewModel;
	}

	/**
	 * Public wrapper so code outside the dialog can close it with OK through the protected
	 * `okPressed`.
	 */
	public void superOkPressed() {
		okPressed();
	}

	/**
	 * Only read and written through these accessors; no code in this class sets it.
	 */
	public boolean isNFC() {
		return isNFC;
	}
	public void setNFC(boolean isNFC) {
		this.isNFC = isNFC;
	}
}
