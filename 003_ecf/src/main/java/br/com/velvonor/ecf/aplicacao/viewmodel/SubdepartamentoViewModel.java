/*
 * Saves, deactivates and reactivates the subdepartment held in the inherited subdepartamento
 * field. A save runs validar, then duplicate code and description checks, then a blank description
 * check. A database error mentioning the unique code index is turned into a plain duplicate-code
 * message. Every failure returns CANCEL_STATUS after a dialog.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class SubdepartamentoViewModel extends SubdepartamentoService implements IViewModel {

    private Logger log = Logger.getLogger(SubdepartamentoViewModel.class);

    @Override
    public IStatus salvarRegistro() {
        try {
            validar(subdepartamento);
            // A duplicate found here is shown as a validation dialog. A duplicate that gets past
            // it and reaches the database is handled by the index match in the generic catch.
            if (isCodigoCadastrado() || isDescricaoCadastrado()) {
                throw new ValidationException("Código e/ou Descrição já cadastrados", null);
            }
            if (StringUtils.isBlank(subdepartamento.getDescricao())) {
                throw new ValidationException("A descrição não pode conter apenas espaços", null);
            }

            salvar();
            log.info("Subdepartamento salvo com sucesso");
            return Status.OK_STATUS;
        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
            return Status.CANCEL_STATUS;
        } catch (Exception e) {
            log.error("Erro ao salvar subdepartamento", e);
            // Both the index name and the phrase "já existe" must appear in the exception message.
            // If either is missing, the full stack trace is shown instead.
            if (e.getMessage() != null && e.getMessage().contains("idx_unicidade_codigo") && e.getMessage().contains("já existe")) {
                MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o subdepartamento.",
                        "Já existe um subdepartamento cadastrado com o código informado!");
            } else {
                MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o subdepartamento.",
                        ExceptionHelper.getStackTrace(e), e.getLocalizedMessage());
            }
            return Status.CANCEL_STATUS;
        }
    }

    @Override
    public IStatus excluirDesativarRegistro() {
        remover();
        log.info("Subdepartamento desativado com sucesso");
        return Status.OK_STATUS;
    }

    @Override
    public IStatus reativarRegistro() {
        if (MessageHelper.openQuestionYesNo(this.getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
            return Status.CANCEL_STATUS;
        }
        // Reactivation runs the whole save path, including the duplicate checks. If they fail,
        // ativo stays true in memory.
        subdepartamento.setAtivo(Boolean.TRUE);
        return salvarRegistro();

    }

    @Override
    public boolean isDesativado() {
        return !subdepartamento.getAtivo();
    }

}
