/*
 * Lists grade items in a table with product code, full name and stock quantity, and narrows the
 * rows as the user types into a filter box. Each key release puts the lowercased, normalised text
 * into the shared ItemGradeProdutoColunaFilter and refreshes the viewer, which then applies the
 * filter again. The code and name columns get sorters keyed on those values. The quantity column
 * has none. The list given to the constructor becomes the viewer's input when the dialog area is
 * created, so it has to be set before the dialog opens.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColuna;
import br.com.velvonor.ecf.telas.filtros.ItemGradeProdutoColunaFilter;

import com.ibm.icu.text.NumberFormat;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

public class ItemGradeProdutoDisponivelDialog extends VelvonorDialog {

	private Text txtFiltro;
	private List<ItemGradeProdutoColuna> itens;
	/**
	 * The same instance is changed by the key listener and read by the viewer, which is how typed
	 * text reaches the table.
	 */
	private ItemGradeProdutoColunaFilter filter = new ItemGradeProdutoColunaFilter();
	private boolean multiSelection = false;

	private TableViewer tvItensGradeDisponivel;

	/**
	 * Delegates with a null list, then takes the modal shell style from ShellHelper; the list
	 * constructor keeps the inherited style.
	 */
	public ItemGradeProdutoDisponivelDialog() {
		this(null);
		setShellStyle(ShellHelper.getModalShell().getStyle());
	}

	public ItemGradeProdutoDisponivelDialog(List<ItemGradeProdutoColuna> itens) {
		this.itens = itens;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Eight columns: the filter box spans seven of them and the table below spans all eight.
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;

		txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				7, 1));
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// keyReleased fires after the character is in the field, so getText already
				// contains it; the text is lowercased before normalizarString runs.
				filter.setSearchText(FormatterHelper.normalizarString(txtFiltro
						.getText().toLowerCase()));
				tvItensGradeDisponivel.refresh();
			}
		});
		
		tvItensGradeDisponivel = new TableViewer(container, SWT.BORDER
				| SWT.FULL_SELECTION | (this.multiSelection ? SWT.MULTI : 64));
		// Registered before setInput, so even the first render passes through the filter.
		tvItensGradeDisponivel.addFilter(filter);
		tvItensGradeDisponivel.setContentProvider(ArrayContentProvider
				.getInstance());

		Table tableItensGrade = tvItensGradeDisponivel.getTable();
		tableItensGrade.setLinesVisible(true);
		tableItensGrade.setHeaderVisible(true);
		tableItensGrade.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 8, 1));

		TableViewerColumn tvcCodProduto = new TableViewerColumn(
				tvItensGradeDisponivel, SWT.NONE);
		TableColumn tblclmnCdigo = tvcCodProduto.getColumn();
		// The sorter is not kept in a variable; its getValue supplies the product code as the key
		// for sorting by this column.
		new TableViewerColumnSorter(tvcCodProduto) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemGradeProdutoColuna) o).getProduto()
						.getCodigoProduto();
			}
		};
		tvcCodProduto.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((ItemGradeProdutoColuna) element).getProduto()
						.getCodigoProduto();
			}
		});
		tblclmnCdigo.setWidth(46);
		tblclmnCdigo.setText("Cód.");

		TableViewerColumn tvcNome = new TableViewerColumn(
				tvItensGradeDisponivel, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemGradeProdutoColuna) o).getNomeCompleto();
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((ItemGradeProdutoColuna) element).getNomeCompleto();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(400);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(
				tvItensGradeDisponivel, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// Formatted per cell with the default-locale NumberFormat, so decimal and grouping
				// marks follow the machine's locale.
				return NumberFormat
						.getInstance()
						.format(((ItemGradeProdutoColuna) element)
								.getQuantidade());
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(125);
		tblclmnQuantidade.setText("Estoque");

		// Binds the constructor's list as the rows; ArrayContentProvider turns it into table
		// elements.
		tvItensGradeDisponivel.setInput(itens);
		tvItensGradeDisponivel.refresh();

		// Moves focus to the filter box so the user can start typing at once.
		txtFiltro.forceFocus();

		return container;
	}

	@Override
	protected void okPressed() {
		// Only delegates to the inherited OK handling and adds no selection logic.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(630, 530);
	}

	@Override
	public String getTitleDialog() {
		return "Itens disponíveis";
	}

	@Override
	public String getMessageDialog() {
		return "Informações de produtos disponíveis na grade";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("estoque/stock32.png");
	}
}
