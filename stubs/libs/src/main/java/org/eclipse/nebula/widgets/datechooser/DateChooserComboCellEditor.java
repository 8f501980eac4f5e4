/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.datechooser.DateChooserComboCellEditor (no
 * registry serves Nebula): a JFace cell editor on a DateChooserCombo. Its value is a Date (null when
 * empty); anything else set on it (such as "") empties it. Enter, a day picked in the calendar or
 * leaving the cell applies the value; Escape cancels.
 */
package org.eclipse.nebula.widgets.datechooser;

import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DateChooserComboCellEditor extends CellEditor {

	private DateChooserCombo combo;

	public DateChooserComboCellEditor(Composite parent) {
		this(parent, SWT.NONE);
	}

	public DateChooserComboCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected Control createControl(Composite parent) {
		combo = new DateChooserCombo(parent, getStyle());
		combo.setFont(parent.getFont());
		combo.getControl().addListener(SWT.DefaultSelection, e -> aplicar());
		combo.getControl().addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
				fireCancelEditor();
			}
		});
		combo.addListener(SWT.FocusOut, e -> combo.getDisplay().asyncExec(() -> {
			if (!combo.isDisposed() && combo.isVisible() && !combo.contemFoco()) {
				aplicar();
			}
		}));
		combo.addListener(SWT.Selection, e -> markDirty());
		return combo;
	}

	private void aplicar() {
		markDirty();
		fireApplyEditorValue();
	}

	@Override
	protected Object doGetValue() {
		return combo.getValue();
	}

	@Override
	protected void doSetFocus() {
		combo.setFocus();
		combo.selectAll();
	}

	@Override
	protected void doSetValue(Object value) {
		combo.setValue(value instanceof Date ? (Date) value : null);
	}
}
