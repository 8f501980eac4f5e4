/*
 * Lists subdepartments in an Eclipse view with a search box and a table of code, description and
 * department, each sortable by clicking its header. Toolbar actions reload the list or open
 * SubdepartamentoEditor on an empty input, and double-clicking a row opens the same editor on that
 * row. The reload action sets the table input straight from viewModel.findAll() on the calling
 * thread. It is therefore run only after the table exists: at the end of createPartControl and on
 * every focus. A context-menu entry deactivates the selected row through the view model and
 * reloads when the returned status is OK.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.SubdepartamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.SubdepartamentoEditorInput;
import br.com.velvonor.ecf.telas.filtros.SubdepartamentoFilter;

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

public class SubdepartamentosView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.SubdepartamentosView";
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	/**
	 * Created with the view, unlike the table; the search-box listener and the table share this
	 * one instance.
	 */
	private SubdepartamentoFilter filtro = new SubdepartamentoFilter();
	private TableViewer tvSubdepartamento;
	private Action actionAtualizar;
	private Action actionNovoSubdepartamento;
	/**
	 * Holds the subdepartment to deactivate between setSubdepartamento and
	 * excluirDesativarRegistro.
	 */
	private SubdepartamentoViewModel viewModel = new SubdepartamentoViewModel();

	/**
	 * Create the view.
	 */
	public SubdepartamentosView() {
		// The actions are built before any widget exists and only dereference tvSubdepartamento
		// when run.
		createActions();
	}

	/**
	 * Create actions for the view.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {

			@Override
			public void run() {
				// Runs synchronously on the caller's thread and replaces the whole input, so the
				// table must already be created.
				tvSubdepartamento.setInput(viewModel.findAll());
				tvSubdepartamento.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionNovoSubdepartamento = new Action("Novo Subdepartamento") {

			@Override
			public void run() {
				// Opens the editor with an empty input, unlike the double-click path, which passes
				// the selected row.
				VelvonorEditor.abrirEditor(new SubdepartamentoEditorInput(),
						"br.com.velvonor.ecf.telas.editors.SubdepartamentoEditor");

			}

		};

		actionNovoSubdepartamento.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// FillLayout makes the form take up the whole view area.
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("subdepartamento/Subdepartamento32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Subdepartamentos");
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		// Gives the plainly constructed label the toolkit's form colours, matching the widgets the
		// toolkit creates directly.
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");
		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Filtro...");
		// Grabs horizontal space but stays left-aligned, with a width hint of 350 pixels.
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// Re-filters the shown rows on each key release without reloading them from the view
		// model.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvSubdepartamento.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);

		tvSubdepartamento = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvSubdepartamento.addFilter(filtro);
		tvSubdepartamento.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				Subdepartamento selecionado = SelectionHelper
						.getObject(tvSubdepartamento.getSelection());
				// A double-click that leaves no selection is ignored.
				if (selecionado != null) {
					VelvonorEditor.abrirEditor(new SubdepartamentoEditorInput(selecionado),
							"br.com.velvonor.ecf.telas.editors.SubdepartamentoEditor");
				}
			}
		});

		tvSubdepartamento.setContentProvider(ArrayContentProvider.getInstance());
		Table tableSubdepartamento = tvSubdepartamento.getTable();
		tableSubdepartamento.setLinesVisible(true);
		tableSubdepartamento.setHeaderVisible(true);
		// Spans both grid columns and grabs the remaining space below the search row.
		tableSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		formToolkit.paintBordersFor(tableSubdepartamento);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigo) {

			@Override
			protected Long getValue(Object o) {
				// A missing code sorts as 0; for example, codes null, 5 and 2 sort in ascending
				// order as 0, 2, 5.
				return ((Subdepartamento) o).getCodigo() != null ? ((Subdepartamento) o).getCodigo() : 0;
			}
		};

		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Subdepartamento) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		// Plain fixed pixel widths are used here because the body uses GridLayout rather than
		// TableColumnLayout.
		tblclmnCodigo.setWidth(70);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {

			@Override
			protected String getValue(Object o) {
				// A missing description sorts as the empty string.
				return ((Subdepartamento) o).getDescricao() != null
						? ((Subdepartamento) o).getDescricao() : "";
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

		TableViewerColumn tvcDepartamento = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDepartamento) {

			@Override
			protected String getValue(Object o) {
				// Rows without a department sort as an empty string, matching the blank cell the
				// label provider shows.
				return ((Subdepartamento) o).getDepartamento() != null
						? ((Subdepartamento) o).getDepartamento().getNomeExibicao() : "";
			}
		};

		tvcDepartamento.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Subdepartamento s = (Subdepartamento) element;
				return s.getDepartamento() == null ? "" : s.getDepartamento().getNomeExibicao();
			}

		});

		TableColumn tblclmnDepartamento = tvcDepartamento.getColumn();
		tblclmnDepartamento.setWidth(100);
		tblclmnDepartamento.setText("Departamento");
		
		Menu menu = new Menu(tableSubdepartamento);
		tableSubdepartamento.setMenu(menu);
		
		MenuItem mntmDesativarSubdepartamento = new MenuItem(menu, SWT.NONE);
		mntmDesativarSubdepartamento.setText("Desativar subdepartamento");
		mntmDesativarSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				desativarSubDepartamento();
			}
		});
		mntmDesativarSubdepartamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		
		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().add(actionNovoSubdepartamento);
		frmNewForm.getToolBarManager().update(true);

		// The first fill is done last, because the action needs the table built above.
		actionAtualizar.run();

	}

	@Override
	public void setFocus() {
		actionAtualizar.run();
	}

	public void desativarSubDepartamento() {
		// A menu click with no row selected does nothing.
		Subdepartamento subdepartamento = SelectionHelper.getObject(tvSubdepartamento.getSelection());
		if(subdepartamento == null) {
			return;
		}
		
		// The view model acts on the subdepartment stored here, so it must be set before the call
		// below.
		viewModel.setSubdepartamento(subdepartamento);
		
		// The reload and the success notice happen only when the returned status is OK; otherwise
		// this method leaves the list unchanged.
		if(viewModel.excluirDesativarRegistro().isOK()) {
			actionAtualizar.run();
			NotifierHelper.notifySuccess("Desativado com sucesso", "O subdepartamento foi desativado com sucesso!");
		}
	}
	
}
