/*
 * Handles the cash deposit command: unless the system is blocked, it opens the deposit dialog for
 * the logged-in user's cash register. When the company preference for cash-operation passwords is
 * on, the register must be open first, or opened now, before the dialog appears.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.dialogs.DepositoCaixaDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DepositoCaixaCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (BloqueioSistemaHelper.isSistemaBloquado())
			return null;
		// When this preference is off, the dialog opens without checking whether the register is
		// open.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getSenhaOperacoesCaixa()) {
			if (!CaixaHelper.abrirCaixa(
					"Seu caixa esta fechado. Abra-o primeiro para depois realizar o suprimento.")) {
				return null;
			}
			new DepositoCaixaDialog(UsuarioHelper.getCaixaUsuarioLogado())
					.open();
		} else
			new DepositoCaixaDialog(UsuarioHelper.getCaixaUsuarioLogado())
					.open();
		return null;
	}

}
