/*
 * Asks for filters in a dialog and builds the report of manual stock-movement changes.
 * getParametros maps the chosen entities to ids and turns the grouping and ordering choices into
 * SQL ORDER BY fragments. getParametros reads the dialog field assigned in execute, so execute
 * must open the dialog first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioMovimentoEstoqueAlteracoesManuaisDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowMovimentacaoEstoqueAlteracaoManualCommand extends VelvonorReportCommand {
    private ParametrosRelatorioMovimentoEstoqueAlteracoesManuaisDialog dialog;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        dialog = new ParametrosRelatorioMovimentoEstoqueAlteracoesManuaisDialog("Relatório de movimentação de estoque",  "Relatório de movimentação de estoque das alterações manuais");
        if (dialog.open() == Window.OK) {
            // Runs only when the dialog is confirmed. The message is the text given for a report
            // with no results.
            gerarRelatorio(Relatorios.MOVIMENTO_ESTOQUE_ALTERACOES_MANUAIS, "Não foi encontrado nenhum resultado com os dados informados.");
        }

        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
        final Usuario usuario = dialog.getUsuario();
        final Produto produto = dialog.getProduto();
        final Departamento departamento = dialog.getDepartamento();
        final Subdepartamento subdepartamento = dialog.getSubdepartamento();
        final ClienteFornecedor clientefornecedor = dialog.getClientefornecedor();
        final Date dataInicial = dialog.getDataInicial();
        final Date dataFinal = dialog.getDataFinal();

        final Map<String, Object> parm = new HashMap<>();

        // Each entity filter is added only when chosen. An unselected filter leaves its key absent
        // from the map, not mapped to null.
        if (produto != null) {
            parm.put("produto", produto.getId());
        }
        if (usuario != null) {
            parm.put("usuario", usuario.getId());
        }
        if (departamento != null) {
            parm.put("departamento", departamento.getId());
        }
        if (subdepartamento != null) {
            parm.put("subdepartamento", subdepartamento.getId());
        }
        if (clientefornecedor != null) {
            parm.put("clientefornecedor", clientefornecedor.getId());
        }

        // The raw grouping choice goes under agrupar. The same choice is also turned into a column
        // fragment for orderAgrupar, so grouping and sorting use one column.
        parm.put("agrupar", dialog.getTipo());
        parm.put("orderAgrupar", getOrder(dialog.getTipo()));
        parm.put("order", getOrder(dialog.getOrdenarPor()));

        // valorPor is true only for "COMPRA". Every other value, including "VENDA", gives false.
        parm.put("valorPor", getValor(dialog.getValor()));
        parm.put("dataInicial", dataInicial);
        parm.put("dataFinal", dataFinal);
        parm.putAll(getParametrosRodapeWithEmpresa());

        return parm;
    }

    /**
     * Maps a choice to an ORDER BY prefix with a trailing comma and space, so it can sit in front
     * of further sort columns. For example, "USUARIO" gives "u.nome, " and an unknown choice gives
     * "", which adds no column. A null tipo throws NullPointerException, as does any switch on a
     * null String.
     */
    private String getOrder(final String tipo) {
        switch (tipo) {
            case "PRODUTO":
                return "p.descricao, ";
            case "CODIGOINTERNO":
                return "p.codigointerno, ";
            case "DATA_MOVIMENTACAO":
                return "m.datamovimentacao, ";
            case "TIPO":
                return "m.tipomovimento, ";
            case "USUARIO":
                return "u.nome, ";
            case "CLIENTEFORNECEDOR":
                return "m.clientefornecedor_id, ";
            case "DEPARTAMENTO":
                return "departamento.descricao, ";
            case "SUBDEPARTAMENTO":
                return "subdepartamento.descricao, ";
            default:
                return "";
        }
    }

    /**
     * The default and "VENDA" cases both return false, so the result tells apart only "COMPRA". A
     * null tipo throws NullPointerException.
     */
    private Boolean getValor(final String tipo) {
        switch (tipo) {
            case "COMPRA":
                return true;
            case "VENDA":
                return false;
            default:
                return false;
        }
    }
}
