/*
 * Edits the unit value of a consignment item in a JFace table, open only to users allowed to
 * change unit prices. EditingSupportHelper parses the typed text, the value is applied to the
 * item, and ConsignacaoService checks it against the minimum value. If the check fails the old
 * value is restored and nothing else runs; otherwise the editor recomputes the total and the table
 * is refreshed.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoService;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacao;
import br.com.velvonor.ecf.telas.editors.ConsignacaoEditor;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorUnitItemConsiguinacao extends EditingSupport {
	
	private Logger log = Logger.getLogger(this.getClass());
	private TableViewer viewer;
	private ConsignacaoEditor editor;
	private ConsignacaoService service;
	
	public EditarValorUnitItemConsiguinacao(TableViewer viewer, ConsignacaoEditor editor, ConsignacaoService service) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.service = service;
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
		// Uses a fresh default currency format with its default fraction digits rather than the
		// unit-value preference, and parsing below uses the one-argument helper.
		return NumberFormat.getCurrencyInstance().format(((ItemConsignacao)element).getValorItem());
	}
	
	@Override
	protected void setValue(Object element, Object value) {
		ItemConsignacao item = (ItemConsignacao) element;
		BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value);
		BigDecimal valorAnterior = item.getValorItem();
		
		if(valorUnitario!=null)
			item.setValorItem(valorUnitario);

		// When rejected, the method returns before the total recalculation and the refresh.
		if(!service.validarValorAbaixoMinimoItensConsignacao(item)){
			item.setValorItem(valorAnterior);
			return;
		}
		
		// Errors from the total recalculation are only logged, and the refresh still runs.
		try {
			editor.calcularValorTotal();
		}
		catch (Exception e) { log.error(e);	}
		
		viewer.refresh();
	}
}
