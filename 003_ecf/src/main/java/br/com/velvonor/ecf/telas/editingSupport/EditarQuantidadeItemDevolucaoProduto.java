/*
 * Edits the quantity of an item in a product return or exchange, then recalculates promotion
 * pricing for every item of the parent document and refreshes the editor's totals. In exchange
 * mode the quantity helper receives the product and the sale quantity minus the item's current
 * quantity. A plain return passes neither, and how the helper uses them lies in
 * EditingSupportHelper. The viewer is refreshed at the end on every path.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.ItemDevolucaoTroca;
import br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemDevolucaoProduto extends EditingSupport {

	private NumberFormat formatterUnidades = FormatterHelper.getDecimalFormat();
	private Integer casasAposVirgulaUnidades = PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade();
	private Logger log = Logger.getLogger(getClass());
	private boolean troca;
	private TableViewer viewer;
	private DevolucaoTrocaProdutoEditor editor;

	public EditarQuantidadeItemDevolucaoProduto(TableViewer viewer, DevolucaoTrocaProdutoEditor editor, boolean troca) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.troca = troca;
		this.formatterUnidades.setMaximumFractionDigits(this.casasAposVirgulaUnidades);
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
		return FormatterHelper.getDecimalFormat().format(((ItemDevolucaoTroca) element).getQuantidade());
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemDevolucaoTroca devolucao = (ItemDevolucaoTroca) element;
		BigDecimal quantidade;
		if (this.troca) {

			// Quantity of the same product or kit on the sale, read from the editor's view model
			// before the item is changed; subtracting the row's current quantity leaves what the
			// other rows hold.
			BigDecimal qtdVenda = this.editor.getViewModel().getQuantidadeProdutoVenda(devolucao.getProduto(),
					devolucao.getKitProduto());

			BigDecimal qtdeAntiga = devolucao.getQuantidade();
			quantidade = EditingSupportHelper.getQuantidadeInformadaPreferencia(value, devolucao.getProduto(),
					qtdVenda.subtract(qtdeAntiga));
		} else {
			quantidade = EditingSupportHelper.getQuantidadeInformadaPreferencia(value, null, null);
		}
		// A null result keeps the old quantity, yet promotions and totals below are still
		// recalculated.
		if (quantidade != null) {
			devolucao.setQuantidade(quantidade);
		}

		try {
			// Every item of the parent document goes through getPromocaoLiquidacao, not only the
			// edited one, before atualizarTotalizadores runs.
			for (ItemDevolucaoTroca item : devolucao.getDevolucaoTrocaProduto().getItensDevolucao()) {

				ProdutoHelper.getPromocaoLiquidacao(item);
			}
			this.editor.atualizarTotalizadores();
		} catch (Exception e) {
			log.error(e);
		}
		viewer.refresh();
	}

}
