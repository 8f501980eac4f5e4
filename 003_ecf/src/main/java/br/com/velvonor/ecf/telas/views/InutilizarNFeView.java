/*
 * Shows an Eclipse workbench view for voiding NF-e numbers. It has two tabs: notes that can still
 * be voided, and number ranges already voided. The constructor builds two toolbar actions.
 * createPartControl then builds the form, the search box, both table viewers and their context
 * menus, and it must run before either action fires, because the actions use widgets created
 * there. Notes load on a background Job into the shared notas field and reach the table through
 * Display.asyncExec. Voided ranges load synchronously on the UI thread when the second tab is
 * selected or when a range dialog closes with OK. Each time the view gains focus it returns to the
 * first tab and reloads the notes.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.InutilizacaoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.ModeloEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.dialogs.InutilizarFaixaModelosDialog;
import br.com.velvonor.ecf.telas.filtros.NotaFiscalFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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

public class InutilizarNFeView extends ViewPart {
   
    /**
     * The toolkit is created together with the view object, so it already exists when
     * createPartControl uses it to create, adapt and paint widgets.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    public static final String ID = "br.com.velvonor.nfe.inutilizarNfeView";
    private Form formInutilizacaoNfe;
    private Action atualizarListaAction;
    private Label lblBuscar1;
    private Text txtFiltro;
    private Table tableNotasInutilizavei;
    private TableViewer tvNotasInutilizaveis;
    private TableColumn tblclmnCdigo;
    private TableViewerColumn tvcCodigo;
    private NotaFiscalViewModel viewModel;
    private TableColumn tblclmnDestinatario;
    private TableViewerColumn tvcDestinatario;
    private TableViewerColumn tvcDataEmissao;
    private TableViewerColumn tvcChaveAcesso;
    private Menu menu;
    private MenuItem mntmInutilizarEstaNota;
    /**
     * One filter instance is shared by the search box, which sets its text, and the notes viewer,
     * which gets it near the end of createPartControl; the ranges table is never filtered.
     */
    private NotaFiscalFilter filter = new NotaFiscalFilter();
    private TableColumn tbcSerie;
    private TableViewerColumn tvcSerie;
    private Action inutilizarFaixaNFEAction;
    private TabFolder tabFolderInutilizacoes;
    private TabItem tbtmFaixasInutilizadas;
    private Composite compositeFaixasInutilizadas;
    private Table tbFaixasInutilizadas;
    private TableViewer tvFaixasInutilizadas;
    private TableColumn tblclmnCdigoRetorno;
    private TableViewerColumn tvcCodigoRetorno;
    private TableColumn tblclmnNumeroinicial;
    private TableViewerColumn tvcNumeroInicial;
    private TableColumn tblclmnNumeroFinal;
    private TableViewerColumn tcvNumeroFinal;
    private TableColumn tblclmnSerie;
    private TableViewerColumn tvcSerieInutilizada;
    private TableColumn tblclmnProtocolo;
    private TableViewerColumn tcvProtocolo;
    private TableColumn tblclmnMotivo;
    private TableViewerColumn tvcMotivo;
    private TableColumn tblclmnData;
    private TableViewerColumn tvcData;
    private MenuItem mntmExportarParaXml;
    /**
     * Assigned by the background Job and read on the UI thread inside asyncExec. If the fetch
     * throws, the done handler still runs and shows whatever list was stored before, which at
     * first is this empty list.
     */
    private List<NotaFiscal> notas = Lists.newArrayList();
    private TableViewerColumn tvcFaturamento;
    private TableViewerColumn tvcValorNota;
    private Label lblAmbiente;
    private MenuItem mntmEnviarXmlApiVelvonor;
    private Label lblMensagemInutilizacao;

    /**
     * Only the view model and the actions are built here. The actions read tabFolderInutilizacoes
     * and tvNotasInutilizaveis when they run, so running either one before createPartControl would
     * meet null fields.
     */
    public InutilizarNFeView() {
	this.viewModel = new NotaFiscalViewModel();
	createActions();
    }

    private void createActions() {
	atualizarListaAction = new Action("Atualizar lista") {
	    @Override
	    public void run() {
		// The view switches to the first tab before reloading, so the user sees the table that is
		// about to change; the ranges tab reloads only through its own triggers.
		tabFolderInutilizacoes.setSelection(0);
		buscarNotasInutilizaveis();
	    }
	};
	atualizarListaAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
	inutilizarFaixaNFEAction = new Action("Inutilizar Faixa NF-e") {
	    @Override
	    public void run() {
		// The dialog is fixed to the NF-e model. The ranges table reloads only when the dialog
		// closes with OK, so a cancelled dialog leaves the list as it was.
		InutilizarFaixaModelosDialog dialog = new InutilizarFaixaModelosDialog(ModeloEnum.NFE);
		if(dialog.open() == Window.OK )
		    buscarFaixasInutilizadas();
	    }
	};
	inutilizarFaixaNFEAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("nfe/inutilizar16.png"));
    }

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
    @Override
    public void createPartControl(Composite parent) {

	formInutilizacaoNfe = formToolkit.createForm(parent);
	formInutilizacaoNfe.setImage(ImageCache.getImage("nfe/inutilizar32.png"));
	formToolkit.paintBordersFor(formInutilizacaoNfe);
	formInutilizacaoNfe.setText("Notas fiscais inutilizáveis");
	// The body is a two-column grid: the Buscar label and the search box share the first row, and
	// the message label spans both columns below them.
	formInutilizacaoNfe.getBody().setLayout(new GridLayout(2, false));

	lblBuscar1 = formToolkit.createLabel(formInutilizacaoNfe.getBody(), "Buscar", SWT.NONE);
	lblBuscar1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

	txtFiltro = new Text(formInutilizacaoNfe.getBody(), SWT.SEARCH);
	txtFiltro.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		// Filtering runs on every key release: the filter's text is replaced and refresh runs it
		// again over the rows already loaded, without fetching notes again.
		filter.setSearchText(txtFiltro.getText());
		tvNotasInutilizaveis.refresh();
	    }
	});
	GridData gdtxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
	gdtxtFiltro.widthHint = 350;
	txtFiltro.setLayoutData(gdtxtFiltro);
	txtFiltro.setMessage("Filtro...");

	lblMensagemInutilizacao = new Label(formInutilizacaoNfe.getBody(), SWT.WRAP);
	final GridData gd_lblMensagemInutilizacao = new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1);
	// The width hint gives the wrapping label a preferred width, so the long legal notice breaks
	// into lines at that width and does not stretch the form.
	gd_lblMensagemInutilizacao.widthHint = 1280;
	lblMensagemInutilizacao.setLayoutData(gd_lblMensagemInutilizacao);
	formToolkit.adapt(lblMensagemInutilizacao, true, true);
	lblMensagemInutilizacao.setText("A inutilização de número tem a finalidade de permitir que o emissor comunique à SEFAZ, até o décimo dia do mês subsequente, os números que não serão utilizados em razão de ter ocorrido uma quebra de sequência da numeração. Inutilizações fora deste prazo estarão sujeitas à penalidades impostas pelo fisco");

	tabFolderInutilizacoes = new TabFolder(formInutilizacaoNfe.getBody(), SWT.NONE);
	tabFolderInutilizacoes.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent event) {
		// Only selecting the second tab (index 1) reloads the voided ranges; going back to the
		// first tab shows the notes already loaded.
		if(tabFolderInutilizacoes.getSelectionIndex() == 1 ) {
		    buscarFaixasInutilizadas();
		}
	    }
	});

	tabFolderInutilizacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
	formToolkit.adapt(tabFolderInutilizacoes);
	formToolkit.paintBordersFor(tabFolderInutilizacoes);

	TabItem tbtmNotasInutilizaveis = new TabItem(tabFolderInutilizacoes, SWT.NONE);
	tbtmNotasInutilizaveis.setText("Notas inutilizaveis");

	Composite compositeNotasInutilizaveis = new Composite(tabFolderInutilizacoes, SWT.NONE);
	tbtmNotasInutilizaveis.setControl(compositeNotasInutilizaveis);
	formToolkit.paintBordersFor(compositeNotasInutilizaveis);
	compositeNotasInutilizaveis.setLayout(new GridLayout(1, false));

	tvNotasInutilizaveis = new TableViewer(compositeNotasInutilizaveis, SWT.BORDER | SWT.FULL_SELECTION);
	// ArrayContentProvider makes each element of the List passed to setInput one row. The label
	// providers below cast each element straight to NotaFiscal.
	tvNotasInutilizaveis.setContentProvider(ArrayContentProvider.getInstance());
	tableNotasInutilizavei = tvNotasInutilizaveis.getTable();
	tableNotasInutilizavei.setHeaderVisible(true);
	tableNotasInutilizavei.setLinesVisible(true);
	tableNotasInutilizavei.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
	formToolkit.paintBordersFor(tableNotasInutilizavei);

	tvcSerie = new TableViewerColumn(tvNotasInutilizaveis, SWT.NONE);
	tvcSerie.setLabelProvider(new ColumnLabelProvider(){
	    @Override
	    public String getText(Object element) {
		NotaFiscal nota = (NotaFiscal) element;
		// Series and number come from the note's composite id through toString, so a null id,
		// series or number would throw while the table paints.
		return nota.getNotaFiscalId().getSerie().toString();
	    }
	});
	tbcSerie = tvcSerie.getColumn();
	tbcSerie.setWidth(40);
	tbcSerie.setText("Série");

	tvcCodigo = new TableViewerColumn(tvNotasInutilizaveis, SWT.NONE);
	tvcCodigo.setLabelProvider(new ColumnLabelProvider(){
	    @Override
	    public String getText(Object element) {
		NotaFiscal nota = (NotaFiscal) element;
		return nota.getNotaFiscalId().getNumero().toString();
	    }
	});
	tblclmnCdigo = tvcCodigo.getColumn();
	tblclmnCdigo.setWidth(70);
	tblclmnCdigo.setText("Número");

	tvcFaturamento = new TableViewerColumn(tvNotasInutilizaveis, SWT.NONE);
	tvcFaturamento.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		// The billing-type text comes from the view model created in the constructor.
		return viewModel.getTipoFaturamento((NotaFiscal) element);
	    }
	});
	TableColumn tblclmnFaturamento = tvcFaturamento.getColumn();
	tblclmnFaturamento.setWidth(100);
	tblclmnFaturamento.setText("Faturamento");

	tvcDestinatario = new TableViewerColumn(tvNotasInutilizaveis, SWT.NONE);
	tvcDestinatario.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		NotaFiscal nfe = (NotaFiscal) element;
		return nfe.getDestinatario().getNomeFantasia();
	    }
	});
	tblclmnDestinatario = tvcDestinatario.getColumn();
	tblclmnDestinatario.setWidth(150);
	tblclmnDestinatario.setText("Cliente");

	tvcDataEmissao = new TableViewerColumn(tvNotasInutilizaveis, SWT.NONE);
	tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		NotaFiscal nf = (NotaFiscal) element;
		// The JVM default locale sets this date-time style, so the same note can look different on
		// machines with other locales.
		return DateFormat.getDateTimeInstance().format(nf.getDataEmissao());
	    }
	});
	TableColumn tbcDataDeEmisso = tvcDataEmissao.getColumn();
	tbcDataDeEmisso.setWidth(120);
	tbcDataDeEmisso.setText("Data de emissão");

	tvcValorNota = new TableViewerColumn(tvNotasInutilizaveis, SWT.NONE);
	tvcValorNota.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		NotaFiscal nf = NotaFiscal.class.cast(element);
		// Currency formatting is fixed to the FormatterHelper.BRAZIL locale, unlike the date
		// column, so values keep that currency style whatever the default locale is.
		return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nf.getValorTotalNota());
	    }
	});
	TableColumn tblclmnValorNotaFiscal = tvcValorNota.getColumn();
	tblclmnValorNotaFiscal.setWidth(124);
	tblclmnValorNotaFiscal.setText("Valor da nota fiscal");

	tvcChaveAcesso = new TableViewerColumn(tvNotasInutilizaveis, SWT.NONE);
	tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		NotaFiscal nfe = (NotaFiscal) element;
		return nfe.getChaveAcessoSemDV();
	    }
	});
	TableColumn tblclmnChaveDeAcesso = tvcChaveAcesso.getColumn();
	tblclmnChaveDeAcesso.setWidth(280);
	tblclmnChaveDeAcesso.setText("Chave de acesso");

	// This context menu belongs only to the notes table. It acts on the viewer's current
	// selection, not on the row under the pointer.
	menu = new Menu(tableNotasInutilizavei);
	tableNotasInutilizavei.setMenu(menu);

	mntmInutilizarEstaNota = new MenuItem(menu, SWT.NONE);
	mntmInutilizarEstaNota.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		IStructuredSelection selecao = (IStructuredSelection) tvNotasInutilizaveis.getSelection();
		// With nothing selected the click does nothing. Otherwise only the first selected note is
		// voided, through a new view model instead of the shared one.
		if (selecao.isEmpty())
		    return;
		NotaFiscal nf = (NotaFiscal) selecao.getFirstElement();
		new NotaFiscalViewModel().inutilizarNotaFiscal(nf);
		// The action schedules the reload as a background Job and returns at once, so the refresh
		// below repaints the old input. The updated list replaces it later through asyncExec.
		atualizarListaAction.run();
		tvNotasInutilizaveis.refresh();
	    }
	});
	mntmInutilizarEstaNota.setImage(ResourceManager.getPluginImage("nfe/inutilizar16.png"));
	mntmInutilizarEstaNota.setText("Inutilizar esta nota");

	tbtmFaixasInutilizadas = new TabItem(tabFolderInutilizacoes, SWT.NONE);
	tbtmFaixasInutilizadas.setText("Faixas inutilizadas");

	compositeFaixasInutilizadas = new Composite(tabFolderInutilizacoes, SWT.NONE);
	tbtmFaixasInutilizadas.setControl(compositeFaixasInutilizadas);
	formToolkit.paintBordersFor(compositeFaixasInutilizadas);
	compositeFaixasInutilizadas.setLayout(new GridLayout(1, false));

	tvFaixasInutilizadas = new TableViewer(compositeFaixasInutilizadas, SWT.BORDER | SWT.FULL_SELECTION);
	// The second viewer also uses ArrayContentProvider, and its label providers cast each row to
	// Inutilizacao.
	tvFaixasInutilizadas.setContentProvider(ArrayContentProvider.getInstance());
	tbFaixasInutilizadas = tvFaixasInutilizadas.getTable();
	tbFaixasInutilizadas.setLinesVisible(true);
	tbFaixasInutilizadas.setHeaderVisible(true);
	tbFaixasInutilizadas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	formToolkit.paintBordersFor(tbFaixasInutilizadas);

	tvcCodigoRetorno = new TableViewerColumn(tvFaixasInutilizadas, SWT.NONE);
	tvcCodigoRetorno.setLabelProvider(new ColumnLabelProvider(){
	    @Override
	    public String getText(Object element) {
		Inutilizacao inutilizacao = (Inutilizacao) element;
		return inutilizacao.getCodigoRetorno();
	    }
	    @Override
	    public Image getImage(Object element) {
		// Every row gets the same green bullet, whatever return code it holds.
		return ResourceManager.getPluginImage("ecfStatus/bullet_green.png");
	    }
	});
	tblclmnCdigoRetorno = tvcCodigoRetorno.getColumn();
	tblclmnCdigoRetorno.setWidth(100);
	tblclmnCdigoRetorno.setText("C"+ "\u00f3" +"digo retorno");

	tvcData = new TableViewerColumn(tvFaixasInutilizadas, SWT.NONE);
	// The sorter compares the Date itself, so rows are ordered chronologically.
	new TableViewerColumnSorter(tvcData){
	    @Override
	    protected Object getValue(Object o) {
		return ((Inutilizacao) o).getDataInutilizacao();
	    }
	};
	tvcData.setLabelProvider(new ColumnLabelProvider(){
	    @Override
	    public String getText(Object element) {
		return DateFormat.getDateTimeInstance().format(((Inutilizacao) element).getDataInutilizacao());
	    }
	});
	tblclmnData = tvcData.getColumn();
	tblclmnData.setWidth(125);
	tblclmnData.setText("Data inutiliza"+ "\u00e7\u00e3" +"o");

	tvcNumeroInicial = new TableViewerColumn(tvFaixasInutilizadas, SWT.NONE);
	tvcNumeroInicial.setLabelProvider(new ColumnLabelProvider(){
	    @Override
	    public String getText(Object element) {
		Inutilizacao inutilizacao = (Inutilizacao) element;
		return inutilizacao.getNumeroInicial().toString();
	    }
	});
	tblclmnNumeroinicial = tvcNumeroInicial.getColumn();
	tblclmnNumeroinicial.setWidth(100);
	tblclmnNumeroinicial.setText("N" + "\u00fa" + "mero inicial");

	tcvNumeroFinal = new TableViewerColumn(tvFaixasInutilizadas, SWT.NONE);
	tcvNumeroFinal.setLabelProvider(new ColumnLabelProvider(){
	    @Override
	    public String getText(Object element) {
		Inutilizacao inutilizacao = (Inutilizacao) element;
		return inutilizacao.getNumeroFinal().toString();
	    }
	});
	tblclmnNumeroFinal = tcvNumeroFinal.getColumn();
	tblclmnNumeroFinal.setWidth(100);
	tblclmnNumeroFinal.setText("N" + "\u00fa" + "mero final");

	tvcSerieInutilizada = new TableViewerColumn(tvFaixasInutilizadas, SWT.NONE);
	new TableViewerColumnSorter(tvcSerieInutilizada){
	    @Override
	    protected Object getValue(Object o) {
		// Sorting compares the series as text, so series 10 comes before series 2, because the
		// character 1 comes before 2.
		return ((Inutilizacao) o).getSerie().toString();
	    }
	};
	tvcSerieInutilizada.setLabelProvider(new ColumnLabelProvider(){
	    @Override
	    public String getText(Object element) {
		Inutilizacao inutilizacao = (Inutilizacao) element;
		return inutilizacao.getSerie().toString();
	    }
	});
	tblclmnSerie = tvcSerieInutilizada.getColumn();
	tblclmnSerie.setWidth(65);
	tblclmnSerie.setText("S"+ "\u00e9" +"rie");

	tcvProtocolo = new TableViewerColumn(tvFaixasInutilizadas, SWT.NONE);
	tcvProtocolo.setLabelProvider(new ColumnLabelProvider(){
	    @Override
	    public String getText(Object element) {
		Inutilizacao inutilizacao = (Inutilizacao) element;
		return inutilizacao.getProtocoloInutilizacao();
	    }
	});
	tblclmnProtocolo = tcvProtocolo.getColumn();
	tblclmnProtocolo.setWidth(120);
	tblclmnProtocolo.setText("Protocolo");

	tvcMotivo = new TableViewerColumn(tvFaixasInutilizadas, SWT.NONE);
	tvcMotivo.setLabelProvider(new ColumnLabelProvider(){
	    @Override
	    public String getText(Object element) {
		Inutilizacao inutilizacao = (Inutilizacao) element;
		return inutilizacao.getMotivoInutilizacao();
	    }
	});
	tblclmnMotivo = tvcMotivo.getColumn();
	tblclmnMotivo.setWidth(488);
	tblclmnMotivo.setText("Motivo");

	// This local menu belongs to the ranges table and is separate from the menu field used by the
	// notes table.
	Menu menu = new Menu(tbFaixasInutilizadas);
	tbFaixasInutilizadas.setMenu(menu);

	mntmExportarParaXml = new MenuItem(menu, SWT.NONE);
	mntmExportarParaXml.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// The table was created without SWT.MULTI, so the selection holds at most one range. It is
		// still copied into a list because the export call takes a list.
		IStructuredSelection selecao = (IStructuredSelection) tvFaixasInutilizadas.getSelection();
		if (selecao.isEmpty())
		    return;
		List<Inutilizacao> inutilizacoes = Lists.newArrayList();
		inutilizacoes.addAll(selecao.toList());
		new InutilizacaoService().exportarInutilizacaoXml(inutilizacoes);
	    }
	});
	mntmExportarParaXml.setImage(ResourceManager.getPluginImage("nfe/xml.png"));
	mntmExportarParaXml.setText("Exportar para XML");
	// The range action is added first, so it comes before refresh in the form's toolbar.
	// update(true) makes the toolbar rebuild its items now that the form exists.
	formInutilizacaoNfe.getToolBarManager().add(inutilizarFaixaNFEAction);
	formInutilizacaoNfe.getToolBarManager().add(atualizarListaAction);
	formInutilizacaoNfe.getToolBarManager().update(true);
	
	GridData gdText = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
	gdText.widthHint = 350;
	
	// From here on, every refresh of the notes viewer passes its rows through the shared filter.
	tvNotasInutilizaveis.addFilter(filter);
	
	// Created last in the form body, this label sits below the tab folder. Its environment text is
	// read once here and does not change if the preference changes while the view is open.
	lblAmbiente = new Label(formInutilizacaoNfe.getBody(), SWT.NONE);
	lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
	lblAmbiente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));
	formToolkit.adapt(lblAmbiente, true, true);
	lblAmbiente.setText("Ambiente: " + PreferenciaHelper.getDescricaoAmbienteNfe());
    }

    @Override
    public void setFocus() {
	// This runs each time the view is activated. The view jumps back to the notes tab and
	// schedules a new fetch, so focusing the view drops the user's tab choice.
	atualizarListaAction.run();
    }


    /**
     * Loads the ranges on the calling UI thread by calling the service directly, so the window
     * waits until the service returns.
     */
    public void buscarFaixasInutilizadas(){
	tvFaixasInutilizadas.setInput(new InutilizacaoService().getInulizacoesNFE());
	tvFaixasInutilizadas.refresh();
    }

    public void buscarNotasInutilizaveis(){
	// The fetch runs as an Eclipse Job so the window stays responsive; the result goes through the
	// notas field, not through the job's return value.
	Job job = new Job("Buscando notas..."){
	    @Override
	    protected IStatus run(IProgressMonitor monitor) {
		// This runs on a worker thread, so it only assigns the field; SWT widgets may be touched
		// only from the display thread.
		notas = viewModel.getNotasFiscaisInutilizaveis();
		return Status.OK_STATUS;
	    }
	};
	job.addJobChangeListener(new JobChangeAdapter() {
	    @Override
	    public void done(IJobChangeEvent event) {
		// done is called on the job's thread, so the table update is posted to the UI thread with
		// asyncExec, and it reads notas when it runs.
		Display.getDefault().asyncExec(new Runnable() {
		    @Override
		    public void run() {
			tvNotasInutilizaveis.setInput(notas);
			tvNotasInutilizaveis.refresh();			
		    }
		});
	    }
	});
	// schedule returns at once, so callers cannot assume the table has changed when this method
	// returns.
	job.schedule();
    }
}
