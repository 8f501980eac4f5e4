/*
 * Edits an add-on quantity in the delivery add-on dialog's checkbox table, following the same
 * steps as the gourmet account version. The quantity is displayed with the shared decimal format
 * and parsed by EditingSupportHelper. Each edit recomputes the add-on's total, refreshes the table
 * and then asks the dialog to update its totals.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.telas.dialogs.AdicionalItemDeliveryDialog;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeAdicionalItemDelivery extends EditingSupport {
	private CheckboxTableViewer checkboxTableViewer;
	private AdicionalItemDeliveryDialog dialog;

	public EditarQuantidadeAdicionalItemDelivery(CheckboxTableViewer checkboxTableViewer, AdicionalItemDeliveryDialog dialog) {
		super(checkboxTableViewer);
		this.checkboxTableViewer = checkboxTableViewer;
		this.dialog = dialog;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(checkboxTableViewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return FormatterHelper.getDecimalFormat().format(((AdicionalProduto) element).getQuantidade());
	}

	@Override
	protected void setValue(Object element, Object value) {
		AdicionalProduto item = (AdicionalProduto) element;

		// A null result keeps the previous quantity, and the total and dialog totals are
		// recalculated anyway.
		BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformada(value);
		if (quantidade != null) {
			item.setQuantidade(quantidade);
		}
		
		// The add-on's total is recomputed before the refresh, and the dialog totals are updated
		// after the refresh.
		item.atualizarValorTotal();

		checkboxTableViewer.refresh();
		dialog.atualizarTotais();
	}
}
