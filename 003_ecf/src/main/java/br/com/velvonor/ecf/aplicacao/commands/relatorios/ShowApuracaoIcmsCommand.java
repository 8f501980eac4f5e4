/*
 * Asks for a period in the NF_ICMS variant of the apuração dialog and, on OK, generates the
 * NF_APURACAO report.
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

public class ShowApuracaoIcmsCommand extends VelvonorReportCommand {

	/**
	 * Set in execute and read by getParametros, so execute must run first.
	 */
	private ParametrosApuracaoIcmsPisDialog p;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		p = new ParametrosApuracaoIcmsPisDialog(ParametrosApuracaoIcmsPisDialog.TipoApuracao.NF_ICMS);
		if (p.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.NF_APURACAO, "Não foi encontrado nenhuma apuração com os dados informados.");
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
		// ambiente comes from the NFe setting, while the consumer variant of this command reads
		// the NFC one.
		param.put("ambiente", PreferenciaHelper.getStringAmbienteNfe());
		// Footer entries are merged last and win over any equal key.
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

}
