/*
 * Opens the service auxiliary editor after a series of checks. It returns at once if the Consulta
 * or fiscal-document-issuer module is present. If the financial preferences are not OK, it opens
 * the preference dialog, and a cancel stops the command. It then requires the cash register to
 * open. An invalid-preferences exception is shown in an error dialog. The editor input uses a
 * preset service auxiliary together with its origin when one has been set, and otherwise an empty
 * input.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.AuxiliarServicoEditorInput;

import org.eclipse.core.runtime.Status;

/**
 * 
 * @description Classe que abre a tela de AuxiliarServicoEditorInput
 *
 */
public class OpenAuxiliarServicoEditorCommand extends VelvonorCommand {

	private AuxiliarServico auxiliarServico;
	/**
	 * The origin only reaches the editor when auxiliarServico has also been set.
	 */
	private Long origemOrdemServico = null;

	public OpenAuxiliarServicoEditorCommand() {
	}
	
	public OpenAuxiliarServicoEditorCommand(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}

	@Override
	public void executeCommand() {
		if (ModuloHelper.containsConsulta() || ModuloHelper.containsEmissorDocumentoFiscal()) {
			return;
		}
		
		try {
			if (!PreferenciaHelper.isOKPreferenciaFinanceiraAuxiliarServico()) {
				PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
				AuxiliarServico aux = new AuxiliarServico();
				// The preference dialog gets a new, empty AuxiliarServico that is then discarded;
				// only an identical CANCEL_STATUS return stops the command.
				if (prefViewModel.openDialog(aux) == Status.CANCEL_STATUS) {
					return;
				}
			}
			
			String message = "Seu caixa está fechado. Abra-o primeiro para depois emitir um auxiliar de serviço.";
			// When abrirCaixa returns false, the command ends before any editor input is built.
			if (!CaixaHelper.abrirCaixa(message)) {
				return;
			}
			
		} catch (PreferenciasInvalidasException e) {
			new ErroDialog(e.getMessage()).setMensagem("Erro ao abrir Auxiliar de Serviço").open();
			return;
		}
		
		// With origin 42 set but no auxiliarServico, an empty input is used and 42 is dropped.
		AuxiliarServicoEditorInput editorInput = auxiliarServico != null ? new AuxiliarServicoEditorInput(auxiliarServico, origemOrdemServico) : new AuxiliarServicoEditorInput();
		EditorHelper.abrirEditor(editorInput, "br.com.velvonor.ecf.emissorAuxiliarServicoEditor");
	}

	public void setAuxiliarServico(AuxiliarServico auxiliarServico) {
		this.auxiliarServico = auxiliarServico;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}
	
	
}
