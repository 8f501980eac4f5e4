/*
 * Opens the initial-balance dialog once. Any exception from building or opening it is logged and
 * shown in an error-status dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.telas.dialogs.LancamentoSaldoInicialDialog;

import org.apache.log4j.Logger;

public class LancamentoSaldoInicialCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
				
		try {
			LancamentoSaldoInicialDialog lancamentoSaldoInicialDialog = new LancamentoSaldoInicialDialog();
			// The dialog's return code is ignored, so the command does nothing further after an OK
			// or a cancel.
			lancamentoSaldoInicialDialog.open();
		} catch (Exception e) {
			Logger log = Logger.getLogger(LancamentoSaldoInicialCommand.class);
			String message = "Erro ao abrir a tela de lançamento de saldo inicial: " + e.getMessage();
			String title = "Ocorreu um erro ao abrir a tela de lançamento de saldo inicial";
			log.error(message,e);
			MessageHelper.openErrorStatus(title, e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
}
