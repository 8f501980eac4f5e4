/*
 * Generates the checklist report for the one service order given to the constructor, without any
 * dialog. When automatic printing is on and the company's print parameters name a service order
 * print group, execute switches to that custom printer group first. getParametros sends only the
 * order id and the logo.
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

public class ShowRelatorioOrdemServicoChecklistCommand extends VelvonorReportCommand {

	private OrdemServico ordemServico;
	
	public ShowRelatorioOrdemServicoChecklistCommand(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(isImprimirAutomaticamente() && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoOrdemServico() != null){
			// These settings are made before gerarRelatorio so they are already in effect when it
			// runs.
			setImpressoraPersonalizada(true);
			setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoOrdemServico());
		}
		gerarRelatorio(Relatorios.CHECKLIST_ORDEM_SERVICO, "Não foi encontrado nenhuma ordem de serviço com os dados informados.");
		return null;
	}
	
	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();
		param.put("id", ordemServico.getId());
		param.put("imagem", ImageHelper.getImagemLogo());
		return param;
	}
}
