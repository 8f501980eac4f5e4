/*
 * Prints the consumption check for one gourmet account. execute loads the gourmet parameters,
 * copies their auto-print setting into inherited state and, when it is on, applies the configured
 * copies and print group. It then chooses one of four layouts by printer type and by the grouped
 * flag. getParametros adds the account id, the logo, the company's coupon message and whether
 * add-ons are shown grouped.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.VisualizacaoProdutosGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowRelatorioConferenciaMesaCommand extends VelvonorReportCommand {

	private ContaGourmet contaGourmet;
	/**
	 * The one-argument constructor leaves this false, so the non-grouped layouts are used unless
	 * the caller asks for grouping.
	 */
	private boolean imprimirAgrupado = false;
	private static Logger log = LoggerFactory.getLogger(ShowRelatorioExtratoCommand.class);
	
	public ShowRelatorioConferenciaMesaCommand(ContaGourmet contaGourmet) {
		super();
		this.contaGourmet = contaGourmet;
	}
	
	public ShowRelatorioConferenciaMesaCommand(ContaGourmet contaGourmet, boolean imprimirAgrupado) {
		super();
		this.contaGourmet = contaGourmet;
		this.imprimirAgrupado = imprimirAgrupado;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		String msgErro = "Não foi possível gerar a conferência de consumo";
		try {
			ParametroGourmet parametro = EmpresaHelper.getParametrosGourmetEmpresaLogada();
			// The auto-print flag is overwritten from the parameters on every run, so a value set
			// earlier on the command does not survive execute.
			setImprimirAutomaticamente(parametro.isImprimirAutomaticamenteConferenciaConta());
			if (isImprimirAutomaticamente()) {
				setImpressoraPersonalizada(true);
				setPrintNumber(parametro.getPrintNumberConferenciaConta());
				if (parametro.getGrupoImpressaoConferenciaConta() != null) {
					setGrupoImpresaPersonalizada(parametro.getGrupoImpressaoConferenciaConta());
				}
			}
			// For example, IMPRESSAO_80MM with imprimirAgrupado true gives
			// RELATORIO_CONFERENCIA_MESA_AGRUPADO_80MM, while any other printer type with
			// imprimirAgrupado false gives CONFERENCIA_MESA_58MM.
			if (parametro.getTipoImpressora().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				if(imprimirAgrupado) {
					gerarRelatorioJrxml(RelatoriosEnum.RELATORIO_CONFERENCIA_MESA_AGRUPADO_80MM.getCaminhoRelatorio(), msgErro, parametro.getMargemLeft(), null);
				}else {
					gerarRelatorioJrxml(RelatoriosEnum.CONFERENCIA_MESA_80MM.getCaminhoRelatorio(), msgErro, parametro.getMargemLeft(), null);
				}
			} else {
				if(imprimirAgrupado) {
					gerarRelatorioJrxml(RelatoriosEnum.CONFERENCIA_MESA_AGRUPADO_58MM.getCaminhoRelatorio(), msgErro, parametro.getMargemLeft(), null);
				}else {
					gerarRelatorioJrxml(RelatoriosEnum.CONFERENCIA_MESA_58MM.getCaminhoRelatorio(), msgErro, parametro.getMargemLeft(), null);
				}
				
			}
		} catch (ParametrosGourmetException e) {
			// If the parameters cannot be read, the message is logged, an error notification is
			// shown and no report is generated.
			log.error(e.getMessage());
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar o relatório", e);
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();
		param.put("id", contaGourmet.getId());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("mensagemCupom", PreferenciaHelper.getPreferenciaEmpresaLogada().getMensagemCupom());
		try {
			// adicionalAgrupado is true only when the add-on view is AGRUPADO. If the parameters
			// cannot be read, the stack trace is printed and the key is left out of the map.
			param.put("adicionalAgrupado",
					EmpresaHelper.getParametrosGourmetEmpresaLogada().getVisualizacaoAdicionais()
							.equals(VisualizacaoProdutosGourmetEnum.AGRUPADO));
		} catch (ParametrosGourmetException e) {

			e.printStackTrace();
		}

		return param;
	}
}
