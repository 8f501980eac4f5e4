/*
 * Lets a point-of-sale table cell edit the unit price of a coupon item. Editing depends only on
 * the logged-in role's unit-price permission, and the value is shown and parsed with the company's
 * configured decimal places. Once a parsed price is applied and checked against the minimum, the
 * code recalculates in this order: the coupon values, the item's taxes, then the editor's total,
 * paid total and table data.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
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

public class EditarValorUnitarioItemSat extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());
	
	private TableViewer viewer;
	private PontoDeVendaSATEditor editor;
	private CupomFiscalViewModel viewModel;
	
	public EditarValorUnitarioItemSat(TableViewer viewer, PontoDeVendaSATEditor editor, CupomFiscalViewModel viewModel) {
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
		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda();
	}

	@Override
	protected Object getValue(Object element) {
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
		// Rounds the stored price to the configured decimals before formatting, so the text
		// matches the precision setValue parses with.
		return formatter.format(MoneyHelper.arredondar(((ItemCupomFiscal)element).getValorUnitario(), PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario()));
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemCupomFiscal item = ((ItemCupomFiscal)element);
		// A null result means the text could not be used as a price; nothing on the item changes,
		// but the viewer is still refreshed.
		BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value, PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
		BigDecimal valorAnterior = item.getValorUnitario();
		if (valorUnitario != null) {
			try {
				item.setValorUnitario(valorUnitario);
				// When the minimum check fails, the previous price is restored, and the
				// recalculation below still runs with that restored price.
				if (!viewModel.validarItemValorAbaixoMinimo(item)){
					item.setValorUnitario(valorAnterior);
				}
				viewModel.recalcularValoresCupomFiscal();
				ImpostoHelper.calcularImpostoNota(item, null);
				editor.calcularValorTotal();
				editor.calcularTotalPago();
				editor.atualizarDadosTabela();
			}catch (Exception e) {
				log.error(e);
				NotifierHelper.notifyWarn("Atenção!", "Valor Unitário informado é inválido");
			}
		}
		viewer.refresh();
	}
	
}
