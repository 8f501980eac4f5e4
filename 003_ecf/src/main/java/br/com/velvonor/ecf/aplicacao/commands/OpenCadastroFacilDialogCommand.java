/*
 * Opens the CadastroFacilProdutoChaveAcessoDialog with no permission check and ignores its return
 * code.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.CadastroFacilProdutoChaveAcessoDialog;

public class OpenCadastroFacilDialogCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		new CadastroFacilProdutoChaveAcessoDialog().open();
	}

}
