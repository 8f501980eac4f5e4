/*
 * Shows deactivated companies in a filterable, sortable table and lets the user reactivate one
 * from a right-click menu. createPartControl builds the form and wires the search field, the table
 * viewer and the menu to one shared EmpresaFilter and one EmpresaViewModel. setFocus fills the
 * table from the view model's findAllDesativados. It runs once at the end of building, on every
 * focus, and after each successful reactivation. Double-clicking a row opens that company in the
 * company editor.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.EmpresaViewModel;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmpresaEditorInput;
import br.com.velvonor.ecf.telas.filtros.EmpresaFilter;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class EmpresaReativacaoView extends ViewPart {

	/**
	 * Creates and adapts the widgets so they take the forms look, on the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvEmpresas;
	/**
	 * One view model is reused for every reactivation: setEmpresa must come before salvarEmpresa
	 * so the right object is saved.
	 */
	private EmpresaViewModel viewModel = new EmpresaViewModel();
	/**
	 * Shared by the search field and the viewer; changing its search text has no visible effect
	 * until the viewer is refreshed.
	 */
	private EmpresaFilter filtro = new EmpresaFilter();
	
	
	@Override
	public void createPartControl(Composite parent) {
		Form frmNewForm = formToolkit.createForm(parent);
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setImage(ResourceManager.getPluginImage("empresa/empresa32.png"));
		frmNewForm.setText("Empresas Desativadas");
		// Two grid columns: the label and the search field share the first row, and the table
		// spans both columns below (horizontal span 2).
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		Label lblBusca = new Label(frmNewForm.getBody(), SWT.NONE);
		lblBusca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBusca, true, true);
		lblBusca.setText("Busca");
		
		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER | SWT.SEARCH);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				// refresh re-runs the filter over the current input without reloading data from
				// the view model.
				tvEmpresas.refresh();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setMessage("Filtro ...");
		formToolkit.adapt(txtFiltro, true, true);
		
		tvEmpresas = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvEmpresas.addFilter(filtro);
		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		tvEmpresas.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// If no company comes back from the selection, as on a double-click over empty
				// space, the editor is not opened.
				Empresa selecionado = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if (selecionado == null)
					return;
				// The string is the editor ID under which the company editor is opened for this
				// input.
				VelvonorEditor.abrirEditor(new EmpresaEditorInput(selecionado), "br.com.velvonor.ecf.empresaEditor");
			}
		});
		
		Table tableEmpresasDesativadas = tvEmpresas.getTable();
		tableEmpresasDesativadas.setLinesVisible(true);
		tableEmpresasDesativadas.setHeaderVisible(true);
		tableEmpresasDesativadas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableEmpresasDesativadas);
		
		/* ----- Início da coluna nome fantasia ----- */
		TableViewerColumn tvcFantasia = new TableViewerColumn(tvEmpresas, SWT.NONE);
		// No reference to the sorter is kept; it sorts by the string that getValue returns.
		new TableViewerColumnSorter(tvcFantasia) {
			@Override
			protected String getValue(Object o) {
				// A null nome fantasia becomes "", so sorting never compares null; a company
				// without one sorts as an empty string.
				return ((Empresa) o).getNomeFantasia() != null ? ((Empresa) o).getNomeFantasia() : "";
			}
		};
		tvcFantasia.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The label shows the raw value, unlike the sorter, which swaps null for "".
				return ((Empresa) element).getNomeFantasia();
			}
		});
		TableColumn tblclmnNomeFantasia = tvcFantasia.getColumn();
		tblclmnNomeFantasia.setWidth(176);
		tblclmnNomeFantasia.setText("Nome fantasia");
		/* ----- Fim da coluna nome fantasia ----- */

		/* ----- Início da coluna razão social ----- */
		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
		new TableViewerColumnSorter(tvcRazaoSocial) {
			@Override
			protected String getValue(Object o) {
				return ((Empresa) o).getRazaoSocial() != null ? ((Empresa) o).getRazaoSocial() : "";
			}
		};
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Empresa) element).getRazaoSocial();
			}
		});
		TableColumn tblclmnRazaoSocial = tvcRazaoSocial.getColumn();
		tblclmnRazaoSocial.setWidth(182);
		tblclmnRazaoSocial.setText("Razão social");
		/* ----- Fim da coluna razão social ----- */
		
		/* ----- Início da coluna CNPJ ----- */
		TableViewerColumn tvcCnpj = new TableViewerColumn(tvEmpresas, SWT.NONE);
		// This column has no sorter, so only the two name columns can be sorted.
		tvcCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Empresa) element).getCnpj();
			}
		});
		TableColumn tblclmnCnpj = tvcCnpj.getColumn();
		tblclmnCnpj.setWidth(201);
		tblclmnCnpj.setText("CNPJ");
		/* ----- Fim da coluna CNPJ ----- */
		
		/* ----- Início do menu contexto ----- */
		Menu menu = new Menu(tableEmpresasDesativadas);
		// Attached to the table itself, so the menu opens on right-click anywhere in it.
		tableEmpresasDesativadas.setMenu(menu);

		MenuItem mntmReativarEmpresa = new MenuItem(menu, SWT.NONE);
		mntmReativarEmpresa.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					IStructuredSelection selecao = (IStructuredSelection) tvEmpresas.getSelection();
					// With nothing selected, only a warning is shown and nothing is saved.
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma empresa!");
						return;
					}
					// The table is built without SWT.MULTI, so at most one row is selected and
					// getFirstElement takes it.
					Empresa selecionada = (Empresa) selecao.getFirstElement();
					// The flag is set on the row object itself, and then the view model saves that
					// same object.
					selecionada.setAtiva(true);
					viewModel.setEmpresa(selecionada);
					viewModel.salvarEmpresa();
					NotifierHelper.notifySuccess("Reativado com sucesso", "A empresa foi reativada com sucesso!");
					// Reloads the list from findAllDesativados, so the table reflects the saved
					// state.
					setFocus();
				} catch (Exception e1) {
					// Any exception, from the cast or from saving, is shown in an error dialog
					// with its message, and the table is not reloaded.
					MessageHelper.openErrorStatus("Ocorreu um erro ao reativar a empresa", e1.getMessage());
				}
			}
		});
		mntmReativarEmpresa.setText("Reativar");
		/* ----- Fim do menu contexto ----- */
		
		setFocus();
	}
	
	@Override
	public void setFocus() {
		// Replaces the input with a fresh list every time the view gains focus. The refresh then
		// applies the current filter text again.
		tvEmpresas.setInput(viewModel.findAllDesativados());
		tvEmpresas.refresh();		
	}

}
