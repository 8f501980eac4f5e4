/*
 * Runs a chain of guards before opening a point-of-sale editor: gourmet parameters, modules,
 * emission permission, an open cash register and financial preferences. Each guard returns early
 * on failure. The command then validates and checks the transmission mode when the company has a
 * digital certificate. It opens the SAT point of sale instead of the NFC one when the preferred
 * NFC-e form is contingencia and the SAT module is present. Values set through the setters before
 * execution seed the editor input. A ValidationException ends in a ReencaminharPreferenciasDialog,
 * and any other exception ends in an error status dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormaTransmissaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.telas.dialogs.ReencaminharPreferenciasDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.PontoDeVendaNfcEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PontoDeVendaSATEditorInput;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;

public class OpenPontoDeVendaNFCeCommand extends VelvonorCommand {
	private static Logger log = Logger.getLogger(OpenPontoDeVendaNFCeCommand.class);
	/**
	 * Optional. When null, the NFC editor opens with a blank input and origemOrdemServico is not
	 * passed to it.
	 */
	private NotaFiscalConsumidor notaFiscalConsumidor;
	/**
	 * Forwarded to the SAT input in every case, but to the NFC input only together with
	 * notaFiscalConsumidor.
	 */
	private Long origemOrdemServico;

	@Override
	public void executeCommand() {
		try {
			// A false result ends the command before any module, permission or cash check runs.
			if (!ValidatorHelper.validarParametrosGourmet())
				return;
			
			// Verifica se a tela deve ou não ser aberta.
			if (!ModuloHelper.containsNotaFiscalConsumidor() || ModuloHelper.containsConsulta()) {
				// Only a warning is logged here; this method shows the user no dialog on this
				// path.
				log.warn("O usuário não possui o módulo de NFC ou o sistema está bloqueado. Não será aberto");
				return;
			}
			
			if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfcEmitir()) {
				log.warn("O usuário não tem permissão para abrir o PDV NFC-e");
				return;
			}
			
			// The message is handed to CaixaHelper.abrirCaixa for the closed-register case. A
			// false result ends the command.
			if(!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir uma nota.")) {
				return;
			}
			
			if (!PreferenciaHelper.isOKPreferenciaFinanceiraNFCe()){
				PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
				
				// A throwaway document used only by the preference dialog. It is not used after
				// the dialog and never reaches the editor.
				NotaFiscalConsumidor nfc = new NotaFiscalConsumidor();
				
				// Cancelling aborts. Any other status proceeds without re-checking the
				// preferences.
				if (prefViewModel.openDialog(nfc) == Status.CANCEL_STATUS) {
					return;
				}
			}
			
			// Its result, if any, is ignored, so it can stop the open only by throwing, for
			// example a ValidationException handled below.
			ValidatorHelper.validarAberturaPontoDeVendaNfcEditor();
			
			CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
			
			// Without a certificate, the transmission-mode check is skipped entirely.
			if(certificado != null){
				FormaTransmissaoHelper.verificaModoTransmissaoNfce(null);
			}
			

			//Caso a forma de emissão da NFC-e seja contingência, abrirá o PDV do SAT.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().getFormaNfce().equals("contingencia") && ModuloHelper.containsCupomFiscalSAT()){
				
				
				// On the contingency route the SAT input gets only origemOrdemServico, so a
				// notaFiscalConsumidor set on this command is dropped.
				EditorHelper.abrirEditor(new PontoDeVendaSATEditorInput(origemOrdemServico), "br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor");
				
			} else {
				
				// Example: with notaFiscalConsumidor set and origemOrdemServico 42, the input
				// carries both. With it null, a blank input opens even if 42 was set.
				EditorHelper.abrirEditor(notaFiscalConsumidor != null ? new PontoDeVendaNfcEditorInput(notaFiscalConsumidor, origemOrdemServico) : new PontoDeVendaNfcEditorInput(), "br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor");
			}
		} catch (ValidationException e) {
			// Validation failures are logged only at debug level, and their message is shown in a
			// ReencaminharPreferenciasDialog.
			log.debug("Erro ao abrir ponto de venda nfc", e);
			new ReencaminharPreferenciasDialog("Ocorreu um erro ao abrir Ponto de Venda NFC-e", e.getMessage()).open();
		} catch (Exception e) {
			// Any other failure, including runtime errors from the helpers, is logged as an error
			// and shown with its stack trace.
			log.error("Erro ao abrir ponto de venda nfc", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir Ponto de Venda NFC-e", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

	/**
	 * Has an effect only if called before executeCommand.
	 */
	public void setNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}
}
