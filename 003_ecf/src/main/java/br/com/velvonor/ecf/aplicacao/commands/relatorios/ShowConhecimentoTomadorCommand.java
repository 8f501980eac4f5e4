/*
 * Opens a parameters dialog and generates the CONHECIMENTO_TOMADOR report only when the dialog
 * closes with OK. getParametros reads the dialog kept in the field, so it relies on execute having
 * created and opened it first. The parameter map turns the chosen payer type into a type code plus
 * a title, then adds the period and the footer values with the company.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioConhecimentoTomadorDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowConhecimentoTomadorCommand extends VelvonorReportCommand {

	private ParametrosRelatorioConhecimentoTomadorDialog dialog;
	
	public Object execute(ExecutionEvent event) throws ExecutionException {

		dialog = new ParametrosRelatorioConhecimentoTomadorDialog();
		
		if( dialog.open() == Window.OK) {
			
			gerarRelatorio(Relatorios.CONHECIMENTO_TOMADOR,"Não foi encontrado nenhum resultado com os dados informados.");
		}
		
		
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		
		ClienteFornecedor clifor = dialog.getCliente();
		Integer tipoTomador = dialog.getTipoTomador();
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		
		boolean todosTomadores = false;
		
		// Without a payer type no map is built: the user gets an error notification and null is
		// returned instead of parameters.
		if(tipoTomador == null) {
			
			NotifierHelper.notifyErro("Ocorreu um erro","Informe um tipo de tomador");
		
			return null;
		
		} else {
		
			Map<String, Object> map = new HashMap<String,Object>();
			
			// With no client selected, a null id is stored, so the tomador key is still present in
			// the map.
			if(clifor == null){
				
				map.put("tomador", null);
				
			} else { 
				
				map.put("tomador", clifor.getId());
			
			}
			
			if(tipoTomador == 0){
				
				map.put("tipoTomador", tipoTomador);
				map.put("title", " Remetente");
				
			}else if(tipoTomador == 1){
			
				map.put("tipoTomador", tipoTomador);
				map.put("title", " Expedidor");
				
			} else if(tipoTomador == 2){
				
				map.put("tipoTomador", tipoTomador);
				map.put("title", " Recebedor");
				
			}else if(tipoTomador == 3){
				
				map.put("tipoTomador", tipoTomador);
				map.put("title", " Destinatário");
				
				
			}else if(tipoTomador == 4){
				
				map.put("tipoTomador", tipoTomador);
				map.put("title", " Outros");
				
			}else if(tipoTomador == 5){
				
				tipoTomador = null;
				map.put("tipoTomador", tipoTomador);
				map.put("title", " Tomador");
				todosTomadores = true;
			}
			
			map.put("todosTomadores", todosTomadores);
			
			map.put("dataInicial",dtInicial);
			map.put("dataFinal",dtFinal);
			
			map.putAll(getParametrosRodapeWithEmpresa());

			return map;
		}
		
	}
	
}
