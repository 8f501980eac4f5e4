/*
 * Collects a date range and an optional NCM through a dialog and, on OK, generates the monophasic
 * taxation report for NFC sales. getParametros reads the dialog stored by execute, so it must run
 * after the dialog has been opened.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioTributacaoMonofasicaNFC;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowTributacaoMonofasicaNFCCommand extends VelvonorReportCommand {

	private ParametrosRelatorioTributacaoMonofasicaNFC dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosRelatorioTributacaoMonofasicaNFC();
		if(dialog.open() == Dialog.OK){
			gerarRelatorio(Relatorios.TRIBUTACAO_MONOFASICA_NFC, "Não foi encontrado nenhuma venda com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<>();
		NCM ncm = dialog.getNcm();
				
		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		
		// The NCM is sent by its number rather than by an id. When no NCM is selected, the key
		// holds null.
		if(ncm == null){
			param.put("ncm", null);
		} else {
			param.put("ncm", ncm.getNumero());
		}
		
		// The footer and company entries are merged last and overwrite any matching keys above.
		param.putAll(getParametrosRodapeWithEmpresa());
		
		return param;
	}
}
