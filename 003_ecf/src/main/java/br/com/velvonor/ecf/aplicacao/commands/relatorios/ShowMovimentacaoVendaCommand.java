/*
 * Collects a date range, payment methods, caixa and usuario from a dialog and generates the
 * sales-movement report for the logged company. execute copies the dialog values into fields
 * before generation, and getParametros reads those fields and the dialog. getForma renders the
 * payment methods as a quoted, comma-separated string.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.dialogs.RelatorioMovimentacaoVendaDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowMovimentacaoVendaCommand extends VelvonorReportCommand {
    private Date dataInicial;
    private Date dataFinal;
    private List<FormaPagamentoEnum> list;
    private RelatorioMovimentacaoVendaDialog dialogRelatorio;


    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        dialogRelatorio = new RelatorioMovimentacaoVendaDialog();
        if ((dialogRelatorio.open() == Window.OK)) {
            // The values are copied before gerarRelatorio because getParametros reads these
            // fields, not the dialog, for dates and payment methods.
            this.dataInicial = dialogRelatorio.getDataInicial();
            this.dataFinal = dialogRelatorio.getDataFinal();
            this.list = dialogRelatorio.getListaM();
            gerarRelatorio(Relatorios.MOVIMENTACAO_VENDA, "Não foi encontrado nenhuma movimentação com os dados informados.");
        }
        return null;
    }

    /**
     * Builds a quoted list from each value's string form. For example, two values A and B give
     * "'A','B'" and an empty list gives "". A null list throws NullPointerException in the loop.
     */
    public String getForma(List<FormaPagamentoEnum> list) {
        String result = "";

        for (FormaPagamentoEnum formaPagamentoEnum : list) {
            if (!result.isEmpty()) {
                result = result + ",";
            }
            result = result + "'" + formaPagamentoEnum + "'";
        }
        return result;
    }

    @Override
    protected Map<String, Object> getParametros() {
        Map<String, Object> parametros = new HashMap<>();
        // EMPRESA and empresaId below both get the logged company's id under two different keys.
        parametros.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
        parametros.put("DATAINICIAL", dataInicial);
        // A missing end date defaults to the moment the parameters are built.
        parametros.put("DATAFINAL", dataFinal == null ? new Date() : dataFinal);
        parametros.put("FORMA", getForma(list));
        parametros.put("empresaRodape", new StringBuilder().append(EmpresaHelper.getEmpresaLogada().getRazaoSocial()).append(" - ").append(EmpresaHelper.getEmpresaLogada().getCnpjFormatado()).toString());
        parametros.put("IMAGEM", ImageHelper.getImagemLogo());
        parametros.put("empresaId", EmpresaHelper.getEmpresaLogada().getId());

        // CAIXA and USUARIO are always present. They hold null when nothing was chosen and the
        // selected entity's id otherwise.
        if (dialogRelatorio.getCaixa() == null) {
            parametros.put("CAIXA", null);
        } else {
            parametros.put("CAIXA", dialogRelatorio.getCaixa().getId());
        }
        if (dialogRelatorio.getUsuario() == null) {
            parametros.put("USUARIO", null);
        } else {
            parametros.put("USUARIO", dialogRelatorio.getUsuario().getId());
        }
        return parametros;
    }
}
