/*
 * Shows a modal, filterable table of payable and receivable account rows and returns the full
 * ContaPagarReceber entities the user picks. Each row is an Object[] read by fixed index: 0 id, 1
 * type code, 2 document number, 3 value, 4 due date, 5 origin, 6 client or supplier, 7
 * observation, 8 cancelled flag, 9 payment date. Rows come from the constructor or, when that list
 * is null, from the view model once the table is built. Typing in the filter text updates the
 * shared filter and refreshes the viewer. Enter, Tab, double-click or OK resolves the selected ids
 * through the view model, and the caller then reads the getter that matches multiSelection.
 */
package br.com.velvonor.ecf.telas.dialogs.selectionLists;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.telas.dialogs.VelvonorDialog;
import br.com.velvonor.ecf.telas.dialogs.LancamentoProvisaoContaDialog;
import br.com.velvonor.ecf.telas.filtros.ContaPagarReceberSelectionFilter;

import com.google.common.collect.Lists;
import com.ibm.icu.text.SimpleDateFormat;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelectionContaPagarReceberDialog extends VelvonorDialog {

	/**
	 * Loads the rows when none are passed in and fetches each confirmed entity by id.
	 */
	private ContaPagarReceberViewModel viewModel = new ContaPagarReceberViewModel();
	/**
	 * Row arrays in the index layout above; null until createDialogArea loads them.
	 */
	private List<Object[]> contasPagarReceber;
	
	/**
	 * Set only on single-selection confirm; stays null in multi-selection mode.
	 */
	private ContaPagarReceber contaSelecionada;
	/**
	 * Set only on multi-selection confirm; stays null in single-selection mode.
	 */
	private List<ContaPagarReceber> contasSelecionadas;
	
	/**
	 * One filter instance shared by the data binding, the modify listener and the table viewer, so
	 * all three see the same search text.
	 */
	private ContaPagarReceberSelectionFilter filtro = new ContaPagarReceberSelectionFilter();
	private boolean botaoAdicionar = false;
	private boolean multiSelection = false;
	private Text txtFiltro;
	private TableViewer tableViewer;
	
	/**
	 * A null row list makes createDialogArea fetch the rows from the view model.
	 */
	public SelectionContaPagarReceberDialog(boolean botaoAdicionar, boolean multiSelection) {
		this(null, botaoAdicionar, multiSelection);
	}
	
	public SelectionContaPagarReceberDialog(List<Object[]> contasPagarReceber, 
			boolean botaoAdicionar, boolean multiSelection) {
		this.contasPagarReceber = contasPagarReceber;
		this.botaoAdicionar = botaoAdicionar;
		this.multiSelection = multiSelection;
		// Copies the style of the application's modal shell so this dialog opens with the same
		// style bits.
		this.setShellStyle(ShellHelper.getModalShell().getStyle());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Two columns: the filter text and either the add button or a blank label share the first
		// row, and the table spans both columns below.
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 4;
		
		txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.bindFiltro();
		
		// Sets the search text directly and refreshes on every edit, so filtering is immediate;
		// the delayed binding writes the same property again later.
		txtFiltro.addModifyListener(e -> {
			this.filtro.setSearchText(txtFiltro.getText());
			tableViewer.refresh();
		});
		
		// With botaoAdicionar the second cell holds a button that opens the new account dialog.
		if(botaoAdicionar) {
			Button btnNovaConta = new Button(container, SWT.NONE);
			btnNovaConta.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					LancamentoProvisaoContaDialog dialog = new LancamentoProvisaoContaDialog();
					dialog.open();
				}
			});
			btnNovaConta.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));
		}else {
			// Empty placeholder fills the second grid cell so the table still starts on its own
			// row.
			new Label(container, SWT.NONE);
		}
		
		tableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : 64));
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		Table table = tableViewer.getTable();
		
		// Confirms on key release of Enter or Tab using whatever row is selected.
		table.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.character == SWT.TAB)
					okPressed();
			}
		});
		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});		
		
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The filter is attached before any input is set, so rows are filtered from the first
		// display.
		tableViewer.addFilter(filtro);
		
		TableViewerColumn tvcTipo = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		@SuppressWarnings("unused")
		TableViewerColumnSorter tableViewerColumnSorterTipo = new TableViewerColumnSorter(tvcTipo) {
			// Sorts by the raw type code, not by the label shown.
			protected Object getValue(Object o) {
				Object[] obj = (Object[])o;
				return obj[1];
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[])element;
				if(obj[1] != null) {
					// The shown text is whatever PagarReceberEnum.findByCodigo returns for the
					// code's string form.
					return PagarReceberEnum.findByCodigo(obj[1].toString());
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorCancelada((Object[])element);
			}
		});
		tblclmnTipo.setWidth(60);
		tblclmnTipo.setText("Tipo");
		
		TableViewerColumn tvcNumeroDocumento = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNumeroDocumento = tvcNumeroDocumento.getColumn();
		@SuppressWarnings("unused")
		TableViewerColumnSorter tableViewerColumnSorterNumeroDocumento = new TableViewerColumnSorter(tvcNumeroDocumento) {
			protected Object getValue(Object o) {
				Object[] obj = (Object[])o;
				// A present document number is parsed as a long to sort it numerically, so "10"
				// comes after "9". A value that is not numeric throws NumberFormatException. A
				// missing number is sorted as the lowest possible long.
				if(obj[2] != null) {
					return Long.parseLong(obj[2].toString());
				}
				return Long.MIN_VALUE;
			}
		};
		tvcNumeroDocumento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[])element;
				if(obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorCancelada((Object[])element);
			}
		});		
		tblclmnNumeroDocumento.setWidth(55);
		tblclmnNumeroDocumento.setText("Nº Doc.");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnValor = tvcValor.getColumn();
		@SuppressWarnings("unused")
		TableViewerColumnSorter tableViewerColumnSorterValor = new TableViewerColumnSorter(tvcValor) {
			protected Object getValue(Object o) {
				Object[] obj = (Object[])o;
				// The value's string form is parsed as BigDecimal for numeric order; a missing
				// value sorts as zero, among rows that are really zero.
				if(obj[3] != null) {
					return new BigDecimal(obj[3].toString());
				}
				return BigDecimal.ZERO;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[])element;
				if(obj[3] != null) {
					// Formatted as currency of the default locale; the element must be a Number
					// for the formatter to accept it.
					return NumberFormat.getCurrencyInstance().format(obj[3]);
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorCancelada((Object[])element);
			}
		});		
		tblclmnValor.setWidth(80);
		tblclmnValor.setText("Valor");
		
		TableViewerColumn tvcVencimento = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnVencimento = tvcVencimento.getColumn();
		@SuppressWarnings("unused")
		TableViewerColumnSorter tableViewerColumnSorterVencimento = new TableViewerColumnSorter(tvcVencimento) {
			protected Object getValue(Object o) {
				Object[] obj = (Object[])o;
				// Sorting parses the due date's string form as yyyy-MM-dd, while the label below
				// formats the element itself, so the element must be a Date whose string form
				// matches that pattern.
				if(obj[4] != null && StringUtils.isNotEmpty(obj[4].toString())) {
					try {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString());
					} catch (ParseException e) {
						Logger.getLogger(SelectionContaPagarReceberDialog.class).error("Erro ao ordenar a data de vencimento", e);
						return "";
					}
				}
				return "";
			}
		};
		tvcVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[])element;
				if(obj[4] != null) {
					return DateFormat.getDateInstance().format(obj[4]);
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorCancelada((Object[])element);
			}
		});
		tblclmnVencimento.setWidth(75);
		tblclmnVencimento.setText("Vencimento");
		
		TableViewerColumn tvcDataPagamento = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnDataPagamento = tvcDataPagamento.getColumn();
		@SuppressWarnings("unused")
		TableViewerColumnSorter tableViewerColumnSorterDataPagamento = new TableViewerColumnSorter(tvcDataPagamento) {
			protected Object getValue(Object o) {
				Object[] obj = (Object[])o;
				// Parses the payment date the same way; a missing or unparsable date sorts as the
				// current moment.
				if(obj[9] != null && StringUtils.isNotEmpty(obj[9].toString())) {
					try {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[9].toString());
					} catch (ParseException e) {
						Logger.getLogger(SelectionContaPagarReceberDialog.class).error("Erro ao ordenar a data de vencimento", e);
					}
				}
				return new Date();
			}
		};
		tvcDataPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[])element;
				if(obj[9] != null) {
					return DateFormat.getDateInstance().format(obj[9]);
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorCancelada((Object[])element);
			}
		});
		tblclmnDataPagamento.setWidth(75);
		tblclmnDataPagamento.setText("Data Pgto.");
		
		TableViewerColumn tvcOrigem = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnOrigem = tvcOrigem.getColumn();
		@SuppressWarnings("unused")
		TableViewerColumnSorter tableViewerColumnSorterOrigem = new TableViewerColumnSorter(tvcOrigem) {
			protected Object getValue(Object o) {
				Object[] obj = (Object[])o;
				if(obj[5] != null) {
					return obj[5].toString();
				}
				return "";
			}
		};
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[])element;
				if(obj[5] != null) {
					return obj[5].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorCancelada((Object[])element);
			}
		});
		tblclmnOrigem.setWidth(110);
		tblclmnOrigem.setText("Origem");
		
		TableViewerColumn tvcClifor = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnClifor = tvcClifor.getColumn();
		@SuppressWarnings("unused")
		TableViewerColumnSorter tableViewerColumnSorterClifor = new TableViewerColumnSorter(tvcClifor) {
			protected Object getValue(Object o) {
				Object[] obj = (Object[])o;
				if(obj[6] != null) {
					return obj[6].toString();
				}
				return "";
			}
		};
		tvcClifor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[])element;
				if(obj[6] != null) {
					return obj[6].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorCancelada((Object[])element);
			}
		});
		tblclmnClifor.setWidth(120);
		tblclmnClifor.setText("Cliente/Fornecedor");
		
		TableViewerColumn tvcObservacao = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnObservacao = tvcObservacao.getColumn();
		// The observation column has no sorter, so clicking its header does not reorder rows.
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[])element;
				if(obj[7] != null) {
					return obj[7].toString();
				}
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorCancelada((Object[])element);
			}
		});
		tblclmnObservacao.setWidth(240);
		tblclmnObservacao.setText("Observação");
		
		// Explains the red foreground that getColorCancelada gives cancelled rows.
		Label lblMensagemCancelad = new Label(container, SWT.NONE);
		lblMensagemCancelad.setText("As contas em vermelho estão canceladas");
		
		// On the first pass the input may be null, which ArrayContentProvider shows as an empty
		// table.
		tableViewer.setInput(contasPagarReceber);
		tableViewer.refresh();
		
		// Preselects the first visible row so Enter or Tab confirms without clicking.
		if(tableViewer.getElementAt(0) != null) {
			tableViewer.setSelection(new StructuredSelection(tableViewer.getElementAt(0)));
		}
		
		// Gives the filter text the keyboard focus so the user can start typing at once.
		txtFiltro.forceFocus();
		
		// Altera o botao default do shell
		removeDefaultButtonOk();
		
		// When no rows were given, they are fetched here after the table exists, shown, and the
		// first row is selected again.
		if(contasPagarReceber == null) {
			contasPagarReceber = viewModel.findContasPagarReceberForSelectioDialog();
			
			tableViewer.setInput(contasPagarReceber);
			tableViewer.refresh();
			
			if(tableViewer.getElementAt(0) != null) {
				tableViewer.setSelection(new StructuredSelection(tableViewer.getElementAt(0)));
			}
		}
		return container;
	}
	
	/**
	 * Binds the text widget to the filter's searchText property, pushing a change only after 500
	 * ms without further edits; the binding context is not stored in a field.
	 */
	private void bindFiltro() {
		DataBindingContext ctx = new DataBindingContext();
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filtro);
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro), searchTextObservable, null, null);
	}
	
	/**
	 * Red when index 8's string form equals "true" ignoring case (Boolean.valueOf), black
	 * otherwise, including when it is null; for example "TRUE" gives red and "1" gives black.
	 */
	public Color getColorCancelada(Object[] obj) {
		if(obj[8] != null && 
				Boolean.valueOf(obj[8].toString())) {
			return ResourceManager.getColor(SWT.COLOR_RED);
		}
		return ResourceManager.getColor(SWT.COLOR_BLACK);
	}
	
	/**
	 * Resolves the selected rows to entities before closing; the id at index 0 must be a non-null
	 * string of digits or Long.valueOf throws.
	 */
	@Override
	protected void okPressed() {

		if(multiSelection) {
			List<Object[]> objs = SelectionHelper.getObjects(tableViewer.getSelection());
			// A new list each confirm; with nothing selected it stays empty and the dialog still
			// closes.
			contasSelecionadas = Lists.newArrayList();
			for (Object[] obj : objs) {
				contasSelecionadas.add(viewModel.find(Long.valueOf(obj[0].toString())));
			}
		}else {
			Object[] obj = (Object[]) SelectionHelper.getObject(tableViewer.getSelection());
			// With no selection, returns without closing so the dialog stays open.
			if(obj == null) {
				return;
			}
			contaSelecionada = viewModel.find(Long.valueOf(obj[0].toString()));
		}
		// Closes with OK only after the selected fields are set, so the getters are filled when
		// open returns.
		super.okPressed();
	}

	public ContaPagarReceber getContaSelecionada() {
		return contaSelecionada;
	}

	public List<ContaPagarReceber> getContasSelecionadas() {
		return contasSelecionadas;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 730 by 550 pixels, enough for the column widths set above, which
		// add up to 715.
		return new Point(730, 550);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de contas pagar/receber";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione uma conta ou filtre pelo número do documento, valor, vencimento ou cliente/fornecedor";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber32.png");
	}
}
