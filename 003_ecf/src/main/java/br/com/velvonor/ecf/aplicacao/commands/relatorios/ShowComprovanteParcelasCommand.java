/*
 * Prints the receipt for a group of installments in A4, 80mm or 58mm format. The constructors
 * accept a list of accounts, a single account, or both. getParametros turns whichever is present
 * into the installment group number the report filters on. Before choosing the layout, execute can
 * switch to automatic printing using the company's configured copy count and printer group.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowComprovanteParcelasCommand extends VelvonorReportCommand {

	/**
	 * Either field may stay null, depending on which constructor was used. getParametros prefers a
	 * non-empty list over the single account.
	 */
	private List<ContaPagarReceber> contas = null;
	private ContaPagarReceber conta = null;
	private Boolean imprimir = false;
	private TipoImpressoraEnum tipoImp;

	public ShowComprovanteParcelasCommand(List<ContaPagarReceber> contas, ContaPagarReceber conta, boolean imprimir,
			TipoImpressoraEnum tipoImp) {
		this.conta = conta;
		this.contas = contas;
		this.imprimir = imprimir;
		this.tipoImp = tipoImp;
	}

	public ShowComprovanteParcelasCommand(List<ContaPagarReceber> conta, boolean imprimir, TipoImpressoraEnum tipoImp) {
		this.contas = conta;
		this.imprimir = imprimir;
		this.tipoImp = tipoImp;
	}

	public ShowComprovanteParcelasCommand(ContaPagarReceber conta, boolean imprimir, TipoImpressoraEnum tipoImp) {
		this.conta = conta;
		this.imprimir = imprimir;
		this.tipoImp = tipoImp;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The constructor flag alone drives auto-print. The copy count and printer override from
		// the company's print parameters are applied only when the flag is set.
		setImprimirAutomaticamente(imprimir);
		if (isImprimirAutomaticamente()) {
			setImpressoraPersonalizada(true);
			setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
					.getPrintNumberComprovanteParcelas());
			// If no installment printer group is configured, the custom-printer flag stays on but
			// no group is set.
			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
					.getGrupoImpressaoParcelas() != null) {
				setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
						.getGrupoImpressaoParcelas());
			}
		}

		// A4 uses the plain report call with no left margin, while both roll formats pass the
		// configured installment margin. Any non-A4 type other than IMPRESSAO_80MM gets the 58mm
		// layout.
		if (TipoImpressoraEnum.isFolhaA4(tipoImp)) {
			this.gerarRelatorio(RelatoriosEnum.COMPROVANTE_PARCELAS.getCaminhoRelatorio(),
					"Não foi encontrado nenhum comprovante de parcelas com os dados informados.");
		} else if (tipoImp.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
			this.gerarRelatorioJrxml(RelatoriosEnum.COMPROVANTE_PARCELAS_80MM.getCaminhoRelatorio(),
					"Não foi encontrado nenhum comprovante de parcelas com os dados informados.",
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.getMargemLeftParcelas(),
					null);
		} else {
			this.gerarRelatorioJrxml(RelatoriosEnum.COMPROVANTE_PARCELAS_58MM.getCaminhoRelatorio(),
					"Não foi encontrado nenhum comprovante de parcelas com os dados informados.",
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.getMargemLeftParcelas(),
					null);
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = Maps.newHashMap();

		param.put("Imagem", ImageHelper.getImagemLogo());
		String ids = "";

		// Only the first account's group number is read: a list of three installments from group
		// 42 yields "42". If the list is null or empty and conta is also null, the key is left out
		// entirely.
		if (contas != null && !contas.isEmpty()) {
			ids = contas.get(0).getNumeroGrupoParcelas().toString();
			param.put("numerogrupoparcelas", ids);
		} else if (conta != null) {
			param.put("numerogrupoparcelas", conta.getNumeroGrupoParcelas().toString());
		}

		return param;
	}
}
