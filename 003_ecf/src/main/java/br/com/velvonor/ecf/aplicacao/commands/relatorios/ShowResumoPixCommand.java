/*
 * Generates a Pix summary for cash registers in two modes. When a register is given to the
 * constructor, the dialog is skipped and that register's opening and closing times are used.
 * Otherwise a dialog supplies the dates and either one register or a selection. The private
 * gerarRelatorio picks the 58mm or 80mm template, from the dialog model or from the register
 * closing parameters, and getParametros branches on whether dialog is set. A
 * ParametroFechamentoCaixaException is logged and ends the run with no report.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametroFechamentoCaixaException;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioResumoPixDialog;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowResumoPixCommand extends VelvonorReportCommand{

	/**
	 * Set only on the path without a constructor register. Whether it is null is how getParametros
	 * and gerarRelatorio tell the two modes apart.
	 */
	private ParametrosRelatorioResumoPixDialog dialog;
	private Logger log = Logger.getLogger(getClass());
	private Date dataInicial, dataFinal;
	/**
	 * When this is non-null, execute never opens the dialog.
	 */
	private Caixa caixa;
	
	public ShowResumoPixCommand() {}
	
	public ShowResumoPixCommand(Caixa caixa) {
		this.caixa = caixa;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(caixa == null){
			dialog = new ParametrosRelatorioResumoPixDialog();
			if (dialog != null && dialog.open() == Window.OK) {
				try {
					gerarRelatorio();
				} catch (ParametroFechamentoCaixaException e) {
					log.error(e.getMessage());
				}
			}
		}else{
			try {
				gerarRelatorio(); //caixa já informado no construtor, gera sem abrir o diálogo
			} catch (ParametroFechamentoCaixaException e) {
				log.error(e.getMessage());
			}
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		List<Caixa> listaCaixas = Lists.newArrayList();
		Map<String, Object> param = new HashMap<>();

		// Without a single register, the start moves to the zeroed hours of the day. The end keeps
		// the dialog time only for a register that has a closing date; otherwise it moves to the
		// last hour of the day.
		if(dialog != null){
			if(dialog.getCaixa() == null){
				this.dataInicial = DateHelper.zerarHoras(dialog.getDataInicial());
			}else{
				this.dataInicial = dialog.getDataInicial();
			}
			if(dialog.getCaixa() != null && dialog.getCaixa().getDataFechamento() != null){
				this.dataFinal = dialog.getDataFinal();
			}else{
				this.dataFinal = DateHelper.ultimaHoras(dialog.getDataFinal());
			}
		}
		if( dialog == null ){//sem diálogo: usa o caixa recebido no construtor
			listaCaixas.add(caixa);
			// The period is exactly the register's own opening-to-closing span, passed as Date
			// values with no widening to whole days.
			param.put("dataInicial", caixa.getDataAbertura());
			param.put("dataFinal", caixa.getDataFechamento());
		}else{
			// Precedence is the explicit selection, then the dialog register, then every register
			// in the period. A null list leaves listaCaixas empty, so the ids string is built from
			// no registers.
			if(dialog.getListaCaixas() != null ){
				if(dialog.getListaCaixas().isEmpty()){
					if(dialog.getCaixa()!= null){
						listaCaixas.add(dialog.getCaixa());
					}else{
						listaCaixas.addAll(new CaixaService().findAllByPeriodo(this.dataInicial, this.dataFinal));
					}
				}else{
					listaCaixas.addAll(dialog.getListaCaixas());
				}
			}
			param.put("dataInicial", dataInicial);
			param.put("dataFinal", dataFinal);
		}
		param.put("caixas", FormatterHelper.gerarStringIdElement(listaCaixas));
		// Footer text is the company name, " - ", then the formatted CNPJ. String.valueOf turns a
		// null name into the text "null".
		param.put("empresaRodape", new StringBuilder(String.valueOf(EmpresaHelper.getEmpresaLogada().getRazaoSocial()))
				.append(" - ").append(EmpresaHelper.getEmpresaLogada().getCnpjFormatado()).toString());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		// The full parameter map is logged at info level on every run.
		log.info(param.toString());
		return param;
	}
	
	private void gerarRelatorio() throws ParametroFechamentoCaixaException{
		if(dialog != null){ //usa o modelo escolhido no diálogo
			// Only 58mm and 80mm are handled; any other model produces no report.
			if(dialog.getModeloRelatorio().equals(TipoImpressoraEnum.IMPRESSAO_58MM)){
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_PIX_58MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
			}else if(dialog.getModeloRelatorio().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_PIX_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
			}
			
		}else{ // sem diálogo: usa o modelo definido nos parâmetros de fechamento de caixa
			// The model comes from the register closing parameters, looked up once per comparison.
			// The call uses the gerarRelatorioJrxml overload with an extra false argument, unlike
			// the dialog path.
			if(EmpresaHelper.getParametrosFechamentoCaixa().getModeloRelatorioResumoVendas().equals(TipoImpressoraEnum.IMPRESSAO_58MM)){
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_PIX_58MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null, false);
			}else if(EmpresaHelper.getParametrosFechamentoCaixa().getModeloRelatorioResumoVendas().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_PIX_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null, false);
			}
		}
	}
}
