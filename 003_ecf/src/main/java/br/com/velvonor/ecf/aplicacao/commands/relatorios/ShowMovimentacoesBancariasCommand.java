/*
 * Collects bank-movement filters from a dialog and generates the bank-movements report for the
 * logged company. execute copies each dialog value into a field before generating, and
 * getParametros reads only those fields. Running getParametros before execute leaves every filter
 * null or false.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosMovimentacoesBancariasDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowMovimentacoesBancariasCommand extends VelvonorReportCommand {
    private Date dtInicial;
    private Date dtFinal;
    private Long conta;
    private String tipo;
    private String origem;
    /**
     * Goes into the report under USUARIO as a boolean flag, not as a user id.
     */
    private boolean mostrarUsuario;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ParametrosMovimentacoesBancariasDialog dialog = new ParametrosMovimentacoesBancariasDialog();
        if ((dialog.open() == Window.OK)) {
            // "A" means all types, so tipo is set to null and no type filter applies.
            this.tipo = dialog.getTipo().equals("A") ? null : dialog.getTipo();
            this.dtInicial = dialog.getDataInicial();
            this.dtFinal = dialog.getDataFinal();
            // The dialog must return a conta, since its id is read without a null check.
            this.conta = dialog.getConta().getId();
            this.origem = dialog.getOrigem();
            this.mostrarUsuario = dialog.isMostrarUsuario();
            gerarRelatorio(Relatorios.MOVIMENTACOES_BANCARIAS);
        }
        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
        Map<String, Object> parametros = new HashMap<>();

        parametros.put("DATAINICIAL", dtInicial);
        parametros.put("DATAFINAL", dtFinal);
        parametros.put("CONTA", conta);
        parametros.put("TIPO", tipo);
        parametros.put("ORIGEM", origem);
        parametros.put("USUARIO", mostrarUsuario);

        // The company, footer text, logo and the option to hide reversals come from the logged
        // company and its preferences at build time, not from the dialog.
        parametros.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
        parametros.put("empresaRodape", new StringBuilder().append(EmpresaHelper.getEmpresaLogada().getRazaoSocial()).append(" - ").append(EmpresaHelper.getEmpresaLogada().getCnpjFormatado()).toString());
        parametros.put("imagem", ImageHelper.getImagemLogo());
        parametros.put("ocultarEstornos", PreferenciaHelper.getPreferenciaEmpresaLogada().isMovBancariaOcultarEstornos());

        return parametros;
    }
}
