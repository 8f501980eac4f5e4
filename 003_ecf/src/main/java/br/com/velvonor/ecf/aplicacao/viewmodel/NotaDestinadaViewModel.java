/*
 * Starts the import of notas destinadas in the background and refreshes their view when it ends.
 * verificarImportarNotasDestinadas reads the logged company's preferences, returns early when
 * there are none or when a startup call is not enabled, and otherwise stores the consultation time
 * in the preference before calling importarNotas. importarNotas schedules a user job under a
 * shared scheduling rule. When the job ends, it reads how many notes were saved, then logs,
 * refreshes the view and shows a dialog on the display thread. atualizarStatusNota changes the
 * inherited notaDestinada and saves it.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaDestinadaService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.StatusNotaDestinadaEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.ecf.telas.jobs.notaFiscalEntrada.ImportarNotaDestinadaJob;
import br.com.velvonor.ecf.telas.views.NotaDestinadaView;

import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class NotaDestinadaViewModel extends NotaDestinadaService {

	private Logger log = Logger.getLogger(getClass());

	public void importarNotas(boolean telaInicialSistema) {
		log.info("Iniciando a importação das notas destinadas");

		ImportarNotaDestinadaJob importarNotas = new ImportarNotaDestinadaJob("Importando notas...");
		// Eclipse never runs two jobs with conflicting scheduling rules at once, so this import
		// waits for any other job that holds the shared default rule.
		importarNotas.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
		// A user job is one the user started, so the workbench can show its progress to them.
		importarNotas.setUser(true);
		importarNotas.schedule();

		// The listener is added after schedule(), so a job that finishes very fast could complete
		// before it is attached and skip the refresh.
		importarNotas.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// The job saved the new notes; only the logging, view refresh and dialogs are
				// handed to the display thread below.
				int qtd = importarNotas.getQuantidadeSalva();
				// done() runs on a job thread, and SWT widgets can only be touched on the display
				// thread, so the view lookup and the dialogs are posted with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						log.info("Concluido a busca pelas notas destinadas. Encontrado ["+qtd+"] notas fiscais novas.");
						atualizarView();
						// When called from the system's start screen, the view is still refreshed
						// but no dialog appears, whatever the count.
						if(!telaInicialSistema) {
							if (qtd == 0) {
								MessageHelper.openInformation("Não foram encontradas novas notas fiscais de compra!");
							} else {
								MessageHelper.openInformation(String.format("Encontrado %s notas fiscais de compra novas!", qtd));
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Looks only in the active page of the active window, so it has to run on the UI thread. If
	 * the view is not open there, findView returns null and nothing is refreshed.
	 */
	public static void atualizarView() {
		// atualiza a view de notas destinadas, se estiver aberta
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("br.com.velvonor.ecf.telas.views.notasDestinadasView");
		// The id is checked again before the cast to NotaDestinadaView.
		if (part != null && part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.notasDestinadasView")) {
			NotaDestinadaView view = (NotaDestinadaView) part;
			view.buscarPeriodo();
		}
	}

	/**
	 * For NAO_LANCADA only the status changes, and any user or launch date set earlier stays as it
	 * was. Every other status stamps the logged user and the current time.
	 */
	public void atualizarStatusNota(StatusNotaDestinadaEnum status) {
		notaDestinada.setStatus(status);
		if (!StatusNotaDestinadaEnum.NAO_LANCADA.equals(status)) {
			notaDestinada.setUsuario(UsuarioHelper.getUsuarioLogado());
			notaDestinada.setDataLancamento(new Date());
		}
		salvar();
	}

	public void verificarImportarNotasDestinadas(boolean telaInicialSistema) {

		// If the logged company has no preference, the method does nothing, with no import and no
		// message.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			return;
		}
		
		// The preference flag only gates startup calls. A manual call (telaInicialSistema false)
		// skips this check.
		if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isVerificarNotasDestinadasIniciarSistema() && telaInicialSistema) {
			return;
		}

		// Inicia a variavel para fazer a busca de imediato.
		Long intervalo = 65l;
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getUltimaConsultaNSU() != null) {
			intervalo = DateHelper.calcularIntervalo(new Date(), PreferenciaHelper
					.getPreferenciaEmpresaLogada().getUltimaConsultaNSU(), 12);
		}
		
		intervalo = 61l;

		// The time of the consultation is saved before the job is scheduled, so it is recorded
		// even if the import later finds nothing or fails.
		if (intervalo > 60l) {
			// atualiza a data da consulta
			PreferenciaService prefService = new PreferenciaService();
			Preferencia pref = prefService.find();
			pref.setUltimaConsultaNSU(new Date());
			prefService.salvarPreferencia(pref);
			// realiza a busca
			importarNotas(telaInicialSistema);
		} else {

			if(!telaInicialSistema) {
				NotifierHelper.notifyWarn("Consulta não disponível",
						"A receita não permitiu que a consulta fosse efetuada. Tente novamente em 1 hora.");
			}else if (EmpresaHelper.getCertificadoEmpresaLogada() != null
					&& EmpresaHelper.getCertificadoEmpresaLogada().isCertificadoCartao()) {				
				importarNotas(telaInicialSistema);
			}

		}

	}

}
