/*
 * Edits the SAT fiscal device record held in the inherited sat field and runs device actions from
 * the screen. salvarRegistro validates the record, settles a clash with another stored SAT in the
 * same non-INERTE mode by making one of them INERTE, saves, and then reloads the SAT through
 * SatFiscalHelper and EquipamentoSAT. consultarSat and configurarInterfaceRedeSat save first and
 * run their command only when that save returns OK. Failures are shown in dialogs or notifications
 * and reported as CANCEL_STATUS rather than thrown.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.ConfigurarInterfaceRedeSatComman;
import br.com.velvonor.ecf.aplicacao.commands.ConsultarSATCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SatFiscalHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.SatFiscalService;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoSAT;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.dll.EquipamentoSAT;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.FileDialog;

public class SatFiscalViewModel extends SatFiscalService implements IViewModel {

    private Logger log = Logger.getLogger(this.getClass());

    /**
     * Prefix for the information dialogs in ativarSat, followed by the device's return code and
     * message.
     */
    private String tituloMsgRetonoSat = "Retorno do SAT: ";

    @Override
    public IStatus salvarRegistro() {
        try {
            // validar signals problems with ValidationException, which the first catch turns into
            // a validation dialog and CANCEL_STATUS.
            validar(sat);

            // In TESTES mode the test-taxpayer state registration must be non-null and non-empty.
            // Otherwise the save stops here, before any lookup or write.
            if (sat.getModoSat().equals(ModoSATEnum.TESTES) && (sat.getIncricaoEstadualContribuinteTeste() == null || sat.getIncricaoEstadualContribuinteTeste().isEmpty())) {
                NotifierHelper.notifyErro("A Inscrição Estadual do Contribuinte (TESTE) deve possuir de 8 a 12 caracteres");
                return Status.CANCEL_STATUS;
            }

            // The result is null when the edited mode is INERTE, so INERTE records never raise the
            // question below.
            SatFiscal satEncontrado = isModoSatCadastrado();

            if (satEncontrado != null) {
                // A return of YES_ID is taken as yes: the SAT already stored becomes INERTE; any other
                // answer makes the record being edited INERTE instead.
                if (MessageHelper.openQuestionYesNo("Já existe um SAT cadastrado com este modo, gostaria de torna-lo inerte?") == IDialogConstants.YES_ID) {
                    // trocarModoSAT stores the found record at once through its own service, ahead
                    // of salvar() below.
                    trocarModoSAT(satEncontrado);
                } else {
                    // The edited record is written once as INERTE here and then again by salvar().
                    trocarModoSAT(sat);
                }
            }

            // The reloads run only after a successful save. An exception from either one still
            // reaches the generic catch and returns CANCEL_STATUS, although the record is already
            // stored.
            salvar();
            log.info("SAT Fiscal salvo com sucesso!");
            SatFiscalHelper.carregarSat();
            EquipamentoSAT.getInstance().carregarDll();

        } catch (ValidationException ex) {
            log.debug(ex.getMessage());
            showValidationDialog(ex.getMessage());
            return Status.CANCEL_STATUS;
        } catch (Exception e) {
            log.error("Erro ao salvar SAT Fiscal", e);
            MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o SAT.",
                    ExceptionHelper.getStackTrace(e), e.getLocalizedMessage());
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus excluirDesativarRegistro() {
        remover();
        log.info("SAT Fiscal desativado com sucesso");
        return Status.OK_STATUS;
    }

    @Override
    public IStatus reativarRegistro() {
        // Anything other than YES_ID from the dialog cancels the reactivation.
        if (MessageHelper.openQuestionYesNo(this.getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
            return Status.CANCEL_STATUS;
        }
        // A reactivated SAT comes back as INERTE, so isModoSatCadastrado returns null and the
        // mode-clash question is skipped. If the save cancels, ativo stays true in memory.
        sat.setModoSat(ModoSATEnum.INERTE);
        sat.setAtivo(true);
        return salvarRegistro();

    }

    @Override
    public boolean isDesativado() {
        return !sat.isAtivo();
    }


    /**
     * Opens Windows Explorer on the text before the last backslash of caminhoDll, for example
     * "C:\sat\lib.dll" gives "C:\sat". Only IOException from exec is caught.
     */
    public void abrirCaminhoDll() {
        try {
            Runtime.getRuntime().exec(new StringBuilder("explorer ").append(sat.getCaminhoDll().substring(0, sat.getCaminhoDll().lastIndexOf("\\"))).toString());
        } catch (IOException e) {
            log.error("Não foi possível abrir o diretório da DLL", e);
            NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível abrir o diretório da DLL do equipamento SAT", e);
        }
    }


    public void selecionarDll() {
        try {
            final FileDialog fileDialog = new FileDialog(ShellHelper.getActiveShell());
            fileDialog.setText("Selecione a DLL do fabricante");
            fileDialog.setFilterExtensions(new String[]{"*.dll"});
            fileDialog.setFilterNames(new String[]{"Arquivos DLL", ".dll"});
            String caminho = "";
            String arquivo = "";
            // open returns null when the dialog is cancelled, and the stored path is then left
            // unchanged.
            caminho = fileDialog.open();
            if (caminho == null) {
                return;
            }
            arquivo = fileDialog.getFileName();
            // With a single argument, isNoneEmpty is true when the file name is non-null and
            // non-empty.
            if (StringUtils.isNoneEmpty(arquivo)) {
                sat.setCaminhoDll(caminho);
                // This test looks for "dll" anywhere in the full path, not only in the extension.
                // The path has already been stored by the line above.
                if (!caminho.contains("dll")) {
                    NotifierHelper.notifyErro("Ocorreu um erro", "Arquivo informado com formato inválido!\nSelecione uma DLL no formato .dll");
                }
            }

        } catch (Exception ex) {
            log.error("Erro ao adicionar a DLL.", ex);
            sat.setCaminhoDll("");
            NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar a DLL. Verifique se o arquivo está correto e tente novamente.");

        } catch (java.lang.OutOfMemoryError e) {
            log.error("Erro ao adicionar a DLL. Verifique o tamanho da DLL.", e);
            sat.setCaminhoDll("");
            MessageHelper.openErrorStatus("Erro ao adicionar a DLL.", "Por favor selecione outra DLL", ExceptionHelper.getStackTrace(e));
        }

    }

    public void ativarSat() {
        try {

            // The structured RetornoSAT read after ativar is preferred for the message. When it is
            // null, the raw string returned by ativar is shown. Only CupomFiscalSATException is
            // caught.
            String retorno = EquipamentoSAT.getInstance().ativar();
            RetornoSAT retornoSAT =  EquipamentoSAT.getInstance().getRetornoSAT();

            if(retornoSAT != null){
                MessageHelper.openInformation(tituloMsgRetonoSat + retornoSAT.getCodigo() + " - " + retornoSAT.getMensagem());
            }else{
                MessageHelper.openInformation(tituloMsgRetonoSat + retorno);
            }

        } catch (CupomFiscalSATException e) {
            log.error("Ocorreu um erro ao ativar o SAT", e);
            NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível ativar o SAT: " + e.getMessage(), e);
        }
    }

    public void consultarSat() {
        // Saving first means the command runs on stored data. Any CANCEL from the save, including
        // a failed validation, stops here, and the save may itself ask the YES/NO mode question.
        if (!salvarRegistro().isOK()) {
            return;
        }

        new ConsultarSATCommand().executeCommand();
    }

    public void configurarInterfaceRedeSat() {
        if (!salvarRegistro().isOK()) {
            return;
        }
        ConfigurarInterfaceRedeSatComman configurarRedeSarCommand = new ConfigurarInterfaceRedeSatComman();
        // This command receives the edited sat instance, while ConsultarSATCommand is run without
        // one.
        configurarRedeSarCommand.setSatFiscal(sat);
        configurarRedeSarCommand.executeCommand();
    }

    /**
     * Looks up an active SAT in the same mode, passing the edited record's id. INERTE is never
     * looked up.
     */
    private SatFiscal isModoSatCadastrado() {

        SatFiscal satEncontrado = null;

        if (!ModoSATEnum.INERTE.equals(sat.getModoSat())) {
            satEncontrado = new SatFiscalService().findSatAtivo(sat.getId(), sat.getModoSat());
        }


        return satEncontrado;
    }

    /**
     * The parameter hides the sat field, so whichever record is passed becomes INERTE. It is saved
     * through a fresh SatFiscalService, not through this view model's salvar().
     */
    private void trocarModoSAT(SatFiscal sat) {
        sat.setModoSat(ModoSATEnum.INERTE);
        new SatFiscalService().salvar(sat);
    }
}
