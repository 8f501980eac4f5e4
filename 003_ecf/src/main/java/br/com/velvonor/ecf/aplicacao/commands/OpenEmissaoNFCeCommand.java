/*
 * Opens the NFC-e point-of-sale editor after two guards pass: the consumer-invoice module must be
 * present and the consulta module absent, and the logged-in role must allow NFC-e emission. If
 * either guard fails, the command ends without a message.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNFCeEditorInput;

import org.apache.log4j.Logger;

public class OpenEmissaoNFCeCommand extends VelvonorCommand {

    private static Logger log = Logger.getLogger(OpenEmissaoNFCeCommand.class);

    @Override
    public void executeCommand() {
        if (!ModuloHelper.containsNotaFiscalConsumidor() || ModuloHelper.containsConsulta()) {
            return;
        }
        if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfcEmitir()) {
            return;
        }
        try {
            // Any exception from opening the editor is logged and shown with its stack trace, so
            // executeCommand does not pass the failure on.
            EditorHelper.abrirEditor(new EmitirNFCeEditorInput(), "br.com.velvonor.nfe.emitirNfceEditor");
        } catch (Exception e) {
            log.error("Ocorreu um erro ao abrir o Ponto de venda NFC-e.", e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o Ponto de venda NFC-e", e.getMessage(), ExceptionHelper.getStackTrace(e));
        }
    }
}
