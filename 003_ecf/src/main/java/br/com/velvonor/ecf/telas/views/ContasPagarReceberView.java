/*
 * Shows pending payable and receivable accounts in an Eclipse view. A tree lists every row,
 * grouped ones included, and two tables list the crediário and duplicata payment forms; filters,
 * totals panels and one context menu per viewer surround them. Filter widgets call
 * buscarPorPeriodo, which copies the picker dates and calls atualizaContasPeriodo. That method
 * queries the view model and ContasAgrupadasService, writes the totals, then feeds the viewers
 * through setInputAll and refreshAll. Rows are positional Object[] whose layout differs for
 * grouped rows, so columns test ContaPagarReceberViewModel.isContaAgrupada first. The cliente
 * field and the filtro object are shared by every handler.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.LancamentoProvisaoContaCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowAuditoriaContaCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowComprovanteParcelasCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowNotaPromissoriaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.IContaProvisionada;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.BaixaContaAgrupadaDialog;
import br.com.velvonor.ecf.telas.dialogs.BaixaContaPagarReceberDialog;
import br.com.velvonor.ecf.telas.dialogs.GerarBoletoDialog;
import br.com.velvonor.ecf.telas.dialogs.GerarBoletoMultiplosDialog;
import br.com.velvonor.ecf.telas.dialogs.LancamentoProvisaoContaDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConhecimentoTransporteEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNFCeEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalCompraEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalServicoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemServicoEditorInput;
import br.com.velvonor.ecf.telas.filtros.ContaPagarReceberFilter;
import br.com.velvonor.ecf.telas.tree.contentProvider.ContaProvisionadaContentProvider;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;
import org.eclipse.wb.swt.TreeViewerColumnSorter;

/**
 * Workbench part: the platform calls createPartControl to build the widgets and setFocus whenever
 * the view is activated, and setFocus re-runs the search each time, so the list is re-queried on
 * every return to the view.
 */
public class ContasPagarReceberView extends ViewPart {

	/**
	 * Part id, the string the workbench registry uses to find this view.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.ContasPagarReceber"; //$NON-NLS-1$
	/**
	 * Labels of the type radios and of the Todas tab; atualizaContasPeriodo also passes them to
	 * the queries as the filter value, with VINCENDAS standing for the Vencem hoje radio. The tab
	 * listener compares the selected tab's text with TODAS, so renaming that tab breaks the
	 * Pagar-to-Receber switch.
	 */
	public static final String TODAS = "Todas";
	public static final String PAGAR = "Pagar";
	public static final String RECEBER = "Receber";
	public static final String VENCIDAS = "Vencidas";
	public static final String VINCENDAS = "Vincendas";
	
	/**
	 * Row status icons used by the table status and number columns: red for an overdue account,
	 * yellow for one due today, blue otherwise or when the date cannot be read. They are loaded
	 * once, when the class is initialised.
	 */
	public static final Image ICON_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final Image ICON_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
	public static final Image ICON_BOLA_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();
	
	/**
	 * One toolkit creates, adapts and paints every form widget of the view, bound to the default
	 * display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Source of account data and rules for this view: entity lookup by id, the row queries,
	 * interest calculation, cancellation and statements.
	 */
	private ContaPagarReceberViewModel viewModel = new ContaPagarReceberViewModel();
	/**
	 * One filter instance is added to the tree and to both tables, so the search text narrows all
	 * three; the search box also reads back the rows that pass to recompute the totals.
	 */
	private ContaPagarReceberFilter filtro = new ContaPagarReceberFilter();
	/**
	 * Display text of each client or supplier mapped to its id, loaded once when the view object
	 * is created; the client field picks a client only when its whole text equals one of these
	 * keys.
	 */
	private final Map<String, Long> mapCliente = new ClienteFornecedorService().getMapCliente();
	/**
	 * Client or supplier the searches are narrowed to; null means all. The client field and its
	 * autocomplete set it, the clear button resets it, and most handlers pass it to
	 * buscarPorPeriodo.
	 */
	private ClienteFornecedor cliente = null;
	private static Logger log = Logger.getLogger(ContasPagarReceberView.class);
	
	/**
	 * Initial, empty input of the tree; setInputAll replaces the tree input on every load.
	 */
	private List<IContaProvisionada> listContasProvisionadas = Lists.newArrayList();
	/**
	 * Backing list of the tree: regular rows followed by grouped rows, then sorted by due date.
	 * setInputAll clears and refills it on each load.
	 */
	private List<Object[]> listaContasPagarReceber = Lists.newArrayList();
	/**
	 * Supplies the grouped-account rows that only the tree shows.
	 */
	private ContasAgrupadasService serviceAgrupadas = new ContasAgrupadasService();
	private TabFolder tabFolderContas;
	private Action actionAtualizar;

	/**
	 * Tables for the crediário and duplicata payment forms; they receive only regular rows whose
	 * payment form at index 17 matches.
	 */
	private TableViewer tvCrediario;
	private TableViewer tvDuplicata;
	private Action actionAdicionar;
	
	/**
	 * Free-text search box that drives the shared filter.
	 */
	private Text txtFiltro;
	private Text txtTotalAReceber;
	private Text txtTotalAPagar;	
	private Text txtSaldo;
	private Button btnPagar;
	private Button btnReceber;
	private Button btnVencidas;
	private Button btnVenceHoje;
	/**
	 * Period pickers; their values are read by setarData and, directly, by the Ignorar datas
	 * handler.
	 */
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Copies of the picker values taken by setarData just before a search; if either is null
	 * buscarPorPeriodo only shows an error notice.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Text txtCliente;
	/**
	 * When checked, the list queries run without a period. It starts disabled and is enabled only
	 * when the client field matches a known client exactly, although the number search also checks
	 * it.
	 */
	private Button btnIgnorarDatas;
	private Text txtNumero;
	private TreeViewer treeViewerTodas;
	/**
	 * Set only when the logged user is an administrator; otherwise it stays null, which the
	 * selection listener checks before enabling it.
	 */
	private MenuItem mntmAuditar;

	/**
	 * Read-only panels for today's and overdue totals; only atualizaContasPeriodo writes them, so
	 * a number search or a selection change leaves them as they were.
	 */
	private Text txtReceberHoje;
	private Text txtContasAReceber;
	private Text txtContasAPagar;
	private Text txtPagarHoje;
	private Text txtSaldoHoje;
	/**
	 * Balance panels whose background is repainted after each total: red when the balance is
	 * negative.
	 */
	private Composite cmpSaldo;
	private Composite cmpSaldoHoje;
	private Label lblSaldo;
	private Label lblSaldoHoje;
	
	
	/**
	 * The actions are made here, before createPartControl runs, because that method adds them to
	 * the form toolbar.
	 */
	public ContasPagarReceberView() {
		createActions();
	}

	/**
	 * Builds the two toolbar actions. Atualizar re-runs the period search for the current client;
	 * Adicionar runs the provisioning command and then searches again so a newly added account
	 * appears.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				buscarPorPeriodo(cliente);
			}
		};
		
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		actionAdicionar = new Action("Adicionar") {
			@Override
			public void run() {
				try {
					// The command runs with a null event. An ExecutionException is logged and
					// shown with its stack trace, and in that case the list is not searched again.
					new LancamentoProvisaoContaCommand().execute(null);
					buscarPorPeriodo(cliente);
				} catch (ExecutionException e) {
					log.error("Erro ao abrir tela de lançamento de provisão de contas", e);
					MessageHelper.openErrorStatus("Não pude abrir tela de contas pagar receber", e.toString(), ExceptionHelper.getStackTrace(e));
				}
			}
		};
		actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
		
	}
	
	/**
	 * Builds the form from top to bottom: filter section, tabbed viewers, totals section, toolbar
	 * and search box. Handlers read fields such as btnPagar and txtTotalAReceber, so the first
	 * search is started only at the very end, once every widget exists.
	 */
	@Override
	public void createPartControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmContasAPagarreceber = formToolkit.createForm(container);
		frmContasAPagarreceber.setImage(ResourceManager.getPluginImage("contaPagarReceber/consultarPendentes32.png"));
		formToolkit.paintBordersFor(frmContasAPagarreceber);
		frmContasAPagarreceber.setText("Contas pendentes");
		// Three-column body; the filter section, the tab folder and the totals section each span
		// all three columns.
		frmContasAPagarreceber.getBody().setLayout(new GridLayout(3, false));
		
		// Collapsible filter section that starts expanded.
		Section sctnFiltro = formToolkit.createSection(frmContasAPagarreceber.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtros");
		sctnFiltro.setExpanded(true);
		
		Composite compositeFiltro = formToolkit.createComposite(sctnFiltro, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltro);
		sctnFiltro.setClient(compositeFiltro);
		// Five-column grid: the first five filter groups fill row one, and the search box plus
		// three spacers fill row two.
		compositeFiltro.setLayout(new GridLayout(5, false));
		
		Composite compositeDataInicioFim = formToolkit.createComposite(compositeFiltro, SWT.NONE);
		GridData gd_compositeDataInicioFim = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Fixed height so the two-row date block keeps the same size next to the other filter
		// groups.
		gd_compositeDataInicioFim.heightHint = 55;
		compositeDataInicioFim.setLayoutData(gd_compositeDataInicioFim);
		formToolkit.paintBordersFor(compositeDataInicioFim);
		compositeDataInicioFim.setLayout(new GridLayout(3, false));
		
		Label lblDe = new Label(compositeDataInicioFim, SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		lblDe.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");		
		
		Label lblAt = new Label(compositeDataInicioFim, SWT.NONE);
		lblAt.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblAt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("Até");
		
		// Spacer that fills the third column of the label row, so the pickers line up under De and
		// Até; the search button created later takes the third cell of the second row.
		new Label(compositeDataInicioFim, SWT.NONE);
		
		// Pickers of type INICIO and FIM; their values are the period bounds of every period
		// search.
		dtInicial = new DateChooserComboAdapter(compositeDataInicioFim, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		dtInicial.getControl().setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 94;
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);
		
		dtFinal = new DateChooserComboAdapter(compositeDataInicioFim, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.getControl().setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 94;
		dtFinal.setLayoutData(gdDtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);
		
		Composite compositeCliente = formToolkit.createComposite(compositeFiltro, SWT.NONE);
		formToolkit.paintBordersFor(compositeDataInicioFim);
		compositeCliente.setLayout(new GridLayout(2, false));
		
		Label lblClientefornecedor = new Label(compositeCliente, SWT.NONE);
		lblClientefornecedor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblClientefornecedor, true, true);
		lblClientefornecedor.setText("Cliente/Fornecedor");
		
		// Spacer so the client text and its clear button sit on the row below the label in this
		// two-column grid.
		new Label(compositeCliente, SWT.NONE);
		
		// Search-styled text with search and cancel icons; on its own it filters nothing, the key
		// listener and autocomplete below react to it.
		txtCliente = new Text(compositeCliente, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);		
		txtCliente.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		// Runs on every key release. Only when the whole text equals a key of mapCliente is the
		// client loaded, Ignorar datas checked and enabled, and a search run. Any other text
		// clears the client and unchecks and disables the box without searching, so the list keeps
		// its previous rows until another search.
		txtCliente.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				if (mapCliente.containsKey(txtCliente.getText())){
					ativarIgnorarDatas(true);					
					// The entity is loaded by the mapped id through a new service instance.
					cliente = new ClienteFornecedorService().find(mapCliente.get(txtCliente.getText()));
					btnIgnorarDatas.setEnabled(true);
					buscarPorPeriodo(cliente);
				} else {
					ativarIgnorarDatas(false);
					cliente = null;
					btnIgnorarDatas.setEnabled(false);					
				}				
			}
		});
		GridData gdtxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCliente.widthHint = 242;
		txtCliente.setLayoutData(gdtxtCliente);
		formToolkit.adapt(txtCliente, true, true);
		
		// When a proposal is accepted, the client is loaded and searched only if it differs from
		// the one already held, so a selection the key listener has already applied does not
		// trigger a second query.
		new SimpleAutoComplete(txtCliente, new ClienteFornecedorService().getCliForAutoComplete(), proposal -> {
			if (mapCliente.containsKey(proposal.getContent())){
				ClienteFornecedor cliFor = new ClienteFornecedorService().find(mapCliente.get(proposal.getContent()));
				if (!Objects.equals(cliFor, cliente)){
					cliente = cliFor;
					buscarPorPeriodo(cliFor);
				}
			}
		});
		
		Button btnLimparCliente = new Button(compositeCliente, SWT.NONE);
		btnLimparCliente.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdBtnLimparCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdBtnLimparCliente.widthHint = 28;
		gdBtnLimparCliente.heightHint = 23;
		btnLimparCliente.setLayoutData(gdBtnLimparCliente);
		// Clears the text and the client, unchecks Ignorar datas and runs the period search for
		// all clients.
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtCliente.setText("");
				cliente = null;
				ativarIgnorarDatas(false);
				buscarPorPeriodo();
			}
		});
		formToolkit.adapt(btnLimparCliente, true, true);
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparCliente.setText("");
		formToolkit.paintBordersFor(compositeDataInicioFim);
		
		Composite compositeNumeroDoc = formToolkit.createComposite(compositeFiltro, SWT.NONE);
		formToolkit.paintBordersFor(compositeNumeroDoc);
		compositeNumeroDoc.setLayout(new GridLayout(2, false));
		
		Label lblNumero = new Label(compositeNumeroDoc, SWT.NONE);
		lblNumero.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblNumero.setText("Nº Doc. Origem");
		formToolkit.adapt(lblNumero, true, true);
		
		new Label(compositeNumeroDoc, SWT.NONE);
		
		txtNumero = new Text(compositeNumeroDoc, SWT.BORDER);
		txtNumero.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdtxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtNumero.widthHint = 88;
		txtNumero.setLayoutData(gdtxtNumero);
		txtNumero.addTraverseListener(new TraverseListener() {
			
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Only Enter triggers a search; other traversal keys pass through untouched.
				if (e.detail == SWT.TRAVERSE_RETURN){
					// Empty text returns to the period search for all clients with Ignorar datas
					// unchecked; any other text checks Ignorar datas and searches by document
					// number, where a non-numeric value only warns.
					if (txtNumero.getText() == null || txtNumero.getText().isEmpty()) {
						ativarIgnorarDatas(false);
						buscarPorPeriodo();
					} else {
						ativarIgnorarDatas(true);
						buscarPorNumero(txtNumero.getText());	
					}					
				}
				
			}
		});
		formToolkit.adapt(txtNumero, true, true);
		
		Button btnLimparNumero = new Button(compositeNumeroDoc, SWT.NONE);
		btnLimparNumero.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdbtnLimparNumero = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdbtnLimparNumero.widthHint = 28;
		gdbtnLimparNumero.heightHint = 23;
		btnLimparNumero.setLayoutData(gdbtnLimparNumero);
		// Unchecks Ignorar datas, empties the number and runs the period search, passing no client
		// even if the cliente field still holds one.
		btnLimparNumero.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				ativarIgnorarDatas(false);
				txtNumero.setText("");
				buscarPorPeriodo();
			}
		});
		formToolkit.adapt(btnLimparNumero, true, true);
		btnLimparNumero.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparNumero.setText("");
		
		Composite compositeTipo = formToolkit.createComposite(compositeFiltro, SWT.NONE);
		formToolkit.paintBordersFor(compositeTipo);
		compositeTipo.setLayout(new GridLayout(2, false));
		
		// Group of the five type radios; SWT keeps exactly one radio in a group selected.
		Group grpTipo = new Group(compositeTipo, SWT.NONE);
		grpTipo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		grpTipo.setLayout(new GridLayout(5, false));
		grpTipo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 5, 1));
		grpTipo.setText("Tipo");
		formToolkit.adapt(grpTipo);
		formToolkit.paintBordersFor(grpTipo);
		
		// Every radio re-runs the period search for the current client; atualizaContasPeriodo then
		// reads which radio is on to pick the filter.
		Button btnTodas = new Button(grpTipo, SWT.RADIO);
		btnTodas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnTodas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPorPeriodo(cliente);
			}
		});
		// Todas starts selected, which atualizaContasPeriodo maps to the TODAS filter when no
		// other radio is on.
		btnTodas.setSelection(true);
		formToolkit.adapt(btnTodas, true, true);
		btnTodas.setText(TODAS);
		
		btnPagar = new Button(grpTipo, SWT.RADIO);
		btnPagar.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnPagar.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPorPeriodo(cliente);
			}
		});
		formToolkit.adapt(btnPagar, true, true);
		btnPagar.setText(PAGAR);
		
		btnReceber = new Button(grpTipo, SWT.RADIO);
		btnReceber.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnReceber.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPorPeriodo(cliente);
			}
		});
		formToolkit.adapt(btnReceber, true, true);
		btnReceber.setText(RECEBER);
		
		btnVencidas = new Button(grpTipo, SWT.RADIO);
		btnVencidas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnVencidas.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPorPeriodo(cliente);
			}
		});
		formToolkit.adapt(btnVencidas, true, true);
		btnVencidas.setText(VENCIDAS);
		
		btnVenceHoje = new Button(grpTipo, SWT.RADIO);
		btnVenceHoje.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnVenceHoje.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPorPeriodo(cliente);
			}
		});
		formToolkit.adapt(btnVenceHoje, true, true);
		btnVenceHoje.setText("Vencem hoje");
		
		Composite compositeIgnorarData = formToolkit.createComposite(compositeFiltro, SWT.NONE);
		compositeIgnorarData.setLayout(new GridLayout(2, false));
		
		// Unchecking the box with a client set searches straight from the picker values, skipping
		// setarData and its null check; every other case, checking it or having no client, goes
		// through buscarPorPeriodo.
		btnIgnorarDatas = new Button(compositeIgnorarData, SWT.CHECK);
		btnIgnorarDatas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnIgnorarDatas.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!btnIgnorarDatas.getSelection() && cliente != null){
					atualizaContasPeriodo(dtInicial.getValue(), dtFinal.getValue(), cliente);
				}else {
					buscarPorPeriodo(cliente);
				}
			}
		});
		formToolkit.adapt(btnIgnorarDatas, true, true);
		btnIgnorarDatas.setText("Ignorar datas");
		// Starts disabled; the client field enables it on an exact client match and disables it
		// again on any other text.
		btnIgnorarDatas.setEnabled(false);
		btnIgnorarDatas.setTouchEnabled(false);		
		
		new Label(compositeIgnorarData, SWT.NONE);
		
		tabFolderContas = new TabFolder(frmContasAPagarreceber.getBody(), SWT.NONE);
		GridData gd_tabFolderContas = new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1);
		gd_tabFolderContas.widthHint = 1080;
		gd_tabFolderContas.heightHint = 281;
		tabFolderContas.setLayoutData(gd_tabFolderContas);
		// Switching to a tab other than Todas while Pagar is selected moves the radio to Receber
		// and fires its listener, which runs a new search. E.g. Pagar on and the user clicks
		// Duplicata: Receber becomes selected and buscarPorPeriodo(cliente) runs. With any other
		// radio the tab change does nothing.
		tabFolderContas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (!(tabFolderContas.getSelection()[0].getText().equals(TODAS)) && btnPagar.getSelection()){
					btnReceber.setSelection(true);
					btnPagar.setSelection(false);
					// setSelection does not fire selection events, so the Receber listener is
					// notified by hand to run the search.
					btnReceber.notifyListeners(SWT.Selection, new Event());
				}	
			}
		});
		formToolkit.adapt(tabFolderContas);
		formToolkit.paintBordersFor(tabFolderContas);
		
		TabItem tbtmTodas = new TabItem(tabFolderContas, SWT.NONE);
		tbtmTodas.setText(TODAS);
		tbtmTodas.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png"));
		
		// Each tab's composite is parented to the folder and bound with setControl, as TabItem
		// requires.
		Composite compositeTodas = new Composite(tabFolderContas, SWT.NONE);
		tbtmTodas.setControl(compositeTodas);
		formToolkit.paintBordersFor(compositeTodas);
		compositeTodas.setLayout(new GridLayout(1, false));
		
		// MULTI allows several rows to be selected for the batch actions of the context menu.
		treeViewerTodas = new TreeViewer(compositeTodas, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);		
		createTreeViewerTodas(treeViewerTodas);
		
		TabItem tbtmCrediario = new TabItem(tabFolderContas, SWT.NONE);
		tbtmCrediario.setText("Crediário");
		tbtmCrediario.setImage(FormaPagamentoViewModel.getImageFormaPagamento(FormaPagamentoEnum.CREDIARIO));
		
		Composite compositeCrediario = new Composite(tabFolderContas, SWT.NONE);
		tbtmCrediario.setControl(compositeCrediario);
		formToolkit.paintBordersFor(compositeCrediario);
		compositeCrediario.setLayout(new GridLayout(1, false));
		
		// Both tables get the same columns, filter, double-click handling and menu from
		// criaTabela; setInputAll later gives each only the rows of its own payment form.
		tvCrediario = new TableViewer(compositeCrediario, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		criaTabela(tvCrediario);
		
		TabItem tbtmDuplicata = new TabItem(tabFolderContas, SWT.NONE);
		tbtmDuplicata.setText("Duplicata");	
		tbtmDuplicata.setImage(FormaPagamentoViewModel.getImageFormaPagamento(FormaPagamentoEnum.DUPLICATA));
		
		Composite compositeDuplicata = new Composite(tabFolderContas, SWT.NONE);
		tbtmDuplicata.setControl(compositeDuplicata);
		formToolkit.paintBordersFor(compositeDuplicata);
		compositeDuplicata.setLayout(new GridLayout(1, false));
		
		tvDuplicata = new TableViewer(compositeDuplicata, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		criaTabela(tvDuplicata);
		
		new ContasReceberCrediarioView().criaTabela(tvCrediario, txtTotalAPagar, txtTotalAReceber, txtSaldo, btnVenceHoje, btnVencidas, btnIgnorarDatas, dtFinal, dtInicial);		
		
		// Added last to the date block, so it sits in the third cell of the picker row, next to
		// the end date.
		Button btnBuscar = new Button(compositeDataInicioFim, SWT.NONE);
		btnBuscar.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPorPeriodo(cliente);
			}
		});
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscar, true, true);
		
		// Totals section with a ten-column grid that holds its children in creation order on one
		// row: period receivable, period payable, period balance, separator, three today panels,
		// separator, overdue receivable and overdue payable.
		Section sctnTotalizador = formToolkit.createSection(frmContasAPagarreceber.getBody(), Section.TITLE_BAR);
		GridData gd_sctnTotalizador = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		gd_sctnTotalizador.widthHint = 512;
		sctnTotalizador.setLayoutData(gd_sctnTotalizador);
		formToolkit.paintBordersFor(sctnTotalizador);
		sctnTotalizador.setText("Totalizadores");
		
		Composite compositeTotalizador = formToolkit.createComposite(sctnTotalizador, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizador);
		sctnTotalizador.setClient(compositeTotalizador);
		compositeTotalizador.setLayout(new GridLayout(10, false));
		
		Composite cmpTotalAReceber = new Composite(compositeTotalizador, SWT.NONE);
		cmpTotalAReceber.setLayout(new GridLayout(1, false));
		GridData gd_cmpTotalAReceber = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_cmpTotalAReceber.widthHint = 190;
		gd_cmpTotalAReceber.minimumWidth = 100;
		cmpTotalAReceber.setLayoutData(gd_cmpTotalAReceber);
		formToolkit.adapt(cmpTotalAReceber);
		formToolkit.paintBordersFor(cmpTotalAReceber);
		
		Label lblTotalAReceber = new Label(cmpTotalAReceber, SWT.NONE);
		lblTotalAReceber.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblTotalAReceber, true, true);
		lblTotalAReceber.setText("Entradas previstas:");
		
		// Read-only; setTotalizadorContas writes the receivable total of the period, of the
		// filtered rows or of the selected rows here.
		txtTotalAReceber = new Text(cmpTotalAReceber, SWT.READ_ONLY | SWT.RIGHT);
		txtTotalAReceber.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		txtTotalAReceber.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
		formToolkit.adapt(txtTotalAReceber, true, true);
		
		Composite cmpTotalAPagar = new Composite(compositeTotalizador, SWT.NONE);
		cmpTotalAPagar.setLayout(new GridLayout(1, false));
		GridData gd_cmpTotalAPagar = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_cmpTotalAPagar.minimumWidth = 100;
		gd_cmpTotalAPagar.widthHint = 190;
		cmpTotalAPagar.setLayoutData(gd_cmpTotalAPagar);
		formToolkit.adapt(cmpTotalAPagar);
		formToolkit.paintBordersFor(cmpTotalAPagar);
		
		Label lblTotalAPagar = new Label(cmpTotalAPagar, SWT.NONE);
		lblTotalAPagar.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblTotalAPagar, true, true);
		lblTotalAPagar.setText("Pagamentos previstos:");
		
		txtTotalAPagar = new Text(cmpTotalAPagar, SWT.READ_ONLY | SWT.RIGHT);
		txtTotalAPagar.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		txtTotalAPagar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
		formToolkit.adapt(txtTotalAPagar, true, true);
		new ContasReceberCrediarioView().criaTabela(tvCrediario, txtTotalAPagar, txtTotalAReceber, txtSaldo, btnVenceHoje, btnVencidas, btnIgnorarDatas, dtFinal, dtInicial);
		
		lblTotalAPagar.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtTotalAPagar.setForeground(SWTResourceManager.getColor(255, 255, 255));
		cmpTotalAPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
		txtTotalAPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblTotalAPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
		
		// The balance panel gets no fixed background here; setTotalizadorContas paints it after
		// each total, red when the balance is negative.
		cmpSaldo = new Composite(compositeTotalizador, SWT.NONE);
		cmpSaldo.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		cmpSaldo.setLayout(new GridLayout(1, false));
		GridData gd_cmpSaldo = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_cmpSaldo.minimumWidth = 100;
		gd_cmpSaldo.widthHint = 190;
		cmpSaldo.setLayoutData(gd_cmpSaldo);
		formToolkit.adapt(cmpSaldo);
		formToolkit.paintBordersFor(cmpSaldo);
		
	    lblSaldo = new Label(cmpSaldo, SWT.NONE);
		lblSaldo.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblSaldo, true, true);
		lblSaldo.setText("Saldo projetado:");
		
		// Balance text, written by setTotalizadorContas as receivable minus payable.
		txtSaldo = new Text(cmpSaldo, SWT.READ_ONLY | SWT.RIGHT);
		txtSaldo.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		txtSaldo.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
		formToolkit.adapt(txtSaldo, true, true);
		
		lblSaldo.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtSaldo.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		Label label = new Label(compositeTotalizador, SWT.SEPARATOR | SWT.VERTICAL);
		formToolkit.adapt(label, true, true);
		
		Composite cmpReceberHoje = new Composite(compositeTotalizador, SWT.NONE);
		cmpReceberHoje.setLayout(new GridLayout(1, false));
		GridData gd_cmpReceberHoje = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_cmpReceberHoje.minimumWidth = 100;
		gd_cmpReceberHoje.widthHint = 190;
		cmpReceberHoje.setLayoutData(gd_cmpReceberHoje);
		formToolkit.adapt(cmpReceberHoje);
		formToolkit.paintBordersFor(cmpReceberHoje);
		
		Label lblReceberHoje = new Label(cmpReceberHoje, SWT.NONE);
		lblReceberHoje.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblReceberHoje, true, true);
		lblReceberHoje.setText("Receber hoje:");
		
		// The today panels start at R$ 0,00 and are written only by atualizaContasPeriodo.
		txtReceberHoje = new Text(cmpReceberHoje, SWT.RIGHT | SWT.WRAP);
		txtReceberHoje.setText("R$ 0,00");
		txtReceberHoje.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		txtReceberHoje.setEditable(false);
		txtReceberHoje.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
		formToolkit.adapt(txtReceberHoje, true, true);
		
		lblReceberHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtReceberHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		cmpReceberHoje.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		lblReceberHoje.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		txtReceberHoje.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));		
		
		// The constructor's actions go on the form toolbar; update(true) makes the toolbar show
		// them.
		frmContasAPagarreceber.getToolBarManager().add(actionAtualizar);
		frmContasAPagarreceber.getToolBarManager().add(actionAdicionar);
		frmContasAPagarreceber.getToolBarManager().update(true);
		
		// Created after the five first-row filter groups, so it wraps to row two of the filter
		// grid, spanning two columns.
		Composite compositeBusca = formToolkit.createComposite(compositeFiltro, SWT.NONE);
		GridData gd_compositeBusca = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_compositeBusca.heightHint = 31;
		compositeBusca.setLayoutData(gd_compositeBusca);
		formToolkit.paintBordersFor(compositeBusca);
		compositeBusca.setLayout(new GridLayout(2, false));
		
		txtFiltro = new Text(compositeBusca, SWT.BORDER);
		txtFiltro.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtFiltro.setMessage("Filtro de busca...");
		GridData gdtxtFiltro = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdtxtFiltro.widthHint = 361;
		txtFiltro.setLayoutData(gdtxtFiltro);
		// Each edit updates the filter text, refreshes only the tree and recomputes the period
		// totals from the rows the filter lets through; the tables apply the new text at their
		// next refresh, and the today and overdue panels are unchanged.
		txtFiltro.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				treeViewerTodas.refresh();
				setTotalizadorContas(filtro.getContasFiltradas());
				setTotalizadorContasComJuros(filtro.getContasFiltradas());
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		
		// Three spacers complete row two of the five-column filter grid.
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		
		Composite cmpPagarHoje = new Composite(compositeTotalizador, SWT.NONE);
		cmpPagarHoje.setLayout(new GridLayout(1, false));
		GridData gd_cmpPagarHoje = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_cmpPagarHoje.minimumWidth = 100;
		gd_cmpPagarHoje.widthHint = 190;
		cmpPagarHoje.setLayoutData(gd_cmpPagarHoje);
		formToolkit.adapt(cmpPagarHoje);
		formToolkit.paintBordersFor(cmpPagarHoje);
		
		Label lblPagarHoje = new Label(cmpPagarHoje, SWT.NONE);
		lblPagarHoje.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblPagarHoje, true, true);
		lblPagarHoje.setText("Pagar hoje:");
		
		txtPagarHoje = new Text(cmpPagarHoje, SWT.READ_ONLY | SWT.RIGHT | SWT.WRAP);
		txtPagarHoje.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		txtPagarHoje.setText("R$ 0,00");
		txtPagarHoje.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
		formToolkit.adapt(txtPagarHoje, true, true);
		
		lblPagarHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtPagarHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		cmpPagarHoje.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblPagarHoje.setBackground(SWTResourceManager.getColor(255, 99, 71));
		txtPagarHoje.setBackground(SWTResourceManager.getColor(255, 99, 71));
		
		cmpSaldoHoje = new Composite(compositeTotalizador, SWT.NONE);
		cmpSaldoHoje.setLayout(new GridLayout(1, false));
		GridData gd_cmpSaldoHoje = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_cmpSaldoHoje.minimumWidth = 100;
		gd_cmpSaldoHoje.widthHint = 190;
		cmpSaldoHoje.setLayoutData(gd_cmpSaldoHoje);
		formToolkit.adapt(cmpSaldoHoje);
		formToolkit.paintBordersFor(cmpSaldoHoje);
		
		lblSaldoHoje = new Label(cmpSaldoHoje, SWT.NONE);
		lblSaldoHoje.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblSaldoHoje, true, true);
		lblSaldoHoje.setText("Saldo hoje:");
		
		txtSaldoHoje = new Text(cmpSaldoHoje, SWT.READ_ONLY | SWT.RIGHT | SWT.WRAP);
		txtSaldoHoje.setText("R$ 0,00");
		txtSaldoHoje.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		txtSaldoHoje.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
		formToolkit.adapt(txtSaldoHoje, true, true);
		lblSaldoHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtSaldoHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		// Separator between the today panels and the overdue panels.
		Label label_1 = new Label(compositeTotalizador, SWT.SEPARATOR | SWT.VERTICAL);
		formToolkit.adapt(label_1, true, true);

		Composite cmpContasAReceber = new Composite(compositeTotalizador, SWT.NONE);
		cmpContasAReceber.setLayout(new GridLayout(1, false));
		GridData gd_cmpContasAReceber = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_cmpContasAReceber.minimumWidth = 100;
		gd_cmpContasAReceber.widthHint = 190;
		cmpContasAReceber.setLayoutData(gd_cmpContasAReceber);
		formToolkit.adapt(cmpContasAReceber);
		formToolkit.paintBordersFor(cmpContasAReceber);		
		
		Label lblContasAReceber = new Label(cmpContasAReceber, SWT.NONE);
		lblContasAReceber.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblContasAReceber, true, true);
		lblContasAReceber.setText("A receber vencidas:");
		
		// Overdue receivable total, written by setTotalizadorContasVencidas.
		txtContasAReceber = new Text(cmpContasAReceber, SWT.READ_ONLY | SWT.RIGHT | SWT.WRAP);
		txtContasAReceber.setText("R$ 0,00");
		txtContasAReceber.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		txtContasAReceber.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
		formToolkit.adapt(txtContasAReceber, true, true);
		lblContasAReceber.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtContasAReceber.setForeground(SWTResourceManager.getColor(255, 255, 255));
		cmpContasAReceber.setBackground(SWTResourceManager.getColor(41, 84, 62));
		lblContasAReceber.setBackground(SWTResourceManager.getColor(41, 84, 62));
		txtContasAReceber.setBackground(SWTResourceManager.getColor(41, 84, 62));
		
		Composite cmpContasAPagar = new Composite(compositeTotalizador, SWT.NONE);
		cmpContasAPagar.setLayout(new GridLayout(1, false));
		GridData gd_cmpContasAPagar = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_cmpContasAPagar.minimumWidth = 100;
		gd_cmpContasAPagar.widthHint = 190;
		cmpContasAPagar.setLayoutData(gd_cmpContasAPagar);
		formToolkit.adapt(cmpContasAPagar);
		formToolkit.paintBordersFor(cmpContasAPagar);
		
		Label lblContasAPagar = new Label(cmpContasAPagar, SWT.NONE);
		lblContasAPagar.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblContasAPagar, true, true);
		lblContasAPagar.setText("A pagar vencidas:");
		
		txtContasAPagar = new Text(cmpContasAPagar, SWT.READ_ONLY | SWT.RIGHT | SWT.WRAP);
		txtContasAPagar.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		txtContasAPagar.setText("R$ 0,00");
		txtContasAPagar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
		formToolkit.adapt(txtContasAPagar, true, true);
		lblContasAPagar.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtContasAPagar.setForeground(SWTResourceManager.getColor(255, 255, 255));
		cmpContasAPagar.setBackground(SWTResourceManager.getColor(84, 6, 20));
		lblContasAPagar.setBackground(SWTResourceManager.getColor(84, 6, 20));
		txtContasAPagar.setBackground(SWTResourceManager.getColor(84, 6, 20));
		
		
		lblTotalAReceber.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtTotalAReceber.setForeground(SWTResourceManager.getColor(255, 255, 255));
		cmpTotalAReceber.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		lblTotalAReceber.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		txtTotalAReceber.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		
		cmpTotalAPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
		txtTotalAPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblTotalAPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
		
		lblReceberHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		lblContasAPagar.setForeground(SWTResourceManager.getColor(255, 255, 255));
		lblContasAReceber.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtReceberHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtContasAPagar.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtContasAReceber.setForeground(SWTResourceManager.getColor(255, 255, 255));
		cmpReceberHoje.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		lblReceberHoje.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		txtReceberHoje.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		cmpContasAReceber.setBackground(SWTResourceManager.getColor(41, 84, 62));
		lblContasAReceber.setBackground(SWTResourceManager.getColor(41, 84, 62));
		txtContasAReceber.setBackground(SWTResourceManager.getColor(41, 84, 62));
		cmpContasAPagar.setBackground(SWTResourceManager.getColor(84, 6, 20));
		lblContasAPagar.setBackground(SWTResourceManager.getColor(84, 6, 20));
		txtContasAPagar.setBackground(SWTResourceManager.getColor(84, 6, 20));
		lblPagarHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtPagarHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		cmpPagarHoje.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblPagarHoje.setBackground(SWTResourceManager.getColor(255, 99, 71));
		txtPagarHoje.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblSaldoHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtSaldoHoje.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		// Three empty labels form a last row of the three-column body.
		new Label(frmContasAPagarreceber.getBody(), SWT.NONE);
		
		new Label(frmContasAPagarreceber.getBody(), SWT.NONE);
		
		new Label(frmContasAPagarreceber.getBody(), SWT.NONE);
		// First search, run only now that every widget a handler reads exists: period from the
		// pickers, no client.
		buscarPorPeriodo();
	}		
	
	/**
	 * Configures the tree: double-click editing, the shared filter, the content provider,
	 * seventeen columns with sorters and label providers, then the context menu. Columns read rows
	 * by index and pick it by layout: grouped rows keep number, type, value, value with interest,
	 * due date, observation, nosso número and user at 0, 1, 2, 3, 4, 6, 7 and 8; regular rows keep
	 * them at 1, 2, 7, 8, 4, 12, 15 and 16.
	 */
	public void createTreeViewerTodas(final TreeViewer treeViewerTodas) {
		// Double-click edits one account: it ignores an empty selection and grouped rows, loads
		// the entity by the id at index 0, and refuses with a warning an account that belongs to a
		// group. After the dialog closes the list is searched again whatever the dialog returned;
		// errors are logged and shown.
		treeViewerTodas.addDoubleClickListener(event -> {
			Object[] selection = (Object[]) SelectionHelper.getObject(treeViewerTodas.getSelection());
        		if (selection == null || selection[0] == null) {
        			return;
        		}        		
    		
        		if (ContaPagarReceberViewModel.isContaAgrupada(selection)){
        			return;
        		}
        		
        		ContaPagarReceber contaSelecionada = viewModel.find(Long.valueOf(selection[0].toString()));
        		if (contaSelecionada == null){
        			return;
        		}
        		
        		// An account that has a contaAgrupada cannot be edited from here; the warning ties
        		// this to its generated boleto.
        		if (contaSelecionada.getContaAgrupada() != null){
        			NotifierHelper.notifyWarn("Atenção!", "Esta conta possuí um boleto gerado. Não é possível realizar a edição, baixa ou exclusão!");
					return;
        		}

        		try {
        			new LancamentoProvisaoContaDialog(contaSelecionada).open();
        			buscarPorPeriodo(cliente);
        		} catch (Exception e) {
        			log.error("Ocorreu um erro ao abrir o dialog de lancamento de provisão de conta", e);
        			MessageHelper.openErrorStatus("Não pode abrir tela de contas pagar/receber", e.toString(), ExceptionHelper.getStackTrace(e));
        		}        		
        	});
		// Same filter instance as the tables, so one search text narrows all three viewers.
		treeViewerTodas.addFilter(filtro);
		Tree treeTodas = treeViewerTodas.getTree();
		// ContaProvisionadaContentProvider builds the tree from the flat row list; setInputAll
		// installs a fresh one on each load.
		treeViewerTodas.setContentProvider(new ContaProvisionadaContentProvider());		
	    treeViewerTodas.setInput(listContasProvisionadas);
	    treeTodas.setLinesVisible(true);
	    treeTodas.setHeaderVisible(true);
		GridData gd_treeTodas = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_treeTodas.widthHint = 1090;
		gd_treeTodas.heightHint = 237;
		treeTodas.setLayoutData(gd_treeTodas);		
		formToolkit.paintBordersFor(treeTodas);
		
		TreeViewerColumn tvcStatus = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		TreeColumn tcStatus = tvcStatus.getColumn();
		// Sorts by the grouped flag, so grouped and regular rows end up in two blocks.
		new TreeViewerColumnSorter(tvcStatus) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return true;
				} 
				return false;
			}
		};
		tcStatus.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
		tcStatus.setWidth(70);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
			
			@Override
			public Image getImage(Object element) {
				// Icon only, the text is always empty: grouped rows get the group image, regular
				// rows the single-account image.
				Object[] obj = (Object[]) element;				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return ResourceManager.getPluginImage("contasAgrupadas/contaAgrupada.png");
				} else {
					return ResourceManager.getPluginImage("contasAgrupadas/conta.png");
				}			
			}
		});
		tcStatus.setText("");
		
		TreeViewerColumn treevcNumero = new TreeViewerColumn(treeViewerTodas, SWT.NONE);				
		// Sort key and label follow the layout: index 0 for grouped rows, index 1 for regular
		// rows; a null number shows blank.
		new TreeViewerColumnSorter(treevcNumero) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return obj[0];
				} else {
					return obj[1];
				}				
			}			
		};
		treevcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if (obj[0] != null){
						return obj[0].toString();
					}
				} else {
					if (obj[1] != null){
						return obj[1].toString();
					}
				}
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				// Every text column colours its text through getColorVencto: red for an overdue
				// row, dark yellow for one due today, black otherwise.
				return getColorVencto((Object[]) element);
			}
			
		});
		TreeColumn trclmnNumero = treevcNumero.getColumn();
		trclmnNumero.setWidth(100);
		trclmnNumero.setText("Número");
		
		TreeViewerColumn tvcTipo = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// The type is stored as a code; findByCodigo turns it into the label that is shown and
		// sorted. Grouped rows keep it at index 1, regular rows at index 2.
		new TreeViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return PagarReceberEnum.findByCodigo(obj[1].toString());
				} else {
					return PagarReceberEnum.findByCodigo(obj[2].toString());
				}
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if (obj[1] != null){
						return PagarReceberEnum.findByCodigo(obj[1].toString());						
					}					
				} else {
					if (obj[2] != null){
						return PagarReceberEnum.findByCodigo(obj[2].toString());						
					}
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TreeColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(56);
		tblclmnTipo.setText("Tipo");
		
		TreeViewerColumn tvcGrupo = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// Grouped rows have no group, so both the sort key and the label are blank for them;
		// regular rows read index 3.
		new TreeViewerColumnSorter(tvcGrupo) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return "";
				} else if (obj[3] != null){
					return obj[3].toString();
				}
				return "";
			}
		};
		tvcGrupo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return "";
				} else if (obj[3] != null){
					return obj[3].toString();
				}
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TreeColumn tblclmnGrupo = tvcGrupo.getColumn();
		tblclmnGrupo.setWidth(65);
		tblclmnGrupo.setText("Grupo");
		
		TreeViewerColumn tvcVencimento = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// Parses the text of index 4 as yyyy-MM-dd, so the value must be a date whose toString
		// prints that way, as java.sql.Date does. A null or unparsable value sorts as the current
		// moment.
		new TreeViewerColumnSorter(tvcVencimento) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				if (obj[4] != null){
					try {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString());
					} catch (ParseException e) {
						log.error("Ocorreu um erro ao ordenar a data de venciumento", e);
					}
				}
				return new Date(); 
			}
		};
		tvcVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// DateFormat.getDateInstance uses the default locale's default style, so the shown
				// date follows the machine locale.
				if (obj[4] != null) {
					return DateFormat.getDateInstance().format(obj[4]);
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TreeColumn tblclmnVencimento = tvcVencimento.getColumn();
		tblclmnVencimento.setWidth(81);
		tblclmnVencimento.setText("Vencimento");
		
		TreeViewerColumn tvcNumNfe = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// Grouped rows sort as 0L; regular rows use the raw index 5 value, the document number, as
		// the key.
		new TreeViewerColumnSorter(tvcNumNfe) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return 0l;
				} 	
				if (obj[5] != null){					
					return obj[5];				
				}
				return 0l;
			}
		};
		tvcNumNfe.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return "";	
				}
				if (obj[5] != null){
					return obj[5].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TreeColumn tblclmnNumNfe = tvcNumNfe.getColumn();
		tblclmnNumNfe.setWidth(60);
		tblclmnNumNfe.setText("Nº Doc. Origem");	
		
		TreeViewerColumn tvcClifor = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// Sort key is the client or supplier name at index 24; the label shows index 5 instead
		// when index 24 is null.
		new TreeViewerColumnSorter(tvcClifor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[24] != null){
					return obj[24].toString();
				}
				return "";
			}
		};
		tvcClifor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj.length >= 24 && obj[24] != null){
					return obj[24].toString();
				}
				if (obj.length >= 5 && obj[5] != null){
					return obj[5].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TreeColumn tblclmnClifor = tvcClifor.getColumn();
		tblclmnClifor.setWidth(150);
		tblclmnClifor.setText("Cliente/Fornecedor");
		
		TreeViewerColumn tvcValor = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// Sorts by a BigDecimal rebuilt from the value's text, so numeric order holds whatever
		// number type the query returned; a null value sorts as zero.
		new TreeViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if(obj[2] != null){
						return new BigDecimal(obj[2].toString());
					}					
				} else {
					if(obj[7] != null){
						return new BigDecimal(obj[7].toString());
					}
				}
				return BigDecimal.ZERO;
			}
		};
		
		// Formats with the default-locale currency instance, the same format the totals panels
		// use.
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if(obj[2] != null){
						return NumberFormat.getCurrencyInstance().format(obj[2]);
					}					
				} else {
					if(obj[7] != null){
						return NumberFormat.getCurrencyInstance().format(obj[7]);
					}
				}				
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TreeColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");
		
		TreeViewerColumn tvcValorJuros = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		new TreeViewerColumnSorter(tvcValorJuros) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if(obj[3] != null){
						return new BigDecimal(obj[3].toString());
					}					
				} else {
					if(obj[8] != null){
						return new BigDecimal(obj[8].toString());
					}
				}
				return BigDecimal.ZERO;
			}
		};
		// Regular rows show an amount recomputed by viewModel.calcularJurosMultaDesconto on each
		// paint, shown only when index 8 is non-null, while the sorter orders by the stored index
		// 8; grouped rows show and sort by their stored index 3.
		tvcValorJuros.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if(obj[3] != null){
						return NumberFormat.getCurrencyInstance().format(obj[3]);
					}				
				} else {
					if(obj[8] != null){
						return NumberFormat.getCurrencyInstance().format(viewModel.calcularJurosMultaDesconto(obj));
					}
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TreeColumn tblclmnValorJuros = tvcValorJuros.getColumn();
		tblclmnValorJuros.setWidth(104);
		tblclmnValorJuros.setText("Vlr. Com Juros/Descontos");
		
		TreeViewerColumn tvcNrParcela = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// Grouped rows have no parcel number and sort as 0L; regular rows sort by the raw index 9.
		new TreeViewerColumnSorter(tvcNrParcela) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return 0l;
				}
				if (obj[9] != null){
					return obj[9];
				}
				return 0l;
			}
		};
		tvcNrParcela.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return "";
				}
				if (obj[9] != null){
					return obj[9].toString();
				}
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TreeColumn tblclmnParcela = tvcNrParcela.getColumn();
		tblclmnParcela.setWidth(50);
		tblclmnParcela.setText("Nº parcela");
		
		TreeViewerColumn tvcNatureza = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// Nature at index 10 and, in the next column, origin at index 11, both blank for grouped
		// rows; isEnableConsultaDocOrigem also reads index 11 to enable the document-of-origin
		// item.
		new TreeViewerColumnSorter(tvcNatureza) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return "";
				}
				if (obj[10] != null){
					return obj[10].toString();
				}
				return "";
			}
		};		
		tvcNatureza.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return "";
				}
				if (obj[10] != null){
					return obj[10].toString();
				}
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TreeColumn tblclmnNatureza = tvcNatureza.getColumn();
		tblclmnNatureza.setWidth(80);
		tblclmnNatureza.setText("Natureza");
		
		TreeViewerColumn tvcOrigem = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		new TreeViewerColumnSorter(tvcOrigem) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return "";
				}
				if (obj[11] != null){
					return obj[11].toString();
				}
				return "";
			}
		};
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return "";
				}
				if (obj[11] != null){
					return obj[11].toString();
				}
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TreeColumn tblclmnOrigem = tvcOrigem.getColumn();
		tblclmnOrigem.setWidth(110);
		tblclmnOrigem.setText("Origem");
		
		TreeViewerColumn tvcObservacao = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// Observation at index 6 for grouped rows and 12 for regular ones.
		new TreeViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if(obj[6] != null){
						return obj[6].toString();
					}					
				} else {
					if(obj[12] != null){
						return obj[12].toString();
					}
				}
				return "";
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {	
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if(obj[6] != null){
						return obj[6].toString();
					}					
				} else {
					if(obj[12] != null){
						return obj[12].toString();
					}
				}
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TreeColumn tblclmnObservao = tvcObservacao.getColumn();
		tblclmnObservao.setWidth(210);
		tblclmnObservao.setText("Observação");
		
		TreeViewerColumn tvcContaOrigem = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// Index 13 holds the account this one was reparcelled from; it is shown with a prefix,
		// e.g. 42 prints as Doc.: 42, and grouped rows sort as 0L.
		new TreeViewerColumnSorter(tvcContaOrigem) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return 0l;
				}
				if (obj[13] != null){
					return obj[13];
				}
				return 0l;
			}
		};
		tvcContaOrigem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return "";
				}
				if (obj[13] != null){
					return "Doc.: "+obj[13].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TreeColumn tblclmnContaOrigem = tvcContaOrigem.getColumn();
		tblclmnContaOrigem.setWidth(80);
		tblclmnContaOrigem.setText("Origem reparcelamento");
		
		TreeViewerColumn tvcDtEmissao = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// Emission date at index 14, parsed like the due date, with a null or unparsable value
		// sorting as now; the label is blank for grouped rows.
		new TreeViewerColumnSorter(tvcDtEmissao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				if (obj[14] != null){
					try {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[14].toString());
					} catch (ParseException e) {
						log.error("Ocorreu um erro ao ordenar a data de venciumento", e);
					}
				}
				return new Date();				
			}			
		};
		tvcDtEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					return "";
				}
				if (obj[14] != null){
					return DateFormat.getDateInstance().format(obj[14]);
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}			
		});
		TreeColumn tblclmnDtEmissao = tvcDtEmissao.getColumn();
		tblclmnDtEmissao.setWidth(85);
		tblclmnDtEmissao.setText("Data emissão");
		
		TreeViewerColumn tvcNossoNum = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// Nosso número at index 7 for grouped rows and 15 for regular ones.
		new TreeViewerColumnSorter(tvcNossoNum) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if(obj[7] != null){
						return obj[7];
					}					
				} else {
					if(obj[15] != null){
						return obj[15];
					}
				}
				return "";
			}
		};
		tvcNossoNum.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if(obj[7] != null){
						return obj[7].toString();
					}					
				} else {
					if(obj[15] != null){
						return obj[15].toString();
					}
				}				
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TreeColumn tblclmnNossoNum = tvcNossoNum.getColumn();
		tblclmnNossoNum.setWidth(100);
		tblclmnNossoNum.setText("Nosso número");
		
		TreeViewerColumn tvcUsuario = new TreeViewerColumn(treeViewerTodas, SWT.NONE);
		// User at index 8 for grouped rows and 16 for regular ones.
		new TreeViewerColumnSorter(tvcUsuario) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if(obj[8] != null){
						return obj[8].toString();
					}					
				} else {
					if(obj[16] != null){
						return obj[16].toString();
					}
				}
				return "";				
			}			
		};
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)){
					if(obj[8] != null){
						return obj[8].toString();
					}					
				} else {
					if(obj[16] != null){
						return obj[16].toString();
					}
				}				
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TreeColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(100);
		tblclmnUsuario.setText("Usuário");
		
		// Passes the Tree widget so the context menu attaches to it.
		createMenus(treeViewerTodas, treeTodas);
	}
	
	/**
	 * Sums index 7 of each row into payable or receivable by the type code at index 2, writes both
	 * totals and the balance receivable minus payable, and paints the balance panel red when it is
	 * negative. E.g. receivable 150.00 and 50.00 with payable 300.00 gives a balance of -100.00 on
	 * red. A null list leaves every field as it was; an empty list writes zeros.
	 */
	private void setTotalizadorContas(List<Object[]> contasFiltrada) {
		BigDecimal totalReceber = BigDecimal.ZERO;
		BigDecimal totalPagar = BigDecimal.ZERO;
		BigDecimal saldo = BigDecimal.ZERO;

		if (contasFiltrada == null) {
			return;
		}

		for (Object[] contaPagarReceber : contasFiltrada) {
			// Interest is recalculated on each row before its value is read.
			viewModel.calcularJuros(contaPagarReceber);
			if (contaPagarReceber[2].equals(PagarReceberEnum.PAGAR.getCodigo())) {
				// A payable row with a null value counts as 0.00; a receivable row needs a value
				// at index 7.
				totalPagar = totalPagar.add(new BigDecimal(contaPagarReceber[7] != null ? contaPagarReceber[7].toString() : "0.00"));
			} else if (contaPagarReceber[2].equals(PagarReceberEnum.RECEBER.getCodigo())){
				totalReceber = totalReceber.add(new BigDecimal(contaPagarReceber[7].toString()));					
			}
		}
		
		txtTotalAReceber.setText(NumberFormat.getCurrencyInstance().format(totalReceber));
		txtTotalAPagar.setText(NumberFormat.getCurrencyInstance().format(totalPagar));
		saldo = totalReceber.subtract(totalPagar);
		txtSaldo.setText(NumberFormat.getCurrencyInstance().format(saldo));  
		
		// Only a strictly negative balance turns red; zero counts as non-negative.
		if(saldo.compareTo(BigDecimal.ZERO) < 0){
			cmpSaldo.setBackground(SWTResourceManager.getColor(230, 13, 28));
			lblSaldo.setBackground(SWTResourceManager.getColor(230, 13, 28));
			txtSaldo.setBackground(SWTResourceManager.getColor(230, 13, 28));
		} else {
			cmpSaldo.setBackground(SWTResourceManager.getColor(36));
			lblSaldo.setBackground(SWTResourceManager.getColor(36));
			txtSaldo.setBackground(SWTResourceManager.getColor(36));
		}

	}
	
	/**
	 * Recalculates interest on each row and tallies index 8 by the same type-code split as
	 * setTotalizadorContas; payable rows need a non-null index 8, while receivable rows with a
	 * null index 8 are skipped.
	 */
	private void setTotalizadorContasComJuros(List<Object[]> contasFiltrada){
		BigDecimal totalReceberComJuros = BigDecimal.ZERO;
		BigDecimal totalPagarComJuros = BigDecimal.ZERO;
		
		if (contasFiltrada == null) {
			return;
		}

		for (Object[] contaPagarReceberComJuros : contasFiltrada) {
			viewModel.calcularJuros(contaPagarReceberComJuros);
			if (contaPagarReceberComJuros[2].equals(PagarReceberEnum.PAGAR.getCodigo())) {
				totalPagarComJuros = totalPagarComJuros.add(new BigDecimal(contaPagarReceberComJuros[8].toString()));
			} else if (contaPagarReceberComJuros[2].equals(PagarReceberEnum.RECEBER.getCodigo())){	
				if (contaPagarReceberComJuros[8] != null){
					totalReceberComJuros = totalReceberComJuros.add(new BigDecimal(contaPagarReceberComJuros[8].toString()));
				}
			}
		}
	}
	
	/**
	 * Same sum as setTotalizadorContas over the rows due today, written to the Receber hoje, Pagar
	 * hoje and Saldo hoje panels; a negative balance paints that panel red. A null list leaves the
	 * panels as they were.
	 */
	private void setTotalizadorContasHoje(List<Object[]> contasFiltrada) {
		BigDecimal totalReceber = BigDecimal.ZERO;
		BigDecimal totalPagar = BigDecimal.ZERO;
		BigDecimal saldo = BigDecimal.ZERO;

		if (contasFiltrada == null) {
			return;
		}

		for (Object[] contaPagarReceber : contasFiltrada) {
			viewModel.calcularJuros(contaPagarReceber);
			if (contaPagarReceber[2].equals(PagarReceberEnum.PAGAR.getCodigo())) {
				totalPagar = totalPagar.add(new BigDecimal(contaPagarReceber[7] != null ? contaPagarReceber[7].toString() : "0.00"));
			} else if (contaPagarReceber[2].equals(PagarReceberEnum.RECEBER.getCodigo())){
				totalReceber = totalReceber.add(new BigDecimal(contaPagarReceber[7].toString()));					
			}
		}
		
		txtReceberHoje.setText(NumberFormat.getCurrencyInstance().format(totalReceber));
		txtPagarHoje.setText(NumberFormat.getCurrencyInstance().format(totalPagar));
		saldo = totalReceber.subtract(totalPagar);
		if(saldo.compareTo(BigDecimal.ZERO) < 0){
			cmpSaldoHoje.setBackground(SWTResourceManager.getColor(230, 13, 28));
			lblSaldoHoje.setBackground(SWTResourceManager.getColor(230, 13, 28));
			txtSaldoHoje.setBackground(SWTResourceManager.getColor(230, 13, 28));
		} else {
			cmpSaldoHoje.setBackground(SWTResourceManager.getColor(36));
			lblSaldoHoje.setBackground(SWTResourceManager.getColor(36));
			txtSaldoHoje.setBackground(SWTResourceManager.getColor(36));
		}
		
		txtSaldoHoje.setText(NumberFormat.getCurrencyInstance().format(saldo));
	}
	
	/**
	 * Per-row interest recalculation and index 8 tally for today's rows, following
	 * setTotalizadorContasComJuros.
	 */
	private void setTotalizadorContasComJurosHoje(List<Object[]> contasFiltrada){
		BigDecimal totalReceberComJuros = BigDecimal.ZERO;
		BigDecimal totalPagarComJuros = BigDecimal.ZERO;
		
		if (contasFiltrada == null) {
			return;
		}

		for (Object[] contaPagarReceberComJuros : contasFiltrada) {
			viewModel.calcularJuros(contaPagarReceberComJuros);
			if (contaPagarReceberComJuros[2].equals(PagarReceberEnum.PAGAR.getCodigo())) {
				totalPagarComJuros = totalPagarComJuros.add(new BigDecimal(contaPagarReceberComJuros[8].toString()));
			} else if (contaPagarReceberComJuros[2].equals(PagarReceberEnum.RECEBER.getCodigo())){	
				if (contaPagarReceberComJuros[8] != null){
					totalReceberComJuros = totalReceberComJuros.add(new BigDecimal(contaPagarReceberComJuros[8].toString()));
				}
			}
		}
	}
	
	/**
	 * Sums the overdue rows into the two overdue panels with the same index 7 and type-code rules;
	 * no balance is shown for them.
	 */
	private void setTotalizadorContasVencidas(List<Object[]> contasFiltrada) {
		BigDecimal totalReceber = BigDecimal.ZERO;
		BigDecimal totalPagar = BigDecimal.ZERO;

		if (contasFiltrada == null) {
			return;
		}

		for (Object[] contaPagarReceber : contasFiltrada) {
			viewModel.calcularJuros(contaPagarReceber);
			if (contaPagarReceber[2].equals(PagarReceberEnum.PAGAR.getCodigo())) {
				totalPagar = totalPagar.add(new BigDecimal(contaPagarReceber[7] != null ? contaPagarReceber[7].toString() : "0.00"));
			} else if (contaPagarReceber[2].equals(PagarReceberEnum.RECEBER.getCodigo())){
				totalReceber = totalReceber.add(new BigDecimal(contaPagarReceber[7].toString()));					
			}
		}
		txtContasAReceber.setText(NumberFormat.getCurrencyInstance().format(totalReceber));
		txtContasAPagar.setText(NumberFormat.getCurrencyInstance().format(totalPagar));
	}
	
	/**
	 * Per-row interest recalculation and index 8 tally for the overdue rows, following
	 * setTotalizadorContasComJuros.
	 */
	private void setTotalizadorContasComJurosVencidas(List<Object[]> contasFiltrada){
		BigDecimal totalReceberComJuros = BigDecimal.ZERO;
		BigDecimal totalPagarComJuros = BigDecimal.ZERO;
		
		if (contasFiltrada == null) {
			return;
		}

		for (Object[] contaPagarReceberComJuros : contasFiltrada) {
			viewModel.calcularJuros(contaPagarReceberComJuros);
			if (contaPagarReceberComJuros[2].equals(PagarReceberEnum.PAGAR.getCodigo())) {
				totalPagarComJuros = totalPagarComJuros.add(new BigDecimal(contaPagarReceberComJuros[8].toString()));
			} else if (contaPagarReceberComJuros[2].equals(PagarReceberEnum.RECEBER.getCodigo())){	
				if (contaPagarReceberComJuros[8] != null){
					totalReceberComJuros = totalReceberComJuros.add(new BigDecimal(contaPagarReceberComJuros[8].toString()));
				}
			}
		}
	}
	
	/**
	 * Central reload: chooses the filter from the radios, queries regular and grouped rows for the
	 * period or for any date when Ignorar datas is checked, writes three sets of totals from
	 * separate queries, then feeds the viewers. The totals ignore the radios: the period totals
	 * ask for all types, the today totals use today as both bounds, and the overdue totals always
	 * use ini and fin.
	 */
	public void atualizaContasPeriodo(Date ini, Date fin, ClienteFornecedor cliente) {
		String filtro = "";
		// Today converted to java.sql.Date, used as both bounds of the today query.
		LocalDate dataAtual = LocalDate.now();
		LocalDate dataFiltro = LocalDate.of(2000, 1, 1);
		Date date = java.sql.Date.valueOf(dataAtual);
		java.sql.Date.valueOf(dataFiltro);

		// Radios are tested in this order, so the first selected one wins; Vencem hoje maps to
		// VINCENDAS, and Todas, or no radio at all, to TODAS.
		if(btnPagar.getSelection()) {
			filtro = PAGAR;
		} else if(btnReceber.getSelection()) {
			filtro = RECEBER;
		} else if(btnVenceHoje.getSelection()) {
			filtro = VINCENDAS;
		} else if(btnVencidas.getSelection()) {
			filtro = VENCIDAS;
		} else  {
			filtro = TODAS;
		}
		
		List<Object[]> contasAgrupadasPeriodo;
		List<Object[]> contasPeriodo;
		// Null bounds ask the service and the view model for every date; the client still narrows
		// the result.
		if (btnIgnorarDatas.getSelection()){
			contasAgrupadasPeriodo = serviceAgrupadas.getContasAgrupadasForContasProvisionadasView(null, null, filtro, cliente);
			contasPeriodo = viewModel.getContasPagarReceberForContasProvisionadasView(null, null, filtro, cliente, null);
		} else {
			contasAgrupadasPeriodo = serviceAgrupadas.getContasAgrupadasForContasProvisionadasView(ini, fin, filtro, cliente);
			contasPeriodo = viewModel.getContasPagarReceberForContasProvisionadasView(ini, fin, filtro, cliente, null);
		}
		
		List<Object[]> contasPeriodoTotal;
		if (btnIgnorarDatas.getSelection()){
			// The period totals use the fixed literal TODAS whatever radio is on, so choosing
			// Pagar or Receber does not change them.
			contasPeriodoTotal = viewModel.getContasPagarReceberForContasProvisionadasView(null, null, "TODAS", cliente, null);			
		} else {
			contasPeriodoTotal = viewModel.getContasPagarReceberForContasProvisionadasView(ini, fin, "TODAS", cliente, null);			
		}
		
		List<Object[]> contasPeriodoHoje = viewModel.getContasPagarReceberForContasProvisionadasView(date, date, "TODAS", cliente, null);
		// Overdue rows are always taken within ini and fin, even with Ignorar datas checked.
		List<Object[]> contasPeriodoVencidas = viewModel.getContasPagarReceberForContasProvisionadasView(ini, fin, "VENCIDAS", cliente, null);
		
		// Totals are written before the viewers get their new input.
		setTotalizadorContas(contasPeriodoTotal);
		setTotalizadorContasComJuros(contasPeriodoTotal);
		setTotalizadorContasHoje(contasPeriodoHoje);
		setTotalizadorContasComJurosHoje(contasPeriodoHoje);
		setTotalizadorContasVencidas(contasPeriodoVencidas);
		setTotalizadorContasComJurosVencidas(contasPeriodoVencidas);
		
		// The tree gets regular and grouped rows; the tables get regular rows only.
		setInputAll(contasPeriodo, contasAgrupadasPeriodo);
		refreshAll();
	}
	
	/**
	 * Only sets the check state; enabling the box is left to the callers.
	 */
	private void ativarIgnorarDatas(boolean ativar){
		btnIgnorarDatas.setSelection(ativar);
	}

	/**
	 * Period search with no client, whatever the cliente field holds.
	 */
	public void buscarPorPeriodo(){
		buscarPorPeriodo(null);
	}
	
	/**
	 * Copies the picker values into dataInicial and dataFinal and runs the reload with them; if
	 * either is empty it only shows an error notice and the viewers keep their rows.
	 */
	public void buscarPorPeriodo(ClienteFornecedor cliente) {
		setarData();
		if (this.dataInicial != null && this.dataFinal != null) {
			atualizaContasPeriodo(dataInicial, dataFinal, cliente);	
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para efetuar a busca!");
		}		
	}
	
	/**
	 * The document number must be numeric. Any other text, including blanks, only shows a
	 * warning. Grouped accounts are not searched here, and the "hoje" and "vencidas" panels keep
	 * their previous values.
	 */
	private void buscarPorNumero(String numero){
		long numeroDoc;
		try {
			// Long.parseLong accepts an optional sign, so -5 and +5 pass and are searched as -5
			// and 5; values outside the long range fail like any non-numeric text.
			numeroDoc = Long.parseLong(numero);
		} catch (NumberFormatException e) {
			NotifierHelper.notifyWarn("Atenção!", "Informe um número de documento válido");
			return;
		}
		// Only the period totals are rewritten from these rows; the tree and the tables get them
		// with no grouped rows.
		List<Object[]> contasABaixar = viewModel.getContasPagarReceberByNumeroDocumentoOrigemForContasProvisionadasView(numeroDoc);
		setTotalizadorContas(contasABaixar);
		setTotalizadorContasComJuros(contasABaixar);
		setInputAll(contasABaixar, null);
		refreshAll();
	}
	
	/**
	 * Called at the start of every buscarPorPeriodo so the search uses the pickers' current
	 * values.
	 */
	private void setarData(){
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	/**
	 * Runs on every activation of the view: repaints the viewers, then searches again for the
	 * current client and period.
	 */
	@Override
	public void setFocus() {
		refreshAll();
		buscarPorPeriodo(cliente);
	}
	
	/**
	 * Configures a flat table like the tree, for regular rows only: columns read the regular
	 * layout with no grouped check, ArrayContentProvider supplies the rows, and the first column
	 * and the number column carry a status icon.
	 */
	public void criaTabela(TableViewer tv) {		

		// Unlike the tree, a selection of several rows is refused with a warning, and an account
		// that belongs to a group is opened without the boleto check; grouped rows are still
		// skipped.
		tv.addDoubleClickListener(event -> {
			List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());
    		if (objects.isEmpty()) {
    			return;
    		}
    		
    		if (objects.size() > 1) {    		    			
    			NotifierHelper.notifyWarn("Atenção!", "Selecione apenas uma conta para editar");
    			return;
    		}
    		
    		Object[] selection = (Object[]) SelectionHelper.getObject(tv.getSelection());
    		if (ContaPagarReceberViewModel.isContaAgrupada(selection)){
    			return;
    		}
    		
    		ContaPagarReceber contaSelecionada = viewModel.find(Long.valueOf(selection[0].toString()));
    		if (contaSelecionada == null){
    			return;
    		}
    		

    		try {
    			new LancamentoProvisaoContaDialog(contaSelecionada).open();
    			buscarPorPeriodo(cliente);
    		} catch (Exception e) {
    			log.error("Ocorreu um erro ao abrir o dialog de lancamento de provisão de conta", e);
				MessageHelper.openErrorStatus("Não pode abrir tela de contas pagar/receber", e.toString(), ExceptionHelper.getStackTrace(e));
    		}        		
    	});
		// The filter shared with the tree; the list given by setInputAll is shown through
		// ArrayContentProvider.
		tv.addFilter(filtro);		
		tv.setContentProvider(ArrayContentProvider.getInstance());		
		Table tableProvisao = tv.getTable();
		tableProvisao.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		tableProvisao.setLinesVisible(true);
		tableProvisao.setHeaderVisible(true);
		tableProvisao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableProvisao);		
		
		TableViewerColumn tvcStatus = new TableViewerColumn(tv, SWT.NONE);
		TableColumn tcStatus = tvcStatus.getColumn();		
		tcStatus.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
		tcStatus.setWidth(28);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
			
			@Override
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;				
				if (obj == null) {
					return ICON_BOLA_AZUL;
				} else {
					try {
						// The due date at index 4 is parsed from its yyyy-MM-dd text, and overdue
						// is tested before due today. E.g. a row due yesterday gets the red icon,
						// one due today the yellow, one due tomorrow the blue; a parse failure is
						// logged and falls back to blue.
						if (isVencida(new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString()))) {
							return ICON_BOLA_VERMELHA;
						} else if (isVencendo(new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString()))) {
							return ICON_BOLA_AMARELA;
						}	
					} catch (ParseException e) {
						log.error("Ocorreu um erro ao obter a imagem do status", e);
					}
				}
				return ICON_BOLA_AZUL;	
			}
		});
		tcStatus.setText("");
		
		TableViewerColumn tvcNumeroDocumento = new TableViewerColumn(tv, SWT.NONE);				
		new TableViewerColumnSorter(tvcNumeroDocumento) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				return obj[1];
			}			
		};
		tvcNumeroDocumento.setLabelProvider(new ColumnLabelProvider() {				
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null){
					return obj[1].toString();
				}
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
			// The number column repeats the status icon beside the number, using the same date
			// rules as the status column.
			@Override
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;				
				if (obj == null) {
					return ICON_BOLA_AZUL;
				} else {
					try {
						if (isVencida(new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString()))) {
							return ICON_BOLA_VERMELHA;
						} else if (isVencendo(new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString()))) {
							return ICON_BOLA_AMARELA;
						}	
					} catch (ParseException e) {
						log.error("Ocorreu um erro ao obter a imagem do status", e);
					}
				}
				return ICON_BOLA_AZUL;	
			}
		});
		TableColumn tblclmnNrDocumento = tvcNumeroDocumento.getColumn();
		tblclmnNrDocumento.setWidth(58);
		tblclmnNrDocumento.setText("Número");
		
		TableViewerColumn tvcTipo = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[2] != null) {
					// Type code at index 2 turned into its label; a null code sorts and shows
					// blank.
					return PagarReceberEnum.findByCodigo(obj[2].toString());
				}
				return "";
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[2] != null) {
					return PagarReceberEnum.findByCodigo(obj[2].toString());
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(56);
		tblclmnTipo.setText("Tipo");
		
		TableViewerColumn tvcGrupo = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcGrupo) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				if (obj[3] != null){
					return obj[3].toString();				
				}
				return "";
			}
		};
		tvcGrupo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[3] != null){
					return obj[3].toString();
				}
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TableColumn tblclmnGrupo = tvcGrupo.getColumn();
		tblclmnGrupo.setWidth(65);
		tblclmnGrupo.setText("Grupo");
		
		TableViewerColumn tvcVencimento = new TableViewerColumn(tv, SWT.NONE);
		// Here a null or unparsable due date sorts as null rather than as now.
		new TableViewerColumnSorter(tvcVencimento) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				if (obj[4] != null){
					try {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString());
					} catch (ParseException e) {
						log.error("Ocorreu um erro ao ordenar a data de venciumento", e);						
					}
				}
				return null; 
			}
		};
		tvcVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					return DateFormat.getDateInstance().format(obj[4]);
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnVencimento = tvcVencimento.getColumn();
		tblclmnVencimento.setWidth(81);
		tblclmnVencimento.setText("Vencimento");
		
		TableViewerColumn tvcNumNfe = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcNumNfe) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				return obj[5];
			}
		};
		tvcNumNfe.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[5] != null) {
					return obj[5].toString();
				} else {
					return "";
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnNumNfe = tvcNumNfe.getColumn();
		tblclmnNumNfe.setWidth(60);
		tblclmnNumNfe.setText("Nº Doc. Origem");			
		
		TableViewerColumn tvcClifor = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcClifor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[24] != null) {
					return obj[24].toString();
				}
				return "";
			}
		};
		tvcClifor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[24] != null) {
					return obj[24].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnClifor = tvcClifor.getColumn();
		tblclmnClifor.setWidth(150);
		tblclmnClifor.setText("Cliente/Fornecedor");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[7] != null) {
					// Value rebuilt as BigDecimal for numeric order; a null value sorts as null.
					return new BigDecimal(obj[7].toString());
				}
				return null;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[7] != null) {
					return NumberFormat.getCurrencyInstance().format(obj[7]);
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");
		
		TableViewerColumn tvcValorJuros = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcValorJuros) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[8] != null) {
					return new BigDecimal(obj[8].toString());
				}
				return null;
			}
		};
		tvcValorJuros.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// The shown amount is recomputed by calcularJurosMultaDesconto, while the sorter
				// orders by the stored index 8.
				if (obj[8] != null) {
					return NumberFormat.getCurrencyInstance().format(viewModel.calcularJurosMultaDesconto(obj));
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnValorJuros = tvcValorJuros.getColumn();
		tblclmnValorJuros.setWidth(104);
		tblclmnValorJuros.setText("Vlr. Com Juros/Descontos");
		

		TableViewerColumn tvcNrParcela = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcNrParcela) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				return obj[9];
			}
		};
		tvcNrParcela.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[9] != null) {
					return obj[9].toString();
				}
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TableColumn tblclmnParcela = tvcNrParcela.getColumn();
		tblclmnParcela.setWidth(50);
		tblclmnParcela.setText("Nº parcela");
		
		TableViewerColumn tvcNatureza = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcNatureza) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[10] != null) {
					return obj[10].toString();					
				}
				return "";
			}
		};		
		tvcNatureza.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[10] != null) {
					return obj[10].toString();
				}
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TableColumn tblclmnNatureza = tvcNatureza.getColumn();
		tblclmnNatureza.setWidth(80);
		tblclmnNatureza.setText("Natureza");
		
		TableViewerColumn tvcOrigem = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcOrigem) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[11] != null) {
					return obj[11].toString();
				}
				return "";
			}
		};
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[11] != null) {
					return obj[11].toString();
				}			
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TableColumn tblclmnOrigem = tvcOrigem.getColumn();
		tblclmnOrigem.setWidth(110);
		tblclmnOrigem.setText("Origem");
		
		TableViewerColumn tvcObservacao = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}	
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
			
		});
		TableColumn tblclmnObservao = tvcObservacao.getColumn();
		tblclmnObservao.setWidth(210);
		tblclmnObservao.setText("Observação");
		
		TableViewerColumn tvcContaOrigem = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcContaOrigem) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				return obj[13];
			}
		};
		tvcContaOrigem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[13] != null) {
					return "Doc.: "+obj[13].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnContaOrigem = tvcContaOrigem.getColumn();
		tblclmnContaOrigem.setWidth(80);
		tblclmnContaOrigem.setText("Origem reparcelamento");
		
		TableViewerColumn tvcDtEmissao = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcDtEmissao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				if (obj[14] != null){
					try {
						// Emission date parsed from yyyy-MM-dd text; a null or unparsable value
						// sorts as now.
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[14].toString());
					} catch (ParseException e) {
						log.error("Ocorreu um erro ao ordenar a data de venciumento", e);
					}
				}
				return new Date();				
			}			
		};
		tvcDtEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[14] != null){
					return DateFormat.getDateInstance().format(obj[14]);
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}			
		});
		TableColumn tblclmnDtEmissao = tvcDtEmissao.getColumn();
		tblclmnDtEmissao.setWidth(85);
		tblclmnDtEmissao.setText("Data emissão");
		
		TableViewerColumn tvcNossoNum = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcNossoNum) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;				
				return obj[15];
			}
		};
		tvcNossoNum.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[15] != null){
					return obj[15].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnNossoNum = tvcNossoNum.getColumn();
		tblclmnNossoNum.setWidth(100);
		tblclmnNossoNum.setText("Nosso número");
		
		TableViewerColumn tvcUsuario = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcUsuario) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[16] != null){
					return obj[16].toString();
				}
				return "";
			}
		};
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[16] != null){
					return obj[16].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(100);
		tblclmnUsuario.setText("Usuário");
		
		createMenus(tv, tableProvisao);
	}

	/**
	 * Builds one context menu for a viewer and its Table or Tree: settle, cancel, view and print
	 * promissory note, open the document of origin, statement, audit for administrators, boletos
	 * and parcel receipt. A selection listener then writes the period totals for the selected rows
	 * and enables each item for the selection. Every action turns rows back into entities through
	 * viewModel.find on index 0 and drops those it cannot find.
	 */
	public void createMenus(final Viewer tv, Object tableProvisao) {
		// The control must be a Table or a Tree; the menu is set on whichever it is.
		Menu menu = new Menu((Control) tableProvisao);
		if (tableProvisao instanceof Table) {
			((Table) tableProvisao).setMenu(menu);
		} else {
			((Tree) tableProvisao).setMenu(menu);
		}
		
		MenuItem mntmBaixar = new MenuItem(menu, SWT.NONE);
		mntmBaixar.setImage(ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"));
		mntmBaixar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing is settled unless CaixaHelper.abrirCaixa reports the cash register as
				// open.
				if (!CaixaHelper.abrirCaixa("Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")){
					return;
				}
				
				List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());
				if (objects.isEmpty()) {
	    			return;
	    		}	
				
				List<ContaPagarReceber> contas = Lists.newArrayList();
	    		for (Object[] obj : objects){
					ContaPagarReceber conta = viewModel.find(Long.valueOf(obj[0].toString()));
	    			if (conta!= null){
	    				contas.add(conta);
	    			}
	    		}
				
	    		boolean clienteFornecedorOK = true;
				boolean tipoContaOK = true;
				boolean duplicatasOK = true;
				boolean contaOrigemReparcelamento = false;
				// Interest is recalculated as of now on each entity. With more than one account, a
				// duplicata account or a reparcelled one stops the checks at once; otherwise each
				// account is compared with every other on client or supplier and type, where a
				// null on the compared account counts as a match.
				for (ContaPagarReceber contasPagarReceber : contas) {
					viewModel.calcularJuros(contasPagarReceber, new Date());
    				if (contas.size() > 1 && contasPagarReceber.getDuplicataNota() != null){
    					duplicatasOK = false;
    					break;
    				}    				
    				if (contas.size() > 1 && contasPagarReceber.getContaOrigemReparcelamento() != null){
    					contaOrigemReparcelamento = true;
    					break;
    				}
        			for (ContaPagarReceber conta : contas){    				
        				// Nested comparison: with three accounts up to nine pairs are checked, and
        				// each break leaves only the inner loop.
        				if (conta.getClienteFornecedor() != null && !(conta.getClienteFornecedor().equals(contasPagarReceber.getClienteFornecedor()))){
        					clienteFornecedorOK = false;
        					break;
        				}
        				if (conta.getTipo() != null && !(conta.getTipo().equals(contasPagarReceber.getTipo()))){
        					tipoContaOK = false;
        					break;
        				}        				
        			}
				}
				
				// Problems are reported in this order, one message only: reparcelled account,
				// different client or supplier, different type, duplicata in a batch.
				if (contaOrigemReparcelamento){
					NotifierHelper.notifyWarn("Atenção!", "Não é possível agrupar uma conta oriunda de uma conta baixada.");
				} else if (!clienteFornecedorOK){
					NotifierHelper.notifyWarn("Atenção!", "As contas devem ser do mesmo cliente/fornecedor");
				} else if (!tipoContaOK){
					NotifierHelper.notifyWarn("Atenção!", "As contas devem ser do mesmo tipo de contas");
				} else if (!duplicatasOK){
					NotifierHelper.notifyWarn("Atenção!", "As contas relacionadas a uma duplicata somente poderá ser baixa individualmente!");
				} else {
					if (clienteFornecedorOK && tipoContaOK && !(contas.isEmpty())){
						// Several accounts go to the grouped settlement dialog with entities
						// loaded again by id; a single account goes to the single dialog. On
						// cancel, pending entity changes are reverted through EntityManagerHelper.
						if (contas.size() > 1) {
							List<ContaPagarReceber> contasBaixar = Lists.newArrayList();
							for (ContaPagarReceber contaPagarReceber : contas) {
								contasBaixar.add(viewModel.find(contaPagarReceber.getId()));
							}							

							BaixaContaAgrupadaDialog dialog = new BaixaContaAgrupadaDialog(contasBaixar);
							if (dialog.open() == Dialog.OK) {
								buscarPorPeriodo(cliente);
							} else {
								EntityManagerHelper.revertChanges();
							}
						} else {
							for (ContaPagarReceber contaPagarReceber : contas) {
								BaixaContaPagarReceberDialog dialog = new BaixaContaPagarReceberDialog(contaPagarReceber);
								if (dialog.open() == Dialog.OK) {
									buscarPorPeriodo(cliente);
								} else {
									EntityManagerHelper.revertChanges();
								}
							}
						}
					}
				}

				// Runs on every path past the register and empty-selection checks, warnings
				// included, so the list always reflects the latest state.
				buscarPorPeriodo(cliente);
			}
		});
		mntmBaixar.setText("Baixar conta(s)");
		
		MenuItem mntmExcluirConta = new MenuItem(menu, SWT.NONE);
		mntmExcluirConta.setImage(ImageEnum.ICONE_REMOVER.getImage());
		// Cancels the selected accounts after several gates. Each account tied to a document asks
		// for confirmation and a reason that becomes motivoCancelamento; a live credit voucher, a
		// courier settlement or an uncancelled boleto blocks everything. The user role must then
		// allow deletion, the user confirms, and a company preference may require a password
		// before viewModel.cancelarContas runs.
		mntmExcluirConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());
				if (objects.isEmpty()) {
					return;
				}
				
				List<ContaPagarReceber> contas = Lists.newArrayList();
				for (Object[] obj : objects){
					ContaPagarReceber conta = viewModel.find(Long.valueOf(obj[0].toString()));
					if (conta!= null){
						contas.add(conta);
					}
				}
				
				// Any No answer or closed dialog returns from the whole action, so no account of
				// the selection is cancelled and no new search runs.
				for (ContaPagarReceber contaPagarReceber : contas) {					
					// Only the first matching origin is asked about, in this order: duplicata
					// note, NF-e, NFC-e, sales auxiliary, CF-e SAT. E.g. reason Erro with NF-e 123
					// gives Erro. Cancelamento manual da conta referente à NF-e 123.
					if (contaPagarReceber.getDuplicataNota() != null){						
						if (MessageHelper.openQuestionWarnYesNo("Essa conta foi originada da nota fiscal nº-"+contaPagarReceber.getDuplicataNota().getNotaFiscal().getNotaFiscalId().getNumero()+" " +
								"é recomendado o seu cancelamento. Deseja realizar o cancelamento da conta?" +
								"\n\nAviso: Esse procedimento não irá realizar o cancelamento da nota fiscal") != IDialogConstants.YES_ID){
						       return;
						    }
		    			ObservacaoDialog dialog = new ObservacaoDialog(true);
		    			if (dialog.open() != Dialog.OK){
		    				return;
		    			}
		    			contaPagarReceber.setMotivoCancelamento(dialog.getObservacao()+". Cancelamento manual da conta referente à NF-e "+contaPagarReceber.getDuplicataNota().getNotaFiscal().getNotaFiscalId().getNumero()+".");
					} else if (contaPagarReceber.getNotaFiscal() != null){						
						if (MessageHelper.openQuestionWarnYesNo("Essa conta foi originada da nota fiscal nº-"+contaPagarReceber.getNotaFiscal().getNotaFiscalId().getNumero()+" " +
								"é recomendado o seu cancelamento. Deseja realizar o cancelamento da conta?" +
								"\n\nAviso: Esse procedimento não irá realizar o cancelamento da nota fiscal") != IDialogConstants.YES_ID){
						       return;
						    }
		    			ObservacaoDialog dialog = new ObservacaoDialog(true);
		    			if (dialog.open() != Dialog.OK){
		    				return;
		    			}
		    			contaPagarReceber.setMotivoCancelamento(dialog.getObservacao()+". Cancelamento manual da conta referente à NF-e "+contaPagarReceber.getNotaFiscal().getNotaFiscalId().getNumero()+".");
					} else if(contaPagarReceber.getNotaFiscalConsumidor() != null){
						if (MessageHelper.openQuestionWarnYesNo("Essa conta foi originada da nota fiscal do consumidor nº-"+contaPagarReceber.getNotaFiscalConsumidor().getNumero()+" " +
								"é recomendado o seu cancelamento. Deseja realizar o cancelamento da conta?" +
								"\n\nAviso: Esse procedimento não irá realizar o cancelamento da nota fiscal do consumidor") != IDialogConstants.YES_ID){
						       return;
						    }
		    			ObservacaoDialog dialog = new ObservacaoDialog(true);
		    			if (dialog.open() != Dialog.OK){
		    				return;
		    			}
		    			contaPagarReceber.setMotivoCancelamento(dialog.getObservacao()+". Cancelamento manual da conta referente à NFC-e "+contaPagarReceber.getNotaFiscalConsumidor().getNumero()+".");
					} else if(contaPagarReceber.getAuxiliarVenda() != null){
						if (MessageHelper.openQuestionWarnYesNo("Essa conta foi originada do auxiliar de venda nº-"+contaPagarReceber.getAuxiliarVenda().getNumero()+" " +
								"é recomendado o seu cancelamento. Deseja realizar o cancelamento da conta?" +
								"\n\nAviso: Esse procedimento não irá realizar o cancelamento do auxiliar de venda") != IDialogConstants.YES_ID){
						       return;
						    }
		    			ObservacaoDialog dialog = new ObservacaoDialog(true);
		    			if (dialog.open() != Dialog.OK){
		    				return;
		    			}
		    			contaPagarReceber.setMotivoCancelamento(dialog.getObservacao()+". Cancelamento manual da conta referente ao Auxiliar de venda "+contaPagarReceber.getAuxiliarVenda().getNumero()+".");
					} else if(contaPagarReceber.getCupomFiscal() != null){						
						if (MessageHelper.openQuestionWarnYesNo("Essa conta foi originada do cupom fiscal nº-"+contaPagarReceber.getCupomFiscal().getNumero()+" " +
								"é recomendado o seu cancelamento. Deseja realizar o cancelamento da conta?" +
								"\n\nAviso: Esse procedimento não irá realizar o cancelamento do cupom fiscal") != IDialogConstants.YES_ID){
						       return;
						    }
		    			ObservacaoDialog dialog = new ObservacaoDialog(true);
		    			if (dialog.open() != Dialog.OK){
		    				return;
		    			}
		    			contaPagarReceber.setMotivoCancelamento(dialog.getObservacao()+". Cancelamento manual da conta referente ao CF-e SAT "+contaPagarReceber.getCupomFiscal().getNumero()+".");
					}
					// These blockers are tested for every account, including those with no
					// document of origin, and the first one found stops the action.
					if (contaPagarReceber.getValeCredito() != null && !contaPagarReceber.getValeCredito().getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO)){
							MessageHelper.openWarning("Existe um crédito de cliente ou vale-compras atrelado a esta conta, cancele-o para que as contas sejam canceladas");
							return;
					} else if (contaPagarReceber.isAcertoEntregador()){
							MessageHelper.openWarning("Existe um acerto de entregador atrelado a esta conta, cancele-o para que as contas sejam canceladas");
							return;
					} else if (contaPagarReceber.getBoletoGerado() != null && !contaPagarReceber.getBoletoGerado().getSituacaoBanco().equals(SituacaoBoletoEnum.BOLETO_CANCELADO)){
						MessageHelper.openWarning("Existe um boleto atrelado à esta conta, cancele-o para que as contas sejam canceladas");
						return;
					}
				}
				
				// Permission is checked only after all per-account prompts have been answered.
				if (!UsuarioHelper.getUsuarioLogado().getPapel().isExclusaoConta()) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Usuário sem permissão");
					return;
				}					
				
				if (MessageHelper.openQuestionYesNo("Tem certeza que deseja excluir o registro?") == IDialogConstants.YES_ID) {
					try {						
						// When the company preference asks for it, the password dialog must be
						// confirmed; closing it cancels nothing.
						if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaCancelarConta()){
							SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ESTORNAR_CONTAS);
							if (ssd.open() != Dialog.OK) {							
								return;
							}
						}
						
						viewModel.cancelarContas(contas, null);
						log.info("Provisão de conta cancelada com sucesso");
						NotifierHelper.notifySuccess("Provisão excluída", "A provisão de conta foi excluída com sucesso!");
					} catch (Exception ex) {
						log.error("Ocorreu um erro ao excluir provisao de conta", ex);
						NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao excluir provisao de conta");
					}
				}
				buscarPorPeriodo(cliente);
			}
		});
		mntmExcluirConta.setText("Cancelar conta(s)");
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmVisualizarPromissoria = new MenuItem(menu, SWT.NONE);
		mntmVisualizarPromissoria.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		// Every account needs a client and must be receivable; the first that fails stops with a
		// warning. The user then chooses a format: the A4 path always uses IMPRESSAO_A4, the cupom
		// path uses the promissory printer type from the print preferences, replacing A4 with
		// IMPRESSAO_80MM; any other answer does nothing.
		mntmVisualizarPromissoria.addSelectionListener(new SelectionAdapter() {	
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());				
				if (objects.isEmpty()) {
	    			return;
	    		}
				
				List<ContaPagarReceber> contas = Lists.newArrayList();
				for (Object[] obj : objects) {
					ContaPagarReceber conta = viewModel.find(Long.valueOf(obj[0].toString()));
					if (conta!= null){
						contas.add(conta);
					}
				}
				
				for (ContaPagarReceber contaPagarReceber : contas) {
					if (contaPagarReceber.getClienteFornecedor() == null) {
						NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar uma promissória a partir de uma conta sem cliente!");
						return;
					} else if (contaPagarReceber.isPagar()){
						NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar promissória de uma conta a pagar!");
						return;
					}
				}
				
				try {
					int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar a promissória?", 
							"Folha A4", ResourceManager.getPluginImage("relatorio/report16.png"),
							"Cupom", ResourceManager.getPluginImage("impressora/impressora16.png"),
							"Cancelar", null);
					ShowNotaPromissoriaCommand snpvc;
					// ret 1000 takes the Folha A4 path and 1001 the Cupom path; any other value
					// returns without a report.
					if (ret == 1000) {				
						snpvc = new ShowNotaPromissoriaCommand(contas, false, TipoImpressoraEnum.IMPRESSAO_A4);				
					}  else if (ret == 1001) {
						// Missing print preferences or a missing promissory printer type stop the
						// cupom path with an error notice.
						if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() == null || ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPromissoria() == null) {
							NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado o tipo de impressora nas preferências");
							return;
						}
						if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPromissoria().equals(TipoImpressoraEnum.IMPRESSAO_A4)){
							snpvc = new ShowNotaPromissoriaCommand(contas, false, TipoImpressoraEnum.IMPRESSAO_80MM);
						} else {
							snpvc = new ShowNotaPromissoriaCommand(contas, false, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPromissoria());
						}					
					} else {
						return;
					}
					snpvc.execute(new ExecutionEvent());	
				} catch (ExecutionException ex) {
    				log.error("Erro ao gerar promissória a partir de uma ContaPagarReceber", ex);
    				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar promissória a partir de uma conta a pagar/receber" + ex);
    			}		
			}
		});
		mntmVisualizarPromissoria.setText("Visualizar promissória");
		
		MenuItem mntmImprimirPromissria = new MenuItem(menu, SWT.NONE);
		mntmImprimirPromissria.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		// Same client and receivable checks as the view item, then runs the command with true
		// where the view item passes false, on the promissory printer type from the print
		// preferences; missing preferences stop it with an error notice.
		mntmImprimirPromissria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());				
				if (objects.isEmpty()) {
	    			return;
	    		}
				
				List<ContaPagarReceber> contas = Lists.newArrayList();
				for (Object[] obj : objects) {
					ContaPagarReceber conta = viewModel.find(Long.valueOf(obj[0].toString()));
					if (conta!= null){
						contas.add(conta);
					}
				}
				
				for (ContaPagarReceber contaPagarReceber : contas) {
					if (contaPagarReceber.getClienteFornecedor() == null) {
						NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar uma promissória a partir de uma conta sem cliente!");
						return;
					} else if (contaPagarReceber.isPagar()){
						NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar promissória de uma conta a pagar!");
						return;
					}
				}
				
				try {
					if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() == null || ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPromissoria() == null) {
						NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado o tipo de impressora nas preferências");
						return;
					}
					
					ShowNotaPromissoriaCommand snpvc = new ShowNotaPromissoriaCommand(contas, true, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPromissoria());
					snpvc.execute(new ExecutionEvent());
				} catch (ExecutionException ex) {
					log.error("Ocorreu um erro ao gerar promissória apartir de uma ContaPagarReceber", ex);
					NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar promissória a partir de uma conta a pagar/receber" + ex);
				}
			}			
		});
		mntmImprimirPromissria.setText("Imprimir promissória");
		
		MenuItem mntmConsultarDocOrigem = new MenuItem(menu, SWT.NONE);
		mntmConsultarDocOrigem.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Opens the document an account came from, tested in this order: sales auxiliary view,
		// CT-e, NF-e, NFC-e, purchase note, service note, service order. The first non-null one
		// wins, and an account with none does nothing.
		mntmConsultarDocOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());				
				if (objects.isEmpty()) {
	    			return;
	    		} else if (objects.size() > 1) {
	    			NotifierHelper.notifyWarn("Atenção!", "Selecione apenas uma conta.");
					return;
	    		}
				
				ContaPagarReceber conta = viewModel.find(Long.valueOf(objects.get(0)[0].toString()));
				if (conta == null) {
	    			return;
	    		}				
				
				if (conta.getAuxiliarVenda() != null) {
					try {
						// Opens or activates the auxiliary sales view by id and points it at this
						// account's sale; a failure to open is only logged.
						AuxiliarVendasView av = (AuxiliarVendasView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.AuxiliarVendasView");
						av.setAuxiliarVenda(conta.getAuxiliarVenda());
					} catch (PartInitException e1) {
						log.error("Ocorreu um erro ao abrir a view de auxiliar de vendas", e1);
					}
				} else if(conta.getCte() != null) {
					VelvonorEditor.abrirEditor(new ConhecimentoTransporteEditorInput(conta.getCte()), "br.com.velvonor.ecf.telas.editors.EmitirCTeEditor");
				} else if(conta.getNotaFiscal() != null) {
					VelvonorEditor.abrirEditor(new EmitirNfeEditorInput(conta.getNotaFiscal()), "br.com.velvonor.nfe.emitirNfeEditor");
				} else if(conta.getNotaFiscalConsumidor() != null) {
					VelvonorEditor.abrirEditor(new EmitirNFCeEditorInput(conta.getNotaFiscalConsumidor()), "br.com.velvonor.nfe.emitirNfceEditor");
				} else if(conta.getNotaFiscalEntrada() != null) {
					VelvonorEditor.abrirEditor(new NotaFiscalCompraEditorInput(conta.getNotaFiscalEntrada()), "br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor");
				} else if(conta.getNotaFiscalServico() != null) {
					VelvonorEditor.abrirEditor(new NotaFiscalServicoEditorInput(conta.getNotaFiscalServico()), "br.com.velvonor.ecf.emissorNfseEditor");
				} else if(conta.getOrdemServico() != null) {
					VelvonorEditor.abrirEditor(new OrdemServicoEditorInput(conta.getOrdemServico()), "br.com.velvonor.ecf.telas.editors.OrdemServicoEditor");
				}
			}
		});
		mntmConsultarDocOrigem.setText("Consultar documento de origem");
		
		MenuItem mntmExtrato = new MenuItem(menu, SWT.NONE);
		mntmExtrato.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		// Builds one statement for all selected accounts that could be loaded.
		mntmExtrato.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());				
				if (objects.isEmpty()) {
	    			return;
	    		}
				
				List<ContaPagarReceber> contas = Lists.newArrayList();
				for (Object[] obj : objects) {
					ContaPagarReceber conta = viewModel.find(Long.valueOf(obj[0].toString()));
					if (conta!= null){
						contas.add(conta);
					}
				}				
				
				viewModel.gerarExtrato(contas);				
			}
		});
		mntmExtrato.setText("Gerar extrato");
		
		// The audit item exists only when the logged user is an administrator at the moment the
		// menu is built.
		if (UsuarioHelper.isAdministrador()) {
			mntmAuditar = new MenuItem(menu, SWT.NONE);
			mntmAuditar.setImage(ImageEnum.ICONE_RELATORIO.getImage());
			mntmAuditar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Audits only the first selected row.
					Object[] obj = (Object[]) SelectionHelper.getObject(tv.getSelection());
					if (obj == null) {
		    			return;
		    		} 
					
					ContaPagarReceber conta = viewModel.find(Long.valueOf(obj[0].toString()));
					if (conta == null) {
		    			return;
		    		}
					
					ShowAuditoriaContaCommand auditoriaCommand = new ShowAuditoriaContaCommand();
					auditoriaCommand.setContaPagarReceber(conta);
					auditoriaCommand.executeWithoutDialog();
				}
			});
			mntmAuditar.setText("Gerar auditoria");
		}
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmGerarBoletos = new MenuItem(menu, SWT.NONE);
		mntmGerarBoletos.setImage(ResourceManager.getPluginImage("boleto/barcode16.png"));
		// The selection is validated by validarGeracaoBoleto. One account opens the single-boleto
		// dialog; several ask whether to make one grouped boleto or one per account, and the
		// grouped choice requires every account to share the first one's client or supplier.
		mntmGerarBoletos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());				
				if (objects == null || objects.isEmpty()) {
	    			return;
	    		}
				
				List<ContaPagarReceber> contas = Lists.newArrayList();
				for (Object[] obj : objects) {
					ContaPagarReceber conta = viewModel.find(Long.valueOf(obj[0].toString()));
					if (conta != null){
						contas.add(conta);
					}
				}
				
				if (!ContaPagarReceberViewModel.validarGeracaoBoleto(contas)){
					return;
				}
				
				if (contas.size() < 2){
					GerarBoletoDialog gbd = new GerarBoletoDialog(contas.get(0));
					gbd.open();
				} else {
					int resp = MessageHelper.openQuestionCustom("Qual forma deseja gerar os boletos?", BoletoGeradoViewModel.TipoGeracaoBoletoEnum.AGRUPADO.getDescricao(), 
							ResourceManager.getPluginImage("contasAgrupadas/contaAgrupada.png"), BoletoGeradoViewModel.TipoGeracaoBoletoEnum.INDIVIDUAL.getDescricao(), ResourceManager.getPluginImage("contasAgrupadas/conta.png"),
							"Cancelar", null);
					if (resp == 1000) {
						for (ContaPagarReceber conta : contas) {
							// E.g. three accounts where the third has another client: the warning
							// shows and no dialog opens.
							if (!contas.get(0).getClienteFornecedor().equals(conta.getClienteFornecedor())) {
								NotifierHelper.notifyWarn("Atenção!", "As contas devem ser do mesmo cliente/fornecedor");
								return;
							}
						}
						GerarBoletoMultiplosDialog gbmd = new GerarBoletoMultiplosDialog(contas, BoletoGeradoViewModel.TipoGeracaoBoletoEnum.AGRUPADO);
						gbmd.open();
					} else if (resp == 1001) {
						GerarBoletoMultiplosDialog gbmd = new GerarBoletoMultiplosDialog(contas, BoletoGeradoViewModel.TipoGeracaoBoletoEnum.INDIVIDUAL);
						gbmd.open();
					}
				}
			}
		});
		mntmGerarBoletos.setText("Gerar Boleto(s)");
		
		MenuItem mntmGerarComprovanteParcelas = new MenuItem(menu, SWT.NONE);
		mntmGerarComprovanteParcelas.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		// Same checks and format choice as the promissory view item, using the parcel printer type
		// from the print preferences and ShowComprovanteParcelasCommand.
		mntmGerarComprovanteParcelas.addSelectionListener(new SelectionAdapter() {	
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());				
				if (objects.isEmpty()) {
	    			return;
	    		}
				
				List<ContaPagarReceber> contas = Lists.newArrayList();
				for (Object[] obj : objects) {
					ContaPagarReceber conta = viewModel.find(Long.valueOf(obj[0].toString()));
					if (conta!= null){
						contas.add(conta);
					}
				}
				
				for (ContaPagarReceber contaPagarReceber : contas) {
					if (contaPagarReceber.getClienteFornecedor() == null) {
						NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar comprovante de parcelas a partir de uma conta sem cliente!");
						return;
					} else if (contaPagarReceber.isPagar()){
						NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar comprovante de parcelas de uma conta a pagar!");
						return;
					}
				}
				
				try {
					int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar o comprovante de parcelas?", 
							"Folha A4", ResourceManager.getPluginImage("relatorio/report16.png"),
							"Cupom", ResourceManager.getPluginImage("impressora/impressora16.png"),
							"Cancelar", null);
					
						
					ShowComprovanteParcelasCommand snpvc;
					if (ret == 1000) {				
						snpvc = new ShowComprovanteParcelasCommand(contas, false, TipoImpressoraEnum.IMPRESSAO_A4);				
					}  else if (ret == 1001) {
						if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() == null || ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraParcelas() == null) {
							NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado o tipo de impressora nas preferências");
							return;
						}
						if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraParcelas().equals(TipoImpressoraEnum.IMPRESSAO_A4)){
							snpvc = new ShowComprovanteParcelasCommand(contas, false, TipoImpressoraEnum.IMPRESSAO_80MM);
						} else {
							snpvc = new ShowComprovanteParcelasCommand(contas, false, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraParcelas());
						}					
					} else {
						return;
					}
					snpvc.execute(new ExecutionEvent());	
				} catch (ExecutionException ex) {
    				log.error("Erro ao gerar promissória a partir de uma ContaPagarReceber", ex);
    				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar promissória a partir de uma conta a pagar/receber" + ex);
    			}		
			}
		});
		// Starts disabled; the selection listener enables it when the first selected row is
		// grouped or has a value at index 23.
		mntmGerarComprovanteParcelas.setEnabled(false);
		mntmGerarComprovanteParcelas.setText("Gerar comprovante de parcelas");
		
		// On each selection change the period totals describe only the selected rows until the
		// next search, and each item is enabled for the selection. Settle, cancel and audit share
		// isEnableExcluirOrBaixar; statement and both promissory items share the credit-card rule;
		// boletos use the payable rule.
		tv.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
        	public void selectionChanged(SelectionChangedEvent event) {
				
				List<Object[]> contasSelecionadas = SelectionHelper.getObjects(tv.getSelection());				
                setTotalizadorContas(contasSelecionadas);
        		setTotalizadorContasComJuros(contasSelecionadas);     		
        	
        		mntmBaixar.setEnabled(isEnableExcluirOrBaixar(contasSelecionadas));
        		mntmExcluirConta.setEnabled(isEnableExcluirOrBaixar(contasSelecionadas));
        		mntmConsultarDocOrigem.setEnabled(isEnableConsultaDocOrigem(contasSelecionadas));
        		mntmExtrato.setEnabled(isEnableContasCartaoCredito(contasSelecionadas));
        		mntmImprimirPromissria.setEnabled(isEnableContasCartaoCredito(contasSelecionadas));
        		mntmVisualizarPromissoria.setEnabled(isEnableContasCartaoCredito(contasSelecionadas));
        		mntmGerarBoletos.setEnabled(isEnableContaPagar(contasSelecionadas));
        		if (contasSelecionadas != null && !contasSelecionadas.isEmpty()){
	        		// Left in its previous state when the selection is empty.
	        		mntmGerarComprovanteParcelas.setEnabled(ContaPagarReceberViewModel.isContaAgrupada(contasSelecionadas.get(0)) ? true : (contasSelecionadas.get(0)[23] != null));
        		}
        		if (mntmAuditar != null){
        			mntmAuditar.setEnabled(isEnableExcluirOrBaixar(contasSelecionadas));
        		}
        	}
        });
	}
	
	/**
	 * Repaints the three viewers without querying; filter, labels and due-date colours are
	 * computed again against the current day.
	 */
	public void refreshAll(){
		treeViewerTodas.refresh();
		tvCrediario.refresh();
		tvDuplicata.refresh();
	}
	
	/**
	 * Rebuilds the tree's backing list from both sources, sorts it and reloads the tree, then
	 * gives each table only the regular rows of its payment form. contas must not be null;
	 * contasAgrupadas may be, as in the number search.
	 */
	public void setInputAll(List<Object[]> contas, List<Object[]> contasAgrupadas){
		listaContasPagarReceber.clear();
		listaContasPagarReceber.addAll(contas);
		if(contasAgrupadas != null){
			listaContasPagarReceber.addAll(contasAgrupadas);
		}
		// Descending by the text of index 4, so later due dates come first; every row needs a
		// non-null index 4, and yyyy-MM-dd text orders like the date itself. E.g. the 20th of a
		// month lists before the 5th.
		Collections.sort(listaContasPagarReceber, (o1, o2) -> o2[4].toString().compareTo(o1[4].toString()));		
		// Items are removed and a fresh content provider installed before the new input, so
		// nothing from the previous load remains.
		treeViewerTodas.getTree().removeAll();
		treeViewerTodas.setContentProvider(new ContaProvisionadaContentProvider());
		treeViewerTodas.refresh();
		// The tree receives a copy, so later changes to listaContasPagarReceber reach it only
		// through the next setInputAll.
		treeViewerTodas.setInput(Lists.newArrayList(listaContasPagarReceber));		
		
		tvCrediario.setInput(filterContasPorFormaPagamento(contas, FormaPagamentoEnum.CREDIARIO));
		tvDuplicata.setInput(filterContasPorFormaPagamento(contas, FormaPagamentoEnum.DUPLICATA));
	}
	
	/**
	 * Rule for the statement and both promissory items: true for an empty selection; false as soon
	 * as any row is grouped, has no payment form at index 17, or its payment form is
	 * CARTAOCREDITO.
	 */
	private boolean isEnableContasCartaoCredito(List<Object[]> contas) {
		if (contas == null || contas.isEmpty()) {
			return true;
		}
		
		for (Object[] conta : contas) {
			if (ContaPagarReceberViewModel.isContaAgrupada(conta)) {
				return false;
			} else if (conta[17] == null || conta[17].equals(FormaPagamentoEnum.CARTAOCREDITO.name())) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Rule for boletos: true for an empty selection; false as soon as any row is grouped, has no
	 * type code at index 2, or is payable.
	 */
	private boolean isEnableContaPagar(List<Object[]> contas) {
		if (contas == null || contas.isEmpty()) {
			return true;
		}
		
		for (Object[] conta : contas) {
			if (ContaPagarReceberViewModel.isContaAgrupada(conta)) {
				return false;
			} else if (conta[2] == null || conta[2].equals(PagarReceberEnum.PAGAR.getCodigo())) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Looks only at the first selected row: false when nothing is selected, the row is grouped, or
	 * its origin at index 11 is missing or reads Outros in any letter case.
	 */
	private boolean isEnableConsultaDocOrigem(List<Object[]> contas) {
		if (contas == null || contas.isEmpty()) {
			return false;
		}
		
		if (ContaPagarReceberViewModel.isContaAgrupada(contas.get(0))) {
			return false;
		} else if (contas.get(0)[11] == null) {
			return false;
		} else {		
			return !contas.get(0)[11].toString().equalsIgnoreCase("Outros");
		}		
	}
	
	/**
	 * False while BloqueioSistemaHelper reports the system blocked, for an empty selection, or
	 * when the first selected row is grouped; later rows are not inspected, so a mix that starts
	 * with a regular row stays enabled.
	 */
	private boolean isEnableExcluirOrBaixar(List<Object[]> contas) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}
		
		if (contas == null || contas.isEmpty()) {
			return false;
		}
		
		return !(ContaPagarReceberViewModel.isContaAgrupada(contas.get(0)));
	}
	
	/**
	 * Keeps rows whose index 17 equals the constant's name, e.g. CREDIARIO; rows with no payment
	 * form are dropped. Returns a new list and leaves the input as it was; contas must not be
	 * null.
	 */
	public List<Object[]> filterContasPorFormaPagamento(List<Object[]> contas, FormaPagamentoEnum formaPagto) {
		List<Object[]> novaListaContas = Lists.newArrayList();
		for (Object[] conta : contas) {
			if (conta[17] != null && conta[17].equals(formaPagto.name())) {
				novaListaContas.add(conta);
			}
		}
		return novaListaContas;
	}
	
	/**
	 * Text colour for a row by its due date at index 4: red when overdue, dark yellow when due
	 * today, black otherwise, and also black for a null row or text that does not parse as
	 * yyyy-MM-dd.
	 */
	public Color getColorVencto(Object[] objConta) {
		try {
			if (objConta == null) {
				return ResourceManager.getColor(SWT.COLOR_BLACK);
			} else if (isVencida(new SimpleDateFormat("yyyy-MM-dd").parse(objConta[4].toString()))) {
				return ResourceManager.getColor(SWT.COLOR_RED);
			} else if (isVencendo(new SimpleDateFormat("yyyy-MM-dd").parse(objConta[4].toString()))) {
				return ResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
			} 
			return ResourceManager.getColor(SWT.COLOR_BLACK);
		} catch (ParseException e) {
			return ResourceManager.getColor(SWT.COLOR_BLACK);
		}
	}
	
	/**
	 * Both dates have their time zeroed by DateHelper.zerarHoras before comparing, so an account
	 * due today is not overdue at any hour of that day.
	 */
	private boolean isVencida(Date dataVencimento) {
		if ((DateHelper.zerarHoras(dataVencimento).compareTo(DateHelper.zerarHoras(new Date())) < 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only when the due day is today; an account due tomorrow is neither overdue nor due
	 * today, and keeps the black text and blue icon.
	 */
	private boolean isVencendo(Date dataVencimento) {
		Date dtVencto = DateHelper.zerarHoras(dataVencimento);
		Date dtAtual = DateHelper.zerarHoras(new Date());

		if (dtVencto.compareTo(dtAtual) == 0) {
			return true;
		}
		return false;
	}
}
