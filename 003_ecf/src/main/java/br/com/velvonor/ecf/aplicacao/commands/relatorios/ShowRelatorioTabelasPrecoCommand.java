/*
 * Opens a price-table parameter dialog and, if the user confirms, generates one of two price-table
 * reports. The company preference decides which one. getParametros reads the dialog that execute
 * left in the field, so it works only after execute has created it.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioTabelasPrecoDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioTabelasPrecoCommand extends VelvonorReportCommand{
	
	/**
	 * Set again on every execute. getParametros depends on it, so generating a report without
	 * first opening the dialog would dereference null.
	 */
	private ParametrosRelatorioTabelasPrecoDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog= new ParametrosRelatorioTabelasPrecoDialog();
		if(dialog.open() == Window.OK){
			// When the company uses price tables, the report lists prices per client; otherwise it
			// lists prices per product. Both share the same empty-result message.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()){
				this.gerarRelatorio(RelatoriosEnum.RELATORIO_TABELA_PRECOS_CLIENTES, "Não encontrado nenhum registro com os parâmetros informados");
			}else{
				this.gerarRelatorio(RelatoriosEnum.RELATORIO_TABELA_PRECOS_PRODUTOS, "Não encontrado nenhum registro com os parâmetros informados");
			}
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros= new HashMap<String, Object>();
		parametros.putAll(this.getParametrosRodapeWithEmpresa());
		// With no table chosen the parameter is null rather than absent, so the report sees the
		// key with a null value.
		parametros.put("tabelaPreco", dialog.getTabelaPreco() != null ?  dialog.getTabelaPreco().getId() : null);
		return parametros;
	}

}
