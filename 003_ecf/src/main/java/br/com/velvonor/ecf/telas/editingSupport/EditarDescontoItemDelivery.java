package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

public class EditarDescontoItemDelivery extends EditingSupport {

	private TreeViewer treeViewer;

	private DeliveryEditor editor;

	private DeliveryViewModel viewModel;

	public EditarDescontoItemDelivery(TreeViewer treeViewer, DeliveryEditor editor, DeliveryViewModel viewModel) {
		super(treeViewer);
		this.treeViewer = treeViewer;
		this.editor = editor;
		this.viewModel = viewModel;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(this.treeViewer.getTree());
	}

	@Override
	protected boolean canEdit(Object element) {
		// Add-on rows (AdicionalItemDelivery) cannot be edited, show no value and are ignored on
		// set.
		if (element instanceof AdicionalItemDelivery) {
			return false;
		}
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		if (element instanceof AdicionalItemDelivery) {
			return null;
		}
		return ((ItemDelivery) element).getDesconto().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {

		if (element instanceof AdicionalItemDelivery) {
			return;
		}

		ItemDelivery item = (ItemDelivery) element;
		// A comma is taken as the decimal separator, e.g. "1,5" becomes 1.5. The discount must
		// then be strictly below the item's total value, or the edit is refused with a warning.
		BigDecimal desconto;
		try {
			desconto = new BigDecimal(value.toString().replace(',', '.'));
		} catch (NumberFormatException e) {
			NotifierHelper.notifyWarn("Atenção!", "O valor do desconto informado é inválido");
			return;
		}
		// The unit value is kept so it can be restored if the minimum-value check fails.
		BigDecimal valorAnterior = item.getValorUnitario();

		// Valida se o desconto digitado é menor que o valor total do
		// produto
		if (desconto.compareTo(item.getValorTotal()) >= 0) {
			NotifierHelper.notifyWarn("Atenção!",
					"O valor do desconto não pode ser maior ou igual ao valor total do item");
			return;
		}

		// Validação de lançamento de desconto no item
		if (!VendasHelper.isDescontoAutorizado(desconto, this.editor.getViewModelDelivery().getDelivery())) {
			// An unauthorised discount is cleared to zero, and the term discount follows only when
			// it already has a value.
			item.setValorDesconto(BigDecimal.ZERO);
			if (item.getValorDescontoPrazo() != null) {
				item.setValorDescontoPrazo(BigDecimal.ZERO);
			}
		} else {
			item.setValorDesconto(desconto);
			if (item.getValorDescontoPrazo() != null) {
				item.setValorDescontoPrazo(desconto);
			}
		}

		// On failure the unit value is restored and the discount zeroed, the term discount too
		// when it has a value, and nothing is recalculated.
		if (!this.viewModel.validarValorAbaixoMinimoItemDelivery(item)) { // VALIDA
			// VALOR
			// MINIMO
			item.setValorItem(valorAnterior);
			item.setValorDesconto(BigDecimal.ZERO); // Zera o valor do desconto
			if (item.getValorDescontoPrazo() != null) {
				item.setValorDescontoPrazo(BigDecimal.ZERO);
			}
			return;
		}

		// Recalcula o valor total do item e do delivery
		item.calcularValorTotal();
		// Runs after the item total is recalculated; this method does not refresh the tree itself.
		this.editor.atualizarValorTotal();
		this.editor.verificarBotoesTipoDelivery();
	}

}
