/*
 * Opens the NFS-e editor, either blank or with a service note and service-order origin set
 * beforehand through the setters. The checks run in this order: service-invoice module present and
 * consulta module absent, an open cash register, financial preferences (with a dialog when they
 * are not OK), then editor validation. Unlike the NF-e command, the register is checked before the
 * preferences, and no role permission is checked. Validation errors, missing tax parameters and
 * other exceptions each have their own catch.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalServicoEditorInput;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;

public class OpenNotaFiscalServicoCommand extends VelvonorCommand {

    private static Logger log = Logger.getLogger(OpenNotaFiscalServicoCommand.class);
    private Long origemOrdemServico;
    /**
     * When non-null, the editor gets this note and origemOrdemServico. When null, a blank input is
     * used and the origin is ignored.
     */
    private NotaFiscalServico notaFiscalServico;

    @Override
    public void executeCommand() {
        // The module checks sit inside the try, so any exception they raise is reported by the
        // catches below.
        try {
            if (!ModuloHelper.containsNotaFiscalServico() || ModuloHelper.containsConsulta()) {
                return;
            }

            if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir uma nota.")) {
                return;
            }

            if (!PreferenciaHelper.isOKPreferenciaFinanceiraNFSE()) {
                PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
                // This temporary note only lets the preferences dialog run and is not passed to
                // the editor.
                NotaFiscalServico nfs = new NotaFiscalServico();
                // Only a cancel status stops the command. Other statuses go on to validation.
                if (prefViewModel.openDialog(nfs) == Status.CANCEL_STATUS) {
                    return;
                }
            }

            ValidatorHelper.validarAberturaNotaFiscalServicoEditor();
            EditorHelper.abrirEditor(notaFiscalServico != null ? new NotaFiscalServicoEditorInput(notaFiscalServico, origemOrdemServico) :
                    new NotaFiscalServicoEditorInput(), "br.com.velvonor.ecf.emissorNfseEditor");
        } catch (ValidationException e) {
            log.debug("Ocorreu um erro ao abrir o Emissor de NFS-e", e);
            // Validation failures are logged only at debug level and shown in an ErroDialog with
            // the exception text.
            new ErroDialog(e.getMessage()).setMensagem("Ocorreu um erro ao abrir o Emissor de NFS-e").open();
        } catch (ParametrosImpostosNFSeException e) {
            // Missing tax parameters get a warning-level log and an error status dialog that
            // includes the stack trace.
            log.warn("Ainda não tem parâmetros para a NFS-e?", e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o Emissor de NFS-e.", e.getMessage(), ExceptionHelper.getStackTrace(e));
        } catch (Exception e) {
            log.error("Ocorreu um erro ao abrir o Ponto de venda NFC-e.", e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o Emissor de NFS-e", e.getMessage(), ExceptionHelper.getStackTrace(e));
        }
    }

    public void setNotaFiscalServico(NotaFiscalServico notaFiscalServico) {
        this.notaFiscalServico = notaFiscalServico;
    }

    public Long getOrigemOrdemServico() {
        return origemOrdemServico;
    }

    public void setOrigemOrdemServico(Long origemOrdemServico) {
        this.origemOrdemServico = origemOrdemServico;
    }
}
