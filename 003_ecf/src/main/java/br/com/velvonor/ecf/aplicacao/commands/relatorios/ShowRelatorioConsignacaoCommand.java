/*
 * Opens a consignment filter dialog and prints either the summary or the detailed consignment
 * report. execute turns the chosen status and grouping codes into fields. getParametros later
 * reads those fields and the same dialog to build the date range, company id, status flags,
 * optional order and footer parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioConsignacaoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioConsignacaoCommand extends VelvonorReportCommand{

	private ParametrosRelatorioConsignacaoDialog dialog;
	private String aberto;
	private String concluida;
	private String cancelada;
	private String agrupamento;
	

	@Override 
	public Object execute(ExecutionEvent event) throws ExecutionException { 
		dialog  = new ParametrosRelatorioConsignacaoDialog();
		if(dialog.open() == Window.OK){
			
			// Each status code sets only its own flag to "sim" and clears the other two, and "TD"
			// clears all three. Any other code leaves the flags as they were.
			if(dialog.getStatus().equals("CA")){
				cancelada = "sim";
				concluida = aberto = null;
			}
			else if(dialog.getStatus().equals("CL")){
				cancelada = aberto = null;
				concluida = "sim";
			}
			else if(dialog.getStatus().equals("AB")){
				cancelada = concluida = null;
				aberto = "sim";
			}
			else if(dialog.getStatus().equals("TD")){
				cancelada = aberto = concluida = null;
			}
			
			// Model "RS" selects the summary report. Any other model selects the detailed report,
			// which needs a grouping order; for example, grouping "VD" sets agrupamento to
			// "vendedor".
			if(dialog.getModelo().equals("RS")){
				gerarRelatorio(Relatorios.RELATORIO_CONSIGNACAO_RESUMIDO, "Não foi encontrado nenhuma condicional com os dados informados.");
			}
			else{
				if(dialog.getAgrupamento().equals("CL")){
					agrupamento = "cliente";
				}
				else if(dialog.getAgrupamento().equals("VD")){
					agrupamento = "vendedor";
				}
				else if(dialog.getAgrupamento().equals("NC")){
					agrupamento = "num_condicional";
				}
				gerarRelatorio(Relatorios.RELATORIO_CONSIGNACAO_DETALHADO, "Não foi encontrado nenhuma condicional com os dados informados.");					
			}
		}
		return null;
	}
	
	
	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();

		Date dtInicial = dialog.getDataInicial();
		Date dtFinal   = dialog.getDataFinal();
		
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		param.put("empresaID", EmpresaHelper.getEmpresaLogada().getId());
		
		param.put("aberta", aberto);
		param.put("concluida", concluida);
		param.put("cancelada", cancelada);			
		
		// The order parameter is sent only for model "DT". An unmatched grouping code keeps the
		// previous agrupamento, which is null on the first run.
		if(dialog.getModelo().equals("DT")){
			param.put("order", agrupamento);
		}
		
		param.putAll(getParametrosRodapeWithEmpresa());
		
		return param;
	}
		
}
