/*
 * Opens the SangriaCaixaDialog after a chain of guards, each returning silently: the system is not
 * blocked, the fiscal document issuer module is absent, and the role has the withdrawal
 * permission. Two company preferences may then also require an open cash register and a password
 * before the dialog opens.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.dialogs.SangriaCaixaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import org.eclipse.jface.dialogs.Dialog;

public class SangriaCaixaCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		if(BloqueioSistemaHelper.isSistemaBloquado())
			return;
		
		if (ModuloHelper.containsEmissorDocumentoFiscal())
			return;
		
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroContrCaixaSangria())
			return;
		
		// When the cash operations password preference is on, CaixaHelper.abrirCaixa must return
		// true to continue; a false result stops here.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getSenhaOperacoesCaixa())
			if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois realizar a sangria."))
				return;
		
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaSuprimentoSangriaDeCaixa()) {
			SolicitacaoSenhaDialog dialogSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.SANGRIA_CAIXA);
			if (dialogSenha.open() != Dialog.OK)
				return;
		}
		
		new SangriaCaixaDialog(ShellHelper.getActiveShell()).open();
	}

}
