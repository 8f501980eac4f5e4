/*
 * Follows the same steps as the NF PIS/COFINS command, but uses the NFC_PIS_COFINS dialog type,
 * the NFC_APURACAO_PIS report and the NFC environment.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosApuracaoIcmsPisDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowApuracaoPisCofinsConsumidorCommand extends VelvonorReportCommand {

	/**
	 * Set by execute; getParametros would find it null if called earlier.
	 */
	private ParametrosApuracaoIcmsPisDialog p;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		p = new ParametrosApuracaoIcmsPisDialog(ParametrosApuracaoIcmsPisDialog.TipoApuracao.NFC_PIS_COFINS);
		if (p.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.NFC_APURACAO_PIS, "Não foi encontrado nenhuma apuração com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();
		// The dates are passed on as the dialog returns them, with no time-of-day adjustment.
		Date dtInicial = p.getDataInicial();
		Date dtFinal = p.getDataFinal();

		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		// Uses the NFC environment string, matching the consumer ICMS command.
		param.put("ambiente", PreferenciaHelper.getStringAmbienteNfc());
		// Footer entries go in last and replace any equal key.
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

}
