/*
 * Thin view model for cheque situations that saves, deactivates and reactivates through the
 * inherited service. It uses no validation, dialogs or error handling apart from the reactivation
 * prompt.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class SituacaoChequeViewModel extends SituacaoChequeService implements IViewModel {

    public SituacaoCheque newSituacao() {
        return new SituacaoCheque();
    }

    @Override
    public IStatus salvarRegistro() {
        // There is no try/catch here, so a failing save throws to the caller instead of returning
        // CANCEL_STATUS.
        salvar();
        return Status.OK_STATUS;
    }

    @Override
    public IStatus excluirDesativarRegistro() {
        remover();
        return Status.OK_STATUS;
    }

    @Override
    public boolean isDesativado() {
        return !situacaoCheque.getAtivo();
    }

     @Override
    public IStatus reativarRegistro() {
        if (MessageHelper.openQuestionYesNo(this.getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
            return Status.CANCEL_STATUS;
        }
        situacaoCheque.setAtivo(Boolean.TRUE);
        return salvarRegistro();

    }

     /**
      * Delegates to the repository to tell whether the given situation is already referenced.
      */
     public boolean isUtilizado(SituacaoCheque situacao){
       return getRepository().isUtilizado(situacao);
     }
   

}
