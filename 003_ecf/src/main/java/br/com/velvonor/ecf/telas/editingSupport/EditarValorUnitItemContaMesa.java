/*
 * Edits unit values in a restaurant table-account tree whose rows are either items or their
 * add-ons. canEdit decides by row type, and every editable row also needs the user's permission to
 * change unit prices. Pizzas, blocked items, add-ons of blocked items and optional add-ons are
 * locked. setValue writes a positive parsed value to the item or add-on and recomputes the item's
 * totals, then the view model updates the service fee and the editor updates the account value.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

public class EditarValorUnitItemContaMesa extends EditingSupport {

	private TreeViewer treeViewer;
	private ContaGourmetEditor editor;
	private ContaGourmetViewModel viewModel;
	
	public EditarValorUnitItemContaMesa(final TreeViewer treeViewer,final ContaGourmetEditor editor, final ContaGourmetViewModel viewModel) {
		super(treeViewer);
		this.treeViewer = treeViewer;
		this.editor = editor;
		this.viewModel = viewModel;
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
		return new TextCellEditor(treeViewer.getTree());
	}

	@Override
	protected boolean canEdit(final Object element) {
		// Rows that are neither items nor add-ons fall through to the plain permission check at
		// the end.
		if(element instanceof ItemContaGourmet){
			final ItemContaGourmet item = (ItemContaGourmet) element;
			if(item.isPizza())
				return false;
			if(!item.isBloquado()&& UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda())
				return true;
			return false;
		}
		else if(element instanceof AdicionalItemContaGourmet){
			final AdicionalItemContaGourmet item = (AdicionalItemContaGourmet) element;
			if(!item.getItemContaGourmet().isBloquado() && !item.isOpcional()&& UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda())
				return true;
			return false;
		}
		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda();
	}

	@Override
	protected Object getValue(final Object element) {
		// The decimal count is read from preferences on each call, and the same count is used when
		// parsing in setValue.
		final DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		
		if(element instanceof AdicionalItemContaGourmet){
			return formatter.format(((AdicionalItemContaGourmet)element).getValor()).toString();
		}
		// Any element that is not an add-on is cast to ItemContaGourmet here.
		return formatter.format(((ItemContaGourmet)element).getValorItem()).toString();
	}

	@Override
	protected void setValue(final Object element, final Object value) {
		
		final BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value, PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		
		// Zero, negative or unparsable input is ignored with no total update; typing 0, for
		// example, leaves the price as it was.
		if(valorUnitario!= null && valorUnitario.compareTo(BigDecimal.ZERO)> 0){
		
			if(element instanceof AdicionalItemContaGourmet){
				final AdicionalItemContaGourmet item  =(AdicionalItemContaGourmet)element;
				if(!item.getItemContaGourmet().isBloquado()){
					item.setValor(valorUnitario);
					// The parent's surcharge is rebuilt from all its add-ons after this one
					// changes. Add-ons of 2.00 and 3.50 give 5.50, and then the item total is
					// recalculated.
					item.getItemContaGourmet().setAcrescimo(this.getTotalAdicionalItem(item));
					item.getItemContaGourmet().calcularValorTotal();
				}
			}
			else{
				final ItemContaGourmet item = (ItemContaGourmet)element;
				if(!item.isBloquado()){
					item.setValorItem(valorUnitario);
					item.calcularValorTotal();
				}
			}
			// Runs whenever a positive value was parsed, even if a blocked row left its value
			// unchanged.
			this.viewModel.atualizarTaxaServicoItens();
			this.editor.atualizarValorConta();
		}
	}
	
	/**
	 * Sums getValor of every add-on of the parent item, including the one just edited; an empty
	 * list yields zero.
	 */
	private BigDecimal getTotalAdicionalItem(final AdicionalItemContaGourmet item){
		BigDecimal total = BigDecimal.ZERO;
		for(final AdicionalItemContaGourmet itemAdcConta: item.getItemContaGourmet().getAdicionais()){
			total = total.add(itemAdcConta.getValor());
		}
		return total;
	}

	

}
