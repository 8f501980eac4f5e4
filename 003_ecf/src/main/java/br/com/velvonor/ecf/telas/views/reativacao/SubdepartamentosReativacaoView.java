/*
 * Lists the deactivated Subdepartamento records in a sortable table and lets the user reactivate
 * one or open it in an editor. createPartControl builds the form, the table with its columns and a
 * context menu, then calls setFocus, which loads the rows from the view model's findAllDesativo.
 * The same SubdepartamentoViewModel is used both for listing and for reactivation. After a
 * successful reativarRegistro, setFocus runs again so the table is re-queried.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.SubdepartamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.SubdepartamentoEditorInput;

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

public class SubdepartamentosReativacaoView extends ViewPart {

	/**
	 * Toolkit bound to the default display; it creates the form and adapts the label, text and
	 * table so they share the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Shared by the listing in setFocus and the reactivation in
	 * reativarSubdepartamentoSelecionado, so the entity set on it for reactivation stays set until
	 * the next call replaces it.
	 */
	private SubdepartamentoViewModel viewModel = new SubdepartamentoViewModel();
	/**
	 * Kept as a field because the listeners, reativarSubdepartamentoSelecionado and setFocus read
	 * it after createPartControl returns; setFocus dereferences it, so it must not run before the
	 * viewer is built.
	 */
	private TableViewer tvSubdepartamento;
	
	public SubdepartamentosReativacaoView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("subdepartamento/Subdepartamento32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Subdepartamentos desativados");
		// Two columns: the label and filter text share the first row, and the table below spans
		// both columns through its GridData.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");
		
		Text txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// Fixes the filter box at 350 pixels wide while its cell can still grab the extra
		// horizontal space.
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		
		tvSubdepartamento = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvSubdepartamento.setContentProvider(ArrayContentProvider.getInstance());
		tvSubdepartamento.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// SelectionHelper.getObject pulls the selected element out of the viewer
				// selection; the null check covers a double-click with nothing selected.
				Subdepartamento selecionado = (Subdepartamento) SelectionHelper.getObject(tvSubdepartamento.getSelection());

				if(selecionado != null){
					// The editor is chosen by its string id and receives the entity wrapped in a
					// SubdepartamentoEditorInput.
					VelvonorEditor.abrirEditor(new SubdepartamentoEditorInput(selecionado), "br.com.velvonor.ecf.telas.editors.SubdepartamentoEditor");
				}
			}
		});
		
		Table tableSubdepartamento = tvSubdepartamento.getTable();
		tableSubdepartamento.setLinesVisible(true);
		tableSubdepartamento.setHeaderVisible(true);
		tableSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableSubdepartamento);
	
		TableViewerColumn tvcId = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		// The sorter attaches to the column through its constructor, so the instance is not kept;
		// a null id sorts as 0, so ids 3, null, 1 sort ascending as null, 1, 3.
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Long getValue(Object o) {
				return ((Subdepartamento) o).getId() != null ? ((Subdepartamento) o).getId().longValue() : 0L;
			}
		};
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Subdepartamento) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(50);
		tblclmnId.setText("ID");

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Long getValue(Object o) {
				// Same null-to-0L rule as the id column, so a missing codigo sorts before every
				// positive code.
				return ((Subdepartamento) o).getCodigo() != null ? ((Subdepartamento) o).getCodigo().longValue() : 0L;
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Subdepartamento) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(70);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				// A null descricao becomes "" so the string comparison never receives null.
				return ((Subdepartamento) o).getDescricao() != null ? ((Subdepartamento) o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Subdepartamento s = (Subdepartamento) element;
				return element == null ? "" : s.getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(500);
		tblclmnDescricao.setText("Descrição");
		
		
		// Right-click menu on the table; its only item runs the reactivation of the selected row.
		Menu menu = new Menu(tableSubdepartamento);
		tableSubdepartamento.setMenu(menu);
		
		MenuItem mntmReativarSubdepartamentoSelecionado = new MenuItem(menu, SWT.NONE);
		mntmReativarSubdepartamentoSelecionado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reativarSubdepartamentoSelecionado();
			}
		});
		mntmReativarSubdepartamentoSelecionado.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarSubdepartamentoSelecionado.setText("Reativar");
		
		frmNewForm.getToolBarManager().update(true);
		
		// createPartControl sets no input itself; this call performs the first load of deactivated
		// records.
		setFocus();
	}

	/**
	 * Reactivates the selected row; returns early with no selection, so the menu item does nothing
	 * on an empty table.
	 */
	protected void reativarSubdepartamentoSelecionado() {
		Subdepartamento selecionado = (Subdepartamento) SelectionHelper.getObject(this.tvSubdepartamento.getSelection());
		
		if(selecionado == null){
			return;
		}
		
		// The view model must hold the entity before reativarRegistro is called, since that call
		// takes no argument.
		viewModel.setSubdepartamento(selecionado);
		
		// Only an OK status shows the notification and reloads; on any other status this method
		// neither notifies nor refreshes.
		if(viewModel.reativarRegistro().isOK()){
			NotifierHelper.notifySuccess("Reativado com sucesso", "O subdepartamento foi reativado com sucesso!");
			// Reuses setFocus to re-query the deactivated list so the table reflects the
			// reactivation.
			setFocus();
		}		
	}
	
	@Override
	public void setFocus() {
		// Every focus change re-queries the view model, replacing the input rather than only
		// repainting the current rows.
		this.tvSubdepartamento.setInput(viewModel.findAllDesativo());
		this.tvSubdepartamento.refresh();
	}
}
