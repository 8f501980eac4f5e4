/*
 * Lists deactivated Origem records in a table that can be filtered and sorted. From there the user
 * can reactivate a record through a context menu or open it in an editor by double-clicking.
 * createPartControl builds the form, search box, table and columns, then loads
 * viewModel.findAllDesativo(). setFocus reloads that same list. After a successful reactivation,
 * reativarOrigemSelecionada calls setFocus, so the reactivated record leaves the table. The filter
 * object is shared: the search box writes its text into it, and the viewer applies it on every
 * refresh.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrigemViewModel;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrigemEditorInput;
import br.com.velvonor.ecf.telas.filtros.OrigemFilter;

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

public class OrigemReativacaoView extends ViewPart {

	/**
	 * Builds and styles every form widget in this view, on the default display.
	 */
	private final FormToolkit formToolkit =  new FormToolkit(Display.getDefault());
	private OrigemViewModel viewModel =  new OrigemViewModel();
	/**
	 * Added to the viewer as its filter. Only the search box's key listener changes its search
	 * text.
	 */
	private OrigemFilter filtro = new OrigemFilter();
	private TableViewer tvOrigem;
	
	public OrigemReativacaoView() {
	}

	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Origem desativadas");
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
		// Only key releases update the filter. On each release the whole text is copied into the
		// filter, and the viewer refreshes so the filter runs again over the current input.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvOrigem.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		
		// The filter is added before any input is set, so the first load is already filtered.
		tvOrigem = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvOrigem.addFilter(filtro);
		tvOrigem.setContentProvider(ArrayContentProvider.getInstance());
		Table tableOrigem = tvOrigem.getTable();
		tableOrigem.setLinesVisible(true);
		tableOrigem.setHeaderVisible(true);
		tableOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableOrigem);
		
		tvOrigem.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// A null result means nothing usable is selected, and the handler returns without
				// opening anything.
				Origem selecionado = (Origem) SelectionHelper.getObject(tvOrigem.getSelection());
				if (selecionado == null)
					return;
				// The selected Origem is wrapped as editor input. The string must be the id of a
				// registered editor.
				VelvonorEditor.abrirEditor(new OrigemEditorInput(selecionado),"br.com.velvonor.ecf.telas.editors.origemEditor");
			}
		});
		

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvOrigem, SWT.NONE);		
		// The sorter is created only to hook itself to the column header; the object is not kept.
		// A null código sorts as 0L, so it ranks like a real code of 0.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Long getValue(Object o) {
				return (((Origem) o).getCodigo() != null) ? ((Origem) o).getCodigo().longValue() : 0L;
			}
		};

		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Origem) element).getCodigo().toString();
			}
		});
				
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(70);
		tblclmnCodigo.setText("C\u00f3digo");
		
		
		// COLUNA DESCRICAO
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvOrigem, SWT.NONE);
		// A null description sorts as an empty string instead of failing in the comparison.
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				return (((Origem) o).getDescricao() != null) ? ((Origem) o).getDescricao() : "";
			}
		};
		
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Origem o = (Origem) element;
				// Handles a null element by showing an empty cell.
				return o == null ? "" : o.getDescricao();
			}
		});
				
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(500);
		tblclmnDescricao.setText("Descri\u00e7\u00e3o");
		
		// The context menu belongs to the table, and its one item reactivates the selected row.
		Menu menu = new Menu(tableOrigem);
		tableOrigem.setMenu(menu);
		
		MenuItem mntmReativarOrigemSelecionado = new MenuItem(menu, SWT.NONE);
		mntmReativarOrigemSelecionado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reativarOrigemSelecionada();
			}
		});
		mntmReativarOrigemSelecionado.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarOrigemSelecionado.setText("Reativar");
		
		// Initial load: the input is the list of deactivated records, and the filter and sorters
		// work on that list.
		tvOrigem.setInput(viewModel.findAllDesativo());
		tvOrigem.refresh();
		
		frmNewForm.getToolBarManager().update(true);
	}

	/**
	 * Reactivates the selected row. setOrigem must come before reativarRegistro, because the view
	 * model acts on the Origem it holds.
	 */
	protected void reativarOrigemSelecionada() {
		Origem selecionado = (Origem) SelectionHelper.getObject(tvOrigem.getSelection());
		if (selecionado == null) {
			return;
		}
		viewModel.setOrigem(selecionado);
		// Only an OK status shows the notice and reloads the table. For any other status this
		// method does nothing more.
		if (viewModel.reativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Reativado com sucesso","A origem foi reativada com sucesso!");
			setFocus();
		}
	}

	@Override
	public void setFocus() {
		// Reloads from the view model each time the view takes focus, so changes made elsewhere,
		// for example in the editor, appear here.
		tvOrigem.setInput(viewModel.findAllDesativo());
		tvOrigem.refresh();
	}


}
