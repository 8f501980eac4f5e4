/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.pagination.IPageChangedListener (no registry
 * serves Nebula): told when the controller's current page or total of elements changes.
 */
package org.eclipse.nebula.widgets.pagination;

public interface IPageChangedListener {

	void pageIndexChanged(int oldPageIndex, int newPageIndex, PageableController controller);

	void totalElementsChanged(long oldTotalElements, long newTotalElements, PageableController controller);
}
