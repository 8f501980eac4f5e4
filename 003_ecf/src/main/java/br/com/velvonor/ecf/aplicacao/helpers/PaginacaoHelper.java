/*
 * Wires a Nebula pageable controller to a TableViewer. A page-change listener loads each page
 * through the given IPageLoader and replaces the viewer's items, and a renderer showing results
 * and page links is added to parent. The shorter overload uses a page size of 30.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.pagination.IPageLoader;
import org.eclipse.nebula.widgets.pagination.PageLoaderStrategyHelper;
import org.eclipse.nebula.widgets.pagination.PageableController;
import org.eclipse.nebula.widgets.pagination.collections.PageResultContentProvider;
import org.eclipse.nebula.widgets.pagination.renderers.navigation.ResultAndNavigationPageLinksRenderer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class PaginacaoHelper {

    private static final int PAGE_SIZE = 30;

    public static PageableController criarTabelaPaginada(Integer pageSize, TableViewer tableViewer,
	    final IPageLoader<?> pageLoader, Composite parent) {

	PageableController controller = new PageableController(pageSize);

	controller.addPageChangedListener(PageLoaderStrategyHelper.createLoadPageAndReplaceItemsListener(controller,
		tableViewer, pageLoader, PageResultContentProvider.getInstance(), null));

	ResultAndNavigationPageLinksRenderer paginacaoEnviados = new ResultAndNavigationPageLinksRenderer(parent, 0,
		controller);
	// FILL_HORIZONTAL GridData suits a parent laid out with GridLayout.
	paginacaoEnviados.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	// Set only after the listener and renderer are attached, so any change notification it raises
	// reaches both.
	controller.setCurrentPage(0);

	return controller;
    }

    public static PageableController criarTabelaPaginada(TableViewer tableViewer, final IPageLoader<?> pageLoader,
	    Composite parent) {

	return criarTabelaPaginada(PAGE_SIZE, tableViewer, pageLoader, parent);
    }
}
