/*
 * Shows a modal dialog that lists price tables in a sortable two-column table and returns the one
 * the user picks. The rows start from the list passed to the constructor. After a one-second pause
 * in typing, the search box reloads the rows from TabelaPrecoService using the typed text and
 * selects the first result. The refresh button reloads every table. OK or a double-click stores
 * the first selected row, which the caller reads with getTabelaPreco after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.telas.filtros.TabelaPrecoFilter;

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

public class SelectionTabelaPrecoDialog extends VelvonorDialog {
	
	/**
	 * Set only in okPressed. It stays null until OK is pressed, and also when no row was selected
	 * at that moment.
	 */
	private TabelaPreco tabelaPrecoSelecionada;
	/**
	 * Held only through its setter and getter; nothing in this dialog reads or fills it.
	 */
	private List<TabelaPreco> tabelasPrecoSelecionadas;
	/**
	 * One instance has two roles: its searchText property is bound to the search box, and it is
	 * also added as the table viewer's filter.
	 */
	private TabelaPrecoFilter filtro = new TabelaPrecoFilter();	
	private TabelaPrecoService tabelaPrecoService;
	private List<TabelaPreco> tabelasPreco;
	private TableViewer tvTabelaPrecos;
	
	/**
	 * Decides whether the refresh button is enabled; the no-argument constructor passes true.
	 */
	private boolean atualizarTabelas = false;
	

	public SelectionTabelaPrecoDialog() {
		// With no initial list, the table starts empty until the user types or refreshes.
		this(null, true);
	}

	public SelectionTabelaPrecoDialog(List<TabelaPreco> tabelaPrecos, boolean atualizarTabelas) {
		super();
		// Copies the style of the modal shell from ShellHelper so this dialog opens with the same
		// style.
		setShellStyle(ShellHelper.getModalShell().getStyle());
		tabelaPrecoService = new TabelaPrecoService();
		this.tabelasPreco = tabelaPrecos;
		this.atualizarTabelas = atualizarTabelas;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Nine columns: the search box spans 7, each button takes 1, and the table spans all 9 on
		// the row below.
		gridLayout.numColumns = 9;
		gridLayout.verticalSpacing = 4;

		Text txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		
		bindFiltro(filtro, txtFiltro);
		// Arrow down moves focus from the search box to the table, so a row can be chosen by
		// keyboard alone.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_DOWN) {
					tvTabelaPrecos.getControl().setFocus();
				}
			}
		});

		Button btnNovaTabelaPreco = new Button(container, SWT.NONE);
		btnNovaTabelaPreco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the editor for a new price table; the rows here stay as they are until the
				// user filters or refreshes.
				TabelaPrecoDialog dialog = new TabelaPrecoDialog(getParentShell());
				dialog.open();
			}
		});
		btnNovaTabelaPreco.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		Button btnAtualizarTabelas = new Button(container, SWT.NONE);
		btnAtualizarTabelas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				atualizarTabelas();
			}
		});
		btnAtualizarTabelas.setImage(ImageEnum.ICONE_RECARREGAR.getImage());
		// The flag from the constructor decides whether reloading every table is offered.
		btnAtualizarTabelas.setEnabled(atualizarTabelas);

		tvTabelaPrecos = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.WRAP);
		tvTabelaPrecos.setContentProvider(ArrayContentProvider.getInstance());
		Table tableTabelaPrecos = tvTabelaPrecos.getTable();
		// A double-click confirms the current selection, just like pressing OK.
		tableTabelaPrecos.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});
		tableTabelaPrecos.setLinesVisible(true);
		tableTabelaPrecos.setHeaderVisible(true);
		tableTabelaPrecos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 9, 1));
		tvTabelaPrecos.addFilter(filtro);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvTabelaPrecos, SWT.NONE);
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		// Created only for its effect of making the header sort the rows by code; no reference to
		// it is kept.
		new TableViewerColumnSorter(tvcCodigo) {
			protected Object getValue(Object o) {
				return ((TabelaPreco) o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((TabelaPreco) element).getCodigo();
			}
		});
		tblclmnCdigo.setWidth(75);
		tblclmnCdigo.setText("C\u00F3digo");

		TableViewerColumn tvcNome = new TableViewerColumn(tvTabelaPrecos, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {
			protected Object getValue(Object o) {
				return ((TabelaPreco) o).getNome();
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TabelaPreco) element).getNome();
			}
		});

		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(230);
		tblclmnNome.setText("Nome");
		
		// A null list leaves the table empty, because ArrayContentProvider yields no elements for
		// null input.
		tvTabelaPrecos.setInput(tabelasPreco);
		tvTabelaPrecos.refresh();
		// Preselects the first row so OK works without a click.
		if(tabelasPreco != null && !tabelasPreco.isEmpty())
			tvTabelaPrecos.setSelection(new StructuredSelection(tvTabelaPrecos.getElementAt(0)));
		
		txtFiltro.forceFocus();
		return container;
	}
	
	private void atualizarTabelas() {
		// Replaces the rows with every table from a new service instance, ignoring the search
		// text. The viewer filter added in createDialogArea still applies to the new rows.
		tvTabelaPrecos.setInput(new TabelaPrecoService().findAll());
	}

	@Override
	protected void okPressed() {
		// With no row selected, getFirstElement returns null, so getTabelaPreco then returns null.
		IStructuredSelection sel = (IStructuredSelection) tvTabelaPrecos.getSelection();
		tabelaPrecoSelecionada = (TabelaPreco) sel.getFirstElement();
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 450);
	}

	public TabelaPreco getTabelaPreco() {
		return tabelaPrecoSelecionada;
	}
	
	public List<TabelaPreco> getTabelaPrecoSelecionadas() {
		return tabelasPrecoSelecionadas;
	}

	public void setProdutosSelecionados(List<TabelaPreco> tabelaPrecosSelecionadas) {
		this.tabelasPrecoSelecionadas = tabelaPrecosSelecionadas;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Tabelas de preço");
		super.configureShell(newShell);
	}

	private void bindFiltro(TabelaPrecoFilter filter, Text txtFiltro) {
		DataBindingContext ctx = new DataBindingContext();

		// Observes the filter's searchText as a plain POJO property, so the change listener below
		// fires when the binding writes into it.
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);

		// Reloads the table from the service whenever the filter text changes
		searchTextObservable.addValueChangeListener(event -> {
			// Reloads the rows from the service's results for the typed text, selects the first
			// result if any, and returns focus to the search box so typing can continue.
			tvTabelaPrecos.setInput(tabelaPrecoService.findAllFilter(txtFiltro.getText()));
			tvTabelaPrecos.refresh();
			Object primeiro = tvTabelaPrecos.getElementAt(0);
			if (primeiro != null)
				tvTabelaPrecos.setSelection(new StructuredSelection(primeiro));
			txtFiltro.forceFocus();
		});

		// observeDelayed waits 1000 ms after the last edit before pushing the text into
		// searchText. Quickly typing "abc" therefore runs one query instead of three.
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(1000, txtFiltro), searchTextObservable, null, null);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de tabelas de preços";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione uma tabela de preço ou filtre pelo código ou nome";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("produto/tabelaPreco32.png");
	}

}
