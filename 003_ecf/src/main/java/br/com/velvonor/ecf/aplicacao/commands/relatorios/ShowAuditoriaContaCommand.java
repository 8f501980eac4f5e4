/*
 * Builds the account audit report for one payable or receivable account. The account comes either
 * from a parameters dialog or, through executeWithoutDialog, from an earlier call to
 * setContaPagarReceber. Either way it is kept in a field that getParametros reads to fill the
 * CONTA parameter.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.telas.dialogs.ParametrosAuditoriaContaDialog;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowAuditoriaContaCommand extends VelvonorReportCommand {
	
	private ParametrosAuditoriaContaDialog dialog;
	/**
	 * Must be set before getParametros runs, since its id is read without a null check.
	 */
	private ContaPagarReceber contaPagarReceber;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialog = new ParametrosAuditoriaContaDialog();
		
		//verifica se a dialog foi fechada ok
		if (dialog.open() == ParametrosAuditoriaContaDialog.OK){
			contaPagarReceber = dialog.getContaPagarReceber();
			
			final String mensgemPersonalizada = "Não foi encontrado nenhum histórico para a conta a pagar ou receber informada.";

			gerarRelatorio(RelatoriosEnum.AUDITORIA_CONTA, mensgemPersonalizada);
		}
		
		return null;
	}
	
	
	/**
	 * Skips the dialog, so setContaPagarReceber has to be called first.
	 */
	public void executeWithoutDialog() {
		final String mensgemPersonalizada = "Não foi encontrado nenhum histórico para a conta a pagar ou receber informada.";

		gerarRelatorio(RelatoriosEnum.AUDITORIA_CONTA, mensgemPersonalizada);
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = getParametrosRodape();
		// The account id is added on top of the footer parameters returned by getParametrosRodape.
		parametros.put("CONTA", contaPagarReceber.getId());
		return parametros;
	}


	public void setContaPagarReceber(ContaPagarReceber contaPagarReceber) {
		this.contaPagarReceber = contaPagarReceber;
	}
}
