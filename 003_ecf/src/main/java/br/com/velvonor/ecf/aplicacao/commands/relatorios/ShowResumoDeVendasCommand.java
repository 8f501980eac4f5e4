/*
 * Runs a sales summary report for cash registers. execute opens a parameter dialog and, once it is
 * confirmed, picks a template by printer model and by whether any register was chosen.
 * getParametros reads that same dialog through prrc, so it depends on execute having opened it
 * first. It works out the period bounds and the register list, loads the matching SQL text from
 * the classpath and passes the dates as quoted strings. The template and the SQL file are chosen
 * by the same test: no single register and an empty selection select the period variant.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioResumoDeVendas;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowResumoDeVendasCommand extends VelvonorReportCommand{

	/**
	 * Dialog from the latest execute. getParametros takes every input from it, so it is null until
	 * execute runs.
	 */
	private ParametrosRelatorioResumoDeVendas prrc;
	/**
	 * The same list is reused on every call. getParametros clears it first so that registers from
	 * an earlier run do not carry over.
	 */
	private List<Caixa> listaCaixasSelecionados = Lists.newArrayList();
	private Date dataInicial, dataFinal;
	
	public ShowResumoDeVendasCommand() {}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		prrc = new ParametrosRelatorioResumoDeVendas(ShellHelper.getActiveShell());
		if (prrc.open() == Window.OK) { // caso o usuário clique em gerar entra no if, se não nem chama o relatório
			// The report opens as a preview instead of printing directly. Its print count is taken
			// from the register movement print setting.
			setImprimirAutomaticamente(false);
			setVisualizar(true);
			setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRelatorioMovimentacaoCaixa());
			// With no single register and an empty selection, the period templates are used;
			// otherwise the per-register ones. A model other than the three tested below generates
			// nothing.
			if(prrc.getCaixa() == null && prrc.getListaCaixasSelecionados().isEmpty() ){
				if(prrc.getModelo().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
					// The thermal 80mm and 58mm layouts go through gerarRelatorioJrxml with the
					// register summary left margin. A4 uses plain gerarRelatorio.
					gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_VENDAS_80MM_PERIODO, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
				}
				if(prrc.getModelo().equals(TipoImpressoraEnum.IMPRESSAO_58MM)){
					gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_VENDAS_58MM_PERIODO, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
				}
				if(prrc.getModelo().equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					gerarRelatorio(Relatorios.RELATORIO_RESUMO_VENDAS_A4_PERIODO);
				}
			}else{
				if(prrc.getModelo().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
					gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_VENDAS_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
				}
				if(prrc.getModelo().equals(TipoImpressoraEnum.IMPRESSAO_58MM)){
					gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_VENDAS_58MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
				}
				if(prrc.getModelo().equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					gerarRelatorio(Relatorios.RELATORIO_RESUMO_VENDAS_A4);
				}
			}
		}
		return null;	
	}

	@Override
	protected Map<String, Object> getParametros() {
		// Date pattern for the DATA_INICIAL and DATA_FINAL strings built below.
		final String mascara = "yyyy-MM-dd HH:mm:ss";
		listaCaixasSelecionados.clear();
		Map<String, Object> parametro = new HashMap<>();
		try {
			// Without a single register, the period starts at the zeroed hours of the chosen day.
			// With one, the dialog's start time is kept exactly.
			if(prrc.getCaixa() == null){
				dataInicial = DateHelper.zerarHoras(prrc.getDataInicial());
			}else{
				dataInicial = prrc.getDataInicial();
			}
			// The dialog end time is kept only for a register that has a closing date. An open
			// register, or no register, pushes the end to the last hour of the day through
			// ultimaHoras.
			if(prrc.getCaixa() != null && prrc.getCaixa().getDataFechamento() != null){
				dataFinal = prrc.getDataFinal();
			}else{
				dataFinal = DateHelper.ultimaHoras(prrc.getDataFinal());
			}
			// Register precedence is the explicit selection first, then the single register, then
			// every register CaixaService finds in the period. A null selection leaves the list
			// empty.
			if (prrc.getListaCaixasSelecionados() != null) {
				if (prrc.getListaCaixasSelecionados().isEmpty()) {
					if(prrc.getCaixa() != null){
						listaCaixasSelecionados.add(prrc.getCaixa());
					}else{
						listaCaixasSelecionados.addAll(new CaixaService().findAllByPeriodo(dataInicial, dataFinal));
					}
				} else {
					listaCaixasSelecionados.addAll(prrc.getListaCaixasSelecionados());
				}
			}
			// Same test as in execute, so the SQL text matches the template that was chosen.
			if(prrc.getCaixa() == null && prrc.getListaCaixasSelecionados().isEmpty() ){
				parametro.put("sql", FileHelper.inputStreamToString(
						JasperReportsGenerator.class.getClassLoader().getResourceAsStream(
								"reports/sqls/resumoVendasPeriodo.sql"), "UTF-8"));
			}else{
				parametro.put("sql", FileHelper.inputStreamToString(
						JasperReportsGenerator.class.getClassLoader().getResourceAsStream(
								"reports/sqls/resumoVendas.sql"), "UTF-8"));
			}
			// Each date is wrapped in single quotes so it can go straight into the SQL text. A
			// null date gives a null parameter.
			parametro.put("DATA_INICIAL", dataInicial != null ? new StringBuilder("'").append(FormatterHelper.formatDataMask(dataInicial, mascara)).append("'").toString() : null);
			parametro.put("DATA_FINAL", dataFinal != null ? new StringBuilder("'").append(FormatterHelper.formatDataMask(dataFinal, mascara)).append("'").toString() : null);
			// The resolved registers are passed as the id string built by gerarStringIdElement.
			parametro.put("listaCaixas", FormatterHelper.gerarStringIdElement(listaCaixasSelecionados));
			parametro.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
			parametro.put("imagem", ImageHelper.getImagemLogo());

		} catch (IOException e) {
			// If reading the SQL resource fails, the error is logged and the partly filled map is
			// returned. The keys after the failing step are then missing.
			log.error(e.getMessage(), e);
		}
		return parametro;
	}
}
