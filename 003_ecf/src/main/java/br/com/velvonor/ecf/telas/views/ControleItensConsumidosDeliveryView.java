/*
 * Shows delivery order items in three tabbed tables and lets the user move them through their
 * statuses. The tabs hold ordered items, items in preparation, and all active items. Each table is
 * filled from DeliveryViewModel for the date range held in dataInicial/dataFinal. All three share
 * one text filter and paint an item red once it has waited longer than its product's maximum
 * preparation time. Context menus change an item's status and save its Delivery through the view
 * model, then reload all tables. After a "delivered" change, atualizarStatusDelivery marks each
 * affected delivery PRONTO_ENTREGA once none of its items in the range is still undelivered.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.DeliveryService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.StatusDeliveryEnum;
import br.com.velvonor.ecf.telas.filtros.ControleItemsDeliveryFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * The workbench creates this view part and then calls createPartControl. Every widget field below
 * stays null until that call has run.
 */
public class ControleItensConsumidosDeliveryView extends ViewPart {
	
	/**
	 * Workbench identifier of the view; it equals this class's fully qualified name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.ControleItensConsumidosDeliveryView";
	/**
	 * Built on the default display when the view object is constructed, before any widget exists.
	 * It adapts every widget created in createPartControl and the table helpers.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private static Logger log = Logger.getLogger(ControleItensConsumidosDeliveryView.class);
	private DeliveryViewModel viewModel;
	/**
	 * A single filter instance is added to all three viewers. Setting its search text therefore
	 * changes what every tab shows after a refresh.
	 */
	private ControleItemsDeliveryFilter filtro = new ControleItemsDeliveryFilter();
	private Text txtFiltro;
	/**
	 * Toolbar action that reloads all three tables. setFocus also runs it each time the view gains
	 * focus.
	 */
	private Action actionAtualizarTodos;
	private TableViewer tvItens;
	private TableViewer tvItensEmPreparo;
	private TableViewer tvItensPedido;
	/**
	 * Lower bound of the query range, read from the first date combo through
	 * DateHelper.zerarHoras. It changes only at creation and when the Buscar button is pressed, so
	 * editing a combo alone does not change what is loaded.
	 */
	private Date dataInicial;
	/**
	 * Upper bound of the query range, read from the second date combo through
	 * DateHelper.ultimaHoras. Like dataInicial, it is refreshed only at creation and on Buscar.
	 */
	private Date dataFinal;
	
	/**
	 * Only the view model and the action are set up here. The action must not run before
	 * createPartControl, because consultaDadosTabelas dereferences the viewer fields, which are
	 * still null at this point.
	 */
	public ControleItensConsumidosDeliveryView() {
		viewModel = new DeliveryViewModel();
		createActions();
	}

	/**
	 * The action's run reloads all tables through consultaDadosTabelas. It is created in the
	 * constructor so it exists when createPartControl adds it to the form toolbar.
	 */
	private void createActions() {
		actionAtualizarTodos = new Action("Atualizar todos") {
			@Override
			public void run() {
				consultaDadosTabelas();
				super.run();
			}
		};
		actionAtualizarTodos.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form formControleDeItens = formToolkit.createForm(parent);
		formControleDeItens.setImage(ResourceManager.getPluginImage("contaGourmet/cozinha32.png"));
		formToolkit.paintBordersFor(formControleDeItens);
		formControleDeItens.setText("Controle de itens consumidos - Delivery");
		// Seven columns fit the first row exactly: label, search text, "Data" label, start combo,
		// "até" label, end combo and button. The tab folder below spans all 7, and the bottom row
		// is 2 + 5 filler cells.
		formControleDeItens.getBody().setLayout(new GridLayout(7, false));
		
		Label lblBuscar = new Label(formControleDeItens.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtFiltro = new Text(formControleDeItens.getBody(), SWT.BORDER);
		// On each key release, the typed text goes into the shared filter and all three viewers
		// re-filter their current input. The data is not queried again.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvItensEmPreparo.refresh();
				tvItensPedido.refresh();
				tvItens.refresh();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Fixed preferred width for the search box; the column does not grab extra horizontal
		// space.
		gdTxtFiltro.widthHint = 318;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		
		Label lblData = new Label(formControleDeItens.getBody(), SWT.NONE);
		lblData.setText("Data");
		formToolkit.adapt(lblData, true, true);
		
		DateChooserComboAdapter dataInic = new DateChooserComboAdapter(
				formControleDeItens.getBody(), SWT.BORDER, true);
		formToolkit.adapt(dataInic);
		formToolkit.paintBordersFor(dataInic);
		// Takes the combo's initial value as the start of the range. The combo is built with true
		// and the end combo with false; that argument is passed through as given.
		dataInicial = DateHelper.zerarHoras(dataInic.getValue());
		
		Label lblAte = new Label(formControleDeItens.getBody(), SWT.NONE);
		lblAte.setText("até");
		formToolkit.adapt(lblAte, true, true);
		
		DateChooserComboAdapter dataFin = new DateChooserComboAdapter(
				formControleDeItens.getBody(), SWT.BORDER, false);
		formToolkit.adapt(dataFin);
		formToolkit.paintBordersFor(dataFin);
		// Sets the end of the range from the second combo's initial value, read once here. After
		// this, only the Buscar button reads the combo again.
		dataFinal = DateHelper.ultimaHoras(dataFin.getValue());
		
		Button btnFiltrar = new Button(formControleDeItens.getBody(), SWT.NONE);
		btnFiltrar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnFiltrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both bounds are re-read from the combos before the reload, so the new range
				// reaches all three queries and is kept for later focus refreshes.
				dataInicial = DateHelper.zerarHoras(dataInic.getValue());
				dataFinal = DateHelper.ultimaHoras(dataFin.getValue());
				consultaDadosTabelas();
			}
		});
		formToolkit.adapt(btnFiltrar, true, true);
		btnFiltrar.setText("Buscar");
		
		TabFolder tabFolder = new TabFolder(formControleDeItens.getBody(), SWT.NONE);
		// Spans all 7 grid columns and grabs both directions, so the tabs take the remaining space
		// of the form body.
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);
		
		TabItem tbtmPedido = new TabItem(tabFolder, SWT.NONE);
		tbtmPedido.setImage(ImageEnum.ICONE_CONTA_GOURMET.getImage());
		tbtmPedido.setToolTipText("Itens que foram pedidos, que deverão ser entregue");
		tbtmPedido.setText("Pedidos");
		
		Composite compositePedido = new Composite(tabFolder, SWT.NONE);
		compositePedido.setToolTipText("Itens que forma pedidos, pendentes de serem entregues");
		compositePedido.setLayout(new GridLayout(1, false));
		tbtmPedido.setControl(compositePedido);
		formToolkit.paintBordersFor(compositePedido);
		
		// The field is assigned before criaTabela runs, because criaTabela ends by loading data
		// into tvItensPedido.
		tvItensPedido = new TableViewer(compositePedido, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		criaTabela(tvItensPedido);
		
		TabItem tbtmEmPreparo = new TabItem(tabFolder, SWT.NONE);
		tbtmEmPreparo.setToolTipText("Itens que foram pedidos e estão em preparo, sendo posteriormente entregues");
		tbtmEmPreparo.setImage(ImageEnum.ICONE_TALHERES.getImage());
		tbtmEmPreparo.setText("Em Preparo");
		
		Composite compositeEmPreparo = new Composite(tabFolder, SWT.NONE);
		compositeEmPreparo.setLayout(new GridLayout(1, false));
		tbtmEmPreparo.setControl(compositeEmPreparo);
		formToolkit.paintBordersFor(compositeEmPreparo);
		
		tvItensEmPreparo = new TableViewer(compositeEmPreparo, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		// The in-preparation tab uses its own builder: same columns, but a menu with only the
		// "Concluído" action and no initial load.
		criaTabelaEmPreparo(tvItensEmPreparo);
		
		TabItem tbtmTodosItens = new TabItem(tabFolder, SWT.NONE);
		tbtmTodosItens.setToolTipText("Lista de todos os itens ativos");
		tbtmTodosItens.setText("Todos os Itens");
		
		Composite compositeTodosItens = new Composite(tabFolder, SWT.NONE);
		tbtmTodosItens.setControl(compositeTodosItens);
		formToolkit.paintBordersFor(compositeTodosItens);
		compositeTodosItens.setLayout(new GridLayout(1, false));
		// This builder creates tvItens itself, unlike the other two tabs, and adds two extra
		// delivery date/time columns.
		criarTabelaTodosItens(compositeTodosItens);
		
		Label lblObs = new Label(formControleDeItens.getBody(), SWT.NONE);
		lblObs.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		// Spans 2 of the 7 columns; the five empty labels below fill the rest of the row so the
		// grid stays aligned.
		lblObs.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblObs, true, true);
		lblObs.setText("Obs: Os itens em vermelho atingiram o tempo limite de espera.");
		
		new Label(formControleDeItens.getBody(), SWT.NONE);
		new Label(formControleDeItens.getBody(), SWT.NONE);
		new Label(formControleDeItens.getBody(), SWT.NONE);
		new Label(formControleDeItens.getBody(), SWT.NONE);
		new Label(formControleDeItens.getBody(), SWT.NONE);
		
		// update(true) forces the toolbar to rebuild so the refresh action shows immediately.
		formControleDeItens.getToolBarManager().add(actionAtualizarTodos);
		formControleDeItens.getToolBarManager().update(true);
		
		// First load of all three tables for the range read above.
		consultaDadosTabelas();
	}

	@Override
	public void setFocus() {
		actionAtualizarTodos.run();
	}

	/**
	 * Configures the ordered-items table. It has seven columns, each coloured by getCorStatus. Its
	 * context menu has "Concluído", which marks the item delivered, and "Em preparo". Focusing the
	 * table reloads it with the stored range.
	 */
	protected void criaTabela(final TableViewer tableViewer) {
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The shared filter applies here, so the search text also hides rows in this table.
		tableViewer.addFilter(filtro);
		
		Table table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// Reloads only this table, using the stored range, whenever the table gains keyboard
		// focus.
		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				atualizarItensPedidos(dataInicial, dataFinal);
			}
		});
		formToolkit.paintBordersFor(table);
		
		TableViewerColumn tvcDataPedido = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcDataPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				Date dataInculsao = item.getDataInicio();
				// Uses the default-locale date format; a missing start date shows as an empty
				// cell.
				return dataInculsao != null ? DateFormat.getDateInstance().format(dataInculsao) : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnDataPedido = tvcDataPedido.getColumn();
		tblclmnDataPedido.setWidth(80);
		tblclmnDataPedido.setText("Data pedido");
		
		TableViewerColumn tvcHoraPedido = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcHoraPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date dataInculsao = ((ItemDelivery) element).getDataInicio();
				return dataInculsao != null ? DateFormat.getTimeInstance().format(dataInculsao) : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnHoraPedido = tvcHoraPedido.getColumn();
		tblclmnHoraPedido.setWidth(80);
		tblclmnHoraPedido.setText("Hora pedido");
		
		TableViewerColumn tvcTempoEspera = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcTempoEspera.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date dataInculsao = ((ItemDelivery) element).getDataInicio();
				// Elapsed time from the item's start to the current clock, computed again each
				// time the cell is painted or refreshed.
				return dataInculsao != null ? DateHelper.calcularIntervaloFormatado(dataInculsao, new Date()) : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnTempoDeEspera = tvcTempoEspera.getColumn();
		tblclmnTempoDeEspera.setWidth(100);
		tblclmnTempoDeEspera.setText("Tempo espera");
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tableViewer, SWT.NONE);
		// The sorter object is not kept; constructing it on the column makes that header sort rows
		// by the value getValue returns, here the product code.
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
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tableViewer, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemDelivery) o).getProduto().getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((ItemDelivery) element).getProduto().getDescricao();
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(200);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcQtdeEmPreparo = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcQtdeEmPreparo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				return item.getQuantidade() != null ? item.getQuantidade().toString() : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnQuantidadeEmPreparo = tvcQtdeEmPreparo.getColumn();
		tblclmnQuantidadeEmPreparo.setWidth(80);
		tblclmnQuantidadeEmPreparo.setText("Quantidade");
		
		TableViewerColumn tvcNumeroDeliveryEmPreparo = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcNumeroDeliveryEmPreparo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				// Assumes the item always has a Delivery; only a null delivery number is turned
				// into an empty cell.
				return item.getDelivery().getNumeroDelivery() != null ? item.getDelivery().getNumeroDelivery().toString() : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnConta = tvcNumeroDeliveryEmPreparo.getColumn();
		tblclmnConta.setWidth(120);
		tblclmnConta.setText("Numero delivery");
		
		TableViewerColumn tvcTipo = new TableViewerColumn(tableViewer, SWT.NONE);
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				ItemDelivery item = (ItemDelivery)o;
				// Sorts by the boolean flag, so the DELIVERY and BALCÃO rows group together.
				return item.getDelivery().isDelivery();
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				return item.getDelivery().isDelivery() ? "DELIVERY" : "BALCÃO";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(200);
		tblclmnTipo.setText("Tipo");
		
		// The menu is attached to this table, so its actions read the selection of the viewer
		// passed in.
		Menu menuEmPreparo = new Menu(table);
		table.setMenu(menuEmPreparo);
		
		MenuItem mntmConcluido = new MenuItem(menuEmPreparo, SWT.NONE);
		// Marks the selected items ENTREGUE. It stamps each item's closing time and saves the
		// owning Delivery once per item. If several selected items share one Delivery, that
		// Delivery is saved once for each of them.
		mntmConcluido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					List<ItemDelivery> itensSelecionados = itensSelecionadosTableViewer(tableViewer);
					// An empty or null selection does nothing and shows no dialog.
					if (itensSelecionados != null && !itensSelecionados.isEmpty()) {
						int result = MessageHelper.openQuestionYesNo("Deseja entregar os itens selecionados?");
						// Any answer other than Yes leaves every item unchanged.
						if (result != IDialogConstants.YES_ID) return;
						for (ItemDelivery item : itensSelecionados) {
							item.setStatusItem(StatusItemDeliveryEnum.ENTREGUE);
							item.setDataFechamento(new Date());
							viewModel.salvar(item.getDelivery());
						}
						// Tables reload before the delivery status check. The check then runs on
						// the items in memory and queries each delivery's items again through
						// DeliveryService.
						consultaDadosTabelas();
						atualizarStatusDelivery(itensSelecionados);
					}
				} catch (Exception e1) {
					log.error("Ocorreu um erro ao entregar o item: " + e1.getMessage());
					MessageHelper.openErrorStatus("Ocorreu um erro ao entregar o item", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
				}
			}
		});
		mntmConcluido.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
		mntmConcluido.setText("Concluído");
		
		MenuItem mntmEmPreparo = new MenuItem(menuEmPreparo, SWT.NONE);
		// Moves the selected items to EM_PREPARO and stamps the owning Delivery's dataSaiuEntrega
		// with now. It saves each Delivery and reloads the tables, without running the delivery
		// status check.
		mntmEmPreparo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					List<ItemDelivery> itensSelecionados = itensSelecionadosTableViewer(tableViewer);
					if (itensSelecionados != null && !itensSelecionados.isEmpty()) {
						int result = MessageHelper.openQuestionYesNo("Deseja encaminhar para em preparo os itens selecionados?");
						if (result != IDialogConstants.YES_ID) return;
						for (ItemDelivery item : itensSelecionados) {
							item.setStatusItem(StatusItemDeliveryEnum.EM_PREPARO);
							item.getDelivery().setDataSaiuEntrega(new Date());
							viewModel.salvar(item.getDelivery());
						}
						consultaDadosTabelas();
					}
				} catch (Exception e1) {
					log.error("Ocorreu um erro ao enviar o item: " + e1.getMessage() + " para preparo");
					MessageHelper.openErrorStatus("Ocorreu um erro ao enviar o item", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
				}
			}
		});
		mntmEmPreparo.setImage(ImageEnum.ICONE_TALHERES.getImage());
		mntmEmPreparo.setText("Em preparo");
		// Fills this table right away with the current range. This needs dataInicial/dataFinal to
		// be set before criaTabela is called.
		atualizarItensPedidos(dataInicial, dataFinal);
	}
	
	/**
	 * Builds the in-preparation table with the same seven columns and colouring as criaTabela. Its
	 * menu has a single item that marks the selection ENTREGUE and then updates delivery status.
	 * It does not load data on creation; consultaDadosTabelas fills it.
	 */
	protected void criaTabelaEmPreparo(final TableViewer tableViewer) {
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.addFilter(filtro);
		
		Table table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				atualizarItensEmPreparo(dataInicial, dataFinal);
			}
		});
		formToolkit.paintBordersFor(table);
		
		TableViewerColumn tvcDataPedido = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcDataPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				Date dataInculsao = item.getDataInicio();
				return dataInculsao != null ? DateFormat.getDateInstance().format(dataInculsao) : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnDataPedido = tvcDataPedido.getColumn();
		tblclmnDataPedido.setWidth(80);
		tblclmnDataPedido.setText("Data pedido");
		
		TableViewerColumn tvcHoraPedido = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcHoraPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date dataInculsao = ((ItemDelivery) element).getDataInicio();
				return dataInculsao != null ? DateFormat.getTimeInstance().format(dataInculsao) : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnHoraPedido = tvcHoraPedido.getColumn();
		tblclmnHoraPedido.setWidth(80);
		tblclmnHoraPedido.setText("Hora pedido");
		
		TableViewerColumn tvcTempoEspera = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcTempoEspera.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date dataInculsao = ((ItemDelivery) element).getDataInicio();
				return dataInculsao != null ? DateHelper.calcularIntervaloFormatado(dataInculsao, new Date()) : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnTempoDeEspera = tvcTempoEspera.getColumn();
		tblclmnTempoDeEspera.setWidth(100);
		tblclmnTempoDeEspera.setText("Tempo espera");
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tableViewer, SWT.NONE);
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
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tableViewer, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemDelivery) o).getProduto().getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((ItemDelivery) element).getProduto().getDescricao();
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(200);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcQtdeEmPreparo = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcQtdeEmPreparo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				return item.getQuantidade() != null ? item.getQuantidade().toString() : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnQuantidadeEmPreparo = tvcQtdeEmPreparo.getColumn();
		tblclmnQuantidadeEmPreparo.setWidth(80);
		tblclmnQuantidadeEmPreparo.setText("Quantidade");
		
		TableViewerColumn tvcNumeroDeliveryEmPreparo = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcNumeroDeliveryEmPreparo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				return item.getDelivery().getNumeroDelivery() != null ? item.getDelivery().getNumeroDelivery().toString() : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnConta = tvcNumeroDeliveryEmPreparo.getColumn();
		tblclmnConta.setWidth(120);
		tblclmnConta.setText("Numero delivery");
		
		TableViewerColumn tvcTipo = new TableViewerColumn(tableViewer, SWT.NONE);
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				ItemDelivery item = (ItemDelivery)o;
				return item.getDelivery().isDelivery();
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				return item.getDelivery().isDelivery() ? "DELIVERY" : "BALCÃO";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(200);
		tblclmnTipo.setText("Tipo");
		
		Menu menuEmPreparo = new Menu(table);
		table.setMenu(menuEmPreparo);
		
		// Same flow as "Concluído" in criaTabela: confirm, set ENTREGUE and closing time, save
		// each Delivery, reload all tables, then update delivery status.
		MenuItem mntmEmPreparo = new MenuItem(menuEmPreparo, SWT.NONE);
		mntmEmPreparo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					List<ItemDelivery> itensSelecionados = itensSelecionadosTableViewer(tableViewer);
					if (itensSelecionados != null && !itensSelecionados.isEmpty()) {
						int result = MessageHelper.openQuestionYesNo("Deseja entregar os itens selecionados?");
						if (result != IDialogConstants.YES_ID) return;
						for (ItemDelivery item : itensSelecionados) {
							item.setStatusItem(StatusItemDeliveryEnum.ENTREGUE);
							item.setDataFechamento(new Date());
							viewModel.salvar(item.getDelivery());
						}
						consultaDadosTabelas();
						atualizarStatusDelivery(itensSelecionados);
					}
				} catch (Exception e1) {
					log.error("Ocorreu um erro ao entregar o item: " + e1.getMessage());
					MessageHelper.openErrorStatus("Ocorreu um erro ao entregar o item", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
				}
			}
		});
		mntmEmPreparo.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
		mntmEmPreparo.setText("Concluído");
	}

	/**
	 * Creates the all-active-items viewer and its table. This table has no context menu, so rows
	 * here can only be viewed and sorted.
	 */
	protected void criarTabelaTodosItens(Composite composite) {
		tvItens = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvItens.setContentProvider(ArrayContentProvider.getInstance());
		tvItens.addFilter(filtro);
		
		Table tableItens = tvItens.getTable();
		tableItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableItens.setLinesVisible(true);
		tableItens.setHeaderVisible(true);
		tableItens.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				atualizaItensTodos(dataInicial, dataFinal);
			}
		});
		formToolkit.paintBordersFor(tableItens);
		
		TableViewerColumn tvcDataPedido = new TableViewerColumn(tvItens, SWT.NONE);
		tvcDataPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				Date dataInculsao = item.getDataInicio();
				return dataInculsao != null ? DateFormat.getDateInstance().format(dataInculsao) : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnDataPedido = tvcDataPedido.getColumn();
		tblclmnDataPedido.setWidth(80);
		tblclmnDataPedido.setText("Data pedido");
		
		TableViewerColumn tvcHoraPedido = new TableViewerColumn(tvItens, SWT.NONE);
		tvcHoraPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date dataInculsao = ((ItemDelivery) element).getDataInicio();
				return dataInculsao != null ? DateFormat.getTimeInstance().format(dataInculsao) : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnHoraPedido = tvcHoraPedido.getColumn();
		tblclmnHoraPedido.setWidth(80);
		tblclmnHoraPedido.setText("Hora pedido");
		
		TableViewerColumn tvcTempoEspera = new TableViewerColumn(tvItens, SWT.NONE);
		tvcTempoEspera.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				// For items with no status or already ENTREGUE, the wait is measured from start to
				// closing time, so it stops growing. Any other status is measured up to now, as in
				// the other tables.
				if (item.getStatus() == null || item.getStatus().equals(StatusItemDeliveryEnum.ENTREGUE)) {
					Date dataInculsao = item.getDataInicio();
					Date dataFechamento = item.getDataFechamento();
					return DateHelper.calcularIntervaloFormatado(dataInculsao, dataFechamento);
				}
				Date dataInculsao = item.getDataInicio();
				return dataInculsao != null ? DateHelper.calcularIntervaloFormatado(dataInculsao, new Date()) : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnTempoDeEspera = tvcTempoEspera.getColumn();
		tblclmnTempoDeEspera.setWidth(100);
		tblclmnTempoDeEspera.setText("Tempo espera");
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvItens, SWT.NONE);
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
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvItens, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemDelivery) o).getProduto().getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((ItemDelivery) element).getProduto().getDescricao();
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(200);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcQtdeEmPreparo = new TableViewerColumn(tvItens, SWT.NONE);
		tvcQtdeEmPreparo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				return item.getQuantidade() != null ? item.getQuantidade().toString() : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnQuantidadeEmPreparo = tvcQtdeEmPreparo.getColumn();
		tblclmnQuantidadeEmPreparo.setWidth(80);
		tblclmnQuantidadeEmPreparo.setText("Quantidade");
		
		TableViewerColumn tvcNumeroDeliveryEmPreparo = new TableViewerColumn(tvItens, SWT.NONE);
		tvcNumeroDeliveryEmPreparo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				return item.getDelivery().getNumeroDelivery() != null ? item.getDelivery().getNumeroDelivery().toString() : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnConta = tvcNumeroDeliveryEmPreparo.getColumn();
		tblclmnConta.setWidth(120);
		tblclmnConta.setText("Numero delivery");
		
		TableViewerColumn tvcTipo = new TableViewerColumn(tvItens, SWT.NONE);
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				ItemDelivery item = (ItemDelivery)o;
				return item.getDelivery().isDelivery();
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				return item.getDelivery().isDelivery() ? "DELIVERY" : "BALCÃO";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(200);
		tblclmnTipo.setText("Tipo");
		
		TableViewerColumn tvcDataEntrega = new TableViewerColumn(tvItens, SWT.NONE);
		tvcDataEntrega.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDelivery item = (ItemDelivery) element;
				// Date comes from the Delivery's dataSaiuEntrega, which the "Em preparo" action
				// sets.
				Date dataInculsao = item.getDelivery().getDataSaiuEntrega();
				return dataInculsao != null ? DateFormat.getDateInstance().format(dataInculsao) : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnDataEntrega = tvcDataEntrega.getColumn();
		tblclmnDataEntrega.setWidth(80);
		tblclmnDataEntrega.setText("Data entrega");
		
		TableViewerColumn tvcHoraEntrega = new TableViewerColumn(tvItens, SWT.NONE);
		tvcHoraEntrega.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Time comes from the item's own dataFechamento, which the delivered actions set.
				// It is not taken from the Delivery used in the date column.
				Date dataInculsao = ((ItemDelivery) element).getDataFechamento();
				return dataInculsao != null ? DateFormat.getTimeInstance().format(dataInculsao) : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemDelivery) element);
			}
		});
		TableColumn tblclmnHoraEntrega = tvcHoraEntrega.getColumn();
		tblclmnHoraEntrega.setWidth(80);
		tblclmnHoraEntrega.setText("Hora entrega");
	}
	
	/**
	 * Reloads all three tables with the stored range. The three view-model queries run one after
	 * another, each replacing a viewer's input.
	 */
	private void consultaDadosTabelas() {
		atualizarItensEmPreparo(dataInicial, dataFinal);
		atualizarItensPedidos(dataInicial, dataFinal);
		atualizaItensTodos(dataInicial, dataFinal);
	}
	
	/**
	 * The parameters shadow the fields of the same name; every caller passes the fields, so the
	 * stored range is what gets queried.
	 */
	private void atualizarItensEmPreparo(Date dataInicial, Date dataFinal) {
		// setInput replaces the viewer's whole list. The shared filter and any column sort then
		// apply to the new rows.
		tvItensEmPreparo.setInput(viewModel.findAllItensEmPreparo(dataInicial, dataFinal));
		tvItensEmPreparo.refresh();
		log.debug("Atualizando a tabela de itens em preparo");
	}
	
	private void atualizarItensPedidos(Date dataInicial, Date dataFinal) {
		// Same pattern as the preparation table, using the ordered-items query.
		tvItensPedido.setInput(viewModel.findAllItensPedido(dataInicial, dataFinal));
		tvItensPedido.refresh();
		log.debug("Atualizando a tabela de itens pedidos");
	}
	
	private void atualizaItensTodos(Date dataInicial, Date dataFinal) {
		// Same pattern, using the active-items query; unlike the other two, this reload is not
		// logged.
		tvItens.setInput(viewModel.findAllItensAtivos(dataInicial, dataFinal));
		tvItens.refresh();
	}
	
	/**
	 * Converts the viewer's current selection into a typed list through SelectionHelper; the menu
	 * handlers treat both a null and an empty result as no selection.
	 */
	private List<ItemDelivery> itensSelecionadosTableViewer(TableViewer tableViewer) {
		return SelectionHelper.getObjects(tableViewer.getSelection());
	}
	
	/**
	 * Example: an item started 40 minutes ago whose product allows 30 minutes gives 40 > 30, so it
	 * is red unless its status is null or ENTREGUE. With no start date the interval runs from now
	 * to now. A product with no maximum time is always black.
	 */
	private Color getCorStatus(ItemDelivery item) {
		// Vermelho quando o item ainda não entregue passou do tempo máximo de preparo (em minutos)
		Long intervaloData = DateHelper.calcularIntervalo(item.getDataInicio() != null ? item.getDataInicio() : new Date(), new Date(), Calendar.MINUTE);
		if (item.getProduto().getTempoMaximoPreparo() != null 
				&& intervaloData > item.getProduto().getTempoMaximoPreparo().intValue()) {
			if (item.getStatus() != null && !item.getStatus().equals(StatusItemDeliveryEnum.ENTREGUE)) {
				return ResourceManager.getColor(SWT.COLOR_RED);
			}
		}
		return ResourceManager.getColor(SWT.COLOR_BLACK);
	}
	
	/**
	 * Takes the items just marked delivered and collects their deliveries, one entry per item.
	 * Each delivery's items within the current range are queried again. Deliveries that still have
	 * an undelivered item are dropped, and each remaining one is set to PRONTO_ENTREGA and saved.
	 */
	private void atualizarStatusDelivery(List<ItemDelivery> itemDelivery) {
		
		// One entry per selected item, so a delivery with two selected items appears twice here.
		List<Delivery> deliverySelionado = new ArrayList<>();
		// Gets one entry for each still-undelivered item found, so the same delivery can be listed
		// many times.
		List<Delivery> deliveryPossuiItensPendentes = new ArrayList<>();
		for (ItemDelivery item : itemDelivery) {
			deliverySelionado.add(item.getDelivery());
		}
		
		for (Delivery del : deliverySelionado) {
			// A new DeliveryService is built for each delivery checked. Its query is limited to
			// dataInicial/dataFinal, so items outside that range do not keep a delivery from being
			// marked ready.
			DeliveryService delivery = new DeliveryService();
			List<ItemDelivery> itensDelivery = new ArrayList<>();
			itensDelivery.addAll(delivery.findAllItensByDelivery(dataInicial, dataFinal, del));
			for (ItemDelivery item : itensDelivery) {
				// Any status other than ENTREGUE counts as pending and keeps that delivery out of
				// the update.
				if (!item.getStatus().equals(StatusItemDeliveryEnum.ENTREGUE)) {
					deliveryPossuiItensPendentes.add(item.getDelivery());
				}
			}
		}
		// removeAll drops every entry equal to a pending delivery. Example: selected list [A, A,
		// B] where A still has an item in preparation becomes [B].
		if (deliveryPossuiItensPendentes.size() > 0) 
			deliverySelionado.removeAll(deliveryPossuiItensPendentes);
		// Deliveries that appear more than once here are set and saved once for each entry.
		for (Delivery deliv : deliverySelionado) {
			deliv.setStatus(StatusDeliveryEnum.PRONTO_ENTREGA);
			viewModel.salvar(deliv);
		}
	}
}
