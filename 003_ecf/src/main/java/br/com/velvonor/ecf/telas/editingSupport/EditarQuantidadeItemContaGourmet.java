/*
 * Edits item quantities in the gourmet account tree, where add-on rows sit under items and cannot
 * be edited. An item can be edited only if it is not paid, blocked or reversed. After each edit,
 * the item's discounts are re-evaluated against the account's product list and its total is
 * recalculated. Then the service fee is updated, and the editor refreshes the account value, the
 * data binding and the viewers, in that order.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

public class EditarQuantidadeItemContaGourmet extends EditingSupport {
    private TreeViewer treeViewer;
    private ContaGourmetEditor editor;

    public EditarQuantidadeItemContaGourmet(TreeViewer treeViewer, ContaGourmetEditor editor) {
        super(treeViewer);
        this.treeViewer = treeViewer;
        this.editor = editor;
    }

    @Override
    protected CellEditor getCellEditor(Object elemento) {
        return new TextCellEditor(treeViewer.getTree());
    }

    @Override
    protected boolean canEdit(Object element) {
        if (element instanceof AdicionalItemContaGourmet) {
            return false;
        }

        // Any element that is not an add-on is treated as an account item here.
        ItemContaGourmet item = (ItemContaGourmet)element;

        if (item.isPago() || item.isBloquado() || item.isEstornado()) {
            return false;
        }

        return true;
    }

    @Override
    protected Object getValue(Object element) {
    	if(element instanceof AdicionalItemContaGourmet) {
    		return null;
    	}

        DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
        // Uses the preferred number of decimal places for quantities.
        return formatter.format(((ItemContaGourmet)element).getQuantidade()).toString();
    }

    @Override
    protected void setValue(Object element, Object value) {
    	if(element instanceof AdicionalItemContaGourmet) {
    		return;
    	}
    	
        ItemContaGourmet item =(ItemContaGourmet)element;
    	// The helper returns null for input it refuses, and the item then keeps its quantity.
    	BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformadaPreferencia(value, item.getProduto());

        if (quantidade != null) {
            item.setQuantidade(quantidade);
        }

        // Discounts and the item total are recomputed even when the quantity did not change.
        ProdutoHelper.atualizarDescontos(item, editor.getViewModel().getContaGourmet().getProdutos());
        item.calcularValorTotal();

        // Account-level values are updated only after the item's own total has been recomputed.
        editor.getViewModel().atualizarTaxaServicoItens();
        editor.atualizarValorConta();
        editor.updateDataBind();
        editor.refreshTableViewers();
    }
}
