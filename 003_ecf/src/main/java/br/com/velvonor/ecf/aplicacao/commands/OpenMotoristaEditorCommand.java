package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.MotoristaEditorInput;

/**
 * Opens the driver editor directly through VelvonorEditor, with no permission, module or error
 * handling.
 */
public class OpenMotoristaEditorCommand extends VelvonorCommand {

    @Override
    public void executeCommand() {
        VelvonorEditor.abrirEditor(new MotoristaEditorInput(), "br.com.velvonor.ecf.telas.editors.MotoristaEditor");
    }

}
