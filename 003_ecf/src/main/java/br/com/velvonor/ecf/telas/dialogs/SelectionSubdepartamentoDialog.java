/*
 * A picker for subdepartments that works in single or multi selection mode. The initial list comes
 * from the constructor and is shown as-is. Whenever the filter or the table gains focus,
 * recarregarTabela loads from SubdepartamentoService, restricted to the department when one was
 * given and falling back to all subdepartments. Typing in the filter goes through a delayed data
 * binding into SubdepartamentoFilter.searchText. Its change listener replaces the table input with
 * a service-side filtered query. okPressed stores either the single selected row or the whole
 * selection list, depending on the mode, for the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.SubdepartamentoEditorInput;
import br.com.velvonor.ecf.telas.filtros.SubdepartamentoFilter;

import java.util.List;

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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelectionSubdepartamentoDialog extends VelvonorDialog {
	
	private Subdepartamento subdepartamentoSelecionado;
	/**
	 * Filled only when multiSelection is true; it stays null in single mode.
	 */
	private List<Subdepartamento> subdepartamentosSelecionados;
	private SubdepartamentoFilter filtro = new SubdepartamentoFilter();
	/**
	 * Every table reload and every filter query goes through this instance.
	 */
	private SubdepartamentoService subdepartamentoService;
	private List<Subdepartamento> subdepartamentos;
	private TableViewer tvSubdepartamentos;
	/**
	 * Set only by the first constructor. It stays null with the multi-selection constructor, so
	 * reloads then use findAll.
	 */
	private Departamento departamento;
	/**
	 * Only the second constructor changes this, so the department constructor always gives single
	 * selection.
	 */
	private boolean multiSelection = false;
	
	public SelectionSubdepartamentoDialog(List<Subdepartamento> subdepartamentos, Departamento departamento) {
		// Copies the style of the modal shell from ShellHelper; the style has to be set before the
		// dialog's shell is created, which is why it happens in the constructor.
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.subdepartamentoService = new SubdepartamentoService();
		this.subdepartamentos = subdepartamentos;
		this.departamento = departamento;
	}
	
	public SelectionSubdepartamentoDialog(List<Subdepartamento> subdepartamentos, boolean multiSelection) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.subdepartamentoService = new SubdepartamentoService();
		this.subdepartamentos = subdepartamentos;
		this.multiSelection = multiSelection;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;
		
		Text txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		// Binding the filter connects typing to the service query. The key listener below only
		// handles moving focus.
		bindFiltro(filtro, txtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_DOWN) {
					// Down arrow moves focus into the table, and that triggers the table's
					// focusGained reload.
					tvSubdepartamentos.getControl().setFocus();
				}
			}
		});
		txtFiltro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				recarregarTabela();
			}
		});
		
		Button btnNovaMarca = new Button(container, SWT.NONE);
		btnNovaMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the subdepartment editor by its id. The refresh that follows only redraws
				// the current input, so a new subdepartment appears after the next focus reload
				// queries the service.
				VelvonorEditor.abrirEditor(new SubdepartamentoEditorInput(), 
						"br.com.velvonor.ecf.telas.editors.SubdepartamentoEditor");
				tvSubdepartamentos.refresh();
			}
		});
		btnNovaMarca.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		// SWT.MULTI is used only in multi-selection mode; otherwise the literal style value from
		// the other branch is used.
		tvSubdepartamentos = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | 
				(multiSelection ? SWT.MULTI : 64));
		tvSubdepartamentos.setContentProvider(ArrayContentProvider.getInstance());
		Table tableMarcas = tvSubdepartamentos.getTable();
		tableMarcas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});
		// Each focus on the table reloads from the service and resets the selection to the first
		// displayed row.
		tableMarcas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				recarregarTabela();
			}
		});
		tableMarcas.setLinesVisible(true);
		tableMarcas.setHeaderVisible(true);
		tableMarcas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		// The viewer filter works on top of whatever input the binding listener or a reload sets,
		// using the same searchText value.
		tvSubdepartamentos.addFilter(filtro);
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvSubdepartamentos, SWT.NONE);
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((Subdepartamento) o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Code and description columns both sort through TableViewerColumnSorter, on the
				// raw code and description values. Rendering needs a non-null code.
				return ((Subdepartamento) element).getCodigo().toString();
			}
		});
		tblclmnCdigo.setWidth(75);
		tblclmnCdigo.setText("Código");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvSubdepartamentos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((Subdepartamento) o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Subdepartamento) element).getDescricao();
			}
		});
		
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(230);
		tblclmnDescrio.setText("Descrição");
		
		tvSubdepartamentos.setInput(subdepartamentos);
		tvSubdepartamentos.refresh();
		// The constructor list must be non-null; the first row is preselected so OK without a
		// click still returns something.
		if (!subdepartamentos.isEmpty()) {
			tvSubdepartamentos.setSelection(new StructuredSelection(tvSubdepartamentos.getElementAt(0)));
		}
		
		txtFiltro.forceFocus();
		
		return container;
	}
	
	@Override
	protected void okPressed() {
		// In single mode only the first element is kept, even when the table holds more rows.
		IStructuredSelection sel = (IStructuredSelection) tvSubdepartamentos.getSelection();
		if (multiSelection) {
			// toList yields every selected row, possibly an empty list; the single-selection field
			// is left untouched in this mode.
			subdepartamentosSelecionados = sel.toList();
		} else {
			subdepartamentoSelecionado = (Subdepartamento) sel.getFirstElement();
		}
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 450);
	}

	public Subdepartamento getSubdepartamento() {
		return subdepartamentoSelecionado;
	}

	public List<Subdepartamento> getSubdepartamentosSelecionados() {
		return subdepartamentosSelecionados;
	}
	
	public void setSubdepartamentosSelecionados(List<Subdepartamento> SubdepartamentosSelecionados) {
		this.subdepartamentosSelecionados = SubdepartamentosSelecionados;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Produtos");
		super.configureShell(newShell);
	}
	
	/**
	 * For example, with a department that has no active subdepartments, findByDepartamentoAtivo
	 * returns an empty list. The second check then loads findAll, so the table is never emptied
	 * just because the department has nothing active.
	 */
	private void recarregarTabela() {
		if (departamento != null) {
			subdepartamentos = subdepartamentoService.findByDepartamentoAtivo(departamento);
		} else {
			subdepartamentos = subdepartamentoService.findAll();
		}
		if (subdepartamentos.isEmpty()) {
			subdepartamentos = subdepartamentoService.findAll();
		}
		tvSubdepartamentos.setInput(subdepartamentos);
		tvSubdepartamentos.refresh();
		// getElementAt(0) is null when the filter hides every row, so no selection is set then.
		if (tvSubdepartamentos.getElementAt(0) != null) {
			tvSubdepartamentos.setSelection(new StructuredSelection(tvSubdepartamentos.getElementAt(0)));
		}
	}
	
	/**
	 * Typing in the text updates the filter's searchText property only after 1000 ms without a
	 * further change, through observeDelayed. That update fires the listener, which queries the
	 * service with the current text.
	 */
	private void bindFiltro(final SubdepartamentoFilter filter, Text txtFiltro) {
		DataBindingContext ctx = new DataBindingContext();
		
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
		searchTextObservable.addValueChangeListener(event -> {
			// A department that has any subdepartment, active or not, restricts the query to that
			// department; otherwise the text is matched across all departments by passing null.
			if (!subdepartamentoService.findByDepartamento(departamento).isEmpty()) {
				tvSubdepartamentos.setInput(subdepartamentoService.findAllFilter(txtFiltro.getText(), departamento));
			} else {
				tvSubdepartamentos.setInput(subdepartamentoService.findAllFilter(txtFiltro.getText(), null));
			}
			tvSubdepartamentos.refresh();
			if (tvSubdepartamentos.getElementAt(0) != null) {
				tvSubdepartamentos.setSelection(new StructuredSelection(tvSubdepartamentos.getElementAt(0)));
			}
			// Focus goes back to the filter after the input is replaced, so the user can keep
			// typing.
			txtFiltro.forceFocus();
		});
		// The text widget is the target and the filter's searchText is the model; passing null for
		// both strategies uses the default update strategies.
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(1000, txtFiltro),
				  	  searchTextObservable, null, null);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de Subdepartamentos";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um Subdepartamento ou filtre pelo código ou nome";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("subdepartamento/Subdepartamento32.png");
	}


}
