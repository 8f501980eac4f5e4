/*
 * Opens the delivery dialog and, on OK, chooses among three report layouts before calling
 * gerarRelatorio with a no-results message. getParametros turns the dialog's deliverer, client,
 * dates, cash register and delivery/counter checkboxes into parameters. A chosen cash register
 * replaces the end-date filter. isDelivery collapses the two checkboxes into true, false or null
 * for the report.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosDeliveryEntregasDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowDeliveryEntregasCommand extends VelvonorReportCommand{
	
	private ParametrosDeliveryEntregasDialog dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		this.dialog = new ParametrosDeliveryEntregasDialog(ShellHelper.getActiveShell());
		 
		if(dialog.open() == Dialog.OK){
			
			// Simplified mode uses DELIVERY_ENTREGAS_SIMPLI for A4 and DELIVERY_ENTREGAS_80MM for
			// any other printer type; otherwise the full DELIVERY_ENTREGAS report runs.
			if (dialog.isRelatorioSimpli()){
				
				if (dialog.getTipoImp().equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					
					this.gerarRelatorio(Relatorios.DELIVERY_ENTREGAS_SIMPLI, "Não foi encontrado nenhuma delivery com os dados informados.");
				}else{
					this.gerarRelatorio(Relatorios.DELIVERY_ENTREGAS_80MM, "Não foi encontrado nenhuma delivery com os dados informados.");
				}
				
			}else{
				
				/*------- Chamada do relatório -------*/	
				this.gerarRelatorio(Relatorios.DELIVERY_ENTREGAS, "Não foi encontrado nenhuma delivery com os dados informados.");
			}			
		}
		return null;
	}
	
	@Override
	public Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<String, Object>();		
		
		//Objetos de pesquisa
		Entregador entregador = dialog.getEntregador();
		ClienteFornecedor cliente = dialog.getClienteFornecedor();
		
		// Both dates pass through DateHelper before use; the end date is sent only when no cash
		// register is chosen.
		Date dtFinal = DateHelper.ultimaHoras(dialog.getDataFinal());
		Date dtInicial = DateHelper.zerarHoras(dialog.getDataInicial());	
		
		param.put("isdelivery", isDelivery());
		
		if(entregador == null){
		    param.put("entregador", null);
		}else{
			param.put("entregador", entregador.getId());
		}
		
		if(cliente == null){
			param.put("cliente", null);
		}else{
			param.put("cliente", cliente.getId());
		}
		
		param.put("dataInicial", dtInicial);
		// With a cash register chosen, dataFinal is null and caixa carries its id; without one,
		// dataFinal is set and caixa is null.
		param.put("dataFinal", dialog.getCaixa() != null ? null : dtFinal); 
		param.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		param.put("caixa", dialog.getCaixa() != null ? dialog.getCaixa().getId() : null);		
		param.putAll(getParametrosRodapeWithEmpresa());		
		return param;
		
	}

	/**
	 * Delivery only gives true, counter only gives false, both give null, and neither gives false;
	 * the checks run in that order.
	 */
	private Object isDelivery() {
		if(dialog.isDelivery() && !dialog.isBalcao()) {
			return true;
		}
		
		if(dialog.isBalcao() && !dialog.isDelivery()) {
			return false;
		}
		
		if(dialog.isBalcao() && dialog.isDelivery()) {
			return null;
		}
		
		return false;
	}
}
