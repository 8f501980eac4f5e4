/*
 * Opens the stock-movement parameters dialog and generates either the detailed or the summary
 * stock report. The command can start with no product (execute) or with a product that the dialog
 * is created with (gerarRelatorio(Produto)). getParametros then reads the filters from the dialog
 * stored by that call.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioMovimentoEstoqueDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowMovimentacaoEstoqueDetalhadoCommand extends VelvonorReportCommand {
    private ParametrosRelatorioMovimentoEstoqueDialog dialog;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The cast picks the Produto overload over the inherited gerarRelatorio methods.
        return gerarRelatorio((Produto) null);
    }

    /**
     * Callers can pass a product that the dialog is created with. The other constructor arguments
     * are fixed.
     */
    public Object gerarRelatorio(Produto produto) {
        dialog = new ParametrosRelatorioMovimentoEstoqueDialog(true, produto, null, "Informe os parâmetros e o modelo do relatório", true);
        if (dialog.open() == Window.OK) {
            // Only the exact text "Detalhado" selects the detailed layout. Any other modelo
            // selects the summary.
            if (dialog.getModeloRelatorio().equals("Detalhado")) {
                gerarRelatorio(Relatorios.MOVIMENTO_ESTOQUE_DETALHADO);
            } else {
                gerarRelatorio(Relatorios.MOVIMENTO_ESTOQUE_RESUMIDO);
            }
        }
        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
        final Usuario usuario = dialog.getUsuario();
        final Produto p = dialog.getProduto();
        // Both dates pass through DateHelper before going into the map. getDataInicial and
        // getDataFinal must not be null, since their results feed straight into those calls.
        final Date dataInicial = DateHelper.zerarHoras(dialog.getDataInicial());
        final Date dataFinal = DateHelper.ultimaHoras(dialog.getDataFinal());

        final Map<String, Object> parm = new HashMap<>();

        // produto and usuario are left out when not chosen. departamento, subdepartamento and
        // marca below are always present, holding null when not chosen.
        if (p != null) {
            parm.put("produto", p.getId());
        }
        if (usuario != null) {
            parm.put("usuario", usuario.getId());
        }
        parm.put("departamento", dialog.getDepartamento() != null ? dialog.getDepartamento().getId() : null);
        parm.put("subdepartamento", dialog.getSubdepartamento() != null ? dialog.getSubdepartamento().getId() : null);
        parm.put("marca", dialog.getMarca() != null ? dialog.getMarca().getId() : null);
        parm.put("dataInicial", dataInicial);
        parm.put("dataFinal", dataFinal);
        parm.put("ignorarMovManual", dialog.isIgnorarMovimentacaoManual());
        parm.putAll(getParametrosRodapeWithEmpresa());

        return parm;
    }
}
