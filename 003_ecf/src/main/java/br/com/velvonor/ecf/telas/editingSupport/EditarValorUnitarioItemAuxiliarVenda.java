/*
 * Lets a user edit the unit price of ProdutoAuxiliarVenda rows in a table, but only when the
 * column was built as editable and the role has the price-change permission. After an accepted
 * price, the view model and the editor recalculate the sale for the rate type currently selected
 * in the editor's combo.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class EditarValorUnitarioItemAuxiliarVenda extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private AuxiliarVendaEditor editor;
	private AuxiliarVendaViewModel viewModel;
	/**
	 * Fixed at construction; when false, no row in this column can be edited, whatever the user's
	 * permissions.
	 */
	private Boolean isEditable;

	public EditarValorUnitarioItemAuxiliarVenda(TableViewer viewer, AuxiliarVendaEditor editor, AuxiliarVendaViewModel viewModel, Boolean isEditable) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.viewModel = viewModel;
		this.isEditable = isEditable;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected CellEditor getCellEditor(Object element) {
		TextCellEditor editor = new TextCellEditor(viewer.getTable());
		// The text colour depends on whether the company changed the point-of-sale colours:
		// unchanged uses a colour fetched by numeric id through the deprecated call the annotation
		// silences, and changed uses black.
		editor.getControl().setForeground(!PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(1) : SWTResourceManager.getColor(0, 0, 0));
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		if(isEditable)
			return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda();
		
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(
				PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
		return formatter
				.format(MoneyHelper.arredondar(((ProdutoAuxiliarVenda) element).getValorUnitario(),
						PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario()));
	}

	@Override
	protected void setValue(Object element, Object value) {
		ProdutoAuxiliarVenda item = (ProdutoAuxiliarVenda) element;
		BigDecimal valorAnterior = item.getValor();
		BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value,
				PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
		// The selected rate type is read before any change and passed to every recalculation step
		// below.
		String tipoTaxaSelecionado = editor.cvTipoTaxa.getCombo().getText();
		if (valorUnitario != null) {

			item.setValor(valorUnitario);
			try {
				
				// A price below the minimum restores the previous value and returns without the
				// refresh; otherwise the view model recalculates the sale before the editor
				// recomputes the amount paid, the total and the table data.
				if (!viewModel.validarValorAbaixoMinimoItemAuxiliar(item)) {
					item.setValor(valorAnterior);
					return;
				}else {
					item.setValor(valorUnitario);
					viewModel.recalcularValorVenda(tipoTaxaSelecionado);
					editor.calcularTotalPago(tipoTaxaSelecionado);
					editor.recalcularValorTotal(tipoTaxaSelecionado);
					editor.atualizarDadosTabela(tipoTaxaSelecionado);
				}

			} catch (Exception e) {
				log.error(e);
				NotifierHelper.notifyWarn("Atenção!", "Valor Unitário informado é inválido");
			}
		}
		viewer.refresh();
	}

}
