/*
 * Lets a JFace table cell edit the value of a ParcelaPagamentoNfc installment row, showing the
 * current value as text. The typed text is parsed into a BigDecimal and stored as typed, with no
 * extra helper step.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorParcelaNf extends EditingSupport {
	
	private TableViewer viewer;

	public EditarValorParcelaNf(TableViewer viewer) {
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
		return ((ParcelaPagamentoNfc)element).getValor().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		if(value != null) {
			// Swapping a comma for a dot lets "10,25" parse to 10.25. Null, empty or unparseable
			// text leaves the old value in place, and the refresh below runs in every case.
			String replace = value.toString().replace(",", ".");
			if(!replace.isEmpty()) {
				try {
					((ParcelaPagamentoNfc)element).setValor(new BigDecimal(value.toString().replace(",", ".")));
				} catch (NumberFormatException e) {
					// text is not a number: the previous value is kept
				}
			}
		}
		viewer.refresh();
	}

}
