/*
 * Lists delivery fees in an Eclipse form view, with a search box above a table of code, name,
 * value and whether the fee is the default. atualizaTabela loads the data synchronously: it asks
 * the view model for every fee on the calling thread and sets the list as the table input. It runs
 * on focus, on the refresh action and after each dialog returns. The search box narrows the loaded
 * rows through the TaxaEntregaFilter attached to the viewer. Adding and editing go through
 * TaxaEntregaDialog, and the context menu deactivates the selected fee.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.TaxaEntregaViewModel;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntrega;
import br.com.velvonor.ecf.telas.dialogs.TaxaEntregaDialog;
import br.com.velvonor.ecf.telas.filtros.TaxaEntregaFilter;

import de.ralfebert.rcputils.tables.TableViewerBuilder;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class TaxaEntregaView extends ViewPart {

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Shared by the search box, which sets its text, and the table viewer, which applies it on
     * refresh.
     */
    private TaxaEntregaFilter filtro = new TaxaEntregaFilter();
    /**
     * Supplies the table rows and performs deactivation, which needs setTaxaEntrega before
     * excluirDesativarRegistro.
     */
    private TaxaEntregaViewModel viewModel = new TaxaEntregaViewModel();
    private Text txtFiltro;
    private TableViewerBuilder tvTaxaEntrega;
    private Action actionAtualizarTabela;
    private Action actionAdicionarTaxaEntrega;

    /**
     * Create the view.
     */
    public TaxaEntregaView() {
        // The actions exist before the widgets. They reach tvTaxaEntrega only when run, and that
        // needs createPartControl to have built the table.
        createActions();
    }

    /**
     * Create the actions.
     */
    private void createActions() {
        actionAtualizarTabela = new Action("Atualizar tabela") {
            @Override
            public void run() {
                atualizaTabela();
            }
        };
        actionAtualizarTabela.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

        actionAdicionarTaxaEntrega = new Action("Adicionar taxa de entrega") {
            @Override
            public void run() {
                // Opens the dialog with no fee and reloads as soon as open() returns, so a fee
                // saved in the dialog shows up.
                new TaxaEntregaDialog().open();
                atualizaTabela();
            }
        };
        actionAdicionarTaxaEntrega.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
    }

    /**
     * Create contents of the view part.
     *
     * @param parent o principal
     */
    @Override
    public void createPartControl(Composite parent) {
        Form frmNewForm = formToolkit.createForm(parent);
        frmNewForm.setImage(ResourceManager.getPluginImage("venda/taxaEntrega32.png"));
        formToolkit.paintBordersFor(frmNewForm);
        frmNewForm.setText("Taxas de entrega");
        // Three grid columns. Row one holds the label, the search box and an empty filler label.
        // Row two holds the table composite across two cells plus another filler, so each row has
        // 3 cells (2 + 1 in row two).
        frmNewForm.getBody().setLayout(new GridLayout(3, false));

        Label lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
        lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        // SEARCH with ICON_CANCEL gives a search field with a clear icon, and clearing it also
        // fires the modify listener below.
        txtFiltro = formToolkit.createText(frmNewForm.getBody(), null, SWT.SEARCH | SWT.ICON_CANCEL);
        txtFiltro.setMessage("Filtro...");
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdTxtFiltro.widthHint = 294;
        txtFiltro.setLayoutData(gdTxtFiltro);
        // Fires on every text change, typed or cleared, and refreshes the viewer so the filter is
        // re-applied to the rows already loaded, without a new query.
        txtFiltro.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                filtro.setSearchText(txtFiltro.getText());
                tvTaxaEntrega.getTableViewer().refresh();
            }
        });

        // Fills the third grid cell of the first row.
        new Label(frmNewForm.getBody(), SWT.NONE);

        Composite composite = new Composite(frmNewForm.getBody(), SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);
        TableColumnLayout tclCcomposite = new TableColumnLayout();
        composite.setLayout(tclCcomposite);

        tvTaxaEntrega = new TableViewerBuilder(composite, SWT.BORDER | SWT.FULL_SELECTION);

        // Completes the second row after the two-cell table composite.
        new Label(frmNewForm.getBody(), SWT.NONE);

        Table tableTaxaEntrega = tvTaxaEntrega.getTable();
        tableTaxaEntrega.setLinesVisible(true);
        tableTaxaEntrega.setHeaderVisible(true);
        tableTaxaEntrega.setToolTipText("Dê um duplo clique para editar");
        formToolkit.paintBordersFor(tableTaxaEntrega);
        tvTaxaEntrega.getTableViewer().addFilter(filtro);
        // Opens the dialog for the selected fee. A null result from SelectionHelper is ignored.
        tvTaxaEntrega.getTableViewer().addDoubleClickListener(event -> {
            TaxaEntrega taxaEntrega = (TaxaEntrega) SelectionHelper.getObject(event.getSelection());

            if (taxaEntrega == null) return;

            new TaxaEntregaDialog(taxaEntrega).open();
            // Called after the dialog returns and before the reload, which then fetches the list
            // again from the view model.
            EntityManagerHelper.revertChanges();
            atualizaTabela();
        });

        // createColumn takes the header and the name of the property the builder reads for the
        // cell text, and build adds the column.
        tvTaxaEntrega.createColumn("Código", "id").setPixelWidth(70).build();
        tvTaxaEntrega.createColumn("Nome", "nome").setPixelWidth(300).build();

        // The custom label provider replaces the property-based text, so the value is shown
        // through FormatterHelper.format.
        tvTaxaEntrega.createColumn("Valor", "valor").setCustomLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return FormatterHelper.format(((TaxaEntrega) element).getValor());
            }
        }).setPixelWidth(70).build();

        tvTaxaEntrega.createColumn("Padrão", "padrao").setCustomLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Shows the boolean as "Sim" or "Não" rather than true or false.
                return ((TaxaEntrega) element).isPadrao() ? "Sim" : "Não";
            }
        }).setPixelWidth(100).build();

        Menu menu = new Menu(tableTaxaEntrega);
        tableTaxaEntrega.setMenu(menu);

        MenuItem miDesativarTaxa = new MenuItem(menu, SWT.NONE);
        miDesativarTaxa.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                TaxaEntrega taxa = (TaxaEntrega) SelectionHelper.getObject(tvTaxaEntrega.getTableViewer().getSelection());

                if (taxa == null) return;

                viewModel.setTaxaEntrega(taxa);

                // Only an OK status shows the notice and reloads the table. Otherwise this code
                // does nothing more.
                if (viewModel.excluirDesativarRegistro().isOK()) {
                    NotifierHelper.notifySuccess("DesativadA com sucesso",
                            "A taxa de entrega foi desativada com sucesso!");
                    actionAtualizarTabela.run();
                }
            }
        });
        miDesativarTaxa.setText("Desativar taxa de entrega");
        miDesativarTaxa.setImage(ImageEnum.ICONE_REMOVER.getImage());
        frmNewForm.getToolBarManager().add(actionAdicionarTaxaEntrega);
        frmNewForm.getToolBarManager().add(actionAtualizarTabela);
        frmNewForm.getToolBarManager().update(true);
    }

    /**
     * Reloads synchronously on the calling thread. The full list from findAll becomes the input,
     * and refresh re-applies the current filter text, so a search typed earlier still narrows the
     * new rows.
     */
    private void atualizaTabela() {
        tvTaxaEntrega.setInput(viewModel.findAll());
        tvTaxaEntrega.getTableViewer().refresh();
    }

    /**
     * Refreshes the table when the view gets focus.
     */
    @Override
    public void setFocus() {
        // Reloads on each focus, so changes made elsewhere appear when the view becomes active
        // again.
        atualizaTabela();
    }
}
