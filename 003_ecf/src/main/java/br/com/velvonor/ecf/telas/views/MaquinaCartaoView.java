/*
 * Lists card machines in a searchable, sortable table and opens an editor to create or change one.
 * createPartControl builds the form, a search field wired to a viewer filter, three sortable
 * columns and a double-click handler. It then creates the actions, adds them to the toolbar and
 * runs the refresh once to fill the table. The refresh action replaces the table input with the
 * view model's findAll result and runs again on every focus. Typing in the search box only updates
 * the filter and re-filters the rows already loaded; it does not query the view model.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.MaquinaCartaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.MaquinaCartaoEditorInput;
import br.com.velvonor.ecf.telas.filtros.MaquinaCartaoFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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

public class MaquinaCartaoView extends ViewPart {
    public static final String ID = "br.com.velvonor.ecf.telas.views.maquinaCartaoView";
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Text txtFiltro;
    private Action actionAtualizar;
    private Action actionAdicionar;
    private TableViewer tvMaquinaCartao;
    /**
     * One filter instance is both registered on the viewer and updated from the search box, so
     * changing its text and refreshing is enough to hide or show rows.
     */
    private MaquinaCartaoFilter filter = new MaquinaCartaoFilter();
    private MaquinaCartaoViewModel viewModel = new MaquinaCartaoViewModel();

    /**
     * Called from createPartControl once the table exists; both actions carry only icons and no
     * label text.
     */
    private void createActions() {
        // Create the actions
        this.actionAtualizar = new Action() {
            @Override
            public void run() {
                // Each refresh fetches the whole list again, and the filter then hides rows that
                // don't match the current search text.
                tvMaquinaCartao.setInput(viewModel.findAll());
                tvMaquinaCartao.refresh();
            }
        };
        this.actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

        this.actionAdicionar = new Action() {
          public void run() {
              // An editor input built with no machine is used for a new record; double-click opens
              // the same editor id with the selected machine.
              VelvonorEditor.abrirEditor(new MaquinaCartaoEditorInput(), "br.com.velvonor.ecf.telas.editors.maquinaCartaoEditor");
          }
        };
        this.actionAdicionar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        Form frmContas = this.formToolkit.createForm(container);
        frmContas.setImage(ResourceManager.getPluginImage("financeiro/maquinaCard32.png"));
        this.formToolkit.paintBordersFor(frmContas);
        frmContas.setText("Máquinas de cartão");
        frmContas.getBody().setLayout(new GridLayout(2, false));

        Label lblFiltrar = new Label(frmContas.getBody(), SWT.NONE);
        lblFiltrar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        this.formToolkit.adapt(lblFiltrar, true, true);
        lblFiltrar.setText("Buscar");

        txtFiltro = new Text(frmContas.getBody(), SWT.BORDER | SWT.SEARCH);
        txtFiltro.setMessage("Filtro...");
        // Fires on every keystroke; the refresh reapplies the filter to the loaded rows without
        // fetching them again.
        txtFiltro.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                filter.setSearchText(txtFiltro.getText());
                tvMaquinaCartao.refresh();
            }
        });
        GridData gdTxtFilrtro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdTxtFilrtro.widthHint = 350;
        txtFiltro.setLayoutData(gdTxtFilrtro);
        this.formToolkit.adapt(txtFiltro, true, true);

        tvMaquinaCartao = new TableViewer(frmContas.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
        tvMaquinaCartao.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // With no selected row, nothing is opened.
                MaquinaCartao bandeiraSelecionado = (MaquinaCartao) SelectionHelper.getObject(tvMaquinaCartao.getSelection());
                if(bandeiraSelecionado != null) {
                    VelvonorEditor.abrirEditor(new MaquinaCartaoEditorInput(bandeiraSelecionado), "br.com.velvonor.ecf.telas.editors.maquinaCartaoEditor");
                }
            }
        });
        tvMaquinaCartao.setContentProvider(ArrayContentProvider.getInstance());
        Table table = tvMaquinaCartao.getTable();
        // The filter is added before any input is set, so even the first load is filtered by
        // whatever search text exists.
        tvMaquinaCartao.addFilter(filter);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        this.formToolkit.paintBordersFor(table);

        TableViewerColumn tvcCodigo = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
        // The sorter hooks itself to the column header when constructed, so no reference to it is
        // kept; a null id sorts as 0.
        new TableViewerColumnSorter(tvcCodigo) {
            @Override
            protected Long getValue(Object o) {
                return ((MaquinaCartao) o).getId() != null ? ((MaquinaCartao) o).getId().longValue() : 0L;
            }
        };
        TableColumn tblclmnCdigo = tvcCodigo.getColumn();
        tblclmnCdigo.setWidth(100);
        tblclmnCdigo.setText("Código");
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                MaquinaCartao maquina = (MaquinaCartao) element;
                // String.valueOf renders a null id as the text "null", while the establishment
                // column below shows an empty cell for a null number.
                return String.valueOf(maquina.getId());
            }
        });

        TableViewerColumn tvcEstabelecimento = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
        new TableViewerColumnSorter(tvcEstabelecimento) {
            @Override
            protected String getValue(Object o) {
                // Sorts the number by its text, so values compare character by character: "100"
                // comes before "20" because '1' < '2'. A null number sorts as "0".
                return ((MaquinaCartao) o).getNumeroEstabelecimento() != null ? ((MaquinaCartao) o).getNumeroEstabelecimento().toString() : "0";
            }
        };
        TableColumn tblclmnEstabelecimento = tvcEstabelecimento.getColumn();
        tblclmnEstabelecimento.setWidth(130);
        tblclmnEstabelecimento.setText("Nº estabelecimento");
        tvcEstabelecimento.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                MaquinaCartao maquina = (MaquinaCartao) element;
                return maquina.getNumeroEstabelecimento() != null ? String.valueOf(maquina.getNumeroEstabelecimento()) : "";
            }
        });

        TableViewerColumn tvcDescricao = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricao) {
            @Override
            protected String getValue(Object o) {
                // A null description sorts as empty text, so it comes first in ascending order.
                return ((MaquinaCartao) o).getDescricao() != null ? ((MaquinaCartao) o).getDescricao() : "";
            }
        };
        TableColumn tblclmnDescrio = tvcDescricao.getColumn();
        tblclmnDescrio.setWidth(300);
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                MaquinaCartao maquina = (MaquinaCartao) element;
                return maquina.getDescricao();
            }
        });
        tblclmnDescrio.setText("Descrição");

        // The actions are created only now, after tvMaquinaCartao exists and just before they go
        // on the toolbar.
        this.createActions();

        frmContas.getToolBarManager().add(this.actionAtualizar);
        frmContas.getToolBarManager().add(this.actionAdicionar);
        frmContas.getToolBarManager().update(true);

        // Fills the table once on creation; setFocus repeats the same reload each time the view
        // gains focus.
        this.actionAtualizar.run();
    }

    @Override
    public void setFocus() {
        // Reloading on focus replaces the rows with the view model's current list, while the
        // search text and its filter stay as they were.
        this.actionAtualizar.run();
    }
}
