/*
 * An Eclipse command handler that opens the digital certificate dialog; execute returns null as
 * its result, and nothing here reads the dialog's outcome.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.CertificadoDigitalDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

@SuppressWarnings("restriction")
public class CertificadoDigitalCommand extends AbstractHandler {

	public CertificadoDigitalCommand() {

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		CertificadoDigitalDialog dialog = new CertificadoDigitalDialog();
		dialog.open();
		return null;
	}
}
