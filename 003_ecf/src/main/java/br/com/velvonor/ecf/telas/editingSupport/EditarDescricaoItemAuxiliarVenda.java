/*
 * Edits the product description of a sale item row. Editing needs two things: the flag given to
 * the constructor must be true, and the logged-in user's role must allow description changes. The
 * cell editor's text colour follows the logged-in company's PDV colour preference. Empty input is
 * rejected with a warning, blank input is ignored, and a description is written only when it
 * differs from the shown one.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.wb.swt.SWTResourceManager;

public class EditarDescricaoItemAuxiliarVenda extends EditingSupport {

	private TableViewer viewer;
	/**
	 * Must not be null, because canEdit unboxes it.
	 */
	private Boolean isEditable;

	public EditarDescricaoItemAuxiliarVenda(TableViewer viewer, Boolean isEditable) {
		super(viewer);
		this.viewer = viewer;
		this.isEditable = isEditable;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		TextCellEditor editor = new TextCellEditor(viewer.getTable());
		// Text is white unless the company preference isCorPdvAlterada is true, in which case it
		// is black (0,0,0).
		editor.getControl().setForeground(!PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(SWT.COLOR_WHITE) : SWTResourceManager.getColor(0, 0, 0));
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		if (isEditable) {
			return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda();
		}
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		ProdutoAuxiliarVenda item = (ProdutoAuxiliarVenda) element;
		// A null description is shown as an empty string, so the text editor never receives null.
		return item.getDescricaoProduto() == null ? "" : item.getDescricaoProduto();
	}

	@Override
	protected void setValue(Object element, Object value) {
		ProdutoAuxiliarVenda item = (ProdutoAuxiliarVenda) element;

		// Empty input warns and returns before the refresh, leaving the description unchanged.
		if (value == null || value.toString().isEmpty()) {
			NotifierHelper.notifyWarn("Atenção!", "A descrição do item deve ser de 1 a 120 caracteres.");
			return;
		}

		// Whitespace-only text such as "   " passes the empty check but is dropped here without a
		// warning. The viewer still refreshes.
		if (StringUtils.isNotBlank(value.toString())) {
			// Unchanged text is skipped. The cast expects the text cell editor's value to be a
			// String.
			if (!getValue(element).equals(value)) {
				item.setDescricaoProduto((String) value);
			}
		}
		viewer.refresh();
	}
}
