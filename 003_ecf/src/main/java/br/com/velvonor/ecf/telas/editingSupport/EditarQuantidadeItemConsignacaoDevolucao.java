/*
 * Edits one side of a consignment return line: either the quantity taken or the quantity returned,
 * as chosen by isLevado. Each accepted edit sets both sides so they add up to the original item's
 * quantity, computing the other side by subtraction. An empty cell zeroes the edited side. Values
 * below zero or above the original are refused. Otherwise the editor recomputes the total and the
 * table is refreshed.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacaoDevolucao;
import br.com.velvonor.ecf.telas.editors.ConsignacaoDevolucaoEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemConsignacaoDevolucao extends EditingSupport {
	private Logger log = Logger.getLogger(getClass());
	
	private TableViewer viewer;
	private ConsignacaoDevolucaoEditor editor;
	/**
	 * True when this column edits the quantity taken, and false when it edits the returned
	 * quantity.
	 */
	private Boolean isLevado;

	public EditarQuantidadeItemConsignacaoDevolucao(TableViewer viewer, ConsignacaoDevolucaoEditor editor, Boolean isLevado) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.isLevado = isLevado;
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
		// The cell shows the amount of the side that isLevado edits.
		if (isLevado) {
			return ((ItemConsignacaoDevolucao) elemento).getQuantidadeLevada().toString();
		}
		return ((ItemConsignacaoDevolucao) elemento).getQuantidade().toString();
	}

	@Override
	protected void setValue(Object elemento, Object value) {
		ItemConsignacaoDevolucao item = (ItemConsignacaoDevolucao) elemento;

		if (value != null) {
			String replace = value.toString().replace(",", ".");

			if (!replace.isEmpty()) {
				try {
					BigDecimal qtdLevada = new BigDecimal(replace);

					// Negative input is dropped with no notice. This return also skips the total
					// recalculation and the refresh below.
					if (qtdLevada.compareTo(BigDecimal.ZERO) < 0) {
						return;
					}

					// The limit is the quantity on the original consignment item, whichever side
					// is edited. Going over it also returns before the total and refresh.
					if (item.getItem().getQuantidade().compareTo(qtdLevada) < 0) {
						NotifierHelper.notifyWarn("Atenção!", "Quantidade levada não pode ser maior que a quantidade original!" +
								"\nQuantidade Original: " + item.getItem().getQuantidade());

						return;
					}

					// For example, with an original of 10, typing 4 in the taken column gives
					// taken 4 and returned 6. Typing 4 in the other column gives returned 4 and
					// taken 6.
					if (isLevado) {
						item.setQuantidadeLevada(qtdLevada);
						item.setQuantidade(MoneyHelper.subtrair(item.getItem().getQuantidade(), qtdLevada));

					} else {
						item.setQuantidade(qtdLevada);
						item.setQuantidadeLevada(MoneyHelper.subtrair(item.getItem().getQuantidade(), qtdLevada));

					}

				} catch (NumberFormatException ne) {
					// Text that is not a number leaves both sides as they were, but the total and
					// refresh below still run.
					log.debug("Não foi possível transformar o valor informado. Provavelmente foi digitado letras.", ne);

				}

				
			} else {
				// Empty input zeroes the edited side; the other side gets the original quantity.
				if (isLevado) {
					item.setQuantidadeLevada(BigDecimal.ZERO);
					item.setQuantidade(item.getItem().getQuantidade());
				} else {
					item.setQuantidade(BigDecimal.ZERO);
					item.setQuantidadeLevada(item.getItem().getQuantidade());
				}

			}
		}

		try {
			// Total errors are only logged, so the refresh below still runs.
			this.editor.calcularValorTotal();
		} catch (Exception e) {
			log.error(e);
		}

		viewer.refresh();
	}
}
