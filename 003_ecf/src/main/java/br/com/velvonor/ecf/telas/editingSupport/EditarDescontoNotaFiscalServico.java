/*
 * Edits the discount of a service invoice item, using the same parse, cap and authorization flow
 * as the auxiliary service table. After the discount is stored, the item's value, base and ISS are
 * recalculated through the item view model. The invoice total and the paid total and change follow
 * through the invoice view model, and then the editor's data binding is updated. Every row can be
 * edited.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.telas.editors.NotaFiscalServicoEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarDescontoNotaFiscalServico extends EditingSupport {
	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private NotaFiscalServicoEditor editor;

	public EditarDescontoNotaFiscalServico(TableViewer viewer, NotaFiscalServicoEditor editor) {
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
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((ItemNotaFiscalServico) element).getValorDesconto().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemNotaFiscalServico item = (ItemNotaFiscalServico) element;
		BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);

		if (desconto != null) {

			// The cap is getValorServico alone, with no quantity factor. For example, a value of
			// 50.00 accepts 50.00 and rejects 50.01. A rejected discount returns before any
			// recalculation or refresh.
			if (item.getValorServico().compareTo(desconto) < 0) {
				NotifierHelper.notifyErro("Ocorreu um erro", "O valor do desconto não pode ser maior que o valor total do produto!");
				return;
			}
			
			// The check uses the whole service invoice. An unauthorized discount is stored as
			// zero, not left at its old value.
			if (!VendasHelper.isDescontoAutorizado(desconto, editor.getNotaFiscalViewModel().getNotaFiscalServico())) {
				item.setValorDesconto(BigDecimal.ZERO);
			} else {
				item.setValorDesconto(desconto);
			}
		}

		// Item-level calculations run first, then the invoice totals, and the data binding is
		// updated last. An exception skips every later step in this block and is only logged, and
		// the viewer is still refreshed.
		try {
			editor.getItemNotaViewModel().getCalcularValorItem(item);
			editor.getItemNotaViewModel().getCalcularBaseCalculoItem(item);
			editor.getItemNotaViewModel().getCalcularISSItem(item);
			editor.getNotaFiscalViewModel().getCalcularValorTotalNota(editor.getNotaFiscalViewModel().getNotaFiscalServico());
			editor.getNotaFiscalViewModel().getCalcularValorTotalPagoETroco(editor.getNotaFiscalViewModel().getNotaFiscalServico());
			editor.updateDataBind();
		} catch (Exception e) {
			log.error(e);
		}
		
		viewer.refresh();
	}
}
