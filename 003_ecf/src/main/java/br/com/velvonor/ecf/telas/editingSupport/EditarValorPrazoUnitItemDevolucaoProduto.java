/*
 * Edits the credit (a prazo) unit value of an item in a product return or exchange table. getValue
 * formats a value as currency: the item's own prazo value if set, otherwise the product's prazo
 * price, otherwise the item's regular value. setValue parses the typed text with the
 * preference-based decimal places and stores it as the item's prazo value. It then asks the editor
 * to recompute its totals before refreshing the table.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.ItemDevolucaoTroca;
import br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorPrazoUnitItemDevolucaoProduto extends EditingSupport {

	private NumberFormat formatterValorUnitario = NumberFormat.getCurrencyInstance();
	private Integer casasAposVirgulaValorUnitario = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();
	private Logger log = Logger.getLogger(this.getClass());
	private TableViewer viewer;
	private DevolucaoTrocaProdutoEditor editor;
	
	public EditarValorPrazoUnitItemDevolucaoProduto(TableViewer viewer, DevolucaoTrocaProdutoEditor editor) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		formatterValorUnitario.setMaximumFractionDigits(casasAposVirgulaValorUnitario);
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
		// Fallback order is item prazo value, then product prazo price, then item value. For
		// example, an item with no prazo value of its own whose product has a prazo price shows
		// that price.
		if(((ItemDevolucaoTroca)element).getValorItemPrazo()!=null)
			return formatterValorUnitario.format(((ItemDevolucaoTroca)element).getValorItemPrazo());
		if(((ItemDevolucaoTroca)element).getProduto().getValorAPrazo()!=null)
			return formatterValorUnitario.format(((ItemDevolucaoTroca)element).getProduto().getValorAPrazo());
		return formatterValorUnitario.format(((ItemDevolucaoTroca)element).getValorItem());
	}
	
	@Override
	protected void setValue(Object element, Object value) {
		ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
		BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value, casasAposVirgulaValorUnitario);
		
		// A null parse result leaves the prazo value untouched; no minimum or sign check is made
		// here.
		if(valorUnitario!=null){
			item.setValorItemPrazo(valorUnitario);
		}
		
		// A failure while recalculating totals is logged and swallowed, so the table is still
		// refreshed.
		try {
			editor.atualizarTotalizadores();
		}
		catch (Exception e) { log.error(e); }
		
		viewer.refresh();
	}
}
