/*
 * Lets a table cell edit an order item's quantity. The quantity is shown with the logged-in
 * company's decimal places and parsed back through EditingSupportHelper. Editing depends on two
 * checks: the view model must allow changes to the selected item, and the editor's payment button
 * check must pass. Storing a quantity triggers a discount recalculation, then the clearance
 * promotion, then a second discount pass over all order products, then a totals refresh. After
 * that the table redraws.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.telas.editors.PedidoEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemPedido extends EditingSupport {

	private TableViewer viewer;
	private PedidoEditor editor;
	private Logger log = Logger.getLogger(getClass());
	
	public EditarQuantidadeItemPedido(TableViewer viewer, PedidoEditor editor) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		// The item is taken from the viewer's current selection, not from the element argument.
		ItemPedido itemPedido = (ItemPedido) SelectionHelper.getObject(viewer.getSelection());
		if (editor.getViewModel().getLiberadoAlterarRemoverItem(itemPedido) && editor.verificaBtnPagamento()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected Object getValue(Object element) {
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaQuantidade());
		return formatter.format(((ItemPedido) element).getQuantidade());
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemPedido item = (ItemPedido) element;
		// The helper gets the view model's sale quantity for this product or kit minus the item's
		// current quantity; for example, 5 minus 2 passes 3.
		BigDecimal qtdVenda = editor.getViewModel().getQuantidadeProdutoVenda(item.getProduto(), item.getKitProduto());
		BigDecimal qtdeAntiga = item.getQuantidade();
		BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformadaPreferencia(value, item.getProduto(), qtdVenda.subtract(qtdeAntiga));
		
		// A null result keeps the old quantity, but discounts are still recalculated below.
		if(quantidade != null){
			item.setQuantidade(quantidade);
		}
		
		ProdutoHelper.atualizarDescontos(item, editor.getViewModel().getPedido().getProdutos());
		
		// Failures here are only logged, so the user sees no warning and the table still
		// refreshes.
		try {
			ProdutoHelper.getPromocaoLiquidacao(item);
			ProdutoHelper.atualizarDescontos(item, editor.getViewModel().getPedido().getProdutos());
			editor.atualizarValoresTotais();
		} catch (Exception e) {
			log.error(e);
		}
		
		viewer.refresh();
	}

}
