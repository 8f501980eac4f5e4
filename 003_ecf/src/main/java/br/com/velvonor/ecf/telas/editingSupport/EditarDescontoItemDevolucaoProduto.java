/*
 * Edits an item's discount in a return-and-exchange table and then updates the editor's totals.
 * setValue refuses a discount above price × quantity and stores zero when the discount is not
 * authorized for the return. Otherwise it stores the typed value rounded half-even to two places.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.ItemDevolucaoTroca;
import br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarDescontoItemDevolucaoProduto extends EditingSupport {

	private Logger log = Logger.getLogger(this.getClass());

	private TableViewer viewer;

	private DevolucaoTrocaProdutoEditor editor;

	public EditarDescontoItemDevolucaoProduto(TableViewer viewer, DevolucaoTrocaProdutoEditor editor) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(this.viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((ItemDevolucaoTroca) element).getDesconto().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
		BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);
		/*
		 * Caso não seja informado um desconto então não alterar o valor do
		 * desconto
		 */
		if (desconto != null) {
			// Only a larger discount is refused; one equal to price × quantity, such as 6.00 × 2 =
			// 12.00, is accepted. A refusal returns before the totals are updated and before the
			// refresh.
			if (item.getValorItem().multiply(item.getQuantidade()).compareTo(desconto) < 0) {
				// O valor do desconto não pode ser maior que o valor do item
				NotifierHelper.notifyErro("Ocorreu um erro",
						"O valor do desconto não pode ser maior que o valor total do produto!");
				return;
			} else if (!VendasHelper.isDescontoAutorizado(desconto, this.editor.getViewModel().getDevolucaoTroca())) {
				// An unauthorized discount replaces any earlier discount with zero instead of
				// keeping it.
				item.setDesconto(BigDecimal.ZERO);
			} else {
				// Autorizado lança direto o desconto
				item.setDesconto(desconto.setScale(2, RoundingMode.HALF_EVEN));
			}
		}
		try {
			// Totals are updated even when no discount was typed. Failures are logged and the
			// table still refreshes.
			this.editor.atualizarTotalizadores();
		} catch (Exception e) {
			this.log.error(e);
		}
		this.viewer.refresh();
	}
}
