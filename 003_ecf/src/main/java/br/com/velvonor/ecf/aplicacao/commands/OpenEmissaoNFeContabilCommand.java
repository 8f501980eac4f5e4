/*
 * Opens the NF-e editor in an accounting-only mode, with a new note built by
 * NotaFiscalViewModel.novaNotaFiscalContabil. It uses the same module guard as the regular NF-e
 * command but checks the accounting-note permission instead. It skips the financial preference,
 * numbering and cash register checks.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.telas.dialogs.ReencaminharPreferenciasDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;

import org.apache.log4j.Logger;

public class OpenEmissaoNFeContabilCommand extends VelvonorCommand {

    private Logger log = Logger.getLogger(OpenEmissaoNFeContabilCommand.class);

    @Override
    public void executeCommand() {
        if (!ModuloHelper.containsNotaFiscal() || ModuloHelper.containsConsulta()) {
            return;
        }
        if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoEmissaoNotaContabil()) {
            return;
        }

        try {
            // Validation runs before the warning, so an invalid setup goes straight to the
            // redirect dialog and the warning is never shown.
            ValidatorHelper.validarAberturaEmitirNFeEditor();
            // The warning comes before the editor on every opening that passes validation.
            MessageHelper.openWarning("Tela exclusivamente para emissão de documentos fiscais, qualquer documento gerado por aqui não afetará o estoque e financeiro.");
            EditorHelper.abrirEditor(new EmitirNfeEditorInput(new NotaFiscalViewModel().novaNotaFiscalContabil()), "br.com.velvonor.nfe.emitirNfeEditor");
        } catch (ValidationException e) {
            // Validation failures are logged at debug level and use the same redirect dialog as
            // the regular NF-e command.
            log.debug("Ocorreu um erro ao abrir o Emissor de NF-e, modo Contábil", e);
            new ReencaminharPreferenciasDialog("Ocorreu um erro ao abrir o Emissor de NF-e", e.getMessage(), false).open();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao abrir o Emissor de NF-e, modo Contábil", e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o Emissor de NF-e.", e.getMessage(), ExceptionHelper.getStackTrace(e));
        }
    }
}
