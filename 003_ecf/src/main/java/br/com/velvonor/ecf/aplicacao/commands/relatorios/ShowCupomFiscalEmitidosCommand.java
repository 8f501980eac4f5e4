/*
 * Opens the issued fiscal coupon dialog and, on OK, calls gerarRelatorio for CFE_SAT_EMITIDOS with
 * a no-results message. getParametros sends the dialog's date range, the SAT environment from the
 * logged company's preferences and the footer parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosCupomFiscalEmitidasDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

/**
 * Relatório de Cupons Fiscais emitidos
 */
public class 
	ShowCupomFiscalEmitidosCommand extends VelvonorReportCommand {
	
	private ParametrosCupomFiscalEmitidasDialog dialog;
	
	/**
	 * Logger named after the runtime class, used here only when the SAT environment lookup fails.
	 */
	private Logger log = Logger.getLogger(getClass());
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialog = new ParametrosCupomFiscalEmitidasDialog();
		if(dialog.open() == Dialog.OK) {					
			gerarRelatorio(Relatorios.CFE_SAT_EMITIDOS,
				"Não foi encontrado nenhuma venda com os dados informados."); 
		}
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<String, Object>();
	
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
	    
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		
		try {
			// Any exception while reading the SAT environment is logged and ambiente falls back to
			// TESTES, so the map is still built and the report can run.
			param.put("ambiente", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT());
		}catch(Exception e) {
			log.error("Erro ao buscar os parâmetros do SAT", e);
			param.put("ambiente", AmbienteCupomFiscalEnum.TESTES);
		}
		
		param.putAll(getParametrosRodapeWithEmpresa());
		
		return param;
		
	}	
}
