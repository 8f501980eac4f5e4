/*
 * Lists employees from FuncionarioViewModel in a four-column table with a live search filter,
 * sortable ID and name columns, and a context menu to deactivate the selected employee. Adding and
 * editing are handed to the funcionarioEditor through VelvonorEditor.abrirEditor with a
 * FuncionarioEditorInput: a new Funcionario for add, and the selected one for edit. atualizaTabela
 * is the one reload path. It replaces the viewer input with viewModel.findAll(), and setFocus, the
 * refresh action, double-click and deactivation all reach it. The actions are built in the
 * constructor, so they exist before createPartControl puts them on the form toolbar.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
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

public class FuncionariosView extends ViewPart {
	
	/**
	 * Display.getDefault() returns the default display, creating it if needed, so unlike
	 * getCurrent it never yields null when called off the UI thread.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * One filter instance is registered on the viewer and updated from the search box; refreshing
	 * the viewer re-applies it.
	 */
	private FuncionarioFilter filtro = new FuncionarioFilter();
	/**
	 * Holds the employee to save through setFuncionario and supplies the list that atualizaTabela
	 * shows.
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
	private Action actionAdicionarFuncionario;
	
	public FuncionariosView() {
		// Building the actions here, before createPartControl, lets the toolbar code add them
		// directly; their run bodies touch the viewer only when invoked, after it exists.
		createActions();
	}

	private void createActions() {
		//Ação para atualizar a tabela
		this.actionAtualizarTabela = new Action("Atualizar tabela") {
			@Override
			public void run() {
				atualizaTabela();
			}
		};
		actionAtualizarTabela.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
		
		this.actionAdicionarFuncionario = new Action("Adicionar funcionário") {
			@Override
			public void run() {
				// A blank Funcionario is passed to the editor; nothing here saves or reloads, so
				// the list changes only on a later refresh or focus.
				VelvonorEditor.abrirEditor(new FuncionarioEditorInput(new Funcionario()), "br.com.velvonor.ecf.telas.editors.funcionarioEditor");
			}
		};
		actionAdicionarFuncionario.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("funcionario/funcionario32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Funcionários");
		// Three grid columns: the label takes one, the search text spans two, and the table
		// composite below spans all three.
		frmNewForm.getBody().setLayout(new GridLayout(3, false));
		
		lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		// SWT.SEARCH | SWT.ICON_CANCEL shows a clear icon on platforms that support it. The
		// filter follows every text change, so clearing through that icon updates it too.
		txtFiltro = formToolkit.createText(frmNewForm.getBody(), null, SWT.SEARCH | SWT.ICON_CANCEL);
		txtFiltro.setMessage("Filtro...");
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_txtFiltro.widthHint = 294;
		txtFiltro.setLayoutData(gd_txtFiltro);
		// A ModifyListener fires on every text change, whether typed, pasted or set in code, so
		// the filter always matches what the box shows.
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvFuncionarios.refresh();
			}
		});
		
		composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		// TableColumnLayout sizes the columns of the single table inside its composite, which is
		// why the viewer sits in this dedicated composite and widths are set through setColumnData
		// rather than setWidth.
		TableColumnLayout tcl_composite = new TableColumnLayout();
		composite.setLayout(tcl_composite);
		
		tvFuncionarios = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		tvFuncionarios.addFilter(filtro);
		tvFuncionarios.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				//abrir a janela de funcionarioEditor
				Funcionario funcionario = (Funcionario) SelectionHelper.getObject(event.getSelection());
				if (funcionario == null)
					return;
				
				// The selected instance itself goes into the editor input, and atualizaTabela
				// reloads the list straight after the open request.
				VelvonorEditor.abrirEditor(new FuncionarioEditorInput(funcionario), "br.com.velvonor.ecf.telas.editors.funcionarioEditor");
				atualizaTabela();
			}
		});
		tvFuncionarios.setContentProvider(ArrayContentProvider.getInstance());
		
		tableFuncionarios = tvFuncionarios.getTable();
		tableFuncionarios.setToolTipText("Dê um duplo clique para editar");
		tableFuncionarios.setHeaderVisible(true);
		tableFuncionarios.setLinesVisible(true);
		formToolkit.paintBordersFor(tableFuncionarios);
		
		// Columns appear in creation order: ID, entry date, name, exit date. Only ID and name get
		// a sorter.
		tvcId = new TableViewerColumn(tvFuncionarios, SWT.NONE);
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Object getValue(Object o) {
				return ((Funcionario) o).getId();
			}
		};
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Funcionario) element).getId().toString();
			}
		});
		tblclmnId = tvcId.getColumn();
		// ColumnPixelData(50, true, true) means 50 pixels wide, resizable by the user, with the
		// platform column trim added to that width.
		tcl_composite.setColumnData(tblclmnId, new ColumnPixelData(50, true, true));
		tblclmnId.setText("ID");
		
		tvcDataEntrada = new TableViewerColumn(tvFuncionarios, SWT.NONE);
		tvcDataEntrada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Funcionario func = (Funcionario) element;
				// A missing date renders as an empty cell instead of being passed to the
				// formatter.
				return func.getDataEntrada() != null ? FormatterHelper.formatDate(func.getDataEntrada()) : "";
			}
		});
		tblclmnDataEntrada = tvcDataEntrada.getColumn();
		tcl_composite.setColumnData(tblclmnDataEntrada, new ColumnPixelData(100, true, true));
		tblclmnDataEntrada.setText("Data entrada");
		
		tvcNome = new TableViewerColumn(tvFuncionarios, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected Object getValue(Object o) {
				return ((Funcionario) o).getNome();
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Funcionario) element).getNome();
			}
		});
		tblclmnNome = tvcNome.getColumn();
		tcl_composite.setColumnData(tblclmnNome, new ColumnPixelData(280, true, true));
		tblclmnNome.setText("Nome");
		
		tvcDataSaida = new TableViewerColumn(tvFuncionarios, SWT.NONE);
		tvcDataSaida.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Funcionario func = (Funcionario) element;
				return func.getDataSaida() != null ? FormatterHelper.formatDate(func.getDataSaida()) : "";
			}
		});
		tblclmnDataSaida = tvcDataSaida.getColumn();
		tcl_composite.setColumnData(tblclmnDataSaida, new ColumnPixelData(100, true, true));
		tblclmnDataSaida.setText("Data saída");
		
		Menu menu = new Menu(tableFuncionarios);
		tableFuncionarios.setMenu(menu);
		
		MenuItem mntmDesativarFuncionario = new MenuItem(menu, SWT.NONE);
		mntmDesativarFuncionario.setText("Desativar Funcionário");
		mntmDesativarFuncionario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Funcionario func = (Funcionario) SelectionHelper.getObject(tvFuncionarios.getSelection());
				if (func == null)
					return;
				
				viewModel.setFuncionario(func);
				// Nothing is changed before the user confirms; declining leaves the selected
				// object as it was, even though the view model already holds it.
				if (MessageHelper.openConfirm("Deseja desativar o funcionario selecionado?")) {
					// On confirm the flag is cleared on the very object shown in the table, saved
					// through the view model, then the success notice is shown and the list
					// reloaded.
					func.setAtivo(false);					
					viewModel.setFuncionario(func);
					viewModel.saveOrUpdate();

					NotifierHelper.notifySuccess("Desativada com sucesso",
							"O funcionário foi desativado com sucesso!");
					actionAtualizarTabela.run();
				}
			}
		});
		mntmDesativarFuncionario.setImage(ImageEnum.ICONE_REMOVER.getImage());

		frmNewForm.getToolBarManager().add(actionAdicionarFuncionario);
		frmNewForm.getToolBarManager().add(actionAtualizarTabela);
		// update(true) rebuilds the toolbar so both actions become visible, with add placed before
		// refresh.
		frmNewForm.getToolBarManager().update(true);
	}
	
	/**
	 * Método para ser chamado sempre que a tabela precisar de atualização.
	 */
	private void atualizaTabela() {
		// setInput swaps in a fresh list from the view model; refresh then re-applies the filter
		// and the active sort to it.
		tvFuncionarios.setInput(viewModel.findAll());
		tvFuncionarios.refresh();
	}

	@Override
	public void setFocus() {
		// Every focus gain reloads from the view model, which is also how the table is first
		// filled, since createPartControl sets no input.
		atualizaTabela();
	}
}
