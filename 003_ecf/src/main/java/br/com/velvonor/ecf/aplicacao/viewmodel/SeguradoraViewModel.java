/*
 * Saves, deactivates and reactivates the insurer held in the inherited seguradora field. Before
 * each save, verificarCnpj checks the CNPJ against stored insurers, so a CNPJ stays tied to a
 * single record. A clash shows a warning naming the other insurer and its company, then a
 * validation dialog, and returns CANCEL_STATUS. Other failures are logged and shown with their
 * stack trace.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.SeguradoraService;
import br.com.velvonor.ecf.dominio.modelo.seguradora.Seguradora;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class SeguradoraViewModel extends SeguradoraService implements IViewModel {

    private Logger log = Logger.getLogger(SeguradoraViewModel.class);

    @Override
    public IStatus salvarRegistro() {
        try {
            validar(seguradora);
            // A false result has already shown its own warning, so the ValidationException adds a
            // second, shorter dialog.
            if(!verificarCnpj()){
                throw new ValidationException("CNPJ já cadastrado no sistema!", null);
            } else {
                salvar();
                log.info("Seguradora salva com sucesso.");
            }
        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
            return Status.CANCEL_STATUS;
        } catch (Exception e) {
            log.error("Ocorreu um erro ao salvar a Seguradora", e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a Seguradora",
                    e.toString(), ExceptionHelper.getStackTrace(e));
            return Status.CANCEL_STATUS;
        }

        return Status.OK_STATUS;
    }

    @Override
    public IStatus excluirDesativarRegistro() {
        remover();
        log.info("Seguradora desativada com sucesso.");
        return Status.OK_STATUS;
    }

    @Override
    public IStatus reativarRegistro() {
        if (MessageHelper.openQuestionYesNo(this.getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
            return Status.CANCEL_STATUS;
        }
        // Reactivation repeats full validation and the CNPJ check. On CANCEL, ativa stays true in
        // memory.
        seguradora.setAtiva(true);
        return salvarRegistro();

    }

    @Override
    public boolean isDesativado() {
        return !seguradora.isAtiva();
    }

    /**
     * Checks whether the CNPJ is free, looking it up with getSeguradora. When editing (id set), a
     * match counts as a clash only if its id differs: editing id 5, a match with id 5 passes and a
     * match with id 7 fails. A new record (null id) fails on any match. The warning reads the
     * match's empresa to name the company.
     */
    public boolean verificarCnpj() {

        Seguradora seg = getSeguradora(seguradora.getCnpj());

        if (seguradora.getId() != null) {
            if (seg != null && !seg.getId().equals(seguradora.getId())) {
                MessageHelper.openWarning(new StringBuilder("O CNPJ [").append(FormatterHelper.formatarCpfCnpj(seg.getCnpj()))
                        .append("] já está cadastrado no sistema com Nome [").append(seg.getNome()).append("] na Empresa[").append(seg.getEmpresa().getRazaoSocial()).append("]\n\n")
                        .append("DICA: Tente liberar a visualização desta seguradora para todas as empresas!").toString());
                return false;
            }
        } else {
            if (seg != null) {
                MessageHelper.openWarning(new StringBuilder("O CNPJ [").append(FormatterHelper.formatarCpfCnpj(seg.getCnpj()))
                        .append("] já está cadastrado no sistema com Nome [").append(seg.getNome()).append("] na Empresa[").append(seg.getEmpresa().getRazaoSocial()).append("]\n\n")
                        .append("DICA: Tente liberar a visualização desta seguradora para todas as empresas!").toString());
                return false;
            }
        }
        return true;

    }


}
