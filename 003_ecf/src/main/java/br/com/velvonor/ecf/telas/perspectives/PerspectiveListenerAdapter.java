/*
 * Reacts to workbench part events so that one part fills the window at a time. A part that opens
 * is activated and maximized. The editor area is shown only while editors exist. For the editor
 * classes listed in TelaCheiaEnum, full screen and hidden menus follow the logged-in company's
 * preference. Each handler looks up the active page again and returns without doing anything if
 * there is none.
 */
package br.com.velvonor.ecf.telas.perspectives;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.aplicacao.utils.TelaCheiaEnum;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class PerspectiveListenerAdapter extends PartListenerAdapter {
	@Override
	public void partClosed(IWorkbenchPart part) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page == null) {
			return;
		}
		// If an editor closes while the area is hidden, the area is shown first; the next check
		// hides it again when no editor is left.
		if (!page.isEditorAreaVisible() && page.getReference(part) instanceof IEditorReference) {
			page.setEditorAreaVisible(true);
		}
		if (page.isEditorAreaVisible()) {
			if (page.getEditorReferences().length == 0) {
				page.setEditorAreaVisible(false);
			}
		}

		// With no editors left, the menus come back and full screen is turned off.
		if (page.getEditorReferences().length == 0) {
			ApplicationWorkbenchWindowAdvisor.ocultarMenus(false);
            ShellHelper.getActiveShell().redraw();
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setFullScreen(false);
		}
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page == null) {
			return;
		}
		int partState = page.getPartState(page.getReference(part));
		// The part state is changed only when the part is not already maximized.
		if (partState != IWorkbenchPage.STATE_MAXIMIZED) {
			page.activate(part);
			page.setPartState(page.getReference(part), IWorkbenchPage.STATE_MAXIMIZED);
		}

		if (page.isEditorAreaVisible()) {
			if (page.getEditorReferences().length == 0) {
				page.setEditorAreaVisible(false);
			}
		}
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if(page == null || page.getActivePart() == null) {
			return;
		}
		// Each enum value is compared in turn; a match applies the full-screen preference and ends
		// the loop, so later non-matching values do not override it.
		if(page.getActivePart().getClass().getName() != null) {
			for (final TelaCheiaEnum telaCheiaEditor : TelaCheiaEnum.values()) {
				// Compares the runtime class name of the active part, not its part id, so a
				// subclass of a listed editor does not match.
				if(page.getActivePart().getClass().getName().equals(telaCheiaEditor.getNomeEditor())) {
					ApplicationWorkbenchWindowAdvisor.ocultarMenus(PreferenciaHelper.getPreferenciaEmpresaLogada().isTelaCheia());
					ShellHelper.getActiveShell().redraw();
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setFullScreen(PreferenciaHelper.getPreferenciaEmpresaLogada().isTelaCheia());
					break;
				}else{
					ApplicationWorkbenchWindowAdvisor.ocultarMenus(false);
                    ShellHelper.getActiveShell().redraw();
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setFullScreen(false);
				}
			}
		}
	}
}
