/*
 * Shows product add-ons in a modal table dialog where the user filters, picks one or several rows,
 * and reads the result through getters after OK. The table starts with the list given to the
 * constructor. After that, typing in the filter box (delayed 200 ms through data binding) and
 * focus on the box or the table replace the table input with results from the view model, each
 * time selecting the first row. Double-click or OK copies the table selection into either the
 * single or the list field, depending on multiSelection, which must be set at construction because
 * createDialogArea uses it to choose the table style.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AdicionalProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.AdicionalProdutoEditorInput;
import br.com.velvonor.ecf.telas.filtros.AdicionalProdutoFiltro;

import java.text.DecimalFormat;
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

public class SelectionAdicionalProdutoDialog extends VelvonorDialog {

	/**
	 * Result of a single-selection OK; stays null when OK is pressed with nothing selected, or in
	 * multi-selection mode.
	 */
	private AdicionalProduto adicionalSelecionado;
	/**
	 * Result of a multi-selection OK; stays null in single-selection mode.
	 */
	private List<AdicionalProduto> adicionaisSelecionados;
	/**
	 * Shared by the text binding, which writes its searchText, and by the table viewer, which uses
	 * it as a row filter.
	 */
	private AdicionalProdutoFiltro filtro = new AdicionalProdutoFiltro();
	private AdicionalProdutoViewModel viewModel;
	/**
	 * Current table input; starts as the constructor or setter list and is overwritten by each
	 * view-model reload.
	 */
	private List<AdicionalProduto> adicionais;
	private TableViewer tvAdicionais;
	/**
	 * Only set by a constructor; decides both the table selection style and which result field
	 * okPressed fills.
	 */
	private boolean multiSelection = false;

	public SelectionAdicionalProdutoDialog() {
		// With a null list, no row is preselected at creation; rows appear once a reload runs.
		this(null);
	}

	public SelectionAdicionalProdutoDialog(List<AdicionalProduto> adicionais) {
		// Copies the style of the helper's modal shell so this dialog opens with the same style
		// bits.
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.viewModel = new AdicionalProdutoViewModel();
		this.adicionais = adicionais;
	}

	public SelectionAdicionalProdutoDialog(List<AdicionalProduto> adicionais, boolean multiSelection) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.viewModel = new AdicionalProdutoViewModel();
		this.adicionais = adicionais;
		this.multiSelection = multiSelection;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// The filter text spans seven columns and the add button takes the eighth; the table below
		// spans all eight on its own row.
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;
		
		Text txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		// The binding is made before the table exists; its change listener only touches
		// tvAdicionais later, when the delayed text event fires.
		bindFiltro(filtro, txtFiltro);
		
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Arrow down moves focus from the filter to the table so rows can be picked by
				// keyboard.
				if (e.keyCode == SWT.ARROW_DOWN) {
					tvAdicionais.getControl().setFocus();
				}
			}
		});
		
		txtFiltro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Each focus on the box reloads every add-on from the view model and reselects the
				// first row.
				recarregarTabela();				
			}
		});

		Button btnNovaMarca = new Button(container, SWT.NONE);
		btnNovaMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the editor for a new add-on; refresh only redraws the current input
				// without querying the view model.
				VelvonorEditor.abrirEditor(new AdicionalProdutoEditorInput(), "br.com.velvonor.ecf.telas.editors.AdicionalProdutoEditor");
				tvAdicionais.refresh();
			}
		});
		btnNovaMarca.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		tvAdicionais = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : 64));
		tvAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		Table tableAdicionais = tvAdicionais.getTable();
		tableAdicionais.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click confirms the dialog with whatever row is now selected.
				okPressed();
			}
		});
		
		tableAdicionais.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				recarregarTabela();				
			}
		});
		
		tableAdicionais.setLinesVisible(true);
		tableAdicionais.setHeaderVisible(true);
		tableAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));

		// Both the view-model query and this viewer filter use the search text, so the rows shown
		// are those returned for the text that also pass the filter.
		tvAdicionais.addFilter(filtro);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvAdicionais, SWT.NONE);
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		// Clicking the header sorts by the code value returned here.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProduto) o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Expects every add-on to have a code, shown through its toString.
				return ((AdicionalProduto) element).getCodigo().toString();
			}
		});

		tblclmnCdigo.setWidth(75);
		tblclmnCdigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvAdicionais, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProduto) o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto) element).getDescricao();
			}
		});
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(250);
		tblclmnDescrio.setText("Descrição");

		// No sorter is attached to this column, so its header does not sort.
		TableViewerColumn tvcValor = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Uses the default locale's currency format; a null value shows as an empty cell.
				return ((AdicionalProduto) element).getValor() != null ? DecimalFormat.getCurrencyInstance().format(((AdicionalProduto) element).getValor()) : "";
			}
		});

		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");

		tvAdicionais.setInput(adicionais);
		tvAdicionais.refresh();

		// Preselects the first row so OK works without a click; skipped for a null or empty list.
		if (adicionais != null && !adicionais.isEmpty()) {
			tvAdicionais.setSelection(new StructuredSelection(tvAdicionais.getElementAt(0)));
		}

		// Puts the caret in the filter so typing starts filtering at once.
		txtFiltro.forceFocus();

		return container;
	}

	@Override
	protected void okPressed() {
		IStructuredSelection sel = (IStructuredSelection) tvAdicionais.getSelection();
		if (multiSelection) {
			// The raw list from toList is assigned unchecked; an empty selection gives an empty
			// list.
			this.adicionaisSelecionados = sel.toList();
		} else {
			// getFirstElement yields null when nothing is selected, and the dialog still closes.
			this.adicionalSelecionado = (AdicionalProduto) sel.getFirstElement();
		}
		// Called last so the results are stored before the dialog closes.
		super.okPressed();
	}
	
	public AdicionalProduto getAdicionalProduto() {
		return adicionalSelecionado;
	}

	public List<AdicionalProduto> getAdicionaisProduto() {
		return adicionaisSelecionados;
	}
	
	/**
	 * Only takes effect if called before createDialogArea, which is when this list becomes the
	 * table input.
	 */
	public void setAdicionaisProduto(List<AdicionalProduto> adicionais) {
		this.adicionais = adicionais;
	}

	private void recarregarTabela() {
		// Replaces any filtered list with every add-on; the query ignores the search text, but the
		// viewer filter still applies.
		adicionais = viewModel.findAll();
		tvAdicionais.setInput(adicionais);
		tvAdicionais.refresh();
		// getElementAt returns null for an empty table, which skips the selection.
		if (tvAdicionais.getElementAt(0) != null) {
			tvAdicionais.setSelection(new StructuredSelection(tvAdicionais.getElementAt(0)));
		}
	}
	
	private void bindFiltro(AdicionalProdutoFiltro filter, Text txtFiltro) {
		DataBindingContext ctx = new DataBindingContext();

		// Observes the filter's searchText property through its getter and setter.
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);

		searchTextObservable.addValueChangeListener(event -> {
			// Queries with the widget text rather than the event value; both hold the same text
			// once the binding has copied it.
			adicionais = viewModel.findAllFilter(txtFiltro.getText());
			tvAdicionais.setInput(adicionais);
			tvAdicionais.refresh();
			if (tvAdicionais.getElementAt(0) != null) {
				tvAdicionais.setSelection(new StructuredSelection(tvAdicionais.getElementAt(0)));
			}
			// Pulls focus back to the box after the table update.
			txtFiltro.forceFocus();
		});

		// Modify events are delayed 200 ms, so a burst of typing writes searchText and runs the
		// query once the typing settles; the two nulls keep the default update strategies.
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(200, txtFiltro), searchTextObservable, null, null);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial width and height in pixels.
		return new Point(490, 450);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de adicionais de produto";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um adicional ou filtre pelo código ou nome";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("adicionalProduto/adicionalProduto32.png");
	}

}
