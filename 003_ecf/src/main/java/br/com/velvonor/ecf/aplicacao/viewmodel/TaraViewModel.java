/*
 * Saves, deactivates and reactivates the tare held in the inherited tara field. Saving calls
 * saveOrUpdate directly, with no validar step. A duplicate internal code is detected only by the
 * unique index name in the database error message and shown as a plain message.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.TaraService;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class TaraViewModel extends TaraService implements IViewModel {

    private Logger log = Logger.getLogger(this.getClass());

    @Override
    public IStatus salvarRegistro() {
        try {
            saveOrUpdate();
            return Status.OK_STATUS;
        } catch (Exception e) {
            // Only the index name is matched. Any other error shows the full stack trace.
            if (e.getMessage() != null && e.getMessage().contains("idx_unicidade_codigointerno_tara")) {
                MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar a tara.",
                        "Já existe uma tara cadastrada com o código informado!");
            } else {
                MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar a tara.",
                        ExceptionHelper.getStackTrace(e), e.getLocalizedMessage());
            }
            log.error("Erro ao salvar a tara", e);
            return Status.CANCEL_STATUS;
        }
    }

    @Override
    public IStatus excluirDesativarRegistro() {
        try {
            // Failures here are logged and return CANCEL_STATUS without any dialog.
            remove();
            log.info("Produto desativado com sucesso");
            return Status.OK_STATUS;
        } catch (Exception e) {
            log.error("Erro ao desativar a tara", e);
            return Status.CANCEL_STATUS;
        }
    }

    @Override
    public IStatus reativarRegistro() {
        if (MessageHelper.openQuestionYesNo(this.getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
            return Status.CANCEL_STATUS;
        }
        tara.setAtivo(Boolean.TRUE);
        return salvarRegistro();

    }

    @Override
    public boolean isDesativado() {
        return !tara.isAtivo();
    }

}
