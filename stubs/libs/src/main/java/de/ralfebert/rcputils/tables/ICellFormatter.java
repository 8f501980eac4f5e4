/*
 * Stand-in for rcputils' de.ralfebert.rcputils.tables.ICellFormatter (no registry serves it): adjusts
 * a cell after the column has set its text; value is the column's value for the row.
 */
package de.ralfebert.rcputils.tables;

import org.eclipse.jface.viewers.ViewerCell;

public interface ICellFormatter {

	void formatCell(ViewerCell cell, Object value);
}
