/*
 * Stand-in for Nebula's
 * org.eclipse.nebula.widgets.pagination.renderers.navigation.ResultAndNavigationPageLinksRenderer
 * (no registry serves Nebula): shows which results the page holds ("1-30 de 95") and links to the
 * previous page, each page and the next page of the controller.
 */
package org.eclipse.nebula.widgets.pagination.renderers.navigation;

import org.eclipse.nebula.widgets.pagination.IPageChangedListener;
import org.eclipse.nebula.widgets.pagination.PageableController;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class ResultAndNavigationPageLinksRenderer extends Composite {

	private final PageableController controller;
	private final Label resultado;
	private final Link paginas;

	public ResultAndNavigationPageLinksRenderer(Composite parent, int style, PageableController controller) {
		super(parent, style);
		this.controller = controller;
		setLayout(new GridLayout(2, false));
		resultado = new Label(this, SWT.NONE);
		resultado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		paginas = new Link(this, SWT.NONE);
		paginas.addListener(SWT.Selection, e -> controller.setCurrentPage(Integer.parseInt(e.text)));
		controller.addPageChangedListener(new IPageChangedListener() {

			@Override
			public void pageIndexChanged(int oldPageIndex, int newPageIndex, PageableController pageableController) {
				atualizar();
			}

			@Override
			public void totalElementsChanged(long oldTotalElements, long newTotalElements,
					PageableController pageableController) {
				atualizar();
			}
		});
		atualizar();
	}

	private void atualizar() {
		if (isDisposed()) {
			return;
		}
		long total = controller.getTotalElements();
		int pagina = Math.max(controller.getCurrentPage(), 0);
		int ultima = controller.getTotalPages() - 1;
		long inicio = total == 0 ? 0 : controller.getPageOffset() + 1;
		long fim = Math.min((long) controller.getPageOffset() + controller.getPageSize(), total);
		// The "de", "« Anterior" and "Próxima »" labels are fixed Portuguese text in this stub,
		// unlike Nebula's renderer, which takes its labels from locale resources.
		resultado.setText(inicio + "-" + fim + " de " + total);

		StringBuilder links = new StringBuilder();
		links.append(pagina > 0 ? "<a href=\"" + (pagina - 1) + "\">« Anterior</a>" : "« Anterior");
		for (int i = 0; i <= ultima; i++) {
			links.append("  ").append(i == pagina ? String.valueOf(i + 1) : "<a href=\"" + i + "\">" + (i + 1) + "</a>");
		}
		links.append("  ").append(pagina < ultima ? "<a href=\"" + (pagina + 1) + "\">Próxima »</a>" : "Próxima »");
		paginas.setText(links.toString());
		layout(true);
	}
}
