/*
 * Shows purchase orders in a filterable, sortable table with running totals and a context menu for
 * actions on orders. A search copies the date range, the date-field checkboxes and the chosen
 * status and situation into fields. It loads the orders through PedidoCompraService inside a Job
 * and then hands them to the table viewer, where PedidoCompraFilter narrows them further by typed
 * text. The table's rows and its selection drive the two total labels, and the selection decides
 * through habilitadoAlterarPedido which menu items are enabled. Actions are built in the
 * constructor so createPartControl can put them on the form toolbar, and each focus of the view
 * reloads the list.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.PedidoCompraService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoCompraViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.PedidoCompra;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.PedidoCompraEditorInput;
import br.com.velvonor.ecf.telas.filtros.PedidoCompraFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class PedidoCompraView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.pedidoCompraView";
	/**
	 * Status and situation icons are fetched once when the class loads and shared by every
	 * instance; getImageStatus and getImageSituacao return these same Image objects.
	 */
	public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final Image ICONE_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
	public static final Image ICONE_BOLA_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();
	public static final Image ICONE_BOLA_PRETA = ImageEnum.ICONE_BOLA_PRETA.getImage();
	public static final Image ICONE_BOLA_LARANJA = ImageEnum.ICONE_BOLA_LARANJA.getImage();
	public static final Image ICONE_BOLA_BRANCA = ImageEnum.ICONE_BOLA_BRANCA.getImage();
	public static final Image ICONE_BOLA_ROXA = ImageEnum.ICONE_BOLA_ROXA.getImage();
	/**
	 * Reloads the order list; besides the toolbar it is run from setFocus and after orders are
	 * finished or cancelled from the context menu.
	 */
	private Action actionAtualizar;
	private Action actAdd;
	/**
	 * Toolkit bound to the default display when the view is constructed, used to create and style
	 * the form widgets in createPartControl.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Last list returned by the service; written by the search job's first UI runnable and read by
	 * the job-done runnable, which hands it to the table.
	 */
	private List<PedidoCompra> pedidosCompra = Lists.newArrayList();
	/**
	 * Supplies the choices for the situation combo, looked up by the currently chosen status.
	 */
	private SituacaoViewModel situacaoViewModel = new SituacaoViewModel();
	/**
	 * In-memory text filter attached to the table; its search text is replaced on every key
	 * release in txtFiltro.
	 */
	private PedidoCompraFilter filtro = new PedidoCompraFilter();
	private DateChooserComboAdapter dtFinal;
	private DateChooserComboAdapter dtInicial;
	private ComboViewer cvSituacao;
	private ComboViewer cvStatus;
	private Button btnPrazoDeEntrega;
	private Button btnDataDeEmisso;
	private Button btnTodos;
	private Text txtFiltro;
	/**
	 * Null means no status restriction; set by the status combo, cleared by its clear button, and
	 * passed to the service on each search.
	 */
	private Status statusFilter = null;
	/**
	 * Null means no situation restriction; reset whenever the status changes because the situation
	 * list is reloaded at that point.
	 */
	private Situacao situacaoFilter = null;
	private TableViewer tvPedidos;
	/**
	 * Date bounds copied from the date widgets by setarData just before each search job is
	 * scheduled, so the job reads the values from that moment.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Shows the sum of the orders left in the table after text filtering; txtValorTotalSelecao
	 * below shows the sum of the selected rows.
	 */
	private Label txtValorTotalFiltro;
	private Label txtValorTotalSelecao;
	/**
	 * Context-menu items kept as fields so the table selection listener can enable or disable
	 * them.
	 */
	private MenuItem mntmCancelarPedidoDe;
	private MenuItem mntmFinalizarPedidoDe;
	private MenuItem mntmImprimirPedido;
	private MenuItem mntmVisualizarPedido;
	private MenuItem mntmEnviarEmail;

	/**
	 * Create the view.
	 */
	public PedidoCompraView() {
		// Actions are created here, before createPartControl runs, because that method adds them
		// to the form toolbar at its end.
		createActions();
	}

	/**
	 * Create contributions to the view part.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar tabela") { 

			@Override
			public void run() {
				buscarPedidosCompra();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		actAdd = new Action("Cadastrar pedido de compra") { 

			@Override
			public void run() {
				// An editor input built without an order opens the purchase order editor for
				// registering a new order.
				VelvonorEditor.abrirEditor(new PedidoCompraEditorInput(), "br.com.velvonor.ecf.telas.editors.pedidoCompraEditor");
			}
		};
		actAdd.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	/**
	 * Create the parts for the view.
	 */
	public void createPartControl(Composite parent) {
		// The form fills the whole view; its body stacks the filter section, the table and the
		// totals area in a single grid column.
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmPedidos = formToolkit.createForm(parent);
		frmPedidos.setImage(ResourceManager.getPluginImage("pedido/pedido32.png"));
		formToolkit.paintBordersFor(frmPedidos);
		frmPedidos.setText("Gerenciar pedidos de compra");
		frmPedidos.getBody().setLayout(new GridLayout(1, false));

		Section sctnFiltro = formToolkit.createSection(frmPedidos.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtro");
		sctnFiltro.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnFiltro, SWT.NONE);
		sctnFiltro.setClient(composite);
		formToolkit.paintBordersFor(composite);
		// Ten-column grid for the filter area; the unnamed labels created further down are empty
		// cells that push the following widgets into their columns.
		composite.setLayout(new GridLayout(10, false));

		Label lblBuscar = new Label(composite, SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = new Text(composite, SWT.BORDER);
		GridData gdTxtFiltro = new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1);
		gdTxtFiltro.widthHint = 71;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// Text filtering works on the list already loaded, without a new search: the filter gets
		// the new text, the viewer re-applies it, and the filtered total is recomputed from the
		// rows left.
		txtFiltro.addKeyListener(new KeyAdapter() {
			/**
			 * TEXT FILTER
			 */
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvPedidos.refresh();
				calcularTotalTabela();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		txtFiltro.setMessage("Filtro...");

		Label lblData = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Data");

		dtInicial = new DateChooserComboAdapter(composite, SWT.BORDER, true);
		formToolkit.adapt(dtInicial, true, true);

		Label lblAte = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblAte, true, true);
		lblAte.setText("até");

		dtFinal = new DateChooserComboAdapter(composite, SWT.BORDER, false);
		formToolkit.adapt(dtFinal, true, true);

		Button btnFiltrar = new Button(composite, SWT.NONE);
		btnFiltrar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnFiltrar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Only this button, the two clear buttons, the refresh action and view focus start a new
		// search; picking a status, situation or dates alone does not.
		btnFiltrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPedidosCompra();
			}
		});
		formToolkit.adapt(btnFiltrar, true, true);
		btnFiltrar.setText("Buscar");
		new Label(composite, SWT.NONE);

		// Group spans two grid rows and holds the checkboxes choosing which date field the date
		// range applies to; their states reach the service as two booleans.
		Group group = new Group(composite, SWT.NONE);
		group.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
		formToolkit.adapt(group);
		formToolkit.paintBordersFor(group);
		group.setLayout(new GridLayout(3, false));

		btnTodos = new Button(group, SWT.CHECK);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			/**
			 * Selecionar os dois botoes quando ativado o todos ou desativar os dois quando desativa o todos.
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnDataDeEmisso.setSelection(btnTodos.getSelection());
				btnPrazoDeEntrega.setSelection(btnTodos.getSelection());
			}
		});
		formToolkit.adapt(btnTodos, true, true);
		btnTodos.setText("Todos");

		btnDataDeEmisso = new Button(group, SWT.CHECK);
		btnDataDeEmisso.setSelection(true);
		btnDataDeEmisso.addSelectionListener(new SelectionAdapter() {
			/**
			 * Caso os dois botoes estiverem checados o button todos tambem será checado.
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);
				if (btnDataDeEmisso.getSelection() && btnPrazoDeEntrega.getSelection()) {
					btnTodos.setSelection(true);
				}
			}
		});
		formToolkit.adapt(btnDataDeEmisso, true, true);
		btnDataDeEmisso.setText("Data de emissão");

		btnPrazoDeEntrega = new Button(group, SWT.CHECK);
		btnPrazoDeEntrega.addSelectionListener(new SelectionAdapter() {
			/**
			 * Caso os dois botoes estiverem checados o button todos tambem será checado.
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);
				if (btnDataDeEmisso.getSelection() && btnPrazoDeEntrega.getSelection()) {
					btnTodos.setSelection(true);
				}
			}
		});
		formToolkit.adapt(btnPrazoDeEntrega, true, true);
		btnPrazoDeEntrega.setText("Prazo de entrega");

		Label lblStatus = new Label(composite, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblStatus.setText("Status");
		formToolkit.adapt(lblStatus, true, true);

		cvStatus = new ComboViewer(composite, SWT.READ_ONLY);
		Combo comboStatus = cvStatus.getCombo();
		GridData gdComboStatus = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboStatus.widthHint = 182;
		comboStatus.setLayoutData(gdComboStatus);
		comboStatus.setToolTipText("Selecione o status para filtrar");
		comboStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing a status reloads the situation combo with the situations for that
				// status across every file type and drops any situation chosen before, since it
				// may not be in the new list; setInput also clears the visible selection.
				statusFilter = (Status) SelectionHelper.getObject(cvStatus.getSelection());
				cvSituacao.setInput(situacaoViewModel.findByStatus(statusFilter, TipoArquivoEnum.TODOS));
				situacaoFilter = null;
			}
		});
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Status status = (Status) element;
				return status.getDescricao();
			}
		});
		// Every Status value is offered; ArrayContentProvider accepts the enum array directly.
		cvStatus.setInput(Status.values());
		formToolkit.paintBordersFor(comboStatus);

		Button btnLimparStatus = new Button(composite, SWT.NONE);
		btnLimparStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the status resets both the field and the combo, then searches again at
				// once; the situation combo keeps the list it last received.
				statusFilter = null;
				cvStatus.getCombo().deselectAll();
				buscarPedidosCompra();
			}
		});
		btnLimparStatus.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparStatus, true, true);

		Label lblSituacao = new Label(composite, SWT.NONE);
		lblSituacao.setText("Situação");
		formToolkit.adapt(lblSituacao, true, true);

		cvSituacao = new ComboViewer(composite, SWT.READ_ONLY);
		Combo comboSituacao = cvSituacao.getCombo();
		GridData gdComboSituacao = new GridData(SWT.FILL, SWT.TOP, false, false, 3, 1);
		gdComboSituacao.widthHint = 182;
		comboSituacao.setLayoutData(gdComboSituacao);
		comboSituacao.setToolTipText("Selecione a situação para filtrar");
		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		comboSituacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting a situation only records it; it takes effect on the next search.
				situacaoFilter = (Situacao) SelectionHelper.getObject(cvSituacao.getSelection());
			}
		});
		cvSituacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Situacao situacao = (Situacao) element;
				return situacao.getDescricao();
			}
		});
		cvSituacao.setInput(situacaoViewModel.findByStatus(statusFilter, TipoArquivoEnum.PEDIDO));

		Button btnLimparSituacao = new Button(composite, SWT.NONE);
		btnLimparSituacao.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		btnLimparSituacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the situation resets the field and the combo, then searches again at
				// once.
				situacaoFilter = null;
				cvSituacao.getCombo().deselectAll();
				buscarPedidosCompra();
			}
		});
		btnLimparSituacao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparSituacao, true, true);
		new Label(composite, SWT.NONE);

		// Multi-selection table; its selection feeds the selection total, the menu item states and
		// the context actions.
		tvPedidos = new TableViewer(frmPedidos.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		// Double-click opens the selected order in the purchase order editor; the null check
		// covers the case where the helper yields no order.
		tvPedidos.addDoubleClickListener(event -> {
			PedidoCompra pedido = (PedidoCompra) SelectionHelper.getObject(tvPedidos.getSelection());
			if (pedido != null) {
				VelvonorEditor.abrirEditor(new PedidoCompraEditorInput(pedido), "br.com.velvonor.ecf.telas.editors.pedidoCompraEditor");
			}
		});
		// On each selection change the selection total is recomputed and every menu item is
		// re-enabled by rule: cancel and finish need no selected order to be CANCELADO or
		// CONCLUIDO, print and view need exactly one selected order that is not CANCELADO, and
		// e-mail needs no CANCELADO order. The menu fields are assigned later in this method,
		// before any selection event can arrive.
		tvPedidos.addSelectionChangedListener(event -> {
			List<PedidoCompra> pedidos = SelectionHelper.getObjects(tvPedidos.getSelection());
			calcularTotalSelecao();
			mntmCancelarPedidoDe.setEnabled(pedidos != null && habilitadoAlterarPedido(Lists.newArrayList(Status.CANCELADO, Status.CONCLUIDO)));
			mntmFinalizarPedidoDe.setEnabled(pedidos != null && habilitadoAlterarPedido(Lists.newArrayList(Status.CANCELADO, Status.CONCLUIDO)));
			mntmImprimirPedido.setEnabled(pedidos != null && pedidos.size() == 1 && habilitadoAlterarPedido(Lists.newArrayList(Status.CANCELADO)));
			mntmVisualizarPedido.setEnabled(pedidos != null && pedidos.size() == 1 && habilitadoAlterarPedido(Lists.newArrayList(Status.CANCELADO)));
			mntmEnviarEmail.setEnabled(pedidos != null && habilitadoAlterarPedido(Lists.newArrayList(Status.CANCELADO)));
		});
		Table tablePedidos = tvPedidos.getTable();
		tablePedidos.setLinesVisible(true);
		tablePedidos.setHeaderVisible(true);
		tablePedidos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tablePedidos);
		// Rows are the PedidoCompra objects of the input list; the table stays empty until the
		// first search job finishes.
		tvPedidos.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcStatus = new TableViewerColumn(tvPedidos, SWT.NONE);
		// Each TableViewerColumnSorter orders rows by the value its getValue returns; here a null
		// status sorts as an empty string.
		new TableViewerColumnSorter(tvcStatus) {
			protected Object getValue(Object o) {
				PedidoCompra pedido = (PedidoCompra) o;
				Status status = pedido.getStatusPedido();
				return status != null ? status.getDescricao() : "";
			}
		};
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PedidoCompra pedido = (PedidoCompra) element;
				return pedido.getStatusPedido().getDescricao();
			}

			@Override
			public Image getImage(Object element) {
				return getImageStatus((PedidoCompra) element);
			}
		});
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText("Status");

		TableViewerColumn tvcSituacao = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcSituacao) {
			@Override
			protected Object getValue(Object o) {
				PedidoCompra pedido = (PedidoCompra) o;
				Situacao situacao = pedido.getSituacaoPedido();
				// A missing situation sorts and displays as an empty string.
				return situacao != null ? situacao.getDescricao() : "";
			}
		};
		tvcSituacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PedidoCompra pedido = (PedidoCompra) element;
				Situacao situacao = pedido.getSituacaoPedido();
				return situacao != null ? situacao.getDescricao() : "";
			}

			@Override
			public Image getImage(Object element) {
				return getImageSituacao((PedidoCompra) element);
			}

		});
		TableColumn tblclmnSituacao = tvcSituacao.getColumn();
		tblclmnSituacao.setWidth(100);
		tblclmnSituacao.setText("Situação");

		TableViewerColumn tvcNumPedido = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcNumPedido) {
			@Override
			protected Object getValue(Object o) {
				PedidoCompra pedido = (PedidoCompra) o;
				return pedido.getNumeroPedidoCompra();
			}
		};
		tvcNumPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PedidoCompra pedido = (PedidoCompra) element;
				return pedido.getNumeroPedidoCompra() != null ? pedido.getNumeroPedidoCompra().toString() : "";
			}
		});
		TableColumn tblclmnNumPedido = tvcNumPedido.getColumn();
		tblclmnNumPedido.setWidth(100);
		tblclmnNumPedido.setText("Nº Pedido");

		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcDataEmissao) {
			@Override
			protected Object getValue(Object o) {
				PedidoCompra pedido = (PedidoCompra) o;
				// Issue date is the registration date kept in the order's log record, and the
				// column sorts by that Date.
				return pedido.getLog().getDataCadastro();
			}
		};
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PedidoCompra pedido = (PedidoCompra) element;
				Date dataEmissao = pedido.getLog().getDataCadastro();
				if (dataEmissao != null) {
					// Dates use the default-style date format of the default locale; a null date
					// shows as empty.
					return DateFormat.getDateInstance().format(dataEmissao);
				}
				return "";
			}
		});
		TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
		tblclmnDataEmissao.setWidth(100);
		tblclmnDataEmissao.setText("Data emissão");

		TableViewerColumn tvcPrazoEntrega = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcPrazoEntrega) {
			@Override
			protected Object getValue(Object o) {
				PedidoCompra pedido = (PedidoCompra) o;
				return pedido.getPrazoEntrega();
			}
		};
		tvcPrazoEntrega.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PedidoCompra pedido = (PedidoCompra) element;
				Date dataPrazoEntrega = pedido.getPrazoEntrega();
				if (dataPrazoEntrega != null) {
					return DateFormat.getDateInstance().format(dataPrazoEntrega);
				}
				return "";
			}
		});
		TableColumn tblclmnPrazoEntrega = tvcPrazoEntrega.getColumn();
		tblclmnPrazoEntrega.setWidth(100);
		tblclmnPrazoEntrega.setText("Prazo de entrega");

		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcFornecedor) {
			@Override
			protected Object getValue(Object o) {
				PedidoCompra pedido = (PedidoCompra) o;
				return pedido.getFornecedor().getNome();
			}
		};
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PedidoCompra pedido = (PedidoCompra) element;
				return pedido.getFornecedor().getNome();
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(211);
		tblclmnFornecedor.setText("Fornecedor");

		// No sorter is attached to the products, freight or observations columns.
		TableViewerColumn tvcValorProdutos = new TableViewerColumn(tvPedidos, SWT.NONE);
		tvcValorProdutos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PedidoCompra pedido = (PedidoCompra) element;
				// Amounts are formatted with the default locale's currency format.
				return NumberFormat.getCurrencyInstance().format(pedido.getValorProdutos());
			}
		});
		TableColumn tblclmnValorProdutos = tvcValorProdutos.getColumn();
		tblclmnValorProdutos.setWidth(130);
		tblclmnValorProdutos.setText("Valor produtos");

		TableViewerColumn tvcValorFrete = new TableViewerColumn(tvPedidos, SWT.NONE);
		tvcValorFrete.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PedidoCompra pedido = (PedidoCompra) element;
				return NumberFormat.getCurrencyInstance().format(pedido.getValorFrete());
			}
		});
		TableColumn tblclmnValorFrete = tvcValorFrete.getColumn();
		tblclmnValorFrete.setWidth(125);
		tblclmnValorFrete.setText("Valor frete");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvPedidos, SWT.NONE);
		// Sorts by the BigDecimal total itself, so order follows numeric value rather than the
		// formatted text.
		new TableViewerColumnSorter(tvcValorTotal) {
			@Override
			protected Object getValue(Object o) {
				PedidoCompra pedido = (PedidoCompra) o;
				return pedido.getValorTotal();
			}
		};
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PedidoCompra pedido = (PedidoCompra) element;
				return NumberFormat.getCurrencyInstance().format(pedido.getValorTotal());
			}
		});
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setWidth(125);
		tblclmnValorTotal.setText("Valor total");

		TableViewerColumn tvcVendedor = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcVendedor) {
			@Override
			protected Object getValue(Object o) {
				PedidoCompra pedido = (PedidoCompra) o;
				// A null vendor sorts and displays as an empty string.
				return pedido.getVendedor() != null ? pedido.getVendedor() : "";
			}
		};
		tvcVendedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PedidoCompra pedido = (PedidoCompra) element;
				return pedido.getVendedor() != null ? pedido.getVendedor() : "";
			}
		});
		TableColumn tblclmnVendedor = tvcVendedor.getColumn();
		tblclmnVendedor.setWidth(165);
		tblclmnVendedor.setText("Vendedor");

		TableViewerColumn tvcObservacao = new TableViewerColumn(tvPedidos, SWT.NONE);
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PedidoCompra pedido = (PedidoCompra) element;
				return pedido.getObservacao() != null ? pedido.getObservacao() : "";
			}
		});
		TableColumn tblclmnObservaes = tvcObservacao.getColumn();
		tblclmnObservaes.setWidth(100);
		tblclmnObservaes.setText("Observações");

		// Context menu of the table; its items start enabled and are first adjusted when the
		// selection listener above runs.
		Menu menu = new Menu(tablePedidos);
		tablePedidos.setMenu(menu);

		mntmFinalizarPedidoDe = new MenuItem(menu, SWT.NONE);
		mntmFinalizarPedidoDe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Finishing re-checks that no selected order is CANCELADO or CONCLUIDO, concludes
				// the selected orders through the view model and then reloads the list so the new
				// statuses show.
				if (habilitadoAlterarPedido(Lists.newArrayList(Status.CANCELADO, Status.CONCLUIDO))) {
					List<PedidoCompra> pedidos = SelectionHelper.getObjects(tvPedidos.getSelection());
					new PedidoCompraViewModel().concluirPedidos(pedidos);
					actionAtualizar.run();
				}
			}
		});
		mntmFinalizarPedidoDe.setImage(ImageEnum.ICONE_OK.getImage());
		mntmFinalizarPedidoDe.setText("Finalizar pedido de compra");

		mntmVisualizarPedido = new MenuItem(menu, SWT.NONE);
		mntmVisualizarPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Viewing and printing act on one order; the selection listener enables these
				// items only when exactly one row is selected.
				PedidoCompra pedido = (PedidoCompra) SelectionHelper.getObject(tvPedidos.getSelection());
				if (pedido != null) {
					new PedidoCompraViewModel().visualizarPedidoCompra(pedido);
				}
			}
		});
		mntmVisualizarPedido.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		mntmVisualizarPedido.setText("Visualizar pedido");

		mntmImprimirPedido = new MenuItem(menu, SWT.NONE);
		mntmImprimirPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoCompra pedido = (PedidoCompra) SelectionHelper.getObject(tvPedidos.getSelection());
				if (pedido != null) {
					new PedidoCompraViewModel().imprimirPedidoCompra(pedido);
				}
			}
		});
		mntmImprimirPedido.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		mntmImprimirPedido.setText("Imprimir pedido");

		mntmCancelarPedidoDe = new MenuItem(menu, SWT.NONE);
		mntmCancelarPedidoDe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancelling here checks only for a selection list; the enable rule in the
				// selection listener keeps the item off while a cancelled or concluded order is
				// selected. The list reloads afterwards.
				List<PedidoCompra> pedidos = SelectionHelper.getObjects(tvPedidos.getSelection());
				if (pedidos != null) {
					new PedidoCompraViewModel().cancelarPedidos(pedidos);
					actionAtualizar.run();
				}
			}
		});
		mntmCancelarPedidoDe.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mntmCancelarPedidoDe.setText("Cancelar pedido de compra");

		mntmEnviarEmail = new MenuItem(menu, SWT.NONE);
		mntmEnviarEmail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Without a selection list nothing happens; otherwise the whole selected list goes
				// to validarEnvioEmail in one call.
				List<PedidoCompra> pedidos = SelectionHelper.getObjects(tvPedidos.getSelection());
				if (pedidos == null) {
					return;
				}
				new PedidoCompraViewModel().validarEnvioEmail(pedidos);
			}
		});
		mntmEnviarEmail.setText("Enviar por e-mail");
		mntmEnviarEmail.setImage(ResourceManager.getPluginImage("funcoes/email.png"));

		// Totals area with two collapsible sections side by side, one for the filtered rows and
		// one for the selected rows.
		Composite compositeTotais = new Composite(frmPedidos.getBody(), SWT.NONE);
		compositeTotais.setLayout(new GridLayout(2, false));
		compositeTotais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(compositeTotais);
		formToolkit.paintBordersFor(compositeTotais);

		Section sctnTotalGeral = formToolkit.createSection(compositeTotais, Section.TITLE_BAR | Section.TWISTIE);
		GridData gdSctnTotalGeral = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdSctnTotalGeral.widthHint = 509;
		sctnTotalGeral.setLayoutData(gdSctnTotalGeral);
		formToolkit.paintBordersFor(sctnTotalGeral);
		sctnTotalGeral.setText("Total filtro");
		sctnTotalGeral.setExpanded(true);

		Composite compositeTotaisCompra = new Composite(sctnTotalGeral, SWT.NONE);
		formToolkit.adapt(compositeTotaisCompra);
		formToolkit.paintBordersFor(compositeTotaisCompra);
		sctnTotalGeral.setClient(compositeTotaisCompra);
		compositeTotaisCompra.setLayout(new GridLayout(2, false));

		Label lblValorTotalPeriodo = new Label(compositeTotaisCompra, SWT.NONE);
		lblValorTotalPeriodo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorTotalPeriodo, true, true);
		lblValorTotalPeriodo.setText("Valor total");

		txtValorTotalFiltro = new Label(compositeTotaisCompra, SWT.NONE);
		txtValorTotalFiltro.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gdTxtValorTotalFiltro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorTotalFiltro.widthHint = 671;
		txtValorTotalFiltro.setLayoutData(gdTxtValorTotalFiltro);
		formToolkit.adapt(txtValorTotalFiltro, true, true);

		Section sctnTotalSelecao = formToolkit.createSection(compositeTotais, Section.TWISTIE | Section.TITLE_BAR);
		sctnTotalSelecao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalSelecao);
		sctnTotalSelecao.setText("Total selecionado");
		sctnTotalSelecao.setExpanded(true);

		Composite compositeTotaisSelecao = new Composite(sctnTotalSelecao, SWT.NONE);
		formToolkit.adapt(compositeTotaisSelecao);
		formToolkit.paintBordersFor(compositeTotaisSelecao);
		sctnTotalSelecao.setClient(compositeTotaisSelecao);
		compositeTotaisSelecao.setLayout(new GridLayout(2, false));

		Label lblValorTotalSelecao = new Label(compositeTotaisSelecao, SWT.NONE);
		lblValorTotalSelecao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorTotalSelecao, true, true);
		lblValorTotalSelecao.setText("Valor total");

		txtValorTotalSelecao = new Label(compositeTotaisSelecao, SWT.NONE);
		txtValorTotalSelecao.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gdTxtValorTotalSelecao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtValorTotalSelecao.widthHint = 350;
		txtValorTotalSelecao.setLayoutData(gdTxtValorTotalSelecao);
		formToolkit.adapt(txtValorTotalSelecao, true, true);

		// Actions built in the constructor go on the form toolbar; update(true) forces the toolbar
		// to show the items just added.
		frmPedidos.getToolBarManager().add(actAdd);
		frmPedidos.getToolBarManager().add(actionAtualizar);
		frmPedidos.getToolBarManager().update(true);

		// The text filter is attached once here; later changes to its search text only need a
		// viewer refresh.
		tvPedidos.addFilter(filtro);
	}
	
	/**
	 * Each time the view gains focus the list is reloaded and the selection total recomputed; the
	 * check skips this when the table was never built or is already disposed.
	 */
	@Override
	public void setFocus() {

		if (tvPedidos != null && !tvPedidos.getTable().isDisposed()) {
			actionAtualizar.run();
			calcularTotalSelecao();
		} else {
			return;
		}
	}

	/**
	 * Dates are copied on the UI thread, then a user job posts a runnable to the display thread
	 * that calls the service and stores the result in pedidosCompra. When the job ends, its
	 * listener posts a second runnable that puts that list in the table and recomputes the
	 * filtered total. Display.asyncExec runs runnables in the order posted, and the first is
	 * posted before run returns, so the table runnable sees the new list.
	 */
	private void buscarPedidosCompra() {
		setarData();
		Job job = new Job("Buscando pedidos de compra do periodo") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				Display.getDefault().asyncExec(() -> {
					log.info("Buscando pedidos de compra do periodo");
					// The view may have been closed between scheduling and running, and reading a
					// disposed button throws, so the search is dropped in that case.
					if (btnDataDeEmisso == null || btnDataDeEmisso.isDisposed()) {
						return;
					}
					pedidosCompra = new PedidoCompraService().findAll(dataInicial, dataFinal, btnDataDeEmisso.getSelection(), btnPrazoDeEntrega.getSelection(), statusFilter, situacaoFilter);
				});
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(() -> {
					// Same disposal guard for the table, since the job can finish after the view
					// is closed.
					if (tvPedidos != null && !tvPedidos.getTable().isDisposed()) {
						tvPedidos.setInput(pedidosCompra);
						tvPedidos.refresh();
						calcularTotalTabela();
					}
				});
			}
		});
		// Marks the job as started by the user, so the platform may show its progress.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Sums getValorTotal over the items the table actually holds, so rows hidden by the text
	 * filter are left out; with no input yet the label shows zero. Example: visible orders of
	 * 10.00, 20.50 and 5.00 give 35.50, shown in the default locale's currency.
	 */
	private void calcularTotalTabela() {
		if (tvPedidos.getInput() == null) {
			txtValorTotalFiltro.setText(NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO));
			return;
		}
		TableItem[] itens = tvPedidos.getTable().getItems();
		BigDecimal total = BigDecimal.ZERO;
		for (TableItem item : itens) {
			PedidoCompra pedido = (PedidoCompra) item.getData();
			total = total.add(pedido.getValorTotal());
		}
		txtValorTotalFiltro.setText(NumberFormat.getCurrencyInstance().format(total));
	}

	/**
	 * Sums the totals of the selected orders, showing zero when the helper returns no list.
	 * Example: selecting orders of 100.00 and 50.25 shows 150.25.
	 */
	private void calcularTotalSelecao() {
		List<PedidoCompra> pedidos = SelectionHelper.getObjects(tvPedidos.getSelection());
		if (pedidos == null) {
			txtValorTotalSelecao.setText(NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO));
			return;
		}
		BigDecimal total = BigDecimal.ZERO;
		for (PedidoCompra pedido : pedidos) {
			total = total.add(pedido.getValorTotal());
		}
		txtValorTotalSelecao.setText(NumberFormat.getCurrencyInstance().format(total));
	}

	/**
	 * Reads both date widgets; the values are passed to the service exactly as returned.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * No icon for a null order or a status with a blank description; green for ABERTO, red for
	 * CANCELADO, yellow for NOTA_GERADA and blue for every other status.
	 */
	private Image getImageStatus(PedidoCompra pedidoCompra) {
		if (pedidoCompra == null || StringUtils.isBlank(pedidoCompra.getStatusPedido().getDescricao())) {
			return null;
		} else if (pedidoCompra.getStatusPedido().equals(Status.ABERTO)) {
			return ICONE_BOLA_VERDE;
		} else if (pedidoCompra.getStatusPedido().equals(Status.CANCELADO)) {
			return ICONE_BOLA_VERMELHA;
		} else if (pedidoCompra.getStatusPedido().equals(Status.NOTA_GERADA)) {
			return ICONE_BOLA_AMARELA;
		} else {
			return ICONE_BOLA_AZUL;
		}
	}

	/**
	 * Chooses the icon from the description of the situation's colour, for example "Roxo" gives
	 * ICONE_BOLA_ROXA; a description not listed gets the white icon and an order without a
	 * situation gets none.
	 */
	private Image getImageSituacao(PedidoCompra nota) {
		if (nota.getSituacaoPedido() != null) {
			final String cor = nota.getSituacaoPedido().getCor().getDescricao();
			if (cor.equals("Preto")) {
				return ICONE_BOLA_PRETA;
			}
			if (cor.equals("Azul")) {
				return ICONE_BOLA_AZUL;
			}
			if (cor.equals("Verde")) {
				return ICONE_BOLA_VERDE;
			}
			if (cor.equals("Laranja")) {
				return ICONE_BOLA_LARANJA;
			}
			if (cor.equals("Roxo")) {
				return ICONE_BOLA_ROXA;
			}
			if (cor.equals("Vermelho")) {
				return ICONE_BOLA_VERMELHA;
			}
			if (cor.equals("Amarelo")) {
				return ICONE_BOLA_AMARELA;
			}
			return ICONE_BOLA_BRANCA;
		} else {
			return null;
		}
	}
	
	/**
	 * True only when a selection list exists and none of its orders has a status in the given
	 * list. Example: an ABERTO and a CANCELADO order checked against [CANCELADO, CONCLUIDO]
	 * returns false on reaching the cancelled one. An empty status list returns true for any
	 * non-null selection. Used both to set menu item states and to re-check before finishing
	 * orders.
	 */
	public boolean habilitadoAlterarPedido(List<Status> status) {
		List<PedidoCompra> pedidos = SelectionHelper.getObjects(tvPedidos.getSelection());
		if (pedidos == null) {
			return false;
		}
		for(PedidoCompra pedido: pedidos) {
			if(status.contains(pedido.getStatusPedido())) {
				return false;
			}
		}
		return true;
	}
}
