/*
 * Edits the quantity of a product inside a kit and recomputes that line's value, then asks
 * KitProdutoEditor to update the kit total. Parsing goes through
 * EditingSupportHelper.getQuantidadeInformada. A null result skips the line update but still
 * updates the total. setValue does not call refresh on the viewer.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.telas.editors.KitProdutoEditor;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemKitProduto extends EditingSupport {

	private TableViewer treeViewer;
	private KitProdutoEditor editor;
	
	public EditarQuantidadeItemKitProduto(TableViewer viewer, KitProdutoEditor editor) {
		super(viewer);
		treeViewer = viewer;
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
		return FormatterHelper.getDecimalFormat().format(((ItemKitProduto) element).getQuantidade());
	}

	@Override
	protected void setValue(Object element, Object value) {
		try {

			ItemKitProduto item = ((ItemKitProduto) element);
			BigDecimal qtde = EditingSupportHelper.getQuantidadeInformada(value);

			if (qtde != null) {

				// Zero or negative amounts show a warning and return before atualizaTotalKit,
				// leaving the stored quantity unchanged.
				if (qtde.compareTo(BigDecimal.ZERO) <= 0) {
					MessageHelper.openNotificacaoSistemaWarn("A quantidade deve ser maior que ZERO. verifique!", "Atenção");
					return;
				} else {
					item.setQuantidade(qtde);
					// Line value is product value times quantity minus the discount. A product
					// value of 10, quantity 3 and discount 2 give 10 × 3 − 2 = 28, so the discount
					// is taken once for the whole line, not per unit.
					item.setValor(item.getValorProduto().multiply(qtde).subtract(item.getDesconto()));
					// The quantity is set again from the value already parsed above, so it
					// matches the line value just computed.
					item.setQuantidade(qtde);
				}

			}
			
			this.editor.atualizaTotalKit();

		} catch (Exception e) {
			// Any exception, such as a failed parse or a null product value or discount in the
			// calculation, only produces a warning carrying the exception message.
			NotifierHelper.notifyWarn("Atenção! erro ao editar produto do kit: ", e.getMessage());
		}
	}

}
