package br.com.velvonor.ecf.telas.perspectives;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * IPartListener com todos os métodos vazios, para sobrescrever só os eventos de interesse.
 */
public abstract class PartListenerAdapter implements IPartListener {

	/**
	 * Every callback here does nothing, so a subclass overrides only the part events it reacts to.
	 */
	@Override
	public void partActivated(IWorkbenchPart part) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}
}
