/*
 * Lists consumer electronic fiscal notes for a chosen date range in an Eclipse view, narrowed by a
 * status radio, by product, or by a free-text filter, and offers per-note operations through the
 * table's context menu. Each search copies the date choosers into fields with setarData and checks
 * them with verificarDatasFiltro. It then schedules a background Job that fills a fresh list and
 * hands it to the table viewer on the UI thread. The label providers read every row as an Object[]
 * of slots, while menu handlers turn each selected row's first slot into an id and reload the full
 * note entity through the view model before delegating the work. A row selection recomputes which
 * menu items are enabled, and the refresh action reruns the period search after most changes.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.VelvonorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.delivery.StatusDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNFCeEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaContabilEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PontoDeVendaNfcEditorInput;
import br.com.velvonor.ecf.telas.filtros.NotaFiscalConsumidorFilterOptimized;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;
import com.ibm.icu.util.Calendar;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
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
 * The widgets are built in createPartControl, but the two toolbar actions already exist from the
 * constructor, because setFocus and several menu handlers run the refresh action.
 */
public class NotaFiscalConsumidorView extends ViewPart {

    /**
     * Also passed as the caller identity to the view model's consult, void, cancel and bulk
     * status-update calls.
     */
    public static final String ID = "br.com.velvonor.ecf.view.gerenciarNotaFiscalConsumidorView";
    /**
     * Bound to Display.getCurrent(), which is null off the UI thread, so the part must be
     * constructed on that thread; dispose releases it before the superclass.
     */
    private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
    private Logger log = Logger.getLogger(getClass());
    /**
     * Class-level icons for the status column; getImagemCodigoRetornoByCodigo picks one per return
     * code, while the blue icon used by the offline radio is fetched from ImageEnum directly.
     */
    public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
    public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
    public static final Image ICONE_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
    public static final Image ICONE_BOLA_ROXA = ImageEnum.ICONE_BOLA_ROXA.getImage();
    /**
     * Single source for lookups, searches and every note operation started from this view.
     */
    private NotaFiscalConsumidorViewModel viewModel = new NotaFiscalConsumidorViewModel();
    /**
     * Client-side filter attached to the viewer; its search text comes from txtFiltro, so
     * narrowing rows never reruns a query.
     */
    private NotaFiscalConsumidorFilterOptimized filtro = new NotaFiscalConsumidorFilterOptimized();
    /**
     * Replaced by each completed search, and reset to an empty list as soon as a new search is
     * scheduled, before its result arrives.
     */
    private List<NotaFiscalConsumidor> notas;
    private Text txtFiltro;
    private TableViewer tvVisualizarNota;
    private MenuItem mntmEnviarXml;
    private MenuItem mntmEnviarXmlApiSieg;
    private MenuItem mntmEnviarXmlApiDominio;
    private MenuItem mntmConsultarEnvioXmlApiDominio;
    private Action actionAtualizar;
    /**
     * Set by the product dialog and cleared by the clear button; while non-null, the Buscar button
     * searches by this product instead of by period and status.
     */
    Produto produto;
    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    /**
     * Copies of the chooser values taken by setarData; the background jobs and actionConsultar
     * read these fields, not the choosers, so they reflect the last copy made.
     */
    private Date dataInicial;
    private Date dataFinal;
    /**
     * Values set in this class are "", "autorizadas", "canceladas", "inutilizadas", "outros" and
     * "contigenciaOffline"; the empty string makes buscarPorPeriodoStatus search without a status.
     */
    private String status; // Status selecionado para busca
    private MenuItem mntmTransmitirNfe;
    private MenuItem mntmInutilizarEstaNota;
    private Action actionConsultar;
    private MenuItem mntmVisualizarDanfe;
    private MenuItem mntmImprimirDanfe;
    private MenuItem mntmCancelar;
    private MenuItem mntmConsultarStatus;
    private MenuItem mntmGerarCupom;
    private MenuItem mntmDuplicarNfce;
    private Text txtBuscaProduto;
    private Button btnBuscarProdutos;
    private Button btnLimparProduto;
    private TableViewerColumn tvcTipo;
    private Button btnSemStatus;
    private Button btnContigenciaOffline;

    public NotaFiscalConsumidorView() {
        // Actions are built here rather than in createPartControl because the toolbar, setFocus
        // and handlers such as cancel and seller change all call actionAtualizar.
        createActions();
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite container = toolkit.createComposite(parent, SWT.NONE);
        toolkit.paintBordersFor(container);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        Form formGerenciarNotasFiscais = toolkit.createForm(container);
        toolkit.paintBordersFor(formGerenciarNotasFiscais);
        formGerenciarNotasFiscais.setText("Gerenciar notas fiscais de consumidor eletrônicas");
		// Thirteen columns: the widgets of each row below add their horizontal spans up to 13, and
		// the table and the environment label each take all 13.
		formGerenciarNotasFiscais.getBody().setLayout(new GridLayout(13, false));
        formGerenciarNotasFiscais.setImage(ResourceManager.getPluginImage("nfe/nfeEdit32.png"));
        
        Label lblFiltro = new Label(formGerenciarNotasFiscais.getBody(), SWT.NONE);
        lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        toolkit.adapt(lblFiltro, true, true);
        lblFiltro.setText("Buscar");

        // SEARCH with ICON_CANCEL gives a search box whose cancel icon raises a default-selection
        // event, handled below.
        txtFiltro = new Text(formGerenciarNotasFiscais.getBody(), SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        txtFiltro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Every key release pushes the current text to the filter and refreshes, so rows
                // narrow as the user types.
                atualizatSearchText();
            }
        });
        txtFiltro.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Clicking the cancel icon raises no key release, so this path is what reapplies
                // the filter after the box is emptied that way.
                if (e.detail == SWT.ICON_CANCEL) {
                    atualizatSearchText();
                }
            }
        });
        // Spans six columns; together with the labels, the product field, the two buttons and two
        // fillers the first row totals 13.
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1);
        gdTxtFiltro.widthHint = 350;
        txtFiltro.setLayoutData(gdTxtFiltro);
        txtFiltro.setMessage("Filtro...");
        txtFiltro.setToolTipText("Digite o que deseja ser filtrado");
        toolkit.adapt(txtFiltro, true, true);
        
        Label lblProduto = new Label(formGerenciarNotasFiscais.getBody(), SWT.NONE);
        lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        toolkit.adapt(lblProduto, true, true);
        lblProduto.setText("Produto");
        
        txtBuscaProduto = new Text(formGerenciarNotasFiscais.getBody(), SWT.BORDER);
		// Disabled so a product can only be chosen through the dialog, keeping the text in step
		// with the produto field.
		txtBuscaProduto.setEnabled(false);
        GridData gd_txtBuscaProduto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_txtBuscaProduto.widthHint = 226;
        txtBuscaProduto.setLayoutData(gd_txtBuscaProduto);
        toolkit.adapt(txtBuscaProduto, true, true);
        
        btnBuscarProdutos = new Button(formGerenciarNotasFiscais.getBody(), SWT.NONE);
        toolkit.adapt(btnBuscarProdutos, true, true);
        btnBuscarProdutos.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Null when the dialog is dismissed, in which case the current product and table
                // stay as they were.
                produto = DialogHelper.openProdutoSelectionDialog(true);
                if (produto != null) {
                    txtBuscaProduto.setText(produto.getDescricao());
                    // The dates must be copied before verificarDatasFiltro, which checks the
                    // fields, not the choosers.
                    setarData();
                    if (verificarDatasFiltro().isOK()) {
                        tvVisualizarNota.setInput(null);
                    }
                    // Scheduled after the check whatever its outcome; only clearing the table
                    // depends on both dates being set.
                    buscarPorPeriodoProduto(produto.getId());
                }
            }
        });
        btnBuscarProdutos.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        
        btnLimparProduto = new Button(formGerenciarNotasFiscais.getBody(), SWT.NONE);
        btnLimparProduto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing drops back to a period-only search: a null id makes
                // buscarPorPeriodoProduto call findNotasPorPeriodo, so the status radio is not
                // applied here.
                txtBuscaProduto.setText("");
                produto = null;
                if (verificarDatasFiltro().isOK()) {
                    tvVisualizarNota.setInput(null);
                    buscarPorPeriodoProduto(null);
                }
            }
        });
        toolkit.adapt(btnLimparProduto, true, true);
        btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        // Two fillers complete the first grid row: 1 label + 6 filter + 1 label + 1 product text +
        // 2 buttons = 11, plus these 2 gives 13.
        new Label(formGerenciarNotasFiscais.getBody(), SWT.NONE);
        new Label(formGerenciarNotasFiscais.getBody(), SWT.NONE);

        Label lblDe = new Label(formGerenciarNotasFiscais.getBody(), SWT.NONE);
        // Spans three columns; with the two choosers, the "até" label, Buscar and the six-column
        // status group the second row is 3 + 1 + 1 + 1 + 1 + 6 = 13.
        lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
        toolkit.adapt(lblDe, true, true);
        lblDe.setText("De");

        dtInicial = new DateChooserComboAdapter(formGerenciarNotasFiscais.getBody(), SWT.BORDER, true);
        GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdDtInicial.widthHint = 90;
        dtInicial.setLayoutData(gdDtInicial);
        dtInicial.setLayoutData(gdDtInicial);
        toolkit.adapt(dtInicial);
        toolkit.paintBordersFor(dtInicial);
        dtInicial.setToolTipText("Data inicial para busca");

        Label lblAt = new Label(formGerenciarNotasFiscais.getBody(), SWT.NONE);
        toolkit.adapt(lblAt, true, true);
        lblAt.setText("até");

        dtFinal = new DateChooserComboAdapter(formGerenciarNotasFiscais.getBody(), SWT.BORDER, false);
        GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdDtFinal.widthHint = 90;
        dtFinal.setLayoutData(gdDtFinal);
        toolkit.adapt(dtFinal);
        toolkit.paintBordersFor(dtFinal);
        dtFinal.setToolTipText("Data final para busca");
        Button btnBuscar = new Button(formGerenciarNotasFiscais.getBody(), SWT.NONE);
        btnBuscar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Resets status to "" without touching the radios, so Buscar lists all statuses
                // for the period, or all notes with the chosen product when one is set.
                setarData();
                setarStatus("");
                if (verificarDatasFiltro().isOK()) {
                	if (produto == null) {
                    	buscarPorPeriodoStatus();
					} else {
						buscarPorPeriodoProduto(produto.getId());
					}
                }
            }
        });
        toolkit.adapt(btnBuscar, true, true);
        btnBuscar.setText("Buscar");
        btnBuscar.setToolTipText("Busca as notas salvas no período informado");
        btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Group group = new Group(formGerenciarNotasFiscais.getBody(), SWT.NONE);
        group.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
        group.setText("Status");
        toolkit.adapt(group);
        toolkit.paintBordersFor(group);
        // Eight columns keep all six status radios on a single line.
        group.setLayout(new GridLayout(8, false));

        Button btnTodos = new Button(group, SWT.RADIO);
        btnTodos.setSelection(true);
        btnTodos.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each radio follows the same order: copy the dates, set its status string, then
                // clear the table and search only when both dates are set.
                setarData();
                setarStatus("");
                if (verificarDatasFiltro().isOK()) {
                	tvVisualizarNota.setInput(null);
                    buscarPorPeriodoStatus();
                }
            }
        });
        btnTodos.setText("Todos");
        btnTodos.setSelection(true);
        btnTodos.setToolTipText("Buscar por todas as notas fiscais independente do status");
        toolkit.adapt(btnTodos, true, true);

        Button btnAutorizadas = new Button(group, SWT.RADIO);
        btnAutorizadas.setImage(ImageEnum.ICONE_BOLA_VERDE.getImage());
        btnAutorizadas.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setarData();
                // The string goes unchanged to findNotasPorPeriodoStatus, which decides what it
                // matches.
                setarStatus("autorizadas");
                if (verificarDatasFiltro().isOK()) {
                	tvVisualizarNota.setInput(null);
                    buscarPorPeriodoStatus();
                }
            }
        });
        btnAutorizadas.setText("Autorizadas");
        btnAutorizadas.setToolTipText("Buscar por todas as notas fiscais que estejam autorizado o uso");
        toolkit.adapt(btnAutorizadas, true, true);

        Button btnCanceladas = new Button(group, SWT.RADIO);
        btnCanceladas.setImage(ImageEnum.ICONE_BOLA_VERMELHA.getImage());
        btnCanceladas.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setarData();
                setarStatus("canceladas");
                if (verificarDatasFiltro().isOK()) {
                	tvVisualizarNota.setInput(null);
                    buscarPorPeriodoStatus();
                }
            }
        });
        btnCanceladas.setText("Canceladas");
        btnCanceladas.setToolTipText("Buscar por todas as notas fiscais que foram canceladas");
        toolkit.adapt(btnCanceladas, true, true);

        Button btnInutilizadas = new Button(group, SWT.RADIO);
        btnInutilizadas.setImage(ImageEnum.ICONE_BOLA_AMARELA.getImage());
        btnInutilizadas.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setarData();
                setarStatus("inutilizadas");
                if (verificarDatasFiltro().isOK()) {
                	tvVisualizarNota.setInput(null);
                    buscarPorPeriodoStatus();
                }
            }
        });
        btnInutilizadas.setText("Inutilizadas");
        btnInutilizadas.setToolTipText("Buscar por todas as notas fiscais que foram inutilizadas");
        toolkit.adapt(btnInutilizadas, true, true);

        btnSemStatus = new Button(group, SWT.RADIO);
        btnSemStatus.setImage(ImageEnum.ICONE_BOLA_ROXA.getImage());
        btnSemStatus.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setarData();
                // Per its tooltip, "outros" covers notes whose status is none of authorized,
                // cancelled or voided; the matching itself is done by the view model.
                setarStatus("outros");
                if (verificarDatasFiltro().isOK()) {
                	tvVisualizarNota.setInput(null);
                    buscarPorPeriodoStatus();
                }
            }
        });
        btnSemStatus.setText("Outros");
        btnSemStatus.setToolTipText("Buscar por todas as notas fiscais que não estão com status válido (diferentes de autorizada, cancelada ou inutilizada)");
        toolkit.adapt(btnSemStatus, true, true);
        
        btnContigenciaOffline = new Button(group, SWT.RADIO);
        btnContigenciaOffline.setImage(ImageEnum.ICONE_BOLA_AZUL.getImage());
        btnContigenciaOffline.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setarData();
                // Passed unchanged, spelling included, so it has to match what
                // findNotasPorPeriodoStatus expects.
                setarStatus("contigenciaOffline");
                if (verificarDatasFiltro().isOK()) {
                	tvVisualizarNota.setInput(null);
                    buscarPorPeriodoStatus();
                }
            }
        });
        btnContigenciaOffline.setText("Contigência off-line");
        btnContigenciaOffline.setToolTipText("Buscar por todas as notas fiscais em contigência off-line");
        toolkit.adapt(btnContigenciaOffline, true, true);
        
        // MULTI allows several rows, which export, e-mail and transmission accept; the single-note
        // items reject more than one through buscarSelecaoUnico.
        tvVisualizarNota = new TableViewer(formGerenciarNotasFiscais.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        tvVisualizarNota.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // An empty selection leaves the menu items with whatever enablement the previous
                // selection gave them.
                if (event.getSelection().isEmpty()) {
                    return;
                }
                // Slot 0 holds the note id as text; it is parsed to a long and the full entity
                // reloaded, and a note that is no longer found also leaves the items unchanged.
                Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
                NotaFiscalConsumidor nfc = viewModel.findNotaFiscal(Long.valueOf(Long.parseLong(obj[0].toString())));
                if (nfc == null)
                    return;

                // Enablement follows the single row SelectionHelper.getObject returns; with
                // several rows selected, the others do not affect these flags.
                mntmEnviarXml.setEnabled(getStatusEnviarXml(nfc));
                mntmTransmitirNfe.setEnabled(getStatusTrasmissao(nfc));
                mntmVisualizarDanfe.setEnabled(getStatusVisualizarDanfeNfc(nfc));
                mntmImprimirDanfe.setEnabled(getStatusVisualizarDanfeNfc(nfc));
                // Status consultation depends only on the system lock, not on the note's state.
                mntmConsultarStatus.setEnabled(!BloqueioSistemaHelper.isSistemaBloquado());
                mntmCancelar.setEnabled(getStatusCancelamento(nfc));
                mntmInutilizarEstaNota.setEnabled(getStatusInutilizacao(nfc));
                mntmGerarCupom.setEnabled(ModuloHelper.containsCupomFiscalSAT()); // Disponível apenas para quem possui SAT
                // This item exists only when its integration was active when the controls were
                // built, hence the null and disposed checks; the other integration items are not
                // toggled here.
                if (mntmEnviarXmlApiSieg != null && !mntmEnviarXmlApiSieg.isDisposed()) {
					mntmEnviarXmlApiSieg.setEnabled(getStatusEnviarXmlApiSieg(nfc));
				}
            }
        });
        tvVisualizarNota.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // Same id-to-entity lookup as the selection listener; a note that is no longer
                // found opens nothing.
                Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
                NotaFiscalConsumidor nfc = viewModel.findNotaFiscal(Long.valueOf(Long.parseLong(obj[0].toString())));
                if (nfc == null)
                    return;
                VelvonorEditor.abrirEditor(new EmitirNFCeEditorInput(nfc), "br.com.velvonor.nfe.emitirNfceEditor");
            }
        });
        tvVisualizarNota.addFilter(filtro);
        // ArrayContentProvider takes the list given to setInput, and the filter runs on every
        // refresh, so narrowing needs no new query.
        tvVisualizarNota.setContentProvider(ArrayContentProvider.getInstance());

        Table tableNotas = tvVisualizarNota.getTable();
        tableNotas.setToolTipText("Dê um duplo clique para editar.");
        tableNotas.setLinesVisible(true);
        tableNotas.setHeaderVisible(true);
        tableNotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 13, 1));
        toolkit.paintBordersFor(tableNotas);
        
        // Without this call the getToolTipText overrides in the label providers would never be
        // shown.
        ColumnViewerToolTipSupport.enableFor(tvVisualizarNota);
        
        TableViewerColumn tvcSerie = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
        // The sort key is the text of slot 1, with a null slot sorted as the empty string.
        new TableViewerColumnSorter(tvcSerie) {
            @Override
            protected Object getValue(Object o) {
            	Object[] obj = (Object[]) o;
            	if (obj[1] != null) {
            		return obj[1].toString();
            	}
                return "";
            }
        };
        // Sorter and label read the same slot, so the visible order follows the visible text.
        tvcSerie.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[1] != null) {
            		return obj[1].toString();
            	}
                return "";
            }
            
            @Override
            public String getToolTipText(Object element) {
                return VelvonorService.getDefaultToolTipText();
            }
        });
        TableColumn tbcSerie = tvcSerie.getColumn();
        tbcSerie.setWidth(40);
        tbcSerie.setText("Série");
        
        TableViewerColumn tvcCodigo = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
        // Slot 2 is compared as text, like the series column.
        new TableViewerColumnSorter(tvcCodigo) {
            @Override
            protected Object getValue(Object o) {
            	Object[] obj = (Object[]) o;
            	if (obj[2] != null) {
            		return obj[2].toString();
            	}
                return "";
            }
        };
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[2] != null) {
            		return obj[2].toString();
            	}
                return "";
            }
            
            @Override
            public String getToolTipText(Object element) {
                return VelvonorService.getDefaultToolTipText();
            }
        });
        TableColumn tbcCdigo = tvcCodigo.getColumn();
        tbcCdigo.setWidth(60);
        tbcCdigo.setText("Número");

        TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
        new TableViewerColumnSorter(tvcDataEmissao) {
            @Override
            protected Object getValue(Object o) {
                Object[] obj = (Object[]) o;
            	if (obj[3] != null) {
            		try {
						// Slot 3 is read as text in the "yyyy-MM-dd HH:mm:ss.SSS" pattern and the
						// Date itself is compared. Text that does not parse gives an empty
						// value, and the error is logged.
						return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[3].toString());
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emissão. "+ e);
						return "";
					}
            	}
                return "";
            }
        };
        tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[3] != null) {
            		try {
						// Slot 3 is parsed with the fixed pattern and re-rendered in the default
						// locale's date-time style; text that does not parse shows as blank and is
						// logged.
						return DateFormat.getDateTimeInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[3].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emissão. "+ e);
						return "";
					}
            	}
                return "";
            }
            
            @Override
            public String getToolTipText(Object element) {
            	Object[] obj = (Object[]) element;
				try {
					// Prefixes "Emitida em: " to the same rendering; a parse failure falls back to
					// the default tooltip text.
					return "Emitida em: " + DateFormat.getDateTimeInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[3].toString()));
				} catch (ParseException e) {
					log.error("Erro ao tentar converter a data de emissão. "+ e);
					return VelvonorService.getDefaultToolTipText();
				}
            }
        });
        TableColumn tbcDataDeEmisso = tvcDataEmissao.getColumn();
        tbcDataDeEmisso.setWidth(121);
        tbcDataDeEmisso.setText("Data de emissão");

        TableViewerColumn tvcValorNotaFiscal = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
        new TableViewerColumnSorter(tvcValorNotaFiscal) {
            @Override
            protected Object getValue(Object o) {
            	Object[] obj = (Object[]) o;
            	if (obj[4] != null) {
            		// The sort key is the formatted Brazilian currency text of slot 4, not the
            		// numeric amount.
            		return DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[4]);
            	}
                return "";
            }
        };
        tvcValorNotaFiscal.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[4] != null) {
            		return DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[4]);
            	}
                return "";
            }
            
            @Override
            public String getToolTipText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[4] != null) {
            		// Builds the total followed by the items total from slot 22 and the discount
            		// total from slot 23, each formatted as Brazilian currency.
            		return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[4]) + " (Total dos Itens: " + NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[22]) +". Total de Descontos: " + NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[23]) + ")";
            	}
				return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[4]);
            }
        });
        
        TableColumn tblclmnValorNotaFiscal = tvcValorNotaFiscal.getColumn();
        tblclmnValorNotaFiscal.setWidth(100);
        tblclmnValorNotaFiscal.setText("Valor total");

        TableViewerColumn tvcCliente = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
        new TableViewerColumnSorter(tvcCliente) {
            @Override
            protected Object getValue(Object o) {
            	Object[] obj = (Object[]) o;
            	// Slot 5 wins when present; slot 25, the contingency recipient name per the inline
            	// note, is read only when slot 5 is null.
            	if (obj[5] != null) {
            		return obj[5].toString();
            	} else if (obj[25] != null) { // Nome do destinatário CONGIGENCIA
            		return obj[25].toString();
            	}
                return "";
            }
        };
        tvcCliente.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[5] != null) {
            		return obj[5].toString();
            	} else if (obj[25] != null) {  // Nome do destinatário CONGIGENCIA
            		return obj[25].toString();
            	}
            	return "";
            }
            
            @Override
            public String getToolTipText(Object element) {
                return VelvonorService.getDefaultToolTipText();
            }
        });
        TableColumn tbcCliente = tvcCliente.getColumn();
        tbcCliente.setWidth(154);
        tbcCliente.setText("Cliente");
        
        TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
        new TableViewerColumnSorter(tvcCpfCnpj) {
            @Override
            protected Object getValue(Object o) {
            	Object[] obj = (Object[]) o;
            	// Sorts on the raw text of slot 6, or its fallback slot 24, while the label shows
            	// the same value through formatarCpfCnpj.
            	if (obj[6] != null) {
            		return obj[6].toString();
            	} else if (obj[24] != null) { // CPF/CNPJ destinatário CONTIGENCIA
            		return obj[24].toString();
            	}
                return "";
            }
        };
        tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[6] != null) {
            		return FormatterHelper.formatarCpfCnpj(obj[6].toString());
            	} else if (obj[24] != null) {  // CPF/CNPJ destinatário CONTIGENCIA
            		return FormatterHelper.formatarCpfCnpj(obj[24].toString());
            	}
                return "";
            }
            
            @Override
            public String getToolTipText(Object element) {
                return VelvonorService.getDefaultToolTipText();
            }
        });
        TableColumn tblclmnCpfcnpj = tvcCpfCnpj.getColumn();
        tblclmnCpfcnpj.setWidth(115);
        tblclmnCpfcnpj.setText("CPF/CNPJ");

        TableViewerColumn tvcForma = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
        // No sorter is attached, so the emission-type column cannot be sorted.
        tvcForma.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[7] != null) {
            		// Slot 7 holds a code that the view model maps to a description.
            		return viewModel.getTipoEmissaoByCodigo(obj[7].toString());
            	}
                return "";
            }
            
            @Override
            public String getToolTipText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[7] != null) {
            		// Code "1" reads as normal transmission and "9" as offline contingency; every
            		// other non-null code falls to the generic contingency text.
            		if (obj[7].toString().equals("1")) { // Normal
            			return "Transmissão Normal";
					} else if (obj[7].toString().equals("9")){ // Contigência off-line
						StringBuilder descricao = new StringBuilder("Transmissão em Contingência off-line");
						// A null or empty return code in slot 8 marks an offline note not yet
						// sent, which adds the 24-hour deadline warning.
						if (obj[8] == null || obj[8].toString().toString().isEmpty()) { // Não transmitida
							descricao.append(". A nota deverá ser transmitida para SEFAZ em no máximo 24h");
						}
						return descricao.toString();
					} else {
						return "Transmissão em Contingência";
					}
            	}
            	return "";
            }
        });
        TableColumn tblclmnForma = tvcForma.getColumn();
        tblclmnForma.setWidth(130);
        tblclmnForma.setText("Forma");

        TableViewerColumn tvcTransmitida = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
        new TableViewerColumnSorter(tvcTransmitida) {
            @Override
            protected Object getValue(Object o) {
            	Object[] obj = (Object[]) o;
            	// Sorted by the status text in slot 10, while the label below shows that text only
            	// when slot 8 holds a return code.
            	if (obj[10] != null) {
            		return obj[10].toString();
            	}
                return "";
            }
        };
        tvcTransmitida.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[8] != null) {
            		return obj[10].toString();
            	}
                return "";
            }
            
            @Override
            public Image getImage(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[8] != null) {
            		// The icon comes from the slot-8 return code; rows without a code get no icon.
            		return getImagemCodigoRetornoByCodigo(obj[8].toString());
            	}
                return null;
            }
            
            @Override
            public String getToolTipText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[10] != null) {
                    // Appends the reasons that are present: status "S" with cancel reason "R" and
                    // no void reason gives "S. (Motivo do cancelamento: R)".
                    return obj[10].toString() + (obj[20] != null ? ". (Motivo do cancelamento: " + obj[20].toString() + ")" : "") + (obj[21] != null ? ". (Motivo da inutilização: " + obj[21].toString() + ")" : "");
                } else {
                    return "";
                }
            }
        });
        TableColumn tbcTransmitida = tvcTransmitida.getColumn();
        tbcTransmitida.setWidth(150);
        tbcTransmitida.setText("Status");
        
        TableViewerColumn tvcLote = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
        // The Lote and Vendedor columns have no sorter and show slots 13 and 16 as plain text.
        tvcLote.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[13] != null) {
            		return obj[13].toString();
            	}
                return "";
            }
            
            @Override
            public String getToolTipText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[13] != null) {
                    return obj[13].toString();
            	}
                return VelvonorService.getDefaultToolTipText();
            }
        });
        TableColumn tblclmnLote = tvcLote.getColumn();
        tblclmnLote.setWidth(157);
        tblclmnLote.setText("Lote");
        
        TableViewerColumn tvcVendedor = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
        tvcVendedor.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[16] != null) {
            		return obj[16].toString();
            	}
                return "";
            }
            
            @Override
            public String getToolTipText(Object element) {
                return VelvonorService.getDefaultToolTipText();
            }
        });
        TableColumn tblclmnVendedor = tvcVendedor.getColumn();
        tblclmnVendedor.setWidth(140);
        tblclmnVendedor.setText("Vendedor");
        
        Menu menu = new Menu(tableNotas);
        // One menu serves every item below; the selection listener sets the enablement of most of
        // them.
        tableNotas.setMenu(menu);
        
        mntmDuplicarNfce = new MenuItem(menu, SWT.NONE);
        mntmDuplicarNfce.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// Rejects a multi-row selection with its own message.
            	NotaFiscalConsumidor nfce = buscarSelecaoUnico("Selecione apenas uma NFC-e para duplicar!");
            	if (nfce == null) {
					return;
				}
				// Accounting notes are converted into a NotaContabil and opened in that editor;
				// any other note is duplicated into a new point-of-sale NFC-e editor input.
				if (nfce.isContabil()) {
					NotaContabil nota = viewModel.converteNfcEmNotaContabil(nfce);
					EditorHelper.abrirEditor(new NotaContabilEditorInput(nota), "br.com.velvonor.notaContabil.notaContabilEditor");
				} else {
					PontoDeVendaNfcEditorInput input = new PontoDeVendaNfcEditorInput(viewModel.duplicarNfce(nfce));
					VelvonorEditor.abrirEditor(input, "br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor");
				}
            }
        });
        mntmDuplicarNfce.setText("Duplicar NFC-e (Nova)");
        mntmDuplicarNfce.setImage(ResourceManager.getPluginImage("funcoes/duplicar16.png"));
        
        mntmConsultarStatus = new MenuItem(menu, SWT.NONE);
        mntmConsultarStatus.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	NotaFiscalConsumidor nfc = buscarSelecaoUnico();
                if (nfc == null)
                    return;
                // The trailing false is passed through unchanged to consultarNotaFiscal.
                viewModel.consultarNotaFiscal(nfc, NotaFiscalConsumidorView.ID, false);
            }
        });
        mntmConsultarStatus.setImage(ResourceManager.getPluginImage("funcoes/globo16.png"));
        mntmConsultarStatus.setText("Consultar Status");

        MenuItem mntmExportarParaXml = new MenuItem(menu, SWT.NONE);
        mntmExportarParaXml.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// Export takes every selected note that could be reloaded; null means nothing
            	// usable was selected, and any warning due has already been shown.
            	List<NotaFiscalConsumidor> notasFiscais = buscarSelecaoMultiplos();
            	if (notasFiscais == null) {
					return;
				}
                viewModel.exportarXmlParaDiretorio(notasFiscais);
            }
        });
        mntmExportarParaXml.setImage(ResourceManager.getPluginImage("nfe/xml.png"));
        mntmExportarParaXml.setText("Exportar para XML");

        mntmEnviarXml = new MenuItem(menu, SWT.NONE);
        mntmEnviarXml.setImage(ResourceManager.getPluginImage("funcoes/enviar_email16.png"));
        mntmEnviarXml.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<NotaFiscalConsumidor> notasFiscais = buscarSelecaoMultiplos();
                if (notasFiscais == null) {
					return;
				}
                // The address list and the recipient e-mail both come from the first selected note
                // and are used for all of them; a null or empty list sends nothing and shows no
                // message.
                List<String> listaEmails = viewModel.getListaEmailView(notasFiscais.get(0));
                if (listaEmails !=null && !listaEmails.isEmpty()) {
                	viewModel.enviarEmailComXMLNotas(notasFiscais, listaEmails, viewModel.getEmailDestinatario(notasFiscais.get(0).getDestinatario()));
				}
            }
        });
        mntmEnviarXml.setText("Enviar DANFE NFC-e/XML");
        
        // Built only once, when the controls are created, so a later change to the integration
        // parameter shows only after the part is rebuilt.
        if (EmpresaHelper.getParametroIntegracaoContabilidade() != null && EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva()) {
	        mntmEnviarXmlApiSieg = new MenuItem(menu, SWT.NONE);
	        mntmEnviarXmlApiSieg.setImage(ResourceManager.getPluginImage("integracao/apiSieg16.png"));
	        mntmEnviarXmlApiSieg.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	            	NotaFiscalConsumidor notaFiscal = buscarSelecaoUnico();
	                if (notaFiscal == null)
	                    return;
	                viewModel.enviarXmlApiSieg(notaFiscal, true);
	            }
	        });
	        mntmEnviarXmlApiSieg.setText("Enviar XML para Sieg");
        }
        
        // This item and the next share the same condition, so they appear or are absent together.
        if (EmpresaHelper.getParametroIntegracaoContabilidade() != null && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoNfc()) {
        	mntmEnviarXmlApiDominio = new MenuItem(menu, SWT.NONE);
	        mntmEnviarXmlApiDominio.setImage(ResourceManager.getPluginImage("integracao/apiDominio16.png"));
	        mntmEnviarXmlApiDominio.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	            	NotaFiscalConsumidor notaFiscal = buscarSelecaoUnico();
	                if (notaFiscal == null) {
	                	return;
	                }
	                viewModel.enviarXmlApiDominio(notaFiscal, true);
	            }
	        });
	        mntmEnviarXmlApiDominio.setText("Enviar XML para Dominio");
        }

        if (EmpresaHelper.getParametroIntegracaoContabilidade() != null
				&& EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio()
						.isEnvioAutXmlAposEmissaoNfc()) {
			mntmConsultarEnvioXmlApiDominio = new MenuItem(menu, SWT.NONE);
			mntmConsultarEnvioXmlApiDominio
					.setImage(ResourceManager.getPluginImage("integracao/apiDominioSearch16.png"));
			mntmConsultarEnvioXmlApiDominio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					NotaFiscalConsumidor notaFiscal = buscarSelecaoUnico();
					// Consultation needs the id stored when the XML was sent; a note without it
					// does nothing.
					if (notaFiscal == null || notaFiscal.getIdEnvioApiDominio() == null) {
						return;
					}
					viewModel.consultarEnvioApiDominio(notaFiscal.getIdEnvioApiDominio());
				}
			});
			mntmConsultarEnvioXmlApiDominio.setText("Consultar envio XML para API Dominio");
		}

        new MenuItem(menu, SWT.SEPARATOR);

        mntmTransmitirNfe = new MenuItem(menu, SWT.NONE);
        mntmTransmitirNfe.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// Several rows go out as one batch; a single row takes the individual path further
            	// down.
            	if (tvVisualizarNota.getSelection().isEmpty()) {
					return;
				}
            	List<NotaFiscalConsumidor> notasSelecionadas = buscarSelecaoMultiplos();
            	if (notasSelecionadas == null) {
					return;
				}
            	if (notasSelecionadas.size() > 1) {
            		// After the batch, each note's attempt counter is bumped and saved, and the
            		// item's enablement ends up set by the last note in the list.
            		viewModel.transmitirNfceLote(notasSelecionadas);
					for (NotaFiscalConsumidor nota : notasSelecionadas) {
						registrarQtTentativasDeTransmissao(nota);
						mntmTransmitirNfe.setEnabled(getStatusTrasmissao(nota));
					}
            		return;
				}
            	// For a single note the attempt is recorded before transmitting, so a failed
            	// transmission is still counted.
            	registrarQtTentativasDeTransmissao(notasSelecionadas.get(0));
            	boolean retornoTransmissao = viewModel.transmitirNfce(notasSelecionadas.get(0));
                // A true result disables the item until the selection listener re-evaluates it for
                // another selection.
                mntmTransmitirNfe.setEnabled(!retornoTransmissao);
            }
        });
        mntmTransmitirNfe.setImage(ResourceManager.getPluginImage("funcoes/up-gnome16.png"));
        mntmTransmitirNfe.setText("Transmitir NFC-e");

        mntmVisualizarDanfe = new MenuItem(menu, SWT.NONE);
        mntmVisualizarDanfe.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	NotaFiscalConsumidor nfc = buscarSelecaoUnico();
                if (nfc == null) {
					return;
				}
                // Starts with the consumer copy; the question below can switch it.
                boolean isViaConsumidor = true;
                // Only an offline note with no return code, meaning one not yet transmitted, asks
                // whether to show the establishment copy. A reply of YES_ID selects that copy. Any
                // other reply keeps the consumer copy.
                if (nfc.isNotaOffline() && StringUtils.isEmpty(nfc.getCodigoRetorno())) {
                	int res = MessageHelper.openQuestionWarnYesNo("O emissor deve guardar uma cópia da DANFE NFC-e impressa no seu estabelecimento. \n(Manual de padrões técnicos NFC-e Cap. 2.3.7).  \n\nDeseja visualizar a VIA DO ESTABELECIMENTO?", SWT.ICON_WARNING | SWT.YES | SWT.NO);
                    if (res == IDialogConstants.YES_ID) {
                    	isViaConsumidor = false;
                    } 
                }
                viewModel.visualizarDanfeNfc(nfc, isViaConsumidor);
            }
        });
        mntmVisualizarDanfe.setImage(ResourceManager.getPluginImage("nfe/nfe16.png"));
        mntmVisualizarDanfe.setText("Visualizar DANFE NFC-e");
        
        mntmImprimirDanfe = new MenuItem(menu, SWT.NONE);
        mntmImprimirDanfe.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                NotaFiscalConsumidor nfc = buscarSelecaoUnico();
                if (nfc == null) {
					return;
				}
                // Same copy choice as the view action: only an offline note with an empty return
                // code asks, and only a YES reply selects the establishment copy.
                boolean isViaConsumidor = true;
                if (nfc.isNotaOffline() && StringUtils.isEmpty(nfc.getCodigoRetorno())) { // Se for contigência e ainda não foi transmitida
                	int res = MessageHelper.openQuestionWarnYesNo("O emissor deve guardar uma cópia da DANFE NFC-e impressa no seu estabelecimento. \n(Manual de padrões técnicos NFC-e Cap. 2.3.7).  \n\nDeseja imprimir a VIA DO ESTABELECIMENTO?", SWT.ICON_WARNING | SWT.YES | SWT.NO);
                    if (res == IDialogConstants.YES_ID) {
                    	isViaConsumidor = false;
                    } 
                }
                viewModel.imprimirDANFENFC(nfc, isViaConsumidor);
            }
        });
        mntmImprimirDanfe.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
        mntmImprimirDanfe.setText("Imprimir DANFE NFC-e");
        
        new MenuItem(menu, SWT.SEPARATOR);
        
        mntmInutilizarEstaNota = new MenuItem(menu, SWT.NONE);
        mntmInutilizarEstaNota.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// Voiding accepts one note; a multi-row selection is rejected with this message.
            	NotaFiscalConsumidor notasSelecionadas = buscarSelecaoUnico("Selecione apenas uma nota para inutilizar!");
                if (notasSelecionadas == null) {
					return;
				}
                viewModel.inutilizarNotaFiscal(notasSelecionadas, NotaFiscalConsumidorView.ID);
            }
        });
        mntmInutilizarEstaNota.setImage(ResourceManager.getPluginImage("nfc/notaWarn16.png"));
        mntmInutilizarEstaNota.setText("Inutilizar esta nota");
        
        mntmCancelar = new MenuItem(menu, SWT.NONE);
        mntmCancelar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	NotaFiscalConsumidor nfc = buscarSelecaoUnico("Selecione apenas uma nota para cancelar!");
                if (nfc == null) {
					return;
				}
                // When the company preference asks for it, the password dialog must return
                // Status.OK; any other result returns before anything is cancelled.
                if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaCancelarVendas()) {
                	SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_VENDA);
                    if (ssd.open() != Status.OK) {
                        return;
                    }
                }
                viewModel.cancelarNotaFiscal(nfc, NotaFiscalConsumidorView.ID);
                // The delivery handling comes after the cancel call; cancelarNotaFiscal returns
                // nothing, so these prompts do not depend on its outcome.
                if (nfc.getDelivery() != null) {
                    if (nfc.getDelivery().getStatus().equals(StatusDeliveryEnum.FECHADA)) {
                        // For a closed delivery, 1000 reopens it, detaches it from the note and
                        // saves the note, and 1001 deletes the delivery record; any other reply
                        // leaves it untouched.
                        int resultado = MessageHelper.openQuestionCustom("Esta nota está vinculada a um delivery!\nDeseja reabri-lo?", "Reabrir o delivery",
                                "Cancelar o delivery", "Fechar", false);
                        switch (resultado) {
                            case 1000:
                                // Reabre o delivery
                                new DeliveryViewModel().reabrirDelivery(nfc.getDelivery());
                                nfc.setDelivery(null);
                                viewModel.saveOrUpdate(nfc);
                                break;
                            case 1001:
                                // Apagar o delivery
                                new DeliveryViewModel().excluirRegistroByNota(nfc.getDelivery());
                                break;
                            default:
                                break;
                        }
                    } else if (!nfc.getDelivery().getStatus().equals(StatusDeliveryEnum.CANCELADA)) {
                        // A delivery that is neither closed nor already cancelled gets a yes/no
                        // prompt, and YES deletes its record; an already cancelled delivery is
                        // left alone.
                        int resultado = MessageHelper.openQuestionYesNo("Esta nota está vinculada a um delivery!\nDeseja cancelar?");
                        if (resultado == IDialogConstants.YES_ID) { // Cancelar o delivery
                            new DeliveryViewModel().excluirRegistroByNota(nfc.getDelivery());
                        }
                    }
                }
                // Reruns the search with status reset to "", so the list returns to all statuses
                // for the period.
                actionAtualizar.run();
            }
        });
        mntmCancelar.setImage(ImageEnum.ICONE_CANCELAR.getImage());
        mntmCancelar.setText("Cancelar esta nota");
        
        mntmGerarCupom = new MenuItem(menu, SWT.NONE);
        mntmGerarCupom.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	NotaFiscalConsumidor nota = buscarSelecaoUnico();
                // Only a single-note selection proceeds; the item's enablement comes from
                // ModuloHelper.containsCupomFiscalSAT in the selection listener.
                if (nota != null) {
                	viewModel.gerarCupomFiscalDaNotaFiscalConsumidor(nota);
                }
            }
        });
        mntmGerarCupom.setImage(ResourceManager.getPluginImage("funcoes/up-gnome16.png"));
        mntmGerarCupom.setText("Gerar Cupom Fiscal");
        
        MenuItem mntmTrocarVendedor = new MenuItem(menu, SWT.NONE);
        mntmTrocarVendedor.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		NotaFiscalConsumidor nota = buscarSelecaoUnico();
        		if (nota != null) {
        			// Seller change is limited to authorized notes; any other note gets an error
        			// notification instead.
        			if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
        				trocarVendedor(nota);
					} else {
						NotifierHelper.notifyErro("Ocorreu um erro", "A nota tem que estar autorizada!");
					}
				}
        	}
        });
        mntmTrocarVendedor.setText("Trocar Vendedor");
        mntmTrocarVendedor.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));

        // Created after the menu items, so it becomes the last column of the table.
        tvcTipo = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
        TableColumn tblclmnTipo = tvcTipo.getColumn();
        new TableViewerColumnSorter(tvcTipo) {
            @Override
            protected Object getValue(Object o) {
                Object[] obj = (Object[]) o;
                // Only an object equal to the String "true" counts; a Boolean true in slot 17
                // would compare unequal and read as Normal.
                return obj[17] != null && obj[17].equals("true");
            }
        };
        tvcTipo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	Object[] obj = (Object[]) element;
            	if (obj[17] != null && obj[17].equals("true")) {
            		 return "Contábil";
                }
               return "Normal";
            }
        });
        tblclmnTipo.setWidth(100);
        tblclmnTipo.setText("Tipo");

        Label lblAmbiente = new Label(formGerenciarNotasFiscais.getBody(), SWT.NONE);
        lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
        lblAmbiente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 13, 1));
        toolkit.adapt(lblAmbiente, true, true);
        // Shows the NFC-e environment description from preferences across the full width.
        lblAmbiente.setText("Ambiente: " + PreferenciaHelper.getDescricaoAmbienteNfc());

        // Ícones da barra de ferramentas
        formGerenciarNotasFiscais.getToolBarManager().add(actionAtualizar);
        formGerenciarNotasFiscais.getToolBarManager().add(actionConsultar);
        // update(true) forces the toolbar to rebuild and show both actions added above.
        formGerenciarNotasFiscais.getToolBarManager().update(true);
    }

    @Override
    public void dispose() {
        // The toolkit's resources are released before the part itself is disposed.
        toolkit.dispose();
        super.dispose();
    }

    /**
     * Create the actions.
     */
    private void createActions() {
        // Criando botao para atualizar a visualizacao
        actionAtualizar = new Action("Atualizar lista") {
            @Override
            public void run() {
                // Copies the dates and resets status to "", so the refresh lists all statuses
                // whatever radio is selected.
                setarData();
                setarStatus("");
                // Checks the dates inline, with the same message as verificarDatasFiltro, and
                // leaves the table content in place when they are missing.
                if (dataInicial != null && dataFinal != null) {
                    buscarPorPeriodoStatus();
                } else {
                    NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
                }
            }
        };
        actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

        // Criando botao para atualizar o status das notas do periodo
        actionConsultar = new Action("Atualizar todos os status das notas") {
            @Override
            public void run() {
                // Uses the dates last copied by setarData without re-reading the choosers, and
                // calls the lookup and the status update directly rather than in a Job.
                List<NotaFiscalConsumidor> notasList = viewModel.getNotasFiscaisPeriodo(dataInicial, dataFinal);
                viewModel.atualizarStatusNotas(notasList, true, NotaFiscalConsumidorView.ID, false);
            }
        };
        actionConsultar.setDescription("Atualizar todos os status das notas");
        actionConsultar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/connect_find.png"));
    }

    @Override
    public void setFocus() {
        // Every focus gain reruns the period search, scheduling a new job each time.
        actionAtualizar.run();
    }

    private void setarData() {
        // Must run before verificarDatasFiltro and any search, since all of them read these
        // fields.
        dataInicial = dtInicial.getValue();
        dataFinal = dtFinal.getValue();
    }

    private void setarStatus(String status) {
        this.status = status;
    }

    public void buscarPorPeriodoStatus() {
        // notas is emptied at once, while resultado belongs to this call alone, so a search
        // started later cannot mix into this one's list.
        notas = Lists.newArrayList();
        final List<NotaFiscalConsumidor> resultado = Lists.newArrayList();
        // The job reads dataInicial, dataFinal and status when it runs on the worker thread, not
        // when it is scheduled, so changes made in between are seen.
        Job jobConsultaNota = new Job("Buscando notas fiscal emitidas...") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("Buscando notas fiscais emitidas no período informado", IProgressMonitor.UNKNOWN);
                // Each search fills its own list; the done listener hands it to the table on the
                // UI thread.
                if (StringUtils.isEmpty(status)) {
                    resultado.addAll(viewModel.findNotasPorPeriodo(dataInicial, dataFinal));
                } else {
                    resultado.addAll(viewModel.findNotasPorPeriodoStatus(dataInicial, dataFinal, status));
                }
                return Status.OK_STATUS;
            }
        };
        jobConsultaNota.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // done fires whether the job completed or failed; the table update is posted to
                // the UI thread because SWT widgets may only be touched there.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // The part may have been closed while the job ran, so a disposed table
                        // drops the result; if two searches overlap, whichever finishes last sets
                        // the table.
                        if (tvVisualizarNota != null && !tvVisualizarNota.getTable().isDisposed()) {
                            notas = resultado;
                            tvVisualizarNota.setInput(notas);
                            tvVisualizarNota.refresh();
                        }
                    }
                });
            }
        });
        // A user job shows its progress to the user.
        jobConsultaNota.setUser(true);
        jobConsultaNota.schedule();
    }
    
    /**
     * Same flow as buscarPorPeriodoStatus, but the status field is ignored: a null id lists the
     * whole period and any other id lists notes with that product.
     */
    public void buscarPorPeriodoProduto(Long IdProduto) {
        notas = Lists.newArrayList();
        final List<NotaFiscalConsumidor> resultado = Lists.newArrayList();
        Job jobConsultaNota = new Job("Buscando notas fiscal emitidas...") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("Buscando notas fiscais emitidas no período informado", IProgressMonitor.UNKNOWN);
                if (IdProduto == null) {
                    resultado.addAll(viewModel.findNotasPorPeriodo(dataInicial, dataFinal));
                } else {
                    resultado.addAll(viewModel.findNotasFiscaisProduto(dataInicial, dataFinal, IdProduto));
                }
                return Status.OK_STATUS;
            }
        };
        jobConsultaNota.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (tvVisualizarNota != null && !tvVisualizarNota.getTable().isDisposed()) {
                            notas = resultado;
                            tvVisualizarNota.setInput(notas);
                            tvVisualizarNota.refresh();
                        }
                    }
                });
            }
        });
        jobConsultaNota.setUser(true);
        jobConsultaNota.schedule();
    }

    /**
     * Verifica se o status da nota permite o envio de xml, PDF e reenvio de email
     *
     * @param notaSelecionada
     *            Nota a ser verificada
     * @return Retorna verdadeiro caso seja permitido o envio
     */
    private boolean getStatusEnviarXml(NotaFiscalConsumidor notaSelecionada) {
        // XML, PDF and e-mail resend are allowed for authorized or cancelled notes; any other
        // state returns false.
        if (viewModel.isNfcAutorizada(notaSelecionada) || viewModel.isNfcCancelada(notaSelecionada)) {
            return true;
        }
        return false;
    }
    
    private boolean getStatusEnviarXmlApiSieg(NotaFiscalConsumidor notaSelecionada) {
    	// Requires both the integration's active flag and the rule of getStatusEnviarXml.
    	if (EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva() && getStatusEnviarXml(notaSelecionada)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Verifica se o status da nota permite a transmissão
     *
     * @param nfc
     *            Nota a ser verificada
     * @return Caso esteja tudo de acordo o retorno é verdadeiro, caso contrário é falso
     */
    protected boolean getStatusTrasmissao(NotaFiscalConsumidor nfc) {
        // Delegates fully to the view model; used by the selection listener and after each batch
        // transmission.
        return viewModel.isLiberadaTransmissaoNfc(nfc);
    }

    /**
     * Verifica se o status da nota permite a visualização do DANFE NFC-e
     *
     * @param notaSelecionada
     *            Nota a ser verificada
     * @return Verdadeiro caso permita a visualização
     */
    protected boolean getStatusVisualizarDanfeNfc(NotaFiscalConsumidor notaSelecionada) {
        // Allowed for authorized notes, or for offline notes when the coupon-module check is
        // false.
        if (viewModel.isNfcAutorizada(notaSelecionada) || (notaSelecionada.isNotaOffline() && !ModuloHelper.containsCupomFiscalSAT())) {
            return true;
        }
        return false;
    }

    /**
     * Verifica se o status da nota permite o cancelamento
     *
     * @param notaSelecionada
     *            Nota a ser verificada
     * @return Verdadeiro caso permita o cancelamento
     */
    protected boolean getStatusCancelamento(NotaFiscalConsumidor notaSelecionada) {
        // The label is reset on every check, so an expired-deadline suffix from a previous row
        // does not stick.
        mntmCancelar.setText("Cancelar esta nota");
        // A locked system never allows cancellation.
        if (BloqueioSistemaHelper.isSistemaBloquado()) {
            return false;
        }
        if (viewModel.isNfcAutorizada(notaSelecionada)) {
            // Regra para verificar se está dentro do prazo de 30 MIN para cancelar a nota
            Calendar c = Calendar.getInstance();
            // The deadline is the authorization time plus 30 minutes, compared with network time:
            // authorized at 10:00 gives 10:30, so 10:29 returns true, while at exactly 10:30 or
            // later the label gains the expired suffix and false is returned.
            c.setTime(notaSelecionada.getDataAutorizacao());
            c.add(Calendar.MINUTE, 30);

            if (c.getTime().compareTo(DateHelper.buscarDataHoraInternet()) > 0) {
                return true;
            }
            mntmCancelar.setText("Cancelar esta nota (prazo 30 min expirado)");
        }
        return false;
    }

    /**
     * Verifica se a nota pode ser inutilizada
     *
     * @param notaSelecionada
     *            Nota a ser verificada
     */
    protected boolean getStatusInutilizacao(NotaFiscalConsumidor notaSelecionada) {
        // Voiding is offered only while the note is none of voided, authorized or cancelled.
        return !viewModel.isNfcInutilizada(notaSelecionada) && !viewModel.isNfcAutorizada(notaSelecionada)
                && !viewModel.isNfcCancelada(notaSelecionada);
    }

    /**
     * Seta o valor da busca no Filtro
     */
    protected void atualizatSearchText() {
        // The refresh reruns the filter over the rows already loaded, without a new query.
        filtro.setSearchText(txtFiltro.getText());
        tvVisualizarNota.refresh();
    }

    /**
     * Verifica se as datas foram preenchidas
     */
    private IStatus verificarDatasFiltro() {
        // Both dates must be set; otherwise an error is shown and CANCEL_STATUS returned, which
        // callers treat as not OK.
        if (dataInicial == null || dataFinal == null) {
            NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }

    /**
     * Retorna o ícone de acordo com o código de retorno da nota
     *
     * @param codigoRetorno
     *            Código de retorno da nota
     * @return Imagem correspondente ao código
     */
    private Image getImagemCodigoRetornoByCodigo(String codigoRetorno) {
        // First match wins in the order authorized, cancelled, voided; any other code, unknown
        // ones included, gets the purple icon.
        if (CodigoRetornoHelper.isAutorizado(codigoRetorno)) {
            return ICONE_BOLA_VERDE;
        }
        if (CodigoRetornoHelper.isCancelado(codigoRetorno)) {
            return ICONE_BOLA_VERMELHA;
        }
        if (CodigoRetornoHelper.isInutilizado(codigoRetorno)) {
            return ICONE_BOLA_AMARELA;
        }
        return ICONE_BOLA_ROXA;
    }

    private void trocarVendedor(NotaFiscalConsumidor nota) {
        // The dialog returns the updated note, or null when dismissed, in which case nothing is
        // saved.
        nota = (NotaFiscalConsumidor) DialogHelper.openTrocaFuncionario(nota);
        if (nota != null) {
            viewModel.saveOrUpdate(nota);
            // Like every call to actionAtualizar, this refresh resets the status filter.
            actionAtualizar.run();
            NotifierHelper.notifySuccess("Sucesso", "Vendedor salvo com sucesso!");
        }
    }

    /**
     * Método para atualizar o combo de filtros através do painel informativo
     *
     * @param status
     *            Valor do status selecionado
     * @param dataInicial
     *            Data inicial selecionada
     * @param dataFinal
     *            Data final selecionada
     */
    public void atualizarStatusPainelInformativo(String status, Date dataInicial, Date dataFinal) {
        // The choosers are set first and then copied back through setarData, so fields and widgets
        // hold the same values; the radios keep their selection while status takes the caller's
        // value.
        dtInicial.setValue(dataInicial);
        dtFinal.setValue(dataFinal);
        setarData();
        setarStatus(status);
        buscarPorPeriodoStatus();
    }
    
    /**
     * Exposes the "Outros" radio to other code.
     */
    public Button getBtnSemStatus() {
		return btnSemStatus;
	}

	public void setBtnSemStatus(Button btnSemStatus) {
		this.btnSemStatus = btnSemStatus;
	}

	private List<NotaFiscalConsumidor> buscarSelecaoMultiplos() {
        // An empty selection returns null with no message.
        if (tvVisualizarNota.getSelection().isEmpty()) {
        	return null;
        }

        List<NotaFiscalConsumidor> selecao = Lists.newArrayList();
        List<Object[]> listObj = SelectionHelper.getObjects(tvVisualizarNota.getSelection());
        for (Object[] obj : listObj) {
        	// Rows whose id no longer resolves are skipped; the warning below appears only when
        	// none of the selected rows resolve.
        	NotaFiscalConsumidor object = viewModel.findNotaFiscal(Long.valueOf(Long.parseLong(obj[0].toString())));
			if (object == null) {
				continue;
			}
			selecao.add(object);
        }

        if (selecao != null && !selecao.isEmpty()) {
            return selecao;
        }
        NotifierHelper.notifyWarn("Atenção!", "Nenhuma nota selecionada");
        return null;
    }

    private NotaFiscalConsumidor buscarSelecaoUnico() {
       // Uses the generic message for single-note actions.
       return buscarSelecaoUnico("Selecione apenas uma nota!");
    }
    
    private NotaFiscalConsumidor buscarSelecaoUnico(String mensagem) {
    	// Returns null when nothing resolves, or when more than one note resolves, warning with
    	// the given message in the second case.
    	List<NotaFiscalConsumidor> selecao = buscarSelecaoMultiplos();
    	if (selecao == null) {
    		return null;
    	}
    	if (selecao.size() > 1) {
    		NotifierHelper.notifyWarn("Atenção!", mensagem);
            return null;
    	}
		return selecao.get(0);
    }
    
    public void registrarQtTentativasDeTransmissao(NotaFiscalConsumidor notaSelecionada) {
		int qt = 0;
		// A null counter counts as 0, so the first attempt stores 1, and a counter of 2 becomes 3;
		// the note is saved right away.
		if (notaSelecionada.getQtVezesTransmissao() != null) {
			qt = notaSelecionada.getQtVezesTransmissao();
		}
		notaSelecionada.setQtVezesTransmissao(++qt);
		viewModel.saveOrUpdate(notaSelecionada);
	}
}
