/*
 * Label provider that stripes table rows: rows at even positions get a white background, odd ones
 * gray.
 */
package br.com.velvonor.ecf.telas.views;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableLabelProvider extends ColumnLabelProvider {
    @Override
    public void update(ViewerCell cell) {
        super.update(cell);

        TableItem item = (TableItem) cell.getItem();
        Table table = item.getParent();
        // The index comes from the table item's position, so row 0 is white and row 1 gray,
        // following display order.
        int index = table.indexOf(item);

        if (index % 2 == 0) {
            cell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        } else {
        	cell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
        }
    }
}
