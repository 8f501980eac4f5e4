/*
 * Prints a cash withdrawal (sangria) receipt for one cash movement. The 80mm or 58mm layout is
 * chosen from the printer type configured for withdrawal and supply reports. The movement is
 * wrapped in a one-element list that serves as the report's data source, and getParametros returns
 * null.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowComprovanteSangriaCommand extends VelvonorReportCommand {
	
    private MovimentacaoCaixa movimentacaoCaixa;
    
    public ShowComprovanteSangriaCommand(MovimentacaoCaixa movimentacaoCaixa) {
		this.movimentacaoCaixa = movimentacaoCaixa;
	}
    
    @Override
    public Object execute(ExecutionEvent ev) throws ExecutionException {
    	// Any type other than IMPRESSAO_80MM, A4 included, gets the 58mm layout. The left margin
    	// comes from the withdrawal receipt setting.
    	if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioSangriasSuprimentosCaixa().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
    		this.gerarRelatorioJrxml(RelatoriosEnum.COMPROVANTE_SANGRIA_IMPFIS, "Não foi encontrado nenhum resultado com os dados informados.",
    				ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftComprovanteSangria(), Arrays.asList(this.movimentacaoCaixa));
        }else {
        	this.gerarRelatorioJrxml(RelatoriosEnum.COMPROVANTE_SANGRIA_58_IMPFIS, "Não foi encontrado nenhum resultado com os dados informados.",
    				ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftComprovanteSangria(), Arrays.asList(this.movimentacaoCaixa));
        }
        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
        // No parameter map is supplied, so the report relies only on the movement row passed in
        // execute.
        return null;
    }
}
