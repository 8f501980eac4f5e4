/*
 * Edits the quantity of a product line in the auxiliary sale table and then recalculates the whole
 * sale around the new amount. The cell editor's text colour follows a company preference, and the
 * shown quantity uses the configured number of decimal places. setValue has EditingSupportHelper
 * read the typed value against the product. On a non-null result it updates the item, then the
 * view model's service fee, delivery fee, promotion and sale value, then the editor's paid amount,
 * total and table data. Editing is allowed only when the constructor's flag is true.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.wb.swt.SWTResourceManager;

public class EditarQuantidadeItemAuxiliarVenda extends EditingSupport {
	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private AuxiliarVendaEditor editor;
	private AuxiliarVendaViewModel viewModel;
	private Boolean isEditable;

	public EditarQuantidadeItemAuxiliarVenda(TableViewer viewer, AuxiliarVendaEditor editor, AuxiliarVendaViewModel viewModel, Boolean isEditable) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.viewModel = viewModel;
		this.isEditable = isEditable;
	}

	@Override
	protected CellEditor getCellEditor(Object elemento) {
		TextCellEditor editor = new TextCellEditor(viewer.getTable());
		// The text is black when the company has changed the point-of-sale colours and white
		// otherwise.
		editor.getControl().setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 0) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		return editor;
	}

	@Override
	protected boolean canEdit(Object elemento) {
		if (isEditable) {
			return true;
		}

		return false;
	}

	@Override
	protected Object getValue(Object elemento) {
		DecimalFormat formatter = FormatterHelper.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());

		return formatter.format(((ProdutoAuxiliarVenda) elemento).getQuantidade());
	}

	@Override
	protected void setValue(Object elemento, Object value) {
		ProdutoAuxiliarVenda item = (ProdutoAuxiliarVenda) elemento;
		
		// The helper receives the view model's quantity for this product and kit minus this line's
		// current quantity. For example, 5 in the sale with 2 on this line passes 3.
		BigDecimal qtdVenda = viewModel.getQuantidadeProdutoVenda(item.getProduto(), item.getKitProduto()) ;
		BigDecimal qtdeAntiga = item.getQuantidade();
		BigDecimal qtdeNova = EditingSupportHelper.getQuantidadeInformadaPreferencia(value, item.getProduto(), qtdVenda.subtract(qtdeAntiga));		

		// The selected fee type is read once and passed to every recalculation below, so they all
		// use the same type.
		String tipoTaxaSelecionado = editor.getCvTipoTaxa();
		
		// A null result means the helper refused the input, so nothing is recalculated.
		if (qtdeNova != null) {
			try {
				item.setQuantidade(qtdeNova);

				// Fees and the promotion are applied to the items first. The sale value is then
				// recomputed, and the editor's paid amount, total and table are updated from it
				// last.
				viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
				viewModel.inserirTaxaEntregaItem(viewModel.getAuxiliarVenda());
				ProdutoHelper.getPromocaoLiquidacao(item);

				viewModel.recalcularValorVenda(tipoTaxaSelecionado);
				editor.calcularTotalPago(tipoTaxaSelecionado);
				editor.recalcularValorTotal(tipoTaxaSelecionado);
				editor.atualizarDadosTabela(tipoTaxaSelecionado);

			} catch (Exception e) {
				// Any failure in the recalculation is logged and reported as an invalid quantity.
				// The item keeps the new quantity set above.
				log.error(e);
				NotifierHelper.notifyWarn("Atenção!", "Quantidade informada é inválida");
			}
		}

		// The table is refreshed even when the input was refused, so the cell shows the current
		// quantity again.
		viewer.refresh();
	}
}
