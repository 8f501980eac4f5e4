/*
 * Reprints a budget (orçamento), either one passed to the constructor or one whose id arrives as a
 * command parameter. Model and printer type choose the output. An A4 budget is printed through
 * gerarRelatorio as a pre-budget or a normal budget. A 58mm or 80mm budget is printed through
 * gerarRelatorioJrxml with the company's left margin for budgets. getParametros supplies the id,
 * logo and product-info flag, and exportarRelatorioParaArquivo writes the normal budget layout to
 * a file.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrcamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowReimpressaoOrcamentoCommand extends VelvonorReportCommand {

	/**
	 * Only filled in execute when no Orcamento was given; getParametros then uses it as the report
	 * id.
	 */
	private Long id;
	private Orcamento orcamento;
	/**
	 * These defaults remain when the no-argument constructor is used, giving the PADRAO model on
	 * A4.
	 */
	private ModeloOrcamentoEnum modeloOrcamento = ModeloOrcamentoEnum.PADRAO;
	private TipoImpressoraEnum tipoImpressora = TipoImpressoraEnum.IMPRESSAO_A4;

	public ShowReimpressaoOrcamentoCommand(Orcamento orcamento, TipoImpressoraEnum tipoImpressora, ModeloOrcamentoEnum modeloOrcamento) {
		this.orcamento = orcamento;
		this.tipoImpressora = tipoImpressora;
		this.modeloOrcamento = modeloOrcamento;
	}

	public ShowReimpressaoOrcamentoCommand() {

	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		if (orcamento == null) {
			// Long.parseLong throws NumberFormatException if the parameter is absent or not
			// numeric, so the event must carry a numeric id.
			id = Long.parseLong(event.getParameter("br.com.velvonor.ecf.commandParameterId"));
		}

		// Any model other than BOBINA may use A4; the BOBINA branch below chooses only between the
		// two roll widths.
		if (!modeloOrcamento.equals(ModeloOrcamentoEnum.BOBINA)) {

			// tipoImpressora falls back to A4 when the no-argument constructor is used.
			if(tipoImpressora.equals(TipoImpressoraEnum.IMPRESSAO_A4)){

				// Only PRE_ORCAMENTO gets its own A4 layout; every other non-BOBINA model prints
				// the standard budget.
				if (ModeloOrcamentoEnum.PRE_ORCAMENTO.equals(modeloOrcamento)) {
					gerarRelatorio(Relatorios.PRE_ORCAMENTO, "Nenhum pré orçamento encontrado");
				} else {
					gerarRelatorio(Relatorios.ORCAMENTO, "Nenhum orçamento encontrado");
				}

			} else if(tipoImpressora.equals(TipoImpressoraEnum.IMPRESSAO_58MM)){
				gerarRelatorioJrxml(Relatorios.ORCAMENTO_58MM, "Nenhum orçamento encontrado", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftOrcamento(), null);
			} else {
				// Any printer type that is neither A4 nor 58mm falls through to the 80mm layout.
				gerarRelatorioJrxml(Relatorios.ORCAMENTO_80MM, "Nenhum orçamento encontrado", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftOrcamento(), null);
			}

		} else {

			// For BOBINA, A4 is not considered: every type other than 58mm, A4 included, prints at
			// 80mm.
			if(tipoImpressora.equals(TipoImpressoraEnum.IMPRESSAO_58MM)){
				gerarRelatorioJrxml(Relatorios.ORCAMENTO_58MM, "Nenhum orçamento encontrado", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftOrcamento(), null);
			} else {
				gerarRelatorioJrxml(Relatorios.ORCAMENTO_80MM, "Nenhum orçamento encontrado", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftOrcamento(), null);
			}
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {

		Map<String, Object> parametros = new HashMap<String, Object>();

		// The two branches differ only in where the id comes from; imagem and
		// informacoesAdicionais are the same either way.
		if (orcamento == null) {
			parametros.put("id", id);
			parametros.put("imagem", ImageHelper.getImagemLogo());
			parametros.put("informacoesAdicionais", EmpresaHelper.getParametroOrcamento().isMostrarInformacaoProduto());
		} else {
			parametros.put("id", orcamento.getId());
			parametros.put("imagem", ImageHelper.getImagemLogo());
			parametros.put("informacoesAdicionais", EmpresaHelper.getParametroOrcamento().isMostrarInformacaoProduto());
		}

		return parametros;
	}

	/**
	 * Always uses the ORCAMENTO layout whatever the model or printer type. The file name is
	 * "ORÇAMENTO No. " followed by the budget number. It dereferences orcamento, so it needs the
	 * constructor that receives an Orcamento.
	 */
	public File exportarRelatorioParaArquivo() {
		JasperPrint orcamentoPrint = JasperReportsGenerator.generateReport(Relatorios.ORCAMENTO, getParametros());
		return JasperReportsGenerator.exportarRelatorioParaArquivo(orcamentoPrint,
				new StringBuilder("ORÇAMENTO No. ").append(orcamento.getNumeroOrcamento().toString()).toString());
	}
}
