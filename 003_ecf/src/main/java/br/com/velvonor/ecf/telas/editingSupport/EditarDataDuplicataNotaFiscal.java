/*
 * Edits a DuplicataNota's due date with a Nebula date-chooser combo and accepts only years from
 * 2000 to 2099. A date outside that range is dropped silently, with no update and no refresh.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.datechooser.DateChooserComboCellEditor;

public class EditarDataDuplicataNotaFiscal extends EditingSupport {

	private TableViewer viewer;
	private DateChooserComboCellEditor editor;

	public EditarDataDuplicataNotaFiscal(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new date editor is built on each request and kept in the field.
		this.editor = new DateChooserComboCellEditor(viewer.getTable());
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		DuplicataNota dp = (DuplicataNota) element;
		return dp.getDataVencimento();
	}

	@Override
	protected void setValue(Object element, Object value) {
		DuplicataNota dp = (DuplicataNota) element;
		if (value != null) {
			// não permitir datas com ano fora do intervalo de 2000 a 2099
			Calendar c = Calendar.getInstance();
			c.setTime((Date) value);

			// For example, a date in 1999 or 2100 returns here, leaving the date and the viewer as
			// they were, while years 2000 and 2099 pass.
			if ((c.get(Calendar.YEAR) < 2000) || (c.get(Calendar.YEAR) > 2099)) {
				return;
			}
		}
		// A null value skips the year check and reaches this line, so it clears the due date.
		dp.setDataVencimento((Date) value);
		viewer.refresh();
	}
}
