/*
 * Edits an item's discount in a consignment table, showing it as currency. setValue checks the
 * typed value against the item total, the consignment's discount authorization and the item's
 * minimum value before it keeps the value. After an accepted change, or when nothing usable was
 * typed, the editor recalculates the consignment total and the table is refreshed.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoService;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacao;
import br.com.velvonor.ecf.telas.editors.ConsignacaoEditor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarDescontoItemConsiguinacao extends EditingSupport {

	private Logger log = Logger.getLogger(this.getClass());

	private TableViewer viewer;

	private ConsignacaoEditor editor;

	private ConsignacaoService service;

	public EditarDescontoItemConsiguinacao(TableViewer viewer, ConsignacaoEditor editor, ConsignacaoService service) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.service = service;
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
		// Formats the discount with the default locale's currency format.
		return NumberFormat.getCurrencyInstance().format(((ItemConsignacao) element).getDesconto());
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemConsignacao item = (ItemConsignacao) element;
		BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);
		BigDecimal descontoAnterior = item.getDesconto();
		/*
		 * Caso não seja informado um desconto então não alterar o valor do
		 * desconto
		 */
		if (desconto != null) {
			// Only a discount above price × quantity is refused, so an equal one passes. For
			// example, 5.00 × 2 = 10.00 accepts 10.00 and refuses 10.01. A refusal returns before
			// the total is recalculated and before the refresh.
			if (item.getValorItem().multiply(item.getQuantidade()).compareTo(desconto) < 0) {
				// O valor do desconto não pode ser maior que o valor do item
				NotifierHelper.notifyErro("Ocorreu um erro",
						"O valor do desconto não pode ser maior que o valor total do produto!");
				return;
			} else if (!VendasHelper.isDescontoAutorizado(desconto, this.editor.getConsignacaoService()
					.getConsiganacao())) {
				// An unauthorized discount leaves the item's discount unchanged and skips the
				// recalculation and refresh.
				return;
			} else {
				// Autorizado lança direto o desconto
				item.setDesconto(desconto.setScale(2, RoundingMode.HALF_EVEN));
				// The stored value is rounded half-even to two places, so 1.125 becomes 1.12. If
				// the item then falls below its minimum, the earlier discount is put back.
				if (!this.service.validarValorAbaixoMinimoItensConsignacao(item)) {
					item.setDesconto(descontoAnterior);
				}
			}
		}
		try {
			this.editor.calcularValorTotal();
		} catch (Exception e) {
			// A failure in the total recalculation is logged and the table still refreshes.
			this.log.error(e);
		}
		this.viewer.refresh();
	}
}
