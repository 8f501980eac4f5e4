/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.pagination.IPageLoader (no registry serves
 * Nebula): loads the page the controller points at (current page, page size) and gives back a page
 * result, such as a collections.PageResult.
 */
package org.eclipse.nebula.widgets.pagination;

public interface IPageLoader<T> {

	T loadPage(PageableController controller);
}
