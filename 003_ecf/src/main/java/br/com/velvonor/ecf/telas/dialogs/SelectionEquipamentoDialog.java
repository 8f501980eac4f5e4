/*
 * Modal dialog for picking one or several Equipamento rows from a table with three sortable
 * columns: client, identification and description. The logged company's preference decides how the
 * filter field searches. When automatic search is on, typing updates the filter's searchText
 * through a delayed binding, which re-queries the service, and each key release refreshes the
 * viewer so its filter narrows the rows. When it is off, only Enter runs the query. The table also
 * reloads from the service whenever it gains focus, and okPressed stores the selection for callers
 * to read through the getters after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.EquipamentoService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.telas.filtros.EquipamentoFilter;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelectionEquipamentoDialog extends VelvonorDialog {
	/**
	 * Set by okPressed only in single-selection mode; it stays null when no row was selected.
	 */
	private Equipamento equipamentoSelecionado;
	/**
	 * When non-null, it is passed to every service query to restrict the results; the constructor
	 * taking a boolean leaves it null.
	 */
	private ClienteFornecedor clienteFornecedor;
	/**
	 * Set by okPressed only in multi-selection mode, from the viewer selection list.
	 */
	private List<Equipamento> equipamentoSelecionados;
	/**
	 * Added to the viewer as its filter and also observed by the searchText binding, so one
	 * instance drives both the client-side and the server-side search.
	 */
	private EquipamentoFilter filtro = new EquipamentoFilter();
	private EquipamentoService equipamentoService;
	/**
	 * The current viewer input, replaced by each service query.
	 */
	private List<Equipamento> equipamentos;
	private TableViewer tvEquipamentos;
	private boolean multiSelection = false;

	/**
	 * Create the dialog.
	 */
	public SelectionEquipamentoDialog() {
		// A null list gives the ArrayContentProvider no elements, so the table starts empty until
		// a search or a focus reload fills it.
		this(null, null);
	}

	/**
	 * Create the dialog.
	 * @param equipamentos
	 * @param clienteFornecedor 
	 */
	public SelectionEquipamentoDialog(List<Equipamento> equipamentos, ClienteFornecedor clienteFornecedor) {
		// Copies the style flags of the application's modal shell so this dialog opens with the
		// same modality.
		setShellStyle(ShellHelper.getModalShell().getStyle());

		equipamentoService = new EquipamentoService();
		this.equipamentos = equipamentos;
		this.clienteFornecedor = clienteFornecedor;
	}
	
	public SelectionEquipamentoDialog(List<Equipamento> equipamentos, boolean multiSelection) {
		setShellStyle(ShellHelper.getModalShell().getStyle());

		equipamentoService = new EquipamentoService();
		this.equipamentos = equipamentos;
		this.multiSelection = multiSelection;
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Eight grid columns: the filter spans seven and the table spans all eight on the next
		// row.
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;
		
		Text txtFiltro = new Text(container, SWT.BORDER);
		// Enter triggers a server search when isBuscaAutomaticaEquipamentosAoDigitar is off,
		// matching the hint set below.
		txtFiltro.addTraverseListener(e -> {
			if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaEquipamentosAoDigitar() && e.detail == SWT.TRAVERSE_RETURN) {
		    	if(clienteFornecedor != null) {
		    		equipamentos = equipamentoService.findAllFilterForSelectioDialog(txtFiltro.getText(), clienteFornecedor);
		    	} else {
		    		equipamentos = equipamentoService.findAllFilterForSelectioDialog(txtFiltro.getText(), null);
		    	}

				// The input is replaced and then refreshed so the viewer filter is applied again
				// to the new rows.
				tvEquipamentos.setInput(equipamentos);
				tvEquipamentos.refresh();
			}
		});
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));	
		// The binding's listener uses tvEquipamentos, which is created further down; this works
		// because the listener fires only after the user types, and the table exists by then.
		bindFiltro(filtro, txtFiltro);

		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaEquipamentosAoDigitar())
			txtFiltro.setMessage("Insira os dados do equipamento e pressione enter");

		// Only in automatic mode: Arrow Down moves focus to the table, which triggers its focus
		// reload, and the text is copied into the filter so the refresh narrows the rows already
		// loaded.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaEquipamentosAoDigitar()) {
					if (e.keyCode == SWT.ARROW_DOWN)
						tvEquipamentos.getControl().setFocus();

					filtro.setSearchText(txtFiltro.getText());
					tvEquipamentos.refresh();
				}
			}
		});

		// multiSelection is read only here, so it must be set before the dialog area is created;
		// SWT.MULTI is what allows okPressed to collect several rows.
		tvEquipamentos = new TableViewer(container, SWT.FULL_SELECTION | SWT.BORDER | (multiSelection ? SWT.MULTI : 64));
		tvEquipamentos.setContentProvider(ArrayContentProvider.getInstance());
		Table tableEquipamentos = tvEquipamentos.getTable();
		tableEquipamentos.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
					// A double-click confirms the selected row through the same path as the OK
					// button.
					okPressed();
			}
		});
		tableEquipamentos.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
					// Each time the table gains focus, the service query runs again with the
					// current filter text and client, so the rows always match the latest text.
					recarregarTabela(txtFiltro);
			}
		});
		tableEquipamentos.setLinesVisible(true);
		tableEquipamentos.setHeaderVisible(true);
		tableEquipamentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		tvEquipamentos.addFilter(filtro);

		TableViewerColumn tvcCliente = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		new TableViewerColumnSorter(tvcCliente) {
			@Override
			protected Object getValue(Object o) {
				// An Equipamento without a client sorts as an empty name, matching the empty cell
				// shown by the label provider below.
				if (((Equipamento) o).getClienteFornecedor() == null)
					return "";
				return ((Equipamento) o).getClienteFornecedor().getNomeFantasia();
			}
		};
		
		// Returns null for an equipment without a client, so the cell stays blank.
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (((Equipamento) element).getClienteFornecedor() != null)
					return ((Equipamento) element).getClienteFornecedor().getNomeFantasia();
				return null;
			}
		});

		TableColumn tblclmnCliente = tvcCliente.getColumn();
		tblclmnCliente.setWidth(200);
		tblclmnCliente.setText("Cliente");
		
		TableViewerColumn tvcIdentificao = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		new TableViewerColumnSorter(tvcIdentificao) {
			@Override
			protected Object getValue(Object o) {
				return ((Equipamento) o).getIdentificacao();
			}
		};
		
		tvcIdentificao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Equipamento) element).getIdentificacao();
			}
		});

		TableColumn tblclmnIdentificacao = tvcIdentificao.getColumn();
		tblclmnIdentificacao.setWidth(200);
		tblclmnIdentificacao.setText("Identificação");
		

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((Equipamento) o).getDescricao();
			}
		};
		
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Equipamento) element).getDescricao();
			}
		});

		tblclmnDescricao.setWidth(200);
		tblclmnDescricao.setText("Descrição");

		// Starts with the list given to the constructor, which may be null and then shows no rows.
		tvEquipamentos.setInput(equipamentos);
		tvEquipamentos.refresh();
		txtFiltro.forceFocus();
		
		removeDefaultButtonOk();

		return container;
	}

	@Override
	protected void okPressed() {
		// With nothing selected, getFirstElement gives null in single mode and toList gives an
		// empty list in multi mode.
		IStructuredSelection sel = (IStructuredSelection)tvEquipamentos.getSelection();
		
		if(multiSelection) {
			equipamentoSelecionados = sel.toList();
		} else {
			equipamentoSelecionado = (Equipamento)sel.getFirstElement();
		}
		// The superclass is called only after the results are stored, so they are already set when
		// the dialog closes.
		super.okPressed();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(651, 450);
	}

	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Produtos");
		super.configureShell(newShell);
	}
	
	/**
	 * Repeats the Enter-key query: it uses the current text and the client (null when none was
	 * given) and swaps in the new input.
	 */
	private void recarregarTabela(Text txtFiltro) {
		if(clienteFornecedor != null) {
    		equipamentos = equipamentoService.findAllFilterForSelectioDialog(txtFiltro.getText(), clienteFornecedor);
    	} else {
    		equipamentos = equipamentoService.findAllFilterForSelectioDialog(txtFiltro.getText(), null);
    	}

		tvEquipamentos.setInput(equipamentos);
		tvEquipamentos.refresh();
	}
	
	/**
	 * Creates the binding only when automatic search is on. Text Modify events are delayed by 100
	 * ms, so typing "ab" quickly produces one update once typing pauses, and each update runs a
	 * service query.
	 */
	private void bindFiltro(EquipamentoFilter filter, Text txtFiltro) {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaEquipamentosAoDigitar()) {
			DataBindingContext ctx = new DataBindingContext();
			IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
			searchTextObservable.addValueChangeListener(event -> {
				if(clienteFornecedor != null) {
		    		equipamentos = equipamentoService.findAllFilterForSelectioDialog(txtFiltro.getText(), clienteFornecedor);
		    	} else {
		    		equipamentos = equipamentoService.findAllFilterForSelectioDialog(txtFiltro.getText(), null);
		    	}
				tvEquipamentos.setInput(equipamentos);
				tvEquipamentos.refresh();
				// Focus goes back to the filter so the user can keep typing after the table
				// reloads.
				txtFiltro.forceFocus();
				
			});
			// Binds from the widget to the filter's searchText; the null strategies use the
			// binding's default update behaviour.
			ctx.bindValue((IObservableValue) WidgetProperties.text(SWT.Modify).observeDelayed(100, txtFiltro), searchTextObservable, null, null);
		}
	}
	
	@Override
	public String getTitleDialog() {
		return "Busca de Equipamentos";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um equipamento ou filtre pelo código ou nome";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("ordemServico/equipament-32.png");
	}

	/**
	 * The result in single-selection mode, read after open returns.
	 */
	public Equipamento getEquipamentoSelecionado() {
		return equipamentoSelecionado;
	}

	public void setEquipamentoSelecionado(Equipamento equipamentoSelecionado) {
		this.equipamentoSelecionado = equipamentoSelecionado;
	}

	/**
	 * The result in multi-selection mode; it is null unless OK was pressed with multiSelection
	 * set.
	 */
	public List<Equipamento> getEquipamentoSelecionados() {
		return equipamentoSelecionados;
	}

	public void setEquipamentoSelecionados(List<Equipamento> equipamentoSelecionados) {
		this.equipamentoSelecionados = equipamentoSelecionados;
	}

	public EquipamentoFilter getFiltro() {
		return filtro;
	}

	public void setFiltro(EquipamentoFilter filtro) {
		this.filtro = filtro;
	}

	public EquipamentoService getEquipamentoService() {
		return equipamentoService;
	}

	public void setEquipamentoService(EquipamentoService equipamentoService) {
		this.equipamentoService = equipamentoService;
	}

	public TableViewer getTvEquipamentos() {
		return tvEquipamentos;
	}

	public void setTvEquipamentos(TableViewer tvEquipamentos) {
		this.tvEquipamentos = tvEquipamentos;
	}

	public boolean isMultiSelection() {
		return multiSelection;
	}

	/**
	 * Has an effect only before createDialogArea, because the table style is fixed when the table
	 * is built.
	 */
	public void setMultiSelection(boolean multiSelection) {
		this.multiSelection = multiSelection;
	}
}
