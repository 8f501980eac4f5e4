/*
 * Edits the unit value of a budget item in a JFace table. The cell shows the value as currency,
 * with the decimal places taken from preferences, and setValue parses the typed text with the same
 * places. The new value is applied, and the view model checks it against the allowed minimum; a
 * rejected value is replaced by the previous one. The editor's totals and the table are then
 * refreshed.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemOrcamento;
import br.com.velvonor.ecf.telas.editors.OrcamentoEditor;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorItemOrcamento extends EditingSupport {

	private NumberFormat formatterValorUnitario = NumberFormat.getCurrencyInstance();
	/**
	 * Read once when the object is created, so this instance keeps the same count for both display
	 * format and parsing.
	 */
	private Integer casasAposVirgulaValorUnitario = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();
	private TableViewer viewer;
	private OrcamentoEditor editor;
	private OrcamentoViewModel viewModel;
	
	public EditarValorItemOrcamento(TableViewer viewer, OrcamentoEditor editor, OrcamentoViewModel viewModel) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.viewModel = viewModel;
		formatterValorUnitario.setMaximumFractionDigits(casasAposVirgulaValorUnitario);
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		// Editing needs the logged-in user's permission to change unit prices, and the totals row
		// (TotalizadorItemOrcamento) is never editable.
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda() && !(element instanceof TotalizadorItemOrcamento))
			return true;
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		return formatterValorUnitario.format(((ItemOrcamento) element).getValorItem());
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemOrcamento item = ((ItemOrcamento) element);
		BigDecimal valor = EditingSupportHelper.getValorUnitInformado(value, casasAposVirgulaValorUnitario);
		// Kept before any change so a rejected value can be rolled back.
		BigDecimal valorAnterior = item.getValorItem();

		if(valor!=null)
			item.setValorItem(valor);
		
		// Validation runs even when parsing gave null, in which case it checks the unchanged
		// value.
		if(!viewModel.validarValorAbaixoMinimoItemOrcamento(item))
			item.setValorItem(valorAnterior);
		
		editor.atualizarTotalizador();
		viewer.refresh();
	}
}
