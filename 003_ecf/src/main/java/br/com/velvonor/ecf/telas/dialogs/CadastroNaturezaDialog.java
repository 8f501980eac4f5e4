/*
 * Shows a modal picker for Natureza records, with a search box, an add button and a table of code,
 * description and type. When tipoNatureza is set, each reload and search is limited to that type
 * through service.getNaturezas or findAllFilter; otherwise reloads use findAll. The naturezas list
 * is the table input, and atualizarNatureza refreshes it after an add, a table focus or a settled
 * search. Confirming appends the selected row, or every selected row in multi-selection mode, to
 * naturezaSelecionada.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.NaturezaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.natureza.TipoNaturezaEnum;
import br.com.velvonor.ecf.telas.filtros.NaturezaFilter;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class CadastroNaturezaDialog extends VelvonorDialog {
	/**
	 * Table input. It stays null when the dialog is built with no arguments or with a null type,
	 * which gives an empty table until a search or table focus loads it.
	 */
	private List<Natureza> naturezas;
	/**
	 * Starts empty and only grows, because okPressed appends to it; the caller reads the chosen
	 * records from this list after confirming.
	 */
	private List<Natureza> naturezaSelecionada = Lists.newArrayList();
	private NaturezaService service = new NaturezaService();
	private TableViewer tableViewer;
	private NaturezaFilter filtro = new NaturezaFilter();
	private TipoNaturezaEnum tipoNatureza;
	/**
	 * Read only when the table is created, so it takes effect only through the constructor; true
	 * adds SWT.MULTI to the table style.
	 */
	private boolean isMultiSelection = false;

	public CadastroNaturezaDialog() {
		setShellStyle(ShellHelper.getModalShell().getStyle());
	}

	public CadastroNaturezaDialog(List<Natureza> naturezas) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.naturezas = naturezas;
	}
	
	public CadastroNaturezaDialog(List<Natureza> naturezas, boolean isMultiSelection) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.naturezas = naturezas;
		this.isMultiSelection = isMultiSelection;
	}

	/**
	 * Loads the records of the given type up front. A null type leaves naturezas unset, and later
	 * reloads fall back to findAll.
	 */
	public CadastroNaturezaDialog(TipoNaturezaEnum tipoNatureza) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.tipoNatureza = tipoNatureza;
		if (tipoNatureza != null) {
			naturezas = service.getNaturezas(tipoNatureza);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Three columns: the label, search box and add button share the first row, and the table
		// spans all three below.
		gridLayout.numColumns = 3;

		Label lblBuscar = new Label(container, SWT.NONE);
		lblBuscar
				.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBuscar.setText("Buscar");

		Text txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		bindFiltro(filtro, txtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_DOWN) {
					// Moving focus to the table fires its focusGained reload.
					tableViewer.getControl().setFocus();
				}
			}
		});

		Button btnNovaNatureza = new Button(container, SWT.NONE);
		btnNovaNatureza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NaturezaDialog naturezaDialog = new NaturezaDialog(new Natureza());

				// A confirmed add reloads with the same type rule as focusGained, so the new
				// record shows only if it matches tipoNatureza when that is set.
				if (naturezaDialog.open() == OK) {
					naturezas = tipoNatureza != null ? service
							.getNaturezas(tipoNatureza) : service.findAll();
					atualizarNatureza();
				}
			}
		});
		btnNovaNatureza.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		tableViewer = new TableViewer(container,
				SWT.BORDER | SWT.FULL_SELECTION | (isMultiSelection ? SWT.MULTI : SWT.SIMPLE));
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		Table table = tableViewer.getTable();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click confirms with the current selection, the same path as the OK
				// button.
				okPressed();
			}
		});
		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Table focus replaces any search result with the full list for the type, or with
				// all records, leaving only filtro to narrow it.
				naturezas = tipoNatureza != null ? service
						.getNaturezas(tipoNatureza) : service.findAll();
				atualizarNatureza();
			}
		});
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		// filtro is also the binding target, so its searchText applies on every refresh on top of
		// whichever service query filled naturezas.
		tableViewer.addFilter(filtro);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Natureza) element).getNumero().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Natureza) element).getDescricao();
			}
		});
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(235);
		tblclmnDescrio.setText("Descrição");

		TableViewerColumn tvcTipo = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TipoNaturezaEnum tipo = ((Natureza) element).getTipoNatureza();
				// Records without a type show an empty cell instead of failing on null.
				return tipo != null ? tipo.getDescricao() : "";
			}
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(100);
		tblclmnTipo.setText("Tipo");
		
		// Initial fill from whatever naturezas the constructor loaded or received.
		atualizarNatureza();
		return container;
	}
	
	@Override
	protected void okPressed() {
		// Multi mode copies every selected element, and single mode adds just the one
		// SelectionHelper.getObject returns. For example, three rows selected in multi mode add
		// three entries to naturezaSelecionada.
		if (isMultiSelection) {
			List<Natureza> objects = SelectionHelper.getObjects(tableViewer.getSelection());
			naturezaSelecionada.addAll(objects);
		} else {
			naturezaSelecionada.add((Natureza) SelectionHelper.getObject(tableViewer.getSelection()));
		}
		// The selection is read before super.okPressed closes the dialog and disposes the table.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 400);
	}

	@Override
	public String getTitleDialog() {
		return "Seleção de natureza";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um natureza ou filtre pelo código ou descrição";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("natureza/natureza32.png");
	}

	public List<Natureza> getNaturezas() {
		return naturezas;
	}

	public void setNaturezas(List<Natureza> naturezas) {
		this.naturezas = naturezas;
	}

	public List<Natureza> getNaturezaSelecionada() {
		return naturezaSelecionada;
	}

	/**
	 * Replaces the list okPressed appends to, so it must be non-null before the user confirms.
	 */
	public void setNaturezaSelecionada(List<Natureza> naturezaSelecionada) {
		this.naturezaSelecionada = naturezaSelecionada;
	}
	
	/**
	 * Binds the search box text to filtro.searchText through a delayed observable, so a query runs
	 * once the text has been unchanged for 1000 ms or the box loses focus.
	 */
	private void bindFiltro(NaturezaFilter filter, Text txtFiltro) {
		DataBindingContext ctx = new DataBindingContext();
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
		searchTextObservable
			.addValueChangeListener(event -> {
				// The filtered query uses tipoNatureza and becomes the naturezas list, which
				// atualizarNatureza right below shows, narrowed again by filtro.
				naturezas = service.findAllFilter(txtFiltro.getText(), tipoNatureza);			
				tableViewer.refresh();
				// atualizarNatureza sets the new list as input and selects the first row; the
				// selection and refresh after it repeat that on the same input.
				atualizarNatureza();
				Object primeiro = tableViewer.getElementAt(0);
				if (primeiro != null) {
					tableViewer.setSelection(new StructuredSelection(primeiro));
				}
				// Returns focus to the search box so typing can continue after the table is
				// rebuilt.
				txtFiltro.forceFocus();
				tableViewer.refresh();
			});
		// With null strategies, the default update copies the widget text into searchText, which
		// fires the listener above.
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(1000, txtFiltro), searchTextObservable, null, null);
	}

	public void atualizarNatureza() {
		// Shared by the initial fill, the add button, table focus and search. Selecting the first
		// visible row lets OK pick it without a click.
		tableViewer.setInput(naturezas);			
		tableViewer.refresh();
		Object primeiro = tableViewer.getElementAt(0);
		if (primeiro != null) {
			tableViewer.setSelection(new StructuredSelection(primeiro));
		}
	}
}
