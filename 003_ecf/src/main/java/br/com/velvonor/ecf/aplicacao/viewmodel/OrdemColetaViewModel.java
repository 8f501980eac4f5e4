/*
 * Drives the editing of the inherited ordemColeta. It numbers and saves the order with validation,
 * and moves its situation between ABERTA, FINALIZADA and CANCELADA, saving each change at once.
 * Each action returns Eclipse's OK or CANCEL status, so the caller can tell whether it went
 * through. Rejections are shown as notifier warnings. Viewing and printing go through
 * ShowOrdemColetaCommand.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowOrdemColetaCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.OrdemColetaService;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.OrdemColeta;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.SituacaoOrdemColetaEnum;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class OrdemColetaViewModel extends OrdemColetaService{

	private Logger log = Logger.getLogger(getClass());

	public IStatus salvarRegistro() {
		try {
			// Numbering rule: a missing number takes the next one, and a saved order keeps its
			// own. An unsaved order whose number differs from the next is renumbered: one typed as
			// 7 while the next is 9 is saved as 9.
			if (ordemColeta.getNumero() == null) {
				ordemColeta.setNumero(getNextNumero());
			} else {

				if (ordemColeta.getId() == null) {
					if (!ordemColeta.getNumero().equals(getNextNumero())) {
						ordemColeta.setNumero(getNextNumero());
					}
				}

			}

			// Can only fire if getNextNumero itself returned null.
			if (ordemColeta.getNumero() == null) {
				throw new ValidationException("Informe um número para a ordem de coleta", null);
			}

			validar(ordemColeta);
			salvar();

			log.info("Ordem de coleta salva com sucesso.");

		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error(e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a ordem de coleta", e.toString(),
					ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	public IStatus excluirDesativarRegistro() {

		// Only a saved order can be cancelled.
		if (ordemColeta.getId() == null) {
			NotifierHelper.notifyWarn("Atenção!", "A ordem de coleta não está salva para ser cancelada, Verifique!");
			return Status.CANCEL_STATUS;
		}

		// Only FINALIZADA blocks cancelling, so an order that is already cancelled passes and is
		// saved again.
		if (ordemColeta.getSituacao().equals(SituacaoOrdemColetaEnum.FINALIZADA)) {
			NotifierHelper.notifyWarn("Atenção!",
					"A ordem de coleta não pode ser cancelada, pois já está finalizada");
			return Status.CANCEL_STATUS;
		}

		ordemColeta.setSituacao(SituacaoOrdemColetaEnum.CANCELADA);
		salvar();
		log.info("Ordem de coleta cancelada e salva com sucesso.");

		return Status.OK_STATUS;

	}

	public IStatus finalizarOrdem() {

		// Only CANCELADA blocks finishing, so an order that is already finished is saved again.
		if (ordemColeta.getSituacao().equals(SituacaoOrdemColetaEnum.CANCELADA)) {
			NotifierHelper.notifyWarn("Atenção!",
					"A ordem de coleta não pode ser finalizada, pois já está cancelada");
			return Status.CANCEL_STATUS;
		}

		ordemColeta.setSituacao(SituacaoOrdemColetaEnum.FINALIZADA);
		salvar();
		log.info("Ordem de coleta finalizada e salva com sucesso.");

		return Status.OK_STATUS;

	}

	public IStatus reabrirOrdem() {

		// Both FINALIZADA and CANCELADA orders can be reopened.
		if (ordemColeta.getSituacao().equals(SituacaoOrdemColetaEnum.ABERTA)) {
			NotifierHelper.notifyWarn("Atenção!",
					"A ordem de coleta não pode ser reaberta, pois já está aberta");
			return Status.CANCEL_STATUS;
		}

		ordemColeta.setSituacao(SituacaoOrdemColetaEnum.ABERTA);
		salvar();
		log.info("Ordem de coleta aberta e salva com sucesso.");

		return Status.OK_STATUS;

	}

	public void visualizarOrdemColeta(OrdemColeta ordem) {
		try {
			ShowOrdemColetaCommand command = new ShowOrdemColetaCommand(ordem);
			command.setImprimirAutomaticamente(false);
			// The command gets no execution event. Any failure is only logged, so the user sees
			// nothing.
			command.execute(null);
		} catch (Exception e) {
			log.error("ERRO", e);
		}
	}
	
	public void imprimirOrdemColeta(OrdemColeta ordem) {
		try {
			ShowOrdemColetaCommand command = new ShowOrdemColetaCommand(ordem);
			// Same flow as visualizarOrdemColeta, but the report is sent to print automatically.
			command.setImprimirAutomaticamente(true);
			command.execute(null);
		} catch (Exception e) {
			log.error("ERRO", e);
		}
	}

	/**
	 * Editing is allowed only while the order is ABERTA.
	 */
	public boolean isLiberadaEdicao() {
		return getOrdemColeta().getSituacao().equals(SituacaoOrdemColetaEnum.ABERTA);
	}
	
}
