/*
 * Builds the initial-balance-per-account report for the logged-in company. execute passes the
 * report id and the empty-result message to the inherited gerarRelatorio, and getParametros
 * supplies the company id, the footer text and the logo under the keys the report reads.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;

import com.google.common.collect.Maps;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowRelatorioSaldoInicialContaCommand extends VelvonorReportCommand {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		this.gerarRelatorio(Relatorios.RELATORIO_SALDO_INICAL_CONTA, "Nenhum saldo inicial encontrado");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = Maps.newHashMap();
		param.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
		// The footer reads "razão social - formatted CNPJ". getEmpresaLogada is called again for
		// each value instead of being kept in a local.
		param.put("empresaRodape",
				EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		param.put("imagem", ImageHelper.getImagemLogo());
		return param;
	}

}
