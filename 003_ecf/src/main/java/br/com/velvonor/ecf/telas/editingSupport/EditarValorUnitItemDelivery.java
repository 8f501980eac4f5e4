/*
 * Lets a user edit unit prices in place in a delivery tree whose rows are items and their add-ons.
 * canEdit combines the logged-in role's price-change permission with a rule for each row type, and
 * getValue shows the current price with the company's configured decimal places. setValue parses
 * the typed text, writes it to the row and recomputes totals, and after a successful edit asks the
 * delivery editor to refresh its order total and its delivery type buttons.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

public class EditarValorUnitItemDelivery extends EditingSupport {
	
	private TreeViewer treeViewer;
	private DeliveryEditor editor;
	private DeliveryViewModel viewModel;

	public EditarValorUnitItemDelivery(TreeViewer treeViewer, DeliveryEditor editor, DeliveryViewModel viewModel) {
		super(treeViewer);
		this.treeViewer = treeViewer;
		this.editor = editor;
		this.viewModel = viewModel;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(treeViewer.getTree());
	}
	
	/**
	 * Add-ons are editable only when not optional, and items only when they are not pizzas; any
	 * other row type falls back to the permission alone.
	 */
	@Override
	protected boolean canEdit(Object element) {
		if(element instanceof AdicionalItemDelivery) {
			AdicionalItemDelivery item = (AdicionalItemDelivery)element;
			if (!item.isOpcional() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda())
				return true;
			else
				return false;
		}
		else if(element instanceof ItemDelivery) {
			ItemDelivery item = (ItemDelivery)element;
			if (!item.isPizza() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda())
				return true;
			else
				return false;
		}
		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda();
	}
	
	@Override
	protected Object getValue(Object element) {
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
		if (element instanceof AdicionalItemDelivery)
			return formatter.format(((AdicionalItemDelivery) element).getValor());
		else
			return formatter.format(((ItemDelivery) element).getValorUnitario());
	}

	@Override
	protected void setValue(Object element, Object value) {
		// Text that parses to null, zero or a negative amount is dropped without touching the row
		// or the editor totals.
		BigDecimal valorUnit = EditingSupportHelper.getValorUnitInformado(value, PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
		if (valorUnit == null || valorUnit.compareTo(BigDecimal.ZERO) <= 0)
			return;
		
		if (element instanceof AdicionalItemDelivery) {
			AdicionalItemDelivery item = (AdicionalItemDelivery) element;
			// The add-on value is set before summing so the new amount counts in the parent's
			// surcharge, which is then pushed into the parent's total.
			item.setValor(valorUnit);
			item.getItemDelivery().setAcrescimo(this.getTotalAdicionalItem(item));
			item.getItemDelivery().calcularValorTotal();
		} else {
			ItemDelivery item = (ItemDelivery) element;
			// The previous values are kept so that a price rejected below the minimum can be put
			// back; both the regular price and the cash price take the typed amount.
			BigDecimal valorAnterior = item.getValorItem();
			BigDecimal valorAVistaAnterior = item.getValorItemAVista();
			item.setValorItem(valorUnit);
			item.setValorItemAVista(valorUnit);

			// A price below the minimum restores valorItem and valorItemAVista and returns before any total is
			// recalculated.
			if(!viewModel.validarValorAbaixoMinimoItemDelivery(item)) {
				item.setValorItem(valorAnterior);
				item.setValorItemAVista(valorAVistaAnterior);
				return;
			}
			
			item.calcularValorTotal();
		}
		// Runs after either branch succeeds; the rejected-price return above skips it.
		editor.atualizarValorTotal();
		editor.verificarBotoesTipoDelivery();
	}

	/**
	 * Sums the value of every add-on on the parent item, the edited one included; add-ons of 2.00
	 * and 3.50 give a surcharge of 5.50, and an empty list gives zero.
	 */
	private BigDecimal getTotalAdicionalItem(AdicionalItemDelivery item) {
		BigDecimal total = BigDecimal.ZERO;
		for (AdicionalItemDelivery itemAdcDelivery : item.getItemDelivery().getAdicionais())
			total = total.add(itemAdcDelivery.getValor());
		return total;
	}

}
