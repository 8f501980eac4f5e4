/*
 * Opens the fiscal coupon management view only when the SAT fiscal coupon module is present. It
 * first shows a short warning that CF-e numbering comes from the SAT device, and failures are
 * logged and shown in an error dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Comando para abrir a view de gerenciar cupom fiscal.
 * </p>
 */
public class OpenViewCupomFiscalCommand extends VelvonorCommand {
	
	private Logger log = Logger.getLogger(OpenViewCupomFiscalCommand.class);
	
	@Override
	public void executeCommand() {
		// This check sits outside the try, so an exception thrown by ModuloHelper is not caught by
		// this method.
		if(!ModuloHelper.containsCupomFiscalSAT()){
			return;
		}
		
		try {
			// The notification comes before showView, so it appears even when opening the view
			// then fails.
			NotifierHelper.notifyWarnShort("Atenção!", "A numeração do documento CF-e é controlada pelo equipamento SAT. Notas sem número não foram registradas pelo equipamento!");
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.CupomFiscalView");
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir o gerenciar CF-e.", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de gerenciar cupons fiscais eletrônicos.", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

}
