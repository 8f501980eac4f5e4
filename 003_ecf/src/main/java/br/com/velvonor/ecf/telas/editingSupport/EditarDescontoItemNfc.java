/*
 * Lets the user type a discount into a consumer invoice item's table cell. getValue shows the
 * item's discount rounded to two decimals. setValue parses the text and rejects it if the product
 * already has a promotion or liquidation discount, or if it reaches the item total. Otherwise it
 * applies the discount, or zero when it is not authorized. It then puts the old values back if the
 * item falls below its minimum, and recalculates the invoice through the shared view model and the
 * editor.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarDescontoItemNfc extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private PontoDeVendaNfcEditor editor;
	private NotaFiscalConsumidorViewModel viewModel;

	public EditarDescontoItemNfc(final TableViewer viewer,
			final PontoDeVendaNfcEditor editor,
			NotaFiscalConsumidorViewModel viewModel) {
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
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		// Rounds before formatting, so the cell editor starts from the same two-decimal text the
		// user sees.
		return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(((ItemNotaFiscalConsumidor) element).getValorDesconto()));
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor)element;
		// Both old discounts are read before anything changes, so the minimum-value check below
		// can put them back exactly, including a null installment discount.
		BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);
		BigDecimal descontoAnterior = item.getValorDesconto();
		BigDecimal descontoPrazoAnterior = item.getValorDescontoPrazo();
		
		try {
			
			if(desconto != null){
				
				PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(item.getProduto());
				LiquidacaoProduto liquidacaoProd = new LiquidacaoProdutoService().getLiquidacaoAtiva(item.getProduto());
				
				// Blocked when an active promotion's minimum quantity is met, e.g. minimum 3 with
				// quantity 5 (3 ≤ 5), but not with quantity 2; any active liquidation blocks
				// regardless of quantity.
				if((promocaoProd!=null && promocaoProd.getQuantidadeMinima().compareTo(item.getQuantidade()) <=0) || (liquidacaoProd != null)){
					NotifierHelper.notifyWarn("Atenção!", "O produto já está com desconto de uma promoção ou liquidação!");
					// Returning here skips the recalculation and the viewer refresh at the end.
					return;
				}
				
				// Uses <= so a discount equal to the total is also refused: total 10.00 with
				// discount 10.00 is rejected.
				if (item.getValorTotal().compareTo(desconto) <= 0) {
					NotifierHelper.notifyErro("Ocorreu um erro", "O valor do desconto não pode ser maior que o valor total do produto!");
					return;
				}
				if (!VendasHelper.isDescontoAutorizado(desconto, editor.getViewModel().getNotaFiscalConsumidor())) {
					
					// An unauthorized discount clears the item's discount to zero instead of
					// keeping the previous one.
					item.setValorDesconto(BigDecimal.ZERO);
					
					// The installment discount is only kept in step when the item already has one;
					// a null one stays null.
					if(item.getValorDescontoPrazo() != null){
						item.setValorDescontoPrazo(BigDecimal.ZERO);
					}
					
				} else {
					
					item.setValorDesconto(desconto);
					
					if(item.getValorDescontoPrazo() != null){
						item.setValorDescontoPrazo(desconto);
					}
				}
				
				if (!viewModel.validarItemValorAbaixoMinimo(item)) {
					item.setValorDesconto(descontoAnterior);
					item.setValorDescontoPrazo(descontoPrazoAnterior);
				}
				
				// The view model's note values are recalculated before the editor recomputes its
				// totals from them.
				viewModel.recalcularValoresNota();
				editor.calcularValorTotal();
				editor.calcularTotalPago();
			}
			
		} catch (Exception e) {
			// Errors are only logged, and the refresh below still runs.
			log.error(e);
		}
		viewer.refresh();
	}
}
