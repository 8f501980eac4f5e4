/*
 * Prints the delivery receipt for one Delivery given in the constructor, without a parameter
 * dialog. execute reads the logged company's print parameters to pick the 80 mm or 58 mm jrxml
 * layout and its left margin, and passes a fixed error message for failures. getParametros sends
 * the delivery id, the product-grouping and location-display flags, the logo, the subreport
 * directory and the item count.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowDeliveryCommand extends VelvonorReportCommand {
	
	private Delivery delivery;
	
	public ShowDeliveryCommand(Delivery delivery){
		this.delivery = delivery;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		//Definindo a mensagem de erro caso o relatório não possa ser gerado(conferência de consumo)
		String msgErro = "Não foi possível gerar a conferência de consumo";	
		
		ParametroImpressao pref = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada();
		
		// Only IMPRESSAO_80MM selects the 80 mm layout; any other printer type uses the 58 mm one.
		if(pref.getTipoImpressoraDelivery().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
			//Chamada do relatório de 80mm
			gerarRelatorioJrxml(Relatorios.RELATORIO_COMPROVANTE_DELIVERY_80MM,
					msgErro,pref.getMargemLeftDelivery(),null);
		}else{
			//Chamada do relatório de 58mm
			gerarRelatorioJrxml(Relatorios.RELATORIO_COMPROVANTE_DELIVERY_58MM, 
					msgErro,pref.getMargemLeftDelivery(),null);
		}
		
		return null;
		
	}

	@Override
	protected Map<String, Object> getParametros() {
		
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("id", delivery.getId());	
		parametros.put("agrupado", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isVisualizacaoAgrupadoProdutosDelivery());
		parametros.put("imagem", ImageHelper.getImagemLogo());//parâmetro imagem de logo
		// Points the report at reportsPath() so its subreports can be located.
		parametros.put("SUBREPORT_DIR",reportsPath()); 
		parametros.put("imprimir_localizacao", PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirLocalizacaoAuxiliarDelivery());
		// Counts list entries: a delivery with 3 product entries sends 3, and a null product list
		// sends 0 instead of failing.
		parametros.put("totalItens",delivery.getProdutos()!= null ? delivery.getProdutos().size() :  0); 

		return parametros;
		
	}
	
}
