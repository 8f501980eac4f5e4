/*
 * Moves focus to the next part on the active workbench page. It goes through views in order, then
 * editors, and wraps back to the start.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import org.apache.log4j.Logger;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CtrlTabPressionadoCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(this.getClass());
    
	@Override
	public void executeCommand() {
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			IEditorReference[] editor = page.getEditorReferences();
			IViewReference[] view = page.getViewReferences();

			// Only a null view array is checked; an empty array skips the view loop.
			if (view == null)
				return;

			// If a view is active, the next view is shown. After the last view, focus goes to the
			// first editor, or back to the first view if no editor is open. Example: views A, B
			// and editor E with B active gives E.
			for (int i = 0; i < view.length; i++) {
				if (page.getActivePartReference().equals(view[i])) {
					if (view.length - 1 == i) {
						if (editor != null && editor.length > 0)
							page.activate(editor[0].getPart(true));
						else
							page.showView(view[0].getId(), view[0].getSecondaryId(), IWorkbenchPage.VIEW_ACTIVATE);

						return;
					}
					page.showView(view[i + 1].getId(), view[i + 1].getSecondaryId(), IWorkbenchPage.VIEW_ACTIVATE);
					return;
				}

			}

			// If an editor is active, the next editor is activated. The last editor wraps to the
			// first view if there is one, otherwise to the first editor.
			for (int i = 0; i < editor.length; i++) {
				if (page.getActivePartReference().equals(editor[i])) {
					if (editor.length - 1 == i) {
						if (view.length > 0)
							page.showView(view[0].getId(), view[0].getSecondaryId(), IWorkbenchPage.VIEW_ACTIVATE);
						else
							page.activate(editor[0].getPart(true));
					} else
						page.activate(editor[i + 1].getPart(true));
					return;
				}
			}

		} catch (PartInitException e) {
			// showView can throw PartInitException; it is only logged, and focus stays where it
			// was.
			log.error("Erro ao trocar de part.", e);
		}
	}

}
