/*
 * Shows orders in an Eclipse view as a filterable, sortable table and offers per-order actions
 * through a context menu. The filter section stores period, date columns, status, situação and
 * salesperson in fields. buscarPedidos reads those fields and asks
 * PedidoViewModel.findAllOptimized for rows. Each row is an Object[] whose fixed positions the
 * column providers read, while typed text is matched locally by PedidoFilterOptimized. Menu
 * actions map selected rows back to Pedido objects through the id at position 0 and hand them to
 * the view model to emit documents, cancel, print or send, then reload the table. Selection
 * changes decide which menu items are enabled.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.EtiquetaEnderecamentoPedidoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowImprimirEtiquetaPedido10X6_5Command;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.telas.dialogs.CadastrarOuSelecionarClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ClienteFornecedorEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PedidoEditorInput;
import br.com.velvonor.ecf.telas.filtros.PedidoFilterOptimized;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class GerenciadorPedidoView extends ViewPart {

	/**
	 * Identifier under which the workbench knows this view part.
	 */
	public static final String ID = "br.com.velvonor.ecf.pedidoView";
	/**
	 * Icons are loaded once, when the class is initialized, and are shared by every instance;
	 * getImageStatus and getImageSituacao pick among them for the Status and Situação columns.
	 */
	public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final Image ICONE_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
	public static final Image ICONE_BOLA_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();
	public static final Image ICONE_BOLA_PRETA = ImageEnum.ICONE_BOLA_PRETA.getImage();
	public static final Image ICONE_BOLA_LARANJA = ImageEnum.ICONE_BOLA_LARANJA.getImage();
	public static final Image ICONE_BOLA_BRANCA = ImageEnum.ICONE_BOLA_BRANCA.getImage();
	public static final Image ICONE_BOLA_ROXA = ImageEnum.ICONE_BOLA_ROXA.getImage();

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(getClass());
	/**
	 * buscarPedidos assigns a new list here on each call; the job's UI runnable fills it and the
	 * job's done listener hands it to the viewer, both reading the field when they run.
	 */
	private List<Pedido> pedidos = Lists.newArrayList();
	private Text txtFiltro;
	private Table tablePedido;
	private Action actionAtualizar;
	private TableViewer tvPedido;
	private PedidoViewModel viewModel = new PedidoViewModel();
	private SituacaoViewModel situacaoViewModel = new SituacaoViewModel();
	/**
	 * Viewer filter for the free-text box. It only hides rows already loaded, so typing never
	 * queries the view model.
	 */
	private PedidoFilterOptimized filtro = new PedidoFilterOptimized();
	private NotaFiscalConsumidor notaConsumidor;
	private Action actAdd;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * dataInicial and dataFinal are copied from the date pickers by setarData, which runs only
	 * inside buscarPedidos. The direct reloads after emission or cancellation reuse these fields,
	 * so they follow the period of the last search, not what the pickers show at that moment.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private MenuItem mntmGerarNotaFiscal;
	private MenuItem mntmGerarAuxiliar;
	private MenuItem mntmGerarNotaFiscalConsumidor;
	private MenuItem mntmGerarCupomFiscalSAT;
	private MenuItem mntmCancelarPedido;
	private Button btnValidade;
	private Button btnPrazoDeEntrega;
	private Button btnDataDeEmisso;
	private Button btnTodos;
	private MenuItem mntmReimprimirPedido;
	private MenuItem mntmVisualizarPedido;
	private MenuItem mntmAtualizarStatus;
	private Text txtVendedor;
	private ComboViewer cvSituacao;
	private ComboViewer cvStatus;
	/**
	 * Null until a status is picked in the combo, and null again after the clear button is
	 * pressed; passed to every findAllOptimized call.
	 */
	private Status statusFilter = null;
	/**
	 * Set by the situação combo and reset to null whenever the status changes, because the
	 * situação list is rebuilt for the new status.
	 */
	private Situacao situacaoFilter = null;
	private MenuItem mntmEnviarEmail;
	private MenuItem mntmDuplicarPedido;
	private MenuItem mntmImprimirEtiqueta;
	private MenuItem mntmImprimirEtiqueta8X4_2;
	private MenuItem mntmAbrirFecharPedido;
	private MenuItem mntmTrocarVendedor;

	/**
	 * The actions are built in the constructor so they exist before createPartControl puts them on
	 * the form toolbar and before menu handlers and setFocus call actionAtualizar.run().
	 */
	public GerenciadorPedidoView() {
		createActions();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		// Runs a full search with the current filters; menu handlers call run() on this action to
		// reload the table after changing orders.
		actionAtualizar = new Action("Atualizar tabela") {
			@Override
			public void run() {
				buscarPedidos();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		// Opens the order editor with an empty input, for a new order.
		actAdd = new Action("Cadastrar pedido") {
			@Override
			public void run() {
				VelvonorEditor.abrirEditor(new PedidoEditorInput(), "br.com.velvonor.ecf.telas.editors.PedidoEditor");
			}
		};
		actAdd.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	private Button btnFiltrarVendedor;
	private Button btnLimparVendedor;
	/**
	 * Salesperson filter passed to every findAllOptimized call; null means no salesperson is
	 * chosen. It is set through the selection dialog or forced to the logged user's employee at
	 * the end of createPartControl.
	 */
	protected Funcionario funcionario;

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Builds the form in a fixed order: filter section, order table with its columns, context
		// menu, extra columns, toolbar, salesperson restriction, and finally the text filter on
		// the viewer.
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmPedidos = formToolkit.createForm(parent);
		frmPedidos.setImage(ResourceManager.getPluginImage("pedido/pedido32.png"));
		formToolkit.paintBordersFor(frmPedidos);
		frmPedidos.setText("Gerenciar pedidos");
		frmPedidos.getBody().setLayout(new GridLayout(1, false));

		Section sctnFiltro = formToolkit.createSection(frmPedidos.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtro");
		sctnFiltro.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnFiltro, SWT.NONE);
		sctnFiltro.setClient(composite);
		formToolkit.paintBordersFor(composite);
		TableWrapLayout twlComposite = new TableWrapLayout();
		// The filter area uses an 11-column TableWrapLayout that fills cells left to right, so the
		// empty labels below exist only to push later widgets into the intended columns.
		twlComposite.numColumns = 11;
		composite.setLayout(twlComposite);

		Label lblBuscar = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = new Text(composite, SWT.BORDER);
		txtFiltro.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 3));
		// Each key release copies the text into the filter and refreshes the viewer, which filters
		// the rows already loaded without a new query.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvPedido.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		txtFiltro.setMessage("Filtro...");
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		Label label = new Label(composite, SWT.NONE);
		formToolkit.adapt(label, true, true);
		// Spacer label whose long blank text reserves width in its cell of the wrap layout.
		label.setText("                                                               ");
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		Group group = new Group(composite, SWT.NONE);
		group.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 3, 1));
		formToolkit.adapt(group);
		formToolkit.paintBordersFor(group);
		group.setLayout(new GridLayout(4, false));

		btnTodos = new Button(group, SWT.CHECK);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnDataDeEmisso.setSelection(btnTodos.getSelection());
				btnPrazoDeEntrega.setSelection(btnTodos.getSelection());
				btnValidade.setSelection(btnTodos.getSelection());
			}
		});
		formToolkit.adapt(btnTodos, true, true);
		btnTodos.setText("Todos");

		btnDataDeEmisso = new Button(group, SWT.CHECK);
		// Emission date starts checked, so a first search has at least one date column;
		// validarPeriodo warns when none of the three boxes is checked.
		btnDataDeEmisso.setSelection(true);
		btnDataDeEmisso.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);
				if(btnDataDeEmisso.getSelection() && btnPrazoDeEntrega.getSelection() && btnValidade.getSelection()){
					btnTodos.setSelection(true);
				}
			}
		});
		formToolkit.adapt(btnDataDeEmisso, true, true);
		btnDataDeEmisso.setText("Data de emissão");

		btnPrazoDeEntrega = new Button(group, SWT.CHECK);
		btnPrazoDeEntrega.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);
				if(btnDataDeEmisso.getSelection() && btnPrazoDeEntrega.getSelection() && btnValidade.getSelection()){
					btnTodos.setSelection(true);
				}
			}
		});
		formToolkit.adapt(btnPrazoDeEntrega, true, true);
		btnPrazoDeEntrega.setText("Prazo de entrega");

		btnValidade = new Button(group, SWT.CHECK);
		btnValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);
				if(btnDataDeEmisso.getSelection() && btnPrazoDeEntrega.getSelection() && btnValidade.getSelection()){
					btnTodos.setSelection(true);
				}
			}
		});
		formToolkit.adapt(btnValidade, true, true);
		btnValidade.setText("Validade");

		Label lblStatus = new Label(composite, SWT.NONE);
		lblStatus.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.BOTTOM, 1, 1));
		lblStatus.setText("Status");
		formToolkit.adapt(lblStatus, true, true);

		cvStatus = new ComboViewer(composite, SWT.READ_ONLY);
		Combo comboStatus = cvStatus.getCombo();
		comboStatus.setToolTipText("Selecione o status para filtrar");
		comboStatus.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.BOTTOM, 1, 3));
		comboStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Picking a status only records it and rebuilds the situação list for that status;
				// the old situação is dropped since it may not belong to the new status. The table
				// is not reloaded until Buscar or a clear button is pressed.
				statusFilter = (Status) SelectionHelper.getObject(cvStatus.getSelection());
				cvSituacao.setInput(situacaoViewModel.findByStatus(statusFilter, TipoArquivoEnum.PEDIDO));
				situacaoFilter = null;
			}
		});
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Status) element).getDescricao();
			}
		});
		// Every Status constant is offered, labelled by its description.
		cvStatus.setInput(Status.values());

		formToolkit.paintBordersFor(comboStatus);

		Button btnLimparStatus = new Button(composite, SWT.NONE);
		btnLimparStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the status nulls the filter, removes the combo selection and searches
				// at once; the situação list is left as it was.
				statusFilter = null;
				cvStatus.getCombo().deselectAll();
				buscarPedidos();
			}
		});
		btnLimparStatus.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.BOTTOM, 1, 1));
		btnLimparStatus.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparStatus, true, true);

		Label lblSituacao = new Label(composite, SWT.NONE);
		lblSituacao.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.BOTTOM, 1, 1));
		lblSituacao.setText("Situação");
		formToolkit.adapt(lblSituacao, true, true);

		cvSituacao = new ComboViewer(composite, SWT.READ_ONLY);
		Combo comboSituacao = cvSituacao.getCombo();
		comboSituacao.setToolTipText("Selecione a situação para filtrar");
		comboSituacao.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 2));
		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		comboSituacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoFilter = (Situacao) SelectionHelper.getObject(cvSituacao.getSelection());
			}
		});
		cvSituacao.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Situacao) element).getDescricao();
			}
		});
		// The initial situação list is fetched with a null status, because no status is chosen
		// yet.
		cvSituacao.setInput(situacaoViewModel.findByStatus(statusFilter, TipoArquivoEnum.PEDIDO));

		Button btnLimparSituacao = new Button(composite, SWT.NONE);
		btnLimparSituacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the situação nulls its filter, removes the selection and searches at
				// once.
				situacaoFilter = null;
				cvSituacao.getCombo().deselectAll();
				buscarPedidos();
			}
		});
		btnLimparSituacao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparSituacao, true, true);
		new Label(composite, SWT.NONE);

		Label lblData = new Label(composite, SWT.NONE);
		lblData.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Data");

		dtInicial = new DateChooserComboAdapter(composite, SWT.BORDER, true);
		dtInicial.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(dtInicial, true, true);

		Label lblAte = new Label(composite, SWT.NONE);
		lblAte.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblAte, true, true);
		lblAte.setText("até");

		dtFinal = new DateChooserComboAdapter(composite, SWT.BORDER, false);
		dtFinal.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(dtFinal, true, true);

		Button btnFiltrar = new Button(composite, SWT.NONE);
		btnFiltrar.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.BOTTOM, 1, 2));
		btnFiltrar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnFiltrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPedidos();
			}
		});
		formToolkit.adapt(btnFiltrar, true, true);
		btnFiltrar.setText("Buscar");

		Label lblVendedor = new Label(composite, SWT.NONE);
		lblVendedor.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.BOTTOM, 1, 1));
		lblVendedor.setText("Vendedor");
		lblVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(lblVendedor, true, true);

		txtVendedor = new Text(composite, SWT.BORDER);
		txtVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		// The salesperson box is disabled and read-only; it only displays the choice made through
		// btnFiltrarVendedor or the forced user employee.
		txtVendedor.setEnabled(false);
		txtVendedor.setEditable(false);
		txtVendedor.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(txtVendedor, true, true);

		btnFiltrarVendedor = new Button(composite, SWT.NONE);
		btnFiltrarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result from the dialog leaves the current filter untouched; a choice sets
				// the filter, shows its code and name, and searches again.
				Funcionario funcSelecionado = DialogHelper.openFuncionarioSelectionDialog();
				if (funcSelecionado != null) {
					funcionario = funcSelecionado;
					txtVendedor.setText(funcionario.getCodigoNome());
					buscarPedidos();
				}
			}
		});
		btnFiltrarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnFiltrarVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(btnFiltrarVendedor, true, true);

		btnLimparVendedor = new Button(composite, SWT.NONE);
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the salesperson empties the box, nulls the filter and searches again.
				txtVendedor.setText("");
				funcionario = null;
				buscarPedidos();
			}
		});
		formToolkit.adapt(btnLimparVendedor, true, true);

		// SWT.MULTI allows several selected rows. Most menu actions act on every selected row,
		// while double click, salesperson change, labels and selection-driven enabling use only
		// the first.
		tvPedido = new TableViewer(frmPedidos.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvPedido.addDoubleClickListener(event -> {
			// Double click takes the first selected row, finds the order by the id at position 0,
			// and loads it again by its id before opening the order editor; an id that finds
			// nothing opens nothing.
			Object[] obj = (Object[]) SelectionHelper.getObject(tvPedido.getSelection());
			Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
			if (pedido == null) {
				return;
			}
			pedido = viewModel.find(pedido.getId());
			VelvonorEditor.abrirEditor(new PedidoEditorInput(pedido), "br.com.velvonor.ecf.telas.editors.PedidoEditor");
		});

		tablePedido = tvPedido.getTable();
		tablePedido.setLinesVisible(true);
		tablePedido.setHeaderVisible(true);
		tablePedido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tablePedido);

		// Rows are Object[] arrays read by fixed position: 0 id, 1 order number, 2 emission
		// date-time, 3 status name, 4 situação text, 5 color name, 6 delivery deadline, 7
		// validity, 8 client, 9 CPF/CNPJ, 10 product value, 11 freight, 12 total, 13 salesperson,
		// 14 note, 15 Nº Orçamento, 16 Nº Documento.
		tvPedido.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvStatus = new TableViewerColumn(tvPedido, SWT.NONE);
		// Sorting uses the raw constant name at position 3, not the description shown, so rows are
		// ordered by the constant names.
		new TableViewerColumnSorter(tvStatus){
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[3] != null){
					return obj[3].toString();
				}
				return "";
			}
		};

		// Each selection change finds the first selected order and updates the enabled state of
		// the menu items; an empty selection returns null from getObject and changes nothing.
		tvPedido.addSelectionChangedListener(event -> {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvPedido.getSelection());
			if (obj != null) {
				Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
				habilitarMenuItem(pedido);
				habiliarMenuAbrirFecharConformeStatus(pedido);
			}
		});

		tvStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[3] != null){
					// Status.valueOf turns the stored name back into the constant so its
					// description can be shown; a name that is not a Status constant makes valueOf
					// throw IllegalArgumentException.
					return Status.valueOf(obj[3].toString()).getDescricao();
				}
				return "";
			}

			@Override
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;
				return getImageStatus(obj[3] != null ? obj[3].toString() : null);
			}
		});

		TableColumn tbclStatus = tvStatus.getColumn();
		tbclStatus.setWidth(90);
		tbclStatus.setText("Status");

		TableViewerColumn tvcSituacao = new TableViewerColumn(tvPedido, SWT.NONE);
		new TableViewerColumnSorter(tvcSituacao){
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[4] != null){
					return obj[4].toString();
				}
				return "";
			}
		};
		tvcSituacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[4] != null){
					return obj[4].toString();
				}
				return "";
			}

			@Override
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;
				// The icon comes from position 5, a Cores constant name, while the text shown
				// comes from position 4.
				return getImageSituacao(obj[5] != null ? obj[5].toString() : null);
			}
		});

		TableColumn tblclmnSituao = tvcSituacao.getColumn();
		tblclmnSituao.setWidth(90);
		tblclmnSituao.setText("Situação");

		TableViewerColumn tvcNumOrc = new TableViewerColumn(tvPedido, SWT.NONE);
		new TableViewerColumnSorter(tvcNumOrc){
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[1] != null){
					return obj[1].toString();
				}else{
					return "";
				}
			}
		};
		tvcNumOrc.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[1] != null){
					return obj[1].toString();
				}else{
					return "";
				}
			}
		});
		TableColumn tblclmnNOramento = tvcNumOrc.getColumn();
		tblclmnNOramento.setWidth(89);
		tblclmnNOramento.setText("Nº pedido");

		// The emission and delivery-deadline columns get no sorter, unlike the other columns.
		TableViewerColumn tvcDataDaEmissao = new TableViewerColumn(tvPedido, SWT.NONE);
		tvcDataDaEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[2] != null){
					try {
						// The value is parsed with pattern yyyy-MM-dd HH:mm and shown in the
						// default locale's short date and time style; a value that does not parse
						// is logged and shown blank.
						return DateFormat.getInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[2].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emissão. " + e);
						return "";
					}
				}
				return "";
			}
		});

		TableColumn tblclmnDataDaEmisso = tvcDataDaEmissao.getColumn();
		tblclmnDataDaEmisso.setWidth(100);
		tblclmnDataDaEmisso.setText("Data da emissão");

		TableViewerColumn tvcVencimentoPrazoEntrega = new TableViewerColumn(tvPedido, SWT.NONE);
		tvcVencimentoPrazoEntrega.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[6] != null){
					try {
						// Deadline and validity values are parsed as yyyy-MM-dd and shown in the
						// default locale's default date style; a parse failure is logged and the
						// cell is left blank.
						return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[6].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data do prazo de entrega. " + e);
						return "";
					}
				}
				return "";
			}
		});
		TableColumn tblclmnPrazoDeEntrega = tvcVencimentoPrazoEntrega.getColumn();
		tblclmnPrazoDeEntrega.setWidth(100);
		tblclmnPrazoDeEntrega.setText("Prazo de entrega");

		TableViewerColumn tvcValidade = new TableViewerColumn(tvPedido, SWT.NONE);
		tvcValidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[7] != null){
					try {
						return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[7].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de validade. " + e);
						return "";
					}
				}
				return "";
			}
		});
		TableColumn tblclmnValidade = tvcValidade.getColumn();
		tblclmnValidade.setWidth(76);
		tblclmnValidade.setText("Validade");
		new TableViewerColumnSorter(tvcValidade){
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[7] != null){
					return obj[7].toString();
				}
				return "";
			}
		};

		TableViewerColumn tvcCliente = new TableViewerColumn(tvPedido, SWT.NONE);
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[8] != null){
					return obj[8].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnCliente = tvcCliente.getColumn();
		tblclmnCliente.setWidth(195);
		tblclmnCliente.setText("Cliente");
		new TableViewerColumnSorter(tvcCliente){
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[8] != null){
					return obj[8].toString();
				}
				return "";
			}
		};

		TableViewerColumn tvcCnpjCpf = new TableViewerColumn(tvPedido, SWT.NONE);
		tvcCnpjCpf.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[9] != null){
					// The raw digits are kept for sorting, while FormatterHelper formats them for
					// display.
					return FormatterHelper.formatarCpfCnpj(obj[9].toString());
				}
				return "";
			}
		});
		TableColumn tblclmnCnpjCpf = tvcCnpjCpf.getColumn();
		tblclmnCnpjCpf.setWidth(120);
		tblclmnCnpjCpf.setText("CNPJ/CPF");
		new TableViewerColumnSorter(tvcCnpjCpf) {

			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[9] != null){
					return obj[9].toString();
				}
				return "";
			}
		};


		TableViewerColumn tvcValorProdutos = new TableViewerColumn(tvPedido, SWT.NONE);
		new TableViewerColumnSorter(tvcValorProdutos){
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[10] != null){
					// Money columns sort on the parsed double, so for example 100.0 follows 20.0,
					// whereas comparing the strings would put "100.0" first.
					return Double.parseDouble(obj[10].toString());
				}
				return 0d;
			}
		};
		tvcValorProdutos.setLabelProvider(new ColumnLabelProvider(){
			public String getText(Object element){
				Object[] obj = (Object[]) element;
				if(obj[10] != null){
					// A present value is formatted as currency in FormatterHelper.BRAZIL; a
					// missing one formats zero with the default locale's currency instead.
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[10]);
				}
				return NumberFormat.getCurrencyInstance().format(0L);
			}
		});
		TableColumn tblclmnValorProdutos = tvcValorProdutos.getColumn();
		tblclmnValorProdutos.setWidth(95);
		tblclmnValorProdutos.setText("Valor produtos");

		TableViewerColumn tvcValorFrete = new TableViewerColumn(tvPedido, SWT.NONE);
		new TableViewerColumnSorter(tvcValorFrete){
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[11] != null){
					return Double.parseDouble(obj[11].toString());
				}
				return 0d;
			}
		};
		tvcValorFrete.setLabelProvider(new ColumnLabelProvider(){
			public String getText(Object element){
				Object[] obj = (Object[]) element;
				if(obj[11] != null){
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[11]);
				}
				return NumberFormat.getCurrencyInstance().format(0L);
			}
		});
		TableColumn tblclmnFrete = tvcValorFrete.getColumn();
		tblclmnFrete.setWidth(95);
		tblclmnFrete.setText("Valor frete");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvPedido, SWT.NONE);
		new TableViewerColumnSorter(tvcValorTotal){
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[12] != null){
					return Double.parseDouble(obj[12].toString());
				}
				return 0d;
			}
		};
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider(){
			public String getText(Object element){
				Object[] obj = (Object[]) element;
				if(obj[12] != null){
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[12]);
				}
				return NumberFormat.getCurrencyInstance().format(0L);
			}
		});
		TableColumn tblclmnValor = tvcValorTotal.getColumn();
		tblclmnValor.setWidth(85);
		tblclmnValor.setText("Valor total");

		TableViewerColumn tvcVendedor = new TableViewerColumn(tvPedido, SWT.NONE);
		tvcVendedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[13] != null){
					return obj[13].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnVendedor = tvcVendedor.getColumn();
		tblclmnVendedor.setWidth(170);
		tblclmnVendedor.setText("Vendedor");
		new TableViewerColumnSorter(tvcVendedor){
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[13] != null){
					return obj[13].toString();
				}
				return "";
			}
		};

		TableViewerColumn tvcObsPedido = new TableViewerColumn(tvPedido, SWT.NONE);
		new TableViewerColumnSorter(tvcObsPedido){
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[14] != null){
					return obj[14].toString();
				}
				return "";
			}
		};
		tvcObsPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[14] != null){
					return obj[14].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnObsPedido = tvcObsPedido.getColumn();
		tblclmnObsPedido.setWidth(306);
		tblclmnObsPedido.setText("Observação");

		// Items tied to fiscal modules are created only when ModuloHelper reports the module, so
		// those fields stay null otherwise; habilitarMenu and habilitarMenuItem check for null
		// before using them.
		Menu menu = new Menu(tablePedido);
		tablePedido.setMenu(menu);

		mntmDuplicarPedido = new MenuItem(menu, SWT.NONE);
		mntmDuplicarPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Duplication needs exactly one selected row; with more, a warning is shown and
				// nothing is duplicated. The copy returned by duplicarPedido opens in a new order
				// editor.
				List<Object[]> objects = SelectionHelper.getObjects(tvPedido.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione apenas um Pedido para duplicar!");
					return;
				}
				List<Pedido> pedidosLista = Lists.newArrayList();
				for (Object[] obj : objects) {
					Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
					if (pedido != null) {
						pedidosLista.add(pedido);
					}
				}
				Pedido pedido = pedidosLista.get(0);
				PedidoEditorInput input = new PedidoEditorInput(viewModel.duplicarPedido(pedido));
				VelvonorEditor.abrirEditor(input, "br.com.velvonor.ecf.telas.editors.PedidoEditor");
			}
		});
		mntmDuplicarPedido.setText("Duplicar Pedido (Novo)");
		mntmDuplicarPedido.setImage(ResourceManager.getPluginImage("funcoes/duplicar16.png"));

		mntmAbrirFecharPedido = new MenuItem(menu, SWT.NONE);
		mntmAbrirFecharPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The password dialog must return OK before the confirmation is asked; cancelling
				// it ends the action with no change.
				SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog();
				if (dialog.open() == Window.OK) {
					// A result of NO_ID from the yes/no question ends the action without changes.
					if (MessageHelper.openQuestionYesNo("Tem certeza que deseja abrir/fechar os pedidos selecionados?") == IDialogConstants.NO_ID) {
						return;
					}
					List<Object[]> objects = SelectionHelper.getObjects(tvPedido.getSelection());
					if (objects == null || objects.isEmpty()) {
						return;
					}
					// As in the other handlers, selected rows become Pedido objects through the id
					// at position 0, and ids the view model does not find are dropped from the
					// list.
					List<Pedido> pedidosLista = Lists.newArrayList();
					for (Object[] obj : objects) {
						Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
						if (pedido != null) {
							pedidosLista.add(pedido);
						}
					}
					// All found orders are toggled together, then the table is reloaded through
					// actionAtualizar with the current filters.
					viewModel.abrirFecharPedidos(pedidosLista);
					actionAtualizar.run();
				}
			}
		});
		mntmAbrirFecharPedido.setImage(ImageEnum.ICONE_EDITAR.getImage());
		mntmAbrirFecharPedido.setText("Abrir/Fechar Pedidos");

		mntmVisualizarPedido = new MenuItem(menu, SWT.NONE);
		mntmVisualizarPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvPedido.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				List<Pedido> pedidosLista = Lists.newArrayList();
				for (Object[] obj : objects) {
					Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
					if (pedido != null) {
						pedidosLista.add(pedido);
					}
				}
				// Every found order goes to the view model in one call, which decides how to
				// present them.
				viewModel.visualizarPedidoOpcoes(pedidosLista);
			}
		});
		mntmVisualizarPedido.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		mntmVisualizarPedido.setText("Visualizar Pedido");

		mntmReimprimirPedido = new MenuItem(menu, SWT.NONE);
		mntmReimprimirPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvPedido.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				List<Pedido> pedidosLista = Lists.newArrayList();
				for (Object[] obj : objects) {
					Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
					if (pedido != null) {
						pedidosLista.add(pedido);
					}
				}
				// Printing needs the logged company's print parameters with an order printer type;
				// otherwise a warning is shown and nothing prints. Orders without products are
				// skipped, so a selection of only empty orders prints nothing and shows no
				// message.
				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null
						&& ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPedido() != null) {
					for (Pedido pedido : pedidosLista) {
						if (pedido.getProdutos() == null || pedido.getProdutos().isEmpty()) {
							continue;
						}
						viewModel.imprimirPedido(pedido);
					}
				} else {
					NotifierHelper.notifyWarn("Atenção!", "Não foi informada a impressora padrão nas preferências");
				}
			}
		});
		mntmReimprimirPedido.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		mntmReimprimirPedido.setText("Imprimir Pedido");

		mntmAtualizarStatus = new MenuItem(menu, SWT.NONE);
		mntmAtualizarStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvPedido.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				List<Pedido> pedidosLista = Lists.newArrayList();
				for (Object[] obj : objects) {
					Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
					if (pedido != null) {
						pedidosLista.add(pedido);
					}
				}
				// The status update covers every found order and is followed by a full reload with
				// the current filters.
				viewModel.atualizarStatus(pedidosLista);
				actionAtualizar.run();
			}
		});
		mntmAtualizarStatus.setImage(ImageEnum.ICONE_RECARREGAR.getImage());
		mntmAtualizarStatus.setText("Atualizar Status");

		new MenuItem(menu, SWT.SEPARATOR);

		if (ModuloHelper.containsNotaFiscal()) {
			mntmGerarNotaFiscal = new MenuItem(menu, SWT.NONE);
			mntmGerarNotaFiscal.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					List<Object[]> objects = SelectionHelper.getObjects(tvPedido.getSelection());
					if (objects == null || objects.isEmpty()) {
						return;
					}
					List<Pedido> pedidosLista = Lists.newArrayList();
					for (Object[] obj : objects) {
						Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
						if (pedido != null) {
							pedidosLista.add(pedido);
						}
					}
					// Emission stops when validarPedidosParaEmissao rejects the list; the user is
					// warned that the orders were finished before and the table is reloaded.
					if (!viewModel.validarPedidosParaEmissao(pedidosLista)) {
						NotifierHelper.notifyWarn("Atenção!", "Pedidos finalizados anteriormente.");
						actionAtualizar.run();
						return;
					}
					// The cash register must be open; CaixaHelper.abrirCaixa receives the message
					// to show, and a false result ends the action.
					boolean abertoCaixa = CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir uma nota.");
					if(!abertoCaixa){
						return;
					}
					// A client is requested when no selected order has one; the outcome of that
					// step does not stop the emission call that follows.
					verificarSeTemClienteSelecionado(pedidosLista);
					if (viewModel.finalizarPedidoNotaFiscal(pedidosLista).isOK()) {
						// The reload after emission passes the current salesperson, so the vendor
						// filter in txtVendedor is applied to this list.
						tvPedido.setInput(viewModel.findAllOptimized(dataInicial, dataFinal, btnDataDeEmisso.getSelection(), btnPrazoDeEntrega.getSelection(), btnValidade.getSelection(), funcionario, statusFilter, situacaoFilter));
						tvPedido.refresh();
						tvPedido.setSelection(null);
					}else{
						tvPedido.refresh();
						tvPedido.setSelection(null);
						actionAtualizar.run();
					}
				}
			});
			mntmGerarNotaFiscal.setImage(ResourceManager.getPluginImage("nfe/nfeLogo16.png"));
			mntmGerarNotaFiscal.setText("Gerar Nota Fiscal");
		}

		if (ModuloHelper.containsNotaFiscalConsumidor()) {
			mntmGerarNotaFiscalConsumidor = new MenuItem(menu, SWT.NONE);
			mntmGerarNotaFiscalConsumidor.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					List<Object[]> objects = SelectionHelper.getObjects(tvPedido.getSelection());
					if (objects == null || objects.isEmpty()) {
						return;
					}
					List<Pedido> pedidosLista = Lists.newArrayList();
					for (Object[] obj : objects) {
						Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
						if (pedido != null) {
							pedidosLista.add(pedido);
						}
					}
					// After NFC-e emission the table is reloaded directly with findAllOptimized
					// and the current filter fields, not through buscarPedidos, and the selection
					// is cleared.
					viewModel.finalizarPedidoNFCe(pedidosLista);
					tvPedido.setInput(viewModel.findAllOptimized(dataInicial, dataFinal, btnDataDeEmisso.getSelection(), btnPrazoDeEntrega.getSelection(), btnValidade.getSelection(), funcionario, statusFilter, situacaoFilter));
					tvPedido.refresh();
					tvPedido.setSelection(null);
				}
			});
			mntmGerarNotaFiscalConsumidor.setImage(ResourceManager.getPluginImage("nfc/nfceLogo16.png"));
			mntmGerarNotaFiscalConsumidor.setText("Gerar Nota Fiscal de Consumidor");
		}
		
		if (ModuloHelper.containsCupomFiscalSAT()) {
			mntmGerarCupomFiscalSAT = new MenuItem(menu, SWT.NONE);
			mntmGerarCupomFiscalSAT.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					List<Object[]> objects = SelectionHelper.getObjects(tvPedido.getSelection());
					if (objects == null || objects.isEmpty()) {
						return;
					}
					List<Pedido> pedidosLista = Lists.newArrayList();
					for (Object[] obj : objects) {
						Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
						if (pedido != null) {
							pedidosLista.add(pedido);
						}
					}
					// CF-e SAT emission follows the same steps as the NFC-e item: finalize every
					// found order, reload directly, clear the selection.
					viewModel.finalizarPedidoCFeSAT(pedidosLista);
					tvPedido.setInput(viewModel.findAllOptimized(dataInicial, dataFinal, btnDataDeEmisso.getSelection(), btnPrazoDeEntrega.getSelection(), btnValidade.getSelection(), funcionario, statusFilter, situacaoFilter));
					tvPedido.refresh();
					tvPedido.setSelection(null);
				}
			});
			mntmGerarCupomFiscalSAT.setImage(ResourceManager.getPluginImage("sat/cfeSatLogo16.png"));
			mntmGerarCupomFiscalSAT.setText("Gerar Cupom Fiscal Eletrônico - SAT");
		}

		// The auxiliary sale item is created whatever modules are present, unlike the three fiscal
		// items above.
		mntmGerarAuxiliar = new MenuItem(menu, SWT.NONE);
		mntmGerarAuxiliar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvPedido.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				List<Pedido> pedidosLista = Lists.newArrayList();
				for (Object[] obj : objects) {
					Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
					if (pedido != null) {
						pedidosLista.add(pedido);
					}
				}
				viewModel.finalizarPedidoAuxiliarVenda(pedidosLista);
				tvPedido.setInput(viewModel.findAllOptimized(dataInicial, dataFinal, btnDataDeEmisso.getSelection(), btnPrazoDeEntrega.getSelection(), btnValidade.getSelection(), funcionario, statusFilter, situacaoFilter));
				tvPedido.refresh();
				tvPedido.setSelection(null);
			}
		});
		mntmGerarAuxiliar.setImage(ResourceManager.getPluginImage("venda/pdv16.png"));
		mntmGerarAuxiliar.setText("Gerar Auxiliar de Venda");

		new MenuItem(menu, SWT.SEPARATOR);

		mntmCancelarPedido = new MenuItem(menu, SWT.NONE);
		mntmCancelarPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvPedido.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				List<Pedido> pedidosLista = Lists.newArrayList();
				for (Object[] obj : objects) {
					Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
					if (pedido != null) {
						pedidosLista.add(pedido);
					}
				}
				// The whole cancellation is refused if any selected order is PARCIAL_CONCLUIDO and
				// still has linked products in getProdutosPedido; in that case no order is
				// cancelled.
				for (Pedido pedido : pedidosLista) {
					if(pedido.getStatusPedido().equals(Status.PARCIAL_CONCLUIDO) && !pedido.getProdutosPedido().isEmpty()){
						NotifierHelper.notifyWarn("Atenção!", "O pedido não pode ser cancelado.\nFaça o cancelamento da venda dos produtos vinculados!");
						return;
					}
				}
				// Only a result of YES_ID cancels. Orders without products are skipped, and the table
				// is reloaded in every case.
				if (MessageHelper.openQuestionYesNo("Deseja realmente cancelar o(s) pedido(s)?") == IDialogConstants.YES_ID) {
					for (Pedido pedido : pedidosLista) {
						if(pedido.getProdutos() == null || pedido.getProdutos().isEmpty()){
							continue;
						}
						viewModel.cancelarPedido(pedido);
					}
				}

				tvPedido.setInput(viewModel.findAllOptimized(dataInicial, dataFinal, btnDataDeEmisso.getSelection(), btnPrazoDeEntrega.getSelection(), btnValidade.getSelection(), funcionario, statusFilter, situacaoFilter));
				tvPedido.refresh();
				tvPedido.setSelection(null);
			}
		});
		mntmCancelarPedido.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mntmCancelarPedido.setText("Cancelar Pedido");

		mntmEnviarEmail = new MenuItem(menu, SWT.NONE);
		mntmEnviarEmail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvPedido.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				List<Pedido> pedidosLista = Lists.newArrayList();
				for (Object[] obj : objects) {
					Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
					if (pedido != null) {
						pedidosLista.add(pedido);
					}
				}
				// Every found order goes to validarEnvioEmail, which handles checking and sending.
				viewModel.validarEnvioEmail(pedidosLista);
			}
		});
		mntmEnviarEmail.setText("Enviar por e-mail");
		mntmEnviarEmail.setImage(ResourceManager.getPluginImage("funcoes/email.png"));

		mntmTrocarVendedor = new MenuItem(menu, SWT.NONE);
		mntmTrocarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Salesperson change works on the first selected row only; trocarVendedor saves
				// and reloads when its dialog returns an order.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvPedido.getSelection());
				Pedido pedido = viewModel.find(Long.parseLong(obj[0].toString()));
				if (pedido != null) {
					trocarVendedor(pedido);
				}
			}
		});
		mntmTrocarVendedor.setText("Trocar vendedor");
		mntmTrocarVendedor.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));

		new MenuItem(menu, SWT.SEPARATOR);

		mntmImprimirEtiqueta = new MenuItem(menu, SWT.NONE);
		mntmImprimirEtiqueta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The address label is built for the first selected order only; the command runs
				// with a null execution event and a failure is only logged.
				Object[] object = (Object[]) SelectionHelper.getObject(tvPedido.getSelection());
				if (object == null) {
					return;
				}
				Pedido pedido = viewModel.find(Long.parseLong(object[0].toString()));
				EtiquetaEnderecamentoPedidoCommand command = new EtiquetaEnderecamentoPedidoCommand(pedido);
				try {
					command.execute(null);
				} catch (ExecutionException e1) {
					log.error("Erro ao tentar gerar etiqueta de endereçamento. " + e1);
				}
			}
		});
		mntmImprimirEtiqueta.setText("Imprimir Etiqueta de endereçamento");
		mntmImprimirEtiqueta.setImage(ResourceManager.getPluginImage("impressora/impressora16.png"));

		mntmImprimirEtiqueta8X4_2 = new MenuItem(menu, SWT.NONE);
		mntmImprimirEtiqueta8X4_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] object = (Object[]) SelectionHelper.getObject(tvPedido.getSelection());
				if (object == null) {
					return;
				}
				Pedido pedido = viewModel.find(Long.parseLong(object[0].toString()));
				ShowImprimirEtiquetaPedido10X6_5Command command = new ShowImprimirEtiquetaPedido10X6_5Command(Arrays.asList(pedido));
				try {
					// Whether the label prints straight away is taken from the company's
					// isImprimirEtiquetaPedido10X6_5 print parameter.
					command.setImprimirAutomaticamente(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirEtiquetaPedido10X6_5());
					command.execute(null);
				} catch (ExecutionException e1) {
					log.error("Erro ao tentar gerar etiqueta de endereçamento. " + e1);
				}
			}
		});
		mntmImprimirEtiqueta8X4_2.setText("Imprimir etiqueta do pedido");
		mntmImprimirEtiqueta8X4_2.setImage(ResourceManager.getPluginImage("impressora/impressora16.png"));
		
		// These two columns are created after the menu, so they appear at the end of the table
		// after Observação. The budget number sorts as a Long, so 9 comes before 10, which string
		// order would reverse.
		TableViewerColumn tvcNumeroOrcamento = new TableViewerColumn(tvPedido, SWT.NONE);
		new TableViewerColumnSorter(tvcNumeroOrcamento){
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[15] != null) {
					return Long.parseLong(obj[15].toString());
				}
				return 0L;
			}
		};
		tvcNumeroOrcamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[15] != null) {
					return obj[15].toString();
				}
				return "";
			}
		});
		TableColumn tblClNumeroOrcamento = tvcNumeroOrcamento.getColumn();
		tblClNumeroOrcamento.setWidth(89);
		tblClNumeroOrcamento.setText("Nº Orçamento");
		
		TableViewerColumn tvcObsPedidoNumeroDocumento = new TableViewerColumn(tvPedido, SWT.NONE);
		new TableViewerColumnSorter(tvcObsPedidoNumeroDocumento) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[16] != null) {
					return obj[16].toString();
				}
				return "";
			}
		};
		tvcObsPedidoNumeroDocumento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[16] != null) {
					return obj[16].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNumeroDocumento = tvcObsPedidoNumeroDocumento.getColumn();
		tblclmnNumeroDocumento.setWidth(120);
		tblclmnNumeroDocumento.setText("Nº Documento");

		frmPedidos.getToolBarManager().add(actAdd);
		frmPedidos.getToolBarManager().add(actionAtualizar);
		// update(true) forces the toolbar to rebuild so the two actions just added appear.
		frmPedidos.getToolBarManager().update(true);

		// When the company preference shows only clients linked to the employee, the logged user
		// has an employee and may not see all clients, the salesperson filter is fixed to that
		// employee and both salesperson buttons are disabled, so it can be neither changed nor
		// cleared.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirApenasClientesVinculadosAoFuncionario()
				&& UsuarioHelper.getUsuarioLogado().getFuncionario() != null
				&& !UsuarioHelper.getUsuarioLogado().isVisualizarTodosClientes()) {
			funcionario = UsuarioHelper.getUsuarioLogado().getFuncionario();
			txtVendedor.setText(funcionario.getCodigoNome());
			btnFiltrarVendedor.setEnabled(false);
			btnLimparVendedor.setEnabled(false);
		} else {
			btnFiltrarVendedor.setEnabled(true);
			btnLimparVendedor.setEnabled(true);
		}

		// With the filter attached, every refresh applies the current search text to the loaded
		// rows.
		tvPedido.addFilter(filtro);
	}

	/**
	 * Asks for a client only when none of the given orders has one.
	 */
	private void verificarSeTemClienteSelecionado(List<Pedido> pedidosLista) {
		for(Pedido ped : pedidosLista){
			if(ped.getCliente() != null){
				return;
			}
		}
		CadastrarOuSelecionarClienteDialog dialog = new CadastrarOuSelecionarClienteDialog();
		dialog.setTipo(CadastrarOuSelecionarClienteDialog.TipoSelecionado.ORDEM_SERVICO);
		dialog.open();
		// getEscolha 1 picks an existing client, 2 opens registration of a new one, and any other
		// value leads to validarClienteSelecionado, which shows an error when the first order has
		// no client.
		switch (dialog.getEscolha()) {
		case 1:
			selecionarClienteExistente(pedidosLista);
			break;
		case 2:
			cadastrarNovoCliente(pedidosLista);
			break;
		default:
			validarClienteSelecionado(pedidosLista);
			break;
		}
	}

	/**
	 * The new client form is prefilled from the first order's name, CPF and phone and opened in
	 * the client editor; the orders themselves are not changed here. An error opening the editor
	 * is logged and shown with its stack trace.
	 */
	private void cadastrarNovoCliente(List<Pedido> pedidosLista) {
		try {
			ClienteFornecedor cliente = new ClienteFornecedor();
			cliente.setNomeFantasia(pedidosLista.get(0).getNome());
			cliente.setCpfCnpj(pedidosLista.get(0).getCpf());
			cliente.setTelefone(pedidosLista.get(0).getTelefone()); 

			ClienteFornecedorEditorInput input = new ClienteFornecedorEditorInput(cliente);

			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, "br.com.velvonor.ecf.fornecedorEditor");
		} catch (Exception e) {
			log.error("Erro ao abrir a tela de clientes/fornecedor: " + e.getMessage(), e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de clientes/fornecedor",
					e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

	private void selecionarClienteExistente(List<Pedido> pedidosLista) {
		// All clients are loaded for the selection dialog. With a choice, each order lacking a
		// client receives it, copies its name and is saved through a new PedidoService; orders
		// that already had a client keep it. A null choice changes nothing.
		ClienteFornecedor cliente = DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorService().findAll());
		if(cliente != null){
			PedidoService service = new PedidoService();
			for(Pedido ped : pedidosLista){
				if(ped.getCliente() == null){
					ped.setCliente(cliente);
					ped.setNome(cliente.getNome());
					service.saveOrUpdate(ped);
				}
			}
		}
	}

	private void validarClienteSelecionado(List<Pedido> pedidosLista) {
		try {
			// Only the first order is checked. The ValidationException is thrown and caught within
			// this method, so its only effect is the error dialog; the caller receives no signal.
			ClienteFornecedor cliente = pedidosLista.get(0).getCliente() != null ? pedidosLista.get(0).getCliente() : null;
			if (cliente == null) {
				throw new ValidationException("Para finalizar o pedido em uma nota fiscal precisa ser informado o cadastro do cliente!", null);
			}
		} catch (ValidationException e) {
			MessageHelper.openError("ERRO", "\nPara finalizar o pedido em uma nota fiscal precisa ser informado o cadastro do cliente!");
		}
	}

	public NotaFiscalConsumidor gerarNotaFiscalConsumidor(List<Pedido> pedido, List<ItemPedido> itensPedido) {
		// Builds a consumer note in memory from the orders and their items without saving it;
		// header data comes from the first order, all orders are attached, and the result also
		// replaces the notaConsumidor field.
		notaConsumidor = new NotaFiscalConsumidor();
		notaConsumidor.setVendedorFuncionario(pedido.get(0).getVendedorFuncionario());
		notaConsumidor.setDestinatario(pedido.get(0).getCliente());
		notaConsumidor.setNomeDestinatario(pedido.get(0).getNome());
		notaConsumidor.setCpfDestinatario(pedido.get(0).getCpf());
		notaConsumidor.setTabelaPreco(pedido.get(0).getTabelaPreco());
		notaConsumidor.setPedidos(pedido);

		// Products lacking tax setup are loaded once; an item whose product is in that list aborts
		// the whole note with an error dialog and a null result, discarding the items already
		// built.
		List<Produto> np = new ProdutoService().findAllNaoParametrizado();

		for (ItemPedido itemPedido : itensPedido) {
			try {
				if (!np.contains(itemPedido.getProduto())) {
					ItemNotaFiscalConsumidor notaFiscalItem = new ItemNotaFiscalConsumidor();
					notaFiscalItem.setProduto(itemPedido.getProduto());
					notaFiscalItem.setQuantidade(itemPedido.getQuantidade());
					notaFiscalItem.setValorUnitario(itemPedido.getValorItem());
					notaFiscalItem.setValorPrazo(itemPedido.getProduto().getValorAPrazo());
					notaFiscalItem.setValorDesconto(itemPedido.getDesconto());
					notaFiscalItem.setDescricaoProduto(itemPedido.getDescricaoProduto() == null ? itemPedido.getProduto().getDescricao() : itemPedido.getDescricaoProduto());
					// The item total is quantity times unit value, for example 3 × 12.50 = 37.50;
					// the discount is stored separately and is not subtracted here.
					notaFiscalItem.setValorTotal(MoneyHelper.multiplicar(itemPedido.getQuantidade(), itemPedido.getValorItem()));
					// Taxes come from the consumer-final rule for the product on the current date
					// with the company's default NFC CFOP; rates, CSTs, CFOP and item type are
					// copied from it.
					AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(itemPedido.getProduto(), new Date(), PreferenciaHelper.getPreferenciaEmpresaLogada().getCfopPadraoNfc());
					notaFiscalItem.setAliquotaIcms(trib.aliquotaIcms());
					notaFiscalItem.setAliquotaPis(trib.aliquotaPis());
					notaFiscalItem.setAliquotaCofins(trib.aliquotaCofins());
					notaFiscalItem.setCstIcms(trib.getCstIcms());
					notaFiscalItem.setCstPisCofins(trib.getCstPisCofins());
					notaFiscalItem.setCfop(trib.getCfop());
					notaFiscalItem.setTipoItem(trib.getTipoItem());
					// Position is the item count before adding plus one, so items are numbered 1,
					// 2, 3 in the order they are added.
					notaFiscalItem.setPosicaoItem(notaConsumidor.getItensNotaFiscalConsumidor().size() + 1);
					notaFiscalItem.setNotaFiscalConsumidor(notaConsumidor);

					notaConsumidor.getItensNotaFiscalConsumidor().add(notaFiscalItem);
				} else {
					MessageHelper.openErrorStatus("O produto não pode ser vendido",
							"O produto ou seu NCM não possui parametrização. Verifique");
					return null;
				}
			} catch (Exception e) {
				// An exception on one item is logged and notified and the loop continues; since
				// the item is added only at the end of the block, a failed item is left out of the
				// note.
				log.error("Erro ao adicionar os produtos na nota: " + e.getMessage(), e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar os produtos a nota.");
			}
		}
		return notaConsumidor;
	}

	/**
	 * Reloads the order table whenever the view gets the focus.
	 */
	@Override
	public void setFocus() {
		// syncExec runs the reload on the UI thread and waits for it; every focus gain therefore
		// runs a full search, including the period checks and their notifications.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				actionAtualizar.run();
			}
		});
	}

	public void buscarPedidos() {
		// The picker values are copied into the date fields here; validarPeriodo reports a missing
		// date or date column through notifications only and returns nothing.
		validarPeriodo();
		pedidos = Lists.newArrayList();
		
		Job jobConsultaNota = new Job("Buscando pedidos...") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// The query runs inside asyncExec on the UI thread because it reads the check
				// boxes, which SWT allows only there; the job returns OK right after posting it.
				// The disposed check skips the query once the view has closed.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if(btnDataDeEmisso != null && ! btnDataDeEmisso.isDisposed()) {							
							monitor.beginTask("Buscando pedidos do período informado", IProgressMonitor.UNKNOWN);
							pedidos.clear();
							pedidos.addAll(viewModel.findAllOptimized(dataInicial, dataFinal, btnDataDeEmisso.getSelection(), btnPrazoDeEntrega.getSelection(), btnValidade.getSelection(), funcionario, statusFilter, situacaoFilter));
						}
					}
				});
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		jobConsultaNota.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// asyncExec runnables run in the order they were posted, so the query runnable has
				// filled pedidos before this one sets it as input; the disposed check covers a
				// closed view.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if(tvPedido != null && ! tvPedido.getTable().isDisposed()) {							
							tvPedido.setInput(pedidos);
							tvPedido.refresh();
						}
					}
				});
			}
		});
		// Marking the job as user-initiated lets the platform show its progress to the user.
		jobConsultaNota.setUser(true);
		jobConsultaNota.schedule();
	}

	public void validarPeriodo() {
		// Copies the picker values, then notifies when either date is missing or when none of the
		// three date-column boxes is checked.
		setarData();
		if(dataInicial == null || dataFinal == null){
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
			return;
		}

		if(!btnDataDeEmisso.getSelection() && !btnPrazoDeEntrega.getSelection() && !btnValidade.getSelection()){
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe uma coluna de datas para o filtro!");
			return;
		}
	}

	private void setarData(){
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	private Image getImageStatus(String statusPedido) {
		// ABERTO gives green, CANCELADO red, NOTA_GERADA yellow and any other non-blank name blue,
		// so for example EM_ANDAMENTO shows blue; a null or blank name gives no icon.
		if (statusPedido != null && !StringUtils.isBlank(statusPedido)) {
			if (statusPedido.equals(Status.ABERTO.toString())) {
				return ICONE_BOLA_VERDE;
			}
			if (statusPedido.equals(Status.CANCELADO.toString())) {
				return ICONE_BOLA_VERMELHA;
			}
			if (statusPedido.equals(Status.NOTA_GERADA.toString())) {
				return ICONE_BOLA_AMARELA;
			}else{
				return ICONE_BOLA_AZUL;
			}
		}
		return null;
	}

	private Image getImageSituacao(String corEnum) {
		if(corEnum == null){
			return null;
		}
		// The name is turned into a Cores constant and matched on its description: an unmatched
		// description gives white, a null one no icon. A name that is not a Cores constant makes
		// valueOf throw IllegalArgumentException.
		String cor = Cores.valueOf(corEnum).getDescricao();
		if(cor != null){
			if(cor.equals("Preto")){
				return ICONE_BOLA_PRETA;
			}
			if(cor.equals("Azul")){
				return ICONE_BOLA_AZUL;
			}
			if(cor.equals("Verde")){
				return ICONE_BOLA_VERDE;
			}
			if(cor.equals("Laranja")){
				return ICONE_BOLA_LARANJA;
			}
			if(cor.equals("Roxo")){
				return ICONE_BOLA_ROXA;
			}
			if(cor.equals("Vermelho")){
				return ICONE_BOLA_VERMELHA;
			}
			if(cor.equals("Amarelo")){
				return ICONE_BOLA_AMARELA;
			}else{
				return ICONE_BOLA_BRANCA;
			}
		}
		return null;
	}

	public void habilitarMenu(boolean habilitar) {
		// Toggles only the items that emit documents, cancel or send e-mail; the three fiscal
		// items are skipped when null because their modules are absent.
		mntmCancelarPedido.setEnabled(habilitar);
		mntmGerarAuxiliar.setEnabled(habilitar);
		mntmEnviarEmail.setEnabled(habilitar);
		if (mntmGerarNotaFiscal != null) {
			mntmGerarNotaFiscal.setEnabled(habilitar);
		}
		if (mntmGerarNotaFiscalConsumidor != null) {
			mntmGerarNotaFiscalConsumidor.setEnabled(habilitar);
		}
		if (mntmGerarCupomFiscalSAT != null) {
			mntmGerarCupomFiscalSAT.setEnabled(habilitar);
		}
	}

	private void habilitarMenuItem(Pedido pedido) {
		// Everything is enabled first, then narrowed: a missing order or a blocked system disables
		// the group; absent modules disable their items; an order whose getIsFechado is false also
		// disables the group. So these actions are enabled only for a found, closed order while
		// the system is not blocked.
		habilitarMenu(true);
		if (pedido == null || BloqueioSistemaHelper.isSistemaBloquado()) {
			habilitarMenu(false);
			return;
		}
		if (!ModuloHelper.containsNotaFiscal()) {
			if (mntmGerarNotaFiscal != null) {
				mntmGerarNotaFiscal.setEnabled(false);
			}
		}
		if (!ModuloHelper.containsNotaFiscalConsumidor()) {
			if (mntmGerarNotaFiscalConsumidor != null) {
				mntmGerarNotaFiscalConsumidor.setEnabled(false);
			}
		}
		if (!pedido.getIsFechado()) {
			habilitarMenu(false);
		}
	}
	
	private void habiliarMenuAbrirFecharConformeStatus(Pedido pedido) {
		// Open/close stays enabled only when the status is none of EM_ANDAMENTO,
		// PARCIAL_CONCLUIDO, NOTA_GERADA or CANCELADO; an ABERTO order, for example, enables it.
		if (Lists.newArrayList(Status.EM_ANDAMENTO, Status.PARCIAL_CONCLUIDO, Status.NOTA_GERADA, Status.CANCELADO).contains(pedido.getStatusPedido())) {
			mntmAbrirFecharPedido.setEnabled(false);
		} else {
			mntmAbrirFecharPedido.setEnabled(true);
		}
	}

	public void trocarVendedor(Pedido pedido) {
		// The dialog result replaces the order; a null result leaves everything unchanged,
		// otherwise the order is saved, the table reloaded and a success notice shown.
		pedido = (Pedido) DialogHelper.openTrocaFuncionario(pedido);
		if (pedido != null) {
			viewModel.saveOrUpdate(pedido);
			actionAtualizar.run();
			NotifierHelper.notifySuccess("Sucesso", "Vendedor salvo com sucesso!");
		}
	}
}
