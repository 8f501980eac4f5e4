package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Callers build it with the account, open it, and after a confirmed close read the chosen items
 * and whether the whole account was chosen.
 */
public class SelecioanarItensFaturamentoGourmetDialog extends VelvonorDialog {

	/**
	 * Bound to the default display when the dialog object is created; it is used only to adapt
	 * widgets and paint borders for the totals boxes.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Number of checked rows. The check listener moves it by one per toggle, and selecionarTodos
	 * resets and recounts it.
	 */
	private int qtdeSelecionada = 0;

	/**
	 * Sum of getValorTotal over the checked rows, maintained in step with qtdeSelecionada by the
	 * same two code paths.
	 */
	private BigDecimal valorTotalSelecionado = BigDecimal.ZERO;

	/**
	 * Stays null until okPressed runs buscaItensSelecionados; after that it holds the checked
	 * rows.
	 */
	private List<ItemContaGourmet> itensSelecionados;

	/**
	 * Rows the table shows, built once in the constructor; okPressed also compares against its
	 * size to decide whether everything was chosen.
	 */
	private List<ItemContaGourmet> itensBaixar;

	private ContaGourmet contaGourmet;

	/**
	 * Becomes true only in okPressed, when the number of checked rows equals the size of
	 * itensBaixar.
	 */
	private boolean finalizarVenda = false;

	private Table tableItens;

	private CheckboxTableViewer tvProdutos;

	private TableColumn tblclmnCodigo;

	private TableViewerColumn tvcCodigo;

	private TableViewerColumn tvcDescricao;

	private TableViewerColumn tvcQuantidade;

	private TableViewerColumn tvcVlrUnitario;

	private TableViewerColumn tvcDesconto;

	private TableViewerColumn tvcVlrTotal;

	private TableViewerColumn tvcStatus;

	private TableViewerColumn tvcCheck;

	private TableColumn tblclmnCheck;

	private TableColumn tableColumnDescricao;

	private TableColumn tableColumnQuantidade;

	private TableViewerColumn tvcUnidade;

	private TableColumn tableColumnUnidade;

	private TableColumn tableColumnVlrUnitario;

	private TableColumn tableColumnDesconto;

	private TableColumn tableColumnVlrTotal;

	private TableColumn tableColumnStatus;

	private Button btnSelecionarTodos;

	private Label lblTotalPago;

	private Section sctnTotalSelecionado;

	private Composite compositeTotalPago;

	private Section sctnTotalPago;

	private Label lblTotalQuantidade;

	private Composite compositeQuantidadeTotal;

	private Section sctnQuantidadeTotal;

	private Label lblValorTotalConta;

	private Composite compositeTotalizador;

	private Section sctnTotalConta;

	private Composite compositeTotalizadores;

	private Label lblValorSelecionado;

	private Composite compositeTotalSelecionado;

	/**
	 * itensBaixar is filled here, before any widget exists, so createDialogArea can hand it
	 * straight to the table; contaGourmet must not be null, because getProdutosAtivos and the
	 * totals labels dereference it.
	 */
	public SelecioanarItensFaturamentoGourmetDialog(ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet;
		getProdutosAtivos();
	}

	/**
	 * Obtem os produto no status ativo da conta
	 */
	protected void getProdutosAtivos() {
		// A fresh list on each call; items whose isBloquado is true are left out, so they never
		// appear, never count and never reach okPressed. Example: 5 products with 2 blocked give 3
		// rows.
		itensBaixar = Lists.newArrayList();
		for (ItemContaGourmet item : contaGourmet.getProdutos()) {
			if (!item.isBloquado()) {
				itensBaixar.add(item);
			}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		area.setLayout(new GridLayout(1, false));

		btnSelecionarTodos = new Button(area, SWT.CHECK);
		btnSelecionarTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarTodos();
			}
		});
		btnSelecionarTodos.setText("Selecionar Todos");
		// Starting checked matters: the selecionarTodos call at the end of createDialogArea reads
		// this state and so opens the dialog with every row checked.
		btnSelecionarTodos.setSelection(true);

		tvProdutos = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		// Runs when a single row's box is toggled and adjusts the running totals by that row's
		// value instead of recounting. Example: 3 rows totalling 30,00; unchecking a 10,00 row
		// gives 2 and 20,00.
		tvProdutos.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(final CheckStateChangedEvent event) {
				ItemContaGourmet itemSelecionado = (ItemContaGourmet) event.getElement();
				if (event.getChecked()) {
					qtdeSelecionada++;
					valorTotalSelecionado = valorTotalSelecionado.add(itemSelecionado.getValorTotal());
				} else {
					qtdeSelecionada--;
					valorTotalSelecionado = valorTotalSelecionado.subtract(itemSelecionado.getValorTotal());
				}
				atualizarTotais();
			}
		});
		// With ArrayContentProvider, each element of the list passed to setInput becomes one row.
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		tableItens = tvProdutos.getTable();
		tableItens.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
		tableItens.setTouchEnabled(true);
		tableItens.setLinesVisible(true);
		tableItens.setHeaderVisible(true);
		tableItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

		// The check box that SWT.CHECK draws sits in the table's first column, so this column
		// gives no text and has only a header icon and a narrow width.
		tvcCheck = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCheck.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				// Every column colours its text by the item's status colour, so a whole row shares
				// one colour.
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
		});
		tblclmnCheck = tvcCheck.getColumn();
		tblclmnCheck.setWidth(28);
		tblclmnCheck.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));

		tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Gives the value this column is ordered by; the quantity, unit and status columns get no
		// such sorter.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemContaGourmet) o).getProduto().getEanOrCodigoInterno();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemContaGourmet) element).getProduto().getEanOrCodigoInterno();
			}

			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}

			@Override
			public String getToolTipText(Object element) {
				// Every column shows the same tooltip text for an item, built by
				// ContaGourmetViewModel.
				return ContaGourmetViewModel.getMensagemToolTipItem(((ItemContaGourmet) element));
			}
		});
		tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setMoveable(true);
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("Código");
		// Tooltip support is switched on for the whole viewer, which is tvProdutos, so this single
		// call serves the tooltips of all columns.
		ColumnViewerToolTipSupport.enableFor(tvcCodigo.getViewer());

		tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemContaGourmet) o).getDescricaoComAdicionais();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemContaGourmet) element).getDescricaoComAdicionais();
			}

			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}

			@Override
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem(((ItemContaGourmet) element));
			}
		});
		tableColumnDescricao = tvcDescricao.getColumn();
		tableColumnDescricao.setMoveable(true);
		tableColumnDescricao.setWidth(215);
		tableColumnDescricao.setText("Descrição");

		tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A null quantity shows as an empty cell rather than the text "null".
				return ((ItemContaGourmet) element).getQuantidade() != null ? ((ItemContaGourmet) element).getQuantidade().toString() : "";
			}

			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}

			@Override
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem(((ItemContaGourmet) element));
			}
		});
		tableColumnQuantidade = tvcQuantidade.getColumn();
		tableColumnQuantidade.setMoveable(true);
		tableColumnQuantidade.setWidth(55);
		tableColumnQuantidade.setText("Qtde");

		tvcUnidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcUnidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the short symbol of the product's commercial unit of measure.
				return ((ItemContaGourmet) element).getProduto().getUnidadeMedidaComercial().getSigla();
			}

			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}

			@Override
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem(((ItemContaGourmet) element));
			}
		});
		tableColumnUnidade = tvcUnidade.getColumn();
		tableColumnUnidade.setMoveable(true);
		tableColumnUnidade.setWidth(40);
		tableColumnUnidade.setText("Unid");

		tvcVlrUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrUnitario) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemContaGourmet) o).getValorItem();
			}
		};
		tvcVlrUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Formatted as currency in the JVM's default locale, like the other money columns
				// and labels.
				return NumberFormat.getCurrencyInstance().format(((ItemContaGourmet) element).getValorItem());
			}

			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}

			@Override
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem(((ItemContaGourmet) element));
			}
		});
		tableColumnVlrUnitario = tvcVlrUnitario.getColumn();
		tableColumnVlrUnitario.setMoveable(true);
		tableColumnVlrUnitario.setWidth(100);
		tableColumnVlrUnitario.setText("Valor Unitário");

		tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDesconto) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemContaGourmet) o).getDesconto();
			}
		};
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				return DecimalFormat.getCurrencyInstance().format(item.getDesconto());
			}

			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}

			@Override
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem(((ItemContaGourmet) element));
			}
		});
		tableColumnDesconto = tvcDesconto.getColumn();
		tableColumnDesconto.setMoveable(true);
		tableColumnDesconto.setWidth(70);
		tableColumnDesconto.setText("Desconto");

		tvcVlrTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrTotal) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemContaGourmet) o).getValorTotal();
			}
		};
		tvcVlrTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				// A null total shows as an empty cell; the other money columns have no such check.
				return item.getValorTotal() != null ? DecimalFormat.getCurrencyInstance().format(item.getValorTotal()) : "";
			}

			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}

			@Override
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem(((ItemContaGourmet) element));
			}
		});
		tableColumnVlrTotal = tvcVlrTotal.getColumn();
		tableColumnVlrTotal.setMoveable(true);
		tableColumnVlrTotal.setWidth(100);
		tableColumnVlrTotal.setText("Valor Total");

		tvcStatus = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				// The status column shows the status description and its image, and uses its
				// colour like the other columns.
				return item.getStatus().getDescricao();
			}

			@Override
			public Image getImage(Object element) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				return item.getStatus().getImagem();
			}

			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}

			@Override
			public String getToolTipText(Object element) {
				return ContaGourmetViewModel.getMensagemToolTipItem(((ItemContaGourmet) element));
			}
		});
		tableColumnStatus = tvcStatus.getColumn();
		tableColumnStatus.setMoveable(true);
		tableColumnStatus.setWidth(100);
		tableColumnStatus.setText("Status");

		// A four-column grid that holds the four total boxes side by side: account total, paid in
		// advance, item count and selected total.
		compositeTotalizadores = new Composite(area, SWT.NONE);
		compositeTotalizadores.setLayout(new GridLayout(4, false));
		compositeTotalizadores.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(compositeTotalizadores);
		formToolkit.paintBordersFor(compositeTotalizadores);

		sctnTotalConta = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTotalConta.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gdGrpTotal = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdGrpTotal.widthHint = 80;
		sctnTotalConta.setLayoutData(gdGrpTotal);
		formToolkit.paintBordersFor(sctnTotalConta);
		sctnTotalConta.setText("TOTAL DA CONTA");

		compositeTotalizador = formToolkit.createComposite(sctnTotalConta, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizador);
		sctnTotalConta.setClient(compositeTotalizador);
		compositeTotalizador.setLayout(new GridLayout(2, false));

		lblValorTotalConta = new Label(compositeTotalizador, SWT.NONE);
		lblValorTotalConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblValorTotalConta.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		// The account total and the amount paid in advance are read once, here, and do not change
		// as rows are checked.
		lblValorTotalConta.setText(NumberFormat.getCurrencyInstance().format(contaGourmet.getValorTotal()));
		formToolkit.adapt(lblValorTotalConta, true, true);

		sctnTotalPago = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTotalPago.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		GridData gdSctnTotalPago = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTotalPago.widthHint = 80;
		sctnTotalPago.setLayoutData(gdSctnTotalPago);
		sctnTotalPago.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTotalPago);
		sctnTotalPago.setText("PAGO ANTECIPADO");

		compositeTotalPago = formToolkit.createComposite(sctnTotalPago, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalPago);
		sctnTotalPago.setClient(compositeTotalPago);
		compositeTotalPago.setLayout(new GridLayout(2, false));

		lblTotalPago = new Label(compositeTotalPago, SWT.NONE);
		lblTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotalPago.setText(NumberFormat.getCurrencyInstance().format(contaGourmet.getValorTotalPago()));
		formToolkit.adapt(lblTotalPago, true, true);

		sctnQuantidadeTotal = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnQuantidadeTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnQuantidadeTotal.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gdGrpDescontos = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdGrpDescontos.widthHint = 80;
		sctnQuantidadeTotal.setLayoutData(gdGrpDescontos);
		formToolkit.paintBordersFor(sctnQuantidadeTotal);
		sctnQuantidadeTotal.setText("TOTAL DE ITENS");

		compositeQuantidadeTotal = formToolkit.createComposite(sctnQuantidadeTotal, SWT.NONE);
		formToolkit.paintBordersFor(compositeQuantidadeTotal);
		sctnQuantidadeTotal.setClient(compositeQuantidadeTotal);
		compositeQuantidadeTotal.setLayout(new GridLayout(1, false));

		lblTotalQuantidade = new Label(compositeQuantidadeTotal, SWT.NONE);
		lblTotalQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblTotalQuantidade.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTotalQuantidade, true, true);
		// Placeholder only; the selecionarTodos call at the end of createDialogArea replaces it
		// with the real count.
		lblTotalQuantidade.setText("0");

		sctnTotalSelecionado = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTotalSelecionado.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		GridData gd_sctnSubTotal = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_sctnSubTotal.widthHint = 80;
		sctnTotalSelecionado.setLayoutData(gd_sctnSubTotal);
		sctnTotalSelecionado.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTotalSelecionado);
		sctnTotalSelecionado.setText("TOTAL SELECIONADO");

		compositeTotalSelecionado = formToolkit.createComposite(sctnTotalSelecionado, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalSelecionado);
		sctnTotalSelecionado.setClient(compositeTotalSelecionado);
		compositeTotalSelecionado.setLayout(new GridLayout(2, false));

		lblValorSelecionado = new Label(compositeTotalSelecionado, SWT.NONE);
		lblValorSelecionado.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblValorSelecionado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Also a placeholder, soon replaced by the locale currency format in atualizarTotais.
		lblValorSelecionado.setText("R$ 0,00");
		formToolkit.adapt(lblValorSelecionado, true, true);

		// preenche a segunda coluna do grid
		new Label(compositeTotalSelecionado, SWT.NONE);

		// The input must be set before selecionarTodos, or setAllChecked would find no rows to
		// check.
		tvProdutos.setInput(itensBaixar);

		// Because the checkbox starts selected, this checks every row and sets the totals to the
		// full count and sum before the dialog is shown.
		selecionarTodos();
		return area;
	}

	/**
	 * Recomputes both totals from zero instead of adjusting them, so they match the new
	 * all-or-nothing state whatever single-row toggles came before. Example: rows worth 10,00,
	 * 20,00 and 5,00 give 3 and 35,00 when selected, or 0 and 0,00 when cleared.
	 */
	private void selecionarTodos() {
		qtdeSelecionada = 0;
		valorTotalSelecionado = BigDecimal.ZERO;
		if (btnSelecionarTodos.getSelection()) {
			tvProdutos.setAllChecked(true);
			for (ItemContaGourmet item : itensBaixar) {
				qtdeSelecionada++;
				valorTotalSelecionado = valorTotalSelecionado.add(item.getValorTotal());
			}
		} else {
			tvProdutos.setAllChecked(false);
		}
		atualizarTotais();
	}

	/**
	 * Reads only the two running fields. The labels must already exist, so this works only after
	 * createDialogArea has built them.
	 */
	private void atualizarTotais() {
		// The count uses the default locale's plain number format, with its grouping separators
		// for large counts.
		lblTotalQuantidade.setText(NumberFormat.getInstance().format(qtdeSelecionada));
		lblValorSelecionado.setText(NumberFormat.getCurrencyInstance().format(valorTotalSelecionado));
	}

	/**
	 * Busca os itens selecionados para pagamento
	 */
	protected void buscaItensSelecionados() {
		// Built anew on each OK press, so a press that follows an error message reflects the
		// current checks.
		itensSelecionados = Lists.newArrayList();
		Object[] selecionados = tvProdutos.getCheckedElements();
		for (Object o : selecionados) {
			itensSelecionados.add((ItemContaGourmet) o);
		}
	}

	@Override
	protected void okPressed() {
		buscaItensSelecionados();
		// With nothing checked, super.okPressed is not called, so the dialog stays open and shows
		// the error instead.
		if (itensSelecionados != null && !itensSelecionados.isEmpty()) {
			// Checked rows can only come from itensBaixar, so equal sizes mean every non-blocked
			// item was chosen. Example: 3 of 3 checked sets finalizarVenda; 2 of 3 leaves it
			// false, which is the prepayment case named in the dialog message.
			if (itensSelecionados.size() == itensBaixar.size()) {
				this.finalizarVenda = true;
			}
			super.okPressed();
		} else {
			setErrorMessage("Deverá ser selecionado os itens que deseja pagar");
		}
	}

	@Override
	protected Point getInitialSize() {
		// Fixed opening size of 800 by 550 pixels, whatever the content.
		return new Point(800, 550);
	}

	@Override
	public String getTitleDialog() {
		return "Finalizar conta";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione todos os itens para finalizar a conta ou os itens desejados para pagamento antecipado";
	}

	@Override
	public Image getImageDialog() {
		// The dialog header shows no image.
		return null;
	}

	/**
	 * @return the itensSelecionados
	 */
	public List<ItemContaGourmet> getItensSelecionados() {
		// Null if the dialog was closed without a successful OK; otherwise it holds the rows that
		// were checked when OK was pressed.
		return itensSelecionados;
	}

	/**
	 * @return the finalizarVenda
	 */
	public boolean isFinalizarVenda() {
		// False unless OK was accepted with every listed item checked.
		return finalizarVenda;
	}

}
