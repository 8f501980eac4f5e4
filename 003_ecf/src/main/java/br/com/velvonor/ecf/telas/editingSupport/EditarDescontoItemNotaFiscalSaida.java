/*
 * Edits the discount of an outgoing invoice item. canEdit allows it only while the invoice's
 * financial total still exceeds the amount paid. setValue follows the same promotion, total,
 * authorization and minimum-value checks as the other discount editors. It then recomputes the
 * item's ICMS base through the view model and the invoice values through the editor.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarDescontoItemNotaFiscalSaida extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private NotaFiscalEditor editor;
	private NotaFiscalViewModel viewModel;

	public EditarDescontoItemNotaFiscalSaida(final TableViewer viewer,
			final NotaFiscalEditor editor,
			NotaFiscalViewModel viewModel) {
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
		
		// The sum leaves out items whose CFOP is a shipment with no financial movement: items of
		// 100.00 and 50.00 where the 50.00 one is such a shipment give 100.00.
		BigDecimal valorNota = BigDecimal.ZERO;
		
		// The element is ignored, so every row of the table gets the same answer.
		for(ItemNotaFiscal item : viewModel.getNotaFiscal().getItensNotaFiscal()){
			if(!item.getCfop().isRemessaSemMovimentacaoFinanceira()){
				valorNota = valorNota.add(item.getValorTotal());
			}
		}
		
		// Once the counted total is not more than what has been paid (100.00 against 100.00 paid),
		// no discount can be edited.
		if (valorNota.compareTo(viewModel.getNotaFiscal().getValorTotalPago()) <= 0) {
			return false;
		}

		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(((ItemNotaFiscal) element).getValorDesconto()));
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		ItemNotaFiscal item = (ItemNotaFiscal)element;
		BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);
		
		try {
			
			if(desconto != null){
				
				PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(item.getProduto());
				LiquidacaoProduto liquidacaoProd = new LiquidacaoProdutoService().getLiquidacaoAtiva(item.getProduto());
				
				// Blocked when the item quantity meets an active promotion's minimum, or when any
				// liquidation is active; the method then returns without recalculating or
				// refreshing.
				if((promocaoProd!=null && promocaoProd.getQuantidadeMinima().compareTo(item.getQuantidade()) <=0) || (liquidacaoProd != null)){
					NotifierHelper.notifyWarn("Atenção!", "O produto já está com desconto de uma promoção ou liquidação!");
					return;
				}
				
				// A discount equal to the item total is refused as well as a larger one.
				if (item.getValorTotal().compareTo(desconto) <= 0) {
					NotifierHelper.notifyErro("Ocorreu um erro", "O valor do desconto não pode ser maior que o valor total do produto!");
					return;
				}
				
				// The old discounts are captured only after the checks pass, right before the item
				// is changed.
				BigDecimal descontoAnterior = item.getValorDesconto();
				BigDecimal descontoPrazoAnterior = item.getValorDescontoPrazo();
				
				if (!VendasHelper.isDescontoAutorizado(desconto, editor.getViewModel().getNotaFiscal())) {
					
					item.setValorDesconto(BigDecimal.ZERO);
					
					// The installment discount follows the main one only when it is already set.
					if(item.getValorDescontoPrazo() != null){
						item.setValorDescontoPrazo(BigDecimal.ZERO);
					}
					
				} else {
					
					item.setValorDesconto(desconto);
					
					if(item.getValorDescontoPrazo() != null){
						item.setValorDescontoPrazo(desconto);
					}
				}
				
				// A static check on the view model class; failing it puts both previous discounts
				// back.
				if (!NotaFiscalViewModel.validarItemValorAbaixoMinimo(item)) {
					item.setValorDesconto(descontoAnterior);
					item.setValorDescontoPrazo(descontoPrazoAnterior);
				}
				
				// The ICMS base is recomputed after the final discount is settled, whether it is
				// new, zero or restored.
				viewModel.recalcularBaseCalculoIcms(item);
			}
			editor.calcularValores();
		} catch (Exception e) {
			log.error(e);
			
		}
		viewer.refresh();
	}
}
