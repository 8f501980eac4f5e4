/*
 * Sorts table rows by one named property read through reflection, keeping any
 * TotalizadorPropertyViewerFilter.Totalizador row below the others. compare handles the totals row
 * itself and passes other pairs to the base sorter, which calls doCompare.
 */
package br.com.velvonor.ecf.telas.filtros.propertyViewerFilter;

import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.TotalizadorPropertyViewerFilter;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class PropertySorter extends TableViewerColumnSorter {

	private Logger log = Logger.getLogger(getClass());

	private final String property;

	public PropertySorter(TableViewerColumn column, String property) {
		super(column);
		this.property = property;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Returning before super.compare means the column's sort state does not touch these cases,
		// so the totals row stays after the data rows.
		if (e1 instanceof TotalizadorPropertyViewerFilter.Totalizador) {
			return 1;
		}

		if (e2 instanceof TotalizadorPropertyViewerFilter.Totalizador) {
			return -1;
		}

		return super.compare(viewer, e1, e2);
	}

	@Override
	protected int doCompare(Object e1, Object e2) {
		try {
			Comparable c1 = (Comparable) ReflectionHelper.getValue(e1, property);
			Comparable c2 = (Comparable) ReflectionHelper.getValue(e2, property);

			// Nulls sort first: for values 5 and null the result is 1, placing null before 5; two
			// nulls compare equal.
			if (c1 != null && c2 == null) {
				return 1;
			}
			if (c1 == null && c2 != null) {
				return -1;
			}
			if (c1 == null || c2 == null) {
				return 0;
			}
			return c1.compareTo(c2);
		} catch (Exception e) {
			// A value that cannot be read or is not Comparable is logged, and the pair is treated
			// as equal.
			log.warn(String.format("Não foi possivel ordenar coluna[%s].", property));
		}
		return 0;
	}

}
