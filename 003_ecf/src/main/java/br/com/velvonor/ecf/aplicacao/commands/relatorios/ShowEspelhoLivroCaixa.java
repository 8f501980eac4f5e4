/*
 * Produces the cash-book mirror report. execute opens ParametrosEspelhoLivroCaixaDialog, keeps it
 * in a field and, on OK, requests ESPELHO_CAIXA. getParametros reads the user, cash register,
 * dates and seller flag from that stored dialog, then adds the footer parameters and the
 * hide-reversals preference.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosEspelhoLivroCaixaDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowEspelhoLivroCaixa extends VelvonorReportCommand {

    private ParametrosEspelhoLivroCaixaDialog dialog;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        dialog = new ParametrosEspelhoLivroCaixaDialog();

        if (dialog.open() == Window.OK) {
            gerarRelatorio(Relatorios.ESPELHO_CAIXA,
                    "Não foi encontrado nenhum resultado com os dados informados.");
        }

        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
        Map<String, Object> parametros = new HashMap<String, Object>();
        // dialog.getUsuario() is dereferenced directly, so a user must have been selected in the
        // dialog.
        parametros.put("USUARIO_ID", dialog.getUsuario().getId());
        parametros.put("CAIXA_ID", dialog.getCaixaId());
        parametros.put("DATA_INICIAL", dialog.getDataInicial());
        parametros.put("DATA_FINAL", dialog.getDataFinal());
        parametros.put("mostrarVendedor", dialog.getMostrarVendedor());
        parametros.putAll(getParametrosRodapeWithEmpresa());
        // This entry is put after putAll, so it replaces any ocultarEstornos key that came from
        // the footer parameters.
        parametros.put("ocultarEstornos", PreferenciaHelper.getPreferenciaEmpresaLogada()
                .isCaixaOcultarEstornos());

        return parametros;
    }
}
