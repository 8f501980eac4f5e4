/*
 * Edits the discount of an item on a SAT fiscal coupon. Only the main discount is handled, with no
 * installment discount. Discounts on products with an active promotion or liquidation are refused,
 * as are discounts reaching the item total. An unauthorized discount becomes zero, and the old
 * value comes back if the item falls below its minimum. The editor totals, the view model's coupon
 * values and the table data are then updated in that order.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarDescontoItemSat extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private PontoDeVendaSATEditor editor;
	private CupomFiscalViewModel viewModel;

	public EditarDescontoItemSat(final TableViewer viewer,
			final PontoDeVendaSATEditor editor,
			CupomFiscalViewModel viewModel) {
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
		return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(((ItemCupomFiscal) element).getValorDesconto()));
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		ItemCupomFiscal item = (ItemCupomFiscal)element;
		BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);
		// Only the main discount is saved because it is the only one this editor changes.
		BigDecimal descontoAnterior = item.getValorDesconto();
		
		try {
			
			if(desconto != null){
				
				PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(item.getProduto());
				LiquidacaoProduto liquidacaoProd = new LiquidacaoProdutoService().getLiquidacaoAtiva(item.getProduto());
				
				// Blocked when an active promotion's minimum quantity is met by the item, e.g.
				// minimum 2 with quantity 2, or when any liquidation is active.
				if((promocaoProd!=null && promocaoProd.getQuantidadeMinima().compareTo(item.getQuantidade()) <=0) || (liquidacaoProd != null)){
					NotifierHelper.notifyWarn("Atenção!", "O produto já está com desconto de uma promoção ou liquidação!");
					return;
				}
				
				// Uses <=, so a discount equal to the item total is refused.
				if (item.getValorTotal().compareTo(desconto) <= 0) {
					NotifierHelper.notifyErro("Ocorreu um erro", "O valor do desconto não pode ser maior que o valor total do produto!");
					return;
				}
				if (!VendasHelper.isDescontoAutorizado(desconto, editor.getViewModel().getCupomFiscal())) {
					
					item.setValorDesconto(BigDecimal.ZERO);
					
				} else {
					
					item.setValorDesconto(desconto);
				}
				
				// Puts back the discount from before the edit, including when it had just been
				// zeroed.
				if (!viewModel.validarItemValorAbaixoMinimo(item)) {
					item.setValorDesconto(descontoAnterior);
				}
				// The editor's totals are computed before the view model recalculates the coupon,
				// then the table data is reloaded.
				editor.calcularValorTotal();
				editor.calcularTotalPago();
				viewModel.recalcularValoresCupomFiscal();
				editor.atualizarDadosTabela();
			}
			
		} catch (Exception e) {
			// Errors are only logged, and the refresh below still runs.
			log.error(e);
			
		}
		viewer.refresh();
	}
}
