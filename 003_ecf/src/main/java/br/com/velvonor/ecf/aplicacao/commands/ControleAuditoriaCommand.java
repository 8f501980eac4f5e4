/*
 * Opens the audit-control editor through EditorHelper, passing a new, empty editor input and the
 * editor ID as a string.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.ControleAuditoriaEditorInput;

import org.apache.log4j.Logger;

public class ControleAuditoriaCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(ControleAuditoriaCommand.class);
	
	@Override
	public void executeCommand() {
		try {
			EditorHelper.abrirEditor(new ControleAuditoriaEditorInput(), "br.com.velvonor.ecf.telas.editors.ControleAuditoriaEditor");			
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de contrle de auditoria",
					e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
			log.error("Erro ao abrir controle de auditoria", e);
		}
	}
}
