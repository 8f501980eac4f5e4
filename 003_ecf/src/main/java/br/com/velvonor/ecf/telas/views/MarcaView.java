/*
 * Shows brands (Marca) in a filterable, sortable table inside a form, with toolbar actions that
 * reload the list or open the brand editor for a new brand. The constructor builds the actions
 * before any widget exists, and their run methods use tvMarca, so they only work after
 * createPartControl has assigned it. Typing in the search box updates the shared MarcaFilter and
 * refreshes the viewer. Double-clicking a row opens the same editor on that brand, and the context
 * menu disables it through the view model. Rows are reloaded from the view model when the controls
 * are built and again on every focus.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.MarcaViewModel;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.MarcaEditorInput;
import br.com.velvonor.ecf.telas.filtros.MarcaFilter;

import org.eclipse.jface.action.Action;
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
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class MarcaView extends ViewPart {

    public static final String ID = "br.com.velvonor.ecf.telas.views.MarcaView";
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Serves both the list (findAll) and the disable operation, which acts on whatever brand was
     * last passed to setMarca.
     */
    private MarcaViewModel viewModel = new MarcaViewModel();

    private Text txtFiltro;
    private TableViewer tvMarca;
    private Action actionAtualizar;
    private Action actionNovaMarca;
    /**
     * The same instance is added to the viewer and fed the search text, so changing its text and
     * refreshing re-filters the rows without reloading them.
     */
    private MarcaFilter filtro = new MarcaFilter();

    public MarcaView() {
        // At this point tvMarca is still null, so running actionAtualizar before createPartControl
        // would throw a NullPointerException.
        createActions();
    }

    private void createActions() {
        actionAtualizar = new Action("Atualizar") {
            @Override
            public void run() {
                // Replaces the whole input with a fresh list, then refreshes so the filter and
                // column sorting are applied to the new rows.
                tvMarca.setInput(viewModel.findAll());
                tvMarca.refresh();
            }
        };
        actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

        actionNovaMarca = new Action("Nova Marca") {
            @Override
            public void run() {
                // The no-argument input means a new brand; the editor id is the same one the
                // double-click path uses.
                VelvonorEditor.abrirEditor(new MarcaEditorInput(), "br.com.velvonor.ecf.telas.editors.marcaEditor");
            }
        };

        actionNovaMarca.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
    }

    /**
     * Create contents of the view part.
     *
     * @param parent
     */
    @Override
    public void createPartControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        Form frmNewForm = formToolkit.createForm(container);
        frmNewForm.setImage(ResourceManager.getPluginImage("marca/tagMarca32.png"));
        formToolkit.paintBordersFor(frmNewForm);
        frmNewForm.setText("Marcas");
        // Two columns: the label and the search field share the first row, and the table spans
        // both columns below them.
        frmNewForm.getBody().setLayout(new GridLayout(2, false));

        Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
        lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblFiltro, true, true);
        lblFiltro.setText("Buscar");

        txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
        txtFiltro.setMessage("Filtro...");
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        // With LEFT alignment the field keeps its preferred 350-pixel width even though its cell
        // grabs the spare horizontal space.
        gdTxtFiltro.widthHint = 350;
        txtFiltro.setLayoutData(gdTxtFiltro);
        // Fires after every key release, so the rows follow the text as it is typed; only the
        // viewer is refreshed, with no reload from the view model.
        txtFiltro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                filtro.setSearchText(txtFiltro.getText());
                tvMarca.refresh();
            }
        });

        formToolkit.adapt(txtFiltro, true, true);

        tvMarca = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
        // Added before any input is set, so even the first load passes through the filter.
        tvMarca.addFilter(filtro);
        tvMarca.addDoubleClickListener(event -> {
            Marca selecionado = (Marca) SelectionHelper.getObject(tvMarca.getSelection());
            // A null result means no usable selection, so no editor is opened.
            if (selecionado == null) return;
            VelvonorEditor.abrirEditor(new MarcaEditorInput(selecionado), "br.com.velvonor.ecf.telas.editors.marcaEditor");
        });
        tvMarca.setContentProvider(ArrayContentProvider.getInstance());
        Table tableMarca = tvMarca.getTable();
        tableMarca.setLinesVisible(true);
        tableMarca.setHeaderVisible(true);
        tableMarca.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.paintBordersFor(tableMarca);

        TableViewerColumn tvcCodigo = new TableViewerColumn(tvMarca, SWT.NONE);
        // Not kept in a field: the sorter is built around tvcCodigo and only acts through that
        // column.
        new TableViewerColumnSorter(tvcCodigo) {
            @Override
            protected Long getValue(Object o) {
                // The sort key maps a null code to 0. For example, codes null, 5 and 2 sort
                // ascending as null, 2, 5.
                return ((Marca) o).getCodigo() != null ? ((Marca) o).getCodigo().longValue() : 0l;
            }
        };
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Marca) element).getCodigo().toString();
            }
        });
        TableColumn tblclmnCodigo = tvcCodigo.getColumn();
        tblclmnCodigo.setWidth(70);
        tblclmnCodigo.setText("Código");

        TableViewerColumn tvcDescricao = new TableViewerColumn(tvMarca, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricao) {
            @Override
            protected String getValue(Object o) {
                // A null description sorts as the empty string, ahead of any non-empty text.
                return ((Marca) o).getDescricao() != null ? ((Marca) o).getDescricao() : "";
            }
        };
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Marca m = (Marca) element;
                return element == null ? "" : m.getDescricao();
            }
        });
        TableColumn tblclmnDescicao = tvcDescricao.getColumn();
        tblclmnDescicao.setWidth(500);
        tblclmnDescicao.setText("Descrição");

        Menu menu = new Menu(tableMarca);
        tableMarca.setMenu(menu);

        MenuItem mntmDesativarMarca = new MenuItem(menu, SWT.NONE);
        mntmDesativarMarca.setText("Desativar marca");
        mntmDesativarMarca.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Marca marca = (Marca) SelectionHelper.getObject(tvMarca.getSelection());
                if (marca == null) return;
                viewModel.setMarca(marca);
                // The reload and the success notice happen only when the returned status is OK;
                // otherwise the table keeps its current rows.
                if (viewModel.excluirDesativarRegistro().isOK()) {
                    actionAtualizar.run();
                    NotifierHelper.notifySuccess("Desativada com sucesso", "A marca foi desativada com sucesso!");
                }
            }
        });
        mntmDesativarMarca.setImage(ImageEnum.ICONE_REMOVER.getImage());

        frmNewForm.getToolBarManager().add(actionAtualizar);
        frmNewForm.getToolBarManager().add(actionNovaMarca);
        // Forces the toolbar to rebuild so that the two added actions appear.
        frmNewForm.getToolBarManager().update(true);

        // First load, safe here because tvMarca now exists.
        actionAtualizar.run();
    }

    @Override
    public void setFocus() {
        // Runs on every focus, so changes saved in the editor show up when the user returns to
        // this view.
        actionAtualizar.run();
    }
}
