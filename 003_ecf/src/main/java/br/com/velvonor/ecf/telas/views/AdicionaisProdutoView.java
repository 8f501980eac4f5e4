/*
 * Shows product add-ons in a filtered, sortable table inside a form view. Toolbar actions reload
 * the list and add a new entry, a double-click edits an entry, and a context menu deactivates one.
 * The constructor builds both actions, and createPartControl later builds the widgets and assigns
 * the viewer those actions use, so neither action can run before the controls exist. All rows come
 * from the view model's findAll, fed to the viewer by the refresh action. Adding, editing,
 * deactivating and regaining focus all reload through that action, and typing in the search box
 * updates the filter object the viewer applies on each refresh.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AdicionalProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.telas.dialogs.AdicionalProdutoDialog;
import br.com.velvonor.ecf.telas.filtros.AdicionalProdutoFiltro;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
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

public class AdicionaisProdutoView extends ViewPart {

    /**
     * Identifier string for the view; it equals this class's fully qualified name.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.views.AdicionaisProdutoView";

    /**
     * Created on the default display when the view is instantiated; it styles the form, the label,
     * the text box and the table borders.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    /**
     * Supplies the table's list and deactivates whichever add-on has been handed to it.
     */
    private AdicionalProdutoViewModel viewModel = new AdicionalProdutoViewModel();
    /**
     * One filter instance is shared by the search box and the viewer: the box writes the search
     * text, and the viewer evaluates it on every refresh.
     */
    private AdicionalProdutoFiltro filtro = new AdicionalProdutoFiltro();

    private Text txtFiltro;
    private TableViewer tvAdicionais;

    private Action actionAtualizar;
    private Action actionAdicionar;

    public AdicionaisProdutoView() {

        createActions();

    }

    private void createActions() {
        // Replaces the viewer input with a fresh findAll result and redraws, which also reapplies
        // the text filter and the current column sort.
        actionAtualizar = new Action("Atualizar") {
            @Override
            public void run() {
                tvAdicionais.setInput(viewModel.findAll());
                tvAdicionais.refresh();
            }
        };
        actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

        // Opens an empty add-on dialog and reloads afterwards whatever the dialog returns, so a
        // cancel still triggers one findAll.
        actionAdicionar = new Action("Adicionar Novo") {
            @Override
            public void run() {
                AdicionalProdutoDialog dialog = new AdicionalProdutoDialog();
                dialog.open();
                actionAtualizar.run();
            }
        };
        actionAdicionar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        Form formAdicionaisDeProduto = formToolkit.createForm(container);
        formAdicionaisDeProduto.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto32.png"));
        formToolkit.paintBordersFor(formAdicionaisDeProduto);
        formAdicionaisDeProduto.setText("Adicionais/Opcionais de produto");

        // Two columns: the Buscar label and the search box share the first row, and the table
        // below spans both columns and takes all remaining space.
        formAdicionaisDeProduto.getBody().setLayout(new GridLayout(2, false));

        Label lblBuscar = new Label(formAdicionaisDeProduto.getBody(), SWT.NONE);
        lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblBuscar, true, true);
        lblBuscar.setText("Buscar");

        txtFiltro = new Text(formAdicionaisDeProduto.getBody(), SWT.BORDER);
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdTxtFiltro.widthHint = 350;
        txtFiltro.setLayoutData(gdTxtFiltro);
        txtFiltro.setMessage("Filtro...");
        // On key release the text already includes the typed character. Each key refreshes the
        // viewer against its current input, without a new query to the view model.
        txtFiltro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                filtro.setSearchText(txtFiltro.getText());
                tvAdicionais.refresh();
            }
        });
        formToolkit.adapt(txtFiltro, true, true);

        tvAdicionais = new TableViewer(formAdicionaisDeProduto.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
        // The filter is attached before any input is set, so even the first load is filtered by
        // whatever is already in the box.
        tvAdicionais.addFilter(filtro);
        tvAdicionais.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {

                // Opens the edit dialog only when SelectionHelper yields an add-on; an empty
                // selection does nothing.
                AdicionalProduto selecionado = (AdicionalProduto) SelectionHelper.getObject(tvAdicionais.getSelection());
                if (selecionado != null)
                    abrirEditorAdicional(selecionado);

            }
        });
        // ArrayContentProvider accepts an array or a collection, which is what findAll has to
        // return here.
        tvAdicionais.setContentProvider(ArrayContentProvider.getInstance());

        Table tableAdicionais = tvAdicionais.getTable();
        tableAdicionais.setLinesVisible(true);
        tableAdicionais.setHeaderVisible(true);
        tableAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.paintBordersFor(tableAdicionais);

        // The code column has no sorter, and its label calls toString on the code directly.
        TableViewerColumn tvcCodigo = new TableViewerColumn(tvAdicionais, SWT.NONE);
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((AdicionalProduto) element).getCodigo().toString();
            }
        });
        TableColumn tblclmnCodigo = tvcCodigo.getColumn();
        tblclmnCodigo.setWidth(100);
        tblclmnCodigo.setText("Código");

        TableViewerColumn tvcDescricao = new TableViewerColumn(tvAdicionais, SWT.NONE);
        // Sorting by description compares strings and treats a null description as empty, while
        // the cell itself shows the raw description.
        new TableViewerColumnSorter(tvcDescricao) {
            @Override
            protected String getValue(Object o) {
                return ((AdicionalProduto) o).getDescricao() != null ? ((AdicionalProduto) o).getDescricao() : "";
            }
        };
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((AdicionalProduto) element).getDescricao();
            }
        });
        TableColumn tblclmnDescricao = tvcDescricao.getColumn();
        tblclmnDescricao.setWidth(200);
        tblclmnDescricao.setText("Descrição");

        TableViewerColumn tvcValor = new TableViewerColumn(tvAdicionais, SWT.NONE);
        // Sorts by value with a missing value counted as zero, so those rows sort together with
        // real zero amounts.
        new TableViewerColumnSorter(tvcValor) {
            @Override
            protected BigDecimal getValue(Object o) {
                return ((AdicionalProduto) o).getValor() != null ? ((AdicionalProduto) o).getValor() : BigDecimal.ZERO;
            }

        };
        tvcValor.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Formats with the default locale's currency; a missing value shows as an empty
                // cell.
                BigDecimal valor = ((AdicionalProduto) element).getValor();
                return valor != null ? DecimalFormat.getCurrencyInstance().format(valor) : "";
            }
        });
        TableColumn tblclmnValor = tvcValor.getColumn();
        tblclmnValor.setWidth(100);
        tblclmnValor.setText("Valor");

        TableViewerColumn tvcTipo = new TableViewerColumn(tvAdicionais, SWT.NONE);

        // Sorting uses the same text as the cell label, so rows are ordered by comparing the
        // strings COM/SEM, COM and SEM.
        new TableViewerColumnSorter(tvcTipo) {
            @Override
            protected String getValue(Object o) {
                AdicionalProduto adic = (AdicionalProduto) o;
                // Both flags give COM/SEM, and only adiciona gives COM. Only remove, or neither
                // flag, gives SEM; for example, adiciona false and remove true falls through to
                // SEM.
                if (adic.isAdiciona() && adic.isRemove())
                    return "COM/SEM";
                else if (adic.isAdiciona())
                    return "COM";
                return "SEM";
            }
        };

        // Computes the type text separately from the sorter above, so the two have to be kept in
        // step.
        tvcTipo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                AdicionalProduto adic = (AdicionalProduto) element;
                if (adic.isAdiciona() && adic.isRemove())
                    return "COM/SEM";
                else if (adic.isAdiciona())
                    return "COM";
                return "SEM";
            }
        });
        TableColumn tblclmnTipo = tvcTipo.getColumn();
        tblclmnTipo.setWidth(100);
        tblclmnTipo.setText("Tipo");

        // A context menu on the table with a single Desativar item that acts on the current
        // selection.
        Menu menu = new Menu(tableAdicionais);
        tableAdicionais.setMenu(menu);

        MenuItem mntmDesativarAdicional = new MenuItem(menu, SWT.NONE);
        mntmDesativarAdicional.setText("Desativar");
        mntmDesativarAdicional.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                AdicionalProduto adicional = (AdicionalProduto) SelectionHelper.getObject(tvAdicionais.getSelection());
                if (adicional == null)
                    return;

                // The view model deactivates the add-on it currently holds, so the selection is
                // stored just before the call.
                viewModel.setAdicional(adicional);

                // The reload and the success notice happen only when the returned status is OK;
                // otherwise the table stays as it was.
                if (viewModel.excluirDesativarRegistro().isOK()) {
                    actionAtualizar.run();
                    NotifierHelper.notifySuccess("Desativado com sucesso",
                            "Adicional de produto desativado com sucesso");
                }

            }
        });
        mntmDesativarAdicional.setImage(ImageEnum.ICONE_REMOVER.getImage());

        formAdicionaisDeProduto.getToolBarManager().add(actionAdicionar);
        formAdicionaisDeProduto.getToolBarManager().add(actionAtualizar);
        // Forces the toolbar to rebuild so both actions appear at once, add first and then
        // refresh.
        formAdicionaisDeProduto.getToolBarManager().update(true);

    }

    /**
     * Reloads only when the dialog closes with OK, unlike the add action, which always reloads.
     */
    protected void abrirEditorAdicional(AdicionalProduto selecionado) {
        AdicionalProdutoDialog dialog = new AdicionalProdutoDialog(selecionado);
        if (dialog.open() == IDialogConstants.OK_ID) {
            actionAtualizar.run();
        }
    }

    @Override
    public void setFocus() {
        // Runs the refresh action each time the view takes focus, which is also how the table gets
        // its first input; every activation costs one findAll.
        actionAtualizar.run();
    }

}
