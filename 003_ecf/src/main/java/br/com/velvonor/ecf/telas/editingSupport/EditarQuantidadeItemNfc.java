/*
 * Edits the quantity of an item on the consumer-invoice point-of-sale screen, then re-runs the
 * recalculations that depend on it. setValue checks the new amount against the quantity the other
 * rows hold for the same product or kit, stores it, and zeroes the service fee when the item
 * carries other charges. It then re-inserts the fee for the row and updates promotion, note
 * values, taxes, the screen total and the total paid, in that order. The selected fee type is read
 * from the editor once, so every step uses the same one.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemNfc extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private PontoDeVendaNfcEditor editor;
	private NotaFiscalConsumidorViewModel viewModel;

	public EditarQuantidadeItemNfc(TableViewer viewer, PontoDeVendaNfcEditor editor, NotaFiscalConsumidorViewModel viewModel) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.viewModel = viewModel;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(this.viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		// Shows as many decimal places as the quantity preference allows.
		DecimalFormat formatter = FormatterHelper.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		return formatter.format(((ItemNotaFiscalConsumidor) element).getQuantidade());
	}

	@Override
	protected void setValue(Object element, Object value) {

		ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor) element;
		BigDecimal qtdVenda = this.viewModel.getQuantidadeProdutoVenda(item.getProduto(), item.getKitProduto());
		BigDecimal qtdeAntiga = item.getQuantidade();
		String tipoTaxaSelecionado = this.editor.getCvTipoTaxa();

		// The third argument is this product's quantity on the sale minus this row's share. With 5
		// on the sale and this row holding 2, the helper receives 3.
		BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformadaPreferencia(value, item.getProduto(), qtdVenda.subtract(qtdeAntiga));

		if (quantidade != null) {

			try {
				item.setQuantidade(quantidade);

				// When other charges are positive, the service fee is zeroed before
				// inserirTaxaServicoItem runs again for the row.
				if (item.getValorOutros().compareTo(BigDecimal.ZERO) > 0) {
					item.setValorTaxaServico(BigDecimal.ZERO);
				}

				// One-based position of the row in the note's item list. It is incremented before
				// the comparison, so the first item is 1, and the value is passed to
				// inserirTaxaServicoItem for each matching item.
				int indiceAtual = 0;

				for (ItemNotaFiscalConsumidor produtos : viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
					++indiceAtual;
					if (item.equals(produtos)) {
						this.viewModel.inserirTaxaServicoItem(item, indiceAtual, tipoTaxaSelecionado);
					}
				}

				ProdutoHelper.getPromocaoLiquidacao(item);
				this.viewModel.recalcularValoresNota();
				ImpostoHelper.calcularImpostoNota(item, null);
				this.editor.calcularValorTotal();
				this.editor.calcularTotalPago(tipoTaxaSelecionado);
			} catch (Exception e) {
				this.log.error(e);
				NotifierHelper.notifyWarn("Atenção!", "Quantidade informada é inválida");
			}
		}
		this.viewer.refresh();
	}

}
