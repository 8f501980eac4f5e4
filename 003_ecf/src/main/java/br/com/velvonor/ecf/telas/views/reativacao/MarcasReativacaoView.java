/*
 * Lists the Marca records returned by the view model's findAllDesativo, lets the user narrow them
 * with a search box, and lets them reactivate one from a context menu. createPartControl builds
 * the form, wires the text box to the shared MarcaFilter field and loads the table. Typing updates
 * the filter and refreshes the viewer so the filter runs again. A double click opens the selected
 * Marca in the editor with the given ID. The "Reativar" menu item passes the selection to the view
 * model and, on an OK status, reloads the table through setFocus. tvMarca is assigned only in
 * createPartControl, so setFocus and reativarMarcaSelecionado rely on that having run first.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.MarcaViewModel;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.MarcaEditorInput;
import br.com.velvonor.ecf.telas.filtros.MarcaFilter;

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

public class MarcasReativacaoView extends ViewPart {

	/**
	 * Toolkit bound to the default display; it creates and adapts the form widgets so they share
	 * the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private MarcaViewModel viewModel = new MarcaViewModel();
	/**
	 * One filter instance lives as long as the view: the key listener changes its search text, and
	 * the viewer holds the same object and reads it on each refresh.
	 */
	private MarcaFilter filtro = new MarcaFilter();
	private TableViewer tvMarca;

	public MarcasReativacaoView() {
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("marca/tagMarca32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Marcas desativadas");
		// Two columns: the label and the search box share the first row, and the table below spans
		// both.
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
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {

				// The new text takes effect only once refresh makes the viewer run its filters
				// again over the current input.
				filtro.setSearchText(txtFiltro.getText());
				tvMarca.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);

		tvMarca = new TableViewer(frmNewForm.getBody(), SWT.FULL_SELECTION | SWT.BORDER);
		// The filter is registered before any input is set, so the first load at the end of this
		// method and every later refresh pass through it.
		tvMarca.addFilter(filtro);
		tvMarca.setContentProvider(ArrayContentProvider.getInstance());

		Table tableMarca = tvMarca.getTable();
		tableMarca.setLinesVisible(true);
		tableMarca.setHeaderVisible(true);
		tableMarca.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableMarca);

		tvMarca.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {

				// With no selection the helper result is null and the double click is ignored.
				Marca selecionado = (Marca) SelectionHelper.getObject(tvMarca.getSelection());
				if (selecionado == null) {
					return;
				}

				VelvonorEditor.abrirEditor(new MarcaEditorInput(selecionado),
						"br.com.velvonor.ecf.telas.editors.marcaEditor");
			}
		});

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvMarca, SWT.NONE);
		// The sorter compares the value from getValue, and a null code is mapped to 0. For
		// example, codes null, 5 and 2 sort ascending as null, 2, 5.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Long getValue(Object o) {
				return ((Marca) o).getCodigo() != null ? ((Marca) o).getCodigo().longValue() : 0L;
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Marca) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(70);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvMarca, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				// A null description is handed to the sorter as the empty string, so this column
				// never gives it null.
				return ((Marca) o).getDescricao() != null ? ((Marca) o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Marca m = (Marca) element;
				return m == null ? "" : m.getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(500);
		tblclmnDescricao.setText("Descrição");

		// The menu belongs to the table, so a right click on a row offers "Reativar" for the
		// current selection.
		Menu menu = new Menu(tableMarca);
		tableMarca.setMenu(menu);

		MenuItem mntmReativarMarcaSelecionado = new MenuItem(menu, SWT.NONE);
		mntmReativarMarcaSelecionado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reativarMarcaSelecionado();
			}
		});
		mntmReativarMarcaSelecionado.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarMarcaSelecionado.setText("Reativar");

		// Initial load; later reloads happen in setFocus.
		tvMarca.setInput(viewModel.findAllDesativo());
		tvMarca.refresh();

		frmNewForm.getToolBarManager().update(true);
	}

	protected void reativarMarcaSelecionado() {

		// Acts only on the row selected when the menu item fires; with nothing selected it returns
		// without calling the view model.
		Marca selecionado = (Marca) SelectionHelper.getObject(tvMarca.getSelection());
		if (selecionado == null) {
			return;
		}

		// The view model holds the record to act on, so setMarca must come before
		// reativarRegistro.
		viewModel.setMarca(selecionado);

		// Only an OK status shows the notice and reloads; any other status leaves the table as it
		// was, with no message from this method.
		if (viewModel.reativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Reativado com sucesso", "A marca foi reativada com sucesso!");

			setFocus();
		}
	}

	@Override
	public void setFocus() {
		// Replaces the input with a fresh list from the view model each time the view gets focus,
		// then refreshes so the filter applies to the new rows; reativarMarcaSelecionado calls
		// this to show the list after a reactivation.
		tvMarca.setInput(viewModel.findAllDesativo());
		tvMarca.refresh();
	}
}
