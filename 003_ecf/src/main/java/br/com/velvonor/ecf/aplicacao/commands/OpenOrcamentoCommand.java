package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrcamentoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroOrcamentoEditorInput;

/**
 * Opens the budget editor, either the detailed or the simple one depending on the budget
 * parameters. It does nothing when the fiscal document issuer module is present.
 */
public class OpenOrcamentoCommand extends VelvonorCommand {

    @Override
    public void executeCommand() {
        if (ModuloHelper.containsEmissorDocumentoFiscal()) {
            return;
        }
        // The parameters editor opens only for a role that may post budgets. Any other user with
        // no parameters stops before a budget editor is chosen.
        if (UsuarioHelper.getPapelUsuarioLogado() != null && UsuarioHelper.getPapelUsuarioLogado().isLancarOrcamento() && EmpresaHelper.getParametroOrcamento() == null) {
            EditorHelper.abrirEditor(new ParametroOrcamentoEditorInput(), "br.com.velvonor.ecf.parametroOrcamentoEditor");
            NotifierHelper.notifyWarn("Parâmetro orçamento", "Necessário configurar os parâmetros!");
            // Without parameters the budget editor cannot be chosen
            return;
        }
        if (EmpresaHelper.getParametroOrcamento() == null) {
            return;
        }
        // Both branches use the same input. Only the editor id differs.
        if (EmpresaHelper.getParametroOrcamento().isUtilizarOrcamentoDetalhado()) {
            EditorHelper.abrirEditor(new OrcamentoEditorInput(), "br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor");
        } else {
            EditorHelper.abrirEditor(new OrcamentoEditorInput(), "br.com.velvonor.ecf.telas.editors.OrcamentoEditor");
        }
    }

}
