/*
 * Shows a caller-supplied list of product lots and their expiry dates in a single-selection table,
 * and remembers the row the user last selected. Each selection change stores the chosen
 * ControleValidadeProduto in controleValidade. A double-click on the table acts like OK. The
 * caller reads the result through getControleValidade once the dialog closes. Only the list
 * constructor sets the rows; the Shell constructor leaves the list unset.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;

import java.text.SimpleDateFormat;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SelecionarLoteValidadePedidoDialog extends VelvonorDialog {

	/**
	 * Used here only to paint the table border; it is built on the default display when the dialog
	 * object is created.
	 */
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TableViewer tvLoteValidade;
	private Table table;
	private ControleValidadeProdutoService service;
	@SuppressWarnings("unused")
	private ControleValidadeProduto validadeSelecionada;
	private List<ControleValidadeProduto> listaLoteValidade;
	/**
	 * The last row picked in the table. It stays null until a non-empty selection event fires, and
	 * neither Cancel nor a later empty selection clears it.
	 */
	private ControleValidadeProduto controleValidade;

	public SelecionarLoteValidadePedidoDialog(final Shell parentShell) {
		super(parentShell, true);
	}

	public SelecionarLoteValidadePedidoDialog(final List<ControleValidadeProduto> listaLoteValidade) {
		super();
		// Copies the style bits of the shell that ShellHelper.getModalShell returns, so this
		// dialog opens with the same shell style, modality flags included.
		int style = ShellHelper.getModalShell().getStyle();
		this.setShellStyle(style);
		service = new ControleValidadeProdutoService();
		// Kept by reference: createDialogArea hands this same list to the viewer, so the rows are
		// whatever the list holds when the dialog area is built.
		this.listaLoteValidade = listaLoteValidade;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		final Composite container = (Composite) super.createDialogArea(parent);

		Composite area = new Composite(container, SWT.NONE);
		// The layout has four columns, and the table spans all of them. The table's heightHint of
		// 80 only sets a preferred height, so FILL_BOTH still lets it grow with the dialog.
		area.setLayout(new GridLayout(4, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));

		tvLoteValidade = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		tvLoteValidade.setContentProvider(ArrayContentProvider.getInstance());
		tvLoteValidade.setInput(listaLoteValidade);

		table = tvLoteValidade.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// A double-click calls okPressed directly and bypasses buttonPressed. The first click of
		// the pair has normally already selected the row, so the selection listener has stored it
		// by then.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				okPressed();
			}
		});
		GridData gdLote = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gdLote.heightHint = 80;
		table.setLayoutData(gdLote);
		formToolkit.paintBordersFor(table);

		TableViewerColumn tvcLote = new TableViewerColumn(tvLoteValidade, SWT.NONE);
		tvcLote.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				ControleValidadeProduto lote = (ControleValidadeProduto) element;
				return FormatterHelper.getStringValueFormatter().format(lote.getLote());
			}
		});
		TableColumn tblcLote = tvcLote.getColumn();
		tblcLote.setMoveable(false);
		tblcLote.setWidth(100);
		tblcLote.setText("Lote");

		TableViewerColumn tvcDataValidade = new TableViewerColumn(tvLoteValidade, SWT.NONE);
		tvcDataValidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				// Renders the expiry date as day/month/four-digit year, using a new formatter for
				// each cell.
				return new SimpleDateFormat("dd/MM/yyyy").format(validade.getDataValidade());
			}
		});
		TableColumn tblcDataValidade = tvcDataValidade.getColumn();
		tblcDataValidade.setWidth(110);
		tblcDataValidade.setText("Data de validade");

		tvLoteValidade.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// An empty selection leaves the previous choice in place instead of resetting it
				// to null.
				if (!selection.isEmpty()) {
					controleValidade = (ControleValidadeProduto) selection.getFirstElement();
					System.out.println("Selecionado: Lote=" + controleValidade.getLote() + ", Validade="
							+ controleValidade.getDataValidade());
				}
			}
		});
		tvLoteValidade.refresh();

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
	}

	/**
	 * Every button lands here and is passed on to the base dialog, so OK closes through okPressed
	 * and Cancel through cancelPressed with a CANCEL return code.
	 */
	@Override
	protected void buttonPressed(int buttonId) {

		// The selection is read before the call is passed on, because both OK and Cancel close the
		// dialog and dispose the table.
		IStructuredSelection selection = (IStructuredSelection) tvLoteValidade.getSelection();
		validadeSelecionada = (ControleValidadeProduto) selection.getFirstElement();

		super.buttonPressed(buttonId);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels: 500 wide by 360 high.
		return new Point(500, 360);
	}

	@Override
	public String getTitleDialog() {
		return "Selecionar o lote do produto";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o lote do produto selecionado.";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Returns the row last selected in the table, or null if no row was ever selected. The value
	 * is the same after OK and after Cancel, so only the dialog's return code shows which button
	 * closed it.
	 */
	public ControleValidadeProduto getControleValidade() {
		return controleValidade;
	}

}
