/*
 * Builds the equipment report in a summary or detailed layout chosen in a dialog. execute opens
 * the dialog and dispatches on its report type. resumido and detalhado copy the dates and selected
 * ids into fields, and getParametros turns those fields plus the logged-in company and user into
 * report parameters. The fields are state shared between these steps, so getParametros relies on
 * one of the two having run first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioEquipamentoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioEquipamentoCommand extends VelvonorReportCommand{

	private JasperPrint jprint;
	private ParametrosRelatorioEquipamentoDialog prEqui;
	private Date dataInicial;
	private Date dataFinal;
	private Long equipamento;
	private Long cliente;
	private Map<String, Object>parametros;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		prEqui = new ParametrosRelatorioEquipamentoDialog();
		if (prEqui.open() != Dialog.OK) {
			return null;			
		}else{	
			// Type "R" selects the summary; any other value goes to the detailed report.
			// getTipoRelatorio must not be null here.
			if(prEqui.getTipoRelatorio().equals("R"))
				resumido();
			else{
				detalhado();
			}
		}
		return null;
	}
		
	public JasperPrint getJprint() {
		return jprint;
	}

	public void setJprint(JasperPrint jprint) {
		this.jprint = jprint;
	}
	
	//RELATÓRIO DETALHADO
	private void detalhado() {
		dataInicial = prEqui.getDataInicial();
		dataFinal = prEqui.getDataFinal();
		
		if(prEqui.getEquipamento() == null){
			equipamento = null;
		}else{
			// Only ids are kept; an unselected equipment or customer becomes null.
			equipamento = prEqui.getEquipamento().getId();
		}
		if(prEqui.getCliente() == null){
			cliente = null;
		}else{
			cliente = prEqui.getCliente().getId();
		}
		
		gerarRelatorio(Relatorios.RELATORIO_EQUIPAMENTO,"Não foi encontrado nenhum equipamento com os dados informados.");	
	}

	//RELATÓRIO RESUMIDO
	private void resumido() {
		// Unlike detalhado, the customer is not read here, because the summary branch of
		// getParametros never sends it.
		dataInicial = prEqui.getDataInicial();
		dataFinal = prEqui.getDataFinal();
		
		if(prEqui.getEquipamento() == null){
			equipamento = null;
		}else{
			equipamento = prEqui.getEquipamento().getId();
		}
		gerarRelatorio(Relatorios.RELATORIO_EQUIPAMENTO_RESUMIDO, "Nenhum equipamento encontrado");
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		parametros = new HashMap<String, Object>();
		parametros.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() +" - "+EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		parametros.put("usuario", UsuarioHelper.getUsuarioLogado().getId());
		parametros.put("dataInicio", dataInicial);
		parametros.put("dataTermino", dataFinal);
		// The customer id is sent only for type "D"; every other type gets just the equipment id.
		if(prEqui.getTipoRelatorio().equals("D")){
			parametros.put("idCliente", cliente);
			 parametros.put("equipamento", equipamento);
		}else{
			parametros.put("equipamento", equipamento);
		}
		return parametros;
	}

}
