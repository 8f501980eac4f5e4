/*
 * Prints the checklist report for one service order. execute can first route the job to the
 * logged-in company's service-order print group, then asks the base class to generate the report.
 * Generation calls getParametros, which builds the parameters from the order given to the
 * constructor.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowRelatorioOrdemServicoChecklistProdutoServicoCommand extends VelvonorReportCommand {
	private OrdemServico ordemServico;
	
	public ShowRelatorioOrdemServicoChecklistProdutoServicoCommand(final OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A custom printer is chosen only when automatic printing is on and a print group is
		// configured; otherwise the base class keeps its default printer.
		if(isImprimirAutomaticamente() && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoOrdemServico() != null) {
			setImpressoraPersonalizada(true);
			setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoOrdemServico());
		}
		
		gerarRelatorio(Relatorios.CHECKLIST_ORDEM_SERVICO_PRODUTO_SERVICO, "Não foi encontrado nenhuma ordem de serviço com os dados informados.");
		return null;
	}
	
	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", ordemServico.getId());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("SUBREPORT_DIR", reportsPath());
		
		return param;
	}
}
