/*
 * Opens the NF-e emission editor, either blank or with a note and service-order origin set
 * beforehand through the setters. executeCommand runs guards in a fixed order: module and role
 * checks, financial preferences (with a dialog when they are not OK), editor validation, the
 * required numbering and series preferences, and an open cash register. Any failed guard stops
 * before the editor opens. Validation failures go to a preferences-redirect dialog, and other
 * exceptions go to an error status dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.dialogs.ReencaminharPreferenciasDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;

public class OpenEmissaoNFeCommand extends VelvonorCommand {

    private Logger log = Logger.getLogger(OpenEmissaoNFeCommand.class);
    private Long origemOrdemServico;
    /**
     * When non-null, the editor opens with this note and origemOrdemServico. When null, a blank
     * input is used and origemOrdemServico is ignored.
     */
    private NotaFiscal notaFiscal;

    @Override
    public void executeCommand() {
        if (!ModuloHelper.containsNotaFiscal() || ModuloHelper.containsConsulta()) {
            return;
        }
        if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfEmitir()) {
            return;
        }
        try {
            if (!PreferenciaHelper.isOKPreferenciaFinanceiraNFe()) {
                PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
                // This local note only lets the preferences dialog run and is not handed to the
                // editor.
                NotaFiscal nota = new NotaFiscal();
                // Only a cancel status ends the command here. Any other status goes on to
                // validation.
                if (prefViewModel.openDialog(nota) == Status.CANCEL_STATUS) {
                    return;
                }
            }
            ValidatorHelper.validarAberturaEmitirNFeEditor();
            // The initial NF-e number and the series must both be set. If either is null, the
            // command stops with an error before the cash register is checked.
            if (PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialNfe() == null || PreferenciaHelper.getPreferenciaEmpresaLogada().getSerieNfe() == null) {
                MessageHelper.openError("Faltam configurações nas preferências de emissores, verifique!");
                return;
            }

            // When abrirCaixa returns false, the command ends without opening an editor.
            if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir uma nota.")) {
                return;
            }
            EditorHelper.abrirEditor(notaFiscal != null ? new EmitirNfeEditorInput(notaFiscal, origemOrdemServico) :
                     new EmitirNfeEditorInput(), "br.com.velvonor.nfe.emitirNfeEditor");
        } catch (ValidationException e) {
            // ValidationException is caught before the general Exception, so validation failures
            // are logged only at debug level and shown in the redirect dialog without a stack
            // trace.
            log.debug("Ocorreu um erro ao abrir o Emissor de NF-e", e);
            new ReencaminharPreferenciasDialog("Ocorreu um erro ao abrir o Emissor de NF-e", e.getMessage(), false).open();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao abrir o Emissor de NF-e.", e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o Emissor de NF-e.", e.getMessage(), ExceptionHelper.getStackTrace(e));
        }
    }

    public void setNotaFiscal(NotaFiscal notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    public Long getOrigemOrdemServico() {
        return origemOrdemServico;
    }

    public void setOrigemOrdemServico(Long origemOrdemServico) {
        this.origemOrdemServico = origemOrdemServico;
    }
}
