/*
 * A plain Eclipse handler rather than a VelvonorCommand. It opens the ParametroGourmetEditor
 * through VelvonorEditor with a new input and no checks.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroGourmetEditorInput;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenParametroGourmetCommand extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		VelvonorEditor.abrirEditor(new ParametroGourmetEditorInput(), "br.com.velvonor.ecf.telas.editors.ParametroGourmetEditor");
		// AbstractHandler.execute must return an Object, and this handler has no result to report.
		return null;
	}
}
