/*
 * Builds an Eclipse view that lists service orders in a sortable, filterable table and offers
 * per-row actions through a context menu. The filter widgets only store their choices in fields
 * such as clienteFilter, statusFilter and the two date fields. buscarOrdens copies the dates, runs
 * findAllOptimized inside a background Job, and a follow-up UIJob pushes the resulting rows into
 * the viewer. Each row is an Object[] read by position, and every menu action reloads the full
 * OrdemServico by the id at position 0 before acting. Equipment suggestions come from a map filled
 * by a separate background job started at the end of createPartControl.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenOrdemServicoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioOrdemServicoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.EquipamentoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.OrdemServicoService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroOrdemServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.TipoViewModel;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrdemServicoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.telas.dialogs.CompromissoDialog;
import br.com.velvonor.ecf.telas.dialogs.PosicaoEtiquetaOrdemServicoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemServicoEditorInput;
import br.com.velvonor.ecf.telas.filtros.OrdemServicoFilterOptimized;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * The workbench drives the lifecycle. The constructor builds the toolbar actions,
 * createPartControl builds every widget and listener, and setFocus reloads the table each time the
 * view is activated. All filter fields and widgets are touched on the UI thread, except where a
 * Job body says otherwise.
 */
public class GerenciarOrdemServicoView extends ViewPart {
	
	public static final String ID = "br.com.velvonor.ecf.gerenciarOrdemServicoView";
	/**
	 * The status and colour icons are loaded once per class and shared by every instance.
	 * getImageStatus and getImageSituacao return these same objects, so a column never creates an
	 * image of its own.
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
	 * The toolkit is bound to the default display when the field is initialised, which is before
	 * createPartControl runs, so every widget it adapts shares that display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private Table tableOrdemServico;
	private Action actionAtualizar;
	private TableViewer tvOrdemServico;
	/**
	 * The view model carries a "current" order set through setOrdemServico. The cancel flow stores
	 * the selected order there and then reads it back through getOrdemServico at every step, so
	 * nothing else may replace it in the middle of that flow.
	 */
	private OrdemServicoViewModel ordemViewModel = new OrdemServicoViewModel();
	/**
	 * A client-side text filter attached to the viewer at the end of createPartControl. The search
	 * box changes only its text, so typing narrows the rows already loaded and never queries
	 * again.
	 */
	private OrdemServicoFilterOptimized filtro = new OrdemServicoFilterOptimized();
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Reassigned by gerarNotaFiscal on every call, even when that call ends up returning null, so
	 * after a failed build it holds a partly filled note.
	 */
	private NotaFiscal nota;
	private NotaFiscalConsumidor notaConsumidor;
	private Action actAdd;
	private TipoViewModel tipoViewModel = new TipoViewModel();
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Snapshots of the two date widgets, taken by setarData at the start of buscarOrdens. The menu
	 * actions that reload directly reuse whatever was last copied, not the dates currently shown.
	 */
	private Date dataInicialFilter;
	private Date dataFinalFilter;
	/**
	 * Menu items kept as fields so the selection listener can enable and relabel them.
	 * mntmImprimirEtiqueta and mntnmVisualizarChecklist stay null when their preference check
	 * fails during createPartControl.
	 */
	private MenuItem mntmCancelarOrdem;
	private MenuItem mntmReimprimirPedido;
	private MenuItem mntmImprimirEtiquetaOrdemServico;
	private MenuItem mntmCriarCompromissoOrdemServico;
	private MenuItem mntmVisualizarPedido;
	private MenuItem mntmEnviarEmail;
	private MenuItem mntmTrocarVendedor;
	private MenuItem mntmImprimirEtiqueta;
	private Menu menu;
	/**
	 * Replaced with a fresh list on every query inside buscarOrdens and then handed to the viewer
	 * as its input by the follow-up UIJob.
	 */
	private ArrayList<OrdemServico> ordens;
	private Text txtCliente;
	private Text txtEquipamento;
	private ComboViewer cvSituacaoOrdem;
	private ComboViewer cvStatus;
	/**
	 * Maps each autocomplete label to a client id. It is loaded by the field initialiser, so it
	 * reflects the clients that existed when the view was constructed.
	 */
	private final Map<String, Long> mapCliente = new ClienteFornecedorService().getMapCliente();
	/**
	 * Keyed by Equipamento.toString(). The map stays empty until
	 * iniciarCarregamentoEquipamentosAsync finishes, and the equipment text listener treats
	 * "empty" as "still loading".
	 */
	final Map<String, Equipamento> mapEquipamento = new HashMap<>();
	/**
	 * Maps each service autocomplete label to its Servico. Like mapCliente, it is filled once at
	 * construction.
	 */
	private final Map<String, Servico> mapServico = new ServicoService().getMapAcServico();
	private SituacaoViewModel situacaoViewModel = new SituacaoViewModel();
	/**
	 * The filter fields below are passed to every findAllOptimized call. A null value means no
	 * restriction on that criterion.
	 */
	private ClienteFornecedor clienteFilter = null;
	/**
	 * Set only when the company preference limits users to clients linked to their employee
	 * record. While it is null, queries are not restricted by employee.
	 */
	private Funcionario funcionario;
	Equipamento equipamentoFilter = null;
	private Servico servicoFilter = null;
	private Status statusFilter = null;
	private Situacao situacaoFilter = null;
	private Tipo tipoFilter = null;
	/**
	 * getTipoDataFiltro returns one of these three keys, which tell findAllOptimized which date
	 * field the start and end range applies to.
	 */
	public static final String TIPO_DATAEMISSAO = "dataEmissao";
	public static final String TIPO_DATACONCLUSAO = "dataConclusao";
	public static final String TIPO_PRAZOCONCLUSAO = "prazoConclusao";
	private Button btnDataEmisso;
	private Button btnDataConcluso;
	private Button btnPrazoConcluso;
	private Text txtServico;
	private ComboViewer comboViewerTipo;
	private Combo comboTipo;
	private MenuItem mntmAbrirFecharOrdemServico;
	private MenuItem mntnmVisualizarChecklist;
	
	
	/**
	 * The actions only call view methods when they run, so they can be built before any widget
	 * exists.
	 */
	public GerenciarOrdemServicoView(){
		createActions();
	}

	private void createActions() {
		// Reloads with the current filters. setFocus also calls this, so every activation of the
		// view triggers a new query.
		actionAtualizar = new Action("Atualizar tabela") {
			@Override
			public void run() {
				buscarOrdens();
			}
		};
		
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		actAdd = new Action("Cadastrar Ordem de Serviço") {
			@Override
			public void run() {
				// The editor opens only when the validator allows it. Otherwise the click does
				// nothing here.
				if (ValidatorHelper.validarAberturaEditorOrdemServico()) {
					VelvonorEditor.abrirEditor(new OrdemServicoEditorInput(), "br.com.velvonor.ecf.telas.editors.OrdemServicoEditor");
				}
			}
		};
		actAdd.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}
	/**
	 * Builds the form top to bottom: a collapsible filter section, the results table spanning the
	 * body, its columns, the context menu, the toolbar, then the text filter and the equipment
	 * load. Several listeners refer to widgets created further down, such as tvOrdemServico and
	 * the menu items. This works because listeners run only after this method has finished. No
	 * query is issued here; the first load comes from setFocus.
	 */
	@Override
	public void createPartControl(Composite parent) {
		
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmPedidos = formToolkit.createForm(parent);
		frmPedidos.setImage(ResourceManager.getPluginImage("ordemServico/orcamentoManutencao32.png"));
		formToolkit.paintBordersFor(frmPedidos);
		frmPedidos.setText("Gerenciar ordens de serviço");
		// The body grid has 4 columns. The filter section and the table each span all 4, so they
		// stack vertically.
		frmPedidos.getBody().setLayout(new GridLayout(4, false));
		
		Section sctnFiltros = formToolkit.createSection(frmPedidos.getBody(), Section.TITLE_BAR | Section.TWISTIE);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);
		
		Composite composite = new Composite(sctnFiltros, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnFiltros.setClient(composite);
		// The filter widgets fill this 18-column grid left to right, and each horizontal span uses
		// up cells. Inserting or removing a widget, or changing a span, shifts every later widget
		// into a different row or column.
		composite.setLayout(new GridLayout(18, false));
		
		Label lblBuscar = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtFiltro = new Text(composite, SWT.BORDER);
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setFocus();
		// On every key release the search text is copied into the filter and the viewer re-applies
		// it to the rows already loaded. No database query runs.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvOrdemServico.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		txtFiltro.setMessage("Filtro...");
		
		Label lblTipo = new Label(composite, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");
		
		comboViewerTipo = new ComboViewer(composite, SWT.READ_ONLY);
		comboTipo = comboViewerTipo.getCombo();
		comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipo);
		comboViewerTipo.setContentProvider(ArrayContentProvider.getInstance());
		comboViewerTipo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Tipo) element).getDescricao();
			}
		});
		// Choosing a type only records it. The query picks it up on the next Buscar or any other
		// reload.
		comboTipo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipoFilter = (Tipo) SelectionHelper.getObject(comboViewerTipo.getSelection());
			}
		});
		comboViewerTipo.setInput(tipoViewModel.findAllAtivos());
		comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboTipo);
		
		Button btnLimparTipo = new Button(composite, SWT.NONE);
		formToolkit.adapt(btnLimparTipo, true, true);
		// Clearing, unlike selecting, reloads at once. It also deselects the combo so the widget
		// matches the null filter.
		btnLimparTipo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipoFilter = null;
				comboViewerTipo.getCombo().deselectAll();
				buscarOrdens();
			}
		});
		btnLimparTipo.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparTipo, true, true);
		
		Label lblStatus = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Status");
		
		cvStatus = new ComboViewer(composite, SWT.READ_ONLY);
		cvStatus.getCombo().setToolTipText("Selecione o status para filtrar");
		Combo comboStatus = cvStatus.getCombo();
		GridData gdComboStatus = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdComboStatus.widthHint = 120;
		comboStatus.setLayoutData(gdComboStatus);
		// A new status rebuilds the situation list with the situations of that status, and drops
		// situacaoFilter so the earlier choice is not applied under a different status. No reload
		// happens until Buscar is pressed.
		comboStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				statusFilter = (Status) SelectionHelper.getObject(cvStatus.getSelection());
				cvSituacaoOrdem.setInput(situacaoViewModel.findByStatus(statusFilter, TipoArquivoEnum.ORDEMSERVICO));
				situacaoFilter = null;
			}
		});
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((Status) element).getDescricao();
			}
		});
		
		// Offers every constant of Status, in declaration order.
		cvStatus.setInput(Status.values());
		formToolkit.paintBordersFor(comboStatus);
		
		Button btnLimparStatus = new Button(composite, SWT.NONE);
		btnLimparStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				statusFilter = null;
				cvStatus.getCombo().deselectAll();
				buscarOrdens();
			}
		});
		btnLimparStatus.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparStatus, true, true);
		
		Label lblSituao = new Label(composite, SWT.NONE);
		lblSituao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblSituao, true, true);
		lblSituao.setText("Situação");
		
		cvSituacaoOrdem = new ComboViewer(composite, SWT.READ_ONLY);
		cvSituacaoOrdem.getCombo().setToolTipText("Selecione a situação para filtrar");
		Combo comboSituacao = cvSituacaoOrdem.getCombo();
		comboSituacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		cvSituacaoOrdem.setContentProvider(ArrayContentProvider.getInstance());
		comboSituacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Like type and status, a situation choice is stored and applied only on the next
				// reload.
				situacaoFilter = (Situacao) SelectionHelper.getObject(cvSituacaoOrdem.getSelection());
			}
		});
		
		cvSituacaoOrdem.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Situacao) element).getDescricao();
			}
		});
		// The first situation list is requested while statusFilter is still null. Choosing a
		// status later replaces it.
		cvSituacaoOrdem.setInput(situacaoViewModel.findByStatus(statusFilter, TipoArquivoEnum.ORDEMSERVICO));
		formToolkit.paintBordersFor(comboSituacao);
		
		Button btnLimparSituacao = new Button(composite, SWT.NONE);
		btnLimparSituacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoFilter = null;
				cvSituacaoOrdem.getCombo().deselectAll();
				buscarOrdens();
			}
		});
		
		btnLimparSituacao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparSituacao, true, true);
		// An empty label that only takes up one grid cell, so the date widgets land in their
		// intended columns.
		new Label(composite, SWT.NONE);
		
		Label lblData = new Label(composite, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Data");
		
		dtInicial = new DateChooserComboAdapter(composite, SWT.BORDER, true);
		formToolkit.adapt(dtInicial, true, true);
		formToolkit.paintBordersFor(dtInicial);
		Label lblAte = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblAte, true, true);
		lblAte.setText("até");
		
		dtFinal = new DateChooserComboAdapter(composite, SWT.BORDER, false);
		formToolkit.adapt(dtFinal, true, true);
		formToolkit.paintBordersFor(dtFinal);
		
		// Runs a query with every stored filter and the date range currently shown in the date
		// widgets.
		Button btnFiltrar = new Button(composite, SWT.NONE);
		btnFiltrar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnFiltrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarOrdens();
			}
		});
		formToolkit.adapt(btnFiltrar, true, true);
		btnFiltrar.setText("Buscar");
		
		Label lblClientefornecedor = new Label(composite, SWT.NONE);
		lblClientefornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblClientefornecedor.setText("Cliente/Fornecedor");
		formToolkit.adapt(lblClientefornecedor, true, true);
		txtCliente = new Text(composite, SWT.BORDER);
		GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 10, 1);
		gdTxtCliente.widthHint = 350;
		txtCliente.setLayoutData(gdTxtCliente);
		txtCliente.setMessage("Digite o cliente/fornecedor que deseja filtrar");
		// Only an emptied field clears the client filter and reloads. Partial text does not filter
		// anything, because a client is applied only by accepting a proposal or through the
		// dialog.
		txtCliente.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (txtCliente.getText().isEmpty()) {
					clienteFilter = null;
					buscarOrdens();
				}
			}
		});
		// An accepted proposal is looked up by its label in mapCliente, and the client is then
		// loaded by id. A label that is missing from the map leaves the filter unchanged.
		new SimpleAutoComplete(txtCliente, new ClienteFornecedorService().getCliForAutoComplete(), new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				if (mapCliente.containsKey(proposal.getContent())) {
					clienteFilter = new ClienteFornecedorService().find(mapCliente.get(proposal.getContent()));
					buscarOrdens();
				}
			}
		});
		formToolkit.adapt(txtCliente, true, true);
		
		Button btnSelecionarClienteFornecedor = new Button(composite, SWT.NONE);
		btnSelecionarClienteFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog result replaces clienteFilter even when it is null. Only a non-null
				// result updates the text box and reloads.
				clienteFilter = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if (clienteFilter != null) {
					txtCliente.setText(clienteFilter.getFantasiaCpfCnpj());
					buscarOrdens();
				}
			}
		});
		formToolkit.adapt(btnSelecionarClienteFornecedor, true, true);
		btnSelecionarClienteFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparClienteFornecedor = new Button(composite, SWT.NONE);
		btnLimparClienteFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtCliente.setText("");
				clienteFilter = null;
				buscarOrdens();
			}
		});
		formToolkit.adapt(btnLimparClienteFornecedor, true, true);
		btnLimparClienteFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Composite compositeFiltroData = new Composite(composite, SWT.NONE);
		compositeFiltroData.setLayout(new GridLayout(3, false));
		compositeFiltroData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(compositeFiltroData);
		formToolkit.paintBordersFor(compositeFiltroData);
		
		// These radio buttons choose which date the range filters on, with emission date selected
		// by default. getTipoDataFiltro reads them when a query is built.
		btnDataEmisso = new Button(compositeFiltroData, SWT.RADIO);
		btnDataEmisso.setSelection(true);
		formToolkit.adapt(btnDataEmisso, true, true);
		btnDataEmisso.setText("Data emissão");
		
		btnDataConcluso = new Button(compositeFiltroData, SWT.RADIO);
		btnDataConcluso.setText("Data conclusão");
		formToolkit.adapt(btnDataConcluso, true, true);
		
		btnPrazoConcluso = new Button(compositeFiltroData, SWT.RADIO);
		btnPrazoConcluso.setText("Prazo conclusão");
		formToolkit.adapt(btnPrazoConcluso, true, true);
		
		Label lblEquipamento = new Label(composite, SWT.NONE);
		lblEquipamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEquipamento, true, true);
		
		txtEquipamento = new Text(composite, SWT.BORDER);
		txtEquipamento.setMessage("Digite o equipamento que deseja filtrar");
		txtEquipamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));
		txtEquipamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (txtEquipamento.getText().isEmpty()) {
					equipamentoFilter = null;
					buscarOrdens();
				}
			}
		});
		// Sugestões de equipamentos a partir do cache carregado em segundo plano
		txtEquipamento.addModifyListener(e -> {
			String filtro = txtEquipamento.getText().trim().toLowerCase();
			if (filtro.length() >= 2) {
				if (mapEquipamento.isEmpty()) {
					NotifierHelper.notifyInfo("Aguarde!", "Finalizando a consulta da lista de equipamentos. Aguarde!");
					return;
				}
				buscarEquipamentosNoCache(filtro);
				// A new autocomplete is created on every qualifying change, each time with the
				// current suggestions and a listener that receives this view.
				new SimpleAutoComplete(txtEquipamento,
						txtEquipamento.getData() instanceof String[] ? (String[]) txtEquipamento.getData() : new String[0],
						new OrdemServicoEquipamentoSelecionadoListener(this));
				// The refresh is posted to run after the current event finishes rather than inside
				// the modify callback.
				Display.getDefault().asyncExec(() -> tvOrdemServico.refresh());
			}
		});
		formToolkit.adapt(txtEquipamento, true, true);
		// The label text comes from the order parameters, so the equipment caption can differ
		// between installations.
		lblEquipamento.setText(new ParametroOrdemServicoViewModel().getNomeEquipamento());
		
		Button btnSelecionarEquipamento = new Button(composite, SWT.NONE);
		btnSelecionarEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// As with the client dialog, a null result still overwrites equipamentoFilter, but
				// only a non-null result updates the text and reloads.
				equipamentoFilter = DialogHelper.openEquipamentoSelecionDialog();
				if (equipamentoFilter != null) {
					txtEquipamento.setText(equipamentoFilter.toString());
					buscarOrdens();
				}
			}
		});
		formToolkit.adapt(btnSelecionarEquipamento, true, true);
		btnSelecionarEquipamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparEquipamento = new Button(composite, SWT.NONE);
		btnLimparEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtEquipamento.setText("");
				equipamentoFilter = null;
				buscarOrdens();
			}
		});
		formToolkit.adapt(btnLimparEquipamento, true, true);
		btnLimparEquipamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblServico = new Label(composite, SWT.NONE);
		lblServico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblServico, true, true);
		lblServico.setText("Serviço");
		
		txtServico = new Text(composite, SWT.BORDER);
		txtServico.setMessage("Digite o serviço que deseja filtrar");
		txtServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtServico, true, true);
		txtServico.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (txtServico.getText().isEmpty()) {
					servicoFilter = null;
					buscarOrdens();
				}
			}
		});
		// An accepted service proposal is resolved through mapServico. Labels that are not in the
		// map are ignored.
		new SimpleAutoComplete(txtServico, new ServicoService().getServicoAutoComplete(), new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				if (mapServico.containsKey(proposal.getContent())) {
					servicoFilter = mapServico.get(proposal.getContent());
					buscarOrdens();
				}
			}
		});
		
		Button btnSelecionarServico = new Button(composite, SWT.NONE);
		btnSelecionarServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				servicoFilter = DialogHelper.openServicoSelectionDialog();
				if (servicoFilter != null) {
					txtServico.setText(servicoFilter.getDescricao());
					buscarOrdens();
				}
			}
		});
		formToolkit.adapt(btnSelecionarServico, true, true);
		btnSelecionarServico.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparServico = new Button(composite, SWT.NONE);
		btnLimparServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtServico.setText("");
				servicoFilter = null;
				buscarOrdens();
			}
		});
		formToolkit.adapt(btnLimparServico, true, true);
		btnLimparServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		// Multi-selection is allowed. Bulk actions (open/close, labels, e-mail) use every row,
		// while view, print, cancel and checklist reject more than one row.
		tvOrdemServico = new TableViewer(frmPedidos.getBody(), SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		// A double-click reloads the order by the id at position 0, recalculates it and saves it
		// before opening the editor command. The editor therefore receives the stored,
		// recalculated order rather than the row snapshot. An empty selection returns early.
		tvOrdemServico.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvOrdemServico.getSelection());
				if (obj == null) {
					return;
				}
				OrdemServico ordem = ordemViewModel.find(Long.parseLong(obj[0].toString()));
				tvOrdemServico.refresh();
				ordem = ordemViewModel.recalcularOrdem(ordem);
                new OrdemServicoService().saveOrUpdate(ordem);
                final OpenOrdemServicoCommand openOrdemServicoCommand = new OpenOrdemServicoCommand();
                openOrdemServicoCommand.setOrdemServico(ordem);
                openOrdemServicoCommand.executeCommand();
			}
		});
		// Keeps the menu consistent with the selection. With several rows, the single-order items
		// are disabled and relabelled. With one row they are restored, cancel is enabled through
		// habilitarMenuItem, and e-mail is enabled unless the order is cancelled. Multi-selection
		// leaves the e-mail item in its last state.
		tvOrdemServico.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				habiliarMenuAbrirFecharConformeStatus();
				if (objects.size() > 1) {
					mntmVisualizarPedido.setEnabled(false);
					mntmVisualizarPedido.setText("Visualizar O.S (1 O.S por vez)");
					mntmReimprimirPedido.setEnabled(false);
					mntmReimprimirPedido.setText("Imprimir O.S (1 O.S por vez)");
					mntmCancelarOrdem.setEnabled(false);
					mntmCancelarOrdem.setText("Cancelar (1 O.S por vez)");
				} else {
					// The full order is loaded only to decide the e-mail item. If no order is
					// found for that id, e-mail is disabled.
					OrdemServico ordem = ordemViewModel.find(Long.parseLong(objects.get(0)[0].toString()));
					tvOrdemServico.refresh();
					mntmVisualizarPedido.setEnabled(true);
					mntmVisualizarPedido.setText("Visualizar O.S");
					mntmReimprimirPedido.setEnabled(true);
					mntmReimprimirPedido.setText("Imprimir O.S");
					mntmCancelarOrdem.setEnabled(habilitarMenuItem());
					mntmCancelarOrdem.setText("Cancelar");
					mntmEnviarEmail.setEnabled(ordem != null ? !ordem.getStatus().equals(Status.CANCELADO) : false);
				}
			}
		});
		
		tableOrdemServico = tvOrdemServico.getTable();
		tableOrdemServico.setLinesVisible(true);
		tableOrdemServico.setHeaderVisible(true);
		tableOrdemServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableOrdemServico);
		tvOrdemServico.setContentProvider(ArrayContentProvider.getInstance());
		
		// Each row is an Object[] read by position. Position 0 is the id, 1 the status constant
		// name, 2 the situation text, 3 the colour constant name, 4 the type, 5 the number, 6 the
		// emission timestamp, 7 the deadline, 8 the conclusion date, 9 the client, 10 the
		// CPF/CNPJ, 11 to 15 the money values, 16 the observation, 17 the budget number, 18 the
		// equipment, and 19 and 20 the document numbers. Reordering the query's columns breaks
		// every provider below.
		TableViewerColumn tvcSituacao = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		// Sorting uses the raw constant name, not the displayed description, so rows order
		// alphabetically by enum name; for example, ABERTO comes before CANCELADO.
		new TableViewerColumnSorter(tvcSituacao) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[1] != null) {
					return  obj[1].toString();
				}
				return "";
			}
		};
		tvcSituacao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					// Status.valueOf throws IllegalArgumentException when the stored text is not a
					// constant name, so position 1 must hold exact enum names.
					return Status.valueOf(obj[1].toString()).getDescricao();
				}
				return "";
			}

			@Override
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;
				return getImageStatus(obj[1] != null ? obj[1].toString() : null);
			}
		});
		TableColumn tblclmnSituao = tvcSituacao.getColumn();
		tblclmnSituao.setMoveable(true);
		tblclmnSituao.setWidth(90);
		tblclmnSituao.setText("Status");
		
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		TableColumn tblclmnSituao_1 = tableViewerColumn.getColumn();
		tblclmnSituao_1.setMoveable(true);
		new TableViewerColumnSorter(tableViewerColumn) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if(obj[2] != null){
					return obj[2].toString();
				};
				return "";
				
			}
		};
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}

			@Override
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;
				// The text comes from position 2, but the coloured ball comes from the colour
				// constant at position 3.
				return getImageSituacao(obj[3] != null ? obj[3].toString() : null);
			}

		});
		tblclmnSituao_1.setWidth(90);
		tblclmnSituao_1.setText("Situação");
		
		TableViewerColumn tvcTipo = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if(obj[4] != null){
					return obj[4].toString();
				}
				return "";
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[4] != null){
					return obj[4].toString();	
				}
				// A missing type is displayed as "Sem tipo" but sorts as an empty string, which
				// places it before every named type in ascending order.
				return "Sem tipo";
			}
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setMoveable(true);
		tblclmnTipo.setWidth(66);
		tblclmnTipo.setText("Tipo");
		
		TableViewerColumn tvcNumOrc = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		new TableViewerColumnSorter(tvcNumOrc) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if(obj[5] != null){
					// The number sorts numerically, so "9" comes before "10", which plain string
					// order would reverse. A missing number sorts as 0.
					return Long.parseLong(obj[5].toString());
				}
				return 0L;
			}
		};
		tvcNumOrc.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[5] != null){
					return obj[5].toString();	
				}
				return "";
			}
		});
		TableColumn tblclmnNOramento = tvcNumOrc.getColumn();
		tblclmnNOramento.setMoveable(true);
		tblclmnNOramento.setWidth(60);
		tblclmnNOramento.setText("Número");
		
		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		new TableViewerColumnSorter(tvcDataEmissao) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if(obj[6] != null){
					// The timestamp sorts as text. This is chronological only because the
					// yyyy-MM-dd HH:mm:ss.SSS form is fixed-width with the most significant field
					// first.
					return obj[6].toString();
				}
				return "";
			}
		};
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
	
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[6] != null) {
					try {
						// The stored text must match yyyy-MM-dd HH:mm:ss.SSS. It is shown in the
						// default locale's date-time style. Text that cannot be parsed is logged
						// and shown as blank.
						return DateFormat.getDateTimeInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[6].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emissão. " + e);
						return "";
					}
				}
				return "";
			}
		});
		TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
		tblclmnDataEmissao.setMoveable(true);
		tblclmnDataEmissao.setText("Data emissão");
		tblclmnDataEmissao.setWidth(120);
		
		TableViewerColumn tvcPrazoConclusao = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		tvcPrazoConclusao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[7] != null) {
					try {
						// Only the date part is parsed. DateFormat.parse(String) stops after the
						// pattern, so any trailing time text is ignored rather than rejected.
						return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[7].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data do prazo de entrega. " + e);
						return "";
					}
				}
				return "";
			}
		});
		TableColumn tblclmnPrazoConclusao = tvcPrazoConclusao.getColumn();
		tblclmnPrazoConclusao.setMoveable(true);
		new TableViewerColumnSorter(tvcPrazoConclusao) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if(obj[7] != null){
					return obj[7].toString();
				}
				return "";
			}
		};
		tblclmnPrazoConclusao.setText("Prazo conclusão");
		tblclmnPrazoConclusao.setWidth(98);
		
		TableViewerColumn tvcDataConclusao = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		tvcDataConclusao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[8] != null) {
					try {
						// Same parsing as the deadline column. The error message text is also the
						// same, so log lines from the two columns cannot be told apart.
						return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[8].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data do prazo de entrega. " + e);
						return "";
					}
				}
				return "";
			}
		});
		TableColumn tblclmnDataConclusao = tvcDataConclusao.getColumn();
		tblclmnDataConclusao.setMoveable(true);
		tblclmnDataConclusao.setWidth(95);
		tblclmnDataConclusao.setText("Data conclusão");
		new TableViewerColumnSorter(tvcDataConclusao) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if(obj[8] != null){
					return obj[8].toString();
				}
				return "";
			}
		};
		
		TableViewerColumn tvcCliente = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[9] != null){
					return  obj[9].toString();
				}
				
				return "";
			}
		});
		TableColumn tblclmnCliente = tvcCliente.getColumn();
		tblclmnCliente.setMoveable(true);
		tblclmnCliente.setWidth(190);
		tblclmnCliente.setText("Cliente");
		new TableViewerColumnSorter(tvcCliente) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if(obj[9] != null){
					return obj[9].toString();
				}
				
				return "";
			}
		};
		
		TableViewerColumn tvcCnpjCpf = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		tvcCnpjCpf.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[10] != null){
					// The helper formats only the displayed value. Sorting below uses the raw
					// digits at position 10.
					return FormatterHelper.formatarCpfCnpj(obj[10].toString());
				}
				
				return "";
			}
		});
		TableColumn tblclmnCnpjCpf = tvcCnpjCpf.getColumn();
		tblclmnCnpjCpf.setMoveable(true);
		tblclmnCnpjCpf.setWidth(122);
		tblclmnCnpjCpf.setText("CNPJ/CPF");
		new TableViewerColumnSorter(tvcCnpjCpf) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if(obj[10] != null){
					return obj[10].toString();
				}
				
				return "";
			}
		};
		
		TableViewerColumn tvcValorServico = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		new TableViewerColumnSorter(tvcValorServico) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[11] != null) {
					// Money columns sort as doubles; an empty value sorts as 0.0.
					return Double.parseDouble(obj[11].toString());
				}
				return 0d;
			}
		};
		tvcValorServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[11] != null) {
					// NumberFormat.format(Object) accepts only Number values, so position 11 must
					// hold a numeric type. A string here throws IllegalArgumentException.
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[11]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnValorServico = tvcValorServico.getColumn();
		tblclmnValorServico.setMoveable(true);
		tblclmnValorServico.setWidth(85);
		tblclmnValorServico.setText("Valor serviço");
		
		TableViewerColumn tvcValorProdutos = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		new TableViewerColumnSorter(tvcValorProdutos) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[12] != null) {
					// Parsed from the string form, so the value must read as a plain decimal, for
					// example "150.5". Otherwise NumberFormatException escapes the comparator.
					return Double.parseDouble(obj[12].toString());
				}
				return 0d;
			}
		};
		tvcValorProdutos.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[12] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[12]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnValorProduto = tvcValorProdutos.getColumn();
		tblclmnValorProduto.setMoveable(true);
		tblclmnValorProduto.setWidth(92);
		tblclmnValorProduto.setText("Valor produtos");
		
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[13] != null) {
					return Double.parseDouble(obj[13].toString());
				}
				return 0d;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[13] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[13]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setMoveable(true);
		tblclmnValor.setWidth(90);
		tblclmnValor.setText("Valor total");
		
		
		TableViewerColumn tvcAdiantamento = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		TableColumn tblclmnVlAdian = tvcAdiantamento.getColumn();
		tblclmnVlAdian.setWidth(80);
		new TableViewerColumnSorter(tvcAdiantamento) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[14] != null) {
					// The advance uses the same numeric sort and currency display as the other
					// money columns, reading position 14.
					return Double.parseDouble(obj[14].toString());
				}
				return 0d;
			}
		};
		tvcAdiantamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[14] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[14]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		tblclmnVlAdian.setText("Adiantado");
		tblclmnVlAdian.setMoveable(true);
		
		TableViewerColumn tvcSaldo = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		TableColumn tblclmnSaldo = tvcSaldo.getColumn();
		tblclmnSaldo.setMoveable(true);
		tblclmnSaldo.setWidth(80);
		new TableViewerColumnSorter(tvcSaldo) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[15] != null) {
					// The balance reads position 15. Its sort and display rules match the other
					// money columns.
					return Double.parseDouble(obj[15].toString());
				}
				return 0d;
			}
		};
		tvcSaldo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[15] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[15]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		tblclmnSaldo.setText("Saldo");
		
		TableViewerColumn tvcEquipamento = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		TableColumn tblclmnEquipamento = tvcEquipamento.getColumn();
		tblclmnEquipamento.setWidth(85);
		new TableViewerColumnSorter(tvcEquipamento) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				// Equipment sits at position 18, after the observation and budget columns,
				// although this column is created earlier in the table.
				if(obj[18] != null){
					return obj[18].toString();
				}
				return "";
			}
		};
		tvcEquipamento.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[18] != null){
					return obj[18].toString();
				}
				return "";
			}
		});
		tblclmnEquipamento.setText("Equipamento");
		tblclmnEquipamento.setMoveable(true);
		
		// The context menu items are created in the order shown. Two of them depend on preferences
		// that are read once here.
		menu = new Menu(tableOrdemServico);
		tableOrdemServico.setMenu(menu);
		
		mntmAbrirFecharOrdemServico = new MenuItem(menu, SWT.NONE);
		mntmAbrirFecharOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opening or closing an order requires the password dialog and then a yes/no
				// confirmation. Selected ids that no longer resolve to an order are skipped. The
				// toggle is applied to all remaining orders together, and the table is then
				// reloaded.
				SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog();
				if(dialog.open() == Window.OK){
					if(MessageHelper.openQuestionYesNo("Tem certeza que deseja abrir/fechar as ordens de serviço selecionados?") == IDialogConstants.NO_ID){
					return;
					}
					List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
					if (objects == null || objects.isEmpty()) {
						return;
					}
					List<OrdemServico> ordemLista = Lists.newArrayList();
					for (Object[] obj : objects) {
						OrdemServico ordem = ordemViewModel.find(Long.parseLong(obj[0].toString()));
						if (ordem != null) {
							ordemLista.add(ordem);
						}
					}
					ordemViewModel.abrirFecharPedidos(ordemLista);
					habilitarMenuItem();
					actionAtualizar.run();
				}
			}
		});
		mntmAbrirFecharOrdemServico.setImage(ImageEnum.ICONE_EDITAR.getImage());
		mntmAbrirFecharOrdemServico.setText("Abrir/Fechar ordem de serviço");
		
		mntmVisualizarPedido = new MenuItem(menu, SWT.NONE);
		mntmVisualizarPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Preview works on exactly one order. An empty selection returns silently, and
				// several rows produce a warning.
				List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				} else if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma ordem de serviço!");
					return;
				}

				final OrdemServico selecionada = ordemViewModel.find(Long.parseLong(objects.get(0)[0].toString()));
				
				final int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar a OS","Folha A4",
						ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/relatorio/report16.png"), "Cupom",
						ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/impressora/impressora16.png"),
						"Cancelar", null);
				
				// The code treats 1000 and 1001 as the two format answers and anything else as a
				// cancel. Only the 1000 path asks for a model and stores the order in the view
				// model before previewing with true. The 1001 path previews with false and the
				// PADRAO model.
				if (ret == 1000) {
					
					ModeloOrdemServicoEnum modeloOrdem = ModeloOrdemServicoEnum.PADRAO;
					final int ret2 = MessageHelper.openQuestionCustom("Escolha o modelo que deseja visualizar a O.S.","Padrão",
							ImageEnum.ICONE_IMPRESSORA.getImage(), "Pré Ordem", ImageEnum.ICONE_IMPRESSORA.getImage(), "Cancelar",
							null);
					
					// The second dialog maps 1000 to PADRAO and 1001 to PRE_ORDEM_SERVICO. Any
					// other answer abandons the preview.
					if(ret2 == 1000){
						modeloOrdem = ModeloOrdemServicoEnum.PADRAO;
					}else if(ret2 == 1001){
						modeloOrdem = ModeloOrdemServicoEnum.PRE_ORDEM_SERVICO;
					}else{
						return;
					}
					
					ordemViewModel.setOrdemServico(selecionada);
					ordemViewModel.visualizarOrdemServico(selecionada, true, modeloOrdem);
				}else if(ret == 1001){
					ordemViewModel.visualizarOrdemServico(selecionada, false, ModeloOrdemServicoEnum.PADRAO);
				}else{
					return;
				}
				

				// Reloads synchronously on the UI thread, without setarData, so it uses the last
				// copied dates even if the date widgets have been changed since.
				tvOrdemServico.setInput(ordemViewModel.findAllOptimized(getTipoDataFiltro(), dataInicialFilter, dataFinalFilter, 
						clienteFilter, equipamentoFilter,servicoFilter, statusFilter, situacaoFilter, tipoFilter,funcionario));
				tvOrdemServico.refresh();
			}
		});
		mntmVisualizarPedido.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/relatorio/report16.png"));
		mntmVisualizarPedido.setText("Visualizar O.S");
		
		mntmReimprimirPedido = new MenuItem(menu, SWT.NONE);
		mntmReimprimirPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				} else if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma ordem de serviço!");
					return;
				}
				OrdemServico selecionada = ordemViewModel.find(Long.parseLong(objects.get(0)[0].toString()));
				
				// Printing needs both the company's print parameters and a printer type for
				// orders. Otherwise a warning is shown and nothing is printed.
				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null 
						&& ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraOrdemServico() != null) {
					ordemViewModel.imprimirOrdemServico(selecionada, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getModeloOrdemServico());
					buscarOrdens();
				}else{
					NotifierHelper.notifyWarn("Atenção!", "Não foi informada a impressora padrão nas preferências");
				}
			}
		});
		mntmReimprimirPedido.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		mntmReimprimirPedido.setText("Imprimir O.S");
		
		// The barcode-label item exists only if this check passes while the view is being built.
		// Changing the preference later has no effect until the view is recreated.
		if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null 
				&& ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirCodigodeBarras()){
			mntmImprimirEtiqueta = new MenuItem(menu, SWT.NONE);
			mntmImprimirEtiqueta.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
					if (objects == null || objects.isEmpty()) {
						return;
					}
					List<OrdemServico> ordemLista = Lists.newArrayList();
					for (Object[] obj : objects) {
						// Ids that no longer resolve are dropped, so labels are printed only for
						// orders that could be loaded.
						OrdemServico ordem = ordemViewModel.find(Long.parseLong(obj[0].toString()));
						if (ordem != null) {
							ordemLista.add(ordem);
						}
					}
					ordemViewModel.imprimirEtiqueta(ordemLista);
					buscarOrdens();
				}
			});
			mntmImprimirEtiqueta.setText("Imprimir etiqueta");
			mntmImprimirEtiqueta.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		}
		
		
		// The checklist item is likewise created only when the order parameters enable checklists
		// at build time.
		if(EmpresaHelper.getParametroOrdemServico()!= null && EmpresaHelper.getParametroOrdemServico().getHabilitarChecklist()){
			mntnmVisualizarChecklist = new MenuItem(menu, SWT.NONE);
			mntnmVisualizarChecklist.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
					if (objects == null || objects.isEmpty()) {
						return;
					} else if (objects.size() > 1) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma ordem de serviço!");
						return;
					}
					OrdemServico selecionada = ordemViewModel.find(Long.parseLong(objects.get(0)[0].toString()));
					
					ordemViewModel.visualizarChecklist(selecionada);
					buscarOrdens();
				}
			});
			mntnmVisualizarChecklist.setText("Imprimir/Visualizar Checklist");
			mntnmVisualizarChecklist.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		}
		
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		mntmCancelarOrdem = new MenuItem(menu, SWT.NONE);
		mntmCancelarOrdem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				} else if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma ordem de serviço!");
					return;
				}
				// The selected order is stored in the view model. Every later step reads and saves
				// it through getOrdemServico.
				OrdemServico selecionada = ordemViewModel.find(Long.parseLong(objects.get(0)[0].toString()));
				ordemViewModel.setOrdemServico(selecionada);

				// A partially concluded order that still has products cannot be cancelled here.
				// The user is told to cancel the product sale first.
				if (ordemViewModel.getOrdemServico().getStatus().equals(Status.PARCIAL_CONCLUIDO)) {
					if (!ordemViewModel.getOrdemServico().getProdutos().isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!","A ordem de serviço não pode ser cancelada.\nFaça o cancelamento da venda dos produtos vinculados!");
						return;
					}
				}
				try {
					// A closed order takes its own path: confirm, set CANCELADO, save, reload and
					// reopen the budget. It returns whatever the answer, so the status branches
					// below never run for closed orders.
					if (ordemViewModel.getOrdemServico().getIsFechado()) {
						if (MessageHelper.openQuestionYesNo("Deseja realmente cancelar a ordem de serviço?") == IDialogConstants.YES_ID) {
							ordemViewModel.getOrdemServico().setStatus(Status.CANCELADO);
							ordemViewModel.saveOrUpdate();
							MessageHelper.openInformation("Ordem de serviço cancelada com sucesso");
							tvOrdemServico.setInput(ordemViewModel.findAllOptimized(getTipoDataFiltro(), dataInicialFilter, 
									dataFinalFilter, clienteFilter, equipamentoFilter, servicoFilter, statusFilter,situacaoFilter,
									tipoFilter, funcionario));
							tvOrdemServico.refresh();
							new OrcamentoViewModel().reabrirOrcamento(ordemViewModel.getOrdemServico());
						}
						return;
					}

					// For a concluded order, the user confirms, the cash movements are reversed,
					// and the order returns to ABERTO if it has no products or to
					// PARCIAL_CONCLUIDO if it does. Example: a concluded order without products
					// becomes ABERTO, is saved, and is then cancelled by the next block in the
					// same click.
					if (ordemViewModel.getOrdemServico().getStatus().equals(Status.CONCLUIDO)) {
						if (MessageHelper.openConfirm("A ordem está concluída, desta forma, será feito o estorno das movimentações e a ordem voltará a ficar aberta!\n"
										+ "Deseja mesmo assim cancelar a ordem de serviço?")) {
							estornarMovimentacoes();
							if(ordemViewModel.getOrdemServico().getProdutos().isEmpty()){
								ordemViewModel.getOrdemServico().setStatus(Status.ABERTO);
							}else{
								ordemViewModel.getOrdemServico().setStatus(Status.PARCIAL_CONCLUIDO);
							}
							ordemViewModel.saveOrUpdate();
						}
					}

					// Reached directly for open orders, or for orders just reverted above. The
					// order gets both the cancelled status and the cancelled situation for service
					// orders. An order that was reverted to PARCIAL_CONCLUIDO does not qualify, so
					// it stays partially concluded.
					if (ordemViewModel.getOrdemServico().getStatus().equals(Status.ABERTO)) {
						ordemViewModel.getOrdemServico().setStatus(Status.CANCELADO);
						ordemViewModel.getOrdemServico().setSituacao(new SituacaoService().findStatusCancelado(TipoArquivoEnum.ORDEMSERVICO));
						ordemViewModel.saveOrUpdate();
					}

					// The success notice and the budget reopening run only when the order ended up
					// cancelled.
					if (ordemViewModel.getOrdemServico().getStatus().equals(Status.CANCELADO)) {
						NotifierHelper.notifySuccess("Cancelada com sucesso", "A ordem de serviço foi cancelada com sucesso.");
						new OrcamentoViewModel().reabrirOrcamento(ordemViewModel.getOrdemServico());
					}
					// The reload runs on every path that reaches this point, including orders left
					// unchanged, for example EM_ANDAMENTO.
					tvOrdemServico.setInput(ordemViewModel.findAllOptimized(getTipoDataFiltro(), dataInicialFilter, 
							dataFinalFilter,clienteFilter,equipamentoFilter,servicoFilter , statusFilter,situacaoFilter,
							tipoFilter,funcionario));
					tvOrdemServico.refresh();
				} catch (Exception ex) {
					log.error("Erro ao cancelar a ordem de serviço: " + ex.getMessage(), ex);
					NotifierHelper.notifyErro("Ocorreu um erro", "Occoreu um erro ao cancelar a ordem de serviço.");
				}
			}
		});
		mntmCancelarOrdem.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmCancelarOrdem.setText("Cancelar");
		
		new MenuItem(menu, SWT.SEPARATOR);
		mntmEnviarEmail = new MenuItem(menu, SWT.NONE);
		mntmEnviarEmail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// E-mail accepts several orders. Ids that cannot be loaded are dropped, and if
				// none remain nothing happens.
				List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				List<OrdemServico> ordemLista = Lists.newArrayList();
				for (Object[] obj : objects) {
					OrdemServico ordem = ordemViewModel.find(Long.parseLong(obj[0].toString()));
					if (ordem != null) {
						ordemLista.add(ordem);
					}
				}
				if (ordemLista.isEmpty()) {
					return;
				}
				for (final OrdemServico select : ordemLista) {
					// Every order's client must have an e-mail address. The first client without
					// one stops the whole send with a warning.
					if (select.getCliente().getEmail() == null || select.getCliente().getEmail().isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "O cliente não possui um E-mail cadastrado!");
						return;
					}
				}

				// The recipients are chosen using only the first order's client, even when several
				// orders are selected.
				List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(ordemLista.get(0).getCliente(),
						EmailHelper.getEmailDestinatarioAleatorio(ordemLista.get(0).getCliente()));

				if ( listaEmailsSelecionados == null || listaEmailsSelecionados.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Nenhum e-mail foi selecionado.");
					return;
				}

				// enviarEmail repeats the address check against the orders it exports and sends in
				// the background.
				enviarEmail(ordemLista, listaEmailsSelecionados);
			}
		});
		mntmEnviarEmail.setText("Enviar por e-mail");
		mntmEnviarEmail.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/email.png"));
		
		
		mntmTrocarVendedor = new MenuItem(menu, SWT.NONE);
		mntmTrocarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing the seller works on a single selected row, taken through getObject.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvOrdemServico.getSelection());
				if (obj == null) {
					return;
				}
				OrdemServico ordemServico = ordemViewModel.find(Long.parseLong(obj[0].toString()));
				if(ordemServico != null){
					trocarVendedor(ordemServico);
				}
			}
		});
		mntmTrocarVendedor.setText("Trocar vendedor");
		mntmTrocarVendedor.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));
		
		mntmImprimirEtiquetaOrdemServico = new MenuItem(menu, SWT.NONE);
		mntmImprimirEtiquetaOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				List<OrdemServico> ordemLista = Lists.newArrayList();
				for (Object[] obj : objects) {
					OrdemServico ordem = ordemViewModel.find(Long.parseLong(obj[0].toString()));
					if (ordem != null) {
						ordemLista.add(ordem);
					}
				}
				// The 3.8x2.1 label format asks for a start position, and null or 0 is rejected
				// with a message. Without that preference, the standard label print is used. The
				// table reloads afterwards in every case, even when the dialog is cancelled.
				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null
						&& ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirEtiquetaOrdemServico3_8X2_1()) {
					PosicaoEtiquetaOrdemServicoDialog posicao = new PosicaoEtiquetaOrdemServicoDialog();
					if (posicao.open() == Window.OK) {
						if (posicao.getPosicaoEtiqueta() == null || posicao.getPosicaoEtiqueta() == 0) {
							MessageHelper.openInformation("Informe a posição da etiqueta para que a mesma seja impressa");
						} else {
							ordemViewModel.imprimirEtiquetaOrdemServico3_8x2_1(ordemLista, posicao.getPosicaoEtiqueta());
						}
					}
				} else {
					ordemViewModel.imprimirEtiquetaOrdemServico(ordemLista);
				}
				buscarOrdens();
			}
		});
		mntmImprimirEtiquetaOrdemServico.setText("Imprimir etiqueta da O.S");
		mntmImprimirEtiquetaOrdemServico.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		
		mntmCriarCompromissoOrdemServico = new MenuItem(menu, SWT.NONE);
		mntmCriarCompromissoOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				List<OrdemServico> ordemLista = Lists.newArrayList();
				for (Object[] obj : objects) {
					OrdemServico ordem = ordemViewModel.find(Long.parseLong(obj[0].toString()));
					if (ordem != null) {
						ordemLista.add(ordem);
					}
				}
				// The appointment is built from the first loaded order only, using its id, client
				// trade name and order number. Any other selected rows are ignored.
				Compromisso compromisso = new Compromisso();
				compromisso.setOrdemServico(ordemLista.get(0).getId());
				compromisso.setMensagem(new StringBuilder("Cliente O.S: "+ordemLista.get(0).getCliente().getNomeFantasia() + "\nNº O.S: "+ordemLista.get(0).getNumeroOrdem()).toString());
				CompromissoDialog comp = new CompromissoDialog(compromisso);
				comp.open();
			}
		});
		mntmCriarCompromissoOrdemServico.setText("Gerar compromisso");
		mntmCriarCompromissoOrdemServico.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/agenda/compromisso16.png"));
		
		// These columns are created after the menu but still after the equipment column, because
		// column order follows creation order.
		TableViewerColumn tvcObsPedido = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		new TableViewerColumnSorter(tvcObsPedido) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[16] != null) {
					return obj[16].toString();
				}

				return "";
			}
		};
		tvcObsPedido.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[16] != null) {
					return obj[16].toString();
				}

				return "";
			}
		});
		TableColumn tblclmnObsPedido = tvcObsPedido.getColumn();
		tblclmnObsPedido.setMoveable(true);
		tblclmnObsPedido.setWidth(240);
		tblclmnObsPedido.setText("Observação");
		
		TableViewerColumn tvcNumeroOrcamento = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		new TableViewerColumnSorter(tvcNumeroOrcamento) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[17] != null) {
					return obj[17].toString();
				}
				return "";
			}
		};
		tvcNumeroOrcamento.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[17] != null) {
					return obj[17].toString();
				}
				return "";
			}
		});
		TableColumn tbClumnNumeroOrcamento = tvcNumeroOrcamento.getColumn();
		tbClumnNumeroOrcamento.setMoveable(true);
		tbClumnNumeroOrcamento.setWidth(95);
		tbClumnNumeroOrcamento.setText("Nº Orçamento");
		
		TableViewerColumn tvcNumeroDocVenda = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		new TableViewerColumnSorter(tvcNumeroDocVenda) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[19] != null) {
					return obj[19].toString();
				}
				return "";
			}
		};
		tvcNumeroDocVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[19] != null) {
					return obj[19].toString();
				}
				return "";
			}
		});
		TableColumn tbClumnNumeroDocVenda = tvcNumeroDocVenda.getColumn();
		tbClumnNumeroDocVenda.setMoveable(true);
		tbClumnNumeroDocVenda.setWidth(120);
		tbClumnNumeroDocVenda.setText("Nº Doc. Venda");
		
		TableViewerColumn tvcNumeroDocServico = new TableViewerColumn(tvOrdemServico, SWT.NONE);
		new TableViewerColumnSorter(tvcNumeroDocServico) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[20] != null) {
					return obj[20].toString();
				}
				return "";
			}
		};
		tvcNumeroDocServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[20] != null) {
					return obj[20].toString();
				}
				return "";
			}
		});
		TableColumn tbClumnNumeroDocServico = tvcNumeroDocServico.getColumn();
		tbClumnNumeroDocServico.setMoveable(true);
		tbClumnNumeroDocServico.setWidth(120);
		tbClumnNumeroDocServico.setText("Nº Doc. Serviço");
		

		// update(true) forces the toolbar to render the two actions added just before.
		frmPedidos.getToolBarManager().add(actAdd);
		frmPedidos.getToolBarManager().add(actionAtualizar);
		frmPedidos.getToolBarManager().update(true);
		
		// The text filter is attached after all columns exist. Rows that fail it stay in the input
		// but are hidden.
		tvOrdemServico.addFilter(filtro);
		// The restriction applies only when the preference is on, the user has an employee record,
		// and the user is not allowed to view all clients. It is read here once, and every later
		// query uses it.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirApenasClientesVinculadosAoFuncionario()
				&& UsuarioHelper.getUsuarioLogado().getFuncionario() != null && !UsuarioHelper.getUsuarioLogado().isVisualizarTodosClientes()) {
			this.funcionario = UsuarioHelper.getUsuarioLogado().getFuncionario();
		}
		
		// Starts filling mapEquipamento in the background. Until it finishes, equipment
		// suggestions show only the wait notice.
		iniciarCarregamentoEquipamentosAsync();
	}
	
	/**
	 * Método para enviar email referente ao cliente no order de servico
	 * 
	 * @param listOrdemServico
	 * @param listaEmailsSelecionados
	 */
	public void enviarEmail(final List<OrdemServico> listOrdemServico, List<String> listaEmailsSelecionados) {
        OrdemServico ordem = null;
		List<File> file = Lists.newArrayList();
		// The preference is read on the calling thread before the job starts, and the job reuses
		// it.
		Preferencia preferencia = new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada());
		// Each order is exported to a report file. Export failures are logged and skipped, so the
		// attachments can be fewer than the orders. ordem ends as the last order whose export
		// succeeded.
		for (OrdemServico ordemServico : listOrdemServico) {
			try {
				ShowRelatorioOrdemServicoCommand command = new ShowRelatorioOrdemServicoCommand(ordemServico);
				file.add(command.exportarRelatorioParaArquivo());
				command.resetarValores();
                ordem = ordemServico;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
        // Every chosen address must equal that last exported order's client e-mail. For example,
        // picking the client's address plus one other stops with an info message. If no export
        // succeeded, ordem is null and the check is skipped.
        for (String email : listaEmailsSelecionados) {
            if (ordem != null && !email.equals(ordem.getCliente().getEmail())) {
                MessageHelper.openInformation("As Ordens de serviços selecionadas possuem um ou mais E-mails diferentes!");
                return;
            }
        }

		Job job = new Job("Enviando email...") {
			// A cancel request is turned into an OperationCanceledException.
			protected void canceling() {
				throw new OperationCanceledException("Operação cancelada");
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Processando dados...", IProgressMonitor.UNKNOWN);
				String msgError = "Não foi possível enviar o email devido a um erro interno. Se persistir o erro reinicie o sistema!";
				try {
					// Sets the context class loader to the one that loaded this job class, so
					// libraries that look up resources through the thread context class loader, as
					// JavaMail does, find them from this code's loader.
					Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

					String tituloEmail = "Ordem de Serviço";
					String descricaoEmail = "Segue em anexo a ordem de serviço solicitada.";

					// Sending happens off the UI thread. Each checked failure is logged with its
					// own message but returned as the same generic error status.
					EmailHelper.enviarEmailOrdemServico(listOrdemServico, preferencia, file, tituloEmail,descricaoEmail, listaEmailsSelecionados);
				} catch (MessagingException e) {
					log.error("Erro ao enviar email: falha no envio", e);
					return MessageHelper.createExceptionStatus(msgError, e);
				} catch (PreferenciasInvalidasException e) {
					log.error("Erro ao enviar email: preferências inválidas", e);
					return MessageHelper.createExceptionStatus(msgError, e);
				} catch (NullDestinatarioException e) {
					log.error("Erro ao enviar email: destinatário está nulo", e);
					return MessageHelper.createExceptionStatus(msgError, e);
				} catch (OperationCanceledException e) {
					log.error("Erro ao cancelar operação: " + e);
					return MessageHelper.createExceptionStatus(msgError, e);
				} catch (GeneralSecurityException gse) {
					log.error("Erro ao buscar propriedades para envio de e-mail");
					return MessageHelper.createExceptionStatus(msgError, gse);
				}
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Success is detected by equality with OK_STATUS. The notice is posted with
				// asyncExec because done may run outside the UI thread.
				if (event.getResult().equals(org.eclipse.core.runtime.Status.OK_STATUS)) {
					Display.getDefault().asyncExec(
						() -> NotifierHelper.notifySuccess("Ordem de serviço enviada", "A ordem de serviço foi enviada com sucesso."));
				}
			}
		});
		job.setUser(true);
		job.schedule();
	}
	
	/**
	 * Builds the report parameter map with two keys: "id" for the order id and "imagem" for the
	 * company logo.
	 */
	public Map<String, Object> getParametros(Long id) {
		Map<String, Object> param = Maps.newHashMap();
		param.put("id", id);
		param.put("imagem", ImageHelper.getImagemLogo());
		return param;
	}
	
	/**
	 * Builds an NF-e from the first order's seller, client and nature plus the given items. Each
	 * item gets tax rates and codes from the factory, using the current date, that nature and the
	 * recipient. One product in the non-parametrized list, or any exception, abandons the note and
	 * returns null, so a non-null result contains every item.
	 */
	public NotaFiscal gerarNotaFiscal(List<OrdemServico> ordem, List<ItemOrdemServico> listaPedidos) {
		nota = new NotaFiscal();
		nota.setVendedor(ordem.get(0).getLog().getUsuarioCadastro());
		nota.setDestinatario(ordem.get(0).getCliente());
		nota.setNatureza(ordem.get(0).getNatureza());
		// Descriptions longer than 69 characters are cut. An 80-character description keeps its
		// first 69 characters, and one of 69 or fewer is unchanged.
		nota.setDescricaoNatureza(ordem.get(0).getNatureza().getDescricao().length() > 69 
											? ordem.get(0).getNatureza().getDescricao().substring(0, 69) 
													: ordem.get(0).getNatureza().getDescricao());
		List<Produto> np = new ProdutoService().findAllNaoParametrizado();
		for (ItemOrdemServico itemOrdem : listaPedidos) {
			try {
				if (!np.contains(itemOrdem.getProduto())) {
					ItemNotaFiscal notaFiscalItem = new ItemNotaFiscal();
					notaFiscalItem.setProduto(itemOrdem.getProduto());
					notaFiscalItem.setQuantidade(itemOrdem.getQuantidade());
					notaFiscalItem.setValorDesconto(itemOrdem.getDesconto());
					notaFiscalItem.setValorUnitario(itemOrdem.getValorItem());
					notaFiscalItem.setDescricaoProduto(itemOrdem.getProduto().getDescricao());
					// The total is quantity times unit value, with the discount stored separately
					// rather than subtracted. For example, 3 × 10.00 gives 30.00.
					notaFiscalItem.setValorTotal(MoneyHelper.multiplicar(itemOrdem.getQuantidade(), itemOrdem.getValorItem()));
					AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(itemOrdem.getProduto(), new Date(),ordem.get(0).getNatureza(), nota.getDestinatario());

					notaFiscalItem.setAliquotaIcms(trib.aliquotaIcms());
					notaFiscalItem.setAliquotaIpi(trib.aliquotaIpi());
					notaFiscalItem.setAliquotaPis(trib.aliquotaPis());
					notaFiscalItem.setAliquotaCofins(trib.aliquotaCofins());
					notaFiscalItem.setCstIcms(trib.getCstIcms());
					notaFiscalItem.setCstIpi(trib.getCstIpi());
					notaFiscalItem.setCstPisCofins(trib.getCstPisCofins());
					notaFiscalItem.setCfop(trib.getCfop());
					notaFiscalItem.setTipoItem(trib.getTipoItem());
					// Positions count from 1 in insertion order: 1, 2, 3, and so on.
					notaFiscalItem.setPosicaoItem(nota.getItensNotaFiscal().size() + 1);
					notaFiscalItem.setNotaFiscal(nota);
					nota.getItensNotaFiscal().add(notaFiscalItem);
				} else {
					MessageHelper.openErrorStatus(new StringBuilder("O produto [").append(itemOrdem.getProduto().getCodigoDescricao()).append("] não pode ser vendido").toString(),"O produto ou seu NCM não possui parametrização. Verifique");
					return null;
				}
			} catch (Exception e) {
				log.error("Erro ao finalizar o pedido: " + e.getMessage(), e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao finalizar o pedido.");
				return null;
			}
		}
		return nota;
	}
	
	/**
	 * Builds a consumer note (NFC-e) from the first order's client and the given items. Taxes come
	 * from the consumer-final factory, using the company's default NFC-e CFOP, and no IPI is set.
	 * A non-parametrized product still aborts with null. Other exceptions, unlike in
	 * gerarNotaFiscal, only skip that item, so the note can be returned with items missing.
	 */
	public NotaFiscalConsumidor gerarNotaFiscalConsumidor(List<OrdemServico> ordem, List<ItemOrdemServico> itensOrdem) {
		notaConsumidor = new NotaFiscalConsumidor();
		notaConsumidor.setDestinatario(ordem.get(0).getCliente());
		notaConsumidor.setNomeDestinatario(ordem.get(0).getCliente().getNome());
		notaConsumidor.setCpfDestinatario(ordem.get(0).getCliente().getCpfCnpj());
		List<Produto> np = new ProdutoService().findAllNaoParametrizado();
		for (ItemOrdemServico itemOrdem : itensOrdem) {
			try {
				if (!np.contains(itemOrdem.getProduto())) {
					ItemNotaFiscalConsumidor notaFiscalItem = new ItemNotaFiscalConsumidor();
					notaFiscalItem.setProduto(itemOrdem.getProduto());
					notaFiscalItem.setQuantidade(itemOrdem.getQuantidade());
					notaFiscalItem.setValorUnitario(itemOrdem.getValorItem());
					notaFiscalItem.setValorDesconto(itemOrdem.getDesconto());
					notaFiscalItem.setDescricaoProduto(itemOrdem.getProduto().getDescricao());
					notaFiscalItem.setValorTotal(MoneyHelper.multiplicar(itemOrdem.getQuantidade(), itemOrdem.getValorItem()));
					AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(itemOrdem.getProduto(), 
																	new Date(), PreferenciaHelper.getPreferenciaEmpresaLogada().getCfopPadraoNfc());
					notaFiscalItem.setAliquotaIcms(trib.aliquotaIcms());
					notaFiscalItem.setAliquotaPis(trib.aliquotaPis());
					notaFiscalItem.setAliquotaCofins(trib.aliquotaCofins());
					notaFiscalItem.setCstIcms(trib.getCstIcms());
					notaFiscalItem.setCstPisCofins(trib.getCstPisCofins());
					notaFiscalItem.setCfop(trib.getCfop());
					notaFiscalItem.setTipoItem(trib.getTipoItem());
					// The position follows the number of items already added, so skipped items
					// leave no gaps.
					notaFiscalItem.setPosicaoItem(notaConsumidor.getItensNotaFiscalConsumidor().size() + 1);
					notaFiscalItem.setNotaFiscalConsumidor(notaConsumidor);
					notaConsumidor.getItensNotaFiscalConsumidor().add(notaFiscalItem);
				} else {
					MessageHelper.openErrorStatus("O produto não pode ser vendido", "O produto ou seu NCM não possui parametrização. Verifique");
					return null;
				}
			} catch (Exception e) {
				log.error("Erro ao adicionar os produtos na nota: "+e.getMessage(), e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar os produtos a nota.");
				continue;
			}
		}
		
		return notaConsumidor;
	}	

	
	/**
	 * Each activation re-runs the query with the current filters.
	 */
	@Override
	public void setFocus() {
		actionAtualizar.run();
	}
	
	/**
	 * The colour constant name is turned into its description and compared with Portuguese colour
	 * names. An unmatched description gives a white ball, and a null name gives no image.
	 * Cores.valueOf throws if the name is not a constant.
	 */
	private Image getImageSituacao(String corEnum) {
		if (corEnum == null) {
			return null;
		}
		String cor = Cores.valueOf(corEnum).getDescricao();

		if (cor != null) {
			if (cor.equals("Preto")) {
				return ICONE_BOLA_PRETA;
			} else if (cor.equals("Azul")) {
				return ICONE_BOLA_AZUL;
			} else if (cor.equals("Verde")) {
				return ICONE_BOLA_VERDE;
			} else if (cor.equals("Laranja")) {
				return ICONE_BOLA_LARANJA;
			} else if (cor.equals("Roxo")) {
				return ICONE_BOLA_ROXA;
			} else if (cor.equals("Vermelho")) {
				return ICONE_BOLA_VERMELHA;
			} else if (cor.equals("Amarelo")) {
				return ICONE_BOLA_AMARELA;
			} else {
				return ICONE_BOLA_BRANCA;
			}
		}

		return null;
	}
	
	/**
	 * Only five statuses have a ball. Any other value, such as NOTA_GERADA, shows no icon.
	 */
	private Image getImageStatus(String status) {
		if (status == null) {
			return null;
		}
		if (status.equals(Status.ABERTO.toString())) {
			return ICONE_BOLA_VERDE;
		} else if (status.equals(Status.EM_ANDAMENTO.toString())) {
			return ICONE_BOLA_LARANJA;
		} else if (status.equals(Status.CANCELADO.toString())) {
			return ICONE_BOLA_VERMELHA;
		} else if (status.equals(Status.PARCIAL_CONCLUIDO.toString())) {
			return ICONE_BOLA_ROXA;
		} else if (status.equals(Status.CONCLUIDO.toString())) {
			return ICONE_BOLA_AZUL;
		} 
		return null;
	}
	
	
	/**
	 * Must be called on the UI thread, because setarData reads the date widgets. The query itself
	 * runs inside syncExec, so the UI thread executes it while the job thread waits. When the job
	 * is done, a UIJob puts the rows into the viewer, but only if the table has not been disposed.
	 */
	public void buscarOrdens(){
		setarData();
		Job job = new Job("Buscando as ordens de serviço") {	
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					monitor.beginTask("Buscando as ordens de serviço", IProgressMonitor.UNKNOWN);
					
					// The filter fields and getTipoDataFiltro are read on the UI thread, where the
					// widgets and fields are updated.
					Display.getDefault().syncExec(() -> {
						ordens = Lists.newArrayList();
						ordens.clear();
						ordens.addAll(ordemViewModel.findAllOptimized(getTipoDataFiltro(), dataInicialFilter, dataFinalFilter, clienteFilter, equipamentoFilter,servicoFilter,   statusFilter,situacaoFilter , tipoFilter, funcionario));
					});
					return org.eclipse.core.runtime.Status.OK_STATUS;
				}catch (Exception e) {
					log.error(e.getMessage(), e);
					return MessageHelper.createErrorStatus(e.getMessage());
				}finally {
					// The task was begun with an unknown total, so the 50 units only mark
					// progress.
					monitor.worked(50);
					monitor.done();
				}
			}
		};
		job.setUser(true);
		job.schedule();
		job.addJobChangeListener(new JobChangeAdapter(){
			@Override
			public void done(IJobChangeEvent event) {
				// The UIJob is scheduled after every run, whatever the result.
				UIJob ui = new UIJob("Atualizando tabela") {
					
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try{
							monitor.beginTask("Atualizando tabela", IProgressMonitor.UNKNOWN);
							if(tvOrdemServico != null && !tvOrdemServico.getTable().isDisposed()){
								tvOrdemServico.setInput(ordens);
								tvOrdemServico.refresh();
							}
							return org.eclipse.core.runtime.Status.OK_STATUS;
						}catch (Exception e) {
							log.error(e.getMessage(), e);
							return MessageHelper.createErrorStatus(e.getMessage());
						}finally {
							monitor.done();
						}
					}
				};
				ui.setUser(true);
				ui.schedule();
			}
		});
	}
	
	/**
	 * Copies the current date widget values. Only buscarOrdens calls it, so direct reloads keep
	 * the older snapshot.
	 */
	private void setarData() {
		dataInicialFilter = dtInicial.getValue();
		dataFinalFilter = dtFinal.getValue();
	}
	
	/**
	 * Works on the order stored in the view model. For each of its cash movements, a reversal is
	 * generated for the full movement value, described with the order number. If there are no
	 * movements, it does nothing.
	 */
	private void estornarMovimentacoes() {
		MovimentacaoCaixaService movimentacaoService = new MovimentacaoCaixaService();
		List<MovimentacaoCaixa> movimentacoesOrigem = movimentacaoService.findByOrdemServico(ordemViewModel.getOrdemServico());
		if (movimentacoesOrigem == null || movimentacoesOrigem.isEmpty()) {
			return;
		}

		for (MovimentacaoCaixa mov : movimentacoesOrigem) {
			movimentacaoService.gerarEstornoOrdemServico(mov, 
							new StringBuilder("Cancelamento de Ordem de Serviço Nº ").append(ordemViewModel.getOrdemServico().getNumeroOrdem()).toString()
							,mov.getValor(),ordemViewModel.getOrdemServico());
		}
	}
	
	/**
	 * Returns false when the system is locked, when nothing is selected, or when any selected row
	 * is CANCELADO or CONCLUIDO. For example, a selection of ABERTO plus CONCLUIDO returns false.
	 */
	private boolean habilitarMenuItem() {
		if(BloqueioSistemaHelper.isSistemaBloquado()){
			return false;
		}
		List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
		if (objects == null || objects.isEmpty()) {
			return false;
		} else {
			for (final Object[] obj : objects) {
				if (Lists.newArrayList(Status.CANCELADO.toString(), Status.CONCLUIDO.toString()).contains(obj[1].toString())) {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Disposed buttons are skipped. If neither emission nor conclusion is selected, the prazo key
	 * is returned.
	 */
	private String getTipoDataFiltro() {
		if (!btnDataEmisso.isDisposed() && btnDataEmisso.getSelection()) {
			return TIPO_DATAEMISSAO;
		} else if (!btnDataConcluso.isDisposed() && btnDataConcluso.getSelection()) {
			return TIPO_DATACONCLUSAO;
		}
		return TIPO_PRAZOCONCLUSAO;
	}
	
	/**
	 * Each selected row sets the item's enabled state, so the last row decides. A selection of
	 * [EM_ANDAMENTO, ABERTO] ends enabled, while [ABERTO, CANCELADO] ends disabled.
	 */
	private void habiliarMenuAbrirFecharConformeStatus() {
		List<Object[]> objects = SelectionHelper.getObjects(tvOrdemServico.getSelection());
		if (objects == null || objects.isEmpty()) {
			return;
		}
		for (final Object[] obj : objects) {
			if (Lists.newArrayList(Status.EM_ANDAMENTO.toString(), Status.PARCIAL_CONCLUIDO.toString(), 
					Status.NOTA_GERADA.toString(),Status.CANCELADO.toString()).contains(obj[1].toString())) {
				mntmAbrirFecharOrdemServico.setEnabled(false);
			}else{
				mntmAbrirFecharOrdemServico.setEnabled(true);
			}
		}
	}
	
	/**
	 * The dialog receives the preference flag and returns the order or null. Only a non-null
	 * result is saved, followed by a reload and a success notice.
	 */
	public void trocarVendedor(OrdemServico ordemServico) {
		ordemServico = DialogHelper.openTrocaFuncionarioOrdemServico(ordemServico, PreferenciaHelper.getPreferenciaEmpresaLogada()
																										.isHabilitarTrocaVendedor());
		if (ordemServico != null) {
			ordemViewModel.saveOrUpdate(ordemServico);
			actionAtualizar.run();
			NotifierHelper.notifySuccess("Sucesso", "Vendedor salvo com sucesso!");
		}
	}
	
	/**
	 * Loads every equipment record on a background, non-user job and keys it by toString().
	 * Records with the same text collapse into one entry, and the later one wins. The shared map
	 * is swapped on the UI thread, so the modify listener never sees it half filled.
	 */
	private void iniciarCarregamentoEquipamentosAsync() {
		Job job = new Job("Carregando equipamentos...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando equipamentos no banco...", IProgressMonitor.UNKNOWN);

				List<Equipamento> equipamentos = new EquipamentoService().findAll(true);
				Map<String, Equipamento> tempMap = new HashMap<>();

				for (Equipamento eq : equipamentos) {
					tempMap.put(eq.toString(), eq); // Cache local temporário
				}

				Display.getDefault().asyncExec(() -> {
					mapEquipamento.clear();
					mapEquipamento.putAll(tempMap);
					NotifierHelper.notifySuccess("Carregamento concluído", "Equipamentos carregados com sucesso.");
				});

				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		job.setUser(false);
		job.schedule();
	}
	
	/**
	 * Keeps the keys that contain the already lower-cased filter, ignoring case, in sorted order.
	 * For example, "ab" matches both "Cabo" and "ABC". The result is stored as the field's data
	 * for the autocomplete that the caller attaches next.
	 */
	private void buscarEquipamentosNoCache(String filtro) {
		List<String> sugestoes = mapEquipamento.keySet().stream().filter(nome -> nome.toLowerCase().contains(filtro))
				.sorted().collect(Collectors.toList());

		txtEquipamento.setData(sugestoes.toArray(new String[0]));

		// Devolve o foco ao campo de equipamento
		Display.getDefault().asyncExec(() -> txtEquipamento.setFocus());
	}
}
