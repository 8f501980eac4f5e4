/*
 * Lets the user type a discount into an accounting note item's cell, but only while the editor
 * allows the note to be edited. A discount larger than the item total is refused. An unauthorized
 * discount becomes zero. Every accepted path then asks the editor to recompute its values and
 * refreshes the table.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.telas.editors.NotaContabilEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarDescontoItemNotaContabil extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private NotaContabilEditor editor;

	public EditarDescontoItemNotaContabil(final TableViewer viewer,
			NotaContabilEditor editor) {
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
		return editor.isLiberadaEdicaoNota();
	}

	@Override
	protected Object getValue(Object element) {
		return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(((ItemNotaContabil) element).getValorDesconto()));
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemNotaContabil item = (ItemNotaContabil)element;
		BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);
		
		try {
			
			if(desconto != null){
				// Uses <, so a discount equal to the item total is accepted: total 10.00 with
				// discount 10.00 passes, 10.01 is refused.
				if (item.getValorTotal().compareTo(desconto) < 0) {
					NotifierHelper.notifyErro("Ocorreu um erro", "O valor do desconto não pode ser maior que o valor total do produto!");
					return;
				}
				
				// Authorization is checked against the whole note from the editor's view model,
				// not only this item.
				if (!VendasHelper.isDescontoAutorizado(desconto, editor.getViewModel().getNotaContabil())) {
					item.setValorDesconto(BigDecimal.ZERO);
				} else {
					
					item.setValorDesconto(desconto);
				}
			}
			// Outside the null check, so values are recomputed even when no discount came out of
			// the input; the early return above skips this and the refresh.
			editor.calcularValores();
		} catch (Exception e) {
			log.error(e);
			
		}
		viewer.refresh();
	}
}
