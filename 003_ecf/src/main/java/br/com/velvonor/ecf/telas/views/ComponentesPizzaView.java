/*
 * Builds an Eclipse workbench view that lists four kinds of pizza components (sizes, types,
 * flavors and borders), one table per tab, and lets the user add, edit and deactivate each record.
 * Every tab owns a TableViewer, a filter and a view model, and the order in which
 * createPartControl builds the tabs fixes the indexes 0 to 3 that every tab-dependent branch
 * tests. Data reaches the tables only through actionAtualizar, which reloads all four lists from
 * their view models. Dialogs, deactivations and focus changes all end by running that action. The
 * search box and tab switches only push text into the selected tab's filter and refresh that one
 * viewer, without reloading any data.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BordaPizzaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SaborPizzaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.TamanhoPizzaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.TipoPizzaViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizza;
import br.com.velvonor.ecf.telas.dialogs.BordaPizzaDialog;
import br.com.velvonor.ecf.telas.dialogs.SaborPizzaDialog;
import br.com.velvonor.ecf.telas.dialogs.TamanhoPizzaDialog;
import br.com.velvonor.ecf.telas.dialogs.TipoPizzaDialog;
import br.com.velvonor.ecf.telas.filtros.BordaPizzaFilter;
import br.com.velvonor.ecf.telas.filtros.SaborPizzaFilter;
import br.com.velvonor.ecf.telas.filtros.TamanhoPizzaFilter;
import br.com.velvonor.ecf.telas.filtros.TipoPizzaFilter;

import java.text.NumberFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Widgets, filters and actions live in fields so that listeners registered inside the tab-building
 * methods can still reach them after createPartControl has returned.
 */
public class ComponentesPizzaView extends ViewPart {

    /**
     * Public identifier of this view; by workbench convention it has to match the id under which
     * the view is registered for lookups by id to find it.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.views.ComponentesPizza";
    /**
     * Created together with the view object, bound to the default display, before any widget
     * exists; it creates and adapts the form widgets so they share the forms look and painted
     * borders.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * One view model per component kind: findAll supplies a tab's rows, and the matching setter
     * followed by excluirDesativarRegistro performs a deactivation on the record that was set.
     */
    private TamanhoPizzaViewModel tamanhoViewModel;
    private TipoPizzaViewModel tipoViewModel;
    private SaborPizzaViewModel saborViewModel;
    private BordaPizzaViewModel bordaViewModel;

    /**
     * Each filter is attached once to its viewer and keeps its search text between refreshes, so
     * changing the text only takes effect once the same viewer is refreshed.
     */
    private TamanhoPizzaFilter filtroTamanho = new TamanhoPizzaFilter();
    private TipoPizzaFilter filtroTipo = new TipoPizzaFilter();
    private SaborPizzaFilter filtroSabor = new SaborPizzaFilter();
    private BordaPizzaFilter filtroBorda = new BordaPizzaFilter();

    /**
     * Both actions are assigned in createActions; until then they are null, so nothing may run
     * them before createPartControl reaches that call.
     */
    private Action actionAtualizar;
    private Action actionAdicionar;
    /**
     * Search box shared by all four tabs; its text always applies to the tab that is selected when
     * it changes.
     */
    private Text txtFiltro;
    /**
     * Stays null until createPartControl builds it, and actionAtualizar tests for that as well as
     * for disposal before touching any viewer.
     */
    private TabFolder tabFolder;
    /**
     * The viewers are created by the tab-building methods and read later by the actions, the
     * search box and the tab listener.
     */
    private TableViewer tvTamanhos;
    private TableViewer tvTipos;
    private TableViewer tvSabores;
    private TableViewer tvBordas;

    /**
     * Has to run after the four tab-building methods, because both actions read the viewer fields,
     * and before the form toolbar adds the actions.
     */
    private void createActions() {
        // Create the actions
        actionAtualizar = new Action("Atualizar") {
            public void run() {
                // A reload queued by setFocus through asyncExec can run after the view has been
                // closed; returning here keeps it from touching disposed viewers, and it also
                // stops any run before the widgets exist.
                if(tabFolder == null || tabFolder.isDisposed()) return;
                // setInput swaps in a fresh findAll result and refresh reapplies the filter and
                // any sort. All four tabs reload on every run, whichever tab is visible, so each
                // tab shows the latest loaded list when it is selected.
                tvTamanhos.setInput(tamanhoViewModel.findAll());
                tvTamanhos.refresh();

                tvTipos.setInput(tipoViewModel.findAll());
                tvTipos.refresh();

                tvSabores.setInput(saborViewModel.findAll());
                tvSabores.refresh();

                tvBordas.setInput(bordaViewModel.findAll());
                tvBordas.refresh();
            }
        };
        // Icon shown for this action on the form toolbar.
        actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

        // Opens the creation dialog for the selected tab, using the index order set in
        // createPartControl: 0 sizes, 1 types, 2 flavors, 3 borders. Creation dialogs get no
        // argument, while the edit dialogs opened on double-click receive the record. Only an OK
        // result triggers a reload, so a cancel leaves the tables as they are. If the index
        // matches none of the four, which includes -1 when no tab is selected, nothing opens.
        actionAdicionar = new Action("Adicionar novo") {
            public void run() {
                if (tabFolder.getSelectionIndex() == 0){
                    TamanhoPizzaDialog dialog = new TamanhoPizzaDialog();
                    if (dialog.open() == Dialog.OK) {
                        actionAtualizar.run();
                    }
                }
                if (tabFolder.getSelectionIndex() == 1){
                    TipoPizzaDialog dialog = new TipoPizzaDialog();
                    if (dialog.open() == Dialog.OK) {
                        actionAtualizar.run();
                    }
                }
                if (tabFolder.getSelectionIndex() == 2){
                    SaborPizzaDialog dialog = new SaborPizzaDialog();
                    if (dialog.open() == Dialog.OK) {
                        actionAtualizar.run();
                    }
                }
                if (tabFolder.getSelectionIndex() == 3){
                    BordaPizzaDialog dialog = new BordaPizzaDialog();
                    if (dialog.open() == Dialog.OK) {
                        actionAtualizar.run();
                    }
                }
            }
        };
        // Icon shown for this action on the form toolbar.
        actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());

    }

    /**
     * The view models are built here, before createPartControl runs, so that the initial reload at
     * the end of that method can query them.
     */
    public ComponentesPizzaView() {
        tamanhoViewModel = new TamanhoPizzaViewModel();
        tipoViewModel = new TipoPizzaViewModel();
        saborViewModel = new SaborPizzaViewModel();
        bordaViewModel = new BordaPizzaViewModel();
    }

    @Override
    public void createPartControl(Composite parent) {
        // The FillLayout makes the single form stretch over the whole view area.
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        // The form supplies the heading with image and title plus the toolbar that holds the two
        // actions.
        final Form form = formToolkit.createForm(container);
        form.setImage(ResourceManager.getPluginImage("pizza/pizza32.png"));
        formToolkit.paintBordersFor(form);
        form.setText("Componentes de pizza");
        // Three columns: the label, the search box, and an empty filler label. The filler
        // completes the first row so that the tab folder below starts on a row of its own and
        // spans all three columns.
        form.getBody().setLayout(new GridLayout(3, false));
        Label lblBuscar = formToolkit.createLabel(form.getBody(), "Buscar", SWT.NONE);
        lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        txtFiltro = new Text(form.getBody(), SWT.BORDER);
        txtFiltro.setText("");
        txtFiltro.setMessage("Filtro...");
        // The box's cell takes spare horizontal space, while the box itself stays left-aligned and
        // is sized by the 278-pixel width hint.
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
        gdTxtFiltro.widthHint = 278;
        txtFiltro.setLayoutData(gdTxtFiltro);
        // Each edit sends the current text to the filter of the selected tab only and refreshes
        // that one viewer; the other tabs' filters keep whatever text they held before. For
        // example, typing "ca" while Sabores (index 2) is selected sets filtroSabor's text and
        // refreshes tvSabores, and filtroTamanho is left untouched.
        txtFiltro.addModifyListener(e -> {
            if (tabFolder.getSelectionIndex() == 0) {
                filtroTamanho.setSearchText(txtFiltro.getText());
                tvTamanhos.refresh();
            }
            if (tabFolder.getSelectionIndex() == 1) {
                filtroTipo.setSearchText(txtFiltro.getText());
                tvTipos.refresh();
            }
            if (tabFolder.getSelectionIndex() == 2) {
                filtroSabor.setSearchText(txtFiltro.getText());
                tvSabores.refresh();
            }
            if (tabFolder.getSelectionIndex() == 3) {
                filtroBorda.setSearchText(txtFiltro.getText());
                tvBordas.refresh();
            }
        });
        // Adapting the box gives it the toolkit's colors and tracks it for border painting.
        formToolkit.adapt(txtFiltro, true, true);
        // Empty filler for the third grid column of the first row.
        new Label(form.getBody(), SWT.NONE);

        tabFolder = new TabFolder(form.getBody(), SWT.NONE);
        // Fills its cell in both directions and spans all three columns, so the tables take up all
        // of the remaining form space.
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        formToolkit.adapt(tabFolder);
        formToolkit.paintBordersFor(tabFolder);

        // widgetSelected runs after the selection has changed, so getSelectionIndex already
        // returns the new tab. Clearing the box means the new tab always opens unfiltered. setText
        // can also fire the modify listener above for the new index. The blocks below then set the
        // same empty text again and refresh, so the new tab's filter ends up empty either way.
        tabFolder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                txtFiltro.setText("");

                if (tabFolder.getSelectionIndex() == 0) {
                    filtroTamanho.setSearchText(txtFiltro.getText());
                    tvTamanhos.refresh();
                }
                if (tabFolder.getSelectionIndex() == 1) {
                    filtroTipo.setSearchText(txtFiltro.getText());
                    tvTipos.refresh();
                }
                if (tabFolder.getSelectionIndex() == 2) {
                    filtroSabor.setSearchText(txtFiltro.getText());
                    tvSabores.refresh();
                }
                if (tabFolder.getSelectionIndex() == 3) {
                    filtroBorda.setSearchText(txtFiltro.getText());
                    tvBordas.refresh();
                }
            }
        });

        // The call order sets the tab indexes: sizes 0, types 1, flavors 2, borders 3. Reordering
        // these calls means changing every index test in this class.
        tabItemTamanhos();
        tabItemTipos();
        tabItemSabores();
        tabItemBordas();


        // The actions are only created now, after the viewers exist. Listeners registered earlier
        // read actionAtualizar when they fire, not when they are registered, so the field is set
        // before any user event can reach them.
        createActions();
        IToolBarManager toolBarManagerForm = form.getToolBarManager();
        toolBarManagerForm.add(actionAtualizar);
        toolBarManagerForm.add(actionAdicionar);
        // The forced update makes the toolbar show the two items that were just added.
        toolBarManagerForm.update(true);

        // First load, which fills all four tables before the view is shown.
        actionAtualizar.run();
    }

    /**
     * MONTA AS ABAS DE TAMANHOS
     */
    private void tabItemTamanhos() {

        // The viewer is created on the tab folder and then set as this tab item's control, which
        // is how the folder shows the table when the tab is selected. The tab offers double-click
        // editing, five sortable columns and a deactivation popup.
        TabItem tabItemTamanho;
        Table tableTamanhos;

        tabItemTamanho = new TabItem(tabFolder, SWT.NONE);
        tabItemTamanho.setText("Tamanhos");
        tabItemTamanho.setImage(ResourceManager.getPluginImage("pizza/tamanho16.png"));
        // FULL_SELECTION highlights the whole row, not just the first cell.
        tvTamanhos = new TableViewer(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
        // Double-click edits the selected size in its dialog; an OK result reloads every tab so
        // the edited values appear.
        tvTamanhos.addDoubleClickListener(event -> {
            TamanhoPizza tamanhoPizza = (TamanhoPizza) SelectionHelper.getObject(tvTamanhos.getSelection());
            // Returns with no dialog when nothing usable is selected.
            if (tamanhoPizza == null) return;

            TamanhoPizzaDialog dialog = new TamanhoPizzaDialog(tamanhoPizza);
            if (dialog.open() == Dialog.OK) {
                actionAtualizar.run();
            }

        });
        // The filter is in place before any input arrives. ArrayContentProvider accepts either an
        // array or a collection as the result of findAll.
        tvTamanhos.addFilter(filtroTamanho);
        tvTamanhos.setContentProvider(ArrayContentProvider.getInstance());

        tableTamanhos = tvTamanhos.getTable();
        tabItemTamanho.setControl(tableTamanhos);
        tableTamanhos.setLinesVisible(true);
        tableTamanhos.setHeaderVisible(true);
        // Paints toolkit-style borders around the table inside the form.
        formToolkit.paintBordersFor(tableTamanhos);

        // COLUNA codigo
        TableViewerColumn tvcCodigoTamanho = new TableViewerColumn(tvTamanhos, SWT.NONE);
        // The sorter instance is not kept; creating it is enough to tie header clicks on this
        // column to sorting, which compares the raw code value and not its text.
        new TableViewerColumnSorter(tvcCodigoTamanho) {
            @Override
            protected Object getValue(Object o) {
                return ((TamanhoPizza) o).getCodigo();
            }
        };
        tvcCodigoTamanho.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                TamanhoPizza tamanho = (TamanhoPizza) element;
                // The code is turned into text with toString, so getCodigo returns an object
                // rather than a primitive.
                return tamanho.getCodigo().toString();
            }
        });
        TableColumn tblclmnCodigoTamanho = tvcCodigoTamanho.getColumn();
        tblclmnCodigoTamanho.setWidth(60);
        tblclmnCodigoTamanho.setText("Código");

        // COLUNA descricao
        TableViewerColumn tvcDescricaoTamanho = new TableViewerColumn(tvTamanhos, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricaoTamanho) {
            @Override
            protected Object getValue(Object o) {
                // Sorts by the description string, which gives alphabetical order.
                return ((TamanhoPizza) o).getDescricao();
            }
        };
        tvcDescricaoTamanho.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                TamanhoPizza tamanho = (TamanhoPizza) element;
                return tamanho.getDescricao();
            }
        });
        TableColumn tblclmnDescricaoTamanho = tvcDescricaoTamanho.getColumn();
        tblclmnDescricaoTamanho.setWidth(200);
        tblclmnDescricaoTamanho.setText("Descrição");

        // COLUNA valor
        TableViewerColumn tvcValorTamanho = new TableViewerColumn(tvTamanhos, SWT.NONE);
        // This column sorts by the numeric price, not by the currency text the column shows.
        new TableViewerColumnSorter(tvcValorTamanho) {
            @Override
            protected Object getValue(Object o) {
                return ((TamanhoPizza) o).getValor();
            }
        };
        tvcValorTamanho.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                TamanhoPizza tamanho = (TamanhoPizza) element;
                // Formats with the default locale's currency on every cell paint. Under a
                // Brazilian Portuguese locale, a value of 25.5 would show as R$ 25,50.
                return NumberFormat.getCurrencyInstance().format(tamanho.getValor());
            }
        });
        TableColumn tblclmnValorTamanho = tvcValorTamanho.getColumn();
        tblclmnValorTamanho.setWidth(90);
        tblclmnValorTamanho.setText("Valor");

        // COLUNA quantidade de sabores
        TableViewerColumn tvcQuantidadeSaboresTamanho = new TableViewerColumn(tvTamanhos, SWT.NONE);
        new TableViewerColumnSorter(tvcQuantidadeSaboresTamanho) {
            @Override
            protected Object getValue(Object o) {
                // Sorts on the flavor count itself, so 10 comes after 9 rather than before it as
                // text.
                return ((TamanhoPizza) o).getQuantidadeSabores();
            }
        };
        tvcQuantidadeSaboresTamanho.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                TamanhoPizza tamanho = (TamanhoPizza) element;
                return tamanho.getQuantidadeSabores().toString();
            }
        });
        TableColumn tblclmnQuantidadeSaboresTamanho = tvcQuantidadeSaboresTamanho.getColumn();
        tblclmnQuantidadeSaboresTamanho.setWidth(80);
        tblclmnQuantidadeSaboresTamanho.setText("Qtde sabores");

        // COLUNA quantidade de fatias
        TableViewerColumn tvcQuantidadeSaboresFatias = new TableViewerColumn(tvTamanhos, SWT.NONE);
        new TableViewerColumnSorter(tvcQuantidadeSaboresFatias) {
            @Override
            protected Object getValue(Object o) {
                // The slice count is also sorted as a value, not as text.
                return ((TamanhoPizza) o).getQuantidadeFatias();
            }
        };
        tvcQuantidadeSaboresFatias.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                TamanhoPizza tamanho = (TamanhoPizza) element;
                return tamanho.getQuantidadeFatias().toString();
            }
        });
        TableColumn tblclmnQuantidadeSaboresFatias = tvcQuantidadeSaboresFatias.getColumn();
        tblclmnQuantidadeSaboresFatias.setWidth(80);
        tblclmnQuantidadeSaboresFatias.setText("Qtde fatias");


        // POPUP MENU ----------------------------
        Menu menuTamanhos = new Menu(tableTamanhos);
        tableTamanhos.setMenu(menuTamanhos);

        // OPCAO DESATIVAR
        MenuItem mntmDesativarTamanho = new MenuItem(menuTamanhos, SWT.NONE);
        mntmDesativarTamanho.setText("Desativar");
        mntmDesativarTamanho.setImage(ImageEnum.ICONE_REMOVER.getImage());
        mntmDesativarTamanho.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                // The steps run in a fixed order: selection check, confirmation, then the view
                // model receives the record before excluirDesativarRegistro, which acts on
                // whichever record was last set. Only an OK status shows the success notice and
                // reloads; any other status returns here with no message and no refresh.
                TamanhoPizza tamanho = (TamanhoPizza) SelectionHelper.getObject(tvTamanhos.getSelection());
                if (tamanho == null) return;

                // Any answer other than Yes cancels, including closing the question dialog.
                int opcao = MessageHelper.openQuestionYesNo("Tem certeza que deseja desativar o registro?");
                if (opcao != IDialogConstants.YES_ID) return;

                tamanhoViewModel.setTamanhoPizza(tamanho);
                if (tamanhoViewModel.excluirDesativarRegistro().isOK()) {
                    NotifierHelper.notifySuccess("Desativado com sucesso", "O tamanho de pizza foi desativado com sucesso");
                    actionAtualizar.run();
                }
            }
        });
        // FIM MENU
    }

    /**
     * MONTA A ABA DE TIPOS
     */
    private void tabItemTipos() {

        // Same structure as the sizes tab, with code, description and value columns, editing
        // through TipoPizzaDialog and deactivation through tipoViewModel.
        TabItem tabItemTipo;
        Table tableTipos;

        tabItemTipo = new TabItem(tabFolder, SWT.NONE);
        tabItemTipo.setText("Tipos");
        tabItemTipo.setImage(ResourceManager.getPluginImage("pizza/tipo16.png"));
        // This viewer becomes the control of the Tipos tab, index 1.
        tvTipos = new TableViewer(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
        tvTipos.addDoubleClickListener(event -> {
            TipoPizza tipoPizza = (TipoPizza) SelectionHelper.getObject(tvTipos.getSelection());
            // An empty selection does nothing.
            if (tipoPizza == null) return;

            TipoPizzaDialog dialog = new TipoPizzaDialog(tipoPizza);
            if (dialog.open() == Dialog.OK) {
                actionAtualizar.run();
            }

        });
        // Registered before any input, like the other tabs.
        tvTipos.addFilter(filtroTipo);
        tvTipos.setContentProvider(ArrayContentProvider.getInstance());

        tableTipos = tvTipos.getTable();
        tabItemTipo.setControl(tableTipos);
        tableTipos.setLinesVisible(true);
        tableTipos.setHeaderVisible(true);
        formToolkit.paintBordersFor(tableTipos);

        // COLUNA codigo
        TableViewerColumn tvcCodigoTipo = new TableViewerColumn(tvTipos, SWT.NONE);
        // Clicking this header orders types by their raw code value.
        new TableViewerColumnSorter(tvcCodigoTipo) {
            @Override
            protected Object getValue(Object o) {
                return ((TipoPizza) o).getCodigo();
            }
        };
        tvcCodigoTipo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                TipoPizza tipo = (TipoPizza) element;
                return tipo.getCodigo().toString();
            }
        });
        TableColumn tblclmnCodigoTipo = tvcCodigoTipo.getColumn();
        tblclmnCodigoTipo.setWidth(60);
        tblclmnCodigoTipo.setText("Código");

        // COLUNA descricao
        TableViewerColumn tvcDescricaoTipo = new TableViewerColumn(tvTipos, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricaoTipo) {
            @Override
            protected Object getValue(Object o) {
                return ((TipoPizza) o).getDescricao();
            }
        };
        tvcDescricaoTipo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                TipoPizza tipo = (TipoPizza) element;
                return tipo.getDescricao();
            }
        });
        TableColumn tblclmnDescricaoTipo = tvcDescricaoTipo.getColumn();
        tblclmnDescricaoTipo.setWidth(200);
        tblclmnDescricaoTipo.setText("Descrição");

        // COLUNA valor
        TableViewerColumn tvcValorTipo = new TableViewerColumn(tvTipos, SWT.NONE);
        // As with the size values, this sort uses the numeric price.
        new TableViewerColumnSorter(tvcValorTipo) {
            @Override
            protected Object getValue(Object o) {
                return ((TipoPizza) o).getValor();
            }
        };
        tvcValorTipo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                TipoPizza tipo = (TipoPizza) element;
                // Same default-locale currency format as the sizes tab, created anew for each
                // cell.
                return NumberFormat.getCurrencyInstance().format(tipo.getValor());
            }
        });
        TableColumn tblclmnValorTipo = tvcValorTipo.getColumn();
        tblclmnValorTipo.setWidth(90);
        tblclmnValorTipo.setText("Valor");

        // POPUP MENU ----------------------------
        Menu menuTipos = new Menu(tableTipos);
        // Right-click menu for the types table.
        tableTipos.setMenu(menuTipos);

        // OPCAO DESATIVAR
        MenuItem mntmDesativarTipos = new MenuItem(menuTipos, SWT.NONE);
        mntmDesativarTipos.setText("Desativar");
        mntmDesativarTipos.setImage(ImageEnum.ICONE_REMOVER.getImage());
        mntmDesativarTipos.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                // Same order of steps as the sizes deactivation: selection, confirmation, then
                // setTipoPizza before excluirDesativarRegistro, with a reload only on an OK
                // status.
                TipoPizza tipo = (TipoPizza) SelectionHelper.getObject(tvTipos.getSelection());
                if (tipo == null) return;

                int opcao = MessageHelper.openQuestionYesNo("Tem certeza que deseja desativar o registro?");
                if (opcao != IDialogConstants.YES_ID) return;

                tipoViewModel.setTipoPizza(tipo);
                if (tipoViewModel.excluirDesativarRegistro().isOK()) {
                    NotifierHelper.notifySuccess("Desativado com sucesso", "O tipo de pizza foi desativado com sucesso");
                    actionAtualizar.run();
                }
            }
        });
        // FIM MENU
    }

    /**
     * MONTA A ABA DE SABORES
     */
    private void tabItemSabores() {

        // Flavors tab, index 2. Besides code and description it shows two related records, each
        // through its own description.
        TabItem tabItemSabores;
        Table tableSabores;

        tabItemSabores = new TabItem(tabFolder, SWT.NONE);
        tabItemSabores.setText("Sabores");
        tabItemSabores.setImage(ResourceManager.getPluginImage("pizza/sabor16.png"));
        // The flavors viewer is placed directly on the folder and then handed to the tab item.
        tvSabores = new TableViewer(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
        tvSabores.addDoubleClickListener(event -> {
            SaborPizza saborPizza = (SaborPizza) SelectionHelper.getObject(tvSabores.getSelection());
            if (saborPizza == null) return;

            SaborPizzaDialog dialog = new SaborPizzaDialog(saborPizza);
            if (dialog.open() == Dialog.OK) {
                actionAtualizar.run();
            }

        });
        // The flavor filter is attached before the content provider, as on the other tabs.
        tvSabores.addFilter(filtroSabor);
        tvSabores.setContentProvider(ArrayContentProvider.getInstance());

        tableSabores = tvSabores.getTable();
        tabItemSabores.setControl(tableSabores);
        tableSabores.setLinesVisible(true);
        tableSabores.setHeaderVisible(true);
        formToolkit.paintBordersFor(tableSabores);

        // COLUNA codigo
        TableViewerColumn tvcCodigoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
        // Orders flavors by their raw code value.
        new TableViewerColumnSorter(tvcCodigoSabor) {
            @Override
            protected Object getValue(Object o) {
                return ((SaborPizza) o).getCodigo();
            }
        };
        tvcCodigoSabor.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                SaborPizza sabor = (SaborPizza) element;
                return sabor.getCodigo().toString();
            }
        });
        TableColumn tblclmnCodigoSabor = tvcCodigoSabor.getColumn();
        tblclmnCodigoSabor.setWidth(60);
        tblclmnCodigoSabor.setText("Código");

        // COLUNA descricao
        TableViewerColumn tvcDescricaoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricaoSabor) {
            @Override
            protected Object getValue(Object o) {
                return ((SaborPizza) o).getDescricao();
            }
        };
        tvcDescricaoSabor.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                SaborPizza sabor = (SaborPizza) element;
                return sabor.getDescricao();
            }
        });
        TableColumn tblclmnDescricaoSabor = tvcDescricaoSabor.getColumn();
        tblclmnDescricaoSabor.setWidth(200);
        tblclmnDescricaoSabor.setText("Descrição");

        // COLUNA tipo
        TableViewerColumn tvcTipoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
        new TableViewerColumnSorter(tvcTipoSabor) {
            @Override
            protected Object getValue(Object o) {
                // The Tipo column shows the description of the record returned by getTipo and
                // sorts by that text, so the order is alphabetical, not by code.
                return ((SaborPizza) o).getTipo().getDescricao();
            }
        };
        tvcTipoSabor.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                SaborPizza sabor = (SaborPizza) element;
                return sabor.getTipo().getDescricao();
            }
        });
        TableColumn tblclmnTipoSabor = tvcTipoSabor.getColumn();
        tblclmnTipoSabor.setWidth(90);
        tblclmnTipoSabor.setText("Tipo");

        // COLUNA tipo pizza
        TableViewerColumn tvcTipoPizza = new TableViewerColumn(tvSabores, SWT.NONE);
        new TableViewerColumnSorter(tvcTipoPizza) {
            @Override
            protected Object getValue(Object o) {
                // The Tipo pizza column works the same way, using getTipoPizza's description for
                // both the label and the alphabetical sort.
                return ((SaborPizza) o).getTipoPizza().getDescricao();
            }
        };
        tvcTipoPizza.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                SaborPizza sabor = (SaborPizza) element;
                return sabor.getTipoPizza().getDescricao();
            }
        });
        TableColumn tblclmnTipoPizza = tvcTipoPizza.getColumn();
        tblclmnTipoPizza.setWidth(90);
        tblclmnTipoPizza.setText("Tipo pizza");

        // POPUP MENU ----------------------------
        Menu menuSabores = new Menu(tableSabores);
        // Right-click menu for the flavors table.
        tableSabores.setMenu(menuSabores);

        // OPCAO DESATIVAR
        MenuItem mntmDesativarSabores = new MenuItem(menuSabores, SWT.NONE);
        mntmDesativarSabores.setText("Desativar");
        mntmDesativarSabores.setImage(ImageEnum.ICONE_REMOVER.getImage());
        mntmDesativarSabores.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                SaborPizza tipo = (SaborPizza) SelectionHelper.getObject(tvSabores.getSelection());
                if (tipo == null) return;

                int opcao = MessageHelper.openQuestionYesNo("Tem certeza que deseja desativar o registro?");
                if (opcao != IDialogConstants.YES_ID) return;

                // The flavor is set on the view model before excluirDesativarRegistro, which
                // depends on that order; the reload and the notice only follow an OK status.
                saborViewModel.setSaborPizza(tipo);
                if (saborViewModel.excluirDesativarRegistro().isOK()) {
                    NotifierHelper.notifySuccess("Desativado com sucesso", "O sabor de pizza foi desativado com sucesso");
                    actionAtualizar.run();
                }
            }
        });
        // FIM MENU
    }

    /**
     * MONTA A ABA DE BORDAS
     */
    private void tabItemBordas() {

        // Borders tab, index 3, with code, description and value columns, editing through
        // BordaPizzaDialog and deactivation through bordaViewModel.
        TabItem tabItemBordas;
        Table tableBordas;

        tabItemBordas = new TabItem(tabFolder, SWT.NONE);
        tabItemBordas.setText("Bordas");
        tabItemBordas.setImage(ResourceManager.getPluginImage("pizza/borda16.png"));
        // Created last, so it is the fourth item in the folder.
        tvBordas = new TableViewer(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
        tvBordas.addDoubleClickListener(event -> {
            BordaPizza bordaPizza = (BordaPizza) SelectionHelper.getObject(tvBordas.getSelection());
            if (bordaPizza == null) return;

            BordaPizzaDialog dialog = new BordaPizzaDialog(bordaPizza);
            if (dialog.open() == Dialog.OK) {
                actionAtualizar.run();
            }

        });
        // The border filter only affects this viewer.
        tvBordas.addFilter(filtroBorda);
        tvBordas.setContentProvider(ArrayContentProvider.getInstance());

        tableBordas = tvBordas.getTable();
        tabItemBordas.setControl(tableBordas);
        tableBordas.setLinesVisible(true);
        tableBordas.setHeaderVisible(true);
        formToolkit.paintBordersFor(tableBordas);

        // COLUNA codigo
        TableViewerColumn tvcCodigoBorda = new TableViewerColumn(tvBordas, SWT.NONE);
        // Orders borders by their raw code value.
        new TableViewerColumnSorter(tvcCodigoBorda) {
            @Override
            protected Object getValue(Object o) {
                return ((BordaPizza) o).getCodigo();
            }
        };
        tvcCodigoBorda.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                BordaPizza borda = (BordaPizza) element;
                return borda.getCodigo().toString();
            }
        });
        TableColumn tblclmnCodigoBorda = tvcCodigoBorda.getColumn();
        tblclmnCodigoBorda.setWidth(60);
        tblclmnCodigoBorda.setText("Código");

        // COLUNA descricao
        TableViewerColumn tvcDescricaoBorda = new TableViewerColumn(tvBordas, SWT.NONE);
        // Borders sort by description text, alphabetically.
        new TableViewerColumnSorter(tvcDescricaoBorda) {
            @Override
            protected Object getValue(Object o) {
                return ((BordaPizza) o).getDescricao();
            }
        };
        tvcDescricaoBorda.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                BordaPizza borda = (BordaPizza) element;
                return borda.getDescricao();
            }
        });
        TableColumn tblclmnDescricaoBorda = tvcDescricaoBorda.getColumn();
        tblclmnDescricaoBorda.setWidth(200);
        tblclmnDescricaoBorda.setText("Descrição");

        // COLUNA valor
        TableViewerColumn tvcValorBorda = new TableViewerColumn(tvBordas, SWT.NONE);
        // This border value column also sorts by amount, not by formatted currency text.
        new TableViewerColumnSorter(tvcValorBorda) {
            @Override
            protected Object getValue(Object o) {
                return ((BordaPizza) o).getValor();
            }
        };
        tvcValorBorda.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                BordaPizza borda = (BordaPizza) element;
                // Currency text in the default locale, matching the other value columns.
                return NumberFormat.getCurrencyInstance().format(borda.getValor());
            }
        });
        TableColumn tblclmnValorBorda = tvcValorBorda.getColumn();
        tblclmnValorBorda.setWidth(90);
        tblclmnValorBorda.setText("Valor");

        // POPUP MENU ----------------------------
        Menu menuBordas = new Menu(tableBordas);
        // Right-click menu for the borders table.
        tableBordas.setMenu(menuBordas);

        // OPCAO DESATIVAR
        MenuItem mntmDesativarBorda = new MenuItem(menuBordas, SWT.NONE);
        mntmDesativarBorda.setText("Desativar");
        mntmDesativarBorda.setImage(ImageEnum.ICONE_REMOVER.getImage());
        mntmDesativarBorda.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                BordaPizza tipo = (BordaPizza) SelectionHelper.getObject(tvBordas.getSelection());
                if (tipo == null) return;

                int opcao = MessageHelper.openQuestionYesNo("Tem certeza que deseja desativar o registro?");
                if (opcao != IDialogConstants.YES_ID) return;

                // The border is set first, then deactivated; an OK status brings the notice and a
                // full reload of all four tabs.
                bordaViewModel.setBordaPizza(tipo);
                if (bordaViewModel.excluirDesativarRegistro().isOK()) {
                    NotifierHelper.notifySuccess("Desativado com sucesso", "A borda de pizza foi desativada com sucesso");
                    actionAtualizar.run();
                }
            }
        });
        // FIM MENU
    }

    /**
     * The workbench calls this whenever the view becomes active. The reload is queued with
     * asyncExec, so it runs after the current event has finished; the view may be closed by then,
     * which the disposal guard in actionAtualizar covers. Each activation queries all four lists
     * again.
     */
    @Override
    public void setFocus() {
        Display.getDefault().asyncExec(() -> {
            actionAtualizar.run();
        });
    }

}
