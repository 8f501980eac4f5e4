/*
 * Generates the 80 mm account summary report for a period chosen in a dialog, printed with the
 * account-statement left margin. getParametros reads the dialog that execute stores, passing its
 * two dates unchanged together with the logged-in company id.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioResumoContasDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowResumoDeContaCommand extends VelvonorReportCommand {

	/**
	 * Package-private and set only in execute. getParametros dereferences it without a null check.
	 */
	ParametrosRelatorioResumoContasDialog prrc;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		prrc = new ParametrosRelatorioResumoContasDialog();
		if(prrc.open() == Window.OK){
			// The statement margin is used, not the cash-summary margin the other summary commands
			// use.
			gerarRelatorioJrxml(Relatorios.RESUMO_DE_CONTAS_80MM, "Não foi encontrado nenhum resultado com os dados informados.",
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftExtratoConta(), null);
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dataInicial", this.prrc.getDataInicial());
		map.put("dataFinal", this.prrc.getDataFinal());
		map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		return map;
	}

}
