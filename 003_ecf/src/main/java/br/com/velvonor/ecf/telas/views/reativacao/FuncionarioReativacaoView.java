/*
 * Lists deactivated employees in an Eclipse view and lets the user reactivate one. The constructor
 * prepares a toolbar refresh action, and createPartControl later builds a form with a search box
 * over a filterable table and a context menu. Every reload goes through atualizaTabela, which
 * replaces the viewer input with the view model's findAllDesativados result. It runs on focus,
 * from the toolbar, after a double-click opens the editor and after a successful reactivation. The
 * search box and the viewer share one filter object, so typing only re-filters rows already
 * loaded.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.FuncionarioViewModel;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.FuncionarioEditorInput;
import br.com.velvonor.ecf.telas.filtros.FuncionarioFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class FuncionarioReativacaoView extends ViewPart {

	/**
	 * Public id of this view, spelled the same as the class's fully qualified name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.FuncionarioReativacaoView";

	/**
	 * Bound to the default Display when the view object is constructed; the form, label, search
	 * box, composite and table below are created or adapted through it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Fed by the search box and attached to the viewer once, so its current search text also
	 * applies to every later reload.
	 */
	private FuncionarioFilter filtro = new FuncionarioFilter();
	/**
	 * One instance serves the whole view: it supplies the deactivated list, and its funcionario is
	 * overwritten before each reactivation.
	 */
	private FuncionarioViewModel viewModel = new FuncionarioViewModel();

	private Form frmNewForm;
	private Label lblBuscar;
	private Text txtFiltro;
	private Composite composite;
	private Table tableFuncionarios;

	private TableViewer tvFuncionarios;

	private TableColumn tblclmnId;
	private TableViewerColumn tvcId;

	private TableColumn tblclmnNome;
	private TableViewerColumn tvcNome;

	private TableColumn tblclmnDataEntrada;
	private TableViewerColumn tvcDataEntrada;

	private TableColumn tblclmnDataSaida;
	private TableViewerColumn tvcDataSaida;

	private Action actionAtualizarTabela;

	/**
	 * Only the action is built here; its run goes through atualizaTabela, which needs
	 * tvFuncionarios, so it must not fire before createPartControl.
	 */
	public FuncionarioReativacaoView() {
		
		this.createActions();
	}
	
	/**
	 * The refresh action delegates to atualizaTabela, so toolbar and focus refresh load data the
	 * same way.
	 */
	private void createActions() {
		this.actionAtualizarTabela = new Action("Atualizar tabela") {
			@Override
			public void run() {
				FuncionarioReativacaoView.this.atualizaTabela();
			}
		};

		this.actionAtualizarTabela
				.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		this.frmNewForm = this.formToolkit.createForm(parent);
		this.frmNewForm.setImage(ResourceManager.getPluginImage("funcionario/funcionario32.png"));
		this.formToolkit.paintBordersFor(this.frmNewForm);
		this.frmNewForm.setText("Funcionários desativados");
		// Three grid columns: the label takes one, the search box spans two and the table
		// composite below spans all three.
		this.frmNewForm.getBody().setLayout(new GridLayout(3, false));

		this.lblBuscar = this.formToolkit.createLabel(this.frmNewForm.getBody(), "Buscar", SWT.NONE);
		this.lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		// SWT.SEARCH with SWT.CANCEL asks for a search-style field with a clear icon where the
		// platform supports it.
		this.txtFiltro = this.formToolkit.createText(this.frmNewForm.getBody(), null, SWT.SEARCH | SWT.CANCEL);
		this.txtFiltro.setMessage("Filtro...");
		final GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_txtFiltro.widthHint = 294;
		this.txtFiltro.setLayoutData(gd_txtFiltro);
		// Filtering runs on every text change, the cancel icon included; refresh re-applies the
		// filter to the current input without reloading it.
		this.txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				FuncionarioReativacaoView.this.filtro.setSearchText(FuncionarioReativacaoView.this.txtFiltro.getText());
				FuncionarioReativacaoView.this.tvFuncionarios.refresh();
			}
		});

		// The table gets its own composite because TableColumnLayout must be the layout of the
		// table's parent; it sizes columns from the ColumnPixelData given to each.
		this.composite = new Composite(this.frmNewForm.getBody(), SWT.NONE);
		this.composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
		this.formToolkit.adapt(this.composite);
		this.formToolkit.paintBordersFor(this.composite);
		final TableColumnLayout tcl_composite = new TableColumnLayout();
		this.composite.setLayout(tcl_composite);

		this.tvFuncionarios = new TableViewer(this.composite, SWT.BORDER | SWT.FULL_SELECTION);
		// The filter is attached before any input is set, so the first load is already filtered.
		this.tvFuncionarios.addFilter(this.filtro);
		this.tvFuncionarios.setContentProvider(ArrayContentProvider.getInstance());
		this.tvFuncionarios.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(final DoubleClickEvent event) {
				// Nothing happens when the double-click resolves no object.
				final Funcionario funcionario = (Funcionario) SelectionHelper.getObject(event.getSelection());
				if (funcionario == null) return;
				
				VelvonorEditor.abrirEditor(new FuncionarioEditorInput(funcionario),
						"br.com.velvonor.ecf.telas.editors.funcionarioEditor");
				// The table is reloaded from the view model as soon as abrirEditor returns.
				FuncionarioReativacaoView.this.atualizaTabela();
			}
		});

		this.tableFuncionarios = this.tvFuncionarios.getTable();
		this.tableFuncionarios.setToolTipText("Dê um duplo clique para editar");
		this.tableFuncionarios.setHeaderVisible(true);
		this.tableFuncionarios.setLinesVisible(true);
		this.formToolkit.paintBordersFor(this.tableFuncionarios);

		// Columns show in creation order: ID, Data entrada, Nome, Data saída. Only ID and Nome get
		// a sorter, so the two date headers have none.
		this.tvcId = new TableViewerColumn(this.tvFuncionarios, SWT.NONE);
		// The sorter is not stored in a field; it is given the column when built, and getValue
		// supplies the id as the sort key.
		new TableViewerColumnSorter(this.tvcId) {
			@Override
			protected Object getValue(final Object o) {
				return ((Funcionario) o).getId();
			}
		};

		this.tvcId.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((Funcionario) element).getId().toString();
			}
		});
		this.tblclmnId = this.tvcId.getColumn();
		// 50 pixels wide, resizable, with trim added; the other columns use 100, 280 and 100.
		tcl_composite.setColumnData(this.tblclmnId, new ColumnPixelData(50, true, true));
		this.tblclmnId.setText("ID");

		this.tvcDataEntrada = new TableViewerColumn(this.tvFuncionarios, SWT.NONE);
		this.tvcDataEntrada.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				Funcionario func = (Funcionario) element;
				
				// A null entry date shows as an empty cell and never reaches the formatter; Data
				// saída does the same at its column.
				return func.getDataEntrada() != null ? FormatterHelper.formatDate(func.getDataEntrada()) : "";
			}
		});
		this.tblclmnDataEntrada = this.tvcDataEntrada.getColumn();
		tcl_composite.setColumnData(this.tblclmnDataEntrada, new ColumnPixelData(100, true, true));
		this.tblclmnDataEntrada.setText("Data entrada");

		this.tvcNome = new TableViewerColumn(this.tvFuncionarios, SWT.NONE);
		new TableViewerColumnSorter(this.tvcNome) {
			@Override
			protected Object getValue(final Object o) {
				return ((Funcionario) o).getNome();
			}
		};

		this.tvcNome.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((Funcionario) element).getNome();
			}
		});
		this.tblclmnNome = this.tvcNome.getColumn();
		tcl_composite.setColumnData(this.tblclmnNome, new ColumnPixelData(280, true, true));
		this.tblclmnNome.setText("Nome");
		
		this.tvcDataSaida = new TableViewerColumn(this.tvFuncionarios, SWT.NONE);
		this.tvcDataSaida.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				Funcionario func = (Funcionario) element;
				
				return func.getDataSaida() != null ? FormatterHelper.formatDate(func.getDataSaida()) : "";
			}
		});
		this.tblclmnDataSaida = this.tvcDataSaida.getColumn();
		tcl_composite.setColumnData(this.tblclmnDataSaida, new ColumnPixelData(100, true, true));
		this.tblclmnDataSaida.setText("Data saída");
		
		// Context menu on the table, holding the single Reativar item.
		final Menu menu = new Menu(this.tableFuncionarios);
		this.tableFuncionarios.setMenu(menu);
		
		final MenuItem mntmReativarFuncionario = new MenuItem(menu, SWT.NONE);
		mntmReativarFuncionario.setText("Reativar");
		mntmReativarFuncionario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the viewer's current selection; with nothing selected the handler stops.
				Funcionario selecionado = (Funcionario) SelectionHelper.getObject(FuncionarioReativacaoView.this.tvFuncionarios.getSelection());
				if (selecionado == null) return;
				
				FuncionarioReativacaoView.this.viewModel.setFuncionario(selecionado);
				// Only an OK status leads to the notice and reload; otherwise nothing is shown and
				// the list is left as it was.
				if (FuncionarioReativacaoView.this.viewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativado com sucesso", "O funcionário foi reativado com sucesso!");
					FuncionarioReativacaoView.this.atualizaTabela();
				}
			}
		});
		mntmReativarFuncionario.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		
		this.frmNewForm.getToolBarManager().add(this.actionAtualizarTabela);
		// update(true) forces the toolbar to rebuild with the action just added.
		this.frmNewForm.getToolBarManager().update(true);

	}

	private void atualizaTabela() {
		// Each call fetches a fresh list and hands it to the viewer, where the shared filter is
		// applied to the new rows.
		this.tvFuncionarios.setInput(this.viewModel.findAllDesativados());
		this.tvFuncionarios.refresh();
	}

	@Override
	public void setFocus() {
		this.atualizaTabela();

	}
}
