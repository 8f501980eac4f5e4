/*
 * Prints an advance-payment receipt for a gourmet account payment, in either the 80mm or the 58mm
 * roll layout. execute first reads the logged-in company's print parameters to decide whether to
 * send output to a configured printer group. It then picks the layout from the printer type given
 * to the constructor. The getParametros hook supplies only the payment id.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowComprovanteAdiantamentoContaGourmet extends VelvonorReportCommand {

	private FormaPagamentoContaGourmet pgto;
	private TipoImpressoraEnum impressora;

	public ShowComprovanteAdiantamentoContaGourmet(FormaPagamentoContaGourmet pgto, TipoImpressoraEnum impressora) {
		this.pgto = pgto;
		this.impressora = impressora;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Redirecting to a custom printer group needs both the auto-print flag and a
			// configured group. If the group is null, the default printer stays in place even when
			// auto-print is on.
			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
					.isImprimirAutomaticamenteComprovanteAdiantamentoContaGourmet()
					&& ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.getGrupoComprovanteAdiantamentoContaGourmet() != null) {
				setImpressoraPersonalizada(true);
				setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
						.getGrupoComprovanteAdiantamentoContaGourmet());
			}

			// impressora must be non-null here. Every type other than IMPRESSAO_80MM, A4 included,
			// falls to the 58mm layout.
			if (impressora.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				this.gerarRelatorioJrxml(RelatoriosEnum.COMPROVANTE_ADIANTAMENTO_80MM,
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
								.getMargemLeftComprovanteAdiantamentoContaGourmet(),
						null);
			} else {
				this.gerarRelatorioJrxml(RelatoriosEnum.COMPROVANTE_ADIANTAMENTO_58MM,
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
								.getMargemLeftComprovanteAdiantamentoContaGourmet(),
						null);
			}
			return null;
		} catch (Exception e) {
			// Any exception from the parameter lookups or from report generation is logged by its
			// message only and then swallowed, so the caller gets null just as on success.
			log.error(e.getMessage());
			return null;
		}
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		// pgto must be non-null when the parameters are built, and the report receives only its
		// id, under the key "pgto".
		parametros.put("pgto", pgto.getId());
		return parametros;
	}
}
