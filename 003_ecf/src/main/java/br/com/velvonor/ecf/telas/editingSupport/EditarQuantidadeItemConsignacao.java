/*
 * Edits a consignment item's quantity in a table cell and then asks the editor to recompute the
 * consignment total. getQuantidadeInformada checks the input. Empty text resets the quantity to
 * one, zero or negative values and failed stock checks are refused, and text that is not a number
 * is ignored. A refused value leaves the item unchanged, but the total is still recomputed and the
 * table refreshed.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacao;
import br.com.velvonor.ecf.telas.editors.ConsignacaoEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemConsignacao extends EditingSupport {
	private TableViewer viewer;

	private ConsignacaoEditor editor;

	public EditarQuantidadeItemConsignacao(TableViewer viewer, ConsignacaoEditor editor) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
	}

	@Override
	protected CellEditor getCellEditor(Object elemento) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object elemento) {
		return true;
	}

	@Override
	protected Object getValue(Object elemento) {
		// The cell shows the plain BigDecimal text, without locale formatting.
		return ((ItemConsignacao) elemento).getQuantidade().toString();
	}

	@Override
	protected void setValue(Object elemento, Object value) {
		ItemConsignacao item = (ItemConsignacao) elemento;

		// Called with a reset value of one and zero disallowed, so an empty cell becomes 1 and 0
		// is refused with a notice.
		BigDecimal quantidade = getQuantidadeInformada(value, BigDecimal.ONE, "A quantidade", false, item);

		if (quantidade != null) {
			item.setQuantidade(quantidade);
		}

		try {
			// Errors from the total calculation are only logged, so the refresh below still runs.
			this.editor.calcularValorTotal();
		} catch (Exception e) {
			Logger.getLogger(getClass()).error(e);
		}

		viewer.refresh();
	}
	
	/**
	 * Returns the parsed quantity, or the reset value for empty text. It returns null when the
	 * input is null, not a number, out of range, or fails a stock check. permitirInserirZero
	 * decides whether zero passes, and sufixoMensagem is placed at the start of the notice text.
	 */
	private BigDecimal getQuantidadeInformada(Object value, BigDecimal valorPadraoReset, String sufixoMensagem, boolean permitirInserirZero,
			ItemConsignacao item) {

		if (value == null) {

			return null;
		}

		// The comma is turned into a dot, so 1,5 parses as 1.5.
		String replace = value.toString().replace(",", ".");

		if (!replace.isEmpty()) {
			

			try {
				BigDecimal valorTransformado = new BigDecimal(replace);

				if (permitirInserirZero) {
					if (valorTransformado.compareTo(BigDecimal.ZERO) < 0) {
						NotifierHelper.notifyErro("Ocorreu um erro",
								String.format("%s não pode ser menor que zero!", sufixoMensagem));

						return null;
					}
				} else {
					if (valorTransformado.compareTo(BigDecimal.ZERO) <= 0) {
						NotifierHelper.notifyErro("Ocorreu um erro",
								String.format("%s deve ser diferente de zero.", sufixoMensagem));

						return null;
					}
				}


				// Items with no product skip both stock checks.
				if(item.getProduto() == null) {
					return valorTransformado;
				}
				
				// Stock is checked against the product first, then against the consignment
				// service's minimum-stock rule. Either one returning false refuses the value.
				if(!ValidatorHelper.validarEstoqueProduto(item.getProduto(), valorTransformado)) {
					return null;
				}
				
				if(!editor.getConsignacaoService().validarEstoqueMinimo(item, valorTransformado)) {
					return null;
				}

				return valorTransformado;
			} catch (NumberFormatException ne) {
				// Text that is not a number lands here, falls through and returns null, so the
				// item keeps its quantity.
				Logger.getLogger(getClass()).debug("Não foi possível transformar o valor informado. Provavelmente foi digitado letras.", ne);
			}

		} else {

			// Empty text returns the caller's reset value instead of null.
			return valorPadraoReset;
		}

		return null;
	}
}
