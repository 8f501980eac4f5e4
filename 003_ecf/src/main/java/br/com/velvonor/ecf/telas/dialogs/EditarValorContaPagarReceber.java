/*
 * Lets a JFace table cell edit the paid amount of a ContaPagarReceber row. getValue shows the
 * current amount as text, and setValue parses the typed text into a BigDecimal, passes it through
 * MoneyHelper.arredondarDuasCasas before storing it, and then refreshes the viewer.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorContaPagarReceber extends EditingSupport {

	private TableViewer	viewer;
	
	public EditarValorContaPagarReceber(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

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
		return ((ContaPagarReceber)element).getValorPago().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		if(value != null) {
			// Commas become dots so that "12,5" parses as 12.5. Null or empty input skips the
			// update, but the viewer is still refreshed.
			String replace = value.toString().replace(",", ".");
			if(!replace.isEmpty()) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber)element;  
				try {
					contaPagarReceber.setValorPago(MoneyHelper.arredondarDuasCasas(new BigDecimal(value.toString().replace(",", "."))));
				} catch (NumberFormatException e) {
					// Text that does not parse keeps the previous amount.
				}
			}
		}
		viewer.refresh();
	}
	
}
