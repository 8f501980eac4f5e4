/*
 * Asks for a password through a generic SolicitacaoSenhaDialog and opens the PeriodoTesteDialog
 * only when that dialog closes with OK. Cancelling does nothing, and the handler always returns
 * null.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.PeriodoTesteDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class PeriodoTesteCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.GENERICO);
		if (ssd.open() == Dialog.OK) {
			new PeriodoTesteDialog().open();
		}
		return null;
	}

}
