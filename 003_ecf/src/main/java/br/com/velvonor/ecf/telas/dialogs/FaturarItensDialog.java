/*
 * Shows a checkable table of the items of a service order (OrdemServico), an Orcamento or a
 * Pedido, so the user can choose which items to bill. The enum passed to the constructor fixes the
 * document kind. That kind decides which model is cast, which item list feeds the table and which
 * view model computes values. The check listener keeps qtdeSelecionada and valorTotalSelecionado
 * current one row at a time, selecionarTodos recomputes them from zero, and atualizarTotais shows
 * them. On OK the checked rows are collected into per-kind lists and stock is validated, and
 * callers read the results through the getters once the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Most branches test tipoDocumentoFaturamento through isOrdemServico, isOrcamento and isPedido, so
 * every cast of a row element assumes the table holds the concrete item type of the current kind.
 */
public class FaturarItensDialog extends VelvonorDialog {

	/**
	 * Each constant carries a document label plus the title and message that getTitleDialog and
	 * getMessageDialog return for the dialog header.
	 */
	public enum TipoDocumentoFaturamentoEnum {

		ORDEM("Ordem de serviço", "Finalizar ordem de serviço", "Selecione todos os itens para finalizar a ordem de serviço ou os itens desejados para faturamento antecipado"),
		ORCAMENTO("Orçamento", "Finalizar orçamento", "Selecione os itens para finalizar o orçamento"),
		PEDIDO("Pedido", "Finalizar pedido", "Selecione os itens para finalizar o pedido");

		String documento;
		String titleDialog;
		String messageDialog;

		TipoDocumentoFaturamentoEnum(final String documento, final String titleDialog, final String messageDialog) {

			this.documento = documento;
			this.titleDialog = titleDialog;
			this.messageDialog = messageDialog;
		}

		public String getDocumento() {

			return documento;
		}

		public String getTitleDialog() {

			return titleDialog;
		}

		public String getMessageDialog() {

			return messageDialog;
		}
	}

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Count of checked rows. The check listener raises or lowers it by one, selecionarTodos
	 * rebuilds it from zero, and atualizarTotais displays it.
	 */
	private int qtdeSelecionada = 0;
	/**
	 * Running value of the checked rows. BigDecimal is immutable, so every add or subtract
	 * reassigns the field.
	 */
	private BigDecimal valorTotalSelecionado = BigDecimal.ZERO;
	/**
	 * Null until buscaItensSelecionados runs on OK; after that it holds the checked rows of a
	 * service order.
	 */
	private List<ItemOrdemServico> itensOrdemSelecionados;
	/**
	 * Pending service-order items loaded in the constructor. This list is the table input and the
	 * size that okPressed compares against to set finalizarVenda.
	 */
	private List<ItemOrdemServico> itensOrdemFaturar;
	private OrdemServico ordemServico;
	private OrdemServicoViewModel viewModelOrdem = new OrdemServicoViewModel();
	private Orcamento orcamento;
	private OrcamentoViewModel viewModelOrcamento = new OrcamentoViewModel();
	/**
	 * Becomes true only in okPressed, and only when every pending service-order item was checked.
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
	private TableViewerColumn tvcCheck;
	private TableColumn tblclmnCheck;
	private TableColumn tableColumnDescricao;
	private TableColumn tableColumnQuantidade;
	private TableColumn tableColumnVlrUnitario;
	private TableColumn tableColumnDesconto;
	private TableColumn tableColumnVlrTotal;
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
	 * Fiscal document name supplied by the caller for service orders and Pedidos; it stays null
	 * for an Orcamento. "NFS-e" switches on the rule that keeps warranty services unchecked.
	 */
	private String tipoDocumento;
	private TipoDocumentoFaturamentoEnum tipoDocumentoFaturamento;
	/**
	 * Every product of the Orcamento as returned by getProdutos, with no pending filter applied.
	 */
	private List<ItemOrcamento> itensOrcamento;
	private List<ItemOrcamento> itensSelecionadosOrcamento;
	private List<ItemPedido> itensSelecionadosPedido;
	/**
	 * Pending Pedido items loaded in the constructor; this list is the table input for the Pedido
	 * kind.
	 */
	private List<ItemPedido> itensPedidoFaturar;
	private Pedido pedido;
	private PedidoViewModel viewModelPedido = new PedidoViewModel();

	/**
	 * modelo must be an instance of the class matching tipoDocumentoFaturamento, otherwise the
	 * cast throws ClassCastException. The enum is stored first because the isX helpers read it.
	 * For a service order tipoDocumentoFinalizacao must be non-null, since the item loader calls
	 * equals on it.
	 */
	public FaturarItensDialog(final Object modelo, final TipoDocumentoFaturamentoEnum tipoDocumentoFaturamento,
			final String tipoDocumentoFinalizacao) {
		this.tipoDocumentoFaturamento = tipoDocumentoFaturamento;

		if (isOrdemServico()) {
			this.ordemServico = (OrdemServico) modelo;
			tipoDocumento = tipoDocumentoFinalizacao;
			getProdutosAtivosOrdemServico();
		} else {
			if (isOrcamento()) {
				this.orcamento = (Orcamento) modelo;
				// The view model receives the Orcamento here because createDialogArea later calls
				// calcularValorVenda on it without an argument.
				itensOrcamento = orcamento.getProdutos();
				viewModelOrcamento.setOrcamento(orcamento);
			} else {
				this.pedido = (Pedido) modelo;
				tipoDocumento = tipoDocumentoFinalizacao;
				getProdutosAtivosPedido();
			}
		}
	}

	/**
	 * Picks pending product items for the four product-bearing document names and pending service
	 * items for any other name. For example, "NFC-e" yields products and "NFS-e" yields services.
	 * The result is copied into a fresh list.
	 */
	protected void getProdutosAtivosOrdemServico() {

		itensOrdemFaturar = Lists.newArrayList();
		final List<ItemOrdemServico> itensPendente;
		if (tipoDocumento.equals("NF-e") || tipoDocumento.equals("NFC-e") ||
				tipoDocumento.equals("Auxiliar Venda") || tipoDocumento.equals("CF-e SAT")) {
			itensPendente = viewModelOrdem.getProdutosOrdemPendenteFaturado(ordemServico);
		} else {
			itensPendente = viewModelOrdem.getServicosOrdemPendenteFaturado(ordemServico);
		}
		itensOrdemFaturar.addAll(itensPendente);

	}

	/**
	 * Copies the Pedido's pending items into a new list, which then serves as the table input and
	 * the source for the totals.
	 */
	protected void getProdutosAtivosPedido() {

		itensPedidoFaturar = Lists.newArrayList();
		final List<ItemPedido> itensPendente = Lists.newArrayList();
		itensPendente.addAll(viewModelPedido.getProdutosPedidoPendenteFaturado(pedido));
		itensPedidoFaturar.addAll(itensPendente);
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {

		final Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));

		// The checkbox starts selected, so the selecionarTodos call at the end of createDialogArea
		// opens the dialog with every allowed row checked.
		btnSelecionarTodos = new Button(area, SWT.CHECK);
		btnSelecionarTodos.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {

				selecionarTodos();
			}
		});
		btnSelecionarTodos.setText("Selecionar Todos");
		btnSelecionarTodos.setSelection(true);

		tvProdutos = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		// Updates the totals for a single row on each toggle, so they stay equal to a full recount
		// as long as item values do not change while the dialog is open.
		tvProdutos.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(final CheckStateChangedEvent event) {

				final IItemVenda itemSelecionado = (IItemVenda) event.getElement();
				// A warranty service cannot be checked when the document is "NFS-e". The box is
				// cleared again and the method returns before the counters change, so the totals
				// do not count that row.
				if ((itemSelecionado.getServico() != null) && itemSelecionado.getServico().isGarantia()
						&& "NFS-e".equals(tipoDocumento)) {
					event.getCheckable().setChecked(event.getElement(), false);
					return;
				}

				if (event.getChecked()) {
					qtdeSelecionada++;
					// A Pedido row adds calcularTotalItem; other rows add unit value × quantity −
					// discount. For example, 10 × 3 − 5 adds 25. Unchecking subtracts the same
					// expression, so toggling a row twice returns the previous total.
					if (isPedido())
						valorTotalSelecionado = valorTotalSelecionado
								.add(((ItemPedido) itemSelecionado)
										.calcularTotalItem());
					else
						valorTotalSelecionado = valorTotalSelecionado
								.add(itemSelecionado.getValorUnitario()
										.multiply(itemSelecionado.getQuantidade())
										.subtract(itemSelecionado.getValorDesconto()));
				} else {
					qtdeSelecionada--;
					if (isPedido())
						valorTotalSelecionado = valorTotalSelecionado
								.subtract(((ItemPedido) itemSelecionado)
										.calcularTotalItem());
					else
						valorTotalSelecionado = valorTotalSelecionado
								.subtract(itemSelecionado.getValorUnitario()
										.multiply(itemSelecionado.getQuantidade())
										.subtract(itemSelecionado.getValorDesconto()));
				}
				atualizarTotais();
			}
		});

		// ArrayContentProvider shows the List passed to setInput directly, one row per element.
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());

		tableItens = tvProdutos.getTable();
		tableItens.setTouchEnabled(true);
		tableItens.setLinesVisible(true);
		tableItens.setHeaderVisible(true);
		final GridData gd_tableItens = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		tableItens.setLayoutData(gd_tableItens);

		// Column with blank text that holds the row checkbox, under a flag image header.
		tvcCheck = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCheck.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {

				return "";
			}
		});
		tblclmnCheck = tvcCheck.getColumn();
		tblclmnCheck.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {

			}
		});
		tblclmnCheck.setWidth(28);
		tblclmnCheck.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/aboutFlag16.png"));

		tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Sorts on the product's EAN or internal code, or on the service code when the item has no
		// product. This assumes every row has either a product or a service.
		new TableViewerColumnSorter(tvcCodigo) {

			@Override
			protected Object getValue(final Object o) {

				final IItemVenda itemOrdemServico = (IItemVenda) o;
				if (itemOrdemServico.getProduto() != null) {
					return itemOrdemServico.getProduto().getEanOrCodigoInterno();
				} else {
					return itemOrdemServico.getServico().getCodigoServico();
				}
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {

				IItemVenda itemOrdemServico = (IItemVenda) element;
				if (itemOrdemServico.getProduto() != null)
					return itemOrdemServico.getProduto().getEanOrCodigoInterno();
				else
					return itemOrdemServico.getServico().getCodigoServico().toString();
			}
		});
		tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setMoveable(true);
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("Código");

		tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Casts to the concrete item class of the current kind. An Orcamento item without a
		// product falls back to its service description, and the label provider below uses the
		// same rule.
		new TableViewerColumnSorter(tvcDescricao) {

			@Override
			protected Object getValue(final Object o) {

				if (isOrdemServico()) {
					return ((ItemOrdemServico) o).getDescricaoItem();
				} else if (isOrcamento()) {
					return ((ItemOrcamento) o).getProduto() !=
							null ? ((ItemOrcamento) o).getDescricaoProduto() :
							((ItemOrcamento) o).getDescricaoServico();
				} else {
					return ((ItemPedido) o).getDescricaoProduto();
				}
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {

				if (isOrdemServico()) {
					return ((ItemOrdemServico) element).getDescricaoItem();
				} else if (isOrcamento()) {
					return ((ItemOrcamento) element).getProduto() !=
							null ? ((ItemOrcamento) element).getDescricaoProduto() :
							((ItemOrcamento) element).getDescricaoServico();
				} else {
					return ((ItemPedido) element).getDescricaoProduto();
				}

			}
		});
		tableColumnDescricao = tvcDescricao.getColumn();
		tableColumnDescricao.setMoveable(true);
		tableColumnDescricao.setWidth(260);
		tableColumnDescricao.setText("Descrição");

		tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {

				// Shows an empty cell when the quantity is null rather than the text "null".
				return ((IItemVenda) element).getQuantidade() !=
						null ? ((IItemVenda) element).getQuantidade().toString() : "";
			}
		});
		tableColumnQuantidade = tvcQuantidade.getColumn();
		tableColumnQuantidade.setMoveable(true);
		tableColumnQuantidade.setWidth(55);
		tableColumnQuantidade.setText("Qtde");

		tvcVlrUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrUnitario) {

			@Override
			protected Object getValue(final Object o) {

				// A Pedido shows valorPrazo when the sale is on credit (isVendaAPrazo) and
				// valorItem otherwise. Other kinds use getValorUnitario.
				if (isPedido())
					return pedido.isVendaAPrazo() ? ((ItemPedido) o).getValorPrazo() : ((ItemPedido) o).getValorItem();
				else
					return ((IItemVenda) o).getValorUnitario();
			}
		};
		tvcVlrUnitario.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {

				if (isPedido())
					return NumberFormat.getCurrencyInstance().format(pedido.isVendaAPrazo() ? ((ItemPedido) element)
							.getValorPrazo() : ((ItemPedido) element)
							.getValorItem());
				else
					return NumberFormat.getCurrencyInstance().format(((IItemVenda) element).getValorUnitario());
			}
		});
		tableColumnVlrUnitario = tvcVlrUnitario.getColumn();
		tableColumnVlrUnitario.setMoveable(true);
		tableColumnVlrUnitario.setWidth(100);
		tableColumnVlrUnitario.setText("Valor Unitário");

		tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDesconto) {

			@Override
			protected Object getValue(final Object o) {

				// Sorts on the raw discount value that the label provider below formats as
				// currency.
				return ((IItemVenda) o).getValorDesconto();
			}
		};
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				final IItemVenda item = (IItemVenda) element;
				return DecimalFormat.getCurrencyInstance().format(item.getValorDesconto());
			}
		});
		tableColumnDesconto = tvcDesconto.getColumn();
		tableColumnDesconto.setMoveable(true);
		tableColumnDesconto.setWidth(70);
		tableColumnDesconto.setText("Desconto");

		tvcVlrTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		// A Pedido on credit computes valorPrazo × quantity − getDesconto; all other cases use
		// unit value × quantity − getValorDesconto. For example, a credit price of 12, quantity 2
		// and discount 4 gives 20.
		new TableViewerColumnSorter(tvcVlrTotal) {

			@Override
			protected Object getValue(final Object o) {

				if (isPedido() && pedido.isVendaAPrazo()) {
					return ((ItemPedido) o).getValorPrazo().multiply(((ItemPedido) o).getQuantidade())
							.subtract(((ItemPedido) o).getDesconto());
				} else {
					return ((IItemVenda) o).getValorUnitario().multiply(((IItemVenda) o).getQuantidade())
							.subtract(((IItemVenda) o).getValorDesconto());
				}
			}
		};
		tvcVlrTotal.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {

				if (isPedido() && pedido.isVendaAPrazo()) {
					return DecimalFormat.getCurrencyInstance().format(((ItemPedido) element).getValorPrazo()
							.multiply(((ItemPedido) element).getQuantidade()).subtract(((ItemPedido) element).getDesconto()));
				} else {
					final IItemVenda itemSelecionado = (IItemVenda) element;
					// When the unit value is null the cell is left blank instead of being
					// multiplied.
					return itemSelecionado.getValorUnitario() !=
							null ? DecimalFormat.getCurrencyInstance().format(itemSelecionado.getValorUnitario()
									.multiply(itemSelecionado.getQuantidade()).subtract(itemSelecionado.getValorDesconto())) : "";
				}
			}
		});
		tableColumnVlrTotal = tvcVlrTotal.getColumn();
		tableColumnVlrTotal.setMoveable(true);
		tableColumnVlrTotal.setWidth(100);
		tableColumnVlrTotal.setText("Valor Total");

		// Four-column grid for the summary sections. The advance-payment section is added only for
		// service orders, so the other kinds show three sections.
		compositeTotalizadores = new Composite(area, SWT.NONE);
		compositeTotalizadores.setLayout(new GridLayout(4, false));
		compositeTotalizadores.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(compositeTotalizadores);
		formToolkit.paintBordersFor(compositeTotalizadores);

		sctnTotalConta = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTotalConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		sctnTotalConta.setFont(SWTResourceManager.getFont("Ubuntu", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTotalConta);
		sctnTotalConta.setText("TOTAL ITENS");

		compositeTotalizador = formToolkit.createComposite(sctnTotalConta, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizador);
		sctnTotalConta.setClient(compositeTotalizador);
		compositeTotalizador.setLayout(new GridLayout(1, false));

		lblValorTotalConta = new Label(compositeTotalizador, SWT.NONE);
		lblValorTotalConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblValorTotalConta.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));

		// TOTAL ITENS is computed once, when the dialog opens, and does not follow the checks. A
		// service order uses the net value of its pending items, an Orcamento uses its view model,
		// and a Pedido uses calcularValorVenda(pedido).
		BigDecimal valor = BigDecimal.ZERO;
		if (isOrdemServico()) {
			valor = viewModelOrdem.getCalcularValorTotalLiquidoItemOrdem(itensOrdemFaturar);
		} else if (isOrcamento()) {
			valor = viewModelOrcamento.calcularValorVenda();
		} else
			valor = viewModelPedido.calcularValorVenda(pedido);

		lblValorTotalConta.setText(NumberFormat.getCurrencyInstance().format(valor));
		formToolkit.adapt(lblValorTotalConta, true, true);

		if (isOrdemServico()) {
			sctnTotalPago = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
			sctnTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			sctnTotalPago.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
			sctnTotalPago.setFont(SWTResourceManager.getFont("Ubuntu", 10, SWT.BOLD));
			formToolkit.paintBordersFor(sctnTotalPago);
			sctnTotalPago.setText("PAGO ANTECIPADO");

			compositeTotalPago = formToolkit.createComposite(sctnTotalPago, SWT.NONE);
			formToolkit.paintBordersFor(compositeTotalPago);
			sctnTotalPago.setClient(compositeTotalPago);
			compositeTotalPago.setLayout(new GridLayout(2, false));

			lblTotalPago = new Label(compositeTotalPago, SWT.NONE);
			lblTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			lblTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
			// Shows the amount already advanced on the service order, read once when the dialog
			// opens.
			lblTotalPago.setText(NumberFormat.getCurrencyInstance().format(ordemServico.getValorTotalAdiantado()));
			formToolkit.adapt(lblTotalPago, true, true);

			// Empty label that fills the second column of the two-column grid.
			new Label(compositeTotalPago, SWT.NONE);
		}

		sctnQuantidadeTotal = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnQuantidadeTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		sctnQuantidadeTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnQuantidadeTotal.setFont(SWTResourceManager.getFont("Ubuntu", 10, SWT.BOLD));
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
		// Placeholder text; atualizarTotais overwrites it when selecionarTodos runs at the end of
		// this method.
		lblTotalQuantidade.setText("0");

		sctnTotalSelecionado = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTotalSelecionado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		sctnTotalSelecionado.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		sctnTotalSelecionado.setFont(SWTResourceManager.getFont("Ubuntu", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTotalSelecionado);
		sctnTotalSelecionado.setText("TOTAL SELECIONADO");

		compositeTotalSelecionado = formToolkit.createComposite(sctnTotalSelecionado, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalSelecionado);
		sctnTotalSelecionado.setClient(compositeTotalSelecionado);
		compositeTotalSelecionado.setLayout(new GridLayout(2, false));

		lblValorSelecionado = new Label(compositeTotalSelecionado, SWT.NONE);
		lblValorSelecionado.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblValorSelecionado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblValorSelecionado.setText("R$ 0,00");
		formToolkit.adapt(lblValorSelecionado, true, true);

		new Label(compositeTotalSelecionado, SWT.NONE);
		// The input has to be set before selecionarTodos, because setAllChecked and
		// getCheckedElements act only on rows that already exist.
		if (isOrdemServico())
			tvProdutos.setInput(itensOrdemFaturar);
		else if (isOrcamento())
			tvProdutos.setInput(itensOrcamento);
		else
			tvProdutos.setInput(itensPedidoFaturar);
		selecionarTodos();
		return area;
	}

	/**
	 * Recomputes the totals from the item list, not from the checked rows. Both counters are reset
	 * first so the sums are not doubled, and they stay zero when the select-all box is cleared.
	 */
	private void selecionarTodos() {

		qtdeSelecionada = 0;
		valorTotalSelecionado = BigDecimal.ZERO;
		if (btnSelecionarTodos.getSelection()) {
			// With "NFS-e", warranty services stay unchecked, and the loop below skips the same
			// items so the count matches the checked rows. For example, three items where one is a
			// warranty service give a count of 2.
			if (isOrdemServico() && tipoDocumento.equals("NFS-e"))
				checkSomenteServicoProduto(tvProdutos);
			else
				tvProdutos.setAllChecked(true);
			if (isOrdemServico()) {
				for (final ItemOrdemServico item : itensOrdemFaturar) {
					if (item.isServico() &&
							item.getServico().isGarantia() && tipoDocumento.equals("NFS-e")) {
						continue;
					} else {
						qtdeSelecionada++;
						// Service-order rows add getValorTotalLiquido here, while single toggles
						// in the check listener use unit × quantity − discount.
						valorTotalSelecionado = valorTotalSelecionado.add(item.getValorTotalLiquido());
					}
				}
			} else if (isOrcamento()) {
				for (final ItemOrcamento item : itensOrcamento) {
					qtdeSelecionada++;
					valorTotalSelecionado = valorTotalSelecionado.add(item.getValorTotalItemCalculado());
				}
			} else {
				for (final ItemPedido item : itensPedidoFaturar) {
					qtdeSelecionada++;
					valorTotalSelecionado = valorTotalSelecionado.add(item.calcularTotalItem());
				}
				// soma dos itens maior que o valor dos produtos: usa o valor total do pedido
				if (!itensPedidoFaturar.isEmpty()
						&& itensPedidoFaturar.get(0).getPedido().getValorProdutos().compareTo(valorTotalSelecionado) < 0)
					valorTotalSelecionado = (itensPedidoFaturar.get(0).getPedido().getValorTotal());
			}
		} else
			tvProdutos.setAllChecked(false);

		atualizarTotais();
	}

	/**
	 * Checks every row and then unchecks warranty services. The parameter shadows the field, and
	 * each element is cast to ItemOrdemServico, so this suits the service-order kind only.
	 */
	private void checkSomenteServicoProduto(final CheckboxTableViewer tvProdutos) {

		tvProdutos.setAllChecked(true);
		for (final Object element : tvProdutos.getCheckedElements()) {
			final ItemOrdemServico item = (ItemOrdemServico) element;
			if (item.isServico() && item.getServico().isGarantia()) {
				tvProdutos.setChecked(element, false);
			}
		}
	}

	private void atualizarTotais() {

		// Formats with the default locale. The labels must already exist, so this runs only after
		// createDialogArea has built them.
		lblTotalQuantidade.setText(NumberFormat.getInstance().format(qtdeSelecionada));
		lblValorSelecionado.setText(NumberFormat.getCurrencyInstance().format(valorTotalSelecionado));
	}

	/**
	 * Recreates all three lists on every call, so after OK the two lists that do not match the
	 * kind are empty rather than null, and the third holds the checked rows.
	 */
	protected void buscaItensSelecionados() {

		itensOrdemSelecionados = Lists.newArrayList();
		itensSelecionadosOrcamento = Lists.newArrayList();
		itensSelecionadosPedido = Lists.newArrayList();
		final Object[] selecionados = tvProdutos.getCheckedElements();
		for (final Object o : selecionados) {

			if (isOrdemServico())
				itensOrdemSelecionados.add((ItemOrdemServico) o);
			else if (isOrcamento())
				itensSelecionadosOrcamento.add((ItemOrcamento) o);
			else
				itensSelecionadosPedido.add((ItemPedido) o);

		}
	}

	/**
	 * Any early return leaves the dialog open. Only when every check passes does super.okPressed
	 * close it. A failed stock validation returns without setting a message here.
	 */
	@Override
	protected void okPressed() {

		buscaItensSelecionados();
		if (isOrdemServico() && (itensOrdemSelecionados == null || itensOrdemSelecionados.isEmpty())) {
			setErrorMessage("Dever\u00E1 ser selecionado os itens que deseja pagar");
			return;
		} else if (isOrdemServico()) {
			for (final ItemOrdemServico item : itensOrdemSelecionados) {
				// For a service order only product items are checked for stock, and services are
				// skipped.
				if (item.isProduto()) {
					if (!ValidatorHelper.validarEstoqueProduto(item.getProduto(), item.getQuantidade())) {
						return;
					}
				}
			}
			// For example, when 4 items are pending and 4 are checked, finalizarVenda is set to
			// true; checking 3 of the 4 leaves it false.
			if (itensOrdemSelecionados.size() == itensOrdemFaturar.size()) {
				finalizarVenda = true;
			}
		} else if (isOrcamento()) {
			if (itensSelecionadosOrcamento == null || itensSelecionadosOrcamento.isEmpty()) {
				setErrorMessage("Deve ser selecionado pelo menos um item");
				return;
			} else {
				// For an Orcamento the stock check runs on every selected item, not only on the
				// product items.
				for (final ItemOrcamento item : itensSelecionadosOrcamento) {
					if (!ValidatorHelper.validarEstoqueProduto(item.getProduto(), item.getQuantidade())) {
						return;
					}
				}
			}
		} else {
			if (itensSelecionadosPedido == null || itensSelecionadosPedido.isEmpty()) {
				setErrorMessage("Deve ser selecionado pelo menos um item");
				return;
			} else {
				for (final ItemPedido item : itensSelecionadosPedido) {
					if (!ValidatorHelper.validarEstoqueProduto(item.getProduto(), item.getQuantidade()))
						return;
				}
			}
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {

		// revertChanges runs before the dialog closes with the cancel result.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {

		return new Point(733, 550);
	}

	@Override
	public String getTitleDialog() {

		// The title and message come from the enum constant chosen at construction.
		return tipoDocumentoFaturamento.getTitleDialog();
	}

	@Override
	public String getMessageDialog() {

		return tipoDocumentoFaturamento.getMessageDialog();
	}

	@Override
	public Image getImageDialog() {

		return ResourceManager.getPluginImage("funcoes/checklist32.png");
	}

	/**
	 * Null until OK has been pressed; after that it holds the checked service-order rows.
	 */
	public List<ItemOrdemServico> getItensSelecionadosOrdem() {

		return itensOrdemSelecionados;
	}

	public boolean isFinalizarVenda() {

		return this.finalizarVenda;
	}

	/**
	 * Pending items loaded in the constructor, or null when the kind is not a service order.
	 */
	public List<ItemOrdemServico> getItensFaturarOrdem() {

		return itensOrdemFaturar;
	}

	private boolean isOrdemServico() {

		// equals is called on the stored enum, so a null tipoDocumentoFaturamento throws
		// NullPointerException here and in the two helpers below.
		return tipoDocumentoFaturamento.equals(TipoDocumentoFaturamentoEnum.ORDEM);
	}

	private boolean isOrcamento() {

		return tipoDocumentoFaturamento.equals(TipoDocumentoFaturamentoEnum.ORCAMENTO);
	}

	private boolean isPedido() {

		return tipoDocumentoFaturamento.equals(TipoDocumentoFaturamentoEnum.PEDIDO);
	}

	public List<ItemOrcamento> getItensSelecionadosOrcamento() {

		return itensSelecionadosOrcamento;
	}

	/**
	 * After the dialog closes this holds the value from the last toggle or selecionarTodos call,
	 * including the Pedido substitution by valorTotal.
	 */
	public BigDecimal getValorTotalSelecionado() {

		return valorTotalSelecionado;
	}

	/**
	 * Replaces the stored value without calling atualizarTotais, so the label on screen is not
	 * updated.
	 */
	public void setValorTotalSelecionado(final BigDecimal valorTotalSelecionado) {

		this.valorTotalSelecionado = valorTotalSelecionado;
	}

	public List<ItemPedido> getItensSelecionadosPedido() {

		return itensSelecionadosPedido;
	}

	/**
	 * Replaces the list that okPressed would otherwise fill through buscaItensSelecionados.
	 */
	public void setItensSelecionadosPedido(final List<ItemPedido> itensSelecionadosPedido) {

		this.itensSelecionadosPedido = itensSelecionadosPedido;
	}

	public List<ItemPedido> getItensPedidoFaturar() {

		return itensPedidoFaturar;
	}

	/**
	 * The table keeps the list given to setInput, so replacing this list after the dialog area is
	 * built does not change the rows shown.
	 */
	public void setItensPedidoFaturar(final List<ItemPedido> itensPedidoFaturar) {

		this.itensPedidoFaturar = itensPedidoFaturar;
	}

}
