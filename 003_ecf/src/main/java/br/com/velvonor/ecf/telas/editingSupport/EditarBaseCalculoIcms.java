/*
 * Edits an ItemNotaFiscal's ICMS calculation base from a table cell. After a successful change it
 * recalculates the item's taxes with ImpostoHelper and the note totals through the
 * NotaFiscalEditor. Input is parsed after a comma is turned into a point, and any failure raises a
 * warning notification.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarBaseCalculoIcms extends EditingSupport{
	private TableViewer viewer;
	private NotaFiscalEditor editor;

	public EditarBaseCalculoIcms(TableViewer viewer,NotaFiscalEditor editor) {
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
		// Always false, so the viewer never opens the text editor for this column.
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		return ((ItemNotaFiscal)element).getBaseCalcIcms().toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		if(value != null){
			// For example, "100,25" becomes "100.25"; an empty string skips the whole update.
			String replace = value.toString().replace(",", ".");
			ItemNotaFiscal item = (ItemNotaFiscal)element;
			if(!replace.isEmpty()){
				try{
					item.setBaseCalcIcms(new BigDecimal(value.toString().replace(",", ".")));

					// The recalculation comes after setBaseCalcIcms so that the taxes use the new
					// base, and the totals come after the item's taxes.
					ImpostoHelper.calcularImpostoNota(item, null);

					//atualizar totais
					editor.calcularValores();
				} catch (Exception e) {
					NotifierHelper.notifyWarn("Atenção!", "Base de calculo informado é inválida");
				}	
			}
		}
		viewer.refresh();
	}
}
