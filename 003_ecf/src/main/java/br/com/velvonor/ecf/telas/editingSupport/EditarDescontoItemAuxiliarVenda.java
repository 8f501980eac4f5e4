/*
 * Edits an item's discount in a sale-assistant table. setValue checks the typed value against
 * active promotions and liquidations, the rounded item total, discount authorization and the
 * item's minimum value, and it may roll the change back. It then has the editor and view model
 * recompute the paid total, the grand total, the sale value and the table data, all with one rate
 * type read at the start. Editing is allowed only when the flag given at construction is true.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.wb.swt.SWTResourceManager;

public class EditarDescontoItemAuxiliarVenda extends EditingSupport {

	private Logger log = Logger.getLogger(this.getClass());

	private TableViewer viewer;

	private AuxiliarVendaEditor editor;

	private AuxiliarVendaViewModel viewModel;

	private Boolean isEditable;

	public EditarDescontoItemAuxiliarVenda(TableViewer viewer, AuxiliarVendaEditor editor,
			AuxiliarVendaViewModel viewModel, Boolean isEditable) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.viewModel = viewModel;
		this.isEditable = isEditable;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		TextCellEditor editor = new TextCellEditor(this.viewer.getTable());
		// The text colour follows the company preference: white when the PDV colour has not been
		// changed, black otherwise.
		editor.getControl()
				.setForeground(!PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager
						.getColor(SWT.COLOR_WHITE) : SWTResourceManager.getColor(0, 0, 0));
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		if (this.isEditable) {
			return true;
		}
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		// The discount is rounded to two places before it is formatted, so the cell opens with the
		// rounded value.
		return FormatterHelper.getDecimalFormatDuasCasas().format(
				MoneyHelper.arredondarDuasCasas(((ProdutoAuxiliarVenda) element).getValorDesconto()));
	}

	@Override
	protected void setValue(Object element, Object value) {
		ProdutoAuxiliarVenda item = (ProdutoAuxiliarVenda) element;
		BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);
		// Both earlier discounts are captured before any change so the minimum-value check below
		// can restore them.
		BigDecimal descontoAnterior = item.getValorDesconto();
		BigDecimal descontoPrazoAnterior = item.getValorDescontoPrazo();
		// The rate type is read once, before anything changes, and passed to every recalculation
		// step so they all use the same selection.
		String tipoTaxaSelecionado = this.editor.getCvTipoTaxa();
		try {
			/*
			 * Caso não seja informado um desconto então não alterar o valor do
			 * desconto
			 */
			if (desconto != null) {
				PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(item
						.getProduto());
				LiquidacaoProduto liquidacaoProd = new LiquidacaoProdutoService().getLiquidacaoAtiva(item
						.getProduto());
				// A promotion blocks the edit only once the item quantity reaches its minimum:
				// with a minimum of 3, quantity 2 passes and quantity 3 is blocked. Any active
				// liquidation blocks it outright. Returning here skips the recalculations and the
				// table refresh.
				if ((promocaoProd != null && promocaoProd.getQuantidadeMinima().compareTo(item.getQuantidade()) <= 0)
						|| liquidacaoProd != null) {
					NotifierHelper.notifyWarn("Atenção!",
							"O produto já está com desconto de uma promoção ou liquidação!");
					return;
				} else if (MoneyHelper.arredondar(item.getValor().multiply(item.getQuantidade()), 2).compareTo(
						desconto) <= 0) {
					// O valor do desconto não pode ser maior ou igual ao valor
					// total do item
					NotifierHelper.notifyErro("Ocorreu um erro",
							"O valor do desconto não pode ser maior que o valor total do produto!");
					// The check above fails when the rounded item total does not exceed the
					// discount. For example, 10.005 × 2 rounds to 20.01, so a discount of 20.01 or
					// more ends here with no recalculation or refresh.
					return;
				} else if (!VendasHelper.isDescontoAutorizado(desconto, this.editor.getViewModel().getAuxiliarVenda())) {
					// Não autorizado: zera o desconto
					item.setValorDesconto(BigDecimal.ZERO);
					// The term discount changes only when it already holds a value; a null term
					// discount stays null.
					if (item.getValorDescontoPrazo() != null) {
						item.setValorDescontoPrazo(BigDecimal.ZERO);
					}
				} else {
					// Autorizado lança direto o desconto
					item.setValorDesconto(desconto);
					if (item.getValorDescontoPrazo() != null) {
						item.setValorDescontoPrazo(desconto);
					}
				}
				// Below the item's minimum value the discount and the term discount go back to
				// their previous values.
				if (!this.viewModel.validarValorAbaixoMinimoItemAuxiliar(item)) { // VALIDA
					// VALOR
					// MINIMO
					item.setValorDesconto(descontoAnterior);
					// The restore happens before the recalculations below, so the totals reflect
					// the earlier discounts.
					item.setValorDescontoPrazo(descontoPrazoAnterior);
				}
				// ATUALIZA O TOTALIZADOR PAGO DO AUX
				this.editor.calcularTotalPago(tipoTaxaSelecionado);
				// Recalcula o valor TOTAL do AUX
				this.editor.recalcularValorTotal(tipoTaxaSelecionado);
				// Recalcula o valor VENDA do AUX
				this.viewModel.recalcularValorVenda(tipoTaxaSelecionado);
				// Atualiza os dados da tabela
				this.editor.atualizarDadosTabela(tipoTaxaSelecionado);
			}
		} catch (Exception e) {
			// Failures from the services or the recalculations are only logged, and the refresh
			// below still runs.
			this.log.error(e);
		}
		this.viewer.refresh();
	}
}
