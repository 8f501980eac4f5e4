/*
 * Lists received cheques in a table dialog for picking one or several, filtering as the user
 * types. The table is fed once with the constructor's list. Each text change copies the box text
 * into the filter and refreshes the viewer, so the filter hides rows that do not match and no new
 * query is run. OK or double-click stores the table selection in the single or the list field,
 * depending on multiSelection, and callers read it through the getters after the dialog returns.
 * The number, name, value and date columns each sort when their header is clicked.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.telas.filtros.ChequeRecebidoFilter;

import com.ibm.icu.text.NumberFormat;

import java.text.DateFormat;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelectionChequeRecebidoDialog extends VelvonorDialog {
	
	/**
	 * Kept as a field so the modify listener can read its text.
	 */
	private Text txtFiltro;
	
	private ChequeRecebido chequeSelecionado;
	/**
	 * Holds the search text and serves as the viewer's row filter.
	 */
	private ChequeRecebidoFilter filtro = new ChequeRecebidoFilter();
	/**
	 * Table input given at construction; never reloaded, so filtering only narrows this list.
	 */
	private List<ChequeRecebido> cheques;
	private Table tableCheques;
	private TableViewer tvCheques;
	private TableColumn tblclmnNumero;
	private TableViewerColumn tvcNumero;
	private TableColumn tblclmnCliente;
	private TableViewerColumn tvcCliente;
	private TableColumn tblclmnValor;
	private TableViewerColumn tvcValor;
	private TableColumn tblclmnData;
	private TableViewerColumn tvcData;
	/**
	 * Chooses the table selection style and which result field okPressed fills.
	 */
	private boolean multiSelection;
	private List<ChequeRecebido> chequesSelecionados;
	
	public SelectionChequeRecebidoDialog() {
		// Resolves to the one-list constructor, giving an empty single-selection dialog.
		this(null);
	}
	
	/**
	 * Neither constructor sets a shell style, so the inherited style applies.
	 */
	public SelectionChequeRecebidoDialog(List<ChequeRecebido> cheques, boolean multiSelection) {
		this.cheques = cheques;
		this.multiSelection = multiSelection;
	}
	
	public SelectionChequeRecebidoDialog(List<ChequeRecebido> cheques) {
		this.cheques = cheques;
		this.multiSelection  = false;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Seven columns so the filter and the table can each span the full width.
		gridLayout.numColumns = 7;
		gridLayout.verticalSpacing = 4;

		txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_DOWN) {
					tvCheques.getControl().setFocus();
				}
			}
		});

		txtFiltro.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each keystroke updates the filter at once, with no delay, and refresh runs it
				// again over the existing rows.
				filtro.setSearchText(txtFiltro.getText());
				tvCheques.refresh();
			}
		});

		tvCheques = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : 64));
		tvCheques.setContentProvider(ArrayContentProvider.getInstance());
		tableCheques = tvCheques.getTable();
		tableCheques.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});
		
		tableCheques.setLinesVisible(true);
		tableCheques.setHeaderVisible(true);
		tableCheques.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));

		tvCheques.addFilter(filtro);


		tvcNumero = new TableViewerColumn(tvCheques, SWT.NONE);
		tblclmnNumero = tvcNumero.getColumn();
		new TableViewerColumnSorter(tvcNumero) {
			@Override
			protected Object getValue(Object o) {
				// Sorts by the number as returned, which the label also shows directly as text.
				return ((ChequeRecebido)o).getNumero();
			}
		};
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ChequeRecebido) element).getNumero();
			}
		});

		tblclmnNumero.setWidth(60);
		tblclmnNumero.setText("Número");

		tvcCliente = new TableViewerColumn(tvCheques, SWT.NONE);
		new TableViewerColumnSorter(tvcCliente) {
			@Override
			protected Object getValue(Object o) {
				ChequeRecebido c = (ChequeRecebido)o;
				// Cheques without a client, or whose client has no name, sort and display as an
				// empty string.
				if (c.getCliente() != null && c.getCliente().getNome() != null) {
					return c.getCliente().getNome();
				}
				return "";
			}
		};
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ChequeRecebido c = (ChequeRecebido)element;
				if (c.getCliente() != null && c.getCliente().getNome() != null) {
					return c.getCliente().getNome();
				}
				return "";
			}
		});
		tblclmnCliente = tvcCliente.getColumn();
		tblclmnCliente.setWidth(230);
		tblclmnCliente.setText("Nome");		

		tvcValor = new TableViewerColumn(tvCheques, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ChequeRecebido c = (ChequeRecebido)element;
				if(c.getValor() != null) {
					// Uses ICU's currency format for the default locale; a null value shows as an
					// empty cell.
					return NumberFormat.getCurrencyInstance().format(c.getValor());
				}
				return "";
			}
		});
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				// Returns the raw value, so sorting is by amount, not by the formatted text.
				return ((ChequeRecebido) o).getValor();
			}
		};
		tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(80);
		tblclmnValor.setText("Valor");

		tvcData = new TableViewerColumn(tvCheques, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Uses the default locale's date format and expects every cheque to have a date.
				return DateFormat.getDateInstance().format(((ChequeRecebido) element).getData());
			}
		});
		new TableViewerColumnSorter(tvcData) {
			@Override
			protected Object getValue(Object o) {
				return ((ChequeRecebido) o).getData();
			}
		};
		tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(100);
		tblclmnData.setText("Data");

		tvCheques.setInput(cheques);
		tvCheques.refresh();
		
		// getElementAt(0) is null when the list is null or empty, so nothing is preselected then.
		if (tvCheques.getElementAt(0) != null) {
			tvCheques.setSelection(new StructuredSelection(tvCheques.getElementAt(0)));
		}
		
		txtFiltro.forceFocus();

		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so Enter in the dialog confirms the selection.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void okPressed() {
		IStructuredSelection sel = (IStructuredSelection) tvCheques.getSelection();
		if (multiSelection) {
			// Unchecked assignment of the raw list; it is empty when nothing is selected.
			chequesSelecionados = sel.toList();
		} else {
			// Null when nothing is selected; OK still closes the dialog.
			chequeSelecionado = (ChequeRecebido) sel.getFirstElement();
		}
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(530, 500);
	}

	public ChequeRecebido getCheque() {
		return chequeSelecionado;
	}

	@Override
	protected void configureShell(Shell newShell) {
		// The title is set before the superclass call, so anything super.configureShell sets
		// afterwards takes precedence.
		newShell.setText("Cheques");
		super.configureShell(newShell);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de Cheques Recebidos";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um cheque ou filtre pelo nome";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public List<ChequeRecebido> getChequesSelecionados() {
		// Filled by okPressed only in multi-selection mode; otherwise null unless set through the
		// setter.
		return chequesSelecionados;
	}

	public void setChequesSelecionados(List<ChequeRecebido> chequesSelecionados) {
		// Overwritten by okPressed when the dialog is confirmed in multi-selection mode.
		this.chequesSelecionados = chequesSelecionados;
	}

}
