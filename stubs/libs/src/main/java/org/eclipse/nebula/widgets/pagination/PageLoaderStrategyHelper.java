/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.pagination.PageLoaderStrategyHelper (no registry
 * serves Nebula): the listener that, on each page change, loads the page and puts its items in the
 * viewer in place of the previous ones.
 */
package org.eclipse.nebula.widgets.pagination;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.nebula.widgets.pagination.collections.PageResultContentProvider;

public class PageLoaderStrategyHelper {

	public static IPageChangedListener createLoadPageAndReplaceItemsListener(final PageableController controller,
			final StructuredViewer viewer, final IPageLoader<?> pageLoader,
			final PageResultContentProvider pageContentProvider, final IPageLoaderHandler handler) {
		return new IPageChangedListener() {

			@Override
			public void pageIndexChanged(int oldPageIndex, int newPageIndex, PageableController pageableController) {
				try {
					Object pagina = pageLoader.loadPage(controller);
					controller.setTotalElements(pageContentProvider.getTotalElements(pagina));
					viewer.setInput(pageContentProvider.getPaginatedList(pagina));
				} catch (RuntimeException e) {
					if (handler == null) {
						throw e;
					}
					handler.onError(controller, e);
				}
			}

			@Override
			public void totalElementsChanged(long oldTotalElements, long newTotalElements,
					PageableController pageableController) {
			}
		};
	}
}
