/*
 * Lists deactivated departments in a sortable, filterable table. A double-click opens a department
 * in its editor, and a right-click menu reactivates the selected one. The table is built directly
 * with a JFace TableViewer, and each of its two columns has a header sorter. createPartControl
 * loads the list once at its end, and setFocus loads it again each time the view gets focus. A
 * successful reactivation calls setFocus, so the list is fetched again after each one. As in the
 * accounts view, one filter object is shared by the text field's listener and the viewer.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.DepartamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.DepartamentoEditorInput;
import br.com.velvonor.ecf.telas.filtros.DepartamentoFilter;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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

public class DepartamentosReativacaoView extends ViewPart {

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Gives the deactivated list and performs the reactivation of the department set through
     * setDepartamento.
     */
    private DepartamentoViewModel viewModel = new DepartamentoViewModel();
    /**
     * Created in createPartControl. setFocus and reativarDepartamentoSelecionado both use it, so
     * they depend on the controls having been built.
     */
    private TableViewer tvDepartamento;
    /**
     * Shared between the key listener and the viewer; the listener changes its search text and the
     * viewer applies it on refresh.
     */
    private DepartamentoFilter filtro = new DepartamentoFilter();

    public DepartamentosReativacaoView() {}

    @Override
    public void createPartControl(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        final Form frmNewForm = this.formToolkit.createForm(container);
        frmNewForm.setImage(ResourceManager.getPluginImage("departamento/departamento32.png"));
        this.formToolkit.paintBordersFor(frmNewForm);
        frmNewForm.setText("Departamentos desativados");
        frmNewForm.getBody().setLayout(new GridLayout(2, false));

        final Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
        // Matches the filter label layout.
        lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        this.formToolkit.adapt(lblFiltro, true, true);
        lblFiltro.setText("Buscar");

        // Local variable; the anonymous key listener captures it because it is final.
        final Text txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
        txtFiltro.setMessage("Filtro...");
        final GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdTxtFiltro.widthHint = 350;
        txtFiltro.setLayoutData(gdTxtFiltro);
        // Each key release copies the whole current text into the filter and refreshes. The filter
        // runs again over the loaded rows without a new fetch.
        txtFiltro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                filtro.setSearchText(txtFiltro.getText());
                tvDepartamento.refresh();
            }
        });
        this.formToolkit.adapt(txtFiltro, true, true);
        // The table is a direct child of the form body; its grid data below makes it span both
        // columns and fill the remaining space.
        this.tvDepartamento = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);

        // Filtrando a tabela de acordo com o item digitado
        this.tvDepartamento.addFilter(this.filtro);

        // Opens the selected department in the department editor, or does nothing when the
        // selection yields null.
        this.tvDepartamento.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(final DoubleClickEvent event) {
                final Departamento selecionado = (Departamento) SelectionHelper.getObject(DepartamentosReativacaoView.this.tvDepartamento.getSelection());
                if (selecionado != null) {
                    VelvonorEditor.abrirEditor(new DepartamentoEditorInput(selecionado), "br.com.velvonor.ecf.telas.editors.DepartamentoEditor");
                }
            }
        });
        // ArrayContentProvider accepts an array or a Collection, so findAllDesativo's result is
        // passed straight to setInput.
        this.tvDepartamento.setContentProvider(ArrayContentProvider.getInstance());
        final Table tableDepartamento = this.tvDepartamento.getTable();
        tableDepartamento.setLinesVisible(true);
        tableDepartamento.setHeaderVisible(true);
        tableDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        this.formToolkit.paintBordersFor(tableDepartamento);

        final TableViewerColumn tvcCodigo = new TableViewerColumn(this.tvDepartamento, SWT.NONE);
        // Header sorter for the code column. Clicking the header sorts by getValue, which maps a
        // null code to 0: codes 5, null and 2 sort ascending as null, 2, 5.
        new TableViewerColumnSorter(tvcCodigo) {
            @Override
            protected Long getValue(final Object o) {
                return ((Departamento) o).getCodigo() != null ? ((Departamento) o).getCodigo().longValue() : 0L;
            }
        };
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                return ((Departamento) element).getCodigo().toString();
            }
        });
        final TableColumn tblclmnCodigo = tvcCodigo.getColumn();
        tblclmnCodigo.setWidth(70);
        tblclmnCodigo.setText("Código");

        final TableViewerColumn tvcDescricao = new TableViewerColumn(this.tvDepartamento, SWT.NONE);
        // Sorter for the description column. A null description compares as an empty string, so it
        // comes first in ascending order.
        new TableViewerColumnSorter(tvcDescricao) {
            @Override
            protected String getValue(final Object o) {
                return ((Departamento) o).getDescricao() != null ? ((Departamento) o).getDescricao() : "";
            }
        };
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                final Departamento d = (Departamento) element;
                return element == null ? "" : d.getDescricao();
            }
        });
        final TableColumn tblclmnNewColumn1 = tvcDescricao.getColumn();
        tblclmnNewColumn1.setWidth(500);
        tblclmnNewColumn1.setText("Descrição");

        // Context menu attached to the table widget, so it opens on right-click over the rows.
        final Menu menu = new Menu(tableDepartamento);
        tableDepartamento.setMenu(menu);

        final MenuItem mntmReativarDepartamento = new MenuItem(menu, SWT.NONE);
        mntmReativarDepartamento.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Delegates to the method below, which holds the reactivation steps.
                reativarDepartamentoSelecionado();
            }
        });
        mntmReativarDepartamento.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
        mntmReativarDepartamento.setText("Reativar");

        // Initial load; setFocus repeats these two steps later.
        this.tvDepartamento.setInput(this.viewModel.findAllDesativo());
        this.tvDepartamento.refresh();
        frmNewForm.getToolBarManager().update(true);
    }

    /**
     * Reactivates the selected department. It returns at once when nothing is selected. Otherwise
     * it stores the department in the view model and calls reativarRegistro. Only an OK status
     * shows the notice and calls setFocus to fetch the list again; any other status is not shown
     * here.
     */
    protected void reativarDepartamentoSelecionado() {
        Departamento selecionado = (Departamento) SelectionHelper.getObject(tvDepartamento.getSelection());
        if (selecionado == null) {
            return;
        }
        viewModel.setDepartamento(selecionado);
        if (viewModel.reativarRegistro().isOK()) {
            NotifierHelper.notifySuccess("Reativado com sucesso", "O departamento foi reativado com sucesso!");
            setFocus();
        }
    }

    @Override
    public void setFocus() {
        // A fresh fetch on each focus, so rows reactivated elsewhere are reloaded too.
        this.tvDepartamento.setInput(this.viewModel.findAllDesativo());
        this.tvDepartamento.refresh();
    }
}
