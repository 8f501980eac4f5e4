/*
 * Prints a cash supply (suprimento) receipt for one cash movement. The 80mm or 58mm layout is
 * chosen from the same printer-type setting that the withdrawal receipt uses. The movement is
 * wrapped in a one-element list as the report's data source, and getParametros returns null, so no
 * extra parameters are supplied.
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

public class ShowComprovanteSuprimentoCommand extends VelvonorReportCommand {
	
    private MovimentacaoCaixa movimentacaoCaixa;
    
    public ShowComprovanteSuprimentoCommand(MovimentacaoCaixa movimentacaoCaixa) {
		this.movimentacaoCaixa = movimentacaoCaixa;
	}
    
    @Override
    public Object execute(ExecutionEvent ev) throws ExecutionException {
    	// Any type other than IMPRESSAO_80MM gets the 58mm layout. The left margin is read from
    	// the withdrawal receipt setting, so both receipt kinds share one margin.
    	if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioSangriasSuprimentosCaixa().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
    		this.gerarRelatorioJrxml(RelatoriosEnum.COMPROVANTE_SUPRIMENTO_IMPFIS, "Não foi encontrado nenhum resultado com os dados informados.",
    				ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftComprovanteSangria(), Arrays.asList(this.movimentacaoCaixa));
    	}else {
    		this.gerarRelatorioJrxml(RelatoriosEnum.COMPROVANTE_SUPRIMENTO_58_IMPFIS, "Não foi encontrado nenhum resultado com os dados informados.",
    				ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftComprovanteSangria(), Arrays.asList(this.movimentacaoCaixa));
    	}
        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
        return null;
    }
}
