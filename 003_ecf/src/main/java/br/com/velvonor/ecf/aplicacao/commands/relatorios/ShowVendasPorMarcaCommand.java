/*
 * Shows the sales-by-brand parameter dialog on the active shell and, on OK, generates the
 * VENDAS_MARCA report. getParametros reads the dialog that execute stores in the field. It turns
 * the document-type checkboxes, brand and date range into report keys, then adds the common footer
 * and company entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.telas.dialogs.ParametrosVendasPorMarcaDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowVendasPorMarcaCommand extends VelvonorReportCommand {
	
	private ParametrosVendasPorMarcaDialog dialog;
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialog = new ParametrosVendasPorMarcaDialog(ShellHelper.getActiveShell());
		if(dialog.open() == Dialog.OK){
			gerarRelatorio(Relatorios.VENDAS_MARCA, "Não foi encontrado nenhuma venda com os dados informados.");
		}
		return null;
	}
	
	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();
		
		Marca marca = dialog.getMarca();
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		
		param.put("auxiliarVenda", dialog.isAuxiliarVenda());
		param.put("notaFiscal", dialog.isNotaFiscal());
		param.put("notaFiscalConsumidor", dialog.isNotaFiscalConsumidor());
		// The dialog's SAT flag is sent under the key cupomFiscal.
		param.put("cupomFiscal", dialog.isSat());
		param.put("trocaDevolucao", dialog.isTrocaDevolucao());
		
		// The marca key is always present: a null value when no brand was chosen, otherwise the
		// brand id.
		if(marca == null) {
			param.put("marca", null);
		} else {
			param.put("marca", marca.getId());
		}
		
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		
		// Merged last, so any key also returned by this helper replaces the one set above.
		param.putAll(getParametrosRodapeWithEmpresa());

		return param;

	}

}
