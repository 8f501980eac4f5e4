/*
 * Shows the view model's deactivated Entregador records in a filterable table. It offers a
 * right-click action to reactivate one and a toolbar action to reload. The reload action is built
 * in the constructor, before any widget exists, and is added to the form toolbar at the end of
 * createPartControl. Key releases and text changes both push the search text into the shared
 * EntregadorFilter and refresh the viewer. atualizaTabela reloads the input from
 * findAllDesativados on focus, from the toolbar action and after a successful reactivation.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.EntregadorViewModel;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.telas.filtros.EntregadorFilter;

import de.ralfebert.rcputils.tables.TableViewerBuilder;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

public class EntregadorReativacaoView extends ViewPart {
	/**
	 * Equals the fully qualified class name and can be used to refer to this view by ID.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.EntregadorReativacaoView";

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private EntregadorFilter filtro = new EntregadorFilter();
	private EntregadorViewModel viewModel = new EntregadorViewModel();
	private Form frmNewForm;
	private Label lblBuscar;
	private Text txtFiltro;
	private Composite composite;
	private TableViewerBuilder tvEntregadores;
	private Action actionAtualizarTabela;
	
	public EntregadorReativacaoView() {
		// Building the action here makes actionAtualizarTabela non-null by the time
		// createPartControl adds it to the toolbar.
		createActions();
	}

	private void createActions() {
		actionAtualizarTabela = new Action("Atualizar tabela") {
			public void run() {
				// Needs tvEntregadores, which exists only after createPartControl has run.
				atualizaTabela();
			}
		};
		actionAtualizarTabela.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		
		frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("funcionario/funcionario32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Entregadores desativados");	
		// Three grid columns: the label takes one and the search field spans two. The table
		// composite spans all three.
		frmNewForm.getBody().setLayout(new GridLayout(3, false));
		
		
		lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtFiltro = formToolkit.createText(frmNewForm.getBody(), null, SWT.SEARCH | SWT.ICON_CANCEL);
		txtFiltro.setMessage("Filtro...");
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_txtFiltro.widthHint = 294;
		txtFiltro.setLayoutData(gd_txtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Because the modify listener below also fires, a keystroke that changes the text
				// filters and refreshes twice.
				filtro.setSearchText(txtFiltro.getText());
				tvEntregadores.getTableViewer().refresh();
			}
		});
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Also covers text changes made without a key, such as the cancel icon.
				filtro.setSearchText(txtFiltro.getText());
				tvEntregadores.getTableViewer().refresh();
			}
		});
		
		composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		// TableColumnLayout sizes the columns of the one table inside its own composite, which is
		// why the table gets a dedicated composite. The percent widths below depend on it.
		TableColumnLayout tcl_composite = new TableColumnLayout();
		composite.setLayout(tcl_composite);
		
		tvEntregadores = new TableViewerBuilder(composite, SWT.FULL_SELECTION | SWT.BORDER);
		
		// Fills the first cell of the next row of the three-column grid.
		new Label(frmNewForm.getBody(), SWT.NONE);
		
		Table tableEntregadores = tvEntregadores.getTable();
		tableEntregadores.setLinesVisible(true);
		tableEntregadores.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableEntregadores);
		
		// The filter goes on the inner TableViewer, which is the one refreshed by the search
		// listeners.
		tvEntregadores.getTableViewer().addFilter(filtro);
		
		// The second argument names the property each column shows. The percent widths 10 + 50 +
		// 30 add up to 90, leaving 10% unassigned.
		tvEntregadores.createColumn("Código", "id").setPercentWidth(10).build();
		// Rows are sorted by name unless the user picks another column.
		tvEntregadores.createColumn("Nome", "nome").useAsDefaultSortColumn().setPercentWidth(50).build();
		tvEntregadores.createColumn("CPF", "cpf").setPercentWidth(30).build();
		
		Menu menu = new Menu(tableEntregadores);
		tableEntregadores.setMenu(menu);		
		
		MenuItem mntmReativarEntregador = new MenuItem(menu, SWT.NONE);
		mntmReativarEntregador.setText("Reativar");
		mntmReativarEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected, the action silently does nothing, without a warning.
				Entregador selecionado = (Entregador) SelectionHelper.getObject(tvEntregadores.getTableViewer().getSelection());
				if (selecionado == null)
					return;
				viewModel.setEntregador(selecionado);
				// Only an OK status leads to the success notice and the reload; for any other
				// status this handler shows nothing.
				if (viewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativado com sucesso", "O entregador foi reativado com sucesso!");
					atualizaTabela();
				}
			}
		});
		mntmReativarEntregador.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		frmNewForm.getToolBarManager().add(actionAtualizarTabela);
		frmNewForm.getToolBarManager().update(true);
	}
	
	private void atualizaTabela() {
		// The input is set through the builder, and then the inner viewer is refreshed so the
		// filter applies to the new rows.
		tvEntregadores.setInput(viewModel.findAllDesativados());
		tvEntregadores.getTableViewer().refresh();		
	}
	
	@Override
	public void setFocus() {
		// Reloads from the view model every time the view gains focus, so records reactivated
		// elsewhere drop out of the list.
		atualizaTabela();
	}

}
