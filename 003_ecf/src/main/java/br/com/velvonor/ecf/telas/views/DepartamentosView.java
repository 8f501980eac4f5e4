/*
 * Lists departments in a table that can be filtered by typed text and sorted by code or
 * description. Reloading calls viewModel.findAll directly on the UI thread and replaces the table
 * input. Double-clicking a row opens the department editor for that row, and the "new" toolbar
 * action opens the editor with empty input. A context-menu item deactivates the selected
 * department through the view model and then reloads. Focusing the view moves the cursor to the
 * search box and reloads the list.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DepartamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.DepartamentoEditorInput;
import br.com.velvonor.ecf.telas.filtros.DepartamentoFilter;

import org.eclipse.jface.action.Action;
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

public class DepartamentosView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.DepartamentosView";

	private Text txtFiltro;
	private TableViewer tvDepartamento;
	private Action actionAtualizar;
	private Action actionNovoDepartamento;
	private DepartamentoViewModel viewModel = new DepartamentoViewModel();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DepartamentoFilter filtro = new DepartamentoFilter();

	public DepartamentosView() {
		// The actions are created in the constructor because createPartControl adds them to the
		// toolbar and setFocus runs the reload.
		createActions();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// The query runs synchronously on the UI thread, so the view waits until findAll
				// returns.
				tvDepartamento.setInput(viewModel.findAll());
				tvDepartamento.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionNovoDepartamento = new Action("Novo Departamento") {
			@Override
			public void run() {
				VelvonorEditor.abrirEditor(new DepartamentoEditorInput(), "br.com.velvonor.ecf.telas.editors.DepartamentoEditor");
			}
		};
		actionNovoDepartamento.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("departamento/departamento32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Departamentos");
		// The form body has two columns, the "Buscar" label and the search box. The table below
		// spans both of them.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");

		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Each key release sends the whole text to the filter and re-filters the current
				// rows without querying again.
				filtro.setSearchText(txtFiltro.getText());
				tvDepartamento.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);

		tvDepartamento = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvDepartamento.addFilter(filtro);
		tvDepartamento.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(final DoubleClickEvent event) {
				// The selection is cast to Departamento. A null result, meaning nothing is
				// selected, opens no editor.
				final Departamento selecionado = (Departamento) SelectionHelper.getObject(tvDepartamento.getSelection());
				if (selecionado != null) {
					VelvonorEditor.abrirEditor(new DepartamentoEditorInput(selecionado), "br.com.velvonor.ecf.telas.editors.DepartamentoEditor");
				}
			}
		});
		tvDepartamento.setContentProvider(ArrayContentProvider.getInstance());

		Table tableDepartamento = tvDepartamento.getTable();
		tableDepartamento.setLinesVisible(true);
		tableDepartamento.setHeaderVisible(true);
		tableDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableDepartamento);

		final TableViewerColumn tvcCodigo = new TableViewerColumn(tvDepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigo) {
			protected Long getValue(Object o) {
				// Sorting compares codes as Long values, so a null code sorts as 0.
				return ((Departamento) o).getCodigo() != null ? ((Departamento) o).getCodigo().longValue() : 0L;
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Departamento) element).getCodigo().toString();
			}
		});
		final TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(70);
		tblclmnCodigo.setText("Código");

		final TableViewerColumn tvcDescricao = new TableViewerColumn(tvDepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			protected String getValue(Object o) {
				// A null description sorts as an empty string.
				return ((Departamento) o).getDescricao() != null ? ((Departamento) o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Departamento d = (Departamento) element;
				return element == null ? "" : d.getDescricao();
			}
		});
		final TableColumn tblclmnNewColumn1 = tvcDescricao.getColumn();
		tblclmnNewColumn1.setWidth(500);
		tblclmnNewColumn1.setText("Descrição");

		// The context menu is attached to the table, so it acts on whichever row is selected at
		// the moment.
		Menu menu = new Menu(tableDepartamento);
		tableDepartamento.setMenu(menu);

		MenuItem mntmDesativarDepartamento = new MenuItem(menu, SWT.NONE);
		mntmDesativarDepartamento.setText("Desativar departamento");
		mntmDesativarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				Departamento departamento = (Departamento) SelectionHelper.getObject(tvDepartamento.getSelection());
				// With no selection, the menu item does nothing.
				if (departamento == null) return;

				// The view model keeps the department to operate on, so setDepartamento must come
				// before excluirDesativarRegistro.
				viewModel.setDepartamento(departamento);
				if (viewModel.excluirDesativarRegistro().isOK()) {
					// The table reloads before the success notice, and both happen only when the
					// status is OK.
					actionAtualizar.run();
					NotifierHelper.notifySuccess("Desativado com sucesso", "O departamento foi desativado com sucesso!");
				}
			}
		});
		mntmDesativarDepartamento.setImage(ImageEnum.ICONE_REMOVER.getImage());

		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().add(actionNovoDepartamento);
		frmNewForm.getToolBarManager().update(true);
	}

	@Override
	public void setFocus() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The runnable is queued and may run after the view has closed. The disposal check
				// prevents it from touching a disposed widget.
				if (!txtFiltro.isDisposed()) {
					txtFiltro.forceFocus();
					actionAtualizar.run();
				}
			}
		});
	}

}
