/*
 * Shows the extract report for a CF-e receipt by building either the regular command or the
 * cancellation report command, setting its printer type and auto-print flag, and executing it.
 * Most methods read the printer type from the logged-in company's print parameters on each call.
 * The view method instead uses a cached field, which the constructor seeds from those parameters
 * and the user's format choice then overwrites. Every method logs an ExecutionException and
 * swallows it, so callers get no signal when a command fails.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.cfe;

import static br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowExtratoCumpoFiscalCancelamentoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowExtratoCumpoFiscalCommand;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.wb.swt.ResourceManager;

public class ExtratoCupomFiscal {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Only visualizarExtratoCupomFiscal reads this field. It keeps the last format chosen on this
	 * instance, so a later view with an unrecognised dialog result reuses that earlier choice.
	 */
	private TipoImpressoraEnum tipoImpressora;

	public ExtratoCupomFiscal() {
		tipoImpressora = getParametroImpressaoEmpresaLogada().getTipoImpressoraExtratoCfe();
	}
	
	public void gerarExtratoCupomFiscal(CupomFiscal cupomFiscal) {
		try {
			ShowExtratoCumpoFiscalCommand cmd = new ShowExtratoCumpoFiscalCommand(cupomFiscal);
			cmd.setTipoImpressao(getParametroImpressaoEmpresaLogada().getTipoImpressoraExtratoCfe());
			// Auto-print follows the company setting here. The view method always passes false and
			// the print methods always pass true.
			cmd.setImprimirAutomaticamente(getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteExtratoCfe());
			cmd.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao abrir o command para gerar extrato de CF-e.", e);
		}

	}
	
	public void visualizarExtratoCupomFiscal(CupomFiscal cupomFiscal) {
		
		// 1000 = Folha A4, 1001 = Cupom, 1002 = Cancelar
		int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar o Extrato de CF-e?", "Folha A4",
				 ResourceManager.getPluginImage("relatorio/report16.png"), "Cupom",
				 ResourceManager.getPluginImage("impressora/impressora16.png"), "Cancelar", null);

		// The A4 choice ignores the configured printer entirely.
		if (ret == 1000) {
			this.tipoImpressora =  TipoImpressoraEnum.IMPRESSAO_A4;
		}
		
		// For the coupon choice, a configured A4 printer is swapped for 80 mm because A4 is not a
		// coupon format. Any other configured type, such as 80 mm itself, is kept as is.
		if (ret == 1001) {
			if(getParametroImpressaoEmpresaLogada().getTipoImpressoraExtratoCfe().equals(TipoImpressoraEnum.IMPRESSAO_A4))
				tipoImpressora = TipoImpressoraEnum.IMPRESSAO_80MM;
			else
				tipoImpressora = getParametroImpressaoEmpresaLogada().getTipoImpressoraExtratoCfe();
		}
		// Any result other than 1000–1002 is not matched here, so the report opens with the field
		// unchanged.
		if (ret == 1002){
			return;
		}
		
		try {

			// A receipt whose SAT return code counts as cancelled gets the cancellation report
			// instead. The early return stops the regular report from also opening.
			if(CodigoRetornoHelper.isCanceladoSat(cupomFiscal.getCodigoRetornoSat())){
				ShowExtratoCumpoFiscalCancelamentoCommand cmd = new ShowExtratoCumpoFiscalCancelamentoCommand(cupomFiscal);
				cmd.setTipoImpressao(tipoImpressora);
				cmd.setImprimirAutomaticamente(false);
				cmd.execute(null);
				return;
			}
			
			ShowExtratoCumpoFiscalCommand cmd = new ShowExtratoCumpoFiscalCommand(cupomFiscal);
			cmd.setTipoImpressao(tipoImpressora);
			cmd.setImprimirAutomaticamente(false);
			cmd.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao abrir o command para visualização de extrato de CF-e.", e);
		}
	}
	
	public void imprimirExtratoCupomFiscal(CupomFiscal cupomFiscal) {
		try {
			ShowExtratoCumpoFiscalCommand cmd = new ShowExtratoCumpoFiscalCommand(cupomFiscal);
			cmd.setTipoImpressao(getParametroImpressaoEmpresaLogada().getTipoImpressoraExtratoCfe());
			// Prints without asking, whatever the company's auto-print setting is, but still on
			// the configured printer type.
			cmd.setImprimirAutomaticamente(true);
			cmd.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao abrir o command para impressão de extrato de CF-e.", e);
		}
	}
	
	public void gerarExtratoCupomFiscalCancelado(CupomFiscal cupomFiscal) {
		try {
			// Uses the same configured printer type and auto-print flag as
			// gerarExtratoCupomFiscal, but builds the cancellation report.
			ShowExtratoCumpoFiscalCancelamentoCommand cmd = new ShowExtratoCumpoFiscalCancelamentoCommand(cupomFiscal);
			cmd.setTipoImpressao(getParametroImpressaoEmpresaLogada().getTipoImpressoraExtratoCfe());
			cmd.setImprimirAutomaticamente(getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteExtratoCfe());
			cmd.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao abrir o command para gerar extrato de CF-e cancelado.", e);
		}

	}
	
	public void imprimirExtratoCupomFiscalCancelamento(CupomFiscal cupomFiscal) {
		try {
			ShowExtratoCumpoFiscalCancelamentoCommand cmd = new ShowExtratoCumpoFiscalCancelamentoCommand(cupomFiscal);
			cmd.setTipoImpressao(getParametroImpressaoEmpresaLogada().getTipoImpressoraExtratoCfe());
			cmd.setImprimirAutomaticamente(true);
			cmd.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao abrir o command para imprimir extrato de CF-e cancelado.", e);
		}
	}
}
