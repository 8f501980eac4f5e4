/*
 * Prints the employee vale given to the constructor. execute always prints the A4 layout. Calling
 * gerarValeFuncionario with false prints the 80 mm jrxml layout, using the getMargemLeftValeCompra
 * margin from the logged company's print parameters. Either way, the parameters are only the
 * logged company id and the vale id.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowValeFuncionarioCommand extends VelvonorReportCommand {

	/**
	 * Must be non-null before getParametros runs, because its id is read there.
	 */
	private Vale vale = null;

	public ShowValeFuncionarioCommand(Vale vale) {
		this.vale = vale;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarValeFuncionario(true);
		return null;
	}
	
	/**
	 * true selects the A4 report; false selects the 80 mm jrxml with the configured left margin.
	 */
	public void gerarValeFuncionario(boolean folhaA4) {
		if (folhaA4) {
			gerarRelatorio(Relatorios.RELATORIO_VALE_FUNCIONARIO);
		} else {
			gerarRelatorioJrxml(Relatorios.RELATORIO_VALE_FUNCIONARIO_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftValeCompra(), null);
		}
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();

		param.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
		param.put("CODIGOVALE", vale.getId());
		return param;
	}

}
