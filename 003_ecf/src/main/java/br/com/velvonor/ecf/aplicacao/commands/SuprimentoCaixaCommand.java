/*
 * Opens the cash supply dialog, but returns silently if the system is blocked or the user's role
 * does not permit supplies. When the company's getSenhaOperacoesCaixa preference is on, the
 * register must first be opened through CaixaHelper.abrirCaixa. A second preference then decides
 * whether a password dialog must also be confirmed. When the first preference is off, the dialog
 * opens directly without either step.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.dialogs.SuprimentoCaixaDialog;
import org.eclipse.jface.window.Window;

public class SuprimentoCaixaCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		if (BloqueioSistemaHelper.isSistemaBloquado()
				|| !UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroContrCaixaSuprimento()) {
			return;
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getSenhaOperacoesCaixa()) {
			// se true - solicita senha, se false - não solicita senha
			if (CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois realizar o suprimento.")) {
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaSuprimentoSangriaDeCaixa()) {
					SolicitacaoSenhaDialog dialogSenha = new SolicitacaoSenhaDialog(
							SolicitacaoSenhaDialog.TipoSolicitacao.SUPRIMENTO_CAIXA);
					// Return code OK means the password dialog was confirmed.
					if (dialogSenha.open() == Window.OK) {
						new SuprimentoCaixaDialog(ShellHelper.getActiveShell()).open();
					}
				} else {
					new SuprimentoCaixaDialog(ShellHelper.getActiveShell()).open();
				}
			}
		} else {
			new SuprimentoCaixaDialog(ShellHelper.getActiveShell()).open();
		}
	}

}
