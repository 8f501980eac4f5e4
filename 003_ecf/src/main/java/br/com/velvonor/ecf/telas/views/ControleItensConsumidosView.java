/*
 * Displays the consumed items of gourmet accounts in three tabs: items in preparation, items
 * ordered, and all active items. Each tab holds a TableViewer whose input is a list fetched from
 * ContaGourmetViewModel. One shared filter, fed by the search field, narrows all three tables at
 * once. The first two tables share one column layout and a context menu that marks selected items
 * as delivered or reverses them, then reloads every list through setInputAll. Lists are reloaded
 * when the part is built, whenever the view gains focus, when a table gains focus, and from the
 * toolbar action.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.telas.filtros.ControleItemsGourmetFilter;

import java.text.DateFormat;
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

public class ControleItensConsumidosView extends ViewPart {

	/**
	 * Identifier string for this view; it equals the class's fully qualified name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.ControleItensConsumidosView"; //$NON-NLS-1$
	/**
	 * Created against the default Display when the view object is constructed, so the view must be
	 * built on the SWT UI thread; every form widget below is created or adapted through this one
	 * toolkit.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private static Logger log = Logger.getLogger(ControleItensConsumidosView.class);
	/**
	 * Supplies the three item lists and carries out saving and reversal; created in the
	 * constructor, before any widget exists.
	 */
	private ContaGourmetViewModel viewModel;
	/**
	 * A single filter instance is added to all three viewers, so changing its search text affects
	 * every table after a refresh.
	 */
	private ControleItemsGourmetFilter filtro = new ControleItemsGourmetFilter();
	private Text txtFiltro;
	/**
	 * Reloads all three lists; it is placed on the form toolbar and also run by setFocus.
	 */
	private Action actionAtualizarTodos;
	/**
	 * All-items table, assigned inside criarTabelaTodosItens rather than in createPartControl.
	 */
	private TableViewer tvItens;
	
	/**
	 * Tables for the in-preparation and ordered tabs, both configured by criaTabela.
	 */
	private TableViewer tvItensEmPreparo;
	private TableViewer tvItensPedido;

	/**
	 * The action is created here, before createPartControl, because createPartControl adds it to
	 * the toolbar and setFocus runs it.
	 */
	public ControleItensConsumidosView() {
		viewModel = new ContaGourmetViewModel();
		createActions();
	}
	
	private void createActions() {
		// Running the action reloads the in-preparation, ordered and all-items lists from the view
		// model.
		actionAtualizarTodos = new Action("Atualizar todos") {
			@Override
			public void run() {
				setInputAll();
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
		formControleDeItens.setText("Controle de itens consumidos");
		formControleDeItens.getBody().setLayout(new GridLayout(2, false));
		
		Label lblBuscar = new Label(formControleDeItens.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtFiltro = new Text(formControleDeItens.getBody(), SWT.BORDER);
		// On every key release the filter receives the whole current text and all three viewers
		// are refreshed, so the lists already loaded are filtered again without another query to
		// the view model.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				
				tvItensEmPreparo.refresh();
				tvItensPedido.refresh();
				tvItens.refresh();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// The field does not grab extra space, so this hint fixes its width at 174 pixels.
		gdTxtFiltro.widthHint = 174;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		
		TabFolder tabFolder = new TabFolder(formControleDeItens.getBody(), SWT.NONE);
		// Spans both grid columns and grabs the leftover width and height, so the tables take up
		// most of the form.
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);
		
		TabItem tbtmEmPreparo = new TabItem(tabFolder, SWT.NONE);
		tbtmEmPreparo.setToolTipText("Itens que foram pedidos e estão em preparo, sendo posteriormente entregues");
		tbtmEmPreparo.setImage(ImageEnum.ICONE_TALHERES.getImage());
		tbtmEmPreparo.setText("Em Preparo");
		
		Composite compositeEmPreparo = new Composite(tabFolder, SWT.NONE);
		compositeEmPreparo.setLayout(new GridLayout(1, false));
		tbtmEmPreparo.setControl(compositeEmPreparo);
		formToolkit.paintBordersFor(compositeEmPreparo);
		
		// SWT.MULTI allows several rows to be selected; the Entregar and Estornar menu actions
		// loop over the whole selection.
		tvItensEmPreparo = new TableViewer(compositeEmPreparo, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		criaTabela(tvItensEmPreparo);
		
		TabItem tbtmPedido = new TabItem(tabFolder, SWT.NONE);
		tbtmPedido.setImage(ImageEnum.ICONE_CONTA_GOURMET.getImage());
		tbtmPedido.setToolTipText("Itens que foram pedidos, que deverão ser entregue");
		tbtmPedido.setText("Pedidos");
		
		Composite compositePedido = new Composite(tabFolder, SWT.NONE);
		compositePedido.setToolTipText("Itens que forma pedidos, pendentes de serem entregues");
		compositePedido.setLayout(new GridLayout(1, false));
		tbtmPedido.setControl(compositePedido);
		formToolkit.paintBordersFor(compositePedido);
		
		tvItensPedido = new TableViewer(compositePedido, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		criaTabela(tvItensPedido);
		
		TabItem tbtmTodosItens = new TabItem(tabFolder, SWT.NONE);
		tbtmTodosItens.setToolTipText("Lista de todos os itens ativos");
		tbtmTodosItens.setText("Todos os Itens");
		
		Composite compositeTodosItens = new Composite(tabFolder, SWT.NONE);
		tbtmTodosItens.setControl(compositeTodosItens);
		formToolkit.paintBordersFor(compositeTodosItens);
		compositeTodosItens.setLayout(new GridLayout(1, false));
		
		// Unlike the other two tabs, this table has its own column set and no context menu.
		criarTabelaTodosItens(compositeTodosItens);
		
		Label lblObs = new Label(formControleDeItens.getBody(), SWT.NONE);
		lblObs.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		lblObs.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblObs, true, true);
		lblObs.setText("Obs: Os itens em vermelho atingiram o tempo limite de espera.");
		// update(true) forces the toolbar to rebuild so the newly added action appears.
		formControleDeItens.getToolBarManager().add(actionAtualizarTodos);
		formControleDeItens.getToolBarManager().update(true);
		
		setInputAll();
	}

	@Override
	public void setFocus() {
		
		actionAtualizarTodos.run();
	}
	
	/**
	 * Gives the viewer an array content provider, the shared filter, nine columns and a context
	 * menu. It is called once for the in-preparation table and once for the ordered table. Every
	 * column's foreground comes from getCorStatus, so a whole row turns red or black together.
	 * Only the code, description, mesa and card columns are sortable.
	 */
	protected void criaTabela(TableViewer tableViewer) {
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.addFilter(filtro);
		
		Table table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// Gaining focus on any table built here reloads the in-preparation list from the view
		// model.
		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				atualizarItensEmPreparo();
			}
		});
		
		formToolkit.paintBordersFor(table);
		
		TableViewerColumn tvcDataPedido = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcDataPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date dataInculsao = ((ItemContaGourmet) element).getDataInclusao();
				// Formatted with the default-locale date style; an item with no inclusion date
				// shows an empty cell.
				return dataInculsao != null ? DateFormat.getDateInstance().format(dataInculsao) : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemContaGourmet) element);
			}
		});
		TableColumn tblclmnDataPedido = tvcDataPedido.getColumn();
		tblclmnDataPedido.setWidth(80);
		tblclmnDataPedido.setText("Data pedido");
		
		TableViewerColumn tvcHoraPedido = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcHoraPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date dataInculsao = ((ItemContaGourmet) element).getDataInclusao();
				return dataInculsao != null ? DateFormat.getTimeInstance().format(dataInculsao) : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemContaGourmet) element);
			}
		});
		TableColumn tblclmnHoraPedido = tvcHoraPedido.getColumn();
		tblclmnHoraPedido.setWidth(80);
		tblclmnHoraPedido.setText("Hora pedido");
		
		TableViewerColumn tvcTempoEspera = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcTempoEspera.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				Date dataInculsao = ((ItemContaGourmet) element).getDataInclusao();
				// Measured up to the moment the label is computed, so the value only advances when
				// the viewer redraws or is refreshed.
				return dataInculsao != null ? DateHelper.calcularIntervaloFormatado(dataInculsao, new Date()) : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemContaGourmet) element);
			}
			
		});
		TableColumn tblclmnTempoDeEspera = tvcTempoEspera.getColumn();
		tblclmnTempoDeEspera.setWidth(100);
		tblclmnTempoDeEspera.setText("Tempo espera");
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tableViewer, SWT.NONE);
		// The sorter is not kept in a variable; it is constructed against this column, and
		// getValue supplies the key it compares for each row.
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
				return getCorStatus((ItemContaGourmet) element);
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tableViewer, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemContaGourmet) o).getProduto().getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemContaGourmet) element).getProduto().getDescricao();
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemContaGourmet) element);
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(200);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcQtdeEmPreparo = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcQtdeEmPreparo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A null quantity shows an empty cell rather than the text "null".
				return ((ItemContaGourmet) element).getQuantidade() != null ? ((ItemContaGourmet) element).getQuantidade()
						.toString() : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemContaGourmet) element);
			}
		});
		TableColumn tblclmnQuantidadeEmPreparo = tvcQtdeEmPreparo.getColumn();
		tblclmnQuantidadeEmPreparo.setWidth(80);
		tblclmnQuantidadeEmPreparo.setText("Quantidade");
		
		TableViewerColumn tvcContaEmPreparo = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcContaEmPreparo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemContaGourmet) element).getContaGourmet().getId().toString();
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemContaGourmet) element);
			}
		});
		TableColumn tblclmnConta = tvcContaEmPreparo.getColumn();
		tblclmnConta.setWidth(90);
		tblclmnConta.setText("Nº Conta");
		
		TableViewerColumn tvcMesa = new TableViewerColumn(tableViewer, SWT.NONE);
		new TableViewerColumnSorter(tvcMesa) {
			@Override
			protected Object getValue(Object o) {
				Mesa mesa = ((ItemContaGourmet) o).getContaGourmet().getMesa();
				// The sort key is the same text as the label, so rows without a mesa get an empty
				// string as their key.
				return mesa != null ? "Mesa "+mesa.getNumero().toString() : "";
			}
		};
		tvcMesa.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Mesa mesa = ((ItemContaGourmet) element).getContaGourmet().getMesa();
				return mesa != null ? "Mesa "+mesa.getNumero().toString() : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemContaGourmet) element);
			}
		});
		TableColumn tblclmnMesa = tvcMesa.getColumn();
		tblclmnMesa.setWidth(90);
		tblclmnMesa.setText("Mesa");
		
		TableViewerColumn tvcCartaoConsumo = new TableViewerColumn(tableViewer, SWT.NONE);
		new TableViewerColumnSorter(tvcCartaoConsumo) {
			@Override
			protected Object getValue(Object o) {
				CartaoConsumo cartao = ((ItemContaGourmet) o).getContaGourmet().getCartaoConsumo();
				// Accounts without a consumption card sort and display as an empty string.
				return cartao != null ? cartao.getNumero() : "";
			}
		};
		tvcCartaoConsumo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CartaoConsumo cartao = ((ItemContaGourmet) element).getContaGourmet().getCartaoConsumo();
				return cartao != null ? cartao.getNumero() : "";
			}
			@Override
			public Color getForeground(Object element) {
				return getCorStatus((ItemContaGourmet) element);
			}
		});
		TableColumn tblclmnCartaoDeConsumo = tvcCartaoConsumo.getColumn();
		tblclmnCartaoDeConsumo.setWidth(120);
		tblclmnCartaoDeConsumo.setText("Cartão de Consumo");
		
		// Each table built here gets its own menu instance, and its actions act on that table's
		// selection.
		Menu menuEmPreparo = new Menu(table);
		table.setMenu(menuEmPreparo);
		
		MenuItem mntmEntregar = new MenuItem(menuEmPreparo, SWT.NONE);
		mntmEntregar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// An empty or null selection ends the handler before the confirmation dialog
					// is shown.
					List<ItemContaGourmet> itensSelecionados = itensSelecionadosTableViewer(tableViewer);
					if(itensSelecionados == null || itensSelecionados.isEmpty()) {
						return;
					}
					
					// The action continues only when the confirmation dialog returns YES_ID. Any other
					// result cancels it.
					if(MessageHelper.openQuestionYesNo("Deseja entregar os itens selecionados?") != IDialogConstants.YES_ID) {
						return;
					}
					
					for (ItemContaGourmet item : itensSelecionados) {
						
						// Blocked items are skipped without any message, while the other selected
						// items are still delivered.
						if(item.isBloquado())
							continue;
						
						item.setStatus(StatusItemContaGourmetEnum.ENTREGUE);
						// The delivery timestamp is the current time; the all-items table then
						// uses it to stop counting the wait time and to fill the delivery date and
						// time columns.
						item.setDataEntrega(new Date());
						viewModel.salvarItem(item);
					}
					
					// After delivery, all three lists are reloaded.
					setInputAll();
					
				} catch (Exception e1) {
					// A failure leaves items saved earlier in the loop saved, and skips the reload
					// because setInputAll sits inside the same try block; the message and stack
					// trace are logged and shown in a dialog.
					log.error("Ocorreu um erro ao entregar o item: "+e1.getMessage());
					MessageHelper
					.openErrorStatus("Ocorreu um erro ao entregar o item", e1.getMessage(),
							ExceptionHelper.getStackTrace(e1));
				}
			}
		});
		mntmEntregar.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
		mntmEntregar.setText("Entregar");
		
		MenuItem mntmEstornar = new MenuItem(menuEmPreparo, SWT.NONE);
		// Follows the same steps as Entregar: read the selection, stop if it is empty, ask for
		// confirmation, skip blocked items, act on each remaining item, then reload all lists.
		mntmEstornar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					List<ItemContaGourmet> itensSelecionados = itensSelecionadosTableViewer(tableViewer);
					if(itensSelecionados == null || itensSelecionados.isEmpty()) {
						return;
					}
					
					if(MessageHelper.openQuestionYesNo("Deseja realizar o estorno dos itens selecionados?") != IDialogConstants.YES_ID)
						return;
					
					for (ItemContaGourmet item : itensSelecionados) {
						// Blocked items are skipped silently here as well.
						if(item.isBloquado())
							continue;
						
						// The view model does the reversal. This view reloads all three
						// lists afterwards.
						viewModel.estornarItem(item);
					}
					
					setInputAll();
					
				} catch (Exception e1) {
					// As with delivery, items already reversed before the failure stay reversed,
					// and the lists are not reloaded.
					log.error("Ocorreu um erro ao estornar o item: "+e1.getMessage());
					MessageHelper
					.openErrorStatus("Ocorreu um erro ao estornar o item", e1.getMessage(),
							ExceptionHelper.getStackTrace(e1));
				}
			}
		});
		
		mntmEstornar.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmEstornar.setText("Estornar");
	}
	
	/**
	 * Builds the all-items table with the same content provider and shared filter and twelve
	 * columns. Its row color comes from each item status's own color instead of getCorStatus, so
	 * overdue items are not marked red here. This table has no context menu.
	 */
	protected void criarTabelaTodosItens(Composite composite) {
		
		tvItens = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvItens.setContentProvider(ArrayContentProvider.getInstance());
		tvItens.addFilter(filtro);
		Table tableItens = tvItens.getTable();
		tableItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableItens.setLinesVisible(true);
		tableItens.setHeaderVisible(true);
		
		// Gaining focus on this table reloads only the all-items list.
		tableItens.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				atualizaItensTodos();
			}
		});
		
		formToolkit.paintBordersFor(tableItens);
		
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvItens, SWT.NONE);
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
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvItens, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemContaGourmet) o).getProduto().getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemContaGourmet) element).getProduto().getDescricao();
			}
			
			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(200);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcQtde = new TableViewerColumn(tvItens, SWT.NONE);
		tvcQtde.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemContaGourmet) element).getQuantidade() != null ? ((ItemContaGourmet) element).getQuantidade()
						.toString() : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
		});
		TableColumn tblclmnQuantidade = tvcQtde.getColumn();
		tblclmnQuantidade.setWidth(80);
		tblclmnQuantidade.setText("Quantidade");
		
		TableViewerColumn tvcStatus = new TableViewerColumn(tvItens, SWT.NONE);
		new TableViewerColumnSorter(tvcStatus) {
			@Override
			protected Object getValue(Object o) {
				// Sorting is by the status description text, not by the enum order.
				return ((ItemContaGourmet) o).getStatus().getDescricao();
			}
		};
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemContaGourmet) element).getStatus().getDescricao();
			}
			
			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
		});
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText("Status");
		
		TableViewerColumn tvcConta = new TableViewerColumn(tvItens, SWT.NONE);
		tvcConta.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemContaGourmet) element).getContaGourmet().getId().toString();
			}
			
			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
		});
		TableColumn tblclmnConta = tvcConta.getColumn();
		tblclmnConta.setWidth(90);
		tblclmnConta.setText("Nº Conta");
		
		TableViewerColumn tvcMesa = new TableViewerColumn(tvItens, SWT.NONE);
		new TableViewerColumnSorter(tvcMesa) {
			@Override
			protected Object getValue(Object o) {
				Mesa mesa = ((ItemContaGourmet) o).getContaGourmet().getMesa();
				return mesa != null ? "Mesa "+mesa.getNumero().toString() : "";
			}
		};
		tvcMesa.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Mesa mesa = ((ItemContaGourmet) element).getContaGourmet().getMesa();
				return mesa != null ? "Mesa "+mesa.getNumero().toString() : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
		});
		TableColumn tblclmnMesa = tvcMesa.getColumn();
		tblclmnMesa.setWidth(90);
		tblclmnMesa.setText("Mesa");
		
		TableViewerColumn tvcCartaoConsumo = new TableViewerColumn(tvItens, SWT.NONE);
		new TableViewerColumnSorter(tvcCartaoConsumo) {
			@Override
			protected Object getValue(Object o) {
				CartaoConsumo cartao = ((ItemContaGourmet) o).getContaGourmet().getCartaoConsumo();
				return cartao != null ? cartao.getNumero() : "";
			}
		};
		tvcCartaoConsumo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CartaoConsumo cartao = ((ItemContaGourmet) element).getContaGourmet().getCartaoConsumo();
				return cartao != null ? cartao.getNumero() : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
		});
		TableColumn tblclmnCartaoDeConsumo = tvcCartaoConsumo.getColumn();
		tblclmnCartaoDeConsumo.setWidth(120);
		tblclmnCartaoDeConsumo.setText("Cartão de Consumo");
		
		TableViewerColumn tvcDataPedido = new TableViewerColumn(tvItens, SWT.NONE);
		tvcDataPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date dataInculsao = ((ItemContaGourmet) element).getDataInclusao();
				return dataInculsao != null ? DateFormat.getDateInstance().format(dataInculsao) : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
		});
		TableColumn tblclmnDataPedido = tvcDataPedido.getColumn();
		tblclmnDataPedido.setWidth(80);
		tblclmnDataPedido.setText("Data Pedido");
		
		TableViewerColumn tvcHoraPedido = new TableViewerColumn(tvItens, SWT.NONE);
		
		tvcHoraPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date dataInculsao = ((ItemContaGourmet) element).getDataInclusao();
				return dataInculsao != null ? DateFormat.getTimeInstance().format(dataInculsao) : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
		});
		TableColumn tblclmnHoraPedido = tvcHoraPedido.getColumn();
		tblclmnHoraPedido.setWidth(80);
		tblclmnHoraPedido.setText("Hora Pedido");
		
		TableViewerColumn tvcTempoEsperaTotal = new TableViewerColumn(tvItens, SWT.NONE);
		tvcTempoEsperaTotal.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				
				// A delivered item shows the time from inclusion to delivery; any other item shows
				// the time from inclusion to now. For example, an item included at 12:00 and
				// delivered at 12:25 always shows the interval from 12:00 to 12:25, while an
				// undelivered one viewed at 12:40 shows 40 minutes.
				Date dataInculsao = ((ItemContaGourmet) element).getDataInclusao();
				Date dataEntrega = ((ItemContaGourmet) element).getDataEntrega();
				
				if(dataEntrega != null)
					return DateHelper.calcularIntervaloFormatado(dataInculsao, dataEntrega);
				
				return DateHelper.calcularIntervaloFormatado(dataInculsao, new Date());
			}
			
			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
			
		});
		TableColumn tblclmnTempoDeEsperaTotal = tvcTempoEsperaTotal.getColumn();
		tblclmnTempoDeEsperaTotal.setWidth(100);
		tblclmnTempoDeEsperaTotal.setText("Tempo espera");
		
		TableViewerColumn tvcDataEntregue = new TableViewerColumn(tvItens, SWT.NONE);
		tvcDataEntregue.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date dataEntrega = ((ItemContaGourmet) element).getDataEntrega();
				// The delivery date and time columns stay empty until Entregar sets a delivery
				// date.
				return dataEntrega != null ? DateFormat.getDateInstance().format(dataEntrega) : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
		});
		TableColumn tblclmnDataEntregue = tvcDataEntregue.getColumn();
		tblclmnDataEntregue.setWidth(90);
		tblclmnDataEntregue.setText("Data Entregue");
		
		TableViewerColumn tvcHoraEntregue = new TableViewerColumn(tvItens, SWT.NONE);
		tvcHoraEntregue.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date dataEntrega = ((ItemContaGourmet) element).getDataEntrega();
				return dataEntrega != null ? DateFormat.getTimeInstance().format(dataEntrega) : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return ((ItemContaGourmet) element).getStatus().getCor();
			}
		});
		TableColumn tblclmnHoraEntregue = tvcHoraEntregue.getColumn();
		tblclmnHoraEntregue.setWidth(90);
		tblclmnHoraEntregue.setText("Hora Entregue");
	}
	
	/**
	 * Each of the three calls runs its own query against the view model, in this order, and
	 * replaces its table's whole input.
	 */
	private void setInputAll() {
		atualizarItensEmPreparo();
		atualizarItensPedidos();
		atualizaItensTodos();
	}
	
	private void atualizarItensEmPreparo() {
		// setInput replaces the viewer's input with a freshly fetched list, and the refresh runs
		// the shared filter and the label providers again over it.
		tvItensEmPreparo.setInput(viewModel.findAllItensEmPreparo());
		tvItensEmPreparo.refresh();
		log.debug("Atualizando a tabela de itens em preparo");
	}
	
	private void atualizarItensPedidos() {
		tvItensPedido.setInput(viewModel.findAllItensPedido());
		tvItensPedido.refresh();
		log.debug("Atualizando a tabela de itens pedidos");
	}
	
	private void atualizaItensTodos() {
		// Lists only the items the view model returns as active; this method writes no debug log.
		tvItens.setInput(viewModel.findAllItensAtivos());
		tvItens.refresh();
	}
	
	private List<ItemContaGourmet> itensSelecionadosTableViewer(TableViewer tableViewer) {
		// Turns the viewer's current selection into a list of items; callers treat a null or empty
		// result as nothing selected.
		return SelectionHelper.getObjects(tableViewer.getSelection());
	}
	
	// Red once the wait exceeds the product's maximum preparation time, black otherwise
	private Color getCorStatus(ItemContaGourmet item) {
		
		// Elapsed whole minutes between the item's inclusion and now. With a maximum preparation
		// time of 15, an item included 20 minutes ago gives 20 > 15 and turns red, while one
		// included exactly 15 minutes ago stays black because the comparison is strict.
		Long intervaloData = DateHelper.calcularIntervalo(item.getDataInclusao(), new Date(), Calendar.MINUTE);
		
		// A product with no maximum preparation time is never marked red, however long it has
		// waited.
		if (item.getProduto().getTempoMaximoPreparo() != null 
				&& intervaloData > item.getProduto().getTempoMaximoPreparo().intValue()) {
			return ResourceManager.getColor(SWT.COLOR_RED);
		}
		
		return ResourceManager.getColor(SWT.COLOR_BLACK);
	}
}
