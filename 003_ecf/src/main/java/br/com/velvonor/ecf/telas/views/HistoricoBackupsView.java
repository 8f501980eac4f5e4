/*
 * Shows the backup history in a table that can be filtered and sorted, with toolbar actions that
 * launch the backup commands. The constructor creates the service and the actions, and
 * createPartControl then builds the form, the search field, the date-range pickers, the table
 * columns and the toolbar. Every load copies the picker dates into dataInicial/dataFinal through
 * setarData, then replaces the viewer input with the service result. Typing in the search field
 * only re-filters the rows already loaded, through the shared HistoricoBackupFilter. The actions
 * are created before the widgets exist, so they must not run before createPartControl has built
 * tvHistoricos and the pickers.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.BackupCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.OpenBackUpCommand;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.BackupService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.backup.Backup;
import br.com.velvonor.ecf.telas.filtros.HistoricoBackupFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class HistoricoBackupsView extends ViewPart {

    public static final String ID = "br.com.velvonor.ecf.telas.views.HistoricoBackupsView";
    private static Logger log = Logger.getLogger(HistoricoBackupsView.class);
    /**
     * Built during field initialisation from Display.getCurrent(), which returns null off the UI
     * thread, so the view is expected to be created on the UI thread.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getCurrent());
    private BackupService service;
    /**
     * Registered on the viewer as a filter in createPartControl; the key listener updates its
     * search text and then refreshes the viewer, so the change applies to the current input
     * without querying the service again.
     */
    private HistoricoBackupFilter filtro = new HistoricoBackupFilter();
    private Form formHistoricoBackups;
    private Text txtFiltro;
    private Table tableHistoricos;
    private TableViewer tvHistoricos;
    private Action actionAtualizar;
    private TableViewerColumn tvcDataBackup;
    private TableViewerColumn tvcTipo;
    private TableViewerColumn tvcForma;
    private TableViewerColumn tvcDataGerado;
    private TableViewerColumn tvcCaminho;
    private TableViewerColumn tvcDestinatario;
    private TableViewerColumn tvcMotivo;
    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    /**
     * Copies of the picker values taken by setarData just before each query; they are read right
     * after being set and are not kept in sync with the pickers otherwise.
     */
    private Date dataInicial;
    private Date dataFinal;
    private Button btnBuscar;
    private TableViewerColumn tvcUsuario;
    private Action actionBackupBanco;
    private Action actionBackupDocFiscais;
    private Action actionErros;

    /**
     * The actions are built here, before any widget exists; their run methods dereference
     * tvHistoricos and the pickers, so running one before createPartControl would throw a
     * NullPointerException.
     */
    public HistoricoBackupsView() {
        service = new BackupService();
        createActions();
    }

    private void createActions() {
        actionAtualizar = new Action("Atualizar") {
            @Override
            public void run() {
                // Unlike buscarPeriodo, this path does not check the dates, so a null start or end
                // date is passed to the service unchanged.
                setarData();
                tvHistoricos.setInput(service.findByPeriodo(dataInicial, dataFinal));
                tvHistoricos.refresh();
            }
        };
        actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
        actionBackupBanco = new Action("Gerar backup do banco de dados") {
            @Override
            public void run() {
                try {
                    // The command gets a null event, so nothing from the current selection is
                    // passed to it. The table is not reloaded when it returns, so a newly
                    // generated backup appears only on the next refresh or focus.
                    new OpenBackUpCommand().execute(null);
                } catch (ExecutionException e) {
                    log.error("Não foi possível abro a tela de gerar backup de banco de dados", e);
                    NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível abro a tela de gerar backup de banco de dados");
                }
            }
        };
        actionBackupBanco.setImageDescriptor(ResourceManager.getPluginImageDescriptor("backup/backupBancoDados16.png"));
        actionBackupDocFiscais = new Action("Gerar backup dos documentos fiscais") {
            @Override
            public void run() {
                try {
                    // Same pattern as the database backup action, but it runs BackupCommand. Here
                    // too the list is not refreshed afterwards.
                    new BackupCommand().execute(null);
                } catch (ExecutionException e) {
                    log.error("Não foi possível abro a tela de gerar backup de documentos fiscais", e);
                    NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível abro a tela de gerar backup de documentos fiscais");
                }
            }
        };
        actionBackupDocFiscais.setImageDescriptor(ResourceManager.getPluginImageDescriptor("backup/backupDocumentosFiscais16.png"));
        actionErros = new Action("Buscar todos backups que não geraram devido à algum erro") {
            @Override
            public void run() {
                // Same flow as actionAtualizar, but it queries findByPeriodoErro. The table then
                // shows only failed backups until another query replaces the input, and the text
                // filter still applies on top.
                setarData();
                tvHistoricos.setInput(service.findByPeriodoErro(dataInicial, dataFinal));
                tvHistoricos.refresh();
            }
        };
        actionErros.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/error16.png"));
    }

    @Override
    public void createPartControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        // FillLayout lets the single form fill the whole view area.
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        formHistoricoBackups = formToolkit.createForm(container);
        formHistoricoBackups.setImage(ImageCache.getImage("backup/backupBancoDados32.png"));

        formToolkit.paintBordersFor(formHistoricoBackups);
        formHistoricoBackups.setText("Gerenciar Backups");
        // Five columns: row one is the label plus the search text spanning four cells, and row two
        // is label, start date, label, end date and button. The table then spans all five cells.
        // Adding a widget to a row means adjusting the spans, or the grid wraps the widgets
        // differently.
        formHistoricoBackups.getBody().setLayout(new GridLayout(5, false));

        Label lblFiltro = new Label(formHistoricoBackups.getBody(), SWT.NONE);
        lblFiltro.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblFiltro, true, true);
        lblFiltro.setText("Buscar");

        txtFiltro = new Text(formHistoricoBackups.getBody(), SWT.BORDER);
        txtFiltro.setMessage("Filtrar...");
        txtFiltro.setToolTipText("Digite o que deseja buscar/filtrar");
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1);
        gdTxtFiltro.widthHint = 350;
        txtFiltro.setLayoutData(gdTxtFiltro);
        txtFiltro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                filtro.setSearchText(txtFiltro.getText());
                tvHistoricos.refresh();
            }
        });
        formToolkit.adapt(txtFiltro, true, true);

        Label lblData = new Label(formHistoricoBackups.getBody(), SWT.NONE);
        lblData.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblData, true, true);
        lblData.setText("De");

        dtInicial = new DateChooserComboAdapter(formHistoricoBackups.getBody(), DateChooserComboAdapter.TipoDateChooser.INICIO);
        GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdDtInicial.widthHint = 90;
        dtInicial.setLayoutData(gdDtInicial);
        dtInicial.setToolTipText("Data inicial do filtro de busca por período");
        formToolkit.adapt(dtInicial);
        formToolkit.paintBordersFor(dtInicial);

        Label label = new Label(formHistoricoBackups.getBody(), SWT.NONE);
        formToolkit.adapt(label, true, true);
        label.setText("até");

        dtFinal = new DateChooserComboAdapter(formHistoricoBackups.getBody(), DateChooserComboAdapter.TipoDateChooser.FIM);
        GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdDtFinal.widthHint = 90;
        dtFinal.setLayoutData(gdDtFinal);
        dtFinal.setToolTipText("Data final do filtro de busca por período");
        formToolkit.adapt(dtFinal);
        formToolkit.paintBordersFor(dtFinal);

        btnBuscar = new Button(formHistoricoBackups.getBody(), SWT.NONE);
        // The button goes through buscarPeriodo, which is the only load path that requires both
        // dates to be filled.
        btnBuscar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                buscarPeriodo();
            }
        });
        btnBuscar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        btnBuscar.setToolTipText("Busca por todos os históricos no perído informado ao lado");
        btnBuscar.setText("Buscar");
        formToolkit.adapt(btnBuscar, true, true);

        // FULL_SELECTION highlights whole rows. ArrayContentProvider accepts an array or a
        // Collection, which is what the service results are set as.
        tvHistoricos = new TableViewer(formHistoricoBackups.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
        tvHistoricos.setContentProvider(ArrayContentProvider.getInstance());
        // The filter is attached before any input is set, so every later setInput and refresh
        // already goes through it.
        tvHistoricos.addFilter(filtro);
        tableHistoricos = tvHistoricos.getTable();
        tableHistoricos.setTouchEnabled(true);

        tableHistoricos.setLinesVisible(true);
        tableHistoricos.setHeaderVisible(true);
        tableHistoricos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        formToolkit.paintBordersFor(tableHistoricos);

        // Columns appear in the order they are created: Data gerado, Forma, Tipo, Data backup,
        // Motivo, Destinatário, Caminho, Usuário. setMoveable lets the user drag them into another
        // order at runtime.
        tvcDataGerado = new TableViewerColumn(tvHistoricos, SWT.NONE);
        // The sorter compares the Date values themselves, so rows sort chronologically whatever
        // text form the label shows. A null generation date is passed to the sorter as null.
        new TableViewerColumnSorter(tvcDataGerado) {
            @Override
            protected Object getValue(Object o) {
                Backup backup = (Backup) o;
                // When no generation date exists, null is handed to the sorter.
                if (backup.getDataGerado() == null) {
                    return null;
                }
                return backup.getDataGerado();
            }
        };
        tvcDataGerado.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Backup backup = (Backup) element;
                if (backup.getDataGerado() == null) {
                    return "";
                }
                // getDateTimeInstance uses the default locale and style and shows date and time.
                // The Data backup column uses the date-only getDateInstance.
                return DateFormat.getDateTimeInstance().format(backup.getDataGerado());
            }
        });
        TableColumn tblclmnDataGerado = tvcDataGerado.getColumn();
        tblclmnDataGerado.setWidth(120);
        tblclmnDataGerado.setMoveable(true);
        tblclmnDataGerado.setText("Data gerado");
        tblclmnDataGerado.setToolTipText("Data em que foi efetivamente gerado o backup");

        tvcForma = new TableViewerColumn(tvHistoricos, SWT.NONE);
        new TableViewerColumnSorter(tvcForma) {

            @Override
            protected Object getValue(Object o) {
                Backup backup = (Backup) o;
                // A missing forma gives the empty string to both the sorter and the label, so the
                // sorted value matches what the cell shows.
                if (backup.getFormaBackup() == null) {
                    return "";
                }
                return backup.getFormaBackup().getDescricao();
            }
        };
        tvcForma.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Backup backup = (Backup) element;
                if (backup.getFormaBackup() == null) {
                    return "";
                }
                return backup.getFormaBackup().getDescricao();
            }
        });
        TableColumn tblclmnForma = tvcForma.getColumn();
        tblclmnForma.setWidth(85);
        tblclmnForma.setMoveable(true);
        tblclmnForma.setText("Forma");
        tblclmnForma.setToolTipText("A forma que foi gerado o backup");

        tvcTipo = new TableViewerColumn(tvHistoricos, SWT.NONE);
        new TableViewerColumnSorter(tvcTipo) {

            @Override
            protected Object getValue(Object o) {
                Backup backup = (Backup) o;
                // Same null handling as Forma: a record without a tipo sorts and displays as the
                // empty string.
                if (backup.getTipoBackup() == null) {
                    return "";
                }
                return backup.getTipoBackup().getDescricao();
            }
        };
        tvcTipo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Backup backup = (Backup) element;
                if (backup.getTipoBackup() == null) {
                    return "";
                }
                return backup.getTipoBackup().getDescricao();
            }
        });

        TableColumn tblclmnTipo = tvcTipo.getColumn();
        tblclmnTipo.setWidth(180);
        tblclmnTipo.setMoveable(true);
        tblclmnTipo.setText("Tipo");
        tblclmnTipo.setToolTipText("O tipo de backup gerado");

        tvcDataBackup = new TableViewerColumn(tvHistoricos, SWT.NONE);
        new TableViewerColumnSorter(tvcDataBackup) {

            @Override
            protected Object getValue(Object o) {
                // There is no null guard here or in the label. This column assumes every record
                // has a backup date, and shows it as a date without time.
                Backup backup = (Backup) o;
                return backup.getDataBackup();
            }
        };
        tvcDataBackup.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Backup backup = (Backup) element;
                return DateFormat.getDateInstance().format(backup.getDataBackup());
            }
        });
        TableColumn tblclmnDataBackup = tvcDataBackup.getColumn();
        tblclmnDataBackup.setWidth(80);
        tblclmnDataBackup.setMoveable(true);
        tblclmnDataBackup.setText("Data backup");
        tblclmnDataBackup.setToolTipText("A data do backup (informação contábil)");

        tvcMotivo = new TableViewerColumn(tvHistoricos, SWT.NONE);
        new TableViewerColumnSorter(tvcMotivo) {

            @Override
            protected Object getValue(Object o) {
                // Motivo is plain text; null becomes the empty string for both sorting and
                // display.
                Backup backup = (Backup) o;
                if (backup.getMotivo() == null) {
                    return "";
                }
                return backup.getMotivo();
            }
        };
        tvcMotivo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Backup backup = (Backup) element;
                if (backup.getMotivo() == null) {
                    return "";
                }
                return backup.getMotivo();
            }
        });
        TableColumn tblclmnMotivo = tvcMotivo.getColumn();
        tblclmnMotivo.setWidth(240);
        tblclmnMotivo.setMoveable(true);
        tblclmnMotivo.setText("Motivo");
        tblclmnMotivo.setToolTipText("O motivo que levou a gerar o backup");

        tvcDestinatario = new TableViewerColumn(tvHistoricos, SWT.NONE);
        new TableViewerColumnSorter(tvcDestinatario) {

            @Override
            protected Object getValue(Object o) {
                Backup backup = (Backup) o;
                // The destinatário string is returned unchanged to both the sorter and the label,
                // with no substitution for null as the other text columns have.
                return backup.getDestinatario();
            }
        };
        tvcDestinatario.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Backup backup = (Backup) element;
                return backup.getDestinatario();
            }
        });
        TableColumn tblclmnDestinatario = tvcDestinatario.getColumn();
        tblclmnDestinatario.setWidth(180);
        tblclmnDestinatario.setMoveable(true);
        tblclmnDestinatario.setText("Destinatário");
        tblclmnDestinatario.setToolTipText("Email do destinatário (contador) que foi enviado o backup");

        tvcCaminho = new TableViewerColumn(tvHistoricos, SWT.NONE);
        new TableViewerColumnSorter(tvcCaminho) {

            @Override
            protected Object getValue(Object o) {
                // Caminho is handled like Motivo: null is turned into the empty string for sorting
                // and for the cell text.
                Backup backup = (Backup) o;
                if (backup.getCaminho() == null) {
                    return "";
                }
                return backup.getCaminho();
            }
        };
        tvcCaminho.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Backup backup = (Backup) element;
                if (backup.getCaminho() == null) {
                    return "";
                }
                return backup.getCaminho();
            }
        });
        TableColumn tblclmnCaminho = tvcCaminho.getColumn();
        tblclmnCaminho.setWidth(340);
        tblclmnCaminho.setMoveable(true);
        tblclmnCaminho.setText("Caminho");
        tblclmnCaminho.setToolTipText("Onde foi salvo o backup gerado. Obs: o arquivo pode não estar mais neste local");

        tvcUsuario = new TableViewerColumn(tvHistoricos, SWT.NONE);
        new TableViewerColumnSorter(tvcUsuario) {
            @Override
            protected Object getValue(Object o) {
                Backup backup = (Backup) o;
                // The sorter receives the user object, while the label shows its name, so this
                // column orders by whatever comparison the sorter applies to user objects. Both
                // paths dereference getLog() and getUsuarioCadastro() without checks, so each
                // record needs a log with a registering user.
                return backup.getLog().getUsuarioCadastro();
            }
        };
        tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Backup backup = (Backup) element;
                return backup.getLog().getUsuarioCadastro().getNome();
            }
        });
        TableColumn tblclmnUsuario = tvcUsuario.getColumn();
        tblclmnUsuario.setMoveable(true);
        tblclmnUsuario.setWidth(100);
        tblclmnUsuario.setText("Usuário");
        tblclmnUsuario.setToolTipText("O usuário que gerou o backup");

        // Toolbar order: fiscal-document backup, database backup, a separator, then the error
        // query and refresh.
        formHistoricoBackups.getToolBarManager().add(actionBackupDocFiscais);
        formHistoricoBackups.getToolBarManager().add(actionBackupBanco);
        formHistoricoBackups.getToolBarManager().add(new Separator());
        formHistoricoBackups.getToolBarManager().add(actionErros);
        formHistoricoBackups.getToolBarManager().add(actionAtualizar);
        // update(true) forces the toolbar manager to rebuild its items so the added actions are
        // actually shown on the form.
        formHistoricoBackups.getToolBarManager().update(true);
    }

    @Override
    public void setFocus() {
        // Each time the view gets focus, the current period is re-queried with the refresh action.
        // This also replaces an error-only list shown by actionErros, while the text filter keeps
        // its value.
        actionAtualizar.run();
    }

    /**
     * Called at the start of every load so the query uses the picker values at the moment of the
     * click, not values from an earlier search.
     */
    private void setarData() {
        dataInicial = dtInicial.getValue();
        dataFinal = dtFinal.getValue();
    }

    private void buscarPeriodo() {
        setarData();
        // Both dates must be set. Otherwise the user gets a notification and the table keeps its
        // previous rows instead of being cleared.
        if (dataInicial != null && dataFinal != null) {
            tvHistoricos.setInput(service.findByPeriodo(dataInicial, dataFinal));
            tvHistoricos.refresh();
        } else {
            NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
        }
    }
}
