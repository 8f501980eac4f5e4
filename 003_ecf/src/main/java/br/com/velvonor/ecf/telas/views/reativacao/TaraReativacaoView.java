/*
 * Lists deactivated tare records in a filterable table and lets the user reactivate one through a
 * right-click menu. The constructor builds the refresh action before any widget exists.
 * createPartControl later builds the form, search box, table and menu. setFocus runs the refresh
 * action, so the table reloads from the view model each time the view gains focus. The search box
 * and the table share one filter object: typing updates its search text and re-runs filtering over
 * the rows already loaded, without asking the view model again. A successful reactivation reruns
 * the same refresh action, so the reactivated row leaves the list.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.TaraViewModel;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.telas.filtros.TaraFilter;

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
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class TaraReativacaoView extends ViewPart {

    /**
     * Identifier under which the view is registered with the workbench; it equals the class's
     * fully qualified name.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.TaraReativacaoView"; //$NON-NLS-1$
    /**
     * Toolkit bound to the default display, used to create and paint the form widgets so they
     * share the forms look.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private TaraViewModel viewModel = new TaraViewModel();
    /**
     * Attached to the table with addFilter and written by the search box; both must use this same
     * instance for typing to narrow the rows.
     */
    private TaraFilter filter = new TaraFilter();
    private Form formTaras;
    private Section sctnFiltros;
    private Text txtBuscar;
    private TableViewer tvTaras;
    private Action actionAtualizarTabela;
    private MenuItem miReativarTara;

    public TaraReativacaoView() {
        createActions();
    }

    /**
     * Cria as ações da tela
     */
    private void createActions() {
        // Replaces the table input with a fresh list of deactivated tares from the view model. It
        // uses tvTaras, which is assigned only in createPartControl, so it must run after that
        // method.
        actionAtualizarTabela = new Action("Atualizar") {
            @Override
            public void run() {
                tvTaras.setInput(viewModel.findAllDesativadas());
                tvTaras.refresh();
            }
        };
        actionAtualizarTabela.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
    }

    /**
     * Create contents of the view part.
     * 
     * @param parent
     */
    @Override
    public void createPartControl(Composite parent) {
	formTaras = formToolkit.createForm(parent);
	formTaras.setImage(ResourceManager.getPluginImage("tara/Tara32.png"));
	formToolkit.paintBordersFor(formTaras);
	formTaras.setText("Taras desativadas");
	formTaras.getBody().setLayout(new GridLayout(2, false));
	
	// TWISTIE lets the user collapse the filter section; it spans both columns of the two-column
	// body grid and starts expanded.
	sctnFiltros = formToolkit.createSection(formTaras.getBody(), Section.TWISTIE | Section.TITLE_BAR);
	sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
	formToolkit.paintBordersFor(sctnFiltros);
	sctnFiltros.setText("Filtros");
	sctnFiltros.setExpanded(true);
	
	Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
	formToolkit.paintBordersFor(compositeFiltros);
	sctnFiltros.setClient(compositeFiltros);
	compositeFiltros.setLayout(new GridLayout(2, false));
	
	Label lblbuscar = new Label(compositeFiltros, SWT.NONE);
	lblbuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	formToolkit.adapt(lblbuscar, true, true);
	lblbuscar.setText("Buscar");
	
	txtBuscar = new Text(compositeFiltros, SWT.BORDER);
	// The filter is updated on key release so it sees the text after the keystroke; refresh
	// re-applies the filter to the current input without reloading it.
	txtBuscar.addKeyListener(new KeyAdapter() {
		@Override
		public void keyReleased(KeyEvent e) {
		    filter.setSearchText(txtBuscar.getText());
		    tvTaras.refresh();
		}
	});
	txtBuscar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	formToolkit.adapt(txtBuscar, true, true);
	
	Composite composite = new Composite(formTaras.getBody(), SWT.NONE);
	composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 16, 1));
	formToolkit.adapt(composite);
	formToolkit.paintBordersFor(composite);
	TableColumnLayout tclComposite = new TableColumnLayout();
	composite.setLayout(tclComposite);
	// ArrayContentProvider turns the list set by the refresh action into table rows, one per Tara.
	tvTaras = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
	tvTaras.setContentProvider(ArrayContentProvider.getInstance());
	
	Table tableTaras = tvTaras.getTable();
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
	TableColumn tblclmnCodigo = tvcCodigo.getColumn();
	// ColumnPixelData(100, true, true) gives a 100-pixel column that the user can resize, with
	// platform trim added to the width.
	tclComposite.setColumnData(tblclmnCodigo, new ColumnPixelData(100, true, true));
	tblclmnCodigo.setText("Codigo");
	
	TableViewerColumn tvcDescricao = new TableViewerColumn(tvTaras, SWT.NONE);
	tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((Tara) element).getDescricao();
	    }
	});
	TableColumn tblclmnDescrio = tvcDescricao.getColumn();
	tclComposite.setColumnData(tblclmnDescrio, new ColumnPixelData(300, true, true));
	tblclmnDescrio.setText("Descrição");
	// Once added, the filter acts on every later setInput and refresh of this viewer.
	tvTaras.addFilter(filter);
	Menu menu = new Menu(tableTaras);
	tableTaras.setMenu(menu);
	miReativarTara = new MenuItem(menu, SWT.NONE);
	miReativarTara.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// A null result from SelectionHelper is ignored, so the menu item does nothing when no row
		// is selected.
		Tara tara = (Tara) SelectionHelper.getObject(tvTaras.getSelection());
		if (tara == null) {
		    return;
		}
		// setTara must come before reativarRegistro, whose returned status decides the outcome:
		// only an OK result shows the success notice and reloads the table; otherwise the list
		// stays as it was.
		viewModel.setTara(tara);
		if (viewModel.reativarRegistro().isOK()) {
		    NotifierHelper.notifySuccess("Reativado com sucesso", "A tara foi reativada com sucesso");
		    actionAtualizarTabela.run();
		}
	    }
	});
	miReativarTara.setText("Reativar");
	miReativarTara.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
	// Puts the refresh action on the form's toolbar; update(true) forces the toolbar to rebuild so
	// the button appears.
	formTaras.getToolBarManager().add(actionAtualizarTabela);
	formTaras.getToolBarManager().update(true);
    }

    /**
     * Atualiza a tabela com as taras desativadas.
     */
    @Override
    public void setFocus() {
	// Reloads the deactivated list every time the view gets focus, so changes made elsewhere show
	// up without a manual refresh.
	actionAtualizarTabela.run();
    }
}
