/*
 * Lets the user edit the quantity of a cost-update item in a table cell, and keeps the item's line
 * value fixed by recomputing its unit cost. getValue shows the quantity with three decimals.
 * setValue parses the typed text, refuses zero or negative amounts, divides the old line value by
 * the new quantity, and passes the item to the dialog so it can recalculate the product's cost and
 * sale price. The table is refreshed after any non-null input.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.AtualizacaoPrecoCustoNotaCompra;
import br.com.velvonor.ecf.telas.dialogs.AtualizarPrecoCustoNotaCompraDialog;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemAtualizarPrecoCustoNotaCompra extends EditingSupport {
	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private AtualizarPrecoCustoNotaCompraDialog dialog;

	public EditarQuantidadeItemAtualizarPrecoCustoNotaCompra(
			TableViewer viewer, AtualizarPrecoCustoNotaCompraDialog dialog) {
		super(viewer);
		this.viewer = viewer;
		this.dialog = dialog;
	}

	@Override
	protected CellEditor getCellEditor(Object elemento) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object elemento) {
		return true;
	}

	@Override
	protected Object getValue(Object elemento) {
		return FormatterHelper.getDecimalFormat(3).format(((AtualizacaoPrecoCustoNotaCompra) elemento).getQuantidade());
	}

	@Override
	protected void setValue(Object elemento, Object value) {
		if (value != null) {
			// The comma is swapped for a dot, so text typed with a decimal comma, such as 2,5,
			// parses as 2.5.
			String replace = value.toString().replace(",", ".");
			if (!replace.isEmpty()) {
				try {
					BigDecimal quant = new BigDecimal(replace);
					if (quant.compareTo(BigDecimal.ZERO) <= 0) {
						NotifierHelper.notifyWarn("Atenção!", "Quantidade informada deve ser maior que zero.");
						return;
					}
					
					AtualizacaoPrecoCustoNotaCompra item = (AtualizacaoPrecoCustoNotaCompra) elemento;
					// The old quantity is kept before it is overwritten, because the new cost is
					// derived from it.
					BigDecimal quantAntiga = item.getQuantidade();
					
					item.setQuantidade(new BigDecimal(value.toString().replace(",", ".")));
					
					//Re-calculando o Preço de Custo.
					item.setCusto(MoneyHelper.dividir(item.getValorUnitario().multiply(quantAntiga), item.getQuantidade(), 20));
					// The cost above is the unit value times the old quantity, divided by the new
					// quantity at scale 20, so the line total stays the same. For example, unit
					// 10, old quantity 6 and new quantity 3 give a cost of 20. The unit value then
					// takes that cost.
					item.setValorUnitario(item.getCusto());

					// The dialog needs the updated cost to recompute the product's prices, so this
					// call comes after both setters.
					dialog.recalcularCustoVendaProduto(item);

				} catch (Exception e) {
					// If parsing fails at the first conversion, the item is left untouched and
					// only this error notice is shown.
					log.error("Informada quantidade inválida.", e);
					NotifierHelper.notifyErro("Ocorreu um erro", "Quantidade informada é inválida.");
				}
			}
			viewer.refresh();
		}
	}

}
