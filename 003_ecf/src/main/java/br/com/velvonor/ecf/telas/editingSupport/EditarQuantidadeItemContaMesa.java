/*
 * Edits item quantities in the table view of an account. Blocked items cannot be edited, and
 * setValue checks again before writing. It accepts only a parsed value above zero, then recomputes
 * the item total. The editor's account value is recomputed and the table refreshed after every
 * call, except when the text is not a number.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemContaMesa extends EditingSupport {
	private TableViewer viewer;
	private ContaGourmetEditor editor;

	public EditarQuantidadeItemContaMesa(TableViewer viewer, ContaGourmetEditor editor) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
	}

	@Override
	protected CellEditor getCellEditor(Object elemento) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object elemento) {
		ItemContaGourmet item = (ItemContaGourmet) elemento;

		if (item.isBloquado() ) {
			return false;
		}

		return true;
	}

	@Override
	protected Object getValue(Object elemento) {
		// The cell shows the plain BigDecimal text.
		return ((ItemContaGourmet) elemento).getQuantidade().toString();
	}

	@Override
	protected void setValue(Object elemento, Object value) {
		if (value != null) {
			String replace = value.toString().replace(",", ".");

			if (!replace.isEmpty()) {
				// Text that is not a number is rejected and nothing changes.
				BigDecimal qtde;
				try {
					qtde = new BigDecimal(value.toString().replace(",", "."));
				} catch (NumberFormatException e) {
					return;
				}
				ItemContaGourmet item = (ItemContaGourmet) elemento;

				// Zero and negative values are ignored without a notice, and so is a blocked item.
				if (qtde.compareTo(BigDecimal.ZERO) > 0 && !item.isBloquado()) {
					item.setQuantidade(qtde);
					item.calcularValorTotal();
				}
			}
		}

		try {
			// Errors from the account update are logged, so the refresh below still runs.
			this.editor.atualizarValorConta();
		} catch (Exception e) {
			Logger.getLogger(EditarQuantidadeItemContaMesa.class).error(e.getMessage(), e);
		}

		viewer.refresh();
	}

}
