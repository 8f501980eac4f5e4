/*
 * Edits the batch of a product validity-control row. Unlike the cost-price table, an empty batch
 * cannot be cleared here: it is rejected like whitespace. Each edit ends by removing the table's
 * padding rows, refreshing, and adding the padding rows back.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarLoteProdutoEditor extends EditingSupport {

	private TableViewer viewer;

	public EditarLoteProdutoEditor(TableViewer viewer){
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
		return FormatterHelper.getStringValueFormatter().format(((ControleValidadeProduto) element).getLote());
	}

	@Override
	protected void setValue(Object element, Object value) {

		ControleValidadeProduto validade = (ControleValidadeProduto) element;
		String lote = value.toString();

		if (validade != null && lote != null) {
			// Both "" and "   " warn and keep the old batch. Text such as "L01 " is stored with
			// its spaces.
			if ((lote.matches("^\\s*$") && lote.length() > 0) || lote.isEmpty()) {
				NotifierHelper.notifyWarn("Atenção!", "Nome do lote não pode ser vazio!");
			} else {
				validade.setLote(lote);
			}
		}
		// The padding rows are removed, the viewer refreshed and the padding re-added in this
		// order after every edit, including rejected ones.
		TabelaHelper.removeItensVaziosTabela(viewer);
		viewer.refresh();
		TabelaHelper.adicionaItensVaziosTabela(viewer);
	}

}
