/*
 * Builds a department table whose rows come either from a list given to the constructor or from
 * DepartamentoService, and returns the chosen department or departments from okPressed. Filter
 * text reaches the service through a delayed data binding on the searchText property of
 * DepartamentoFilter, whose change listener replaces the viewer input with the search result. The
 * same filter object is also installed as a viewer filter, so its checks apply on top of the
 * service results. The departamentos field holds only the last full load, and together with
 * listaInformada it decides when focus events trigger a reload.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.DepartamentoEditorInput;
import br.com.velvonor.ecf.telas.filtros.DepartamentoFilter;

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

/**
 * Department selection dialog. Typing searches through DepartamentoService, and focusing the
 * filter box reloads every department unless a list was given to the constructor.
 */
public class SelectionDepartamentoDialog extends VelvonorDialog {

	/**
	 * Set by okPressed in single mode; null when the selection was empty.
	 */
	private Departamento departamentoSelecionado;
	/**
	 * Filled by okPressed in multi mode; a value set earlier through the setter survives OK only
	 * in single mode.
	 */
	private List<Departamento> departamentosSelecionados;

	private DepartamentoFilter filtro = new DepartamentoFilter();
	/**
	 * Used for the delayed search; recarregarTabela creates its own service instance instead.
	 */
	private DepartamentoService departamentoService;

	/**
	 * Last full list, from the constructor or from findAll; search results go straight into the
	 * viewer and never replace it, so the table's focus check looks only at this field.
	 */
	private List<Departamento> departamentos;

	private TableViewer tvDepartamentos;
	private boolean multiSelection = false;
	/**
	 * True when a list came in through a constructor, which suppresses reloads on filter focus;
	 * the new-department button clears it.
	 */
	private boolean listaInformada = false;

	public SelectionDepartamentoDialog() {
		// With a null list, listaInformada is false, so rows come from the service once a focus
		// reload runs.
		this(null);
	}

	public SelectionDepartamentoDialog(List<Departamento> departamentos) {
		this.setShellStyle(ShellHelper.getModalShell().getStyle());
		departamentoService = new DepartamentoService();
		this.departamentos = departamentos;
		this.listaInformada = departamentos != null;
	}

	public SelectionDepartamentoDialog(List<Departamento> departamentos, boolean multiSelection) {
		this.setShellStyle(ShellHelper.getModalShell().getStyle());
		departamentoService = new DepartamentoService();
		this.departamentos = departamentos;
		this.multiSelection = multiSelection;
		this.listaInformada = departamentos != null;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// Reuses the layout the superclass set, which must be a GridLayout; eight columns give the
		// filter seven cells and the button one.
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;

		Text txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		// The binding fires only after a pause in typing, so each keystroke does not query the
		// service.
		bindFiltro(filtro, txtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Down arrow passes focus to the table for keyboard selection.
				if (e.keyCode == SWT.ARROW_DOWN)
					tvDepartamentos.getControl().setFocus();
			}
		});
		txtFiltro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Unless a list was given, gaining focus reloads every department and replaces both
				// the current input and any filtered result. Typed filter text only takes effect
				// again on the next delayed change.
				if (!listaInformada)
					recarregarTabela();
			}
		});

		Button btnNovoDepartamento = new Button(container, SWT.NONE);
		btnNovoDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				VelvonorEditor.abrirEditor(new DepartamentoEditorInput(),
						"br.com.velvonor.ecf.telas.editors.DepartamentoEditor");
				// The next focus on the filter reloads from the service, so the new record can show.
				listaInformada = false;
				tvDepartamentos.refresh();
			}
		});
		btnNovoDepartamento.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		/*
		 * Tabela de departamentos
		 */
		tvDepartamentos = new TableViewer(container,
				SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : SWT.WRAP));
		// The table gets SWT.MULTI only in multi-selection mode.
		tvDepartamentos.setContentProvider(ArrayContentProvider.getInstance());
		Table tableMarcas = tvDepartamentos.getTable();
		tableMarcas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click accepts the current selection like OK.
				okPressed();
			}
		});
		tableMarcas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// The table reloads from the service only while no records have been loaded yet,
				// so rows chosen before a focus change are kept.
				if (departamentos == null)
					recarregarTabela();
			}
		});
		tableMarcas.setLinesVisible(true);
		tableMarcas.setHeaderVisible(true);
		tableMarcas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		// Rows returned by a service search also pass through this viewer filter on every refresh.
		tvDepartamentos.addFilter(filtro);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvDepartamentos, SWT.NONE);
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((Departamento) o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Every row needs a non-null code, because its toString is what the column shows.
				return ((Departamento) element).getCodigo().toString();
			}
		});
		tblclmnCdigo.setWidth(75);
		tblclmnCdigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvDepartamentos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((Departamento) o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Departamento) element).getDescricao();
			}
		});
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(230);
		tblclmnDescrio.setText("Descrição");

		// A null list gives an empty table until a reload; a row is preselected only when the
		// given list is non-empty.
		tvDepartamentos.setInput(departamentos);
		tvDepartamentos.refresh();
		if (departamentos != null && !departamentos.isEmpty())
			tvDepartamentos.setSelection(new StructuredSelection(tvDepartamentos.getElementAt(0)));
		txtFiltro.forceFocus();
		;

		return container;
	}

	@Override
	protected void okPressed() {
		// In single mode an empty selection leaves departamentoSelecionado null, and the dialog
		// still closes with OK.
		IStructuredSelection sel = (IStructuredSelection) tvDepartamentos.getSelection();
		if (multiSelection) {
			departamentosSelecionados = sel.toList();
		} else {
			departamentoSelecionado = (Departamento) sel.getFirstElement();
		}
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 450);
	}

	public Departamento getDepartamento() {
		return departamentoSelecionado;
	}

	public List<Departamento> getDepartamentosSelecionados() {
		return departamentosSelecionados;
	}

	public void setDepartamentosSelecionados(List<Departamento> departamentosSelecionados) {
		this.departamentosSelecionados = departamentosSelecionados;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Produtos");
		super.configureShell(newShell);
	}

	private void recarregarTabela() {
		// Assigning the field also stops later table-focus reloads, since departamentos is no
		// longer null.
		departamentos = new DepartamentoService().findAll();
		tvDepartamentos.setInput(departamentos);
		tvDepartamentos.refresh();
		// Checks both the loaded list and the first visible row, because the viewer filter can
		// hide every row even when findAll returns some.
		if (!departamentos.isEmpty() && tvDepartamentos.getElementAt(0) != null)
			tvDepartamentos.setSelection(new StructuredSelection(tvDepartamentos.getElementAt(0)));
	}

	// Recarrega a tabela pela busca no serviço após uma pausa na digitação
	private void bindFiltro(DepartamentoFilter filter, Text txtFiltro) {
		DataBindingContext ctx = new DataBindingContext();
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
		searchTextObservable.addValueChangeListener(event -> {
			// Reads the widget text itself rather than the event value; the result replaces the
			// viewer input but leaves the departamentos field as it was.
			tvDepartamentos.setInput(departamentoService.findAllFilter(txtFiltro.getText()));
			tvDepartamentos.refresh();
			Object primeiro = tvDepartamentos.getElementAt(0);
			if (primeiro != null)
				tvDepartamentos.setSelection(new StructuredSelection(primeiro));
			// Focus returns to the filter after the first row is selected, so typing can continue.
			txtFiltro.forceFocus();
		});
		// Widget changes reach the model only after 1000 ms with no Modify event: typing "abc"
		// quickly runs one search for "abc" instead of three; the null arguments keep the default
		// update strategies.
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(1000, txtFiltro), searchTextObservable, null,
				null);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de Departamentos";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um departamento ou filtre pelo código ou nome";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("departamento/departamento32.png");
	}
}
