/*
 * Shows the unit-of-measure records in a sortable, filterable table inside a form, with toolbar
 * actions to reload the list and to open an editor for a new record. The rows come from
 * UnidadeMedidaViewModel.findAll() whenever the Atualizar action runs, and setFocus runs it each
 * time the view gains focus. Typing in the search box pushes the text into the shared
 * UnidadeMedidaFilter and refreshes the viewer, so filtering works on the rows already loaded
 * without a new query. Double-clicking a row opens the same editor on that record, and the context
 * menu deactivates the selected record through the view model and then reloads the list.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.UnidadeMedidaViewModel;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.UnidadeMedidaEditorInput;
import br.com.velvonor.ecf.telas.filtros.UnidadeMedidaFilter;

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

public class UnidadeMedidaView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.telas.views.UnidadeMedidaView"; //$NON-NLS-1$
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Besides loading the list, the view model holds the record to deactivate between
	 * setUnidadeMedida and excluirDesativarRegistro.
	 */
	private UnidadeMedidaViewModel viewModel = new UnidadeMedidaViewModel();
	/**
	 * One filter instance is shared: the search box writes its text into it and the viewer applies
	 * it on every refresh.
	 */
	private UnidadeMedidaFilter filtro = new UnidadeMedidaFilter();
	private Text txtFiltro;
	private TableViewer tvUnidadeMedida;
	private Action actionAtualizar;
	private Action actionNovoUnidadeMedida;

	public UnidadeMedidaView() {
		// The actions are built before any widget exists, but their run methods dereference
		// tvUnidadeMedida, which only createPartControl assigns, so they must not run before the
		// part control is created.
		createActions();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			public void run() {
				// setInput replaces the whole input with a fresh query result; refresh then
				// reapplies the filter and the current column sort to it.
				tvUnidadeMedida.setInput(viewModel.findAll());
				tvUnidadeMedida.refresh();
			}

		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
		actionNovoUnidadeMedida = new Action("Nova Unidade de Medida") {
			public void run() {
				// The no-argument editor input stands for a new record; the double-click handler
				// passes the same editor id, so a change to that id must be made in both places.
				VelvonorEditor.abrirEditor(new UnidadeMedidaEditorInput(),
						"br.com.velvonor.ecf.telas.editors.UnidadeMedidaEditor");
			}
		};
		actionNovoUnidadeMedida.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		final Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("unidadeMedida/unidadeMedida32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Unidades de medida");
		// Two columns: the label and the search box share the first row, and the table below spans
		// both columns through its horizontal span of 2.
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
				// keyReleased fires after the key has changed the text, so the filter gets the
				// text including the typed character; refresh only re-filters the loaded input and
				// does not query the view model again.
				filtro.setSearchText(txtFiltro.getText());
				tvUnidadeMedida.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);

		tvUnidadeMedida = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvUnidadeMedida.addFilter(filtro);
		tvUnidadeMedida.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// A double-click with nothing selected yields null and is ignored, so no editor
				// opens.
				UnidadeMedida selecionado = (UnidadeMedida) SelectionHelper.getObject(tvUnidadeMedida.getSelection());
				if (selecionado != null) {
					VelvonorEditor.abrirEditor(new UnidadeMedidaEditorInput(selecionado),
							"br.com.velvonor.ecf.telas.editors.UnidadeMedidaEditor");
				}
			}
		});
		// ArrayContentProvider shows the object given to setInput as-is, so whatever findAll
		// returns becomes the rows.
		tvUnidadeMedida.setContentProvider(ArrayContentProvider.getInstance());

		Table tableUnidadeMedida = tvUnidadeMedida.getTable();
		tableUnidadeMedida.setLinesVisible(true);
		tableUnidadeMedida.setHeaderVisible(true);
		tableUnidadeMedida.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableUnidadeMedida);

		TableViewerColumn tvcId = new TableViewerColumn(tvUnidadeMedida, SWT.NONE);
		// The sorter is not kept in a variable; it works through the column it is constructed
		// with, comparing the values returned by getValue.
		new TableViewerColumnSorter(tvcId) {
			protected Long getValue(Object o) {
				// A null id compares as 0, so with ids null and 3 the record without an id ranks
				// as 0 against 3.
				return (((UnidadeMedida) o).getId() != null) ? ((UnidadeMedida) o).getId().longValue() : 0L;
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
				// A null sigla compares as an empty string, so it sorts together with blank
				// values.
				return (((UnidadeMedida) o).getSigla() != null) ? ((UnidadeMedida) o).getSigla() : "";
			}
		};
		tvcSigla.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				UnidadeMedida d = (UnidadeMedida) element;
				return (element == null) ? "" : d.getSigla();
			}
		});
		TableColumn tblclmnSigla = tvcSigla.getColumn();
		tblclmnSigla.setWidth(70);
		tblclmnSigla.setText("Sigla");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvUnidadeMedida, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			protected String getValue(Object o) {
				return (((UnidadeMedida) o).getDescricao() != null) ? ((UnidadeMedida) o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				UnidadeMedida d = (UnidadeMedida) element;
				return (element == null) ? "" : d.getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(500);
		tblclmnDescricao.setText("Descrição");

		// The menu belongs to the whole table, so its item acts on whatever row the viewer has
		// selected when it is chosen.
		Menu menu = new Menu(tableUnidadeMedida);
		tableUnidadeMedida.setMenu(menu);

		MenuItem mntmDesativarUnidadeMedida = new MenuItem(menu, SWT.NONE);
		mntmDesativarUnidadeMedida.setText("Desativar Unidade Medida");
		mntmDesativarUnidadeMedida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UnidadeMedida und = (UnidadeMedida) SelectionHelper.getObject(tvUnidadeMedida.getSelection());
				if (und == null) {
					return;
				}
				// The view model must receive the record first, because excluirDesativarRegistro
				// takes no argument and works on the record stored here.
				viewModel.setUnidadeMedida(und);
				// The notification and the reload happen only on an OK status; on any other status
				// nothing is reported here and the list stays as it was.
				if (viewModel.excluirDesativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Desativada com sucesso",
							"Unidade de medida foi desativada com sucesso!");
					actionAtualizar.run();
				}
			}
		});
		mntmDesativarUnidadeMedida.setImage(ImageEnum.ICONE_REMOVER.getImage());

		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().add(actionNovoUnidadeMedida);
		// update(true) forces the form toolbar to show the two actions just added.
		frmNewForm.getToolBarManager().update(true);
	}

	@Override
	public void setFocus() {
		// Each focus reloads from the view model, so records saved in the editor appear when the
		// user returns to this view.
		actionAtualizar.run();
	}
}
