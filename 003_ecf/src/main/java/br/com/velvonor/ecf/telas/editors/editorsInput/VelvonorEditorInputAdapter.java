package br.com.velvonor.ecf.telas.editors.editorsInput;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Base das entradas de editor: não existem fora da sessão (não são restauradas), sem imagem e sem
 * adaptadores. Nome e dica vazios, a menos que a subclasse os defina.
 */
public abstract class VelvonorEditorInputAdapter implements IEditorInput {

	@Override
	public boolean exists() {
		// Returning false keeps the workbench from listing the input for reopening.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		// None of the subclasses shown override the name, so their tabs get an empty name.
		return "";
	}

	@Override
	public IPersistableElement getPersistable() {
		// With a null persistable, open editors are not saved or restored between sessions.
		return null;
	}

	@Override
	public String getToolTipText() {
		return "";
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
