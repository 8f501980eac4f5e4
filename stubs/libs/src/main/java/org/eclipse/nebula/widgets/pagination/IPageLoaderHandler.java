/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.pagination.IPageLoaderHandler (no registry serves
 * Nebula): what to do when a page fails to load (without one, the error goes on to the caller).
 */
package org.eclipse.nebula.widgets.pagination;

public interface IPageLoaderHandler {

	void onError(PageableController controller, RuntimeException e);
}
