/*
 * Generates promissory notes for one account or a list of accounts payable/receivable, choosing an
 * A4, 80 mm or 58 mm layout from the printer type. execute first records a history entry on each
 * targeted account and saves it. It then applies the company's promissory print settings when
 * automatic printing is on, and finally generates the report. getParametros builds the account-id
 * parameter as a comma-separated list.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowNotaPromissoriaCommand extends VelvonorReportCommand {

	private List<ContaPagarReceber> contas = null;
	private ContaPagarReceber conta = null;
	/**
	 * Copied into the inherited automatic-print flag at the start of execute; every constructor
	 * assigns it from its primitive argument.
	 */
	private Boolean imprimir = false;
	private TipoImpressoraEnum tipoImp;

	/**
	 * Sets both the list and the single account. execute then writes history only for conta, while
	 * getParametros prints the ids from contas whenever that list is non-empty.
	 */
	public ShowNotaPromissoriaCommand(List<ContaPagarReceber> contas, ContaPagarReceber conta, boolean imprimir, TipoImpressoraEnum tipoImp) {
		this.conta = conta;

		this.contas = contas;
		this.imprimir = imprimir;
		this.tipoImp = tipoImp;
	}

	public ShowNotaPromissoriaCommand(List<ContaPagarReceber> conta, boolean imprimir, TipoImpressoraEnum tipoImp) {
		this.contas = conta;
		this.imprimir = imprimir;
		this.tipoImp = tipoImp;
	}

	public ShowNotaPromissoriaCommand(ContaPagarReceber conta, boolean imprimir, TipoImpressoraEnum tipoImp) {
		this.conta = conta;
		this.imprimir = imprimir;
		this.tipoImp = tipoImp;
	}

	@Override 
	public Object execute(ExecutionEvent event) throws ExecutionException {
		setImprimirAutomaticamente(imprimir);
		// History is recorded and saved before the report is generated, so every run adds another
		// PROMISSORIA_GERADA entry even if the report later finds nothing.
		verificarHistoricoConta();
		if(isImprimirAutomaticamente()){
			setImpressoraPersonalizada(true);				
			setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberComprovantePromissoria());
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoPromissoria() != null){
				setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoPromissoria());
			}
		}

		// A4 sheet types use the compiled report. The 80 mm type, and every other type through the
		// 58 mm layout, is built from jrxml with the company's left margin for promissory notes.
		if(TipoImpressoraEnum.isFolhaA4(tipoImp)){
			gerarRelatorio(RelatoriosEnum.PROMISSORIA_CONTAS.getCaminhoRelatorio(), "Não foi encontrado nenhuma promissória com os dados informados.");
		}else if(tipoImp.equals(TipoImpressoraEnum.IMPRESSAO_80MM))
			gerarRelatorioJrxml(RelatoriosEnum.PROMISSORIA_CONTAS_80MM.getCaminhoRelatorio(), "Não foi encontrado nenhuma promissória com os dados informados.",ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftPromissoria(),null);
		else{
			gerarRelatorioJrxml(RelatoriosEnum.PROMISSORIA_CONTAS_58MM.getCaminhoRelatorio(), "Não foi encontrado nenhuma promissória com os dados informados.",ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftPromissoria(),null);
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = Maps.newHashMap();		
		String ids = "";
		param.put("mostrarNomeFantasia", PreferenciaHelper.getPreferenciaEmpresaLogada().isMostrarNomeFantasiaPromissoria());

		if(contas != null && !contas.isEmpty()) {
			for (ContaPagarReceber conta : contas) {
				// ids is compared by reference with the starting empty literal, so the first pass
				// stores the id alone and later passes append ", " and the id; ids 5 and 7 give
				// "5, 7".
				ids = (ids != "" ? ids + ", " + conta.getId() : conta.getId()).toString();
			}
			param.put("CONTAPAGARRECEBER_ID", ids);

		} else if(conta != null) {
			param.put("CONTAPAGARRECEBER_ID", conta.getId().toString());
		}

		return param;
	}

	private void verificarHistoricoConta(){
		if(conta != null){
			setHistoricoConta(conta);
		}else if(contas != null && !contas.isEmpty()){
			for (ContaPagarReceber conta : contas) {
				setHistoricoConta(conta);
			}
		}
	}

	/**
	 * Null entries are skipped. Each account gets a history entry whose description includes its
	 * document number, and the account is saved at once through a new view model.
	 */
	private void setHistoricoConta(ContaPagarReceber conta){
		if(conta == null)
			return;

		HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.PROMISSORIA_GERADA);
		historico.setDescricao("Promissória gerada Nº"+conta.getNumeroDocumento()+" referente a provisão da conta");
		conta.addHistorico(historico);
		new ContaPagarReceberViewModel().salvar(conta);
	}

}
