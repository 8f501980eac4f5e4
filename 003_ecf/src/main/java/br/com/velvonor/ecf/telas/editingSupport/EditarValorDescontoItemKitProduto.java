/*
 * Lets a JFace table cell edit the discount of a kit item. The cell shows the discount as plain
 * text. A typed value is parsed by EditingSupportHelper and checked against the product value. It
 * is then stored and the item value recomputed, and finally the kit editor recalculates its total.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.telas.editors.KitProdutoEditor;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorDescontoItemKitProduto extends EditingSupport {

	private TableViewer treeViewer;
	private KitProdutoEditor editor;

	public EditarValorDescontoItemKitProduto(TableViewer tableViewer,
			KitProdutoEditor editor) {
		super(tableViewer);
		this.treeViewer = tableViewer;
		this.editor = editor;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(treeViewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((ItemKitProduto) element).getDesconto().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		BigDecimal valorUnit = EditingSupportHelper.getDescontoInformado(value);
		if (valorUnit != null) {
			ItemKitProduto item = (ItemKitProduto) element;
			// Rejects a discount larger than the product value: a value of 10 with a discount of
			// 12 gives -2. The warning is shown and the method returns before atualizaTotalKit
			// runs.
			if (item.getValorProduto().subtract(valorUnit).compareTo(BigDecimal.ZERO)<0) {
				MessageHelper.openNotificacaoSistemaWarn("Desconto superior ao permitido, verifique!", "Atenção");
				return;
			}
			if (valorUnit.compareTo(BigDecimal.ZERO) >= 0) {
				item.setDesconto(valorUnit);
				// Item value is product value times quantity minus discount, e.g. 10 x 3 - 2 = 28.
				item.setValor(item.getValorProduto().multiply(item.getQuantidade()).subtract(item.getDesconto()));
			}
		}
		// Runs even when the parsed discount is null or negative, so the kit total is refreshed
		// after any edit not rejected above.
		editor.atualizaTotalKit();
	}
}
