/*
 * Opens the log sender dialog when the command runs; it extends the plain command base, not the
 * report one.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.commands.VelvonorCommand;
import br.com.velvonor.ecf.telas.dialogs.LogSenderDialog;

public class ShowLogSenderCommmand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		LogSenderDialog log = new LogSenderDialog();
		log.open();

	}

}
