/*
 * Opens a delivery fee dialog and, on OK, generates the delivery fee report from its jrxml. The
 * report uses the left delivery margin from the logged company's print parameters. getParametros
 * builds the query parameters from the dialog with underscore names and passes the logged company
 * id instead of the base class footer entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;
import br.com.velvonor.ecf.telas.dialogs.ParametrosTaxaEntregaDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowTaxasEntregaCommand extends VelvonorReportCommand {

	private ParametrosTaxaEntregaDialog dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosTaxaEntregaDialog();
		// The print parameters are read before the dialog opens, so they are fetched even if the
		// user then cancels.
		ParametroImpressao pref =  ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada();
		if(dialog.open() == Dialog.OK) {
			gerarRelatorioJrxml(Relatorios.TAXA_ENTREGA, "Não foi encontrado nenhum delivery com taxa de entrega com os dados informados.", pref.getMargemLeftDelivery(), null);
		}
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<>();
		
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		
		// When a caixa is chosen, the end date is replaced by null, so only the start date, the
		// company and the caixa id carry values. Without a caixa, both dates are sent.
		param.put("data_inicial", dtInicial);
		if(dialog.getCaixa() != null){
			dtFinal = null;
		}
		param.put("data_final", dtFinal);
		// The company is always the logged one, passed by id.
		param.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		param.put("caixa", dialog.getCaixa() != null ? dialog.getCaixa().getId() : null);
		
		return param;
	}
}
