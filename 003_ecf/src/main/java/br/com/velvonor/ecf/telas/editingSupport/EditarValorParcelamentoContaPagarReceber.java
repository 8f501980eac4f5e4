/*
 * Edits the value of an installment (ContaPagarReceber) in the table of a parcelamento dialog and
 * stores the typed number directly on the row. After every edit the dialog's empty rows are
 * removed, the table is refreshed, and empty rows are added again.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.telas.dialogs.ParcelamentoContaPagarReceberDialog;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorParcelamentoContaPagarReceber extends EditingSupport {
	
	private TableViewer viewer;
	private ParcelamentoContaPagarReceberDialog parcelamentoDialog;
	
	public EditarValorParcelamentoContaPagarReceber(TableViewer viewer, ParcelamentoContaPagarReceberDialog parcelamentoDialog) {
		super(viewer);
		this.viewer = viewer;
		this.parcelamentoDialog = parcelamentoDialog;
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
		return ((ContaPagarReceber) element).getValor().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (value != null) {
			// A comma is read as the decimal point, so "12,50" becomes 12.50. Text that is not
			// numeric keeps the current value.
			String replace = value.toString().replace(",", ".");
			// Empty text is skipped, leaving the value unchanged.
			if (!replace.isEmpty()) {
				try {
					((ContaPagarReceber) element).setValor(new BigDecimal(replace));
				} catch (NumberFormatException e) {
					// text is not a number: the previous value is kept
				}
			}
		}
		// These three steps run for every edit, including one that was skipped or failed to parse.
		// The empty rows are taken out before the refresh and put back only after it.
		parcelamentoDialog.removeItensVaziosTabela();
		viewer.refresh();
		parcelamentoDialog.adicionaItensVaziosTabela();
	}

}
