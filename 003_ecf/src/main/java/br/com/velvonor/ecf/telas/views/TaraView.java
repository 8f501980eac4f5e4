/*
 * Shows the list of taras in an Eclipse form view, with a collapsible filter section holding a
 * search box above a table of code, description and tare value. Rows are loaded by the refresh
 * action: it queries the view model in a background job, then hands the result to the table on the
 * display thread through the shared todasTaras list. Typing in the search box narrows the rows
 * already loaded, through the TaraFilter attached to the viewer, and the same text is sent to the
 * query on the next refresh. Double-clicking a row opens it in the tara editor, the toolbar opens
 * the editor with an empty input, and the context menu deactivates the selected tara and reloads.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.TaraViewModel;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.TaraEditorInput;
import br.com.velvonor.ecf.telas.filtros.TaraFilter;

import com.google.common.collect.Lists;

import de.ralfebert.rcputils.concurrent.UIProcess;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class TaraView extends ViewPart {

    public static final String ID = "br.com.velvonor.ecf.telas.views.TaraView";

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Holds the last query result. The background half of the refresh job writes it and the UI
     * half reads it. It starts as an empty list rather than null.
     */
    private List<Tara> todasTaras = Lists.newArrayList();
    /**
     * Serves both the queries and deactivation, and deactivation needs setTara before
     * excluirDesativarRegistro.
     */
    private TaraViewModel viewModel = new TaraViewModel();
    /**
     * Shared by the search box, which sets its text, and the table viewer, which applies it on
     * every refresh.
     */
    private TaraFilter filter = new TaraFilter();
    private Form formTaras;
    private Section sctnFiltros;
    private Text txtBuscar;
    private TableViewer tvTaras;
    private Action actionAtualizarTabela;
    private Action actionAdicionarTara;
    private MenuItem miDesativarTara;

    /**
     * Create the view.
     */
    public TaraView() {
        // The actions are built here, before createPartControl creates any widget, so the refresh
        // action has to cope with txtBuscar and tvTaras still being null.
        createActions();
    }

    /**
     * Create the actions.
     */
    private void createActions() {
        actionAtualizarTabela = new Action("Atualizar tabela") {
            @Override
            public void run() {
                // Read now, on the calling thread, because the Text widget may not be touched from
                // the background job. It is null while the controls do not exist yet, and then the
                // query loads every tara.
                final String busca = txtBuscar != null ? txtBuscar.getText() : null;
                UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando produtos") {
                    @Override
                    protected void runInUIThread() {
                        // Stops if the refresh ran before the table existed, or finished after the
                        // view was closed and its table disposed.
                        if (tvTaras == null || tvTaras.getTable().isDisposed()) return;

                        // ArrayContentProvider turns the freshly loaded list into rows, and
                        // refresh then re-applies the search filter to them.
                        tvTaras.setInput(todasTaras);
                        tvTaras.refresh();
                    }

                    @Override
                    protected void runInBackground(IProgressMonitor monitor) {
                        // Progress is reported as 50 of 100 units after the query and then done,
                        // so the bar shows no finer steps.
                        monitor.beginTask("Buscando taras", 100);

                        // The search text is a widget, so it is read on the display thread before
                        // the job is scheduled; the query itself runs here, in the background.
                        // A non-empty search goes to the filtered query, and empty text loads
                        // every tara. For example, "cx" asks the view model for matches of
                        // "cx" only.
                        if (busca != null && !busca.isEmpty())
                            todasTaras = viewModel.findAllFilter(busca);
                        else
                            todasTaras = viewModel.findAll();

                        monitor.worked(50);
                        monitor.done();
                    }
                };
                // Marks the job as user-initiated, so the platform shows its progress to the user
                // instead of running it silently.
                process.setUser(true);
                process.schedule();
            }
        };
        actionAtualizarTabela.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

        actionAdicionarTara = new Action("Adicionar tara") {
            @Override
            public void run() {
                try {
                    // Opens the tara editor with an input built from no tara, unlike the
                    // double-click path, which passes the selected one.
                    getSite().getPage().openEditor(new TaraEditorInput(), "br.com.velvonor.ecf.telas.editors.TaraEditor");
                } catch (PartInitException e) {
                    // A failure to open the editor is only printed to the error stream, and the
                    // user is shown nothing.
                    e.printStackTrace();
                }
            }
        };
        actionAdicionarTara.setDescription("");
        actionAdicionarTara.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
    }

    /**
     * Create contents of the view part.
     *
     * @param parent o principal
     */
    @Override
    public void createPartControl(Composite parent) {
        formTaras = formToolkit.createForm(parent);
        formTaras.setImage(ResourceManager.getPluginImage("tara/Tara32.png"));
        formToolkit.paintBordersFor(formTaras);
        formTaras.setText("Taras");
        // Two grid columns. The filter section spans both, so it sits alone on the row above the
        // table.
        formTaras.getBody().setLayout(new GridLayout(2, false));

        sctnFiltros = formToolkit.createSection(formTaras.getBody(), Section.TWISTIE | Section.TITLE_BAR);
        sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        formToolkit.paintBordersFor(sctnFiltros);
        sctnFiltros.setText("Filtros");
        // Starts expanded so the search box is visible, and the twistie lets the user collapse it.
        sctnFiltros.setExpanded(true);

        final Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
        formToolkit.paintBordersFor(compositeFiltros);
        sctnFiltros.setClient(compositeFiltros);
        compositeFiltros.setLayout(new GridLayout(2, false));

        final Label lblbuscar = new Label(compositeFiltros, SWT.NONE);
        lblbuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblbuscar, true, true);
        lblbuscar.setText("Buscar");

        txtBuscar = new Text(compositeFiltros, SWT.BORDER);
        // On each key release the current text goes to the filter and the table refreshes. This
        // filters only rows already loaded and sends no new query: typing "cx" hides the rows the
        // filter rejects without calling the view model.
        txtBuscar.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                filter.setSearchText(txtBuscar.getText());
                tvTaras.refresh();
            }
        });
        txtBuscar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtBuscar, true, true);

        final Composite composite = new Composite(formTaras.getBody(), SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 16, 1));
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);
        // TableColumnLayout sizes each column from the ColumnPixelData set on it below.
        final TableColumnLayout tclComposite = new TableColumnLayout();
        composite.setLayout(tclComposite);

        tvTaras = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
        // Accepts the List that the refresh action passes to setInput.
        tvTaras.setContentProvider(ArrayContentProvider.getInstance());

        Table tableTaras = tvTaras.getTable();
        tableTaras.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // A null result from SelectionHelper is ignored, so the editor opens only when a
                // tara is selected.
                Tara selecionado = (Tara) SelectionHelper.getObject(tvTaras.getSelection());

                if (selecionado != null) {
                    VelvonorEditor.abrirEditor(new TaraEditorInput(selecionado),
                            "br.com.velvonor.ecf.telas.editors.TaraEditor");
                }
            }
        });
        tableTaras.setToolTipText("Dê um duplo clique para editar");
        tableTaras.setHeaderVisible(true);
        tableTaras.setLinesVisible(true);
        formToolkit.paintBordersFor(tableTaras);

        TableViewerColumn tvcCodigo = new TableViewerColumn(tvTaras, SWT.NONE);
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Tara) element).getCodigoInterno().toString();
            }
        });
        final TableColumn tblclmnCodigo = tvcCodigo.getColumn();
        // 100 pixels wide and resizable, with platform trim added to the width.
        tclComposite.setColumnData(tblclmnCodigo, new ColumnPixelData(100, true, true));
        tblclmnCodigo.setText("Código");

        TableViewerColumn tvcDescricao = new TableViewerColumn(tvTaras, SWT.NONE);
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Tara) element).getDescricao();
            }
        });
        final TableColumn tblclmnDescrio = tvcDescricao.getColumn();
        tclComposite.setColumnData(tblclmnDescrio, new ColumnPixelData(300, true, true));
        tblclmnDescrio.setText("Descrição");

        TableViewerColumn tableViewerColumn = new TableViewerColumn(tvTaras, SWT.NONE);
        tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                BigDecimal valor = ((Tara) element).getValorTara();
                // String.valueOf keeps the BigDecimal's scale, so 0.500 is shown as "0.500" and
                // not rounded.
                return String.valueOf(valor);
            }
        });
        final TableColumn tblclmnTara = tableViewerColumn.getColumn();
        tclComposite.setColumnData(tblclmnTara, new ColumnPixelData(150, true, true));
        tblclmnTara.setText("Tara");
        // Attached once here. Later setSearchText calls take effect on each refresh.
        tvTaras.addFilter(filter);

        Menu menu = new Menu(tableTaras);
        tableTaras.setMenu(menu);

        miDesativarTara = new MenuItem(menu, SWT.NONE);
        miDesativarTara.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Tara tara = (Tara) SelectionHelper.getObject(tvTaras.getSelection());

                // With nothing selected there is nothing to deactivate.
                if (tara == null) return;

                // The selected tara must be set on the view model first, because the deactivation
                // call acts on it.
                viewModel.setTara(tara);

                // Only an OK status shows the success notice and reloads. Any other status leaves
                // the table as it is, with no message from this code.
                if (viewModel.excluirDesativarRegistro().isOK()) {
                    NotifierHelper.notifySuccess("Desativada com sucesso", "A tara foi desativada com sucesso!");
                    // Reloads through the same background job, so the table reflects the state
                    // after deactivation.
                    actionAtualizarTabela.run();
                }
            }
        });
        miDesativarTara.setText("Desativar tara");
        miDesativarTara.setImage(ImageEnum.ICONE_REMOVER.getImage());
        formTaras.getToolBarManager().add(actionAdicionarTara);
        formTaras.getToolBarManager().add(actionAtualizarTabela);
        // Forces the toolbar to rebuild so that both actions appear right away.
        formTaras.getToolBarManager().update(true);
    }

    /**
     * Refreshes the table when the view gets focus.
     */
    @Override
    public void setFocus() {
        // Each focus runs a full reload through the background job, so changes saved in an editor
        // are picked up when the user returns to this view.
        actionAtualizarTabela.run();
    }
}
