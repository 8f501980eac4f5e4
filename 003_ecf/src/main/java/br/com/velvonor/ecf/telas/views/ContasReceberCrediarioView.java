/*
 * Shows crediário accounts payable and receivable in an Eclipse view. The view has a filter form,
 * a sortable table of Object[] rows and two totals panels: one sums the plain values and one sums
 * the values with interest. Every reload runs buscarPorPeriodo, then setarData, then
 * atualizaContasPeriodo. That last step reads the Tipo radios and the Ignorar datas box, asks
 * ContaPagarReceberViewModel for rows with FormaPagamentoEnum.CREDIARIO, recomputes both totals
 * and sets the rows as the table input. The fields cliente, filtro and viewModel are shared by the
 * filter widgets, the table listeners and the context menu. Rows are read by position (0 id, 2
 * pay/receive code, 4 due date, 7 and 8 values), so every column, total and menu check depends on
 * those fixed indices.
 */
package br.com.velvonor.ecf.telas.views;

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
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.BaixaContaAgrupadaDialog;
import br.com.velvonor.ecf.telas.dialogs.BaixaContaPagarReceberDialog;
import br.com.velvonor.ecf.telas.dialogs.GerarBoletoDialog;
import br.com.velvonor.ecf.telas.dialogs.GerarBoletoMultiplosDialog;
import br.com.velvonor.ecf.telas.dialogs.LancamentoProvisaoContaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConhecimentoTransporteEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNFCeEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalCompraEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalServicoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemServicoEditorInput;
import br.com.velvonor.ecf.telas.filtros.ContaPagarReceberFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * As a ViewPart, the workbench calls the constructor, then createPartControl, and calls setFocus
 * whenever the view is activated. The widget fields stay null until createPartControl, or the
 * nine-argument criaTabela, fills them in. That is why the totals methods and setarData test them
 * for null before use.
 */
public class ContasReceberCrediarioView extends ViewPart {

    /**
     * Public view id for code that opens this view through the workbench. Its text differs from
     * the class name, so search by this constant rather than by the class when tracing who opens
     * the view.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.views.ContasProvisionadasCrediario";

    /**
     * Filter keys passed to getContasPagarReceberForContasProvisionadasView; TODAS is also the
     * label of the first radio button. The Vencem hoje radio sends VINCENDAS, so what each key
     * selects is decided by the view model, not by these labels.
     */
    public static final String TODAS = "Todas";
    public static final String VENCIDAS = "Vencidas";
    public static final String VINCENDAS = "Vincendas";

    /**
     * Status icons loaded once at class initialisation and shared by every instance. The status
     * column returns red for overdue rows and yellow for rows due today. It returns blue for
     * everything else, including null rows and due dates it cannot parse.
     */
    public static final Image ICON_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
    public static final Image ICON_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
    public static final Image ICON_BOLA_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();

    /**
     * Toolkit bound to the default display; it creates the form, the sections and the composites,
     * and adapts the plain SWT widgets so they match the form's look.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Client lookup keyed by the exact text the autocomplete writes into txtCliente, with the
     * client id as the value. It is built once when the view object is constructed and never
     * reloaded, so clients created afterwards are only matched once the view is created again.
     */
    private final Map<String, Long> mapCliente = new ClienteFornecedorService().getMapCliente();
    private Logger log = Logger.getLogger(ContasReceberCrediarioView.class);

    private Action actionAtualizar;
    private Button btnIgnorarDatas;
    private Button btnVenceHoje;
    private Button btnVencidas;
    /**
     * Client currently filtering the list; null means all clients. The search box sets it, and
     * every reload that passes cliente reuses it, including the toolbar action, the radios and
     * setFocus.
     */
    private ClienteFornecedor cliente = null;
    /**
     * Viewer filter shared by the table and the txtFiltro listener. It holds the free-text search,
     * hides non-matching rows on each refresh and supplies getContasFiltradas for the totals while
     * the user types.
     */
    private ContaPagarReceberFilter filtro = new ContaPagarReceberFilter();
    /**
     * Single view model used for the list query, for loading each selected row's ContaPagarReceber
     * by id, for interest calculations and for cancelling, extract and boleto validation.
     */
    private ContaPagarReceberViewModel viewModel = new ContaPagarReceberViewModel();
    /**
     * Period bounds captured by setarData at the start of every search; both must be non-null,
     * otherwise buscarPorPeriodo reports an error and does not query.
     */
    private Date dataInicial;
    private Date dataFinal;
    private DateChooserComboAdapter dtFinal;
    private DateChooserComboAdapter dtInicial;
    private MenuItem mntmBaixar;
    private MenuItem mntmConsultarDocOrigem;
    private MenuItem mntmExcluirConta;
    private MenuItem mntmGerarComprovanteParcelas;
    private TableViewer tvTodas;
    private Text txtCliente;
    private Text txtFiltro;
    private Text txtSaldo;
    private Text txtTotalAPagar;
    private Text txtTotalAReceber;
    private Text txtTotalReceberComJuros;
    private Text txtTotalPagarComJuros;
    private Text txtSaldoComJuros;
    private Label lblSaldo;
    private Label lblSaldoComJuros;
    private Composite cmpSaldo;
    private Composite cmpSaldoJuros;

    /**
     * Only the toolbar action is created here; the widgets come later, in createPartControl. The
     * action must not run before then, because atualizaContasPeriodo reads the radio buttons and
     * the Ignorar datas box directly.
     */
    public ContasReceberCrediarioView() {
        createActions();
    }

    /**
     * Create the actions
     */
    private void createActions() {
        // Toolbar refresh. It reloads with the current cliente field, so an active client filter
        // survives the refresh.
        actionAtualizar = new Action("Atualizar") {
            @Override
            public void run() {
                buscarPorPeriodo(cliente);
            }
        };
        actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
    }

    /**
     * Create contents of the view part
     *
     * @param parent
     */
    @Override
    @SuppressWarnings({"LocalVariableHidesMemberVariable", "CallToThreadDumpStack"})
    public void createPartControl(Composite parent) {
        // The form body below uses a three-column grid. The filter section and the table each span
        // all three columns, and the two totals sections plus a trailing filler label take one
        // column each.
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        final Form frmContasAPagarreceber = formToolkit.createForm(container);
        frmContasAPagarreceber.setImage(ResourceManager.getPluginImage("contaPagarReceber/crediario32.png"));
        formToolkit.paintBordersFor(frmContasAPagarreceber);
        frmContasAPagarreceber.setText("Consultar contas crediário");
        frmContasAPagarreceber.getBody().setLayout(new GridLayout(3, false));

        // TWISTIE makes the filter section collapsible; it starts expanded so the date fields and
        // the client box are visible on first open.
        final Section sctnFiltro = formToolkit.createSection(frmContasAPagarreceber.getBody(), Section.TWISTIE | Section.TITLE_BAR);
        sctnFiltro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
        formToolkit.paintBordersFor(sctnFiltro);
        sctnFiltro.setText("Filtros");
        sctnFiltro.setExpanded(true);

        final Composite compositeFiltro = formToolkit.createComposite(sctnFiltro, SWT.NONE);
        formToolkit.paintBordersFor(compositeFiltro);
        sctnFiltro.setClient(compositeFiltro);
        // Seven-column grid filled left to right. Row one is De, Até, filler, Cliente/Fornecedor,
        // filler, the Tipo group and a filler. Row two is the two date choosers, search, client
        // box, clear button, the Tipo group's second row and Ignorar datas. Row three is the
        // six-column free-text box and a filler. Adding or removing a child shifts every later
        // control one cell.
        compositeFiltro.setLayout(new GridLayout(7, false));

        final Label lblDe = new Label(compositeFiltro, SWT.NONE);
        lblDe.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        formToolkit.adapt(lblDe, true, true);
        lblDe.setText("De");

        final Label lblAt = new Label(compositeFiltro, SWT.NONE);
        lblAt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        formToolkit.adapt(lblAt, true, true);
        lblAt.setText("Até");
        new Label(compositeFiltro, SWT.NONE);

        final Label lblClientefornecedor = new Label(compositeFiltro, SWT.NONE);
        lblClientefornecedor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        formToolkit.adapt(lblClientefornecedor, true, true);
        lblClientefornecedor.setText("Cliente/Fornecedor");

        new Label(compositeFiltro, SWT.NONE);

        // Spans two rows, so it sits beside both the headings row and the input row, and the empty
        // cell it leaves in row two is what puts Ignorar datas in the last column.
        final Group grpTipo = new Group(compositeFiltro, SWT.NONE);
        grpTipo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        grpTipo.setLayout(new GridLayout(3, false));
        grpTipo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 2));
        grpTipo.setText("Tipo");
        formToolkit.adapt(grpTipo);
        formToolkit.paintBordersFor(grpTipo);

        // Each Tipo radio reloads with the current client. SWT also sends a selection event to the
        // radio that loses selection, so one switch can trigger two reloads, and the second read
        // sees the new state.
        final Button btnTodas = new Button(grpTipo, SWT.RADIO);
        btnTodas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        btnTodas.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                buscarPorPeriodo(cliente);
            }

        });
        // Todas starts selected. atualizaContasPeriodo falls back to TODAS whenever neither of the
        // other two radios is selected, which is why this button needs no field.
        btnTodas.setSelection(true);
        formToolkit.adapt(btnTodas, true, true);
        btnTodas.setText(TODAS);
        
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

        // Mapped to VINCENDAS in atualizaContasPeriodo; the table's yellow status marks the same
        // condition on the client side by comparing the due date with today.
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

        new Label(compositeFiltro, SWT.NONE);
        // Start and end date pickers; setarData reads their values on every search, and the INICIO
        // and FIM kinds are passed to the adapter for each end of the period.
        dtInicial = new DateChooserComboAdapter(compositeFiltro, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);
        dtInicial.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        dtInicial.getControl().setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        final GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdDtInicial.widthHint = 94;
        dtInicial.setLayoutData(gdDtInicial);
        formToolkit.adapt(dtInicial);
        formToolkit.paintBordersFor(dtInicial);

        dtFinal = new DateChooserComboAdapter(compositeFiltro, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
        dtFinal.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        dtFinal.getControl().setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        final GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdDtFinal.widthHint = 94;
        dtFinal.setLayoutData(gdDtFinal);
        formToolkit.adapt(dtFinal);
        formToolkit.paintBordersFor(dtFinal);

        // Explicit search button; runs the same reload as the radios, using the current client and
        // whatever dates are in the pickers.
        final Button btnBuscar = new Button(compositeFiltro, SWT.NONE);
        btnBuscar.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        btnBuscar.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                buscarPorPeriodo(cliente);
            }
        });
        btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnBuscar, true, true);

        // Search-style field, so the platform can draw a cancel icon; clicking it raises a
        // selection event with detail ICON_CANCEL, handled further down.
        txtCliente = new Text(compositeFiltro, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
        txtCliente.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        txtCliente.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                if (mapCliente.containsKey(txtCliente.getText())) {
                    ativarIgnorarDatas(true);
                    cliente = new ClienteFornecedorService().find(mapCliente.get(txtCliente.getText()));
                    buscarPorPeriodo(cliente);
                } else {
                    ativarIgnorarDatas(false);
                    cliente = null;
                    buscarPorPeriodo();
                }
            }
        });
        // Clicking the cancel icon clears the field. This handler mirrors the no-match branch
        // above, so the date restriction and the all-clients list come back together.
        txtCliente.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clique no ícone de cancelar do campo de busca
                if (e.detail == SWT.ICON_CANCEL) {
                    ativarIgnorarDatas(false);
                    cliente = null;
                    buscarPorPeriodo();
                }
            }
        });
        final GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtCliente.widthHint = 322;
        txtCliente.setLayoutData(gdTxtCliente);
        formToolkit.adapt(txtCliente, true, true);

        //Auto complete para em txtCliente.
        new SimpleAutoComplete(txtCliente, new ClienteFornecedorService().getCliForAutoComplete());
        // Clear button. It empties the box, drops the client filter and reloads all clients;
        // cliente is set to null first because buscarPorPeriodo() does not touch the field.
        final Button btnLimparCliente = new Button(compositeFiltro, SWT.NONE);
        btnLimparCliente.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        btnLimparCliente.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                txtCliente.setText("");
                cliente = null;
                buscarPorPeriodo();
            }
        });
        formToolkit.adapt(btnLimparCliente, true, true);
        btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        btnLimparCliente.setText("");

        // Disabled at start, and only ativarIgnorarDatas enables it, when a typed client is
        // recognised. While checked, atualizaContasPeriodo passes null for both dates, so the
        // query is not limited by the pickers.
        btnIgnorarDatas = new Button(compositeFiltro, SWT.CHECK);
        btnIgnorarDatas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        formToolkit.adapt(btnIgnorarDatas, true, true);
        btnIgnorarDatas.setText("Ignorar datas");
        btnIgnorarDatas.setEnabled(false);
        btnIgnorarDatas.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                buscarPorPeriodo(cliente);
            }
        });

        // Free-text filter spanning six columns. Unlike the other controls it never queries the
        // database; it only narrows the rows already loaded.
        txtFiltro = new Text(compositeFiltro, SWT.BORDER);
        txtFiltro.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        txtFiltro.setMessage("Filtro de busca...");
        final GridData gdtxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1);
        gdtxtFiltro.widthHint = 350;
        txtFiltro.setLayoutData(gdtxtFiltro);
        txtFiltro.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                filtro.setSearchText(txtFiltro.getText());
                refreshAll();
                setTotalizadorContas(filtro.getContasFiltradas());
            }
        });
        formToolkit.adapt(txtFiltro, true, true);
        new Label(compositeFiltro, SWT.NONE);

        // Single-column holder for the table; it grabs the remaining vertical space so the table
        // grows with the view.
        final Composite composite = new Composite(frmContasAPagarreceber.getBody(), SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);

        // MULTI selection lets the settle, cancel, promissory, extract, boleto and receipt actions
        // work on several rows at once.
        tvTodas = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        criaTabela(tvTodas);

        // Plain totals panel. Its three cells show the receivable total, the payable total and
        // their difference, as filled in by setTotalizadorContas.
        final Section sctnTotalizador = formToolkit.createSection(frmContasAPagarreceber.getBody(), Section.TITLE_BAR);
        sctnTotalizador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnTotalizador);
        sctnTotalizador.setText("Totalizador");

        final Composite compositeTotalizador = formToolkit.createComposite(sctnTotalizador, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalizador);
        sctnTotalizador.setClient(compositeTotalizador);
        compositeTotalizador.setLayout(new GridLayout(3, false));

        // Receivable cell in dark green with white text; the fixed width hints keep the three
        // cells the same size.
        final Composite cmpTotalReceber = new Composite(compositeTotalizador, SWT.NONE);
        final GridData gd_cmpTotalReceber = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_cmpTotalReceber.widthHint = 190;
        cmpTotalReceber.setLayoutData(gd_cmpTotalReceber);
        formToolkit.adapt(cmpTotalReceber);
        formToolkit.paintBordersFor(cmpTotalReceber);
        cmpTotalReceber.setLayout(new GridLayout(1, false));
        cmpTotalReceber.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        cmpTotalReceber.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        cmpTotalReceber.setForeground(SWTResourceManager.getColor(255, 255, 255));

        final Label lblTotalAReceber = new Label(cmpTotalReceber, SWT.NONE);
        lblTotalAReceber.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        lblTotalAReceber.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        formToolkit.adapt(lblTotalAReceber, true, true);
        lblTotalAReceber.setText("Total a receber:");
        lblTotalAReceber.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        lblTotalAReceber.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        lblTotalAReceber.setForeground(SWTResourceManager.getColor(255, 255, 255));

        txtTotalAReceber = new Text(cmpTotalReceber, SWT.RIGHT);
        txtTotalAReceber.setEditable(false);
        txtTotalAReceber.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        txtTotalAReceber.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
        formToolkit.adapt(txtTotalAReceber, true, true);
        txtTotalAReceber.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        txtTotalAReceber.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        txtTotalAReceber.setForeground(SWTResourceManager.getColor(255, 255, 255));

        // Payable cell in RGB 255,99,71 with white text.
        final Composite cmpTotalPagar = new Composite(compositeTotalizador, SWT.NONE);
        final GridData gd_cmpTotalPagar = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_cmpTotalPagar.widthHint = 190;
        cmpTotalPagar.setLayoutData(gd_cmpTotalPagar);
        formToolkit.adapt(cmpTotalPagar);
        formToolkit.paintBordersFor(cmpTotalPagar);
        cmpTotalPagar.setLayout(new GridLayout(1, false));
        cmpTotalPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
        cmpTotalPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
        cmpTotalPagar.setForeground(SWTResourceManager.getColor(255, 255, 255));

        final Label lblTotalAPagar = new Label(cmpTotalPagar, SWT.NONE);
        lblTotalAPagar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        lblTotalAPagar.setText("Total a pagar:");
        lblTotalAPagar.setForeground(SWTResourceManager.getColor(255, 255, 255));
        lblTotalAPagar.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        lblTotalAPagar.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        formToolkit.adapt(lblTotalAPagar, true, true);
        lblTotalAPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
        lblTotalAPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
        lblTotalAPagar.setForeground(SWTResourceManager.getColor(255, 255, 255));

        txtTotalAPagar = new Text(cmpTotalPagar, SWT.RIGHT);
        txtTotalAPagar.setEditable(false);
        txtTotalAPagar.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
        txtTotalAPagar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtTotalAPagar, true, true);
        txtTotalAPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
        txtTotalAPagar.setBackground(SWTResourceManager.getColor(255, 99, 71));
        txtTotalAPagar.setForeground(SWTResourceManager.getColor(255, 255, 255));

        // Balance cell gets no background here. setTotalizadorContas paints it on every
        // calculation, red when negative and otherwise with system colour 36.
        cmpSaldo = new Composite(compositeTotalizador, SWT.NONE);
        final GridData gd_cmpSaldo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_cmpSaldo.widthHint = 190;
        cmpSaldo.setLayoutData(gd_cmpSaldo);
        formToolkit.adapt(cmpSaldo);
        formToolkit.paintBordersFor(cmpSaldo);
        cmpSaldo.setLayout(new GridLayout(1, false));
        cmpSaldo.setForeground(SWTResourceManager.getColor(255, 255, 255));

        lblSaldo = new Label(cmpSaldo, SWT.NONE);
        lblSaldo.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        lblSaldo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(lblSaldo, true, true);
        lblSaldo.setText("Saldo:");
        lblSaldo.setForeground(SWTResourceManager.getColor(255, 255, 255));

        txtSaldo = new Text(cmpSaldo, SWT.RIGHT);
        txtSaldo.setEditable(false);
        txtSaldo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtSaldo.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
        formToolkit.adapt(txtSaldo, true, true);
        txtSaldo.setForeground(SWTResourceManager.getColor(255, 255, 255));

        // With-interest panel laid out like the plain one. Its values come from
        // setTotalizadorContasComJuros, which reads index 8 of each row.
        final Section sctnTotalizadorComJuros = formToolkit.createSection(frmContasAPagarreceber.getBody(), Section.TITLE_BAR);
        sctnTotalizadorComJuros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnTotalizadorComJuros);
        sctnTotalizadorComJuros.setText("Totalizador com juros");

        final Composite compositeTotalizadorComJuros = formToolkit.createComposite(sctnTotalizadorComJuros, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalizadorComJuros);
        sctnTotalizadorComJuros.setClient(compositeTotalizadorComJuros);
        compositeTotalizadorComJuros.setLayout(new GridLayout(3, false));

        final Composite cmpTotalReceberJuros = new Composite(compositeTotalizadorComJuros, SWT.NONE);
        final GridData gd_cmpTotalReceberJuros = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_cmpTotalReceberJuros.widthHint = 190;
        cmpTotalReceberJuros.setLayoutData(gd_cmpTotalReceberJuros);
        formToolkit.adapt(cmpTotalReceberJuros);
        formToolkit.paintBordersFor(cmpTotalReceberJuros);
        cmpTotalReceberJuros.setLayout(new GridLayout(1, false));
        cmpTotalReceberJuros.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        cmpTotalReceberJuros.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        cmpTotalReceberJuros.setForeground(SWTResourceManager.getColor(255, 255, 255));

        final Label lblTotalAReceberComJuros = new Label(cmpTotalReceberJuros, SWT.NONE);
        lblTotalAReceberComJuros.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        lblTotalAReceberComJuros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(lblTotalAReceberComJuros, true, true);
        lblTotalAReceberComJuros.setText("Total a receber:");
        lblTotalAReceberComJuros.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        lblTotalAReceberComJuros.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        lblTotalAReceberComJuros.setForeground(SWTResourceManager.getColor(255, 255, 255));

        txtTotalReceberComJuros = new Text(cmpTotalReceberJuros, SWT.RIGHT);
        txtTotalReceberComJuros.setEditable(false);
        txtTotalReceberComJuros.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
        txtTotalReceberComJuros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtTotalReceberComJuros, true, true);
        txtTotalReceberComJuros.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        txtTotalReceberComJuros.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        txtTotalReceberComJuros.setForeground(SWTResourceManager.getColor(255, 255, 255));

        final Composite cmpTotalPagarJuros = new Composite(compositeTotalizadorComJuros, SWT.NONE);
        final GridData gd_cmpTotalPagarJuros = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_cmpTotalPagarJuros.widthHint = 190;
        cmpTotalPagarJuros.setLayoutData(gd_cmpTotalPagarJuros);
        formToolkit.adapt(cmpTotalPagarJuros);
        formToolkit.paintBordersFor(cmpTotalPagarJuros);
        cmpTotalPagarJuros.setLayout(new GridLayout(1, false));
        cmpTotalPagarJuros.setBackground(SWTResourceManager.getColor(255, 99, 71));
        cmpTotalPagarJuros.setBackground(SWTResourceManager.getColor(255, 99, 71));
        cmpTotalPagarJuros.setForeground(SWTResourceManager.getColor(255, 255, 255));

        final Label lblTotalAPagarComJuros = new Label(cmpTotalPagarJuros, SWT.NONE);
        lblTotalAPagarComJuros.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        lblTotalAPagarComJuros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTotalAPagarComJuros, true, true);
        lblTotalAPagarComJuros.setText("Total a pagar:");
        lblTotalAPagarComJuros.setBackground(SWTResourceManager.getColor(255, 99, 71));
        lblTotalAPagarComJuros.setBackground(SWTResourceManager.getColor(255, 99, 71));
        lblTotalAPagarComJuros.setForeground(SWTResourceManager.getColor(255, 255, 255));

        txtTotalPagarComJuros = new Text(cmpTotalPagarJuros, SWT.RIGHT);
        txtTotalPagarComJuros.setEditable(false);
        txtTotalPagarComJuros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtTotalPagarComJuros.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
        formToolkit.adapt(txtTotalPagarComJuros, true, true);
        txtTotalPagarComJuros.setBackground(SWTResourceManager.getColor(255, 99, 71));
        txtTotalPagarComJuros.setBackground(SWTResourceManager.getColor(255, 99, 71));
        txtTotalPagarComJuros.setForeground(SWTResourceManager.getColor(255, 255, 255));

        // Like cmpSaldo, the balance background here is left for setTotalizadorContasComJuros to
        // set after each sum.
        cmpSaldoJuros = new Composite(compositeTotalizadorComJuros, SWT.NONE);
        final GridData gd_cmpSaldoJuros = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_cmpSaldoJuros.widthHint = 190;
        cmpSaldoJuros.setLayoutData(gd_cmpSaldoJuros);
        formToolkit.adapt(cmpSaldoJuros);
        formToolkit.paintBordersFor(cmpSaldoJuros);
        cmpSaldoJuros.setLayout(new GridLayout(1, false));
        cmpSaldoJuros.setForeground(SWTResourceManager.getColor(255, 255, 255));

        lblSaldoComJuros = new Label(cmpSaldoJuros, SWT.NONE);
        lblSaldoComJuros.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        lblSaldoComJuros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(lblSaldoComJuros, true, true);
        lblSaldoComJuros.setText("Saldo:");
        lblSaldoComJuros.setForeground(SWTResourceManager.getColor(255, 255, 255));

        txtSaldoComJuros = new Text(cmpSaldoJuros, SWT.RIGHT);
        txtSaldoComJuros.setEditable(false);
        txtSaldoComJuros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtSaldoComJuros.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
        formToolkit.adapt(txtSaldoComJuros, true, true);
        txtSaldoComJuros.setForeground(SWTResourceManager.getColor(255, 255, 255));

        // Filler for the third column of the body row that holds the two totals sections.
        new Label(frmContasAPagarreceber.getBody(), SWT.NONE);

        // update(true) forces the form toolbar to rebuild, so the action added just above appears.
        frmContasAPagarreceber.getToolBarManager().add(actionAtualizar);
        frmContasAPagarreceber.getToolBarManager().update(true);

        // Initial load with no client filter. It needs every control above to exist, because the
        // reload reads the radios and Ignorar datas.
        buscarPorPeriodo();
    }

    /**
     * Sums index 7 into the receivable or payable total depending on the code at index 2, then
     * shows the totals and balance. A null list returns at once and leaves the previous figures on
     * screen. Rows whose code matches neither enum value are skipped.
     */
    private void setTotalizadorContas(List<Object[]> contasFiltrada) {
        BigDecimal totalReceber = BigDecimal.ZERO;
        BigDecimal totalPagar = BigDecimal.ZERO;
        BigDecimal vlProvisionado = BigDecimal.ZERO;

        //Calcular e exibir os totais para Todas
        if (contasFiltrada == null) {
            return;
        }
        for (Object[] contaPagarReceber : contasFiltrada) {

            //Calcula o total a pagar
            if (contaPagarReceber[2].equals(PagarReceberEnum.PAGAR.getCodigo())) {
                // The row value is turned into BigDecimal through its text form, which keeps
                // decimals exact; a counted row with null at index 7 makes toString fail.
                totalPagar = totalPagar.add(new BigDecimal(contaPagarReceber[7].toString()));

                //Calcula o total a receber
            } else if (contaPagarReceber[2].equals(PagarReceberEnum.RECEBER.getCodigo())) {
                totalReceber = totalReceber.add(new BigDecimal(contaPagarReceber[7].toString()));
            }
        }
        // Balance is receivable minus payable. For example, receivables of 100.00 and 50.00 with
        // one payable of 30.00 give 150.00 − 30.00 = 120.00; a payable of 200.00 instead gives
        // −50.00.
        vlProvisionado = totalReceber.subtract(totalPagar);

        if (txtTotalAReceber != null && txtTotalAPagar != null && txtSaldo != null) {
            //Exibe os valores na tela
            txtTotalAReceber.setText(NumberFormat.getCurrencyInstance().format(totalReceber));
            txtTotalAPagar.setText(NumberFormat.getCurrencyInstance().format(totalPagar));
            txtSaldo.setText(NumberFormat.getCurrencyInstance().format(vlProvisionado));
        }

        // Only a strictly negative balance turns red. A balance of exactly 0.00 compares as 0, not
        // below 0, so it gets system colour 36 like a positive one.
        if (vlProvisionado.compareTo(BigDecimal.ZERO) < 0) {
            if (cmpSaldo != null && lblSaldo != null && txtSaldo != null) {
                cmpSaldo.setBackground(SWTResourceManager.getColor(230, 13, 28));
                lblSaldo.setBackground(SWTResourceManager.getColor(230, 13, 28));
                txtSaldo.setBackground(SWTResourceManager.getColor(230, 13, 28));
            }
        } else {
            if (cmpSaldo != null && lblSaldo != null && txtSaldo != null) {
                cmpSaldo.setBackground(SWTResourceManager.getColor(36));
                lblSaldo.setBackground(SWTResourceManager.getColor(36));
                txtSaldo.setBackground(SWTResourceManager.getColor(36));
            }
        }
    }

    /**
     * Same calculation as setTotalizadorContas, but on index 8. Each row is first passed to
     * calcularJuros, and a null list again leaves the panel as it was.
     */
    private void setTotalizadorContasComJuros(List<Object[]> contasFiltrada) {
        BigDecimal totalReceberComJuros = BigDecimal.ZERO;
        BigDecimal totalPagarComJuros = BigDecimal.ZERO;
        BigDecimal vlProvisionadoComJuros = BigDecimal.ZERO;

        if (contasFiltrada == null) {
            return;
        }
        for (Object[] contaPagarReceberComJuros : contasFiltrada) {
            // Runs for each row before index 8 is read. The arrays passed in are the same ones the
            // table displays, so any change calcularJuros makes to a row also shows in the grid.
            viewModel.calcularJuros(contaPagarReceberComJuros);
            //Calcular e exibir os totais com juros para Todas            
            //Calcula o total a pagar com juros
            if (contaPagarReceberComJuros[2].equals(PagarReceberEnum.PAGAR.getCodigo())) {
                totalPagarComJuros = totalPagarComJuros.add(new BigDecimal(contaPagarReceberComJuros[8].toString()));

                //Calcula o total a receber com juros
            } else if (contaPagarReceberComJuros[2].equals(PagarReceberEnum.RECEBER.getCodigo()) && contaPagarReceberComJuros[8] != null) {
                totalReceberComJuros = totalReceberComJuros.add(new BigDecimal(contaPagarReceberComJuros[8].toString()));
            }
        }
        vlProvisionadoComJuros = totalReceberComJuros.subtract(totalPagarComJuros);

        //Exibe os valores na tela
        if (txtTotalReceberComJuros != null) {
            txtTotalReceberComJuros.setText(NumberFormat.getCurrencyInstance().format(totalReceberComJuros));
        }
        if (txtTotalPagarComJuros != null) {
            txtTotalPagarComJuros.setText(NumberFormat.getCurrencyInstance().format(totalPagarComJuros));
        }
        if (txtSaldoComJuros != null) {
            txtSaldoComJuros.setText(NumberFormat.getCurrencyInstance().format(vlProvisionadoComJuros));
        }

        if (vlProvisionadoComJuros.compareTo(BigDecimal.ZERO) < 0) {
            if (cmpSaldoJuros != null && lblSaldoComJuros != null && txtSaldoComJuros != null) {
                cmpSaldoJuros.setBackground(SWTResourceManager.getColor(230, 13, 28));
                lblSaldoComJuros.setBackground(SWTResourceManager.getColor(230, 13, 28));
                txtSaldoComJuros.setBackground(SWTResourceManager.getColor(230, 13, 28));
            }
        } else {
            if (cmpSaldoJuros != null && lblSaldoComJuros != null && txtSaldoComJuros != null) {
                cmpSaldoJuros.setBackground(SWTResourceManager.getColor(36));
                lblSaldoComJuros.setBackground(SWTResourceManager.getColor(36));
                txtSaldoComJuros.setBackground(SWTResourceManager.getColor(36));
            }
        }
    }

    /**
     * The filter key follows the radios in order of precedence: Vencem hoje, then Vencidas,
     * otherwise Todas. Checking Ignorar datas replaces both bounds with null. Both totals are
     * computed from the full result before it becomes the table input, so right after a reload the
     * panels cover every row. Later selection changes narrow the totals to the selected rows.
     */
    public void atualizaContasPeriodo(Date ini, Date fin, ClienteFornecedor cliente) {

        // This local shadows the filtro field; the field, the viewer filter, is left untouched by
        // the search.
        String filtro;
        if (btnVenceHoje.getSelection()) {
            filtro = VINCENDAS;
        } else if (btnVencidas.getSelection()) {
            filtro = VENCIDAS;
        } else {
            filtro = TODAS;
        }
        List<Object[]> contasPeriodo;
        if (btnIgnorarDatas.getSelection()) {
            contasPeriodo = viewModel.getContasPagarReceberForContasProvisionadasView(null, null, filtro, cliente, FormaPagamentoEnum.CREDIARIO);
        } else {
            contasPeriodo = viewModel.getContasPagarReceberForContasProvisionadasView(ini, fin, filtro, cliente, FormaPagamentoEnum.CREDIARIO);
        }
        //totalizador
        setTotalizadorContas(contasPeriodo);

        //totalizador com juros
        setTotalizadorContasComJuros(contasPeriodo);

        // tabela
        setInputAll(contasPeriodo);
        refreshAll();
    }

    /**
     * The box is checked and enabled together; passing false also unchecks it, so an unrecognised
     * client never keeps dates ignored.
     */
    private void ativarIgnorarDatas(boolean ativar) {
        btnIgnorarDatas.setSelection(ativar);
        btnIgnorarDatas.setEnabled(ativar);
    }

    /**
     * Searches without a client, but leaves the cliente field as it is. Callers that want the
     * filter gone must clear the field themselves, as the key, cancel and clear handlers do.
     */
    public void buscarPorPeriodo() {
        buscarPorPeriodo(null);
    }

    /**
     * Captures the dates first. A search only runs when both bounds are set; otherwise it shows a
     * warning toast and leaves the table and totals as they were.
     */
    public void buscarPorPeriodo(ClienteFornecedor cliente) {

        setarData();
        if (dataInicial != null && dataFinal != null) {
            atualizaContasPeriodo(dataInicial, dataFinal, cliente);
        } else {
            NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para efetuar a busca!");
        }

    }

    /**
     * Falls back to the first and last day of the current month when a picker has not been created
     * yet. Once the pickers exist, their values are used as they are, so an empty picker leads to
     * the period error in buscarPorPeriodo.
     */
    private void setarData() {
        dataInicial = (dtInicial != null) ? dtInicial.getValue() : DateHelper.getPrimeiroDiaMes(new Date());
        dataFinal = (dtFinal != null) ? dtFinal.getValue() : DateHelper.getUltimoDiaMes(new Date());
    }

    /**
     * Reloads with the current client every time the view gains focus, so switching back to it
     * refreshes the list.
     */
    @Override
    public void setFocus() {
        buscarPorPeriodo(cliente);
    }

    /**
     * Builds the table and menus on a viewer owned elsewhere, then points this object's fields at
     * the caller's widgets. From then on, refreshAll, setInputAll, setarData and
     * atualizaContasPeriodo work against those widgets. The table must be built first, since its
     * listeners capture tv itself, while the reload methods go through tvTodas. The with-interest
     * fields are not passed in, so the null checks in that totals method skip them.
     */
    public void criaTabela(TableViewer tv, final Text txtTotalAPagar, final Text txtTotalAReceber, final Text txtSaldo,
            final Button vencemHj, final Button vencidas, Button ignorarDatas, DateChooserComboAdapter dtFinal, DateChooserComboAdapter dtInicial) {

        criaTabela(tv);
        tvTodas = tv;
        this.txtTotalAPagar = txtTotalAPagar;
        this.txtTotalAReceber = txtTotalAReceber;
        this.txtSaldo = txtSaldo;
        btnVenceHoje = vencemHj;
        btnVencidas = vencidas;
        btnIgnorarDatas = ignorarDatas;
        this.dtFinal = dtFinal;
        this.dtInicial = dtInicial;

    }

    /**
     * Wires the selection and double-click listeners, the shared filter and an array content
     * provider, then adds fifteen columns and the context menu. Every data column pairs a sorter
     * with a label provider whose text colour comes from getColorVencto, so all of a row's text
     * shares its due-date colour.
     */
    @SuppressWarnings("CallToThreadDumpStack")
    public void criaTabela(final TableViewer tv) {
        tv.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                List<Object[]> contasSelecionadas = SelectionHelper.getObjects(tv.getSelection());
                setTotalizadorContas(contasSelecionadas);
                setTotalizadorContasComJuros(contasSelecionadas);
                mntmBaixar.setEnabled(!BloqueioSistemaHelper.isSistemaBloquado());
                mntmExcluirConta.setEnabled(!BloqueioSistemaHelper.isSistemaBloquado());
                // Enabled only when exactly one row is selected, its index 11 is non-null and it
                // is not the text Outros; a single row with Outros leaves the item greyed out.
                mntmConsultarDocOrigem.setEnabled(contasSelecionadas != null && contasSelecionadas.size() == 1 && contasSelecionadas.get(0)[11] != null && !contasSelecionadas.get(0)[11].equals("Outros"));
                // Only the first selected row's index 23 is checked, so a multi-row selection is
                // judged by whichever row the selection lists first.
                mntmGerarComprovanteParcelas.setEnabled(contasSelecionadas != null && !contasSelecionadas.isEmpty() && contasSelecionadas.get(0)[23] != null);
            }
        });

        tv.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());

                if (objects.isEmpty()) {
                    return;
                } else if (objects.size() > 1) {
                    NotifierHelper.notifyWarn("Atenção!", "Selecione apenas uma conta para editar");
                    return;
                }

                // The size check above guarantees one row, so getObject here is that row; index 0
                // is the account id, loaded fresh through the view model.
                Object[] selection = (Object[]) SelectionHelper.getObject(tv.getSelection());
                ContaPagarReceber contaSelecionada = viewModel.find(Long.valueOf(selection[0].toString()));

                if (contaSelecionada == null) {
                    return;
                }

                try {
                    new LancamentoProvisaoContaDialog(contaSelecionada).open();
                    buscarPorPeriodo(cliente);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    MessageHelper.openErrorStatus("Não pode abrir tela de contas pagar/receber", e.toString(), ExceptionHelper.getStackTrace(e));
                }

            }
        });

        // para filtrar
        tv.addFilter(filtro);
        // With ArrayContentProvider, the List<Object[]> given to setInput becomes one table row
        // per array.
        tv.setContentProvider(ArrayContentProvider.getInstance());

        final Table tableProvisao = tv.getTable();
        tableProvisao.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        tableProvisao.setLinesVisible(true);
        tableProvisao.setHeaderVisible(true);
        final GridData gd_tableProvisao = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        gd_tableProvisao.widthHint = 1321;
        tableProvisao.setLayoutData(gd_tableProvisao);
        formToolkit.paintBordersFor(tableProvisao);

        // Coluna do status (vencida, vencer, vencendo hoje, ...)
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
                }

                try {
                    // The text of index 4 is parsed with the pattern yyyy-MM-dd, which only has to
                    // match at the start of the text. Overdue is tested before due today, and both
                    // compare whole days.
                    if (isVencida(new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString()))) {
                        // vencida
                        return ICON_BOLA_VERMELHA;
                    } else if (isVencendo(new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString()))) {
                        // vence hoje
                        return ICON_BOLA_AMARELA;
                    }
                } catch (ParseException e) {
                    // A due date that cannot be parsed is printed to the error stream and shown
                    // with the blue icon, the same as a future due date.
                    e.printStackTrace();
                }

                // a vencer
                return ICON_BOLA_AZUL;
            }

        });
        tcStatus.setText("");

        TableViewerColumn tvcNumeroDocumento = new TableViewerColumn(tv, SWT.NONE);
        // Each TableViewerColumnSorter makes its header clickable and sorts by what getValue
        // returns for a row.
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
                if (obj[1] != null) {
                    return obj[1].toString();
                }
                return "";
            }

            @Override
            public Color getForeground(Object element) {
                return getColorVencto((Object[]) element);
            }
        });
        TableColumn tblclmnNrDocumento = tvcNumeroDocumento.getColumn();
        tblclmnNrDocumento.setWidth(58);
        tblclmnNrDocumento.setText("Número");

        TableViewerColumn tvcGrupo = new TableViewerColumn(tv, SWT.NONE);
        new TableViewerColumnSorter(tvcGrupo) {

            @Override
            protected Object getValue(Object o) {
                Object[] obj = (Object[]) o;
                if (obj[3] != null) {
                    return obj[3].toString();
                }
                return "";
            }
        };
        tvcGrupo.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[3] != null) {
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
        new TableViewerColumnSorter(tvcVencimento) {

            @Override
            protected Object getValue(Object o) {
                Object[] obj = (Object[]) o;
                if (obj[4] != null) {
                    try {
                        // Sorts by the parsed date rather than by its text; a missing or
                        // unparsable value sorts as null, and a parse failure is logged.
                        return new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString());
                    } catch (ParseException e) {
                        log.error("Ocorreu um erro ao ordenar a data de venciumento", e);
                        return null;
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
                    // DateFormat.format(Object) only accepts a Date or a Number, so this label
                    // expects index 4 to hold one. The sorter, the status icon and the colour work
                    // from its text form instead.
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

        TableViewerColumn tvcClifor = new TableViewerColumn(tv, SWT.NONE);
        new TableViewerColumnSorter(tvcClifor) {

            @Override
            protected Object getValue(Object o) {
                Object[] obj = (Object[]) o;
                // Index 24 holds the client or supplier name shown in this column; nulls sort and
                // display as empty text.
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
        tblclmnClifor.setWidth(180);
        tblclmnClifor.setText("Cliente/Fornecedor");

        TableViewerColumn tvcValor = new TableViewerColumn(tv, SWT.NONE);
        new TableViewerColumnSorter(tvcValor) {

            @Override
            protected Object getValue(Object o) {
                Object[] obj = (Object[]) o;
                if (obj[7] != null) {
                    // Sorting uses BigDecimal so amounts compare by value; as text, 100.00 would
                    // sort before 9.00.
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
                // Sorts by the raw value at index 8, while the text below comes from
                // calcularJurosMultaDesconto. The totals panel sums index 8 after calcularJuros.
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
                if (obj[8] != null) {
                    // The label is only computed when index 8 is non-null; a row without it shows
                    // an empty cell instead of a computed amount.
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
        tblclmnParcela.setText("Nº Parcela");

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
        tblclmnNatureza.setWidth(140);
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
                }
                return "";
            }

            @Override
            public Color getForeground(Object element) {
                return getColorVencto((Object[]) element);
            }
        });
        TableColumn tblclmnNumNfe = tvcNumNfe.getColumn();
        tblclmnNumNfe.setWidth(60);
        tblclmnNumNfe.setText("Nº Doc Origem");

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
                    // Shown with a Doc.: prefix, while the sorter orders by the raw value without
                    // the prefix.
                    return "Doc.: " + obj[13].toString();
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
        tblclmnContaOrigem.setText("Origem Reparcelamento");

        TableViewerColumn tvcDtEmissao = new TableViewerColumn(tv, SWT.NONE);
        new TableViewerColumnSorter(tvcDtEmissao) {

            @Override
            protected Object getValue(Object o) {
                Object[] obj = (Object[]) o;
                if (obj[14] != null) {
                    try {
                        return new SimpleDateFormat("yyyy-MM-dd").parse(obj[14].toString());
                    } catch (ParseException e) {
                        log.error("Ocorreu um erro ao ordenar a data de venciumento", e);
                    }
                }
                // A null or unparsable emission date sorts as the current moment, unlike the
                // due-date sorter, which returns null.
                return new Date();
            }
        };
        tvcDtEmissao.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[14] != null) {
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
        tblclmnDtEmissao.setText("Data Emissão");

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
                if (obj[15] != null) {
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

        // Right-click menu for the table. Most of its items rebuild the selection as
        // ContaPagarReceber entities by id, skipping ids the view model cannot find.
        Menu menu = new Menu(tableProvisao);
        tableProvisao.setMenu(menu);

        mntmBaixar = new MenuItem(menu, SWT.NONE);
        mntmBaixar.setImage(ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"));
        mntmBaixar.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Settling requires an open cash register; abrirCaixa shows the given message, and
                // when it returns false nothing else happens.
                if (!CaixaHelper.abrirCaixa("Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")) {
                    return;
                }

                List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());

                if (objects.isEmpty()) {
                    return;
                }
                List<ContaPagarReceber> contas = Lists.newArrayList();
                for (Object[] obj : objects) {
                    ContaPagarReceber conta = viewModel.find(Long.valueOf(obj[0].toString()));
                    if (conta != null) {
                        contas.add(conta);
                    }
                }

                // Validation flags. The multi-account rules only apply when more than one account
                // is being settled; client and type equality is checked for every pair.
                boolean clienteFornecedorOK = true;
                boolean tipoContaOK = true;
                boolean duplicatasOK = true;
                boolean contaOrigemReparcelamento = false;
                for (ContaPagarReceber contasPagarReceber : contas) {
                    // With two or more accounts, the first one found linked to a duplicata or to a
                    // reparcelamento origin sets its flag and stops the outer loop, so later pairs
                    // are not compared.
                    if (contas.size() > 1 && contasPagarReceber.getDuplicataNota() != null) {
                        duplicatasOK = false;
                        break;
                    } else if (contas.size() > 1 && contasPagarReceber.getContaOrigemReparcelamento() != null) {
                        contaOrigemReparcelamento = true;
                        break;
                    }

                    // Compares this account with every account in the list. A break here only
                    // leaves the inner loop, and the outer loop goes on. An account with a null
                    // client or type is skipped as the compared side, but when the reference
                    // account has a null client, any other non-null client is a mismatch.
                    for (ContaPagarReceber conta : contas) {
                        if (conta.getClienteFornecedor() != null && !conta.getClienteFornecedor().equals(contasPagarReceber.getClienteFornecedor())) {
                            clienteFornecedorOK = false;
                            break;
                        } else if (conta.getTipo() != null && !conta.getTipo().equals(contasPagarReceber.getTipo())) {
                            tipoContaOK = false;
                            break;
                        }
                    }
                }

                // Only one warning is shown. Reparcelamento wins over client mismatch, which wins
                // over type mismatch, which wins over duplicata. For example, a two-account set
                // where the first carries a duplicata breaks before any client comparison and
                // shows the duplicata warning.
                if (contaOrigemReparcelamento) {
                    NotifierHelper.notifyWarn("Atenção!", "Não é possível agrupar uma conta oriunda de uma conta baixada.");

                } else if (!clienteFornecedorOK) {
                    NotifierHelper.notifyWarn("Atenção!", "As contas devem ser do mesmo cliente/fornecedor");

                } else if (!tipoContaOK) {
                    NotifierHelper.notifyWarn("Atenção!", "As contas devem ser do mesmo tipo de contas");

                } else if (!duplicatasOK) {
                    NotifierHelper.notifyWarn("Atenção!", "As contas relacionadas a uma duplicata somente poderá ser baixa individualmente!");

                } else if (clienteFornecedorOK && tipoContaOK && !contas.isEmpty()) {
                    // Several accounts go to the grouped settlement dialog; one goes to the
                    // single-account dialog.
                    if (contas.size() > 1) {
                        List<ContaPagarReceber> contasBaixar = Lists.newArrayList();
                        for (ContaPagarReceber contaPagarReceber : contas) {
                            // Each account is looked up again by id before the grouped dialog gets
                            // the list.
                            contasBaixar.add(viewModel.find(contaPagarReceber.getId()));
                        }
                        BaixaContaAgrupadaDialog dialog = new BaixaContaAgrupadaDialog(contasBaixar);
                        if (dialog.open() == Window.OK) {
                            buscarPorPeriodo(cliente);
                        } else {
                            // Cancelling a settlement dialog discards pending entity changes, so
                            // edits made inside the dialog are not kept.
                            EntityManagerHelper.revertChanges();
                        }
                    } else {
                        for (ContaPagarReceber contaPagarReceber : contas) {
                            BaixaContaPagarReceberDialog dialog = new BaixaContaPagarReceberDialog(contaPagarReceber);
                            if (dialog.open() == Window.OK) {
                                buscarPorPeriodo(cliente);
                            } else {
                                EntityManagerHelper.revertChanges();
                            }
                        }
                    }
                }
                // Reloads after every path, including validation warnings, so after a confirmed
                // dialog the list is reloaded twice.
                buscarPorPeriodo(cliente);
            }
        });
        mntmBaixar.setText("Baixar Conta(s)");

        mntmExcluirConta = new MenuItem(menu, SWT.NONE);
        mntmExcluirConta.setImage(ResourceManager.getPluginImage("nfe/inutilizar16.png"));
        mntmExcluirConta.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                List<Object[]> objects = SelectionHelper.getObjects(tv.getSelection());

                if (objects.isEmpty()) {
                    return;
                }

                List<ContaPagarReceber> contas = Lists.newArrayList();
                for (Object[] obj : objects) {
                    ContaPagarReceber conta = viewModel.find(Long.valueOf(obj[0].toString()));
                    if (conta != null) {
                        contas.add(conta);
                    }
                }

                boolean duplicata = false;
                // The first blocking link ends the action. The blocks are an account tied to a
                // duplicata, a credit or voucher whose status is not CANCELADO, and a boleto whose
                // bank status is not BOLETO_CANCELADO.
                for (ContaPagarReceber contaPagarReceber : contas) {
                    if (contaPagarReceber.getDuplicataNota() != null) {
                        duplicata = true;
                        NotifierHelper.notifyWarn("Atenção!", "A conta referente à duplicata só pode ser cancelada se a nota que a originou for cancelada.");
                        return;
                    } else if (contaPagarReceber.getValeCredito() != null && !contaPagarReceber.getValeCredito().getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO)) {
                        MessageHelper.openWarning("Existe um crédito de cliente ou vale-compras atrelado a esta conta, cancele-o para que as contas sejam canceladas");
                        return;
                    } else if (contaPagarReceber.getBoletoGerado() != null && !contaPagarReceber.getBoletoGerado().getSituacaoBanco().equals(SituacaoBoletoEnum.BOLETO_CANCELADO)) {
                        MessageHelper.openWarning("Existe um crédito de cliente ou vale-compras atrelado a esta conta, cancele-o para que as contas sejam canceladas");
                        return;
                    }
                }

                // Asks for confirmation only after every selected account passed the checks above.
                if (!duplicata && MessageHelper.openQuestionYesNo("Tem certeza que deseja excluir o registro?") == IDialogConstants.YES_ID) {
                    try {
                        // The logged-in user's role must allow deleting accounts; without it the
                        // action stops before any password prompt.
                        if (!UsuarioHelper.getUsuarioLogado().getPapel().isExclusaoConta()) {
                            NotifierHelper.notifyErro("Ocorreu um erro", "Usuário sem permissão");
                            return;
                        }
                        // When the company preference requires it, a password dialog must close
                        // with OK before the cancellation runs.
                        if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaCancelarConta()) {
                            SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ESTORNAR_CONTAS);
                            if (ssd.open() != Window.OK) {
                                return;
                            }
                        }
                        // Cancels the whole selection in one call, with null as the second
                        // argument; any exception is shown as a warning and printed, and the list
                        // is reloaded afterwards either way.
                        viewModel.cancelarContas(contas, null);
                        NotifierHelper.notifySuccess("Provisão excluída", "A provisão de conta foi excluída com sucesso!");
                    } catch (Exception ex) {
                        NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao excluir provisao de conta \n" + ex);
                        System.err.println(ex);
                    }
                }

                buscarPorPeriodo(cliente);
            }
        });
        mntmExcluirConta.setText("Cancelar Conta(s)");

        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem mntmVisualizarPromissoria = new MenuItem(menu, SWT.NONE);
        mntmVisualizarPromissoria.setImage(ResourceManager.getPluginImage("relatorio/report16.png"));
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
                    if (conta != null) {
                        contas.add(conta);
                    }
                }

                // Every selected account must have a client and be a receivable; the first one
                // that fails shows a warning and no document is produced.
                for (ContaPagarReceber contaPagarReceber : contas) {
                    if (contaPagarReceber.getClienteFornecedor() == null) {
                        NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar promissoria apartir de uma conta que não existe um Cliente!");
                        return;
                    }

                    if (contaPagarReceber.isPagar()) {
                        NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar promissoria de uma conta a pagar!");
                        return;
                    }
                }
                try {
                    // Custom question dialog that returns 1000 for the first button (Folha A4) and
                    // 1001 for the second (Cupom); any other result, such as Cancelar, leaves
                    // without printing.
                    int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar a promissória?", "Folha A4", ResourceManager.getPluginImage("relatorio/report16.png"),
                            "Cupom", ResourceManager.getPluginImage("impressora/impressora16.png"), "Cancelar", null);
                    ShowNotaPromissoriaCommand snpvc;
                    if (ret == 1000) {
                        snpvc = new ShowNotaPromissoriaCommand(contas, false, TipoImpressoraEnum.IMPRESSAO_A4);
                    } else if (ret == 1001) {
                        // The Cupom format needs a configured promissory printer type; without
                        // print parameters, or without that type, an error is shown instead.
                        if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() == null || ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPromissoria() == null) {
                            NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado o tipo de impressora nas preferências");
                            return;
                        }
                        // When the configured type is A4, the Cupom choice switches to the 80MM
                        // type, so choosing Cupom never prints on A4.
                        if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPromissoria().equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
                            snpvc = new ShowNotaPromissoriaCommand(contas, false, TipoImpressoraEnum.IMPRESSAO_80MM);
                        } else {
                            snpvc = new ShowNotaPromissoriaCommand(contas, false, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPromissoria());
                        }
                    } else {
                        return;
                    }
                    // Runs the report command directly with an empty ExecutionEvent; an
                    // ExecutionException is logged and shown to the user.
                    snpvc.execute(new ExecutionEvent());
                } catch (ExecutionException ex) {
                    log.error("Ocorreu um erro ao gerar promissória apartir de uma ContaPagarReceber", ex);
                    NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar promissória apartir de uma ContaPagarReceber", ex);
                }
            }
        });
        mntmVisualizarPromissoria.setText("Visualizar Promissória");

        MenuItem mntmImprimirPromissria = new MenuItem(menu, SWT.NONE);
        mntmImprimirPromissria.setImage(ResourceManager.getPluginImage("impressora/impressora16.png"));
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
                    if (conta != null) {
                        contas.add(conta);
                    }
                }

                for (ContaPagarReceber contaPagarReceber : contas) {
                    if (contaPagarReceber.getClienteFornecedor() == null) {
                        NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar promissoria apartir de uma conta que não existe um Cliente!");
                        return;
                    }

                    if (contaPagarReceber.isPagar()) {
                        NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar promissoria de uma conta a pagar!");
                        return;
                    }
                }
                try {
                    // Printing skips the format question and always uses the configured promissory
                    // printer type, so that type must be set.
                    if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() == null || ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPromissoria() == null) {
                        NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado o tipo de impressora nas preferências");
                        return;
                    }

                    // Same command as the Visualizar item, but with true as the second argument
                    // where that item passes false.
                    ShowNotaPromissoriaCommand snpvc = new ShowNotaPromissoriaCommand(contas, true, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPromissoria());
                    snpvc.execute(new ExecutionEvent());
                } catch (ExecutionException ex) {
                    log.error("Ocorreu um erro ao gerar promissória apartir de uma ContaPagarReceber", ex);
                    NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar promissória apartir de uma ContaPagarReceber" + ex.getMessage());
                }

            }
        });
        mntmImprimirPromissria.setText("Imprimir Promissória");

        mntmConsultarDocOrigem = new MenuItem(menu, SWT.NONE);
        mntmConsultarDocOrigem.setImage(ResourceManager.getPluginImage("impressora/impressora16.png"));
        mntmConsultarDocOrigem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Opening the origin needs exactly one selected account; several rows only produce
                // a warning.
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

                // Only the first linked origin is opened. The order is sales assistant, then CT-e,
                // then NF-e, then NFC-e, then purchase invoice, then service invoice, then service
                // order; an account with none of these does nothing.
                if (conta.getAuxiliarVenda() != null) {
                    try {
                        // Shows the sales assistant view by its id and hands it the account's
                        // auxiliar; if the view cannot start, the error is logged and printed.
                        AuxiliarVendasView av = (AuxiliarVendasView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.AuxiliarVendasView");
                        av.setAuxiliarVenda(conta.getAuxiliarVenda());
                    } catch (PartInitException e1) {
                        log.error("Ocorreu um erro ao abrir a view de auxiliar de vendas", e1);
                        e1.printStackTrace();
                    }
                } else if (conta.getCte() != null) {
                    VelvonorEditor.abrirEditor(new ConhecimentoTransporteEditorInput(conta.getCte()), "br.com.velvonor.ecf.telas.editors.EmitirCTeEditor");
                } else if (conta.getNotaFiscal() != null) {
                    VelvonorEditor.abrirEditor(new EmitirNfeEditorInput(conta.getNotaFiscal()), "br.com.velvonor.nfe.emitirNfeEditor");
                } else if (conta.getNotaFiscalConsumidor() != null) {
                    VelvonorEditor.abrirEditor(new EmitirNFCeEditorInput(conta.getNotaFiscalConsumidor()), "br.com.velvonor.nfe.emitirNfceEditor");
                } else if (conta.getNotaFiscalEntrada() != null) {
                    VelvonorEditor.abrirEditor(new NotaFiscalCompraEditorInput(conta.getNotaFiscalEntrada()), "br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor");
                } else if (conta.getNotaFiscalServico() != null) {
                    VelvonorEditor.abrirEditor(new NotaFiscalServicoEditorInput(conta.getNotaFiscalServico()), "br.com.velvonor.ecf.emissorNfseEditor");
                } else if (conta.getOrdemServico() != null) {
                    VelvonorEditor.abrirEditor(new OrdemServicoEditorInput(conta.getOrdemServico()), "br.com.velvonor.ecf.telas.editors.OrdemServicoEditor");
                }
            }
        });
        mntmConsultarDocOrigem.setText("Consultar Documento de Origem");

        MenuItem mntmExtrato = new MenuItem(menu, SWT.NONE);
        mntmExtrato.setImage(ImageEnum.ICONE_RELATORIO.getImage());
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
                    if (conta != null) {
                        contas.add(conta);
                    }
                }

                // Builds the extract for every found account in the selection; rows whose id is no
                // longer found are left out.
                viewModel.gerarExtrato(contas);
            }
        });
        mntmExtrato.setText("Gerar extrato");

        // The audit item is created only when the user is an administrator at the moment the table
        // is built, so a role change takes effect only after the view is rebuilt.
        if (UsuarioHelper.isAdministrador()) {
            MenuItem mntmAuditar = new MenuItem(menu, SWT.NONE);
            mntmAuditar.setImage(ImageEnum.ICONE_RELATORIO.getImage());
            mntmAuditar.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {

                    // Audits a single account, whichever object getObject returns for the
                    // selection.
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

        MenuItem mntmGerarBoletos = new MenuItem(menu, SWT.NONE);
        mntmGerarBoletos.setImage(ResourceManager.getPluginImage("boleto/barcode16.png"));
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
                    if (conta != null) {
                        contas.add(conta);
                    }
                }

                // The view model's static validation decides whether the selection may produce
                // boletos; when it fails, nothing opens.
                if (!ContaPagarReceberViewModel.validarGeracaoBoleto(contas)) {
                    return;
                }

                // Fewer than two accounts open the single-boleto dialog for the first account; two
                // or more lead to the grouped-or-individual question.
                if (contas.size() < 2) {
                    GerarBoletoDialog gbd = new GerarBoletoDialog(contas.get(0));
                    gbd.open();
                } else {
                    int resp = MessageHelper.openQuestionCustom("Qual forma deseja gerar os boletos?", BoletoGeradoViewModel.TipoGeracaoBoletoEnum.AGRUPADO.getDescricao(),
                            ResourceManager.getPluginImage("contasAgrupadas/contaAgrupada.png"), BoletoGeradoViewModel.TipoGeracaoBoletoEnum.INDIVIDUAL.getDescricao(),
                            ResourceManager.getPluginImage("contasAgrupadas/conta.png"), "Cancelar", null);

                    // Grouped boletos require every account to share the first account's client; a
                    // single mismatch stops with a warning.
                    if (resp == 1000) {
                        for (ContaPagarReceber conta : contas) {
                            if (!contas.get(0).getClienteFornecedor().equals(conta.getClienteFornecedor())) {
                                NotifierHelper.notifyWarn("Atenção!", "As contas devem ser do mesmo cliente/fornecedor");
                                return;
                            }
                        }
                        GerarBoletoMultiplosDialog gbd = new GerarBoletoMultiplosDialog(contas, BoletoGeradoViewModel.TipoGeracaoBoletoEnum.AGRUPADO);
                        gbd.open();
                    } else if (resp == 1001) {
                        // Individual generation opens the multi-boleto dialog in INDIVIDUAL mode,
                        // with no client check.
                        GerarBoletoMultiplosDialog gbd = new GerarBoletoMultiplosDialog(contas, BoletoGeradoViewModel.TipoGeracaoBoletoEnum.INDIVIDUAL);
                        gbd.open();
                    }
                }
            }
        });
        mntmGerarBoletos.setText("Gerar Boleto(s)");

        mntmGerarComprovanteParcelas = new MenuItem(menu, SWT.NONE);
        mntmGerarComprovanteParcelas.setImage(ImageEnum.ICONE_RELATORIO.getImage());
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
                    if (conta != null) {
                        contas.add(conta);
                    }
                }

                // Same rules as the promissory note: every account must have a client and be a
                // receivable, or the receipt is not produced.
                for (ContaPagarReceber contaPagarReceber : contas) {
                    if (contaPagarReceber.getClienteFornecedor() == null) {
                        NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar comprovante de parcelas a partir de uma conta sem cliente!");
                        return;
                    }

                    if (contaPagarReceber.isPagar()) {
                        NotifierHelper.notifyWarn("Atenção!", "Não é possível gerar comprovante de parcelas de uma conta a pagar!");
                        return;
                    }
                }
                try {
                    int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar o comprovante de parcelas?", "Folha A4", ResourceManager.getPluginImage("relatorio/report16.png"),
                            "Cupom", ResourceManager.getPluginImage("impressora/impressora16.png"), "Cancelar", null);
                    ShowComprovanteParcelasCommand snpvc;
                    if (ret == 1000) {
                        snpvc = new ShowComprovanteParcelasCommand(contas, false, TipoImpressoraEnum.IMPRESSAO_A4);
                    } else if (ret == 1001) {
                        // The Cupom receipt uses the parcel printer type from the print
                        // parameters, not the promissory one, and must find it configured.
                        if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() == null || ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraParcelas() == null) {
                            NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado o tipo de impressora nas preferências");
                            return;
                        }
                        // As with the promissory note, a configured A4 type is replaced by 80MM
                        // for the Cupom choice.
                        if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraParcelas().equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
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
        // Starts disabled; the selection listener enables it only when the first selected row has
        // a non-null index 23.
        mntmGerarComprovanteParcelas.setEnabled(false);
        mntmGerarComprovanteParcelas.setText("Gerar comprovante de parcelas");

    }

    /**
     * Re-runs the label providers and the shared filter on the current input without querying the
     * database; used after free-text changes and after each reload.
     */
    public void refreshAll() {
        tvTodas.refresh();
    }

    /**
     * Replaces the table input with the given rows; tvTodas must already point to a viewer.
     */
    public void setInputAll(List<Object[]> contas) {
        tvTodas.setInput(contas);
    }

    /**
     * Text colour for every data column. Null rows and unparsable due dates are black; overdue
     * rows are red, rows due today dark yellow and future rows black, using the same whole-day
     * tests as the status icon.
     */
    public Color getColorVencto(Object[] objConta) {
        try {

            if (objConta == null) {
                return ResourceManager.getColor(SWT.COLOR_BLACK);
            }

            if (isVencida(new SimpleDateFormat("yyyy-MM-dd").parse(objConta[4].toString()))) {
                // vencida
                return ResourceManager.getColor(SWT.COLOR_RED);
            } else if (isVencendo(new SimpleDateFormat("yyyy-MM-dd").parse(objConta[4].toString()))) {
                // vence hoje
                return ResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
            }
            // a vencer
            return ResourceManager.getColor(SWT.COLOR_BLACK);
        } catch (ParseException e) {
            return ResourceManager.getColor(SWT.COLOR_BLACK);
        }
    }

    /**
     * Strips the time from both dates before comparing, so only the calendar day counts. A due
     * date yesterday at 23:59 is still overdue; a due date today at 08:00 is not overdue at 17:00.
     */
    private boolean isVencida(Date dataVencimento) {
        if (DateHelper.zerarHoras(dataVencimento).compareTo(DateHelper.zerarHoras(new Date())) < 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when the due day equals today's day after the time is stripped. A due date today
     * at 08:00 and a current time of 17:00 both become today at midnight and compare equal.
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
