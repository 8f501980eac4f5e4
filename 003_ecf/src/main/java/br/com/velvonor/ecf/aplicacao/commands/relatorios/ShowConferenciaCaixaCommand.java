/*
 * Prints the cash conference report after the user fills in a parameters dialog. The dialog
 * collects a date range, an optional cash register, an optional user and the companies. execute
 * must run first: it creates the dialog that getParametros later reads. The report is generated
 * only when the dialog closes with OK.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosConferenciaCaixaDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowConferenciaCaixaCommand extends VelvonorReportCommand {

    /**
     * Null until execute runs. getParametros dereferences it, so calling that method earlier would
     * fail.
     */
    private ParametrosConferenciaCaixaDialog dialog;

    @Override
    public Object execute(ExecutionEvent evento) throws ExecutionException {
        dialog = new ParametrosConferenciaCaixaDialog();
        if (dialog.open() == Window.OK) {
            gerarRelatorio(Relatorios.CONFERENCIA_CAIXA, "Nenhuma movimentação de caixa encontrada");
        }
        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
        Usuario usuario = dialog.getUsuario();
        Caixa c = dialog.getCaixa();
        Map<String, Object> parm = new HashMap<String, Object>();
        parm.put("DATA_INICIAL", dialog.getDataInicial());
        parm.put("DATA_FINAL", dialog.getDataFinal());
        // A missing register or user is put as an explicit null value under its key rather than
        // being left out.
        if(c != null){
        	parm.put("CAIXA_ID", c.getId());
        } else {
        	parm.put("CAIXA_ID", null);
        }
        if (usuario != null) {
            parm.put("USUARIO_ID", usuario.getId());
        } else {
            parm.put("USUARIO_ID", null);
        }        
        // The footer text is the razão social, then " - ", then the formatted CNPJ. For example,
        // "R" and "C" give "R - C".
        parm.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
        
        parm.put("imagem", ImageHelper.getImagemLogo());
        
        parm.put("empresa", dialog.getEmpresas());
        // Whether reversals are hidden follows the logged-in company's preference, not any field
        // in the dialog.
        parm.put("ocultarEstornos", PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos());
        return parm;
    }
}
