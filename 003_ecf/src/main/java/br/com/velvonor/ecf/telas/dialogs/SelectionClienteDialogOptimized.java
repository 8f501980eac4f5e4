/*
 * Lets the user pick a client or supplier from a table of summary rows: each row is an Object[]
 * returned by ClienteFornecedorService.findAllOptimized for the cadastro type, employee and
 * blocked-only flag given at construction. Typing in the filter box feeds
 * FornecedorFilterOptimized's searchText through data binding after a 500 ms pause. Each change
 * re-runs buscarClientes, which queries the service again and then drops rows the logged-in role
 * may not view. OK or a double-click loads the full ClienteFornecedor by the code in column 0,
 * while the add button can instead create a new record in ClienteFornecedorDialog and close.
 * Callers read the outcome from getClienteFornecedor.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.filtros.FornecedorFilterOptimized;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelectionClienteDialogOptimized extends VelvonorDialog {
	private ClienteFornecedorService service = new ClienteFornecedorService();
	private Text txtFiltro;
	private ClienteFornecedor clienteSelecionado;
	private FornecedorFilterOptimized filtro = new FornecedorFilterOptimized();
	/**
	 * Current rows, replaced on each buscarClientes call; in each Object[] index 0 is the code, 1
	 * the name, 3 the CPF/CNPJ, 5 the phone, 6 the type code compared with "CF", "C" or "F", and 7
	 * to 10 feed the address, number and city/state columns.
	 */
	private List<Object> clientes;
	/**
	 * Only changes the table style; okPressed still reads just the first selected row.
	 */
	private boolean multiSelection = false;
	private TableViewer tvClientes;
	/**
	 * Passed to ClienteFornecedorDialog by the add button; nothing in this class sets it to true.
	 */
	private boolean fornecedorVale = false;
	private String tipoCadastro;
	private Funcionario funcionario;
	private boolean somenteBloqueados;

	/**
	 * Takes the modal shell's style; the four-argument constructor keeps the inherited shell style
	 * instead.
	 */
	public SelectionClienteDialogOptimized(String tipoCadastro, Funcionario funcionario, boolean somenteBloqueados) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.tipoCadastro = tipoCadastro;
		this.funcionario = funcionario;
		this.somenteBloqueados = somenteBloqueados;
	}

	public SelectionClienteDialogOptimized(String tipoCadastro, Funcionario funcionario, boolean somenteBloqueados,
			boolean multiSelection) {
		this.multiSelection = multiSelection;
		this.tipoCadastro = tipoCadastro;
		this.funcionario = funcionario;
		this.somenteBloqueados = somenteBloqueados;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Eight columns: the filter text spans seven and the add button takes the last, so the
		// table below spans all eight on its own row.
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;

		txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		txtFiltro.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(final KeyEvent e) {
				// Arrow down moves focus into the table, where the preselected first row lets the
				// user step through results from the keyboard.
				if (e.keyCode == SWT.ARROW_DOWN) {
					tvClientes.getControl().setFocus();
				}
			}
		});
		bindFiltroQuery(txtFiltro);
		Button btnNewCliente = new Button(container, SWT.NONE);
		btnNewCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedorDialog dialog = new ClienteFornecedorDialog(fornecedorVale);
				if (dialog.open() == Window.OK) {
					// A newly created record becomes the result directly, and close() skips
					// okPressed, so no table row is looked up.
					clienteSelecionado = dialog.getClienteFornecedor();
					close();
				}
			}
		});
		btnNewCliente.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		// Creating records needs the role's client/supplier permission; what the role may view is
		// checked separately in buscarClientes.
		btnNewCliente.setEnabled(possuiPapelClienteFornecedor());

		tvClientes = new TableViewer(container, SWT.FULL_SELECTION | SWT.BORDER
				| (multiSelection ? SWT.MULTI : 64));
		tvClientes.setContentProvider(ArrayContentProvider.getInstance());
		Table tableClientes = tvClientes.getTable();
		tableClientes.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click goes through okPressed, so with nothing selected the dialog stays
				// open.
				okPressed();
			}
		});
		tableClientes.setLinesVisible(true);
		tableClientes.setHeaderVisible(true);
		tableClientes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		// The same filtro instance is both a viewer filter and the model that bindFiltroQuery
		// binds the search text to.
		tvClientes.addFilter(filtro);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvClientes, SWT.NONE);
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		new TableViewerColumnSorter(tvcCodigo) {

			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[0] != null)
					return obj[0].toString();
				return "";
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[0] != null)
					return obj[0].toString();
				return "";
			}
		});
		tblclmnCdigo.setWidth(46);
		tblclmnCdigo.setText("Cód.");

		TableViewerColumn tvcNome = new TableViewerColumn(tvClientes, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {

			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[1] != null)
					return obj[1].toString();
				return "";
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null)
					return obj[1].toString();
				return "";
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(230);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvClientes, SWT.NONE);
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[3] != null)
					return FormatterHelper.formatarCpfCnpj(obj[3].toString());
				return "";
			}
		});
		TableColumn tblclmnCpfCnpj = tvcCpfCnpj.getColumn();
		tblclmnCpfCnpj.setWidth(125);
		tblclmnCpfCnpj.setText("CPF/CNPJ");

		TableViewerColumn tvcTelefone = new TableViewerColumn(tvClientes, SWT.NONE);
		tvcTelefone.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[5] != null)
					return FormatterHelper.formatarTelefone(obj[5].toString());
				return "";
			}
		});
		TableColumn tblclmnTelefone = tvcTelefone.getColumn();
		tblclmnTelefone.setWidth(95);
		tblclmnTelefone.setText("Celular");

		TableViewerColumn tvcCidade = new TableViewerColumn(tvClientes, SWT.NONE);
		tvcCidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// City and state show only when both are present, as "city - UF"; if either is
				// null the cell is blank.
				if (obj[9] != null && obj[10] != null)
					return obj[9].toString() + " - " + obj[10].toString();
				return "";
			}
		});
		TableColumn tblclmnCidade = tvcCidade.getColumn();
		tblclmnCidade.setWidth(100);
		tblclmnCidade.setText("Cidade/UF");

		TableViewerColumn tvcEndereco = new TableViewerColumn(tvClientes, SWT.NONE);
		tvcEndereco.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// The street shows only if the number in index 8 is also present, so a row with a
				// street but a null number has an empty address; the number column below uses the
				// same test.
				if (obj[7] != null && obj[8] != null)
					return obj[7].toString();
				return "";
			}
		});
		TableColumn tblclmnEndereco = tvcEndereco.getColumn();
		tblclmnEndereco.setWidth(230);
		tblclmnEndereco.setText("Endereço");

		TableViewerColumn tvcEnderecoNumero = new TableViewerColumn(tvClientes, SWT.NONE);
		tvcEnderecoNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[7] != null && obj[8] != null)
					return obj[8].toString();
				return "";
			}
		});
		TableColumn tblclmnEnderecoNumero = tvcEnderecoNumero.getColumn();
		tblclmnEnderecoNumero.setWidth(60);
		tblclmnEnderecoNumero.setText("Número");
		// Initial load with no search text; it must come after the table is built because
		// buscarClientes writes to tvClientes.
		buscarClientes(null);
		txtFiltro.forceFocus();
		return container;
	}

	public void buscarClientes(String searchString) {
		clientes = service.findAllOptimized(tipoCadastro, funcionario, searchString, somenteBloqueados);
		// Rows from the service are already narrowed by searchString; a role without the
		// see-everything permission then keeps a row only if its type code in index 6 matches a
		// type it may view. Example: a role with only the clients permission keeps "C" rows and
		// drops "CF" and "F". Index 6 must be non-null here because toString is called on it.
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoVisualizarTudoClientesFornecedores()) {
			clientes = clientes.stream()
					.filter(cliente -> (UsuarioHelper.getPapelUsuarioLogado()
							.isPermissaoVisualizarClientesFornecedores() && ((Object[]) cliente)[6].toString().equals("CF"))
							|| (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVisualizarClientes()
									&& ((Object[]) cliente)[6].toString().equals("C"))
							|| (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVisualizarFornecedores()
									&& ((Object[]) cliente)[6].toString().equals("F")))
					.collect(Collectors.toList());
		}
		tvClientes.setInput(clientes);
		tvClientes.refresh();
		// Preselects the first row as the viewer shows it, so OK works without a click; an empty
		// result leaves nothing selected.
		if (!clientes.isEmpty())
			tvClientes.setSelection(new StructuredSelection(tvClientes.getElementAt(0)));
	}

	public boolean possuiPapelClienteFornecedor() {
		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoClienteFornecedor();
	}

	/**
	 * Needs a selected row whose column 0 parses as a long. With no selection the dialog stays
	 * open, and a non-numeric code throws NumberFormatException.
	 */
	@Override
	protected void okPressed() {
		IStructuredSelection sel = (IStructuredSelection) tvClientes.getSelection();
		Object[] obj = (Object[]) sel.getFirstElement();
		if (obj == null)
			return;
		// Rows carry only summary columns, so the full entity is loaded by its code before the
		// dialog closes with OK.
		clienteSelecionado = new ClienteFornecedorService().find(Long.parseLong(obj[0].toString()));
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(630, 530);
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteSelecionado;
	}

	@Override
	public String getTitleDialog() {
		return "Busca de Clientes/Fornecedores";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um cliente ou filtre pelo código ou nome";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("fornecedor/fornecedor32.png");
	}

	private void bindFiltroQuery(Text txtFiltro) {
		// searchText on the filter is the model side of the binding; the listener reacts to its
		// changes, not to raw key events.
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filtro);

		searchTextObservable.addValueChangeListener(event -> {
			// Each change re-queries the service with the box's current text lowercased and
			// normalized, rather than only re-filtering the loaded rows.
			buscarClientes(FormatterHelper.normalizarString(txtFiltro.getText().toLowerCase()));
		});

		DataBindingContext ctx = new DataBindingContext();
		// observeDelayed(500) passes the text on only after typing pauses for 500 ms, so a quickly
		// typed word triggers one query instead of one per key.
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro), searchTextObservable);
	}

}
