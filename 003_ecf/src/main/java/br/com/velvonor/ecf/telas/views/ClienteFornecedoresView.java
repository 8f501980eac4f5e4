/*
 * Workbench view that lists customers and suppliers in a filterable, sortable table and offers
 * editing, credit, purchases report, dashboard, deactivation, salesperson and financial-block
 * actions on the selected row. Rows are Object[] arrays from the view model's findAllOptimized,
 * read by fixed index: 0 id, 1 trade name, 2 legal name, 3 CPF/CNPJ, 4 phone, 5 mobile, 6 type
 * code, 7 and 8 address parts, 9 and 10 municipality parts, 11 block flag, 12 contact. The type
 * chosen through permission-gated radio buttons is kept in the tipo field. Together with the
 * search text and the blocked-only checkbox it drives reloads through buscarPorTipo, which queries
 * in a background job and hands the result to the table on the UI thread. Every row action looks
 * the entity up again by the id in column 0 through the view model before acting on it.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.AbrirDashboardClienteCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowVendasPorClienteCommand;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.VelvonorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ClienteFornecedorDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.filtros.FornecedorFilterOptimized;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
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
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ClienteFornecedoresView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.view.fornecedoresViews";
	/**
	 * Shared toolkit that creates and adapts the form's widgets so they take the forms look; it is
	 * bound to the default display when the view object is constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
		
	private Action acaoAtualizar;
	private Action acaoAdicionarFornecedor;
	private Action acaoAbrirDashboard;
	private Text txtFiltro;
	private TableViewer tvFornecedores;
	private MenuItem mntmCreditoCliente;
	private MenuItem mntmDesativarCliente;
	private MenuItem mntmVisualizarCompras;
	private MenuItem mntmAlterarVendedor;
	private ClienteFornecedorViewModel viewModel;
	private Button btnTodos;
	private Button btnCliente;
	private Button btnFornecedor;
	private Button btnClienteFornecedor;
	/**
	 * Viewer filter installed on the table. Its searchText property is also the model side of the
	 * delayed text binding, and each change to that property starts a new query.
	 */
	private FornecedorFilterOptimized filtro = new FornecedorFilterOptimized();
	/**
	 * Rows of the last query, each an Object[] read by index. The whole list is replaced by each
	 * query and is assigned on the job thread before the UI thread hands it to the table.
	 */
	private List<Object> clientes;
	/**
	 * Type code for the query: empty for all, CF, C or F. Empty or null is sent to
	 * findAllOptimized as a null type argument.
	 */
	private String tipo;
	private Button btnMostrarApenasClientes;

	public ClienteFornecedoresView() {
		// Actions are built here, before createPartControl, because that method adds them to the
		// form toolbar; they use the table and view model only when run, so creating the view
		// model afterwards is fine.
		createActions();
		viewModel = new ClienteFornecedorViewModel();
	}

	private void createActions() {
		// Atualizar is also the reload entry point that the credit, deactivation, block and focus
		// handlers call through run().
		acaoAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				buscarPorTipo();
			}
		};
		acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		// Creates a new record through the dialog and saves it only when the dialog closes with
		// OK; cancelling discards it.
		acaoAdicionarFornecedor = new Action("Adicionar (CTRL+ALT+C)") {
			@Override
			public void run() {
				final ClienteFornecedorDialog dialog = new ClienteFornecedorDialog();
				if (dialog.open() == Dialog.OK) {
					final ClienteFornecedorService service = new ClienteFornecedorService();
					service.salvar(dialog.getClienteFornecedor());
				}
			}
		};
		acaoAdicionarFornecedor.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
		
		acaoAbrirDashboard = new Action("Dashboard") {
			@Override
			public void run() {
				// When the selection yields null the dashboard command runs with no client set;
				// otherwise the id text in column 0 is parsed as a long and the entity is reloaded
				// through the view model.
				final Object[] obj =  (Object[]) SelectionHelper.getObject(tvFornecedores.getSelection());
				ClienteFornecedor cliForSelecionado = obj == null ? null : viewModel.find(Long.parseLong(obj[0].toString()));
				AbrirDashboardClienteCommand dashCommand = new AbrirDashboardClienteCommand();
				if (cliForSelecionado != null) {
					dashCommand.setCliente(cliForSelecionado);
				}				
				dashCommand.executeCommand();				
			}
		};
		acaoAbrirDashboard.setImageDescriptor(ResourceManager.getPluginImageDescriptor("fornecedor/dashboardCliente16.png"));
	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Form formClienteFornecedor = formToolkit.createForm(parent);
		formClienteFornecedor.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor32.png"));
		formToolkit.paintBordersFor(formClienteFornecedor);
		formClienteFornecedor.setText("Clientes/Fornecedores");
		// Five columns: search label, search field, type group, blocked-only checkbox and the
		// right-aligned shortcut hint share the first row, and the table composite spans all five
		// below them.
		formClienteFornecedor.getBody().setLayout(new GridLayout(5, false));
		
		Label lblBuscar = formToolkit.createLabel(formClienteFornecedor.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtFiltro = formToolkit.createText(formClienteFornecedor.getBody(), "", SWT.SEARCH);
		txtFiltro.setMessage("Filtro...");
		txtFiltro.setText("");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);		
		// Binds the field text to the filter with a delay, so typing triggers queries without one
		// per keystroke.
		bindFiltroQuery(txtFiltro);
						
		Group grpTipo = new Group(formClienteFornecedor.getBody(), SWT.NONE);
		grpTipo.setText("Tipo");
		grpTipo.setLayout(new GridLayout(5, false));
		formToolkit.adapt(grpTipo);
		formToolkit.paintBordersFor(grpTipo);
		
		// Each radio button is created only when the logged user's role grants that scope, so
		// these fields can stay null; verificarPermissaoUsuario repeats the same checks before
		// touching any of them.
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVisualizarTudoClientesFornecedores()) {
			btnTodos = new Button(grpTipo, SWT.RADIO);
			btnTodos.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// SWT sends a selection event to both the radio being cleared and the one
					// being set, so only the newly selected button reloads. Clearing the input
					// first empties the table while the background query runs.
					if (btnTodos.getSelection()) {
						tvFornecedores.setInput(null);
						setTipo("");
						buscarPorTipo();
					}
				}
			});
			btnTodos.setSelection(true);
			btnTodos.setBounds(0, 10, 90, 16);
			formToolkit.adapt(btnTodos, true, true);
			btnTodos.setText("Todos");
		}
		
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVisualizarClientesFornecedores()) {
			btnClienteFornecedor = new Button(grpTipo, SWT.RADIO);
			btnClienteFornecedor.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (btnClienteFornecedor.getSelection()) {
						tvFornecedores.setInput(null);
						setTipo("CF");
						buscarPorTipo();
					}
				}
			});
			btnClienteFornecedor.setBounds(20, 10, 90, 16);
			formToolkit.adapt(btnClienteFornecedor, true, true);
			btnClienteFornecedor.setText("Cliente/Fornecedor");
		}
		
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVisualizarClientes()) {
			btnCliente = new Button(grpTipo, SWT.RADIO);
			btnCliente.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (btnCliente.getSelection()) {
						tvFornecedores.setInput(null);
						setTipo("C");		
						buscarPorTipo();
					}
				}
			});
			btnCliente.setBounds(20, 10, 90, 16);
			formToolkit.adapt(btnCliente, true, true);
			btnCliente.setText("Cliente");		
		}
		
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVisualizarFornecedores()) {
			btnFornecedor = new Button(grpTipo, SWT.RADIO);
			btnFornecedor.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (btnFornecedor.getSelection()) {
						tvFornecedores.setInput(null);
						setTipo("F");
						buscarPorTipo();
					}
				}
			});
			btnFornecedor.setBounds(42, 10, 90, 16);
			formToolkit.adapt(btnFornecedor, true, true);
			btnFornecedor.setText("Fornecedor");
			// Empty label that takes up a cell of the group's five-column grid.
			new Label(grpTipo, SWT.NONE);			
		}	
		
		btnMostrarApenasClientes = new Button(formClienteFornecedor.getBody(), SWT.CHECK);
		btnMostrarApenasClientes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggling the checkbox reloads at once, with the current type and search text,
				// through a query that runs on the UI thread.
				buscaClienteBloqueado();
			}
		});
		
		formToolkit.adapt(btnMostrarApenasClientes, true, true);
		btnMostrarApenasClientes.setText("Mostrar apenas clientes bloqueados");
		
		Label lblAtalho = new Label(formClienteFornecedor.getBody(), SWT.NONE);
		lblAtalho.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		lblAtalho.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(lblAtalho, true, true);
		lblAtalho.setText("Utilize o atalho CTRL+ALT+C para um novo cadastro ");
		
		Composite composite = new Composite(formClienteFornecedor.getBody(), SWT.NONE);
		// Spans all five body columns and takes the remaining vertical space. TableColumnLayout
		// requires the table to be the composite's only child.
		GridData gdComposite = new GridData(SWT.FILL, SWT.FILL, false, true, 5, 1);
		gdComposite.widthHint = 900;
		composite.setLayoutData(gdComposite);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);

		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);

		tvFornecedores = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		// Installed before any input is set, so every row set through setInput passes through it.
		tvFornecedores.addFilter(filtro);
		// Edits the double-clicked row: reloads the entity by the id in column 0, stops if it no
		// longer resolves, and saves whatever the dialog returns when it closes with OK.
		tvFornecedores.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				final Object[] obj =  (Object[]) SelectionHelper.getObject(event.getSelection());
				final ClienteFornecedor clifor = viewModel.find(Long.parseLong(obj[0].toString()));
				final ClienteFornecedorService service = new ClienteFornecedorService();
				if (clifor == null) {
					return;
				}
				final ClienteFornecedorDialog dialog = new ClienteFornecedorDialog(clifor);
				if (dialog.open() == Dialog.OK) {
					if (!dialog.getClienteFornecedor().equals(clifor)) {
						
					}					
					service.salvar(dialog.getClienteFornecedor());
				}
			}
		});
		tvFornecedores.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				final IStructuredSelection selecao = (IStructuredSelection) tvFornecedores.getSelection();
				// An empty selection leaves the purchases item in whatever state it already had.
				if (selecao.isEmpty()) {
					return;
				}
				final Object[] obj =  (Object[]) selecao.getFirstElement();
				// Column 6 holds the type code. A supplier-only row, f in any case, disables
				// Visualizar compras; any other code enables it, including a null, which
				// String.valueOf turns into the text null.
				mntmVisualizarCompras.setEnabled(String.valueOf(obj[6]).equalsIgnoreCase("f") ? false : true);
			}
		});
		final Table tablFornecedores = tvFornecedores.getTable();
		tablFornecedores.setToolTipText("Dê um duplo clique para editar");
		tablFornecedores.setHeaderVisible(true);
		tablFornecedores.setLinesVisible(true);
		formToolkit.paintBordersFor(tablFornecedores);
		
		final TableViewerColumn tvcId = new TableViewerColumn(tvFornecedores, SWT.NONE);
		// Sorts by numeric id so 9 comes before 10 instead of after it as text would; a null id
		// sorts as 0.
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj =  (Object[]) o;
				if (obj[0] != null) {
					return Long.parseLong(obj[0].toString());
				}
				return 0L;
			}
		};
		
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[0] != null) {
					return obj[0].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				final Object[] obj =  (Object[]) element;
				// Column 11 goes through Boolean.parseBoolean, so only the text true, in any case,
				// paints the row red; null or any other text keeps it black. Every column except
				// Tipo repeats this rule.
				if (obj[11] != null) {
					return getCorClienteFornecedor(Boolean.parseBoolean(obj[11].toString()));
				}
				return getCorClienteFornecedor(false);
			}
		});		
		TableColumn tblclmnId = tvcId.getColumn();
		// 50 pixels wide, resizable, with the platform trim added to the width; the other columns
		// follow the same pattern with their own widths.
		tclComposite.setColumnData(tblclmnId, new ColumnPixelData(50, true, true));
		tblclmnId.setText("ID");
		
		final TableViewerColumn tvcNomeFantasia = new TableViewerColumn(tvFornecedores, SWT.NONE);
		new TableViewerColumnSorter(tvcNomeFantasia) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj =  (Object[]) o;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		};
		tvcNomeFantasia.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[11] != null) {
					return getCorClienteFornecedor(Boolean.parseBoolean(obj[11].toString()));
				}
				return getCorClienteFornecedor(false);
			}
		});
		TableColumn tblclmnNomeFantasia = tvcNomeFantasia.getColumn();
		tclComposite.setColumnData(tblclmnNomeFantasia, new ColumnPixelData(220, true, true));
		tblclmnNomeFantasia.setText("Nome (fantasia)");
		
		final TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvFornecedores, SWT.NONE);
		new TableViewerColumnSorter(tvcRazaoSocial) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj =  (Object[]) o;
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
		};
		
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[11] != null) {
					return getCorClienteFornecedor(Boolean.parseBoolean(obj[11].toString()));
				}
				return getCorClienteFornecedor(false);
			}
		});		
		
		TableColumn tblclmnRazoSocial = tvcRazaoSocial.getColumn();
		tclComposite.setColumnData(tblclmnRazoSocial, new ColumnPixelData(188, true, true));
		tblclmnRazoSocial.setText("Razão social");
		
		// CPF/CNPJ, phone, mobile, contact and address get no sorter, so clicking their headers
		// does not reorder rows.
		final TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[3] != null) {
					// Formatting is delegated to FormatterHelper, and the sorters never see the
					// formatted text.
					return FormatterHelper.formatarCpfCnpj(obj[3].toString());
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[11] != null) {
					return getCorClienteFornecedor(Boolean.parseBoolean(obj[11].toString()));
				}
				return getCorClienteFornecedor(false);
			}
		});
		
		TableColumn tblcCpfCnpj = tvcCpfCnpj.getColumn();
		tclComposite.setColumnData(tblcCpfCnpj, new ColumnPixelData(120, true, true));
		tblcCpfCnpj.setText("CPF/CNPJ");
		
		final TableViewerColumn tvcTelefone = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcTelefone.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[4] != null) {
					return FormatterHelper.formatarTelefone(obj[4].toString());
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[11] != null) {
					return getCorClienteFornecedor(Boolean.parseBoolean(obj[11].toString()));
				}
				return getCorClienteFornecedor(false);
			}
		});
		TableColumn tblclmnTelefone = tvcTelefone.getColumn();
		tclComposite.setColumnData(tblclmnTelefone, new ColumnPixelData(95, true, true));
		tblclmnTelefone.setText("Telefone");
		
		final TableViewerColumn tvcCelular = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcCelular.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[5] != null) {
					return FormatterHelper.formatarTelefone(obj[5].toString());
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[11] != null) {
					return getCorClienteFornecedor(Boolean.parseBoolean(obj[11].toString()));
				}
				return getCorClienteFornecedor(false);
			}
		});
		TableColumn tblclmnCelular = tvcCelular.getColumn();
		tclComposite.setColumnData(tblclmnCelular, new ColumnPixelData(95, true, true));
		tblclmnCelular.setText("Celular");
		
		final TableViewerColumn tvcContato = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcContato.setLabelProvider(new ColumnLabelProvider() {			
			@Override
			public String getText(Object element) {
				final Object[] obj =  (Object[]) element;
				// Contact is read from index 12, after the block flag at 11, not next to the phone
				// columns.
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[11] != null) {
					return getCorClienteFornecedor(Boolean.parseBoolean(obj[11].toString()));
				}
				return getCorClienteFornecedor(false);
			}
		});
		
		TableColumn tblclmnContato = tvcContato.getColumn();
		tclComposite.setColumnData(tblclmnContato, new ColumnPixelData(95, true, true));
		tblclmnContato.setText("Contato");
		
		final TableViewerColumn tvcEndereco = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcEndereco.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj =  (Object[]) element;
				// The address is shown only when both parts are present, joined as first part,
				// comma, space, second part; if either part is null the cell is empty.
				if (obj[7] != null && obj[8] != null) {
					return new StringBuilder(obj[7].toString())
								.append(", ")
								.append(obj[8].toString()).toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[11] != null) {
					return getCorClienteFornecedor(Boolean.parseBoolean(obj[11].toString()));
				}
				return getCorClienteFornecedor(false);
			}
		});
		
		TableColumn tblclmnEndereco = tvcEndereco.getColumn();
		tblclmnEndereco.setText("Endereço");
		tclComposite.setColumnData(tblclmnEndereco, new ColumnPixelData(180, true, true));
		
		final TableViewerColumn tvcMunicipio = new TableViewerColumn(tvFornecedores, SWT.NONE);
		// Sorts on the same joined text the cell shows, so a row missing either part sorts as
		// empty text.
		new TableViewerColumnSorter(tvcMunicipio) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj =  (Object[]) o;
				if (obj[9] != null && obj[10] != null) {
					return new StringBuilder(obj[9].toString())
										.append(" - ")
										.append(obj[10].toString()).toString();
				}
				return "";
			}
		};
		tvcMunicipio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[9] != null && obj[10] != null) {
					return new StringBuilder(obj[9].toString())
										.append(" - ")
										.append(obj[10].toString()).toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[11] != null) {
					return getCorClienteFornecedor(Boolean.parseBoolean(obj[11].toString()));
				}
				return getCorClienteFornecedor(false);
			}
		});
		TableColumn tblclmnMunicipio = tvcMunicipio.getColumn();
		tblclmnMunicipio.setText("Município");
		tclComposite.setColumnData(tblclmnMunicipio, new ColumnPixelData(100, true, true));
				
		final TableViewerColumn tvcTipo = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj =  (Object[]) element;
				if (obj[6] != null) {
					// C maps to Cliente and F to Fornecedor by exact, case-sensitive match; any
					// other non-null code, such as CF, falls through to Cliente/Fornecedor. This
					// column has no getForeground, so blocked rows keep the default color here.
					return obj[6] != null && obj[6].toString().equals("C") ? "Cliente" : 
												obj[6].toString().equals("F") ? "Fornecedor" : "Cliente/Fornecedor";
				}
				return "";
			}
		});
		
		final TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setText("Tipo");
		tclComposite.setColumnData(tblclmnTipo, new ColumnPixelData(115, true, true));
		
		// Context menu of the table; each item reads the current selection when chosen and does
		// nothing when no row is selected.
		final Menu menu = new Menu(tablFornecedores);
		tablFornecedores.setMenu(menu);
		
		mntmCreditoCliente = new MenuItem(menu, SWT.NONE);
		mntmCreditoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both the default nature and the default group for vale/crédito must be set in
				// the company preferences; if either is missing an error notification is shown and
				// nothing else runs.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoValeCredito() == null || 
						PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoValeCredito() == null) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Não há parâmetros de natureza e grupo receita/despesa para lançamento de Vale/Crédito. Verifique as preferências do sistema!");
					return;
				}				
				// When CaixaHelper.abrirCaixa returns false for this prompt the credit is not
				// posted.
				if (!CaixaHelper.abrirCaixa("Seu caixa esta fechado. Abra o caixa para então lançar um novo crédito")) {
					return;
				}
				
				final Object[] obj =  (Object[]) SelectionHelper.getObject(tvFornecedores.getSelection());
				if (obj == null) {
					return;
				}
				final ClienteFornecedor cliForSelecionado = viewModel.find(Long.parseLong(obj[0].toString()));
				if (cliForSelecionado == null) {
					return;
				}
				
				// Posts an entry credit for the client with the kind Outros and a null third
				// argument. Only an OK status notifies and reloads; acaoAtualizar starts an
				// asynchronous query, so the refresh right after it redraws the rows still in
				// place until the job delivers the new list.
				if (new MovimentacaoCreditoEntradaViewModel().novaMovimentacaoEntradaCreditoCliente(cliForSelecionado, "Outros", null).isOK()) {
					NotifierHelper.notifySuccess("Crédito salvo com sucesso", "O lançamento de crédito para o cliente foi salvo com sucesso!");
					acaoAtualizar.run();
					tvFornecedores.refresh();
				}
			}
		});
		mntmCreditoCliente.setImage(ResourceManager.getPluginImage("financeiro/person_credit16.png"));
		mntmCreditoCliente.setText("Lançar crédito");

		mntmVisualizarCompras = new MenuItem(menu, SWT.NONE);
		mntmVisualizarCompras.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the purchases report for the selected row; the selection listener above
				// disables this item for supplier-only rows.
				final Object[] obj =  (Object[]) SelectionHelper.getObject(tvFornecedores.getSelection());
				if (obj == null) {
					return;
				}
				final ClienteFornecedor cliForSelecionado = viewModel.find(Long.parseLong(obj[0].toString()));
				if (cliForSelecionado == null) return;
				
				ShowVendasPorClienteCommand m = new ShowVendasPorClienteCommand();
				m.gerarRelatorio(cliForSelecionado);
			}
		});
		mntmVisualizarCompras.setImage(ResourceManager.getPluginImage("relatorio/report16.png"));
		mntmVisualizarCompras.setText("Visualizar compras");
		
		MenuItem mntmDashboard = new MenuItem(menu, SWT.NONE);
		mntmDashboard.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				final Object[] obj =  (Object[]) SelectionHelper.getObject(tvFornecedores.getSelection());
				if (obj == null) return;
				final ClienteFornecedor cliForSelecionado = viewModel.find(Long.parseLong(obj[0].toString()));
				
				if (cliForSelecionado != null) {
					AbrirDashboardClienteCommand dashCommand = new AbrirDashboardClienteCommand();
					dashCommand.setCliente(cliForSelecionado);
					dashCommand.executeCommand();
				}				
			}
		});
		mntmDashboard.setImage(ResourceManager.getPluginImage("fornecedor/dashboardCliente16.png"));
		mntmDashboard.setText("Dashboard");
		
		mntmDesativarCliente = new MenuItem(menu, SWT.NONE);
		mntmDesativarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Object[] obj =  (Object[]) SelectionHelper.getObject(tvFornecedores.getSelection());
				if (obj == null) return;
				final ClienteFornecedor cliForSelecionado = viewModel.find(Long.parseLong(obj[0].toString()));
				if (cliForSelecionado == null) return;
				// Only a Yes answer proceeds. The entity is set as the view model's current record
				// because excluirDesativarRegistro works on that record and takes no argument; the
				// list reloads only when it reports OK.
				if (MessageHelper.openQuestionYesNo(VelvonorService.getMensagemDesativarRegistro()) == IDialogConstants.YES_ID) {
					viewModel.setClienteFornecedor(cliForSelecionado);
					if (viewModel.excluirDesativarRegistro().isOK()) {
						NotifierHelper.notifySuccess("Desativado com sucesso", "O cliente/fornecedor foi desativado com sucesso");
						acaoAtualizar.run();						
					}						
				}
			}
		});
		mntmDesativarCliente.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
		mntmDesativarCliente.setText("Desativar cliente");
		
		mntmAlterarVendedor = new MenuItem(menu, SWT.NONE);
		mntmAlterarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Object[] obj =  (Object[]) SelectionHelper.getObject(tvFornecedores.getSelection());
				if (obj == null) return;
				final ClienteFornecedor cliFor = viewModel.find(Long.parseLong(obj[0].toString()));
				if (cliFor == null) return;
				// The entity is set as current and also passed explicitly; the list is not
				// reloaded after this action.
				viewModel.setClienteFornecedor(cliFor);
				viewModel.alterarVendedor(cliFor);				
			}
		});
		mntmAlterarVendedor.setImage(ImageEnum.ICONE_FUNCIONARIO_PEQUENO.getImage());
		mntmAlterarVendedor.setText("Alterar vendedor");
		
		final MenuItem mntmBloqueiodesbloqueioFinanceiro = new MenuItem(menu, SWT.NONE);
		mntmBloqueiodesbloqueioFinanceiro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Object[] obj =  (Object[]) SelectionHelper.getObject(tvFornecedores.getSelection());
				if (obj == null) return;
				final ClienteFornecedor cliFor = viewModel.find(Long.parseLong(obj[0].toString()));
				if (cliFor == null) return;
				
				// The password prompt appears only when the company preference asks for it, and
				// closing it with anything but OK aborts before the flag changes.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaBloquearParcelamentoCliente()) {
					final SolicitacaoSenhaDialog dialogSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.BLOQUEIO_PARCELAMENTO);
					if (dialogSenha.open() != Dialog.OK) {
						return;
					}
				}				
				// Flips the financial block, blocked to released or released to blocked, then
				// saves it as the view model's current record and reloads; the new flag reaches
				// column 11 and recolors the row.
				if (cliFor.isBloqueioFinanceiro()) {					
					cliFor.setBloqueioFinanceiro(false);
				} else {
					cliFor.setBloqueioFinanceiro(true);
				}
				viewModel.setClienteFornecedor(cliFor);
				viewModel.salvar();
				acaoAtualizar.run();
			}
		});
		mntmBloqueiodesbloqueioFinanceiro.setText("Bloqueio/Desbloqueio financeiro");
		mntmBloqueiodesbloqueioFinanceiro.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png"));
				
		// Added in this order, so the toolbar shows Dashboard, Adicionar, Atualizar; update(true)
		// rebuilds the toolbar so the new items appear.
		formClienteFornecedor.getToolBarManager().add(acaoAbrirDashboard);
		formClienteFornecedor.getToolBarManager().add(acaoAdicionarFornecedor);
		formClienteFornecedor.getToolBarManager().add(acaoAtualizar);
				
		formClienteFornecedor.getToolBarManager().update(true);		
		// The content provider accepts the List passed to setInput, and a null input, used by the
		// radio handlers, shows no rows.
		tvFornecedores.setContentProvider(ArrayContentProvider.getInstance());		
		
		// Runs after every radio button exists, to choose the initial type. It does not query; the
		// first load comes from setFocus.
		verificarPermissaoUsuario();
	}
		
	private void verificarPermissaoUsuario() {
		// Picks the broadest permitted scope in the order all, CF, C, F, touching only a button
		// whose creation passed the same check. setSelection sends no selection event, so tipo is
		// set here directly. With no permission tipo stays null and the queries send a null type.
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVisualizarTudoClientesFornecedores()) {
			btnTodos.setSelection(true);
			setTipo("");
		} else if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVisualizarClientesFornecedores()) {
			btnClienteFornecedor.setSelection(true);
			setTipo("CF");
		} else if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVisualizarClientes()) {
			btnCliente.setSelection(true);
			setTipo("C");
		} else if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVisualizarFornecedores()) {
			btnFornecedor.setSelection(true);
			setTipo("F");
		}
	}

	@Override
	public void setFocus() {
		// Deferred to a later turn of the UI thread's event loop; the disposed check covers a view
		// closed before the runnable executes. Each time the view receives focus the list reloads,
		// which is also how the first load happens.
		Display.getDefault().asyncExec(() -> {
			if (txtFiltro != null && !txtFiltro.isDisposed()) {
				txtFiltro.forceFocus();
				acaoAtualizar.run();
			}			
		});
	}
	
	private void buscarPorTipo() {
		// A fresh list replaces the previous result before the job is scheduled.
		clientes = Lists.newArrayList();
		// The checkbox state and search text are read here on the UI thread, since SWT widgets
		// cannot be read from the job thread; tipo, by contrast, is read from the field when the
		// job runs.
		final boolean apenasClientesBloqueados = btnMostrarApenasClientes.getSelection();
		// Empty text becomes null: typing ana sends ana, while clearing the field sends null.
		final String searchString = txtFiltro.getText().isEmpty() ? null : txtFiltro.getText();		
		final Job jobConsultaClientes = new Job("Buscando clientes...") {			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando clientes", IProgressMonitor.UNKNOWN);
				clientes.clear();
				// An empty or null tipo sends a null type; CF, C or F is passed through as is.
				if (StringUtils.isEmpty(tipo))
					clientes = viewModel.findAllOptimized(null, null, searchString, apenasClientesBloqueados);
				else
					clientes = viewModel.findAllOptimized(tipo, null, searchString, apenasClientesBloqueados);
				return Status.OK_STATUS;
			}
		};		
		// done is called off the UI thread, so the result is handed to the table through
		// asyncExec; the disposed check skips a view closed while the query ran.
		jobConsultaClientes.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (tvFornecedores == null || tvFornecedores.getTable().isDisposed()) return;
						tvFornecedores.setInput(clientes);
						tvFornecedores.refresh();
					}
				});				
			}
		});
		// Marks the job as user-initiated, so the Eclipse job framework may show its progress to
		// the user.
		jobConsultaClientes.setUser(true);
		jobConsultaClientes.schedule();
	}
	
	// Red for rows with a financial block, black otherwise
	private Color getCorClienteFornecedor(boolean bloqueioFinanceiro) {
		if (bloqueioFinanceiro) {
			return SWTResourceManager.getColor(SWT.COLOR_RED);
		}
		return SWTResourceManager.getColor(SWT.COLOR_BLACK);
	}

	private void setTipo(String tipo) {
		this.tipo = tipo;		
	}
	
	private void buscaClienteBloqueado() {
		// Same query as buscarPorTipo but run directly on the UI thread, which blocks it until the
		// view model returns. The two branches differ only in the last argument, which mirrors the
		// checkbox.
		if(btnMostrarApenasClientes.getSelection() == true) {
			clientes = viewModel.findAllOptimized(StringUtils.isEmpty(tipo) ? null : tipo, null, txtFiltro.getText().isEmpty() ? null : txtFiltro.getText(), true);
			tvFornecedores.setInput(clientes);
			tvFornecedores.refresh();
		}
		else {
		clientes = viewModel.findAllOptimized(StringUtils.isEmpty(tipo) ? null : tipo, null, txtFiltro.getText().isEmpty() ? null : txtFiltro.getText(), false);
		tvFornecedores.setInput(clientes);
		tvFornecedores.refresh();
		}
	}
	
	private void bindFiltroQuery(Text txtFiltro) {		
		// Observes the filter's searchText property; each value the binding writes into it fires
		// this listener, which reloads the list with the field's current text.
		final IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filtro);
		searchTextObservable.addValueChangeListener(event -> buscarPorTipo());
		
		// Binds the field text to the filter, delayed by 500 ms: typing a, an, ana within half a
		// second pushes only ana, so one query runs after the pause instead of three. Null
		// strategies mean default update behavior.
		new DataBindingContext().bindValue(
				WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro),
				searchTextObservable,
				null,
				null);
	}
}
