/*
 * Edits the batch (lote) of a cost-price update row. The current batch is shown through the shared
 * string formatter. setValue sorts the typed text into three cases: clear, reject or store as
 * typed.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.AtualizacaoPrecoCustoNotaCompra;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarLoteProdutoAtualizarPrecoCustoNotaCompra extends EditingSupport {

	private TableViewer viewer;

	public EditarLoteProdutoAtualizarPrecoCustoNotaCompra(TableViewer viewer){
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
		return FormatterHelper.getStringValueFormatter().format(((AtualizacaoPrecoCustoNotaCompra) element).getLoteProduto());
	}

	@Override
	protected void setValue(Object element, Object value) {

		AtualizacaoPrecoCustoNotaCompra item = (AtualizacaoPrecoCustoNotaCompra) element;
		String lote = value.toString();

		if (item != null && lote != null) {
			// "  " (whitespace only, not empty) warns and keeps the old batch. "" clears the batch
			// to null. Any other text, including text with leading or trailing spaces such as "
			// L1", is stored unchanged.
			if (lote.matches("^\\s*$") && lote.length() > 0) {
				NotifierHelper.notifyWarn("Atenção!", "O nome do lote não pode ser vazio!");
			} else if (lote.isEmpty()) {
				item.setLoteProduto(null);
			} else {
				item.setLoteProduto(lote);
			}
		}
		
		// The refresh runs in every case, including after the warning.
		viewer.refresh();
	}

}
