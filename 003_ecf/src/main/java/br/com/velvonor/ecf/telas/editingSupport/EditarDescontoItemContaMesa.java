/*
 * Edits the discount of a table-service account item in a tree cell. Blocked items cannot be
 * edited. For the rest, setValue parses the text with a comma allowed as the decimal separator and
 * requires the discount to be below price × quantity. It then checks authorization and the item's
 * minimum value before recomputing the item total. Afterwards the service charge on the items and
 * the account total are updated and the tree is refreshed.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

public class EditarDescontoItemContaMesa extends EditingSupport {

	private TreeViewer viewer;

	private ContaGourmetEditor editor;

	private ContaGourmetViewModel viewModel;

	public EditarDescontoItemContaMesa(TreeViewer viewer, ContaGourmetEditor editor) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
	}

	public EditarDescontoItemContaMesa(TreeViewer treeViewer, ContaGourmetEditor editor,
			ContaGourmetViewModel viewModel) {
		super(treeViewer);
		this.viewer = treeViewer;
		this.editor = editor;
		this.viewModel = viewModel;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {

		return new TextCellEditor(this.viewer.getTree());
	}

	@Override
	protected boolean canEdit(Object element) {
		ItemContaGourmet item = (ItemContaGourmet) element;
		// A blocked item refuses the edit before any cell editor opens.
		if (item.isBloquado()) {
			return false;
		}
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((ItemContaGourmet) element).getDesconto().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (value != null) {
			// A comma becomes a dot, so "1,50" is read as 1.50. Empty text skips straight to the
			// account update.
			String replace = value.toString().replace(",", ".");
			if (!replace.isEmpty()) {
				ItemContaGourmet item = (ItemContaGourmet) element;
				// Text that is not a number is rejected and nothing changes.
				BigDecimal desconto;
				try {
					desconto = new BigDecimal(value.toString().replace(",", "."));
				} catch (NumberFormatException e) {
					return;
				}
				BigDecimal descontoAnterior = item.getDesconto();
				// The discount must be strictly below price × quantity: 4.00 × 3 = 12.00 accepts
				// 11.99 but warns on 12.00, and after a warning the account is still updated.
				if (item.getValorItem().multiply(item.getQuantidade()).compareTo(desconto) > 0 && !item.isBloquado()) {
					// Validação de lançamento de desconto no item
					if (!VendasHelper.isDescontoAutorizado(desconto, this.editor.getViewModel().getContaGourmet())) {
						// An unauthorized discount returns without updating the service charge,
						// the account total or the tree.
						return;
					}
					item.setDesconto(desconto);
					if (!this.viewModel.validarValorAbaixoMinimoItem(item)) { // VALIDA
						// VALOR
						// MINIMO
						item.setDesconto(descontoAnterior);
						// Below the minimum, the earlier discount is restored and the method
						// returns, skipping the account update and refresh.
						return;
					}
					item.calcularValorTotal();
				} else {
					NotifierHelper.notifyWarn("Atenção!",
							"O valor do desconto não pode ser maior ou igual ao valor total do item");
				}

			}
		}
		try {
			this.viewModel.atualizarTaxaServicoItens();
			this.editor.atualizarValorConta();
		} catch (Exception e) {
			// Failures while updating the service charge or account total are logged with their
			// stack trace, and the tree still refreshes.
			Logger.getLogger(EditarDescontoItemContaMesa.class).error(e.getMessage(), e);
		}
		this.viewer.refresh();
	}

}
