/*
 * Prints the RPS for one service invoice given at construction. It uses the unit service insertion
 * template when the logged company's preference enables it, and the standard template otherwise;
 * both show a no-RPS message on an empty result. getParametros passes only the invoice id and the
 * logo.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowRpsCommand extends VelvonorReportCommand {

    private NotaFiscalServico notafiscal;

    public ShowRpsCommand(NotaFiscalServico notafiscal) {
        this.notafiscal = notafiscal;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
    	if( PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()){
    		gerarRelatorio(Relatorios.RPS_UNITARIA, "Nenhuma RPS foi encontrada");
    	}else{
    		gerarRelatorio(Relatorios.RPS, "Nenhuma RPS foi encontrada");
    		
    	}
        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
        Map<String, Object> parametros = new HashMap<>();
        // getId is called on the invoice from the constructor, so a null invoice fails here.
        parametros.put("id", notafiscal.getId());
        parametros.put("imagem", ImageHelper.getImagemLogo());
        return parametros;
    }
}
