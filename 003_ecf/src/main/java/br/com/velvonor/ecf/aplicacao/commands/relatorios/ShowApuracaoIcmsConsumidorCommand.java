/*
 * Follows the same steps as the NF ICMS command, but uses the NFC_ICMS dialog type, the
 * NFC_APURACAO report and the NFC environment.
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

public class ShowApuracaoIcmsConsumidorCommand extends VelvonorReportCommand {

	/**
	 * Holds the confirmed dialog between execute and getParametros and is null before execute.
	 */
	private ParametrosApuracaoIcmsPisDialog p;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		p = new ParametrosApuracaoIcmsPisDialog(ParametrosApuracaoIcmsPisDialog.TipoApuracao.NFC_ICMS);
		// Cancelling the dialog generates nothing and still returns null.
		if (p.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.NFC_APURACAO, "Não foi encontrado nenhuma apuração com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();
		Date dtInicial = p.getDataInicial();
		Date dtFinal = p.getDataFinal();

		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		// The environment comes from the NFC preference rather than the NFe one.
		param.put("ambiente", PreferenciaHelper.getStringAmbienteNfc());
		// Merged last, so footer keys override the dates if they collide.
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

}
