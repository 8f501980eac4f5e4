/*
 * Lets a table cell edit the machine fee percentage of a ContaPagarReceber. The cell is always
 * editable and shows the percentage's string form. A percentage parsed by
 * getPercentualInformadoPermitirZero is stored, the fee amount and then the amount paid are
 * updated, and the table redraws.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarTaxaMaquinaContaPagarReceber extends EditingSupport {
	
	private TableViewer viewer;
	
	public EditarTaxaMaquinaContaPagarReceber(TableViewer viewer) {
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
		return ((ContaPagarReceber) element).getPercentualTaxaMaquina().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		if (value != null) {
			// A null result from the helper leaves the account unchanged, though the table still
			// refreshes.
			BigDecimal valor = EditingSupportHelper.getPercentualInformadoPermitirZero(value);
			
			if (valor != null) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				contaPagarReceber.setPercentualTaxaMaquina(valor);
				// The fee amount is refreshed before the paid amount, and both run only after the
				// new percentage is stored.
				contaPagarReceber.atualizarValorTaxaMaquina();
				contaPagarReceber.atualizarValorPago();
			}
		}
		
		viewer.refresh();
	}

}
