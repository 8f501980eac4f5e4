/*
 * Shows deactivated grades and grade attributes in an Eclipse view, and lets the user edit them or
 * reactivate them. The constructor creates two view models and the refresh action.
 * createPartControl then builds a form with a search box and a tab folder holding an attribute
 * tree and a grade table, and runs that action once to load both. A single GradeFilter instance is
 * attached to both viewers, so typing in the search box narrows the tree and the table together.
 * Successful reactivations and edits reload both lists, either directly through the refresh action
 * or through setFocus, which queues that action on the UI thread.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AtributoGradeViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.GradeViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ValorAtributoGrade;
import br.com.velvonor.ecf.telas.dialogs.cadastros.AtributoGradeDialog;
import br.com.velvonor.ecf.telas.dialogs.cadastros.GradeDialog;
import br.com.velvonor.ecf.telas.filtros.GradeFilter;
import br.com.velvonor.ecf.telas.tree.contentProvider.AtributoGradeTreeContentProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class ComponentesGradeReativacaoView extends ViewPart {

    /**
     * Identifier string equal to this class's fully qualified name.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.ComponentesGradeReativacaoView";
    /**
     * Created with the default display when the view object is built; every form control below is
     * adapted or bordered through this one toolkit.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    private GradeViewModel gradeViewModel;
    private AtributoGradeViewModel atributoViewModel;

    /**
     * Shared by both viewers through addFilter, so its search text is the only filtering state;
     * key releases in txtFiltro are the only place that changes it.
     */
    private GradeFilter filtro = new GradeFilter();

    private Text txtFiltro;

    private TableViewer tvGrades;
    private TabFolder tabFolder;
    private TreeViewer treeViewerValores;
    private Action actionAtualizar;

    /**
     * createActions runs here, before createPartControl, because createPartControl adds
     * actionAtualizar to the toolbar and runs it, and both need the action to exist.
     */
    public ComponentesGradeReativacaoView() {
        this.gradeViewModel = new GradeViewModel();
        this.atributoViewModel = new AtributoGradeViewModel();
        createActions();
    }

    @Override
    public void createPartControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        Form form = formToolkit.createForm(container);
        formToolkit.paintBordersFor(form);
        form.setText("Componentes da grade desativados");
        form.setImage(ResourceManager.getPluginImage("grade/grade32.png"));
        form.getBody().setLayout(new GridLayout(2, false));

        Label lblBuscar = new Label(form.getBody(), SWT.NONE);
        lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,
            1, 1));
        formToolkit.adapt(lblBuscar, true, true);
        lblBuscar.setText("Buscar");

        txtFiltro = new Text(form.getBody(), SWT.BORDER);
        // Fires on every key release, including keys that do not change the text. It copies the
        // current text into the shared filter and refreshes both viewers without querying the view
        // models again.
        txtFiltro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                filtro.setSearchText(txtFiltro.getText());
                refreshAll();
            }
        });
        // Not grabbing horizontal space and hinting 300 pixels keeps the search box at a fixed
        // width beside its label, instead of stretching across the second column.
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
        gdTxtFiltro.widthHint = 300;
        txtFiltro.setLayoutData(gdTxtFiltro);
        formToolkit.adapt(txtFiltro, true, true);

        tabFolder = new TabFolder(form.getBody(), SWT.NONE);
        // Spans both columns of the two-column body grid, so the tabs sit below the label and
        // search box and take all remaining space.
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.adapt(tabFolder);
        formToolkit.paintBordersFor(tabFolder);

        // The attribute tab is created first, so it appears first. Both viewers must exist before
        // actionAtualizar.run below, because setInputAll touches both of them.
        tabItemAtributoGrade();
        tabItemGrade();

        form.getToolBarManager().add(actionAtualizar);
        form.getToolBarManager().update(true);
        // Initial load: sets the inputs of both viewers from the view models and refreshes them.
        actionAtualizar.run();
    }

    /**
     * Builds the "Grades" tab: a single-selection table of Grade rows with four columns, a
     * double-click editor and a one-item context menu for reactivation.
     */
    private void tabItemGrade() {
        TabItem tabItemGrades = new TabItem(tabFolder, SWT.NONE);
        tabItemGrades.setImage(ResourceManager.getPluginImage("grade/grade16.png"));
        tabItemGrades.setText("Grades");

        Composite compositeGrades = new Composite(tabFolder, SWT.NONE);
        tabItemGrades.setControl(compositeGrades);
        formToolkit.paintBordersFor(compositeGrades);
        compositeGrades.setLayout(new GridLayout(1, false));

        this.tvGrades = new TableViewer(compositeGrades, SWT.BORDER
            | SWT.FULL_SELECTION);
        tvGrades.addFilter(this.filtro);
        tvGrades.setContentProvider(ArrayContentProvider.getInstance());
        // A double-click on an empty selection does nothing. Otherwise the grade opens in
        // GradeDialog. Any result other than OK calls EntityManagerHelper.revertChanges, while OK
        // reloads both lists through the refresh action.
        tvGrades.addDoubleClickListener(event -> {
            Grade grade = (Grade) SelectionHelper.getObject(tvGrades.getSelection());
            if (grade == null) {
                return;
            }

            GradeDialog dialog = new GradeDialog(grade);
            if (dialog.open() != Window.OK) {
                EntityManagerHelper.revertChanges();
            } else {
                actionAtualizar.run();
            }

        });

        Table tableGrade = this.tvGrades.getTable();
        tableGrade.setToolTipText("Lista de todas as grades cadastradas no sistema");
        tableGrade.setTouchEnabled(true);
        tableGrade.setLinesVisible(true);
        tableGrade.setHeaderVisible(true);
        tableGrade.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.paintBordersFor(tableGrade);
        TableViewerColumn tvcTitulo = new TableViewerColumn(this.tvGrades, SWT.NONE);
        tvcTitulo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Grade grade = (Grade) element;
                return grade.getTitulo();
            }
        });
        TableColumn tblclmnTitulo = tvcTitulo.getColumn();
        tblclmnTitulo.setWidth(180);
        tblclmnTitulo.setText("Título");

        TableViewerColumn tvcAtributoLinha = new TableViewerColumn(this.tvGrades, SWT.NONE);
        tvcAtributoLinha.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Grade grade = (Grade) element;
                // The row and column attribute names are read directly from the grade with no null
                // check, unlike the department below.
                return grade.getAtributoLinha().getNome();
            }
        });
        TableColumn tblclmnAtributoLinha = tvcAtributoLinha.getColumn();
        tblclmnAtributoLinha.setMoveable(true);
        tblclmnAtributoLinha.setWidth(130);
        tblclmnAtributoLinha.setText("Linha");

        TableViewerColumn tvcAtributoColuna = new TableViewerColumn(this.tvGrades, SWT.NONE);
        tvcAtributoColuna.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Grade grade = (Grade) element;
                return grade.getAtributoColuna().getNome();
            }
        });
        TableColumn tblclmnAtributoColuna = tvcAtributoColuna.getColumn();
        tblclmnAtributoColuna.setMoveable(true);
        tblclmnAtributoColuna.setWidth(130);
        tblclmnAtributoColuna.setText("Coluna");

        TableViewerColumn tvcDepartamento = new TableViewerColumn(this.tvGrades, SWT.NONE);
        tvcDepartamento.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Grade grade = (Grade) element;
                // The department is optional, so a grade without one shows an empty cell instead
                // of a description.
                if (grade.getDepartamento() != null) {
                    return grade.getDepartamento().getDescricao();
                }
                return "";
            }
        });
        TableColumn tblclmnDepartamento = tvcDepartamento.getColumn();
        tblclmnDepartamento.setMoveable(true);
        tblclmnDepartamento.setWidth(130);
        tblclmnDepartamento.setText("Departamento");

        // The context menu belongs to the table control and holds a single reactivation item.
        Menu menu = new Menu(this.tvGrades.getTable());
        this.tvGrades.getTable().setMenu(menu);

        MenuItem mntmReativar = new MenuItem(menu, SWT.NONE);
        mntmReativar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                Grade grade = (Grade) SelectionHelper.getObject(tvGrades.getSelection());
                if (grade == null) {
                    return;
                }

                gradeViewModel.setGrade(grade);

                // The view model is given the grade before asking; YES_ID is the value compared here as
                // the "yes" answer, and any other answer leaves without reactivating.
                if (MessageHelper.openQuestionYesNo("Deseja reativar a grade selecionada?") != IDialogConstants.YES_ID) {
                    return;
                }

                // Only an OK status from the view model leads to the notification and to setFocus,
                // which queues a reload from findAllDesativados. Any other status leaves the list
                // unchanged here.
                if (gradeViewModel.reativarRegistro().isOK()) {
                    NotifierHelper.notifySuccess("Reativada com sucesso", "A grade foi reativada com sucesso");
                    setFocus();
                }

            }
        });
        mntmReativar.setText("Reativar grade");
        mntmReativar.setImage(ImageEnum.ICONE_REATIVAR.getImage());
    }

    /**
     * Builds the "Atributos da grade" tab: a tree whose elements can be AtributoGrade or
     * ValorAtributoGrade objects. Every label provider, the double-click handler and the menu test
     * the element type before acting.
     */
    private void tabItemAtributoGrade() {
        TabItem tabItemAtributosGrade = new TabItem(tabFolder, SWT.NONE);
        tabItemAtributosGrade.setImage(ResourceManager.getPluginImage("grade/atributoGrade16.png"));
        tabItemAtributosGrade.setText("Atributos da grade");

        Composite compositeAtributosGrade = new Composite(tabFolder, SWT.NONE);
        tabItemAtributosGrade.setControl(compositeAtributosGrade);
        formToolkit.paintBordersFor(compositeAtributosGrade);
        compositeAtributosGrade.setLayout(new GridLayout(1, false));

        this.treeViewerValores = new TreeViewer(compositeAtributosGrade, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);

        Tree treeItens = this.treeViewerValores.getTree();
        treeItens.setLinesVisible(true);
        treeItens.setHeaderVisible(true);
        treeItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        this.treeViewerValores.addFilter(this.filtro);
        this.treeViewerValores.addDoubleClickListener(event -> {
            Object selection = SelectionHelper.getObject(treeViewerValores.getSelection());
            if (selection == null) {
                return;
            }

            // Only attribute rows open AtributoGradeDialog; a double-click on a value row is
            // ignored. The OK and revert handling matches the grade table.
            if (selection instanceof AtributoGrade) {
                AtributoGradeDialog dialog = new AtributoGradeDialog((AtributoGrade) selection);

                if (dialog.open() != Window.OK) {
                    EntityManagerHelper.revertChanges();
                } else {
                    actionAtualizar.run();
                }

            }
        });

        // This provider is replaced by a new instance each time setInputAll runs.
        this.treeViewerValores.setContentProvider(new AtributoGradeTreeContentProvider());

        formToolkit.paintBordersFor(treeItens);

        TreeViewerColumn trvcCodigo = new TreeViewerColumn(this.treeViewerValores, SWT.NONE);
        trvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                if (element instanceof AtributoGrade) {
                    // Only attribute rows show an ID; value rows and any other element get an
                    // empty cell.
                    return ((AtributoGrade) element).getId().toString();
                }
                return "";
            }
        });
        TreeColumn trclmnCodigo = trvcCodigo.getColumn();
        trclmnCodigo.setWidth(100);
        trclmnCodigo.setText("ID");

        TreeViewerColumn trvcDescricao = new TreeViewerColumn(this.treeViewerValores, SWT.NONE);
        trvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {

                if (element instanceof AtributoGrade) {
                    return ((AtributoGrade) element).getNome();
                }

                // The "Nome" column shows the attribute's name for attribute rows and the value's
                // description for value rows, so both levels share one text column.
                if (element instanceof ValorAtributoGrade) {
                    return ((ValorAtributoGrade) element).getDescricao();
                }

                return "";
            }

            @Override
            public Image getImage(Object element) {
                if (element instanceof ValorAtributoGrade) {
                    // Value rows always get the same unchecked-box icon; attribute rows get no
                    // image in this column.
                    return ResourceManager.getPluginImage("funcoes/checkBoxNone16.png");
                }
                return null;
            }
        });

        TreeColumn trclmnDescricao = trvcDescricao.getColumn();
        trclmnDescricao.setWidth(300);
        trclmnDescricao.setText("Nome");

        TreeViewerColumn trvcTipo = new TreeViewerColumn(this.treeViewerValores, SWT.NONE);
        trvcTipo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof AtributoGrade) {
                    // Only attribute rows have a type shown; value rows leave this column blank.
                    return ((AtributoGrade) element).getTipo().getDescricao();
                }
                return "";
            }

            @Override
            public Image getImage(final Object element) {
                return null;
            }
        });
        TreeColumn trclmnTipo = trvcTipo.getColumn();
        trclmnTipo.setWidth(80);
        trclmnTipo.setText("Tipo");

        // As in the grade tab, the context menu is attached to the tree control and has one
        // reactivation item.
        Menu menu = new Menu(this.treeViewerValores.getTree());
        this.treeViewerValores.getTree().setMenu(menu);

        MenuItem mntmReativar = new MenuItem(menu, SWT.NONE);
        mntmReativar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object selection = SelectionHelper.getObject(treeViewerValores.getSelection());
                if (selection == null) {
                    return;
                }

                // Reactivation applies only to an attribute selection. A value row falls through
                // with no prompt, even if the item happened to be enabled.
                if (selection instanceof AtributoGrade) {
                    atributoViewModel.setAtributoGrade((AtributoGrade) selection);
                    if (MessageHelper.openQuestionYesNo("Deseja reativar o atributo?") != IDialogConstants.YES_ID) {
                        return;
                    }

                    if (atributoViewModel.reativarRegistro().isOK()) {
                        NotifierHelper.notifySuccess("Reativado com sucesso", "O atributo foi reativado com sucesso");
                        setFocus();
                    }

                }
            }
        });
        mntmReativar.setText("Reativar atributo");
        mntmReativar.setImage(ImageEnum.ICONE_REATIVAR.getImage());

        // Keeps the menu item's enabled state in step with the selection type: enabled for an
        // attribute, disabled for a value. An empty selection returns early and leaves the
        // previous state.
        this.treeViewerValores.addSelectionChangedListener(event -> {
            Object selection = SelectionHelper.getObject(treeViewerValores.getSelection());
            if (selection == null) {
                return;
            }

            if (selection instanceof AtributoGrade) {
                mntmReativar.setEnabled(true);
            }

            if (selection instanceof ValorAtributoGrade) {
                mntmReativar.setEnabled(false);
            }

        });

    }

    /**
     * The single toolbar action both reloads the data and refreshes, unlike the search box, which
     * only refreshes.
     */
    private void createActions() {
        this.actionAtualizar = new Action("Atualizar a lista") {
            @Override
            public void run() {
                setInputAll();
                refreshAll();
            }
        };
        this.actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
    }

    /**
     * The table just gets a new input from findAllDesativados. The tree is first emptied of items
     * and given a fresh content provider instance, then receives its new input.
     */
    private void setInputAll() {
        this.tvGrades.setInput(this.gradeViewModel.findAllDesativados());
        this.treeViewerValores.getTree().removeAll();
        this.treeViewerValores.setContentProvider(new AtributoGradeTreeContentProvider());
        this.treeViewerValores.setInput(this.atributoViewModel.findAllDesativados());
    }

    /**
     * Re-applies the shared filter and labels to the current inputs without querying the view
     * models. The tree is refreshed before the table.
     */
    private void refreshAll() {
        this.treeViewerValores.refresh();
        this.tvGrades.refresh();
    }

    @Override
    public void setFocus() {
        // asyncExec defers the reload until the current event has finished on the UI thread. Each
        // activation of the view and each successful reactivation therefore reloads both lists
        // from the view models.
        Display.getDefault().asyncExec(() -> actionAtualizar.run());
    }
}
