/*
 * Edits the quantity of an outgoing invoice item and rebuilds the values derived from it: service
 * fee, promotion, ICMS base, taxes, editor totals, product weight and data bindings. Editing is
 * switched off once the amount paid reaches the note's total, counted without lines whose CFOP is
 * a shipment with no financial movement. On an entry note the quantity helper receives null
 * instead of the product.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemNotaFiscalSaida extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private NotaFiscalEditor editor;
	private NotaFiscalViewModel viewModel;

	public EditarQuantidadeItemNotaFiscalSaida(TableViewer viewer, NotaFiscalEditor editor, NotaFiscalViewModel viewModel) {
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

		// Sums item totals and skips items whose CFOP marks a shipment with no financial movement.
		// Items of 100 and 30, where the 30 is such a shipment, give 100; with 100 already paid,
		// the cells become read-only.
		BigDecimal valorNota = BigDecimal.ZERO;

		for (ItemNotaFiscal item : this.viewModel.getNotaFiscal().getItensNotaFiscal()) {
			if (!(item.getCfop().isRemessaSemMovimentacaoFinanceira())) {
				valorNota = valorNota.add(item.getValorTotal());
			}

		}
		// The check covers the whole note, not the given row, so every row is enabled or disabled
		// together.
		if (valorNota.compareTo(this.viewModel.getNotaFiscal().getValorTotalPago()) <= 0) {
			return false;
		}

		return true;
	}

	@Override
	protected Object getValue(Object element) {

		DecimalFormat formatter = FormatterHelper.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		return formatter.format(((ItemNotaFiscal) element).getQuantidade());
	}

	@Override
	protected void setValue(Object element, Object value) {

		ItemNotaFiscal item = (ItemNotaFiscal) element;
		// Static lookup over the note's items for this product or kit. Subtracting the row's
		// current quantity below leaves the quantity held by the other rows, e.g. 5 total with 2
		// on this row passes 3.
		BigDecimal qtdVenda = NotaFiscalViewModel.getQuantidadeProdutoVenda(this.viewModel.getNotaFiscal(), item.getProduto(), item.getKitProduto());
		BigDecimal qtdeAntiga = item.getQuantidade();

		String tipoTaxaSelecionado = this.editor.getCvTipoTaxa();

		BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformadaPreferencia(value, (!item.getNotaFiscal().isEntrada() ? item.getProduto() : null), qtdVenda.subtract(qtdeAntiga));

		if (quantidade != null) {

			try {

				item.setQuantidade(quantidade);

				if (item.getValorOutros().compareTo(BigDecimal.ZERO) > 0) {
					item.setValorTaxaServico(BigDecimal.ZERO);
				}

				// The fee is re-inserted after the quantity changes, after the zeroing above when
				// other charges exist.
				this.viewModel.inserirTaxaServicoItem(item, tipoTaxaSelecionado);
				ProdutoHelper.getPromocaoLiquidacao(item);

				this.viewModel.recalcularBaseCalculoIcms(item);
				ImpostoHelper.calcularImpostoNota(item, null);

				this.editor.calcularValores();
				this.viewModel.calcularPesoProduto();
				// Rebinding comes last, after every value above has been set.
				this.editor.refreshInitDataBinding();

			} catch (Exception e) {
				// A failure leaves the new quantity on the item, logs the exception and shows a
				// generic warning. The viewer refresh still runs.
				this.log.error(e);
				NotifierHelper.notifyWarn("Atenção!", "Quantidade informada é inválida");
			}
		}
		this.viewer.refresh();
	}

}
