/*
 * Asks for a password through the generic request dialog, and only after it closes with OK opens
 * the company editor with a new input.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmpresaEditorInput;

import org.eclipse.jface.dialogs.Dialog;

public class LiberacaoCadastroEmpresaCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.GENERICO);
		if(ssd.open() == Dialog.OK) {
			EditorHelper.abrirEditor(new EmpresaEditorInput(), "br.com.velvonor.ecf.empresaEditor");
		}
	}
}
