/*
 * Shows a modal picker of Origem records in a sortable code and description table, with a filter
 * box and a new-record button that is enabled only when the logged-in user's role allows it. When
 * the constructor gets no list, focus on the filter or table loads every record through
 * OrigemService.findAll. Typed text reaches the OrigemFilter through a delayed binding, which
 * re-queries with findAllFilter; the same filter object also filters the viewer. OK or a
 * double-click stores the selection in origemSelecionada or origemSelecionadas for the caller to
 * read after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrigemEditorInput;
import br.com.velvonor.ecf.telas.filtros.OrigemFilter;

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

public class SelectionOrigemDialog extends VelvonorDialog {

	/**
	 * Single-selection result; it remains null when nothing is selected on OK or when
	 * multiSelection is on.
	 */
	private Origem origemSelecionada;
	/**
	 * Multi-selection result, written from the selection's toList in okPressed.
	 */
	private List<Origem> origemSelecionadas;
	/**
	 * Has two roles: bindFiltro updates its searchText property, and createDialogArea adds it as a
	 * filter on tvOrigem.
	 */
	private OrigemFilter filtro = new OrigemFilter();
	private OrigemService origemService;
	/**
	 * Table input. It is null until a list is passed in or recarregarTabela fetches one, and the
	 * table's focus listener reloads only while it is null.
	 */
	private List<Origem> origens;
	private TableViewer tvOrigem;
	private boolean multiSelection = false;
	/**
	 * Records whether the caller passed the list; while true, the filter's focus listener leaves
	 * that list in place, and the new-record button clears it.
	 */
	private boolean listaInformada = false;

	/**
	 * Cria o dialog aplicando seu shell style
	 * 
	 * @wbp.parser.constructor
	 */
	public SelectionOrigemDialog() {
		this(null);
	}

	public SelectionOrigemDialog(List<Origem> origens) {
		// Takes the style bits of the shared modal shell so this dialog is modal in the same way.
		setShellStyle(ShellHelper.getModalShell().getStyle());
		origemService = new OrigemService();
		this.origens = origens;
		this.listaInformada = origens != null;
	}

	public SelectionOrigemDialog(List<Origem> origens, boolean multiSelection) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		origemService = new OrigemService();
		this.origens = origens;
		this.multiSelection = multiSelection;
		this.listaInformada = origens != null;
	}

	/**
	 * Método que ira realizar a criação da area do dialog conforme nossos interesse
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Eight grid columns let the filter take seven and the add button the last one on the
		// first row, while the table below spans all eight.
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;

		// FILTRO
		Text txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		// Bound before tvOrigem is created; the listener only uses tvOrigem once a delayed text
		// value arrives, after the table exists.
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
				// Down arrow hands focus to the table so rows can be walked with the keyboard.
				if (e.keyCode == SWT.ARROW_DOWN) {
					tvOrigem.getControl().setFocus();
				}
			}
		});

		// Every focus gain reloads all records, unless a list was given to the constructor.
		txtFiltro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (!listaInformada) {
					recarregarTabela();
				}
			}
		});

		// NEW Origem
		Button btnNovaOrigem = new Button(container, SWT.NONE);

		btnNovaOrigem.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
			 * .SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				VelvonorEditor.abrirEditor(new OrigemEditorInput(),
						"br.com.velvonor.ecf.telas.editors.origemEditor");
				// The next focus on the filter reloads from the service, so the new record can show.
				listaInformada = false;
				tvOrigem.refresh();
			}
		});
		btnNovaOrigem.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		// The button is usable only when the logged-in user's role grants permission for Origem
		// records.
		btnNovaOrigem.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isPermissaoOrigem());

		// TABELA
		tvOrigem = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : 64));
		tvOrigem.setContentProvider(ArrayContentProvider.getInstance());

		Table tableOrigens = tvOrigem.getTable();
		tableOrigens.addMouseListener(new MouseAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.MouseAdapter#mouseDoubleClick(org.eclipse.swt.events.
			 * MouseEvent)
			 */
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click goes through okPressed, exactly as the OK button does.
				okPressed();
			}
		});

		// Focus on the table reloads from the service only while no records have been loaded yet.
		tableOrigens.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (origens == null) {
					recarregarTabela();
				}
			}
		});

		tableOrigens.setLinesVisible(true);
		tableOrigens.setHeaderVisible(true);
		
		tableOrigens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));

		// The viewer applies this same filter object again to the rows that findAllFilter
		// returned.
		tvOrigem.addFilter(filtro);

		// CODIGO
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvOrigem, SWT.NONE);
		final TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		// Header sorting for this column uses the codigo value given by getValue.
		new TableViewerColumnSorter(tvcCodigo) {

			@Override
			protected Object getValue(Object o) {
				return ((Origem) o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			/*
			 * 
			 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
			 */
			@Override
			public String getText(Object element) {
				return ((Origem) element).getCodigo().toString();
			}
		});
		tblclmnCdigo.setWidth(75);
		tblclmnCdigo.setText("Código");

		// DESCRICAO
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvOrigem, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {

			@Override
			protected Object getValue(Object o) {
				return ((Origem) o).getDescricao();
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
				return ((Origem) element).getDescricao();
			}
		});

		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(230);
		tblclmnDescrio.setText("Descrição");

		// With a null list the table starts empty here; the forced focus at the end of this method
		// loads it from the service.
		tvOrigem.setInput(origens);
		tvOrigem.refresh();

		// Preselects the first visible row, after filtering and sorting, so OK can confirm at
		// once.
		if (origens != null && !origens.isEmpty()) {
			tvOrigem.setSelection(new StructuredSelection(tvOrigem.getElementAt(0)));
		}

		// Forcing focus fires focusGained on the filter, which reloads the table from the service
		// when no list was given.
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
		// Writes only the result for the active mode; with no row selected, getFirstElement yields
		// null. super.okPressed then sets the OK return code and closes the dialog.
		IStructuredSelection sel = (IStructuredSelection) tvOrigem.getSelection();
		if (multiSelection) {
			origemSelecionadas = sel.toList();
		} else {
			origemSelecionada = (Origem) sel.getFirstElement();
		}

		super.okPressed();
	}

	/**
	 * 
	 * @return tamanho do dialog
	 */
	@Override
	protected Point getInitialSize() {
		// Opens at 500 by 450 pixels.
		return new Point(500, 450);
	}

	public Origem getOrigem() {
		return origemSelecionada;
	}

	public List<Origem> getOrigensSelecionadas() {
		return origemSelecionadas;
	}

	/**
	 * Lets the caller replace the multi-selection result directly.
	 */
	public void setProdutosSelecionados(List<Origem> origensSelecionadas) {
		this.origemSelecionadas = origensSelecionadas;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Produtos");
		super.configureShell(newShell);
	}

	private void recarregarTabela() {
		// Once this assignment makes origens non-null, the table's focus listener stops triggering
		// further reloads.
		origens = origemService.findAll();
		tvOrigem.setInput(origens);
		tvOrigem.refresh();

		// Selects the first row that survives the viewer's filter; getElementAt(0) returns null
		// when none does.
		if (!origens.isEmpty() && tvOrigem.getElementAt(0) != null) {
			tvOrigem.setSelection(new StructuredSelection(tvOrigem.getElementAt(0)));
		}
	}

	private void bindFiltro(OrigemFilter filter, Text txtFiltro) {
		DataBindingContext ctx = new DataBindingContext();

		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
		searchTextObservable.addValueChangeListener((ValueChangeEvent<?> event) -> {
			// Queries with the text box's current content, not the event value, then selects the
			// first row and gives focus back to the box for further typing.
			tvOrigem.setInput(origemService.findAllFilter(txtFiltro.getText()));
			tvOrigem.refresh();
			Object primeiro = tvOrigem.getElementAt(0);
			if (primeiro != null) {
				tvOrigem.setSelection(new StructuredSelection(primeiro));
			}
			txtFiltro.forceFocus();
		});

		// The delayed observable passes text on only after a 1000 ms pause, so typing "xyz"
		// quickly runs a single findAllFilter("xyz") instead of one query per key.
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(1000, txtFiltro), searchTextObservable, null,
				null);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de Origens";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione uma origem ou filtre pelo código ou nome";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png");
	}
}
