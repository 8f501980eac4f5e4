/*
 * Edits the quantity of a quote item and updates totals according to which of two editor types
 * hosts the table. setValue stores the parsed quantity and updates discounts for product lines
 * across the quote's products. For an OrcamentoEditor it refreshes the totaliser. For an
 * OrcamentoDetalhadoEditor it first recalculates the ICMS base and taxes, then refreshes the
 * totaliser. Stock is then checked and promotion pricing applied. The stock check applies only
 * under OrcamentoEditor and sums the quantities of all quote lines with the same product code.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoEditor;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemOrcamento extends EditingSupport {

	/**
	 * Decimal places for quantities, read from the preference once when the editor is built.
	 */
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());

	/**
	 * Formats the quantity shown in the cell; the constructor caps its fraction digits at the
	 * preference value.
	 */
	private NumberFormat formatterValorUnitario = FormatterHelper.getDecimalFormat();

	private TableViewer viewer;
	private VelvonorEditor editor;
	private OrcamentoViewModel viewModel;

	public EditarQuantidadeItemOrcamento(TableViewer viewer, VelvonorEditor editor, OrcamentoViewModel viewModel) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.viewModel = viewModel;

		this.formatterValorUnitario.setMaximumFractionDigits(this.casasAposVirgulaUnidades);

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
		return formatterValorUnitario.format(((ItemOrcamento) element).getQuantidade());

	}

	@Override
	protected void setValue(Object element, Object value) {

		ItemOrcamento item = (ItemOrcamento) element;

		try {

			// No product or limit is passed, so the helper parses the text without sale-quantity
			// context. A null result keeps the old quantity, but the later steps still run.
			BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformadaPreferencia(value, null,
					null);

			if (quantidade != null) {
				item.setQuantidade(quantidade);
			}
			
			// Discounts are updated only for product lines, and the whole product list of the
			// quote is passed along.
			if(item.isProduto()){
				ProdutoHelper.atualizarDescontos(item, this.viewModel.getOrcamento().getProdutos());				
			}

			// The two editor types are checked separately, and an editor of neither type gets no
			// totaliser update.
			if (this.editor instanceof OrcamentoEditor) {
				 ((OrcamentoEditor) editor).atualizarTotalizador();
			}

			if (this.editor instanceof OrcamentoDetalhadoEditor) {
				this.viewModel.recalcularBaseCalculoIcms(item);
				ImpostoHelper.calcularImpostoNota(item, null);
				 ((OrcamentoDetalhadoEditor) editor).atualizarTotalizador();
			}

			// Receives the parsed quantity even when it is null; validarEstoqueProduto uses it
			// only when the summed quantity is zero.
			validarEstoqueProduto(item, quantidade);
			ProdutoHelper.getPromocaoLiquidacao(item);
			viewer.refresh();
		} catch (Exception e) {
			NotifierHelper.notifyWarn("Atenção!", "Quantidade informada é inválida");
		}
	}

	/**
	 * Método reponsável por validar a quantidade do produto em estoque ao realizar a Edição
	 * dos valores da quantidade.
	 * 
	 * @param item Item.
	 * @param qtdeInformada Quantidade da solicitadação do editor.
	 */
	private void validarEstoqueProduto(ItemOrcamento item, BigDecimal qtdeInformada) {

		// Sum over all quote lines with the same product code, the edited one included because its
		// new quantity is already set. Lines of 2 and 3 give 5.
		BigDecimal quantidade = BigDecimal.ZERO;

		for (ItemOrcamento itemOrc : this.viewModel.getOrcamento().getProdutos()) {

			// Lines without a product, on either side of the comparison, add nothing.
			if (item.getProduto() != null && itemOrc.getProduto() != null) {

				if (item.getProduto().getCodigoProduto().equals(itemOrc.getProduto().getCodigoProduto())) {
					quantidade = quantidade.add(itemOrc.getQuantidade());
				}

			}

		}

		// Falls back to the typed amount only when the sum is zero, as when the edited item has no
		// product.
		if (editor instanceof OrcamentoEditor) {
			ValidatorHelper.validarEstoqueProdutoOrcamento(item.getProduto(),
					quantidade.compareTo(BigDecimal.ZERO) != 0 ? quantidade : qtdeInformada);
		}

	}

}
