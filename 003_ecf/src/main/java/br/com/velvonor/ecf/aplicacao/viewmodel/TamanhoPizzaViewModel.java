/*
 * Saves, deactivates and reactivates the pizza size held in the inherited tamanhoPizza field.
 * Saving runs validar, rejects a code or description that is already stored, and rejects a
 * description of only spaces. Validation problems show a dialog and other errors show the
 * exception text and stack trace, all returning CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.TamanhoPizzaService;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class TamanhoPizzaViewModel extends TamanhoPizzaService implements IViewModel {

    private Logger log = Logger.getLogger(this.getClass());

    @Override
    public IStatus salvarRegistro() {
        try {
            validar(tamanhoPizza);
            // The duplicate check comes before the blank check, so either one can reject a
            // description of only spaces.
            if (isCodigoCadastrado() || isDescricaoCadastrado()) {
                throw new ValidationException("Código e/ou Descrição já cadastrados", null);
            }
            if (StringUtils.isBlank(tamanhoPizza.getDescricao())) {
                throw new ValidationException("A descrição não pode conter apenas espaços", null);
            }
            salvar();
            log.info("Tamanho da pizza salvo com sucesso.");
            return Status.OK_STATUS;
        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
            return Status.CANCEL_STATUS;
        } catch (Exception e) {
            // Only the exception object is passed, so the log line has no message of its own.
            log.error(e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o tamanho de pizza",
                    e.toString(), ExceptionHelper.getStackTrace(e));
            return Status.CANCEL_STATUS;
        }
    }

    @Override
    public IStatus excluirDesativarRegistro() {
        remover();
        log.info("Tamanho de pizza desativado com sucesso");
        return Status.OK_STATUS;
    }

    @Override
    public IStatus reativarRegistro() {
        if (MessageHelper.openQuestionYesNo(this.getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
            return Status.CANCEL_STATUS;
        }
        // Reactivation goes through the full save and its checks. A CANCEL leaves ativo true in
        // memory.
        tamanhoPizza.setAtivo(Boolean.TRUE);
        return salvarRegistro();

    }

    @Override
    public boolean isDesativado() {
        return !tamanhoPizza.isAtivo();
    }
}
