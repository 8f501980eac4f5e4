/*
 * Modal dialog for picking one or several GrupoImpressao rows, shown with code, name and printer
 * columns. Text typed in the filter reaches the filter's searchText through a 250 ms delayed
 * binding. Each change replaces the table input with the view model's matching groups and selects
 * the first row. When no list was passed to the constructor, focusing the filter or the table
 * reloads all active groups from GrupoImpressaoService. The "new" button opens the group editor
 * and switches to that reload mode, so a newly saved group can appear. okPressed stores the
 * selection for the getters to return after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.GrupoImpressaoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.telas.editors.editorsInput.GrupoImpressaoEditorInput;
import br.com.velvonor.ecf.telas.filtros.GrupoImpressaoFilter;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelectionGrupoImpressaoDialog extends VelvonorDialog {
	private GrupoImpressao grupoImpressaoSelecionado;
	/**
	 * Filled by okPressed only when multiSelection is true.
	 */
	private List<GrupoImpressao> gruposImpressaoSelecionados;
	private List<GrupoImpressao> gruposImpressao;
	private GrupoImpressaoFilter filtro = new GrupoImpressaoFilter();
	/**
	 * Answers the filter binding's text queries.
	 */
	private GrupoImpressaoViewModel viewModel = new GrupoImpressaoViewModel();
	private TableViewer tvGrupoImpressao;
	private boolean multiSelection = false;
	/**
	 * While true, focus events leave the table alone and the rows stay those the caller supplied.
	 */
	private boolean listaInformada = false;

	public SelectionGrupoImpressaoDialog(List<GrupoImpressao> gruposImpressao) {
		setShellStyle(ShellHelper.getModalShell().getStyle());

		viewModel = new GrupoImpressaoViewModel();
		this.gruposImpressao = gruposImpressao;
		// An empty list still counts as supplied; only null turns on reloading from the service.
		this.listaInformada = gruposImpressao != null;
	}
	
	public SelectionGrupoImpressaoDialog(List<GrupoImpressao> gruposImpressao, boolean multiSelection) {
		setShellStyle(ShellHelper.getModalShell().getStyle());

		viewModel = new GrupoImpressaoViewModel();
		this.gruposImpressao = gruposImpressao;
		this.multiSelection = multiSelection;
		this.listaInformada = gruposImpressao != null;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;

		Text txtFiltro = new Text(container, SWT.BORDER);
		// Spans seven of the eight grid columns, which leaves the last cell on this row for the
		// "new" button.
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		bindFiltro(filtro, txtFiltro);

		// Arrow Down hands focus to the table, which runs the table's own focus listener.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_DOWN)
					tvGrupoImpressao.getControl().setFocus();
			}
		});

		txtFiltro.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// Focusing the filter field, which forceFocus does at startup, reloads every active
				// group from the service only when no list was given to the constructor.
				if (!listaInformada)
					recarregarTabela();
			}
		});

		Button btnNovo = new Button(container, SWT.NONE);
		btnNovo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EditorHelper.abrirEditor(new GrupoImpressaoEditorInput(),
						"br.com.velvonor.ecf.telas.editors.GrupoImpressaoEditor");
				// Clearing the flag makes the next focus event reload from the service; the
				// refresh here only redraws the current input.
				listaInformada = false;
				tvGrupoImpressao.refresh();
			}
		});
		btnNovo.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		// multiSelection is read only when the table is built, so SWT.MULTI depends on its value
		// at creation time.
		tvGrupoImpressao = new TableViewer(container, SWT.FULL_SELECTION | SWT.BORDER | (multiSelection ? SWT.MULTI : 64));
		tvGrupoImpressao.setContentProvider(ArrayContentProvider.getInstance());
		Table tableGrupoImpressao = tvGrupoImpressao.getTable();
		tableGrupoImpressao.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
					okPressed();
			}
		});
		tableGrupoImpressao.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (!listaInformada)
					recarregarTabela();
			}
		});
		tableGrupoImpressao.setLinesVisible(true);
		tableGrupoImpressao.setHeaderVisible(true);
		tableGrupoImpressao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		// The filter is applied again on every refresh, including the reload of all active groups.
		tvGrupoImpressao.addFilter(filtro);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((GrupoImpressao) o).getCodigo();
			}
		};
		
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The sorter compares the raw code while the label shows its string form.
				return ((GrupoImpressao) element).getCodigo().toString();
			}
		});

		tblclmnCdigo.setWidth(55);
		tblclmnCdigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((GrupoImpressao) o).getNome();
			}
		};
		
		
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((GrupoImpressao) element).getNome();
			}
		});

		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(180);
		tblclmnDescrio.setText("Nome");
		
		TableViewerColumn tvcImpressora = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
		new TableViewerColumnSorter(tvcImpressora) {
			@Override
			protected Object getValue(Object o) {
				return ((GrupoImpressao) o).getNomeImpressora();
			}
		};
		
		tvcImpressora.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((GrupoImpressao) element).getNomeImpressora();
			}
		});

		TableColumn tblclmnImpressora = tvcImpressora.getColumn();
		tblclmnImpressora.setWidth(220);
		tblclmnImpressora.setText("Impressora");

		tvGrupoImpressao.setInput(gruposImpressao);
		tvGrupoImpressao.refresh();
		// Selecting the first row means OK without a click returns it.
		if (!gruposImpressao.isEmpty())
			tvGrupoImpressao.setSelection(new StructuredSelection(tvGrupoImpressao.getElementAt(0)));
		// Forcing focus fires the filter's focus listener, which reloads from the service right
		// away when no list was given.
		txtFiltro.forceFocus();

		return container;
	}

	/**
	 * Loads every active group no matter what text was typed; the viewer filter still narrows the
	 * rows on refresh. getElementAt(0) is null when the table is empty, and the null check skips
	 * the selection in that case.
	 */
	private void recarregarTabela() {
		gruposImpressao = (new GrupoImpressaoService()).findAllAtivos();
		tvGrupoImpressao.setInput(gruposImpressao);
		tvGrupoImpressao.refresh();
		if (tvGrupoImpressao.getElementAt(0) != null)
			tvGrupoImpressao.setSelection(new StructuredSelection(tvGrupoImpressao.getElementAt(0)));
	}

	private void bindFiltro(GrupoImpressaoFilter filter, Text txtFiltro) {
		DataBindingContext ctx = new DataBindingContext();
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
		searchTextObservable.addValueChangeListener(event -> {
			// The view model result goes only into the viewer, so gruposImpressao keeps the last
			// list that came from the constructor or the service.
			tvGrupoImpressao.setInput(viewModel.findAllFilter(txtFiltro.getText()));
			tvGrupoImpressao.refresh();
			if (tvGrupoImpressao.getElementAt(0) != null)
				tvGrupoImpressao.setSelection(new StructuredSelection(tvGrupoImpressao.getElementAt(0)));
			txtFiltro.forceFocus();
		});
		// The binding runs in every mode, and the 250 ms delay groups quick keystrokes into one
		// query.
		ctx.bindValue((IObservableValue) WidgetProperties.text(SWT.Modify).observeDelayed(250, txtFiltro), searchTextObservable,
				null, null);
	}

	@Override
	protected void okPressed() {
		// With no selection, single mode stores null and multi mode stores an empty list.
		IStructuredSelection sel = (IStructuredSelection)tvGrupoImpressao.getSelection();
		
		if(multiSelection) {
			gruposImpressaoSelecionados = sel.toList();
		} else {
			grupoImpressaoSelecionado = (GrupoImpressao)sel.getFirstElement();
		}
		
		// The results are stored before the superclass is called, so they are set when the dialog
		// closes.
		super.okPressed();
	}

	/**
	 * The single-selection result, read after open returns.
	 */
	public GrupoImpressao getGrupoImpressao() {
		return grupoImpressaoSelecionado;
	}

	public List<GrupoImpressao> getGruposImpressaoSelecionados() {
		return gruposImpressaoSelecionados;
	}

	public void setGruposImpressaoSelecionados(List<GrupoImpressao> gruposImpressaoSelecionados) {
		this.gruposImpressaoSelecionados = gruposImpressaoSelecionados;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed opening size in pixels, 500 wide and 420 high, which fits the 55, 180 and 220
		// pixel columns.
		return new Point(500, 420);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de grupo de impressão";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um grupo de impressão ou filtre pelo código ou nome";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("grupoImpressao/grupoImpressao32.png");
	}
}
