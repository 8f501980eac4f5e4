/*
 * Produces the correction letter report for a CT-e, either shown through the base command or
 * exported to a file. The letter is looked up from the CT-e once, in the constructor.
 * getParametros combines the letter's id with the CT-e number, series, emission date and access
 * key.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.nfe.ConstrutorJaxbAbstract;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.CartaCorrecaoCteService;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.cce.CartaCorrecaoCte;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowCartaCorrecaoConhecimentoTransporteCommand extends VelvonorReportCommand {

	private CartaCorrecaoCte carta;
	private Cte cte;

	public ShowCartaCorrecaoConhecimentoTransporteCommand(Cte cte) {
		// The lookup happens only at construction, so a letter created later is not seen by this
		// instance.
		this.carta = new CartaCorrecaoCteService().getCartaCorrecaoFrom(cte);
		this.cte = cte;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		gerarRelatorio(Relatorios.CARTA_CORRECAO_CTE, "Ocorreu um erro ao gerar a carta de correção");
		return null;
	}

	public File exportarRelatorioParaArquivo() {
		// Calls the generator directly with the same parameters instead of the base report flow,
		// and returns the file exported under the name "Carta de correção".
		JasperPrint dactePrint = JasperReportsGenerator.generateReport(Relatorios.CARTA_CORRECAO_CTE, getParametros());
		return JasperReportsGenerator.exportarRelatorioParaArquivo(dactePrint, "Carta de correção");
	}

	@Override
	protected Map<String, Object> getParametros() {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();

			// Stays empty when getChaveAcessoSemDV returns null; otherwise it is built from that
			// value by ConstrutorJaxbAbstract.
			String chave = "";
			if (cte.getChaveAcessoSemDV() != null) {
				chave = ConstrutorJaxbAbstract.gerarChaveDeAcesso(cte.getChaveAcessoSemDV());
			}

			// parametros do Cte CC
			parametros.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			parametros.put("cte", cte.getNumero().toString());
			parametros.put("serie", cte.getSerie().toString());
			parametros.put("emissao", cte.getDataEmissao());
			parametros.put("id", carta.getId());
			parametros.put("chave", chave);

			// parametros genéricos
			parametros.put("SUBREPORT_DIR", reportsPath());

			return parametros;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
