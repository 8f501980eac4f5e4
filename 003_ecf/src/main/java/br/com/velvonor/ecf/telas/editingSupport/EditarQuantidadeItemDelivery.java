/*
 * Edits the quantity of delivery order items in a tree, where add-on rows are read-only and show
 * nothing. EditingSupportHelper checks the typed value, given the view model's quantity for this
 * product and kit minus the line's current quantity. After the edit, the item's discounts are
 * re-evaluated against the delivery's products and its total recomputed. The editor then updates
 * the total, the data binding, the viewers and the delivery-type buttons. The whole update runs
 * inside one try, so any exception stops the remaining steps and is shown as a warning with its
 * message.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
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

public class EditarQuantidadeItemDelivery extends EditingSupport {
    private TreeViewer treeViewer;
    private DeliveryEditor editor;
    private DeliveryViewModel viewModel;

    public EditarQuantidadeItemDelivery(TreeViewer treeViewer, DeliveryEditor editor, DeliveryViewModel viewModel) {
        super(treeViewer);
        this.treeViewer = treeViewer;
        this.editor = editor;
        this.viewModel = viewModel;
    }

    @Override
    protected CellEditor getCellEditor(Object elemento) {
        return new TextCellEditor(treeViewer.getTree());
    }

    @Override
    protected boolean canEdit(Object element) {
        if (element instanceof AdicionalItemDelivery) {
            return false;
        }

        return true;
    }

    @Override
    protected Object getValue(Object element) {
        if(element instanceof AdicionalItemDelivery) {
            return null;
        }

        // Decimal places come from the logged-in company's preference.
        DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaQuantidade());
        return formatter.format(((ItemDelivery)element).getQuantidade());
    }

    @Override
    protected void setValue(Object element, Object value) {
        try {
            if (element instanceof AdicionalItemDelivery) {
                return;
            }
            ItemDelivery item = (ItemDelivery) element;

            // For example, a sale holding 5 of the product, 2 of them on this line, passes 3 to
            // the helper.
            BigDecimal qtdVenda = viewModel.getQuantidadeProdutoVenda(item.getProduto(), item.getKitProduto());

            BigDecimal qtdeAntiga = item.getQuantidade();
            BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformada(value, item.getProduto(), qtdVenda.subtract(qtdeAntiga));

            // A null result leaves the quantity as it was, but the discounts and totals below are
            // still recomputed.
            if (quantidade != null) {
                item.setQuantidade(quantidade);
                item.setQuantidade(new BigDecimal(value.toString().replace(',', '.')));

            }

            ProdutoHelper.atualizarDescontos(item, editor.getViewModelDelivery().getDelivery().getProdutos());
            item.calcularValorTotal();

            editor.atualizarValorTotal();
            editor.updateDataBind();
            editor.refreshTableViewers();
            // The delivery-type buttons are checked last, after the totals and viewers are
            // current.
            editor.verificarBotoesTipoDelivery();
        } catch (Exception e) {
            NotifierHelper.notifyWarn("Atenção! erro: ", e.getMessage());
        }
    }
}
