/*
 * Prints the grouped cash summary for one or more caixas. When a caixa is passed to the
 * constructor, no dialog is shown and that caixa's opening-to-closing window is reported.
 * Otherwise a dialog supplies a period and either one caixa or a list of caixas. getParametros
 * adjusts the dates, resolves the caixa list and sends it as an id string. A
 * ParametroFechamentoCaixaException during generation is logged and not rethrown.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametroFechamentoCaixaException;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioAgrupadoDialog;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioResumoAgrupadoCommand extends VelvonorReportCommand {

	/**
	 * Null whenever the caixa constructor was used; getParametros and gerarRelatorio both branch
	 * on whether it is null.
	 */
	private ParametrosRelatorioAgrupadoDialog dialog;
	private Logger log = Logger.getLogger(getClass());
	private Date dataInicial;
	private Date dataFinal;
	private Caixa caixa;

	public ShowRelatorioResumoAgrupadoCommand(){
		
	}
	
	public ShowRelatorioResumoAgrupadoCommand(Caixa caixa){
		this.caixa = caixa;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Only a command built without a caixa opens the dialog.
		if (caixa == null){
			
			dialog = new ParametrosRelatorioAgrupadoDialog();
			if (dialog != null){
				if (dialog.open() == Window.OK){
					try {
						gerarRelatorio();
					} catch (ParametroFechamentoCaixaException e) {
						log.error(e.getMessage());
					}
				}
			}
			
		} else {
			// A command built with a caixa generates at once, with no user input.
			try {
				gerarRelatorio();
			} catch (ParametroFechamentoCaixaException e) {
				log.error(e.getMessage());
			}
		}
		
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {

		List<Caixa> listaCaixas = Lists.newArrayList();

		Map<String, Object> param = new HashMap<String, Object>();
		if (dialog != null){
			// With no single caixa selected, the start date goes through DateHelper.zerarHoras;
			// with a caixa selected, the dialog's start date is used as is.
			if (dialog.getCaixa() == null){
				dataInicial = DateHelper.zerarHoras(dialog.getDataInicial());
			} else {
				dataInicial = dialog.getDataInicial();
			}
			// The end date also goes through DateHelper.ultimaHoras when the selected caixa is
			// still open, meaning it has no closing date.
			if (dialog.getCaixa() == null
					|| dialog.getCaixa().getDataFechamento() == null) {
				dataFinal = DateHelper.ultimaHoras(dialog.getDataFinal());
			} else {
				dataFinal = dialog.getDataFinal();
			}
		}
		
		// In this branch the constructor's caixa must be non-null, since its dates are read
		// directly.
		if (dialog == null){
			listaCaixas.add(caixa);
			param.put("dataInicial", caixa.getDataAbertura());
			param.put("dataFinal", caixa.getDataFechamento());
		} else {	
			// Resolution order: a non-empty dialog list wins, then a single selected caixa, then
			// every caixa CaixaService finds for the adjusted period; a null list leaves the caixa
			// list empty.
			if (dialog.getListaCaixas() != null) {			
				if (dialog.getListaCaixas().isEmpty()) {
					if (dialog.getCaixa() != null) {
						listaCaixas.add(dialog.getCaixa());
					} else {
						listaCaixas
								.addAll(new CaixaService().findAllByPeriodo(dataInicial, dataFinal));
					}
				} else {
					listaCaixas.addAll(dialog.getListaCaixas());
				}
			}
			param.put("dataInicial", dataInicial);
			param.put("dataFinal", dataFinal);
		}
		// The same id string is sent under both "caixas" and "listaCaixas".
		param.put("caixas", FormatterHelper.gerarStringIdElement(listaCaixas));
		param.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - "
				+ EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		param.put("listaCaixas", FormatterHelper.gerarStringIdElement(listaCaixas));
		param.put("ocultarEstornos", PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos());
		param.put("SUBREPORT_DIR", reportsPath());
		
		// The whole parameter map is written to the log at info level on every call.
		log.info(param.toString());
		
		return param;
	}
	
	/**
	 * Whether a dialog exists picks between the three-argument call and the call with a trailing
	 * false; the exception propagates to execute, which logs it.
	 */
	private void gerarRelatorio() throws ParametroFechamentoCaixaException {
		
		if (dialog != null){
			gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_AGRUPADO, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
		} else {
			gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_AGRUPADO, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null, false);
		}
	}
}
