package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroBoletoEditorInput;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Plain Eclipse handler that opens the boleto parameter editor through VelvonorEditor rather
 * than EditorHelper.
 */
public class OpenParametroBoletoCommand extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		VelvonorEditor.abrirEditor(new ParametroBoletoEditorInput(), "br.com.velvonor.ecf.telas.editors.parametroBoletoEditor");
		// Eclipse handlers return null when there is no result value.
		return null;
	}
}
