/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.pagination.collections.PageResultContentProvider
 * (no registry serves Nebula): reads the items and the total out of a PageResult.
 */
package org.eclipse.nebula.widgets.pagination.collections;

import java.util.List;

public class PageResultContentProvider {

	private static final PageResultContentProvider INSTANCE = new PageResultContentProvider();

	public static PageResultContentProvider getInstance() {
		return INSTANCE;
	}

	public long getTotalElements(Object page) {
		return ((PageResult<?>) page).getTotalElements();
	}

	public List<?> getPaginatedList(Object page) {
		return ((PageResult<?>) page).getContent();
	}
}
