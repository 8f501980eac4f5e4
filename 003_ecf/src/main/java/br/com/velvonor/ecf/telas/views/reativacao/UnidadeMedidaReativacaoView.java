/*
 * Shows the deactivated units of measure in a sortable table, with a context-menu action to
 * reactivate one and a double-click that opens it in an editor. createPartControl loads the list
 * from findAllDesativo once, and setFocus loads it again each time it is called.
 * reativarDepartamentoSelecionado passes the selected unit to the view model, calls
 * reativarRegistro, and on success calls setFocus to reload. The viewModel field is shared by the
 * loading and the reactivation paths.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.UnidadeMedidaViewModel;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.UnidadeMedidaEditorInput;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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

public class UnidadeMedidaReativacaoView extends ViewPart {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Gives the deactivated list and holds the unit picked for reactivation between
	 * setUnidadeMedida and reativarRegistro.
	 */
	private UnidadeMedidaViewModel viewModel = new UnidadeMedidaViewModel();
	private TableViewer tvUnidadeMedida;

	public UnidadeMedidaReativacaoView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		// An extra container with a FillLayout holds the form, so the form fills the whole view.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("unidadeMedida/unidadeMedida32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Unidades de medida desativadas");
		// Two columns: the label and filter field share one row, and the table below spans both
		// columns.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");

		Text txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		tvUnidadeMedida = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvUnidadeMedida.setContentProvider(ArrayContentProvider.getInstance());
		tvUnidadeMedida.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// With no selection, SelectionHelper gives null and the null check skips opening
				// the editor.
				UnidadeMedida selecionado = (UnidadeMedida) SelectionHelper.getObject(tvUnidadeMedida.getSelection());

				if (selecionado != null) {
					// The editor is chosen by this id string and receives the unit wrapped in a
					// UnidadeMedidaEditorInput.
					VelvonorEditor.abrirEditor(new UnidadeMedidaEditorInput(selecionado),
							"br.com.velvonor.ecf.telas.editors.UnidadeMedidaEditor");
				}
			}
		});
		Table tableUnidadeMedida = tvUnidadeMedida.getTable();
		tableUnidadeMedida.setLinesVisible(true);
		tableUnidadeMedida.setHeaderVisible(true);
		tableUnidadeMedida.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableUnidadeMedida);

		TableViewerColumn tvcId = new TableViewerColumn(tvUnidadeMedida, SWT.NONE);
		// Each sorter is bound to its column, and getValue supplies the key it compares.
		new TableViewerColumnSorter(tvcId) {
			protected Long getValue(Object o) {
				// A null id sorts as 0, so a unit with no id sorts next to one with id 0, while id
				// 12 sorts as 12.
				return ((UnidadeMedida) o).getId() != null ? ((UnidadeMedida) o).getId().longValue() : 0L;
			}
		};
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((UnidadeMedida) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(50);
		tblclmnId.setText("ID");

		TableViewerColumn tvcSigla = new TableViewerColumn(tvUnidadeMedida, SWT.NONE);
		new TableViewerColumnSorter(tvcSigla) {
			protected String getValue(Object o) {
				// A null sigla compares as an empty string, so such rows sort before every unit
				// that has a sigla.
				return ((UnidadeMedida) o).getSigla() != null ? ((UnidadeMedida) o).getSigla() : "";
			}
		};
		tvcSigla.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				UnidadeMedida d = (UnidadeMedida) element;
				// Gives an empty cell for a null element.
				return element == null ? "" : d.getSigla();
			}
		});
		TableColumn tblclmnSigla = tvcSigla.getColumn();
		tblclmnSigla.setWidth(70);
		tblclmnSigla.setText("Sigla");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvUnidadeMedida, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			protected String getValue(Object o) {
				return ((UnidadeMedida) o).getDescricao() != null ? ((UnidadeMedida) o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				UnidadeMedida d = (UnidadeMedida) element;
				return element == null ? "" : d.getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(500);
		tblclmnDescricao.setText("Descrição");

		Menu menu = new Menu(tableUnidadeMedida);
		tableUnidadeMedida.setMenu(menu);

		// The menu item only forwards to reativarDepartamentoSelecionado, which does the selection
		// check itself.
		MenuItem mntmReativarUnidadeMedidaSelecionado = new MenuItem(menu, SWT.NONE);
		mntmReativarUnidadeMedidaSelecionado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reativarDepartamentoSelecionado();
			}
		});
		mntmReativarUnidadeMedidaSelecionado.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarUnidadeMedidaSelecionado.setText("Reativar");

		// Loading here fills the table as soon as it is built, without waiting for setFocus.
		tvUnidadeMedida.setInput(viewModel.findAllDesativo());
		tvUnidadeMedida.refresh();

		// Makes the form toolbar update all its items.
		frmNewForm.getToolBarManager().update(true);
	}

	/**
	 * Reads the selection, returns at once if there is none, stores the unit in the view model,
	 * then asks it to reactivate. Only an OK status leads to the notice and to the reload through
	 * setFocus, so a failed reactivation leaves the table unchanged.
	 */
	protected void reativarDepartamentoSelecionado() {
		UnidadeMedida selecionado = (UnidadeMedida) SelectionHelper.getObject(tvUnidadeMedida.getSelection());

		if (selecionado == null)
			return;

		viewModel.setUnidadeMedida(selecionado);

		if (viewModel.reativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Reativado com sucesso", "A unidade de medida foi reativado com sucesso!");
			setFocus();
		}
	}

	@Override
	public void setFocus() {
		// Runs a new query on each call, and reactivation reuses it to take the reactivated unit's
		// new state into account.
		tvUnidadeMedida.setInput(viewModel.findAllDesativo());
		tvUnidadeMedida.refresh();
	}
}
