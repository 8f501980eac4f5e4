/*
 * Prints or shows a quote (orçamento) in detailed or standard form, with the standard form in an
 * A4, 58 mm or 80 mm layout. execute may first apply the company's quote print settings, then
 * dispatches on isDetalhado. exportarRelatorioParaArquivo instead builds the detailed report
 * straight to a file. getParametros supplies the quote id, the logo and the product-information
 * flag.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowOrcamentoCommand extends VelvonorReportCommand {

	private Orcamento orcamento;
	private TipoImpressoraEnum impressora;
	private boolean isDetalhado;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The automatic-print flag is inherited and never set in this class, so a caller must set
		// it before execute for the print number and print group to apply.
		if(isImprimirAutomaticamente()){
			setImpressoraPersonalizada(true);				
			setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberOrcamento());
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoOrcamento() != null){
				setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoOrcamento());
			}
		}
		// The detailed layout ignores the printer type.
		if(isDetalhado)
			gerarOrcamentoDetalhado();
		else
			gerarOrcamento();

		return null;
	}

	public ShowOrcamentoCommand(Orcamento orcamento, TipoImpressoraEnum impressora, boolean isDetalhado){
		this.orcamento = orcamento;
		this.impressora = impressora;
		this.isDetalhado = isDetalhado;
	}

	private void gerarOrcamento(){
		// A4 uses the compiled report and 58 mm uses jrxml with the quote left margin. Every other
		// printer type, 80 mm included, falls to the 80 mm jrxml layout.
		if(impressora.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
			gerarRelatorio(Relatorios.ORCAMENTO);
		}else if(impressora.equals(TipoImpressoraEnum.IMPRESSAO_58MM))
			gerarRelatorioJrxml(Relatorios.ORCAMENTO_58MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().
					getMargemLeftOrcamento(),null);
		else
			gerarRelatorioJrxml(Relatorios.ORCAMENTO_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().
					getMargemLeftOrcamento(),null);

	}

	private void gerarOrcamentoDetalhado(){
		gerarRelatorio(Relatorios.ORCAMENTO_DETALHADO);
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", orcamento.getId());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("informacoesAdicionais", EmpresaHelper.getParametroOrcamento().isMostrarInformacaoProduto());
		return param;
	}

	public File exportarRelatorioParaArquivo() {
			// Always exports the detailed layout, whatever isDetalhado and the printer type are,
			// and names the file after the quote number, for example "ORÇAMENTO No. 12".
			JasperPrint orcamentoPrint = JasperReportsGenerator.generateReport(Relatorios.ORCAMENTO_DETALHADO, getParametros());
			return JasperReportsGenerator.exportarRelatorioParaArquivo(orcamentoPrint, "ORÇAMENTO No. "+orcamento.getNumeroOrcamento().toString());
		}
}
