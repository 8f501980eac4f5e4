/*
 * Opens the OrdemColetaEditor with a new, empty input. It returns silently, with no message from
 * this method, when the system is blocked or the logged-in user's role lacks the OrdemColeta
 * permission.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemColetaEditorInput;

public class OpenOrdemColetaEditorCommand extends VelvonorCommand {

	public void executeCommand() {

		// Verifica se a tela deve ou não ser aberta.
		if (BloqueioSistemaHelper.isSistemaBloquado() || !UsuarioHelper.getPapelUsuarioLogado().isPermissaoOrdemColeta()) {
			return;
		}
		
		EditorHelper.abrirEditor(new OrdemColetaEditorInput(), "br.com.velvonor.ecf.telas.editors.OrdemColetaEditor");

	}
}
