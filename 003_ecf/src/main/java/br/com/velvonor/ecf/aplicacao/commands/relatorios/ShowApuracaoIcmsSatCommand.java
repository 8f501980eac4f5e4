/*
 * Asks for a period in the SAT_ICMS dialog and, on OK, generates the SAT_APURACAO report. The
 * environment parameter depends on whether the company's SAT configuration can be loaded.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;
import br.com.velvonor.ecf.telas.dialogs.ParametrosApuracaoIcmsPisDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowApuracaoIcmsSatCommand extends VelvonorReportCommand {

	/**
	 * Null until execute runs; getParametros reads the dates from it.
	 */
	private ParametrosApuracaoIcmsPisDialog p;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		p = new ParametrosApuracaoIcmsPisDialog(ParametrosApuracaoIcmsPisDialog.TipoApuracao.SAT_ICMS);
		if (p.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.SAT_APURACAO, "Não foi encontrado nenhuma apuração com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();
		Date dtInicial = p.getDataInicial();
		Date dtFinal = p.getDataFinal();

		SatFiscal parametroCupom = null;
		// Any exception from getSATFiscal is caught and only raises a warning, so parameter
		// building continues with parametroCupom null.
		try {
			parametroCupom = EmpresaHelper.getSATFiscal();
		} catch (Exception e) {
			NotifierHelper.notifyWarn("Atenção!", "Não encontrada as preferências da empresa");
		}

		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		// The SatFiscal object only serves as a presence check. When it is found, the value comes
		// from the company preference's getAmbienteSAT; when the lookup throws or returns null,
		// PRODUCAO is used. A null return shows no warning.
		param.put("ambiente", parametroCupom != null ? PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT()
				: AmbienteCupomFiscalEnum.PRODUCAO);
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

}
