/*
 * Opens the purchase invoice editor with an empty input, but only when the user has a role that
 * allows launching purchase notes.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalCompraEditorInput;

import org.apache.log4j.Logger;

public class LancarNotaFiscalCompraCommand extends VelvonorCommand {
	private Logger log = Logger.getLogger(LancarNotaFiscalCompraCommand.class);

	@Override
	public void executeCommand() {
		// The log entry is written even when the user lacks permission and no editor opens.
		log.info("Abrindo lancamento de nota fiscal de compra");
		// A null role, for example when no user is logged in, skips the editor without calling the
		// permission check.
		if (UsuarioHelper.getPapelUsuarioLogado() != null
				&& UsuarioHelper.getPapelUsuarioLogado().isLancarNotasCompras()) {
			EditorHelper.abrirEditor(new NotaFiscalCompraEditorInput(),
					"br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor");
		}
	}

}
