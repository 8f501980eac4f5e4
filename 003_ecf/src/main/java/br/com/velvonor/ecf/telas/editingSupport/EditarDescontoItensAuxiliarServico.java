/*
 * Edits the discount of one service item in a JFace table. getValue shows the item's current
 * discount as text. setValue parses the typed text with EditingSupportHelper, rejects a discount
 * above the item's total, and stores zero when VendasHelper does not authorize it. It then asks
 * the editor to recalculate the item and refreshes the viewer.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;
import br.com.velvonor.ecf.telas.editors.AuxiliarServicoEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarDescontoItensAuxiliarServico extends EditingSupport {
	private Logger log = Logger.getLogger(getClass());

	private AuxiliarServicoEditor editor;
	private TableViewer viewer;

	public EditarDescontoItensAuxiliarServico(TableViewer viewer, AuxiliarServicoEditor editor) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		ItemAuxiliarServico item = (ItemAuxiliarServico) element;
		// Rows without a service are read-only, and so are rows whose service is a warranty
		// service (isGarantia true).
		return (item.getServico() != null ? !item.getServico().isGarantia() : false);
	} 

	@Override
	protected Object getValue(Object element) {
		return ((ItemAuxiliarServico) element).getValorDesconto().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemAuxiliarServico item = (ItemAuxiliarServico) element;
		BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);

		if (desconto != null) {

			// The cap is unit value times quantity. For example, 10.00 × 3 = 30.00, so a discount
			// of 30.00 is accepted and 30.01 is rejected. A rejected discount leaves the old one
			// in place and returns before the recalculation and the refresh.
			if (item.getValorServico().multiply(item.getQuantidade()).compareTo(desconto) < 0) {
				NotifierHelper.notifyErro("Ocorreu um erro", "O valor do desconto não pode ser maior que o valor total do serviço!");
				return;
			}
			
			// Authorization is checked against the whole auxiliary service, not the single item.
			// When it fails, the discount becomes zero rather than keeping the previous value.
			if (!VendasHelper.isDescontoAutorizado(desconto, editor.getViewModel().getAuxiliarServico())) {
				item.setValorDesconto(BigDecimal.ZERO);
			} else {
				item.setValorDesconto(desconto);
			}
		}

		// This also runs when no discount was parsed (null), so the item is recalculated with its
		// existing discount. Failures are only logged, and the table is still refreshed.
		try {
			editor.recalcularItem(item);
		} catch (Exception e) {
			log.error(e);
		}
		viewer.refresh();
	}
}
