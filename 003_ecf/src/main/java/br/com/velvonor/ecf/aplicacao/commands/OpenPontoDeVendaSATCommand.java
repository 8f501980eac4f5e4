/*
 * Guards the opening of the SAT point-of-sale editor with the same kind of chain as the NFC-e
 * command: gourmet parameters, modules, the cupom-fiscal permission, an open cash register and
 * financial preferences. Each guard returns early and silently on failure. After validation, the
 * editor opens with a CupomFiscal and origin id set through the setters, or with a blank input. A
 * ValidationException shows an ErroDialog, and any other exception shows an error status with the
 * stack trace.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.PontoDeVendaSATEditorInput;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;

public class OpenPontoDeVendaSATCommand extends VelvonorCommand {
	private static Logger log = Logger.getLogger(OpenPontoDeVendaSATCommand.class);
	/**
	 * Optional. When null, the editor gets a blank input and origemOrdemServico is ignored.
	 */
	private CupomFiscal cupomFiscalSAT;
	private Long origemOrdemServico;

	@Override
	public void executeCommand() {
		try {
			
			if (!ValidatorHelper.validarParametrosGourmet())
				return;
			
			// Verifica se a tela deve ou não ser aberta.
			if (!ModuloHelper.containsCupomFiscalSAT() || ModuloHelper.containsConsulta()) {
				// Unlike the NFC-e command, nothing is logged when the module check fails.
				return;
			}
			
			// A role without emitir-cupom permission ends the command with no log or message.
			if (!UsuarioHelper.getPapelUsuarioLogado().isEmitirCupomFiscal())
				return;
			
			// A false result from abrirCaixa ends the command; the message passed in is for the
			// closed-register case.
			if(!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir um cupom fiscal.")) {
				return;
			}
			
			if (!PreferenciaHelper.isOKPreferenciaFinanceiraSAT()){
				PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
				
				// A throwaway CupomFiscal that exists only for the preference dialog and never
				// reaches the editor.
				CupomFiscal cf = new CupomFiscal();
				
				// Cancelling aborts. Any other status continues without re-checking the
				// preferences.
				if (prefViewModel.openDialog(cf) == Status.CANCEL_STATUS) {
					return;
				}
			}
			
			// The return value is unused, so a failure stops the open only by throwing, caught
			// below.
			ValidatorHelper.validarAberturaPontoDeVendaSATEditor();
			
			// Example: cupomFiscalSAT set and origemOrdemServico 7 gives an input with both;
			// cupomFiscalSAT null gives a blank input and drops the 7.
			EditorHelper.abrirEditor(cupomFiscalSAT != null ? new PontoDeVendaSATEditorInput(cupomFiscalSAT, origemOrdemServico) : new PontoDeVendaSATEditorInput(), "br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor");
		} catch (ValidationException e) {
			log.debug("Erro ao abrir ponto de venda CF-e SAT", e);
			// The exception message becomes the dialog body, and the fixed text is set as its
			// mensagem.
			new ErroDialog(e.getMessage()).setMensagem("Ocorreu um erro ao abrir Ponto de Venda CF-e SAT").open();
		} catch (Exception e) {
			// Unexpected failures are logged at error level and shown with their stack trace.
			log.error("Erro ao abrir ponto de venda CF-e SAT", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir Ponto de Venda CF-e SAT", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

	public void setCupomFiscal(CupomFiscal cupomFiscalSAT) {
		this.cupomFiscalSAT = cupomFiscalSAT;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}
}
