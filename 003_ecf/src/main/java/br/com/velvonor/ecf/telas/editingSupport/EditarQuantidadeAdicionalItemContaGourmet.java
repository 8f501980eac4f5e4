/*
 * Edits the quantity of an add-on in the gourmet account add-on dialog's checkbox table. The
 * quantity is shown through the shared decimal format, and typed text is parsed by
 * EditingSupportHelper. setValue stores the quantity when one is parsed, recomputes the add-on's
 * total, refreshes the table, and then updates the dialog totals.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.telas.dialogs.AdicionalItemContaGourmetDialog;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeAdicionalItemContaGourmet extends EditingSupport {
	private CheckboxTableViewer checkboxTableViewer;
	private AdicionalItemContaGourmetDialog dialog;

	public EditarQuantidadeAdicionalItemContaGourmet(CheckboxTableViewer checkboxTableViewer, AdicionalItemContaGourmetDialog dialog) {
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

		// When the helper returns null, the old quantity stays, but the total below is still
		// recomputed.
		BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformada(value);
		if (quantidade != null) {
			item.setQuantidade(quantidade);
		}
		
		// The add-on's total is updated before the refresh, so the row shows the new total. The
		// dialog totals are updated after it.
		item.atualizarValorTotal();

		checkboxTableViewer.refresh();
		dialog.atualizarTotais();
	}
}
