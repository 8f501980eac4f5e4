/*
 * Opens the MDF-e editor after checking the manifest module, the MDF-e role permission and the
 * company preferences. Missing preferences, a missing environment or a missing emission form each
 * stop the command with an error notification. A homolog environment or a contingency form only
 * shows a warning and still lets the editor open. Exceptions while opening are logged and shown in
 * an error status dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoEmissaoManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.editors.editorsInput.ManifestoEditorInput;

import org.apache.log4j.Logger;

public class OpenManifestoCommand extends VelvonorCommand {

    private static Logger log = Logger.getLogger(OpenManifestoCommand.class);

    @Override
    public void executeCommand() {
        Preferencia prefs;
        if (!ModuloHelper.containsManifestoEletronico()) {
            return;
        }
        // The role is read from the logged-in user's getPapel rather than through
        // getPapelUsuarioLogado.
        if (!UsuarioHelper.getUsuarioLogado().getPapel().isEmitirMDFe()) {
            return;
        }

        prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
        if (prefs == null) {
            NotifierHelper.notifyErro("Ocorreu um erro", "Não encontrada as preferências da empresa");
            return;
        }
        // This null check comes first because the next check calls getDescricao on the
        // environment.
        if (prefs.getAmbienteMdfe() == null) {
            NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado o ambiente nos parâmetros da empresa");
            return;
        }
        // Only the description homolog triggers the warning, and the command does not return here,
        // so the editor still opens.
        if (prefs.getAmbienteMdfe().getDescricao().equals("homolog")) {
            NotifierHelper.notifyWarn("Atenção!", "Emissão em ambiente de homologação. Sem validade fiscal!");
        }
        if (prefs.getFormaMdfe() == null) {
            NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado a forma de emissão nos parâmetros da empresa");
            return;
        }
        // A contingency form warns and continues, the same as the homolog case.
        if (prefs.getFormaMdfe().equals(TipoEmissaoManifestoEnum.CONTINGENCIA)) {
            NotifierHelper.notifyWarn("Atenção!", "Emissão em CONTIGÊNCIA. Verifique se o tipo normal está disponível e troque imediatamente!");
        }

        try {
            EditorHelper.abrirEditor(new ManifestoEditorInput(), "br.com.velvonor.ecf.manifestoEditor");
        } catch (Exception e) {
            log.error("Ocorreu um erro ao abrir o Emissor de MDF-e.", e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o Emissor de MDF-e", e.getMessage(), ExceptionHelper.getStackTrace(e));
        }
    }

}
