/*
 * Builds an Eclipse workbench view with two tabs: one lists consumer notes (NotaFiscalConsumidor)
 * from a chosen date range whose numbers can be inutilized, and the other lists ranges already
 * inutilized (Inutilizacao), loaded from InutilizacaoService. The constructor creates the actions,
 * and createPartControl puts them on the form toolbar and builds the widgets. Those actions, the
 * Buscar button, the tab switch and setFocus lead into findNotasPeriodo or
 * buscarFaixasInutilizadas, which replace a viewer's input. The shared view model supplies the
 * note rows and their column texts and images, and it inutilizes one note or a batch. A text
 * filter narrows only the notes tab, and voided ranges can be exported as XML files into a folder
 * the user picks.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.InutilizacaoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.ModeloEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.telas.dialogs.InutilizarFaixaModelosDialog;
import br.com.velvonor.ecf.telas.filtros.NotaFiscalConsumidorFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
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
 * The workbench drives the order of calls: the constructor prepares the actions, createPartControl
 * builds every widget, and the workbench calls setFocus whenever the view is activated.
 */
public class InutilizarNFCeView extends ViewPart {

    /**
     * The same text is passed literally as the second argument to the view model's
     * inutilizarNotasFiscaisLote and inutilizarNotaFiscal calls.
     */
    public static final String ID = "br.com.velvonor.nfe.inutilizarNfceView";

    /**
     * A single toolkit, bound to the default display, is created with the view and used to adapt
     * and paint the borders of every form control built in createPartControl.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    /**
     * Used only when exporting range XML fails, to log the error with its stack trace.
     */
    private Logger log = Logger.getLogger(getClass());

    /**
     * Despite its name, this action carries the batch-inutilization run for the notes of the
     * selected period, not a list refresh.
     */
    private Action atualizarListaAction;

    /**
     * Despite its name, this action reloads the notes table from getNotasFiscaisInutilizaveis, a
     * source that does not take the date range into account.
     */
    private Action inutilizarAction;

    private Text txtFiltro;

    private TableViewer tvNotasInutilizaveis;

    /**
     * The shared view model is created in the constructor before any control exists. The actions,
     * the label providers and the context menu all call into it.
     */
    private NotaFiscalConsumidorViewModel viewModel;

    private Menu menu;

    private MenuItem mntmInutilizarEstaNota;

    /**
     * The filter is created with the view but attached only to the notes viewer, at the end of
     * createPartControl, so typing in the search box never narrows the ranges tab.
     */
    private NotaFiscalConsumidorFilter filter = new NotaFiscalConsumidorFilter();

    /**
     * Holds the start of the period that findNotasPeriodo and the batch action pass to the view
     * model. setDate fills it when the controls are built.
     */
    private DateChooserComboAdapter dtInicial;

    private DateChooserComboAdapter dtFinal;

    private Button btnBuscar;

    private Action inutilizarFaixaNFCAction;

    /**
     * Tab index 0 holds the notes that can be inutilized and index 1 holds the inutilized ranges.
     * The Buscar button and the tab listener branch on this index.
     */
    private TabFolder tabFolderInutilizacoes;

    private TabItem tbtmFaixasInutilizadas;

    private Composite compositeFaixasInutilizadas;

    private TableViewer tvFaixasInutilizadas;

    private Table tbFaixasInutilizadas;

    private TableViewerColumn tvcCodigoRetorno;

    private TableColumn tblclmnCdigoRetorno;

    private TableViewerColumn tvcData;

    private TableViewerColumn tvcNumeroInicial;

    private TableColumn tblclmnData;

    private TableColumn tblclmnNumeroinicial;

    private TableColumn tblclmnNumeroFinal;

    private TableViewerColumn tcvNumeroFinal;

    private TableViewerColumn tvcSerieInutilizada;

    private TableViewerColumn tcvProtocolo;

    private TableColumn tblclmnSerie;

    private TableColumn tblclmnProtocolo;

    private TableViewerColumn tvcMotivo;

    private TableColumn tblclmnMotivo;

    private MenuItem mntmExportarParaXml;

    private MenuItem mntmEnviarXmlApiVelvonor;

    /**
     * A wrapping label spanning all six grid columns. Its widthHint of 1280 keeps the long legal
     * text from forcing the form wider than that.
     */
    private Label lblMensagemInutilizacao;

    /**
     * The actions are created here, but their run methods read dtInicial, dtFinal and the viewers.
     * Those fields are set only in createPartControl, so an action must not run before the
     * controls are built. In practice they are added to the toolbar only there.
     */
    public InutilizarNFCeView() {
        this.viewModel = new NotaFiscalConsumidorViewModel();
        createActions();
    }

    /**
     * Create the actions.
     */
    private void createActions() {
        // The batch flow queries the period, asks for confirmation, turns the notes into
        // Inutilizacao records, and sends them as one lot.
        this.atualizarListaAction = new Action("Inutilizar numeração das notas do perídodo.") {
            @Override
            public void run() {
                // Reads both date choosers at the moment of the click, so the batch uses whatever
                // period is shown, not the one last searched.
                List<NotaFiscalConsumidor> findNotasFiscaisInutilizarPeriodo =
                        InutilizarNFCeView.this.viewModel.findNotasFiscaisInutilizarPeriodo(
                                InutilizarNFCeView.this.dtInicial.getValue(), InutilizarNFCeView.this.dtFinal.getValue());

                // With no notes in the period, the user only gets a warning and the table is left
                // as it is.
                if (!findNotasFiscaisInutilizarPeriodo.isEmpty()) {
                    // If the user declines, the code still falls through to setFocus, so the table
                    // is reloaded for the current period either way.
                    if (MessageHelper.openConfirm("Deseja inutilizar a(s) nota(s) do período?")) {
                        InutilizacaoService inutilizacaoService = new InutilizacaoService();
                        List<Inutilizacao> inutilizacoes =
                                inutilizacaoService.getInutilizacaoByNFCE(findNotasFiscaisInutilizarPeriodo);
                        // When the service yields no records (null or empty), the method returns
                        // before setFocus, so the table is not reloaded on this path.
                        if (inutilizacoes == null || inutilizacoes.isEmpty()) {
                            return;
                        }
                        // The lot is handed to the view model, which does the actual
                        // inutilization. The following setFocus then re-queries the period so the
                        // table shows the result.
                        InutilizarNFCeView.this.viewModel.inutilizarNotasFiscaisLote(inutilizacoes,
                                "br.com.velvonor.nfe.inutilizarNfceView");
                    }
                    // setFocus calls findNotasPeriodo, so this line reloads the table with the
                    // same date range.
                    InutilizarNFCeView.this.setFocus();
                } else {
                    NotifierHelper.notifyWarn("Atenção!", "Não há notas a serem inutizadas no período.");
                }

            }
        };
        this.atualizarListaAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("nfc/notaWarn16.png"));
        // Unlike findNotasPeriodo, this replaces the input with every note the view model reports
        // as inutilizable. The dates and the active tab are ignored.
        this.inutilizarAction = new Action("Atualizar lista") {
            @Override
            public void run() {
                InutilizarNFCeView.this.tvNotasInutilizaveis.setInput(InutilizarNFCeView.this.viewModel
                        .getNotasFiscaisInutilizaveis());
                InutilizarNFCeView.this.tvNotasInutilizaveis.refresh();
            }
        };
        this.inutilizarAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

        // Opens the range dialog fixed to the NFC-e model. The ranges table is reloaded only when
        // the dialog closes with OK; cancelling leaves it untouched.
        this.inutilizarFaixaNFCAction = new Action("Inutilizar Faixa NFC-e") {
            @Override
            public void run() {
                InutilizarFaixaModelosDialog dialog = new InutilizarFaixaModelosDialog(ModeloEnum.NFCE);
                if (dialog.open() == Window.OK) {
                    buscarFaixasInutilizadas();
                }
            }
        };
        this.inutilizarFaixaNFCAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("nfe/inutilizar16.png"));
    }

    /**
     * Create contents of the view part.
     */
    @Override
    public void createPartControl(Composite parent) {

        // Every control is laid out in the form body. The toolbar actions are added to this form's
        // toolbar manager further down.
        final Form frmNewForm = this.formToolkit.createForm(parent);
        frmNewForm.setImage(ResourceManager.getPluginImage("nfc/notaWarn32.png"));
        this.formToolkit.paintBordersFor(frmNewForm);
        frmNewForm.setText("Notas fiscais de consumidor inutilizáveis");
        // Six columns. Row one is the Buscar label plus the filter spanning five cells. Row two
        // holds the De label, start date, até label, end date, button and a filler. The message,
        // tab folder and environment label each span all six.
        frmNewForm.getBody().setLayout(new GridLayout(6, false));

        Label lblBuscar_1 = this.formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
        lblBuscar_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        this.txtFiltro = new Text(frmNewForm.getBody(), SWT.SEARCH);
        // Each key release pushes the full text into the filter and refreshes the viewer. refresh
        // re-runs the filter over the current input without querying again.
        this.txtFiltro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                InutilizarNFCeView.this.filter.setSearchText(InutilizarNFCeView.this.txtFiltro.getText());
                InutilizarNFCeView.this.tvNotasInutilizaveis.refresh();
            }
        });
        // Spans the remaining five of the six columns, so the first row is complete after this
        // control.
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 5, 1);
        gdTxtFiltro.widthHint = 350;
        this.txtFiltro.setLayoutData(gdTxtFiltro);
        this.txtFiltro.setMessage("Filtro...");

        Label lblDe = new Label(frmNewForm.getBody(), SWT.NONE);
        lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblDe.setText("De");
        this.formToolkit.adapt(lblDe, true, true);

        // The INICIO and FIM kinds are passed to the adapter's constructor. Their values are set
        // later by setDate, once both choosers exist.
        this.dtInicial =
                new DateChooserComboAdapter(frmNewForm.getBody(), DateChooserComboAdapter.TipoDateChooser.INICIO);

        this.dtInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        this.formToolkit.adapt(this.dtInicial);
        this.formToolkit.paintBordersFor(this.dtInicial);

        Label lblAte = new Label(frmNewForm.getBody(), SWT.NONE);
        lblAte.setText("até");
        this.formToolkit.adapt(lblAte, true, true);

        this.dtFinal = new DateChooserComboAdapter(frmNewForm.getBody(), DateChooserComboAdapter.TipoDateChooser.FIM);
        this.formToolkit.adapt(this.dtFinal);
        this.formToolkit.paintBordersFor(this.dtFinal);

        this.btnBuscar = new Button(frmNewForm.getBody(), SWT.NONE);
        // The button searches whichever tab is showing: index 0 re-queries notes for the date
        // range, and any other index reloads all inutilized ranges. The ranges query takes no
        // dates.
        this.btnBuscar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (tabFolderInutilizacoes.getSelectionIndex() == 0) {
                    findNotasPeriodo();
                } else {
                    buscarFaixasInutilizadas();
                }
            }
        });
        this.btnBuscar.setText("Buscar");
        this.btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        this.formToolkit.adapt(this.btnBuscar, true, true);

        // An empty filler label occupies the sixth cell of the second row, so the message label
        // below starts on a fresh row.
        new Label(frmNewForm.getBody(), SWT.NONE);

        this.lblMensagemInutilizacao = new Label(frmNewForm.getBody(), SWT.WRAP);
        GridData gd_lblMensagemInutilizacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1);
        gd_lblMensagemInutilizacao.widthHint = 1280;
        this.lblMensagemInutilizacao.setLayoutData(gd_lblMensagemInutilizacao);
        this.formToolkit.adapt(this.lblMensagemInutilizacao, true, true);
        this.lblMensagemInutilizacao
                .setText("A inutilização de número tem a finalidade de permitir que o emissor comunique à SEFAZ, até o décimo dia do mês subsequente, os números que não serão utilizados em razão de ter ocorrido uma quebra de sequência da numeração. Inutilizações fora deste prazo estarão sujeitas às penalidades impostas pelo fisco");

        this.tabFolderInutilizacoes = new TabFolder(frmNewForm.getBody(), SWT.NONE);
        // Only switching to the ranges tab triggers a load. Returning to the notes tab keeps
        // whatever input that table last had.
        this.tabFolderInutilizacoes.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (tabFolderInutilizacoes.getSelectionIndex() == 1) {
                    buscarFaixasInutilizadas();
                }
            }
        });
        this.tabFolderInutilizacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        this.formToolkit.adapt(this.tabFolderInutilizacoes);
        this.formToolkit.paintBordersFor(this.tabFolderInutilizacoes);

        // Created first, so it is tab index 0, the index the Buscar button treats as the notes
        // tab.
        TabItem tbtmNotasInutilizaveis = new TabItem(this.tabFolderInutilizacoes, SWT.NONE);
        tbtmNotasInutilizaveis.setText("Notas inutilizaveis");

        Composite compositeNotasInutilizaveis = new Composite(this.tabFolderInutilizacoes, SWT.NONE);
        tbtmNotasInutilizaveis.setControl(compositeNotasInutilizaveis);
        this.formToolkit.paintBordersFor(compositeNotasInutilizaveis);
        compositeNotasInutilizaveis.setLayout(new GridLayout(1, false));

        // Created without SWT.MULTI, so only one row can be selected. The context menu relies on
        // this, acting only on the first selected element.
        this.tvNotasInutilizaveis =
                new TableViewer(compositeNotasInutilizaveis, SWT.BORDER | SWT.FULL_SELECTION);

        // ArrayContentProvider means each setInput call must pass an array or collection. Here it
        // is the List the view model returns.
        this.tvNotasInutilizaveis.setContentProvider(ArrayContentProvider.getInstance());

        Table tableNotasInutilizavei = this.tvNotasInutilizaveis.getTable();
        tableNotasInutilizavei.setHeaderVisible(true);
        tableNotasInutilizavei.setLinesVisible(true);
        tableNotasInutilizavei.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        this.formToolkit.paintBordersFor(tableNotasInutilizavei);

        TableViewerColumn tvcSerie = new TableViewerColumn(this.tvNotasInutilizaveis, SWT.NONE);
        // A TableViewerColumnSorter sorts the column by the value getValue returns. Columns built
        // without one (Cliente, CPF/CNPJ, Forma) cannot be sorted by header click.
        new TableViewerColumnSorter(tvcSerie) {
            protected Object getValue(Object o) {
                return ((NotaFiscalConsumidor) o).getSerie();
            }
        };
        tvcSerie.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // getSerie and getNumero are rendered with toString, unlike the Cliente column,
                // which guards against a null value.
                return ((NotaFiscalConsumidor) element).getSerie().toString();
            }
        });
        TableColumn tbcSerie = tvcSerie.getColumn();
        tbcSerie.setWidth(40);
        tbcSerie.setText("Série");

        TableViewerColumn tvcCodigo = new TableViewerColumn(this.tvNotasInutilizaveis, SWT.NONE);
        new TableViewerColumnSorter(tvcCodigo) {
            protected Object getValue(Object o) {
                return ((NotaFiscalConsumidor) o).getNumero();
            }
        };
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((NotaFiscalConsumidor) element).getNumero().toString();
            }
        });
        TableColumn tbcCdigo = tvcCodigo.getColumn();
        tbcCdigo.setWidth(75);
        tbcCdigo.setText("Número");

        TableViewerColumn tvcDataEmissao = new TableViewerColumn(this.tvNotasInutilizaveis, SWT.NONE);
        new TableViewerColumnSorter(tvcDataEmissao) {
            protected Object getValue(Object o) {
                return ((NotaFiscalConsumidor) o).getDataEmissao();
            }
        };
        tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                NotaFiscalConsumidor nf = (NotaFiscalConsumidor) element;
                // getDateTimeInstance uses the JVM default locale and style, so the text varies
                // with the machine. Sorting uses the Date itself.
                return DateFormat.getDateTimeInstance().format(nf.getDataEmissao());
            }
        });
        TableColumn tbcDataDeEmisso = tvcDataEmissao.getColumn();
        tbcDataDeEmisso.setWidth(121);
        tbcDataDeEmisso.setText("Data de emissão");

        TableViewerColumn tvcValorNotaFiscal = new TableViewerColumn(this.tvNotasInutilizaveis, SWT.NONE);
        new TableViewerColumnSorter(tvcValorNotaFiscal) {
            protected Object getValue(Object o) {
                return ((NotaFiscalConsumidor) o).getValorTotalNota();
            }
        };
        tvcValorNotaFiscal.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                NotaFiscalConsumidor nf = (NotaFiscalConsumidor) element;
                // The total is formatted as currency for the locale held in
                // FormatterHelper.BRAZIL. Sorting uses the raw value from getValorTotalNota.
                return DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nf.getValorTotalNota());
            }
        });
        TableColumn tblclmnValorNotaFiscal = tvcValorNotaFiscal.getColumn();
        tblclmnValorNotaFiscal.setWidth(124);
        tblclmnValorNotaFiscal.setText("Valor da nota fiscal");

        TableViewerColumn tvcCliente = new TableViewerColumn(this.tvNotasInutilizaveis, SWT.NONE);
        tvcCliente.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // A note without a recipient name shows an empty cell instead of the text "null".
                return ((NotaFiscalConsumidor) element).getNomeDestinatario() != null ? ((NotaFiscalConsumidor) element)
                        .getNomeDestinatario() : "";
            }
        });
        TableColumn tbcCliente = tvcCliente.getColumn();
        tbcCliente.setWidth(150);
        tbcCliente.setText("Cliente");

        TableViewerColumn tvcCpfCnpj = new TableViewerColumn(this.tvNotasInutilizaveis, SWT.NONE);
        tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The CPF/CNPJ text, the emission form and the status are all derived by the view
                // model from the note, so changing how they look belongs there.
                return InutilizarNFCeView.this.viewModel.getCpfCliente((NotaFiscalConsumidor) element);
            }
        });
        TableColumn tblclmnCpfcnpj = tvcCpfCnpj.getColumn();
        tblclmnCpfcnpj.setWidth(100);
        tblclmnCpfcnpj.setText("CPF/CNPJ");

        TableViewerColumn tvcForma = new TableViewerColumn(this.tvNotasInutilizaveis, SWT.NONE);
        tvcForma.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return InutilizarNFCeView.this.viewModel.getTipoEmissao((NotaFiscalConsumidor) element);
            }
        });
        TableColumn tblclmnForma = tvcForma.getColumn();
        tblclmnForma.setWidth(90);
        tblclmnForma.setText("Forma");

        TableViewerColumn tvcTransmitida = new TableViewerColumn(this.tvNotasInutilizaveis, SWT.NONE);
        // The status column sorts by the raw return code, while its cell shows the view model's
        // message text and status icon.
        new TableViewerColumnSorter(tvcTransmitida) {
            protected Object getValue(Object o) {
                return ((NotaFiscalConsumidor) o).getCodigoRetorno();
            }
        };
        tvcTransmitida.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return InutilizarNFCeView.this.viewModel.getCodigoMensagemRetorno((NotaFiscalConsumidor) element);
            }

            // Supplies the per-row status icon next to the text from the same view model.
            public Image getImage(Object element) {
                return InutilizarNFCeView.this.viewModel.getImagemStatus((NotaFiscalConsumidor) element);
            }
        });

        TableColumn tbcTransmitida = tvcTransmitida.getColumn();
        tbcTransmitida.setWidth(148);
        tbcTransmitida.setText("Status");

        // The context menu of the notes table. Its single item inutilizes the selected note.
        this.menu = new Menu(tableNotasInutilizavei);
        tableNotasInutilizavei.setMenu(this.menu);

        this.mntmInutilizarEstaNota = new MenuItem(this.menu, SWT.NONE);
        this.mntmInutilizarEstaNota.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The viewer returns a structured selection. Right-clicking an empty area leaves
                // it empty, and the handler then does nothing.
                IStructuredSelection selecao =
                        (IStructuredSelection) InutilizarNFCeView.this.tvNotasInutilizaveis.getSelection();

                if (selecao.isEmpty()) {
                    return;
                }
                // Single selection means this is the only selected note.
                NotaFiscalConsumidor notaFiscalConsumidor = (NotaFiscalConsumidor) selecao.getFirstElement();

                if (notaFiscalConsumidor != null) {
                    InutilizarNFCeView.this.viewModel.inutilizarNotaFiscal(notaFiscalConsumidor,
                            "br.com.velvonor.nfe.inutilizarNfceView");
                    // refresh re-reads labels from the same input list without fetching it again.
                    // The note stays listed, showing whatever status its object now reports.
                    InutilizarNFCeView.this.tvNotasInutilizaveis.refresh();
                }
            }
        });
        this.mntmInutilizarEstaNota.setImage(ResourceManager.getPluginImage("nfe/inutilizar16.png"));
        this.mntmInutilizarEstaNota.setText("Inutilizar esta nota");
        // The toolbar shows, in order, the range dialog, the batch inutilization
        // (atualizarListaAction) and the list reload (inutilizarAction). update(true) forces the
        // toolbar to rebuild with them.
        frmNewForm.getToolBarManager().add(inutilizarFaixaNFCAction);
        frmNewForm.getToolBarManager().add(this.atualizarListaAction);
        frmNewForm.getToolBarManager().add(this.inutilizarAction);
        frmNewForm.getToolBarManager().update(true);
        GridData gd_text = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_text.widthHint = 350;

        // Created second, so it is tab index 1, the index the tab listener and the Buscar button
        // use to load ranges.
        this.tbtmFaixasInutilizadas = new TabItem(this.tabFolderInutilizacoes, SWT.NONE);
        this.tbtmFaixasInutilizadas.setText("Faixas inutilizadas");

        this.compositeFaixasInutilizadas = new Composite(this.tabFolderInutilizacoes, SWT.NONE);
        this.tbtmFaixasInutilizadas.setControl(this.compositeFaixasInutilizadas);
        this.formToolkit.paintBordersFor(this.compositeFaixasInutilizadas);
        this.compositeFaixasInutilizadas.setLayout(new GridLayout(1, false));

        // Also created without SWT.MULTI, so the export menu receives at most one selected range.
        this.tvFaixasInutilizadas =
                new TableViewer(this.compositeFaixasInutilizadas, SWT.BORDER | SWT.FULL_SELECTION);
        this.tvFaixasInutilizadas.setContentProvider(ArrayContentProvider.getInstance());
        this.tbFaixasInutilizadas = this.tvFaixasInutilizadas.getTable();
        this.tbFaixasInutilizadas.setLinesVisible(true);
        this.tbFaixasInutilizadas.setHeaderVisible(true);
        this.tbFaixasInutilizadas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        this.formToolkit.paintBordersFor(this.tbFaixasInutilizadas);

        this.tvcCodigoRetorno = new TableViewerColumn(this.tvFaixasInutilizadas, SWT.NONE);
        this.tvcCodigoRetorno.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The return code is shown as stored. Only the date and series columns below have
                // sorters.
                return ((Inutilizacao) element).getCodigoRetorno();
            }

            public Image getImage(Object element) {
                // Every row gets the same green bullet, whatever its return code.
                return ResourceManager.getPluginImage("ecfStatus/bullet_green.png");
            }
        });
        this.tblclmnCdigoRetorno = this.tvcCodigoRetorno.getColumn();
        this.tblclmnCdigoRetorno.setWidth(100);
        this.tblclmnCdigoRetorno.setText("Código retorno");

        this.tvcData = new TableViewerColumn(this.tvFaixasInutilizadas, SWT.NONE);
        // This sorter compares the Date itself, so rows are ordered chronologically.
        new TableViewerColumnSorter(this.tvcData) {
            protected Object getValue(Object o) {
                return ((Inutilizacao) o).getDataInutilizacao();
            }
        };
        this.tvcData.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Formatted with the default-locale date-time style, the same as the emission date
                // in the notes tab.
                return DateFormat.getDateTimeInstance().format(((Inutilizacao) element).getDataInutilizacao());
            }
        });
        this.tblclmnData = this.tvcData.getColumn();
        this.tblclmnData.setWidth(125);
        this.tblclmnData.setText("Data inutilização");

        this.tvcNumeroInicial = new TableViewerColumn(this.tvFaixasInutilizadas, SWT.NONE);
        this.tvcNumeroInicial.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Inutilizacao) element).getNumeroInicial().toString();
            }
        });
        this.tblclmnNumeroinicial = this.tvcNumeroInicial.getColumn();
        this.tblclmnNumeroinicial.setWidth(100);
        this.tblclmnNumeroinicial.setText("Número inicial");

        this.tcvNumeroFinal = new TableViewerColumn(this.tvFaixasInutilizadas, SWT.NONE);
        this.tcvNumeroFinal.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Inutilizacao) element).getNumeroFinal().toString();
            }
        });
        this.tblclmnNumeroFinal = this.tcvNumeroFinal.getColumn();
        this.tblclmnNumeroFinal.setWidth(100);
        this.tblclmnNumeroFinal.setText("Número final");

        this.tvcSerieInutilizada = new TableViewerColumn(this.tvFaixasInutilizadas, SWT.NONE);
        // The sorter receives the series as a String, so ordering follows text comparison: series
        // "10" sorts before "2".
        new TableViewerColumnSorter(this.tvcSerieInutilizada) {
            protected Object getValue(Object o) {
                return ((Inutilizacao) o).getSerie().toString();
            }
        };
        this.tvcSerieInutilizada.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Inutilizacao) element).getSerie().toString();
            }
        });
        this.tblclmnSerie = this.tvcSerieInutilizada.getColumn();
        this.tblclmnSerie.setWidth(65);
        this.tblclmnSerie.setText("Série");

        this.tcvProtocolo = new TableViewerColumn(this.tvFaixasInutilizadas, SWT.NONE);
        this.tcvProtocolo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Inutilizacao) element).getProtocoloInutilizacao();
            }
        });
        this.tblclmnProtocolo = this.tcvProtocolo.getColumn();
        this.tblclmnProtocolo.setWidth(120);
        this.tblclmnProtocolo.setText("Protocolo");

        this.tvcMotivo = new TableViewerColumn(this.tvFaixasInutilizadas, SWT.NONE);
        this.tvcMotivo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Inutilizacao) element).getMotivoInutilizacao();
            }
        });
        this.tblclmnMotivo = this.tvcMotivo.getColumn();
        this.tblclmnMotivo.setWidth(488);
        this.tblclmnMotivo.setText("Motivo");

        // A local menu for the ranges table, separate from the menu field, which stays attached to
        // the notes table.
        Menu menu = new Menu(this.tbFaixasInutilizadas);
        tbFaixasInutilizadas.setMenu(menu);

        this.mntmExportarParaXml = new MenuItem(menu, SWT.NONE);
        this.mntmExportarParaXml.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selecao =
                        (IStructuredSelection) InutilizarNFCeView.this.tvFaixasInutilizadas.getSelection();
                if (selecao.isEmpty()) {
                    return;
                }

                // The selection is copied into a new list before the directory dialog opens, so
                // the loop below works on the rows selected at click time.
                List<Inutilizacao> inutilizacoes = Lists.newArrayList();

                inutilizacoes.addAll(selecao.toList());

                // The dialog opens on the active shell. A null result means the user cancelled,
                // and the export stops with nothing written.
                DirectoryDialog dlg = new DirectoryDialog(ShellHelper.getActiveShell());
                dlg.setMessage("Selecione um diretório.");
                String caminho = dlg.open();

                if (caminho == null || caminho.isEmpty()) {
                    return;
                }

                // Counts only the ranges actually written, so skipped entries are left out of the
                // final message.
                Integer cont = 0;
                String xml = null;
                try {
                    for (Inutilizacao inut : inutilizacoes) {
                        // Ranges without XML content or without a return code are skipped
                        // silently. If every selected range is skipped, the message reports 0
                        // files.
                        if (inut.getConteudoXml() == null || inut.getConteudoXml().equals("")
                                || StringUtils.isEmpty(inut.getCodigoRetorno())) {
                            continue;
                        }
                        String pasta = "Inutilizadas";

                        xml = inut.getConteudoXml();

                        // Files go into an "Inutilizadas" subfolder of the chosen directory. The
                        // folder is created on the first written range if missing, and later
                        // iterations find it existing.
                        File file = new File(caminho + File.separator + pasta);

                        // If the folder cannot be created, the user sees an error and the method
                        // returns without the success message, even for files already written.
                        if (!file.exists() && !file.mkdirs()) {
                            NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possivel criar o diretório");
                            return;
                        }

                        // The file name is the range's idChave followed by "-nfe.xml", so two
                        // ranges with the same key would target the same file.
                        String pathname = file.getPath() + File.separator + inut.getIdChave() + "-nfe.xml";
                        file = new File(pathname);
                        FileHelper.writeInFile(file, xml);
                        cont++;
                    }
                    // Shown once after the loop with the number of files written.
                    MessageHelper.openInformation(cont + " arquivo(s) exportados com sucesso.");
                } catch (Exception ex) {
                    // Any exception in the loop ends the export at that range. It is logged and
                    // shown with its stack trace, and no count message appears.
                    InutilizarNFCeView.this.log.error(
                            "Ocorreu um erro ao exportar XML da Inutilização: " + ex.getMessage(), ex);
                    MessageHelper.openErrorStatus("Ocorreu um erro ao exportar XML da Inutilização", ex.getMessage(),
                            ExceptionHelper.getStackTrace(ex));
                }
            }
        });
        this.mntmExportarParaXml.setImage(ResourceManager.getPluginImage("nfe/xml.png"));
        this.mntmExportarParaXml.setText("Exportar para XML");

        // The filter is attached only after the notes viewer is complete. Filter text typed later
        // narrows only this table.
        this.tvNotasInutilizaveis.addFilter(this.filter);

        // Added to the form body after the tab folder, so it spans all six columns below the tabs.
        // It shows the NFC-e environment description from the preferences.
        Label lblAmbiente = new Label(frmNewForm.getBody(), SWT.NONE);
        lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
        lblAmbiente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 6, 1));
        this.formToolkit.adapt(lblAmbiente, true, true);
        lblAmbiente.setText("Ambiente: " + PreferenciaHelper.getDescricaoAmbienteNfc());

        // Must run after both date choosers exist, because it writes their values. It is the last
        // step of building the view.
        setDate();
    }

    /**
     * Default period: from one month before to two days before today.
     */
    private void setDate() {
        Date primeiroDiaMes = DateHelper.getPrimeiroDiaMes(new Date());
        primeiroDiaMes = DateHelper.zerarHoras(primeiroDiaMes);
        // The end of the period is today with the same time of day, moved back two days through
        // set on a lenient Calendar.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // A day number below 1 rolls into the previous month: on day 15 the end becomes day 13. On
        // day 1, day -1 becomes the second-to-last day of the previous month, which is still two
        // days back.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 2);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(c.getTime());
        // The start is the end moved back one month. January becomes December of the previous
        // year. Because set is used, a day missing in the earlier month rolls forward; for
        // example, day 31 in a 30-day month becomes day 1 of the next month.
        c2.set(Calendar.MONTH, c2.get(Calendar.MONTH) - 1);

        // Only the start is reset to midnight. The end keeps the current time of day, so notes
        // emitted later on that day fall outside the range.
        this.dtInicial.setValue(DateHelper.zerarHoras(c2.getTime()));
        this.dtFinal.setValue(c.getTime());
    }

    /**
     * Replaces the notes input with the view model's result for the two dates currently chosen.
     * refresh then redraws it through the text filter.
     */
    public void findNotasPeriodo() {
        this.tvNotasInutilizaveis.setInput(this.viewModel.findNotasFiscaisInutilizarPeriodo(this.dtInicial.getValue(),
                this.dtFinal.getValue()));
        this.tvNotasInutilizaveis.refresh();
    }

    /**
     * A new service is created per call, and every NFC-e range it returns is loaded, with no date
     * range. This runs from the tab switch, the Buscar button on tab 1 and the range dialog's OK.
     */
    public void buscarFaixasInutilizadas() {
        InutilizacaoService inutilizacaoService = new InutilizacaoService();
        this.tvFaixasInutilizadas.setInput(inutilizacaoService.getInulizacoesNFCE());
        this.tvFaixasInutilizadas.refresh();
    }

    /**
     * Reloads the notes of the selected period.
     */
    public void setFocus() {
        // The workbench calls this on every activation of the view, and the batch action calls it
        // directly, so each one re-queries notes for the current period.
        findNotasPeriodo();
    }
}
