/*
 * Lets a table cell edit the updated sale value of a purchase note cost update row. The value is
 * shown with two decimals and parsed from text using dots for thousands and a comma for decimals.
 * Only a positive number is stored. After storing it, the dialog (when one was given) recomputes
 * the item's margin, and the table redraws.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.AtualizacaoPrecoCustoNotaCompra;
import br.com.velvonor.ecf.telas.dialogs.AtualizarPrecoCustoNotaCompraDialog;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorAtualizadoAtualizarPrecoCustoNotaCompra  extends EditingSupport {

	public EditarValorAtualizadoAtualizarPrecoCustoNotaCompra(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	/**
	 * Without this constructor the dialog stays null and margins are not recalculated after an
	 * edit.
	 */
	public EditarValorAtualizadoAtualizarPrecoCustoNotaCompra(TableViewer viewer, AtualizarPrecoCustoNotaCompraDialog dialog) {
		super(viewer);
		this.viewer = viewer;
		this.dialog = dialog;
	}
	
	private Logger log = Logger.getLogger(getClass());
	private TableViewer viewer;
	private AtualizarPrecoCustoNotaCompraDialog dialog;
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return FormatterHelper.getDecimalFormatDuasCasas().format(
				((AtualizacaoPrecoCustoNotaCompra) element).getValorVenda());
	}

	@Override
	protected void setValue(Object element, Object value) {

		if (value != null) {
			// Dots are dropped and the comma becomes the decimal point, so 1.234,56 becomes
			// 1234.56.
			String replace = value.toString().replace(".", "").replace(",", ".");

			// Blank input changes nothing and does not redraw the table.
			if (!replace.isEmpty()) {
				try {
					BigDecimal quant = new BigDecimal(replace);
					if (quant.compareTo(BigDecimal.ZERO) > 0) {
						AtualizacaoPrecoCustoNotaCompra item = (AtualizacaoPrecoCustoNotaCompra) element;
						item.setValorVenda(quant);
						if (dialog != null) {
							dialog.calcularMargemItem(item);
						}
						viewer.refresh();
					} else {
						// Zero or negative values are refused, and the row keeps its previous
						// value.
						NotifierHelper.notifyWarn("Atenção!", "Valor informado deve ser maior que zero.");
					}

				} catch (Exception e) {
					// Unparseable text lands here; it is logged and an error is shown, leaving the
					// item unchanged.
					log.error("O valor informado é inválido", e);
					NotifierHelper.notifyErro("Ocorreu um erro", "Valor informado é inválida.");
				}
			}
		}
	}
}
