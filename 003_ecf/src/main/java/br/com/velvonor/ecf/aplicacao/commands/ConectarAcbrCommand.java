/*
 * Connects to the CFe SAT service only when the factory returns an ACBrMonitor, then runs
 * ConsultarSATCommand to query the device. With any other provider it does nothing.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.AbstractCFeSATService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.CFeSATServicesFactory;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.acbr.ACBrMonitor;

import org.apache.log4j.Logger;

/**
 * Command utilizado para conectar o ACBr Monitor
 * 
 */
public class ConectarAcbrCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		try {

			AbstractCFeSATService cfeSATService = CFeSATServicesFactory.getAbstractCFeSATService();

			if (cfeSATService instanceof ACBrMonitor) {
				cfeSATService.conectar();
				// This runs only after conectar returns without throwing.
				new ConsultarSATCommand().executeCommand();
			}

		} catch (PreferenciasInvalidasException | CupomFiscalSATException e) {
			// Only preference and SAT errors are caught here; they are reported as a failed
			// ACBrMonitor connection and logged, while other exceptions propagate to the caller.
			NotifierHelper.notifyErro("Erro ao conectar-se",
					"Não foi possível estabelecer uma conexão com o ACBrMonitor. Verifique se o ACBrMonitor foi iniciado!");
			Logger.getLogger(ConectarAcbrCommand.class).error("Ocorreu um erro ao conectar-se ao ACBrMonitor", e);
		}

	}

}
