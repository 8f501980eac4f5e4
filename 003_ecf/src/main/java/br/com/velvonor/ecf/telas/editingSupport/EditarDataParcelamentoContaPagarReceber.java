/*
 * Edits the due date of a ContaPagarReceber installment shown in a
 * ParcelamentoContaPagarReceberDialog table, using a Nebula date-chooser combo. Every row is
 * editable. Each commit writes the date unless it is null, then calls the dialog's
 * removeItensVaziosTabela, refreshes the viewer and calls adicionaItensVaziosTabela, in that
 * order.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.telas.dialogs.ParcelamentoContaPagarReceberDialog;

import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.datechooser.DateChooserComboCellEditor;

public class EditarDataParcelamentoContaPagarReceber extends EditingSupport {
	private TableViewer viewer;
	private DateChooserComboCellEditor editor;
	private ParcelamentoContaPagarReceberDialog parcelamentoDialog;

	public EditarDataParcelamentoContaPagarReceber(TableViewer viewer, ParcelamentoContaPagarReceberDialog parcelamentoDialog) {
		super(viewer);
		this.viewer = viewer;
		this.parcelamentoDialog = parcelamentoDialog;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new date editor is created on each request and kept in the field.
		this.editor = new DateChooserComboCellEditor(viewer.getTable());
		return editor;
	}
	
	@Override
	protected boolean canEdit(Object element) {
		return true;
	}
	
	@Override
	protected Object getValue(Object element) {
		ContaPagarReceber dp = (ContaPagarReceber) element;
		// The element is cast directly, so every row the viewer edits must be a ContaPagarReceber.
		return dp.getDataVencimento();
	}
	
	@Override
	protected void setValue(Object element, Object value) {
		ContaPagarReceber dp = (ContaPagarReceber) element;
		// A null selection keeps the existing due date.
		if(value != null)
			dp.setDataVencimento((Date) value);
		// removeItensVaziosTabela runs before the refresh and adicionaItensVaziosTabela after it.
		// This order holds even when the value was null.
		parcelamentoDialog.removeItensVaziosTabela();
		viewer.refresh();
		parcelamentoDialog.adicionaItensVaziosTabela();
	}
}
