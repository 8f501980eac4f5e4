/*
 * Opens the CT-e emission editor after a chain of gates. Each gate returns quietly when it fails.
 * The transport-document module must be present and the system not blocked, and the CT-e financial
 * preferences must be set, or be set now in a dialog. The user's role must allow CT-e emission,
 * validation must pass and the cash register must be open. Validation failures appear in an error
 * dialog, and any other exception is logged and shown with its stack trace.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConhecimentoTransporteEditorInput;
import br.com.velvonor.importacao.web.model.cte.ConhecimentoTransporte;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;

public class EmitirCteCommand extends VelvonorCommand {
	private Logger log = Logger.getLogger(OpenEmissaoNFeCommand.class);

	@Override
	public void executeCommand() {
		try {
			if (!ModuloHelper.containsConhecimentoTransporte() || BloqueioSistemaHelper.isSistemaBloquado())
				return;
			// The preference dialog is given a new, empty document; cancelling it abandons the
			// command, and confirming lets the flow continue.
			if (!PreferenciaHelper.isOKPreferenciaFinanceiraCTE()) {
				PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
				ConhecimentoTransporte cte = new ConhecimentoTransporte();
				if (prefViewModel.openDialog(cte) == Status.CANCEL_STATUS)
					return;
			}
			if (!UsuarioHelper.getPapelUsuarioLogado().isEmitirCte())
				return;
			// Throws ValidationException when the editor may not be opened, which is caught by the
			// first catch below.
			ValidatorHelper.validarAberturaEmitirCTeEditor();
			if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir um conhecimento.")) {
				return;
			}
			EditorHelper.abrirEditor(new ConhecimentoTransporteEditorInput(),
					"br.com.velvonor.ecf.telas.editors.EmitirCTeEditor");
		} catch (ValidationException e) {
			new ErroDialog(e.getMessage()).setMensagem("Ocorreu um erro ao abrir o Emissor de CT-e").open();
		} catch (Exception e) {
			log.error("Erro ao abrir emissor de CT-e", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de emissão de CT-e",
					e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
}
