/*
 * Generates the services summary report in 80 mm or 55 mm width from a dialog's model, period and
 * selected registers. execute also turns on automatic printing according to the company's print
 * parameters before generating. getParametros hands the report its dates as quoted text literals
 * rather than as Date objects.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioResumoDeServicoDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowResumoDeServicosCommand extends VelvonorReportCommand {

	private ParametrosRelatorioResumoDeServicoDialog prrc;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		prrc = new ParametrosRelatorioResumoDeServicoDialog(ShellHelper.getActiveShell());
		if (prrc.open() == Window.OK) {
			// The flag is set before generation, so the same print parameter that controls
			// cash-movement reports also decides here whether the report prints without a preview
			// step.
			setImprimirAutomaticamente(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
					.isImprimirAutomaticamenteRelatorioMovCaixa());
			// Every model other than 80 mm, A4 included, goes to the 55 mm layout.
			if (prrc.getModelo().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_SERVICOS_80MM,
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
								.getMargemLeftRelatorioResumoCaixa(), null);
			} else {
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_SERVICOS_55MM,
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
								.getMargemLeftRelatorioResumoCaixa(), null);
			}
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametro = new HashMap<String, Object>();
		parametro.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
		parametro.put("imagem", ImageHelper.getImagemLogo());
		if(prrc.getCaixa() == null){
			// Each date is formatted as yyyy-MM-dd HH:mm:ss and wrapped in single quotes, so the
			// report gets a ready-made SQL-style literal. Without a register, the start date first
			// goes through DateHelper.zerarHoras.
			parametro.put("DATA_INICIAL", "'" + FormatterHelper.formatDataMask(DateHelper.zerarHoras(prrc.getDataInicial()), "yyyy-MM-dd HH:mm:ss")+"'" );
		}else{
			parametro.put("DATA_INICIAL","'" +  FormatterHelper.formatDataMask(prrc.getDataInicial(), "yyyy-MM-dd HH:mm:ss") +"'");
		}
		
		// Only a picked register that is already closed keeps the end date as given. Otherwise the
		// end goes through ultimaHoras.
		if(prrc.getCaixa() != null && prrc.getCaixa().getDataFechamento() !=null){
			parametro.put("DATA_FINAL", "'" + FormatterHelper.formatDataMask(prrc.getDataFinal(), "yyyy-MM-dd HH:mm:ss") + "'");
		}else{
			parametro.put("DATA_FINAL", "'" +  FormatterHelper.formatDataMask(DateHelper.ultimaHoras(prrc.getDataFinal()),"yyyy-MM-dd HH:mm:ss") + "'");
		}
		// Unlike the other summaries, the selected list is passed as given, with no fallback to
		// the single register or to a search by period.
		parametro.put("listaCaixas", FormatterHelper.gerarStringIdElement(prrc.getListaCaixasSelecionados()));
		return parametro;
	}

}
