/*
 * Shows a modal picker of Marca records in a sortable two-column table, with a text box that
 * narrows the rows and a button that opens the Marca editor. Records come from the list passed to
 * the constructor or, when that list is null, from MarcaService.findAll when the filter or table
 * gains focus. Typed text goes through a delayed binding into the MarcaFilter. Its change listener
 * re-queries the service with findAllFilter, and the same object also filters the viewer.
 * Confirming by OK or double-click copies the selection into marcaSelecionada or
 * marcasSelecionadas, which the getters return after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.MarcaEditorInput;
import br.com.velvonor.ecf.telas.filtros.MarcaFilter;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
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

public class SelectionMarcaDialog extends VelvonorDialog {
	
	/**
	 * Result for single-selection mode; it stays null when OK is pressed with no row selected or
	 * when multiSelection is on.
	 */
	private Marca marcaSelecionada;
	/**
	 * Result for multiSelection mode, filled from the selection's toList in okPressed.
	 */
	private List<Marca> marcasSelecionadas;
	/**
	 * Has two roles: bindFiltro writes its searchText property, and createDialogArea adds it as a
	 * viewer filter on tvMarcas.
	 */
	private MarcaFilter filtro = new MarcaFilter();
	private MarcaService marcaService;
	/**
	 * Current table input. It is null until a list is given or recarregarTabela loads one, and the
	 * table's focus listener checks for that null.
	 */
	private List<Marca> marcas;
	private TableViewer tvMarcas;
	private boolean multiSelection = false;
	/**
	 * True when the caller supplied the list, which stops the filter's focus listener from
	 * replacing it with findAll; the new-record button sets it back to false.
	 */
	private boolean listaInformada = false;

	/**
	 * Cria o dialog aplicando seu shell style
	 * 
	 * @wbp.parser.constructor
	 */
	public SelectionMarcaDialog() {
		this(null);
	}

	public SelectionMarcaDialog(List<Marca> marcas) {
		// Copies the style bits of the shared modal shell, so this dialog opens with the same
		// style.
		setShellStyle(ShellHelper.getModalShell().getStyle());
		marcaService = new MarcaService();
		this.marcas = marcas;
		this.listaInformada = marcas != null;
	}

	public SelectionMarcaDialog(List<Marca> marcas, boolean multiSelection) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		marcaService = new MarcaService();
		this.marcas = marcas;
		this.multiSelection = multiSelection;
		this.listaInformada = marcas != null;
	}

	/**
	 * Método que ira realizar a criação da area do dialog conforme nossos interesse
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// With eight columns, the filter spans seven and the add button fills the eighth on the
		// first row; the table spans all eight on the row below.
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;

		// FILTRO
		Text txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		// The binding is set up before tvMarcas exists, which works because its listener only
		// reads tvMarcas later, when a delayed text value arrives.
		bindFiltro(filtro, txtFiltro);

		txtFiltro.addKeyListener(new KeyAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.events.
			 * KeyEvent)
			 */
			@Override
			public void keyReleased(KeyEvent e) {
				// Down arrow moves focus into the table so the rows can be walked with the
				// keyboard.
				if (e.keyCode == SWT.ARROW_DOWN) {
					tvMarcas.getControl().setFocus();
				}

			}
		});
		
		// Every focus gain reloads all records from the service, unless a list was given to the
		// constructor.
		txtFiltro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (!listaInformada) {
					recarregarTabela();
				}
			}
		});

		// NEW MARCA
		Button btnNovaMarca = new Button(container, SWT.NONE);

		btnNovaMarca.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.
			 * events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				VelvonorEditor.abrirEditor(new MarcaEditorInput(), "br.com.velvonor.ecf.telas.editors.marcaEditor");
				// The next focus on the filter reloads from the service, so the new record can show.
				listaInformada = false;
				tvMarcas.refresh();
			}
		});
		btnNovaMarca.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		// TABELA
		tvMarcas = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : 64));
		tvMarcas.setContentProvider(ArrayContentProvider.getInstance());

		Table tableMarcas = tvMarcas.getTable();
		tableMarcas.addMouseListener(new MouseAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.MouseAdapter#mouseDoubleClick(org.eclipse.swt.events.
			 * MouseEvent)
			 */
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click confirms the selected row through the same okPressed path as the OK
				// button.
				okPressed();
			}
		});
		
		// Focus on the table reloads from the service only while no records have been loaded yet.
		tableMarcas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (marcas == null) {
					recarregarTabela();
				}
			}
		});
		tableMarcas.setLinesVisible(true);
		tableMarcas.setHeaderVisible(true);
		
		tableMarcas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		
		// Rows returned by findAllFilter are filtered again here by the same filter object in the
		// viewer.
		tvMarcas.addFilter(filtro);

		// CODIGO
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvMarcas, SWT.NONE);
		final TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		// Header sorting for this column compares the codigo values returned by getValue.
		new TableViewerColumnSorter(tvcCodigo) {

			@Override
			protected Object getValue(Object o) {
				return ((Marca) o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
			 */
			@Override
			public String getText(Object element) {
				return ((Marca) element).getCodigo().toString();
			}
		});
		tblclmnCdigo.setWidth(75);
		tblclmnCdigo.setText("Código");

		// DESCRICAO
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvMarcas, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {

			@Override
			protected Object getValue(Object o) {
				return ((Marca) o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
			 */
			@Override
			public String getText(Object element) {
				return ((Marca) element).getDescricao();
			}
		});

		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(230);
		tblclmnDescrio.setText("Descrição");

		// A null list shows an empty table at this point; the forced focus at the end of the
		// method fills it from the service.
		tvMarcas.setInput(marcas);
		tvMarcas.refresh();
		
		// Preselects the first visible row so OK works at once; getElementAt follows the viewer's
		// filtering and sorting.
		if (marcas != null && !marcas.isEmpty()) {
			tvMarcas.setSelection(new StructuredSelection(tvMarcas.getElementAt(0)));
		}

		// Focus is forced onto the filter, which fires focusGained and so reloads the table from
		// the service when no list was given.
		txtFiltro.forceFocus();

		return container;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Only the field for the current mode is written, so the other result keeps its earlier
		// value. getFirstElement gives null on an empty selection, and super.okPressed then sets
		// the OK return code and closes the dialog.
		IStructuredSelection sel = (IStructuredSelection) tvMarcas.getSelection();
		if (multiSelection) {
			marcasSelecionadas = sel.toList();
		} else {
			marcaSelecionada = (Marca) sel.getFirstElement();
		}
		
		super.okPressed();
	}

	/**
	 * 
	 * @return tamanho do dialog
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 500 by 450 pixels.
		return new Point(500, 450);
	}

	public Marca getMarca() {
		return marcaSelecionada;
	}

	public List<Marca> getMarcasSelecionadas() {
		return marcasSelecionadas;
	}

	/**
	 * Lets the caller overwrite the multi-selection result directly.
	 */
	public void setProdutosSelecionados(List<Marca> marcasSelecionadas) {
		this.marcasSelecionadas = marcasSelecionadas;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Produtos");
		super.configureShell(newShell);
	}
	
	private void recarregarTabela() {
		// Replaces marcas with the full list, so from then on the table's focus listener sees a
		// non-null list and no longer reloads.
		marcas = marcaService.findAll();
		tvMarcas.setInput(marcas);
		tvMarcas.refresh();
		
		// getElementAt(0) is null when the viewer's filter hides every row, so nothing is selected
		// in that case.
		if (!marcas.isEmpty() && tvMarcas.getElementAt(0) != null) {
			tvMarcas.setSelection(new StructuredSelection(tvMarcas.getElementAt(0)));
		}
	}

	private void bindFiltro(MarcaFilter filter, Text txtFiltro) {
		DataBindingContext ctx = new DataBindingContext();

		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
		searchTextObservable.addValueChangeListener((ValueChangeEvent<?> event) -> {
			// Re-queries with the current text box content rather than the event's value. It then
			// selects the first remaining row and hands focus back to the box so typing can go on.
			tvMarcas.setInput(marcaService.findAllFilter(txtFiltro.getText()));
			tvMarcas.refresh();
			Object primeiro = tvMarcas.getElementAt(0);
			if (primeiro != null) {
				tvMarcas.setSelection(new StructuredSelection(primeiro));
			}
			txtFiltro.forceFocus();
		});

		// Text changes reach searchText only after typing pauses for 1000 ms, so typing "abc"
		// quickly issues one findAllFilter("abc") query instead of three.
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(1000, txtFiltro), searchTextObservable, null,
				null);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de Marcas";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione uma marca ou filtre pelo código ou nome";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("marca/tagMarca32.png");
	}
}
