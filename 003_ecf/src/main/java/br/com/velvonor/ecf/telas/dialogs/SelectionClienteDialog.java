/*
 * Modal dialog that lets the user pick one client/supplier, or several when built with
 * multiSelection, from a sortable table narrowed by a text filter. The list passed to the
 * constructor becomes the table input. Each key released in the filter box updates the
 * FornecedorFilter, refreshes the viewer and selects the first visible row. Pressing OK or
 * double-clicking a row copies the current selection into either clienteSelecionado or
 * clientesSelecionados, which callers read through the getters after open() returns. The add
 * button opens a ClienteFornecedorDialog and, on OK, reloads every record from
 * ClienteFornecedorService.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.filtros.FornecedorFilter;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelectionClienteDialog extends VelvonorDialog {
	private Text txtFiltro;
	/**
	 * Filled by okPressed only in single-selection mode; stays null otherwise or when nothing is
	 * selected.
	 */
	private ClienteFornecedor clienteSelecionado;
	/**
	 * Filled by okPressed only in multi-selection mode, replacing any list given to the setter.
	 */
	private List<ClienteFornecedor> clientesSelecionados;
	private FornecedorFilter filtro = new FornecedorFilter();
	/**
	 * Initial table input; may be null, in which case the table starts empty and no row is
	 * preselected.
	 */
	private List<ClienteFornecedor> clientes;
	/**
	 * Chosen at construction, because it is read in createDialogArea to pick the table style and
	 * in okPressed to pick which result field is filled.
	 */
	private boolean multiSelection = false;
	private TableViewer tvClientes;

	/**
	 * Create the dialog.
	 */
	public SelectionClienteDialog() {
		// Only this constructor applies the modal shell style; the other two keep the style
		// inherited from VelvonorDialog.
		this(null);
		setShellStyle(ShellHelper.getModalShell().getStyle());
	}
	
	public SelectionClienteDialog(List<ClienteFornecedor> clientes) {
		this.clientes = clientes;
	}
	
	public SelectionClienteDialog(List<ClienteFornecedor> clientes, boolean multiSelection) {
		this.clientes = clientes;
		this.multiSelection = multiSelection;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Eight grid columns: the filter text spans seven and the add button takes the eighth, so
		// the table, spanning all eight, starts on the next row.
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;

		txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Arrow-down moves focus into the table, but the filter is still reapplied below
				// on the same key release.
				if (e.keyCode == SWT.ARROW_DOWN) {
					tvClientes.getControl().setFocus();
				}
				// The text is lowercased and then normalized before it is handed to the filter, so
				// the match ignores case.
				filtro.setSearchText(FormatterHelper.normalizarString(txtFiltro.getText().toLowerCase()));
				tvClientes.refresh();
				// Reselects the first visible row after each refilter so OK takes the top match.
				// The null check covers a filter that hides every row.
				if(tvClientes.getElementAt(0) != null){
					tvClientes.setSelection(new StructuredSelection(tvClientes.getElementAt(0)));
				}
			}
		});
		// Replaces the instance built at the field declaration; the listeners read the field when
		// they run, so they use this instance, the one registered on the viewer below.
		filtro = new FornecedorFilter();

		Button btnNewCliente = new Button(container, SWT.NONE);
		btnNewCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedorDialog dialog = new ClienteFornecedorDialog();
				if (dialog.open() == OK) {
					// The input becomes the full list from the service rather than the list given
					// to the constructor; the text filter still applies after the refresh.
					tvClientes.setInput(new ClienteFornecedorService().findAll());
					tvClientes.refresh();
				}
			}
		});
		btnNewCliente.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		// With multiSelection the table gets SWT.MULTI. Otherwise it gets SWT.WRAP without MULTI,
		// so only one row can be selected.
		tvClientes = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : SWT.WRAP));
		tvClientes.addFilter(filtro);
		tvClientes.setContentProvider(ArrayContentProvider.getInstance());
		Table tableClientes = tvClientes.getTable();
		tableClientes.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click confirms the dialog with whatever row is selected, exactly as the
				// OK button does.
				okPressed();
			}
		});
		tableClientes.setLinesVisible(true);
		tableClientes.setHeaderVisible(true);
		tableClientes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		tvClientes.addFilter(filtro);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvClientes, SWT.NONE);
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		// The sorter's getValue supplies the key it compares when this column is sorted, here the
		// id.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((ClienteFornecedor) o).getId();
			}
		};

		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ClienteFornecedor) element).getId().toString();
			}

			@Override
			public Color getForeground(Object element) {
				return getCorClienteFornecedor((ClienteFornecedor) element);
			}
		});

		tblclmnCdigo.setWidth(46);
		tblclmnCdigo.setText("Cód.");

		TableViewerColumn tvcNome = new TableViewerColumn(tvClientes, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected Object getValue(Object o) {
				return ((ClienteFornecedor) o).getNome();
			}
		};

		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ClienteFornecedor) element).getNome();
			}

			@Override
			public Color getForeground(Object element) {
				return getCorClienteFornecedor((ClienteFornecedor) element);
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(230);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvClientes, SWT.NONE);
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarCpfCnpj(((ClienteFornecedor) element).getCpfCnpj());
			}

			@Override
			public Color getForeground(Object element) {
				return getCorClienteFornecedor((ClienteFornecedor) element);
			}
		});
		TableColumn tblclmnCpfCnpj = tvcCpfCnpj.getColumn();
		tblclmnCpfCnpj.setWidth(125);
		tblclmnCpfCnpj.setText("CPF/CNPJ");

		TableViewerColumn tvcTelefone = new TableViewerColumn(tvClientes, SWT.NONE);
		tvcTelefone.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows an empty cell when there is no mobile number instead of passing null to
				// the formatter.
				return ((ClienteFornecedor) element).getCelular() != null ? FormatterHelper.formatarTelefone(((ClienteFornecedor) element).getCelular()) : "";
			}
		});
		TableColumn tblclmnTelefone = tvcTelefone.getColumn();
		tblclmnTelefone.setWidth(125);
		tblclmnTelefone.setText("Celular");

		TableViewerColumn tvcCidade = new TableViewerColumn(tvClientes, SWT.NONE);
		tvcCidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (((ClienteFornecedor) element).getMunicipio() != null) {
					return ((ClienteFornecedor) element).getMunicipio().getMunicipioSiglaEstado();
				} else {
					return "";
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				return getCorClienteFornecedor((ClienteFornecedor) element);
			}
		});
		TableColumn tblclmnCidade = tvcCidade.getColumn();
		tblclmnCidade.setWidth(100);
		tblclmnCidade.setText("Cidade/UF");

		TableViewerColumn tvcEndereco = new TableViewerColumn(tvClientes, SWT.NONE);
		tvcEndereco.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (((ClienteFornecedor) element).getEndereco() != null) {
					return ((ClienteFornecedor) element).getEndereco();
				} else {
					return "";
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				return getCorClienteFornecedor((ClienteFornecedor) element);
			}
		});
		TableColumn tblclmnEndereco = tvcEndereco.getColumn();
		tblclmnEndereco.setWidth(230);
		tblclmnEndereco.setText("Endereço");

		TableViewerColumn tvcEnderecoNumero = new TableViewerColumn(tvClientes, SWT.NONE);
		tvcEnderecoNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The number is shown only when an address is present; without one the cell is
				// empty.
				if (((ClienteFornecedor) element).getEndereco() != null) {
					return ((ClienteFornecedor) element).getNumero();
				} else {
					return "";
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				return getCorClienteFornecedor((ClienteFornecedor) element);
			}
		});
		TableColumn tblclmnEnderecoNumero = tvcEnderecoNumero.getColumn();
		tblclmnEnderecoNumero.setWidth(60);
		tblclmnEnderecoNumero.setText("Número");

		tvClientes.setInput(clientes);
		tvClientes.refresh();
		// Preselects the first row so OK can be pressed right away; the guard skips it for a null
		// or empty list.
		if(clientes != null && !clientes.isEmpty()){
			tvClientes.setSelection(new StructuredSelection(tvClientes.getElementAt(0)));
		}
		// Puts keyboard focus in the filter box so the user can start typing at once.
		txtFiltro.forceFocus();
		
		return container;
	}

	@Override
	protected void okPressed() {
		// In single mode getFirstElement returns null on an empty selection, so
		// getClienteFornecedor can return null even after OK.
		IStructuredSelection sel = (IStructuredSelection) tvClientes.getSelection();
		if (multiSelection)
			clientesSelecionados = sel.toList();
		else
			clienteSelecionado = (ClienteFornecedor) sel.getFirstElement();
		// Called after the result fields are set, so they are in place before the dialog closes
		// with the OK code.
		super.okPressed();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(630, 530);
	}


	public ClienteFornecedor getClienteFornecedor() {
		return clienteSelecionado;
	}

	public List<ClienteFornecedor> getClientesFornecedoresSelecionados() {
		return clientesSelecionados;
	}

	/**
	 * Lets a caller preset the multi-selection result; confirming in multi mode overwrites it.
	 */
	public void setClientesFornecedoresSelecionados(List<ClienteFornecedor> clientesFornecedoresSelecionados) {
		this.clientesSelecionados = clientesFornecedoresSelecionados;
	}
	
	/**
	 * Rows of clients with a financial block are drawn in red, all others in black; every column
	 * except the mobile number uses this colour.
	 */
	private Color getCorClienteFornecedor(ClienteFornecedor cliFor) {
		if (cliFor.isBloqueioFinanceiro())
			return SWTResourceManager.getColor(SWT.COLOR_RED);
		return SWTResourceManager.getColor(SWT.COLOR_BLACK);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de Clientes/Fornecedores";
	}

	@Override
	public String getMessageDialog() {
		// Prompt shown in the dialog header; the search itself is done by FornecedorFilter with
		// the text typed in the filter box.
		return "Selecione um cliente ou filtre pelo código ou nome";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("fornecedor/fornecedor32.png");
	}
}
