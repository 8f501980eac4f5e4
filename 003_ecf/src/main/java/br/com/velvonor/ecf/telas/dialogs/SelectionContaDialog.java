/*
 * Lists ContaPagarReceber records handed in by the caller, lets the user narrow them by typing,
 * and returns either one record or a list. Typing updates a ContaPagarReceberSelectionFilter
 * installed on the viewer and refreshes it, so filtering runs over the same in-memory list without
 * reloading anything. The dialog closes through okPressed, reached from the OK button, a
 * double-click in the table, or a successful new-account dialog; okPressed decides which result
 * field to fill. Callers read getConta in single mode, and getContasSelecionadas in multi mode or
 * after the new-account path.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.telas.filtros.ContaPagarReceberSelectionFilter;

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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelectionContaDialog extends VelvonorDialog {

	private Text txtFiltro;

	/**
	 * Result in single-selection mode; stays null when the selection was empty, in multi mode, or
	 * when the dialog closed through the new-account button.
	 */
	private ContaPagarReceber contaSelecionada;
	/**
	 * Result in multi-selection mode or from the new-account path; once it is non-null, okPressed
	 * returns it as it is and does not read the table.
	 */
	private List<ContaPagarReceber> contasSelecionadas;

	private ContaPagarReceberSelectionFilter filtro = new ContaPagarReceberSelectionFilter();
	/**
	 * Caller-supplied rows; the viewer filter only hides rows and never replaces this list.
	 */
	private List<ContaPagarReceber> contas;

	private Table tableContas;
	private TableViewer tvContas;
	private TableColumn tblclmnTipo;
	private TableViewerColumn tvcTipo;
	private TableColumn tblclmnCliente;
	private TableViewerColumn tvcCliente;
	private TableColumn tblclmnValor;
	private TableViewerColumn tvcValor;
	private TableColumn tblclmnVencimento;
	private TableViewerColumn tvcVencimento;
	private TableColumn tblclmnObs;
	private TableViewerColumn tvcObs;
	/**
	 * Fixed at construction; it decides both whether the table gets SWT.MULTI and which result
	 * field okPressed fills.
	 */
	private boolean multiSelection = false;
	private Button btnNovaConta;

	/**
	 * Delegates with a null list, which the ArrayContentProvider shows as an empty table.
	 */
	public SelectionContaDialog() {
		this(null);
	}

	/**
	 * Unlike the one-list constructor, this copies the style of ShellHelper's modal shell and
	 * leaves message and title untouched.
	 */
	public SelectionContaDialog(List<ContaPagarReceber> contas, boolean multiSelection) {
		this.contas = contas;
		this.multiSelection = multiSelection;
		this.setShellStyle(ShellHelper.getModalShell().getStyle());
	}

	/**
	 * Create the dialog.
	 * 
	 * @param contas
	 */
	public SelectionContaDialog(List<ContaPagarReceber> contas) {
		// This path does not copy the modal shell style, so the inherited shell style applies.
		this.contas = contas;
		this.setMessage("");
		this.setTitle("");
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Eight grid columns: the filter spans six, the new-account button and an empty label take
		// one each, and the table then fills all eight on its own row.
		container.setLayout(new GridLayout(8, false));

		txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Down arrow moves focus from the filter into the table, so a row can be picked
				// from the keyboard.
				if (e.keyCode == SWT.ARROW_DOWN) {
					tvContas.getControl().setFocus();
				}
			}
		});
		txtFiltro.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Because the filter is installed on the viewer, refresh re-evaluates it over the
				// same input on every keystroke.
				filtro.setSearchText(txtFiltro.getText());
				tvContas.refresh();
			}
		});

		btnNovaConta = new Button(container, SWT.NONE);
		btnNovaConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LancamentoProvisaoContaDialog dialog = new LancamentoProvisaoContaDialog();
				// Only on OK do the accounts created there become the result; okPressed then sees
				// contasSelecionadas set and closes without reading the table selection, so
				// getConta stays null even in single mode.
				if (dialog.open() == Window.OK) {
					contasSelecionadas = dialog.getContasPagarReceber();
					okPressed();
				}

			}
		});
		btnNovaConta.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));
		new Label(container, SWT.NONE);

		/*
		 * Tabela de contas
		 */
		tvContas = new TableViewer(container,
				SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : SWT.WRAP));
		// Without SWT.MULTI the table allows one row at a time; the ArrayContentProvider turns the
		// input list into rows.
		tvContas.setContentProvider(ArrayContentProvider.getInstance());
		tableContas = tvContas.getTable();
		tableContas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));

		tableContas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click accepts the current selection the same way the OK button does.
				okPressed();
			}
		});

		tableContas.setLinesVisible(true);
		tableContas.setHeaderVisible(true);
		tvContas.addFilter(filtro);

		tvcTipo = new TableViewerColumn(tvContas, SWT.NONE);
		tblclmnTipo = tvcTipo.getColumn();
		// Clicking a column header sorts the rows by the value getValue returns for each one.
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				return ((ContaPagarReceber) o).getTipo();
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				return ((ContaPagarReceber) element).getTipo().getDescricao();
			}
		});
		tblclmnTipo.setWidth(60);
		tblclmnTipo.setText("Tipo");

		tvcCliente = new TableViewerColumn(tvContas, SWT.NONE);
		new TableViewerColumnSorter(tvcCliente) {
			@Override
			protected Object getValue(Object o) {
				ContaPagarReceber c = (ContaPagarReceber) o;
				// Rows with no client, or a client with no name, sort and display as the empty
				// string.
				if (c.getClienteFornecedor() != null && c.getClienteFornecedor().getNome() != null)
					return c.getClienteFornecedor().getNome();
				else
					return "";
			}
		};
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber c = (ContaPagarReceber) element;
				if (c.getClienteFornecedor() != null && c.getClienteFornecedor().getNome() != null)
					return c.getClienteFornecedor().getNome();
				else
					return "";
			}
		});
		tblclmnCliente = tvcCliente.getColumn();
		tblclmnCliente.setWidth(230);
		tblclmnCliente.setText("Nome");

		tvcValor = new TableViewerColumn(tvContas, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber c = (ContaPagarReceber) element;
				// Amounts are formatted as currency for the default locale; a null amount shows
				// blank.
				if (c.getValor() != null)
					return NumberFormat.getCurrencyInstance().format(c.getValor());
				else
					return "";
			}
		});

		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				return ((ContaPagarReceber) o).getValor();
			}
		};
		tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(80);
		tblclmnValor.setText("Valor");

		tvcVencimento = new TableViewerColumn(tvContas, SWT.NONE);
		tvcVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Uses the default locale's default date style.
				return DateFormat.getDateInstance().format(((ContaPagarReceber) element).getDataVencimento());
			}
		});
		new TableViewerColumnSorter(tvcVencimento) {
			@Override
			protected Object getValue(Object o) {
				return ((ContaPagarReceber) o).getDataVencimento();
			}
		};
		tblclmnVencimento = tvcVencimento.getColumn();
		tblclmnVencimento.setWidth(100);
		tblclmnVencimento.setText("Vencimento");

		// The observation column gets no sorter, so clicking its header does not reorder rows.
		tvcObs = new TableViewerColumn(tvContas, SWT.NONE);
		tvcObs.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ContaPagarReceber c = (ContaPagarReceber) element;
				if (c.getObservacao() != null)
					return c.getObservacao();
				else
					return "";
			}
		});
		tblclmnObs = tvcObs.getColumn();
		tblclmnObs.setWidth(450);
		tblclmnObs.setText("Observação");

		tvContas.setInput(contas);
		tvContas.refresh();
		// getElementAt(0) is the first row after filtering and sorting; with an empty or null list
		// it is null and nothing is preselected.
		if (tvContas.getElementAt(0) != null) {
			tvContas.setSelection(new StructuredSelection(tvContas.getElementAt(0)));
		}

		// Focus starts in the filter so typing works at once, while the first row is already
		// selected for a quick OK.
		txtFiltro.forceFocus();;

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// Contas já definidas pelo lançamento de uma nova conta
		if (contasSelecionadas != null) {
			super.okPressed();
		} else {
			// Otherwise the result comes from the table; in single mode an empty selection leaves
			// contaSelecionada null, yet the dialog still closes with OK.
			IStructuredSelection sel = (IStructuredSelection) tvContas.getSelection();
			if (multiSelection) {
				contasSelecionadas = sel.toList();
			} else {
				contaSelecionada = (ContaPagarReceber) sel.getFirstElement();
			}
			super.okPressed();
		}
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(530, 500);
	}

	public ContaPagarReceber getConta() {
		return contaSelecionada;
	}

	public List<ContaPagarReceber> getContasSelecionadas() {
		return contasSelecionadas;
	}

	/**
	 * Setting a list here before OK makes okPressed return that list instead of the table
	 * selection.
	 */
	public void setProdutosSelecionados(List<ContaPagarReceber> contasSelecionadas) {
		this.contasSelecionadas = contasSelecionadas;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Produtos");
		super.configureShell(newShell);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de Contas";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione uma conta ou filtre pelo nome";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
