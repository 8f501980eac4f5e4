/*
 * Edits an item's discount in a quote table for any editor type, choosing the follow-up by the
 * editor's runtime class. The totalizer row is never editable. An accepted discount is applied, or
 * zeroed when unauthorized, and reverted if the item drops below its minimum. For product items it
 * is copied into the quote's product list. The plain quote editor then refreshes its totalizer,
 * while the detailed one also recalculates the item's ICMS base and taxes first.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemOrcamento;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoEditor;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarDescontoItemOrcamento extends EditingSupport {

	private TableViewer viewer;
	private VelvonorEditor editor;
	private OrcamentoViewModel viewModel;
	
	public EditarDescontoItemOrcamento(final TableViewer viewer, final VelvonorEditor editor, OrcamentoViewModel viewModel) {
		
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
		
		// The totalizer row shares the table with real items but holds no item discount.
		if(element instanceof TotalizadorItemOrcamento){
			return false;
		}
		
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		
		// Shows the discount as currency in the JVM's default locale.
		return NumberFormat.getCurrencyInstance().format(((ItemOrcamento)element).getDesconto());
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		ItemOrcamento item = (ItemOrcamento)element;
		// Snapshot taken before parsing, so the minimum-value check can restore it.
		BigDecimal descontoAnterior = item.getValorDesconto();
		BigDecimal descontoPrazoAnterior = item.getValorDescontoPrazo();
		
		try {
			
			BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);
			
			if(desconto != null){
				
				// The item total is computed as unit value × quantity; with <, 5.00 × 2 = 10.00
				// accepts a 10.00 discount and refuses 10.01.
				if (item.getValorItem().multiply(item.getQuantidade()).compareTo(desconto) < 0) {
					
					NotifierHelper.notifyErro("Ocorreu um erro", "O valor do desconto não pode ser maior ou igual ao valor total do item");
					return;
				}
					
				if (!VendasHelper.isDescontoAutorizado(desconto, viewModel.getOrcamento())) {
					
					item.setValorDesconto(BigDecimal.ZERO);
					
					if(item.getValorDescontoPrazo() != null){
						item.setValorDescontoPrazo(BigDecimal.ZERO);
					}
				} else {
					
					item.setValorDesconto(desconto);
					
					if(item.getValorDescontoPrazo() != null){
						item.setValorDescontoPrazo(desconto);
					}
				}
				
				// The installment discount is restored only if there was one before.
				if (!viewModel.validarValorAbaixoMinimoItemOrcamento(item)) {
					item.setValorDesconto(descontoAnterior);
					
					if(descontoPrazoAnterior != null){
						item.setValorDescontoPrazo(descontoPrazoAnterior);
					}
				}
				
				// Copies the item's discount into the quote's product list only when the item is a
				// product.
				if(item.isProduto())
					ProdutoHelper.atualizarDescontos(item, viewModel.getOrcamento().getProdutos());
			}
			// These updates run even when no discount was parsed; the early return above skips
			// them and the refresh.
			if(editor instanceof OrcamentoEditor ){
				((OrcamentoEditor)editor).atualizarTotalizador();
			}
			
			if (editor instanceof OrcamentoDetalhadoEditor) {
				
				viewModel.recalcularBaseCalculoIcms(item);
				ImpostoHelper.calcularImpostoNota(item, null);
				((OrcamentoDetalhadoEditor)editor).atualizarTotalizador();
			}
			
		} catch (Exception e) {
			// Errors are printed to standard error, and the refresh below still runs.
			e.printStackTrace();
			
		}
		viewer.refresh();
	}
}
