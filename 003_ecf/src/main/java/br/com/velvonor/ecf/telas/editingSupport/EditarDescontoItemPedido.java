/*
 * Edits an order item's discount. Editing is allowed only for the selected item when the view
 * model permits changing it and the editor's payment check passes. A valid, authorized discount
 * that keeps the item above its minimum is copied into the order's products. The editor's totals
 * are then updated.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.telas.editors.PedidoEditor;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarDescontoItemPedido extends EditingSupport {

	private TableViewer viewer;
	private PedidoEditor editor;
	private PedidoViewModel viewModel;
	
	public EditarDescontoItemPedido(final TableViewer viewer, final PedidoEditor editor, PedidoViewModel viewModel) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.viewModel = viewModel;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {

		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		// Checks the viewer's current selection rather than the element passed in.
		ItemPedido itemPedido = (ItemPedido) SelectionHelper.getObject(viewer.getSelection());
		if(editor.getViewModel().getLiberadoAlterarRemoverItem(itemPedido) && editor.verificaBtnPagamento()){
			return true;
		}
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		// Shows the raw BigDecimal text with no two-decimal formatting.
		return ((ItemPedido) element).getDesconto().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		ItemPedido item = (ItemPedido)element;
		BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);
		BigDecimal descontoAnterior = item.getDesconto();
		BigDecimal descontoPrazoAnterior = item.getValorDescontoPrazo();
		
		if(desconto != null){
			
			// Unit value × quantity: 4.00 × 3 = 12.00 refuses a discount of 12.00 or more.
			if (item.getValorItem().multiply(item.getQuantidade()).compareTo(desconto) <= 0) {
				NotifierHelper.notifyErro("Ocorreu um erro", "O valor do desconto não pode ser maior ou igual que o valor total do produto!");
				return;
			}
			if (!VendasHelper.isDescontoAutorizado(desconto, editor.getViewModel().getPedido())) {
				// Unlike the other discount editors, an unauthorized discount leaves the item
				// untouched and skips the totals update and refresh.
				return;
			}
			
			item.setDesconto(desconto);
			
			if(item.getValorDescontoPrazo() != null){
				item.setValorDescontoPrazo(desconto);
			}
			
			// Puts the old discounts back and returns without updating totals or refreshing the
			// table.
			if (!viewModel.validarValorAbaixoMinimoItem(item)) {
				item.setDesconto(descontoAnterior);
				if(item.getValorDescontoPrazo() != null){
					item.setValorDescontoPrazo(descontoPrazoAnterior);
				}
				return;
			}
			
			// Runs only after the minimum-value check passed.
			ProdutoHelper.atualizarDescontos(item, editor.getViewModel().getPedido().getProdutos());
		}
		
		// There is no try/catch here, so any exception reaches the caller and the refresh is
		// skipped.
		editor.atualizarValoresTotais();
		viewer.refresh();
	}
}
