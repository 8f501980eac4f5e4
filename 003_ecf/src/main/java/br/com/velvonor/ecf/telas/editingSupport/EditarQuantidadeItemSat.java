/*
 * Lets a SAT coupon table cell edit an item's quantity; the cell is always editable and is shown
 * with the preferred number of decimal places. A parsed quantity is stored first. Then service
 * fees, the clearance promotion, the item's taxes and the coupon totals are recalculated in that
 * order. The editor's total, amount paid and table data are refreshed last. Any failure in that
 * chain is logged and reported to the user as an invalid quantity.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemSat extends EditingSupport {
	private TableViewer viewer;
	private PontoDeVendaSATEditor editor;
	private Logger log = Logger.getLogger(getClass());
	private CupomFiscalViewModel viewModel;
	
	public EditarQuantidadeItemSat(TableViewer viewer, PontoDeVendaSATEditor editor, CupomFiscalViewModel viewModel) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.viewModel = viewModel;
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
		DecimalFormat formatter = FormatterHelper.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		return formatter.format(((ItemCupomFiscal) element).getQuantidade());
		
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemCupomFiscal item = (ItemCupomFiscal) element;
		BigDecimal qtdVenda = viewModel.getQuantidadeProdutoVenda(item.getProduto(), item.getKitProduto());
		BigDecimal qtdeAntiga = item.getQuantidade();
		// The fee type is read from the editor and passed to the view model's service fee update
		// below.
		String tipoTaxaSelecionado = editor.getCvTipoTaxa();
		// The helper is given the view model's sale quantity minus the item's current quantity;
		// with 5 and 2 it gets 3. A null result skips every recalculation.
		BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformadaPreferencia(value, item.getProduto(), qtdVenda.subtract(qtdeAntiga));	
		
		if (quantidade != null) {
			try {
				item.setQuantidade(quantidade);
				// An item with a positive valorOutros has its service fee zeroed before the view
				// model's service fee update runs.
				if (item.getValorOutros().compareTo(BigDecimal.ZERO) > 0) {
					item.setValorTaxaServico(BigDecimal.ZERO);
				}
				viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
				ProdutoHelper.getPromocaoLiquidacao(item);
				ImpostoHelper.calcularImpostoNota(item, null);
				viewModel.recalcularValoresCupomFiscal();
				editor.calcularValorTotal();
				editor.calcularTotalPago();
				editor.atualizarDadosTabela();
			} catch (Exception e) {
				log.error(e);
				NotifierHelper.notifyWarn("Atenção!", "Quantidade informada é inválida");
			}
		}

		viewer.refresh();
	}
}
