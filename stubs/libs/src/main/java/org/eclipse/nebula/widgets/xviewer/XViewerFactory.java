/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.xviewer.XViewerFactory (no registry serves
 * Nebula): the columns an XViewer shows, in the order they are registered, and the sorter it uses.
 * This stand-in has no admin, filter, search or status-label UI: the flags only answer.
 */
package org.eclipse.nebula.widgets.xviewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;

public class XViewerFactory {

	private final String namespace;
	private final List<XViewerColumn> columns = new ArrayList<>();

	public XViewerFactory(String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}

	public void registerColumns(XViewerColumn... xViewerColumns) {
		columns.addAll(Arrays.asList(xViewerColumns));
	}

	public List<XViewerColumn> getColumns() {
		return columns;
	}

	public XViewerSorter createNewXSorter(XViewer xViewer) {
		return new XViewerSorter(xViewer);
	}

	public boolean isAdmin() {
		return false;
	}

	public boolean isLoadedStatusLabelAvailable() {
		return false;
	}

	public boolean isFilterUiAvailable() {
		return false;
	}

	public boolean isSearchUiAvailable() {
		return false;
	}
}
