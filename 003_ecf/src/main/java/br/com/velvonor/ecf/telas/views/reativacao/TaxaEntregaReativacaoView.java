/*
 * Shows deactivated delivery fees in a table built with TableViewerBuilder and lets the user
 * reactivate the selected fee from a context menu. atualizaTabela is the single reload path: the
 * toolbar action, the focus handler and a successful reactivation all call it to fetch the
 * deactivated fees from the view model. The search box feeds a filter attached to the table
 * viewer, so typing narrows the loaded rows without a new query. The constructor creates the
 * refresh action, but the widgets that the action and the handlers touch are built later in
 * createPartControl.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.TaxaEntregaViewModel;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntrega;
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

public class TaxaEntregaReativacaoView extends ViewPart {

    public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.TaxaEntregaReativacaoView"; //$NON-NLS-1$

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * The same filter instance is added to the table viewer and updated by the search box;
     * filtering works only because both share it.
     */
    private TaxaEntregaFilter filtro = new TaxaEntregaFilter();
    private TaxaEntregaViewModel viewModel = new TaxaEntregaViewModel();

    private Form frmNewForm;
    private Label lblBuscar;
    private Text txtFiltro;
    private Composite composite;
    private TableViewerBuilder tvTaxaEntrega;
    private Action actionAtualizarTabela;

    public TaxaEntregaReativacaoView() {
        createActions();
    }

    /**
     * Cria as ações necessárias para essa janela funcionar.
     */
    private void createActions() {
        // Criação da ação de actionAtualizarTabela
        {
            // Delegates to atualizaTabela, which needs tvTaxaEntrega from createPartControl, so
            // the action only works once the controls exist.
            actionAtualizarTabela = new Action("Atualizar tabela") {
                @Override
                public void run() {
                    atualizaTabela();
                }
            };
            actionAtualizarTabela.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
        }
    }

    /**
     * Create contents of the view part.
     * 
     * @param parent
     */
    @Override
    public void createPartControl(Composite parent) {
	frmNewForm = formToolkit.createForm(parent);
	frmNewForm.setImage(ResourceManager.getPluginImage("venda/taxaEntrega32.png"));
	formToolkit.paintBordersFor(frmNewForm);
	frmNewForm.setText("Taxa de entrega desativadas");
	// Three-column body: the label, the search box spanning two columns, then the table composite
	// spanning all three.
	frmNewForm.getBody().setLayout(new GridLayout(3, false));
	lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
	lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	// SEARCH with ICON_CANCEL gives a search-style box with a cancel icon; the message below is
	// the hint shown while the box is empty.
	txtFiltro = formToolkit.createText(frmNewForm.getBody(), null, SWT.SEARCH | SWT.ICON_CANCEL);
	txtFiltro.setMessage("Filtro...");
	GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
	gd_txtFiltro.widthHint = 294;
	txtFiltro.setLayoutData(gd_txtFiltro);
	// A modify listener reacts to every text change, pasting included, not only to keystrokes;
	// each change resets the filter text and refreshes the viewer.
	txtFiltro.addModifyListener(new ModifyListener() {
	    @Override
	    public void modifyText(ModifyEvent e) {
		filtro.setSearchText(txtFiltro.getText());
		tvTaxaEntrega.getTableViewer().refresh();
	    }
	});
	composite = new Composite(frmNewForm.getBody(), SWT.NONE);
	composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
	formToolkit.adapt(composite);
	formToolkit.paintBordersFor(composite);
	TableColumnLayout tcl_composite = new TableColumnLayout();
	composite.setLayout(tcl_composite);
	// The builder creates the TableViewer inside the TableColumnLayout composite; the columns
	// created through it below take widths as percentages of the table.
	tvTaxaEntrega = new TableViewerBuilder(composite, SWT.BORDER | SWT.FULL_SELECTION);
	// Empty label occupying a cell of the three-column grid on the row after the table composite.
	new Label(frmNewForm.getBody(), SWT.NONE);
	Table tableEntregadores = tvTaxaEntrega.getTable();
	tableEntregadores.setLinesVisible(true);
	tableEntregadores.setHeaderVisible(true);
	formToolkit.paintBordersFor(tableEntregadores);

	// Filtro
	tvTaxaEntrega.getTableViewer().addFilter(filtro);
	// Id
	tvTaxaEntrega.createColumn("Código", "id").setPercentWidth(10).build();
	// Nome
	tvTaxaEntrega.createColumn("Nome", "nome").setPercentWidth(50).build();
	// Valor
	tvTaxaEntrega.createColumn("Valor", "valor").setCustomLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		// Formats the fee value with FormatterHelper instead of leaving the builder to render the
		// valor property.
		return FormatterHelper.format(((TaxaEntrega) element).getValor());
	    }

	}).setPercentWidth(10).build();
	// Padrão
	tvTaxaEntrega.createColumn("Padrão", "padrao").setCustomLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		// The boolean flag is shown as Sim or Não instead of true or false.
		return ((TaxaEntrega) element).isPadrao() ? "Sim" : "Não";
	    }

	}).setPercentWidth(10).build();
	// Criação dos itens no menu popup
	Menu menu = new Menu(tableEntregadores);
	// The popup menu is attached to the table, so it opens on a right-click over the rows.
	tableEntregadores.setMenu(menu);
	// Ação de reativar a taxa de entrega selecionada
	MenuItem mntmReativarEntregador = new MenuItem(menu, SWT.NONE);
	mntmReativarEntregador.setText("Reativar");
	mntmReativarEntregador.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// The selection is cast to TaxaEntrega; a null result means nothing is selected and the
		// handler returns.
		TaxaEntrega selecionado = (TaxaEntrega) SelectionHelper.getObject(tvTaxaEntrega.getTableViewer().getSelection());
		if (selecionado == null) {
		    return;
		}
		viewModel.setTaxaEntrega(selecionado);
		// setTaxaEntrega must come first; the returned status then decides the outcome: only OK
		// shows the success notice and reloads, and a failed reactivation leaves the table
		// unchanged.
		if (viewModel.reativarRegistro().isOK()) {
		    NotifierHelper.notifySuccess("Reativado com sucesso", "A taxa de entrega foi reativada com sucesso!");
		    atualizaTabela();
		}
	    }

	});
	mntmReativarEntregador.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
	// Adds the refresh action to the form toolbar; update(true) rebuilds the toolbar so the button
	// shows.
	frmNewForm.getToolBarManager().add(actionAtualizarTabela);
	frmNewForm.getToolBarManager().update(true);
    }

    /**
     * Atualiza a tabela com as taxas de entrega desativadas.
     */
    private void atualizaTabela() {
        // setInput replaces the rows with the deactivated fees, then the viewer is refreshed so
        // the current search text still applies.
        tvTaxaEntrega.setInput(viewModel.findAllDesativados());
        tvTaxaEntrega.getTableViewer().refresh();
    }

    @Override
    public void setFocus() {
	// Reloads on every focus gain so the list reflects changes made elsewhere.
	atualizaTabela();
    }
}
