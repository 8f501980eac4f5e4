/*
 * Opens GerarArquivoRemessaDialog with two Date arguments, both set to the current moment, unless
 * BloqueioSistemaHelper reports the system as blocked.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.telas.dialogs.GerarArquivoRemessaDialog;

import java.util.Date;

public class GerarArquivoRemessaCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {

		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return;
		}

		GerarArquivoRemessaDialog arquivoRemessaDialog = new GerarArquivoRemessaDialog(new Date(), new Date());
		arquivoRemessaDialog.open();
	}
}
