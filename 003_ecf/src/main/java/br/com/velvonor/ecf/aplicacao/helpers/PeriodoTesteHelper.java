/*
 * Checks the logged-in company's trial status with VelvonorApi and warns the user how long the
 * trial has left. notificarDiasRestanteTeste first calls buscarDadosTesteApi, which copies the
 * trial flag and end date from the API response into the company preferences and saves them. Only
 * when that returns 0 and the trial is active does alertarBloqueio run. Once the end date has
 * passed, the trial is switched off, saved and reported back to the API, and a confirmation
 * replaces the warning.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.Pair;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class PeriodoTesteHelper {

	private PeriodoTesteHelper() {
		throw new IllegalStateException("Utility class");
	}

	public static void notificarDiasRestanteTeste() {
		// The && short-circuits, so the preference is consulted only after a successful refresh
		// from the API.
		if (buscarDadosTesteApi() == 0
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isPeriodoTesteAtivado()) {
			alertarBloqueio(PreferenciaHelper.getPreferenciaEmpresaLogada().getPeriodoTesteDataFinal());
		}
	}

	private static void alertarBloqueio(Date dataPeriodoTesteFinal) {
		// Both dates are truncated to midnight before the interval is taken; the result is then
		// treated as hours.
		long horasParaTeste = DateHelper.calcularIntervalo(DateHelper.zerarHoras(dataPeriodoTesteFinal),
				DateHelper.zerarHoras(new Date()), 10);
		// This test uses the untruncated end date, so a trial whose end time today has already
		// passed counts as finished.
		if (dataPeriodoTesteFinal.getTime() < new Date().getTime()) {
			String tempo = "Parabéns! Você está efetivado no sistema Acme Software. Continue usufruindo de todas as funcionalidades e do suporte técnico";
			PreferenciaHelper.getPreferenciaEmpresaLogada().setPeriodoTesteAtivado(false);
			new PreferenciaService().salvarPreferencia(PreferenciaHelper.getPreferenciaEmpresaLogada());
			enviarDadosTesteApi(false);
			NotifierHelper.notifyFavorito("Sistema efetivado!", tempo, 60);
		} else if (horasParaTeste > 24) {
			// Integer division rounds down: 72 gives 3 and " DIAS. ", while 47 gives 1 and " DIA.
			// ". Values of 24 or less fall to the " HOJE" branch.
			horasParaTeste = horasParaTeste / 24;
			String tempo = new StringBuilder().append(" em ").append(horasParaTeste)
					.append(horasParaTeste > 1 ? " DIAS. " : " DIA. ").toString();
			tempo = String.format("Seu período de teste se encerra%s", tempo);
			NotifierHelper.notifyWarn("Período de teste", tempo, 60);
		} else {
			String tempo = " HOJE";
			tempo = String.format("Seu período de teste se encerra%s", tempo);
			NotifierHelper.notifyWarn("Período de teste", tempo, 60);
		}
	}

	public static int buscarDadosTesteApi() {
		try {
			Pair<Integer, Map<String, String>> retorno = new VelvonorApi()
					.verificaEmpresaTeste(EmpresaHelper.getEmpresaLogada());
			// A non-200 status, a null body or a missing test_system or test_date key leaves the
			// preferences untouched and ends in 8.
			if (retorno.getLeft().intValue() == 200 && retorno.getRight() != null
					&& retorno.getRight().get("test_system") != null
					&& retorno.getRight().get("test_date") != null) {
				PreferenciaHelper.getPreferenciaEmpresaLogada()
						.setPeriodoTesteAtivado(Boolean.valueOf(retorno.getRight().get("test_system")));
				PreferenciaHelper.getPreferenciaEmpresaLogada()
						.setPeriodoTesteDataFinal(FormatterHelper.parseDataMask(retorno.getRight().get("test_date"),
								"yyyy-MM-dd"));
				new PreferenciaService().salvarPreferencia(PreferenciaHelper.getPreferenciaEmpresaLogada());
				return 0;
			}

		} catch (Exception ex) {
			// Any exception from the API call, date parsing or saving is logged and ends in the
			// same 8 as a rejected response.
			Logger.getLogger(PeriodoTesteHelper.class).error(ex.getMessage(), ex);
		}
		return 8;
	}

	public static void enviarDadosTesteApi(boolean notificarErro) {
		new VelvonorApi().enviarDadosTesteEmpresaLogada(notificarErro);
	}

}
