/*
 * A dialog that lists the given payments in a filterable table with description and value columns,
 * and returns the row the user confirms. The constructor stores the list. createDialogArea builds
 * the filter text and the table, and sets the list as the table's input. Each key release in the
 * filter passes the text to the shared FormaPagamentoFilter and refreshes the viewer. A double
 * click or OK records the selected row in pagamentoSelecionado, which callers read through
 * getPagamento once the dialog returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.telas.filtros.FormaPagamentoFilter;

import com.ibm.icu.text.DecimalFormat;

import java.util.List;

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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelectionRemoverPagamentoDialog extends VelvonorDialog {
	
	private TableViewer tvSelection;
	private List<IFormaPagamento> pagamentos;
	/**
	 * Assigned only in okPressed, so it stays null when the dialog is closed any other way.
	 */
	private IFormaPagamento pagamentoSelecionado;
	private Text txtFiltro;
	/**
	 * The same instance is added to the viewer in createDialogArea, so setting its search text and
	 * then refreshing the viewer filters the rows again.
	 */
	private FormaPagamentoFilter filtro = new FormaPagamentoFilter();

	/**
	 * The list is handed straight to the viewer as its input; it must not be null, because
	 * createDialogArea calls isEmpty on it.
	 */
	public SelectionRemoverPagamentoDialog(List<IFormaPagamento> pagamentos) {
		this.pagamentos = pagamentos;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		// Relies on the superclass container having a GridLayout. With 8 columns the filter spans
		// 7 cells and the table spans all 8, so the table fills a full row below the filter.
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;
		
		txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		// Filtering runs on every key release, navigation keys included, and each refresh sends
		// every payment through the filter again.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvSelection.refresh();
			}
		});

		tvSelection = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | 64);
		tvSelection.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableSelecion = tvSelection.getTable();
		// A double click confirms whatever row is selected at that moment, through the same path
		// as the OK button.
		tableSelecion.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});
		
		tableSelecion.setLinesVisible(true);
		tableSelecion.setHeaderVisible(true);
		tableSelecion.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		tvSelection.addFilter(filtro);
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvSelection, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				// Sorting compares the value of the payment's own getDescricaoForma, not the text
				// that the label provider builds.
				return ((IFormaPagamento) o).getDescricaoForma();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A payment whose form is described as "Cartão" and that has a foreign currency
				// set is shown as "Cartão ($)". Without a foreign currency it shows just "Cartão".
				return ((IFormaPagamento) element).getForma().getDescricaoForma() + 
					   (((IFormaPagamento) element).getMoedaEstrangeira() != null ? " ($)" : "");
			}
			
			@Override
			public Image getImage(Object element) {
				return FormaPagamentoViewModel.getImageFormaPagamento(((IFormaPagamento) element).getForma());
			}
		});
		
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(150);
		tblclmnDescrio.setText("Descrição");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvSelection, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// ICU's currency instance formats the paid value using the default locale.
				return DecimalFormat.getCurrencyInstance().format(((IFormaPagamento) element).getValorPago());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");
		
		tvSelection.setInput(pagamentos);
		tvSelection.refresh();
		// Selecting the first displayed row means OK returns a payment even if the user never
		// clicks. The emptiness guard avoids building a selection from getElementAt(0) when there
		// are no rows.
		if (!pagamentos.isEmpty()) {
			tvSelection.setSelection(new StructuredSelection(tvSelection.getElementAt(0)));
		}
		
		// Focus starts in the filter, so typing begins narrowing the list right away.
		txtFiltro.forceFocus();
		return container;
	}

	@Override
	protected void okPressed() {
		// The selection is read before super.okPressed closes the dialog and its table goes away.
		pagamentoSelecionado = (IFormaPagamento) SelectionHelper.getObject(tvSelection.getSelection());
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(300, 400);
	}

	public IFormaPagamento getPagamento() {
		return pagamentoSelecionado;
	}

	@Override
	public String getTitleDialog() {
		return "Remover pagamento";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o pagamento a ser removido";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("removerFormaPagamento/removerFormaPagamento32.png");
	}

}
