/*
 * Edits an item's discount in a consignment-return table. setValue checks the typed value against
 * the item value, the return's discount authorization and the item's minimum value. After an
 * accepted change, or when nothing usable was typed, the editor recalculates the total and the
 * table is refreshed.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoDevolucaoService;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacaoDevolucao;
import br.com.velvonor.ecf.telas.editors.ConsignacaoDevolucaoEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarDescontoItemConsiguinacaoDevolucao extends EditingSupport {

	private Logger log = Logger.getLogger(this.getClass());

	private ConsignacaoDevolucaoService service;
	private TableViewer viewer;
	private ConsignacaoDevolucaoEditor editor;

	public EditarDescontoItemConsiguinacaoDevolucao(TableViewer viewer, ConsignacaoDevolucaoEditor editor,
			ConsignacaoDevolucaoService service) {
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
		// The discount is shown as plain BigDecimal text, with no currency formatting.
		return ((ItemConsignacaoDevolucao) element).getDesconto().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemConsignacaoDevolucao item = (ItemConsignacaoDevolucao) element;
		BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);
		BigDecimal descontoAnterior = item.getDesconto();
		/*
		 * Caso não seja informado um desconto então não alterar o valor do
		 * desconto
		 */
		if (desconto != null) {
			// The discount is compared with the item value alone, not multiplied by quantity. With
			// an item value of 8.00, a discount of 8.00 passes and 8.01 is refused.
			if (item.getValorItem().compareTo(desconto) < 0) {
				// o valor do desconto não pode ser maior que o valor do item
				NotifierHelper.notifyErro("Ocorreu um erro",
						"O valor do desconto não pode ser maior que o valor total do produto!");
				return;
			} else if (!VendasHelper.isDescontoAutorizado(desconto, this.editor.getConsignacao())) {
				// An unauthorized discount changes nothing and skips the total recalculation and
				// the refresh.
				return;
			} else {
				// Autorizado lança direto o desconto
				item.setDesconto(desconto);
				// The typed discount is stored without rescaling. A failed minimum check restores
				// the earlier one before the totals are recomputed.
				if (!this.service.validarValorAbaixoMinimoItensConsignacaoDevolucao(item)) {
					item.setDesconto(descontoAnterior);
				}
			}
		}
		try {
			this.editor.calcularValorTotal();
		} catch (Exception e) {
			// Errors from the total recalculation are logged and the table is still refreshed.
			this.log.error(e);
		}
		this.viewer.refresh();
	}
}
