/*
 * Runs the monthly backup of fiscal documents. Before the backup it runs a chain of Eclipse jobs
 * that query the status of NFC-e, NF-e and CT-e, request inutilização of listed note numbers, and
 * transmit NFC-e issued in offline contingency. It then passes the period, e-mail settings and
 * enabled modules to BackupHelper. An instance is built either manually from caller values or
 * automatically from ParametroBackup, and the job bodies and final listener read the fields set
 * there. verificarBackupAutomatico creates all six jobs, links them with listeners that schedule
 * the next job only on an OK result, and schedules the first.
 */
package br.com.velvonor.ecf.aplicacao.backup;

import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.BackupHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.services.BackupService;
import br.com.velvonor.ecf.aplicacao.services.CompromissoService;
import br.com.velvonor.ecf.aplicacao.services.InutilizacaoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.InutilizacaoNotaFiscalConsumidor;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.InutilizacaoNotaFiscal;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.backup.FormaBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.backup.TipoBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup.ParametroBackup;
import br.com.velvonor.ecf.telas.dialogs.CompromissoDialog;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the backup settings and the six chained jobs for one backup run; a new instance is
 * expected for each run, because every call to verificarBackupAutomatico replaces the job fields
 * and adds fresh listeners.
 */
public class BackupDocumentosFiscaisManager {

	private static Logger log = Logger.getLogger(BackupDocumentosFiscaisManager.class);

	/**
	 * Replaced by both NFC-e job factories; the status job reads this field when it runs, so it
	 * uses whichever instance was assigned last.
	 */
	private NotaFiscalConsumidorViewModel nfcViewModel = new NotaFiscalConsumidorViewModel();

	/**
	 * Prefix for the debug line written on each 250 ms poll while a listener waits for a previous
	 * job.
	 */
	private String mensagemAguardandoJob = "Aguardando conclus\u00E3o do Job: ";

	/**
	 * The job fields stay null until the criarJob methods run, so listeners may only be attached
	 * after all six factories in verificarBackupAutomatico.
	 */
	private Job jobVerificarStatusNfce;
	private Job jobVerificarStatusNfe;
	private Job jobVerificarStatusCte;
	private Job jobTransmitirNfceContingencia;

	private Job jobInutilizarNotasFiscaisConsumidor;
	private Job jobInutilizarNotasFiscais;

	/**
	 * Used by the final backup for isEnviarNfCompra and by the retificação backup for its e-mail
	 * and XML flags.
	 */
	private ParametroBackup parametroBkp;

	private String destinatario;

	private String titulo;

	private boolean enviarEmail;

	private boolean enviarLista;

	private boolean gerarApenasXML;

	/**
	 * Start and end of the backup period; the note queries zero the hours of both dates before
	 * using them, while the contingência query uses them as stored.
	 */
	private Date dataInicial;

	private Date dataFinal;

	private String motivo;

	/**
	 * MANUAL or AUTOMATICO, decided only by which constructor ran, and forwarded to BackupHelper.
	 */
	private FormaBackupEnum formaBakup;

	/**
	 * Only the manual constructor sets it; when it is null or blank, the final listener calls the
	 * no-argument gerarBackup.
	 */
	private String pathBackup;

	/**
	 * Manual mode: every setting comes from the caller except the backup parameters, which are
	 * loaded from the logged-in company.
	 */
	public BackupDocumentosFiscaisManager(String destinatario, String titulo, boolean enviarEmail, boolean enviarLista, boolean gerarApenasXML, Date dataInicial, Date dataFinal, String motivo, String pathBackup) {
		this.destinatario = destinatario;
		this.titulo = titulo;
		this.enviarEmail = enviarEmail;
		this.enviarLista = enviarLista;
		this.gerarApenasXML = gerarApenasXML;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.motivo = motivo;
		formaBakup = FormaBackupEnum.MANUAL;
		this.pathBackup = pathBackup;
		parametroBkp = EmpresaHelper.getParametrosBackup();
		log.info("Iniciando o Backup MANUAL dos Documentos Fiscais");
	}

	/**
	 * Automatic mode: settings come from ParametroBackup, and enviarEmail and enviarLista both
	 * copy isBackupEmailContabilidade. The period runs from the first day of the month computed
	 * from lastMonth() - 1 to that month's last day. pathBackup stays null.
	 */
	public BackupDocumentosFiscaisManager(ParametroBackup parametroBkp) {
		this.parametroBkp = parametroBkp;
		formaBakup = FormaBackupEnum.AUTOMATICO;
		enviarEmail = parametroBkp.isBackupEmailContabilidade();
		enviarLista = parametroBkp.isBackupEmailContabilidade();
		gerarApenasXML = parametroBkp.isBackupApenasXML();
		dataInicial = DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1);
		dataFinal = DateHelper.getUltimoDiaMes(dataInicial);
		motivo = "Backup dos documentos fiscais para contabilidade";
		destinatario = parametroBkp.getEmailContabilidade();
		// The title embeds the month of dataInicial and the company's legal name, so a logged-in
		// company is required here.
		titulo = "Backup dos documentos fiscais " + DateHelper.monthToDate(this.dataInicial) + " - " + EmpresaHelper.getEmpresaLogada().getRazaoSocial();
		log.info("Iniciando o Backup AUTOM\u00C1TICO dos Documentos Fiscais");
	}

	/**
	 * Prompts only when no automatic backup is recorded for the period start, which is the same
	 * date isGeradoBackupAutomaticoDocsFiscais checks.
	 */
	public void gerarBackupDocFiscal() {

		// Hours are zeroed so the lookup matches a stored date regardless of the time of day.
		Date data = DateHelper.zerarHoras(DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1));

		if (!new BackupService().geradoBackupAutomaticoDocFiscais(data, null)) {
			int opcao = MessageHelper.openQuestionCustom("O backup mensal dos documentos fiscais ainda n\u00E3o foi gerado ou enviado para sua contabilidade!\nDeseja gerar o backup?", "Agora", ImageCache.getImage("funcoes/check16.png"), "Agendar", ImageCache.getImage("agenda/compromisso16.png"),
					"Cancelar", null);

			// Result 1000 first checks the retificação backup and then starts the job chain; any
			// value other than 1000 or 1001 leaves without action.
			if (opcao == 1000) {
				verificaSegundoBackup();
				verificarBackupAutomatico();
			}

			// Result 1001 prepares a Compromisso for today and lets the user edit and save it in
			// CompromissoDialog.
			if (opcao == 1001) {

				Compromisso compromisso = new Compromisso();
				compromisso.setCodigo(new CompromissoService().getProximoCodigo());
				compromisso.setData(DateHelper.zerarHoras(new Date()));
				compromisso.setEmpresa(EmpresaHelper.getEmpresaLogada());
				compromisso.setMensagem("Gerar backup dos documentos fiscais e envia-lo para contabilidade");

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				// Keeps year, month, day and minute and adds one to the hour; seconds are left as
				// they were, and a lenient Calendar rolls 23:40 into 00:40 of the next day.
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY) + 1, calendar.get(Calendar.MINUTE));
				compromisso.setHora(calendar.getTime());

				CompromissoDialog cd = new CompromissoDialog(compromisso);
				cd.open();
			}
		}
	}

	/**
	 * Static check, usable without an instance, for whether the automatic backup of the period
	 * start has been recorded.
	 */
	public static boolean isGeradoBackupAutomaticoDocsFiscais() {
		return new BackupService().geradoBackupAutomaticoDocFiscais(DateHelper.zerarHoras(DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1)), null);
	}

	/**
	 * Startup entry point; it skips the whole job chain when the backup already exists.
	 */
	public void verificarBackupAutomaticoInicializacao() {
		if (isGeradoBackupAutomaticoDocsFiscais())
			return;
		verificarBackupAutomatico();
	}

	/**
	 * Creation order matters: every factory must run before any listener references the job
	 * fields. Only jobVerificarStatusNfce is scheduled directly, and each later job starts from
	 * its predecessor's listener.
	 */
	public void verificarBackupAutomatico() {

		criarJobVerificarStatusNotaFiscaisConsumidor();

		criarJobVerificarStatusNotaFiscais();

		criarJobVerificarStatusConhecimentoTransporte();

		criarJobVerificarInutilizacaoNotaFiscais();

		criarJobVerificarNotaFiscaisConsumidorContingenciaOffline();

		criarJobVerificarInutilizacaoNotaFiscaisConsumidor();

		// Each job, when finished successfully, schedules the next one in the chain; the last one runs the backup
		jobVerificarStatusNfce.addJobChangeListener(new JobChangeAdapter() {
			// Before handing over to NF-e, this listener waits for the shared NFC-e query job in
			// NotaFiscalConsumidorViewModel when one exists, so the two NFC-e queries do not
			// overlap.
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					if (NotaFiscalConsumidorViewModel.jobConsultarNotas != null) {
						// The monitor of the job object must be held for wait(250) to be legal;
						// otherwise IllegalMonitorStateException is thrown.
						synchronized (jobVerificarStatusNfce) {
							while (NotaFiscalConsumidorViewModel.jobConsultarNotas.getState() == Job.WAITING || NotaFiscalConsumidorViewModel.jobConsultarNotas.getState() == Job.RUNNING) {
								try {
									jobVerificarStatusNfce.wait(250);
									log.debug(mensagemAguardandoJob + jobVerificarStatusNfce.getName());
								} catch (InterruptedException e) {
									// Restores the interrupt flag and keeps polling; the loop
									// exits only when the watched job leaves WAITING and RUNNING.
									Thread.currentThread().interrupt();
								}
							}
						}
					}
					log.info("jobVerificarStatusNfe agendado!");
					jobVerificarStatusNfe.setUser(true);
					jobVerificarStatusNfe.schedule();
				}
			}
		});

		// The first listener is attached before this schedule call so that its done event cannot
		// be missed.
		jobVerificarStatusNfce.setUser(true);
		jobVerificarStatusNfce.schedule();

		jobVerificarStatusNfe.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					synchronized (jobVerificarStatusNfe) {
						// Polls the previous job's state every 250 ms; since this listener fires
						// after that job has completed, the loop normally ends at once.
						while (jobVerificarStatusNfce.getState() == Job.WAITING || jobVerificarStatusNfce.getState() == Job.RUNNING) {
							try {
								jobVerificarStatusNfe.wait(250);
								log.debug(mensagemAguardandoJob + jobVerificarStatusNfe.getName());
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						}
					}
					log.info("jobVerificarStatusCte agendado!");
					jobVerificarStatusCte.setUser(true);
					jobVerificarStatusCte.schedule();
				}
			}
		});

		jobVerificarStatusCte.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					synchronized (jobVerificarStatusCte) {
						while (jobVerificarStatusNfe.getState() == Job.WAITING || jobVerificarStatusNfe.getState() == Job.RUNNING) {
							try {
								jobVerificarStatusCte.wait(250);
								log.debug(mensagemAguardandoJob + jobVerificarStatusCte.getName());
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						}
					}
					log.info("jobInutilizarNotasFiscais agendado!");
					jobInutilizarNotasFiscais.setUser(true);
					jobInutilizarNotasFiscais.schedule();
				}
			}
		});

		// Fourth link: it waits for the CT-e job and then starts the transmission of NFC-e issued
		// in offline contingency.
		jobInutilizarNotasFiscais.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					synchronized (jobInutilizarNotasFiscais) {
						while (jobVerificarStatusCte.getState() == Job.WAITING || jobVerificarStatusCte.getState() == Job.RUNNING) {
							try {
								jobInutilizarNotasFiscais.wait(250);
								log.debug(mensagemAguardandoJob + jobInutilizarNotasFiscais.getName());
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						}
					}
					log.info("jobTransmitirNfceContingencia agendado!");
					jobTransmitirNfceContingencia.setUser(true);
					jobTransmitirNfceContingencia.schedule();
				}
			}
		});

		// Fifth link: an error in the contingência job returns CANCEL_STATUS, so this listener
		// does nothing and NFC-e inutilização and the backup never run.
		jobTransmitirNfceContingencia.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					synchronized (jobTransmitirNfceContingencia) {
						while (jobInutilizarNotasFiscais.getState() == Job.WAITING || jobInutilizarNotasFiscais.getState() == Job.RUNNING) {
							try {
								jobTransmitirNfceContingencia.wait(250);
								log.debug(mensagemAguardandoJob + jobTransmitirNfceContingencia.getName());
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						}
					}
					log.info("jobInutilizarNotasFiscaisConsumidor agendado!");
					jobInutilizarNotasFiscaisConsumidor.setUser(true);
					jobInutilizarNotasFiscaisConsumidor.schedule();
				}
			}
		});

		// Last link: it builds the backup only after the NFC-e inutilização job returns OK, so a
		// failure anywhere earlier means no backup is generated.
		jobInutilizarNotasFiscaisConsumidor.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					synchronized (jobInutilizarNotasFiscaisConsumidor) {
						while (jobTransmitirNfceContingencia.getState() == Job.WAITING || jobTransmitirNfceContingencia.getState() == Job.RUNNING) {
							try {
								jobInutilizarNotasFiscaisConsumidor.wait(250);
								log.debug(mensagemAguardandoJob + jobInutilizarNotasFiscaisConsumidor.getName());
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						}
					}
					log.info("Iniciando a execu\u00E7\u00E3o do Backup");
					
					// Which document types go into the backup is decided by the installed modules
					// at the moment the chain finishes, not when the manager was created.
					BackupHelper backup = new BackupHelper(formaBakup, motivo, true, ModuloHelper.containsNotaFiscalConsumidor(), ModuloHelper.containsNotaFiscal(), 
							ModuloHelper.containsConhecimentoTransporte(), ModuloHelper.containsCupomFiscalSAT(), dataInicial, dataFinal,
							enviarEmail, destinatario, titulo, enviarLista, gerarApenasXML, parametroBkp.isEnviarNfCompra(), false);

					if (StringUtils.isNotBlank(pathBackup))
						backup.gerarBackup(pathBackup);
					else
						backup.gerarBackup();
				}
			}
		});

	}

	/**
	 * Reuses the list that the NFC-e inutilização job later uses, so the notes whose status is
	 * refreshed are the same ones considered for inutilização.
	 */
	private void criarJobVerificarStatusNotaFiscaisConsumidor() {
		nfcViewModel = new NotaFiscalConsumidorViewModel();
		jobVerificarStatusNfce = new Job("Verificando NFC-e") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				monitor.beginTask("Verificando status NFC-e", IProgressMonitor.UNKNOWN);

				log.info("Gerando a consulta de status das notas fiscais de consumidor");

				if (ModuloHelper.containsNotaFiscalConsumidor()) {

					List<NotaFiscalConsumidor> nfcSemStatus = getNotasFiscaisConsumidorInutilizaveis();

					if (!nfcSemStatus.isEmpty()) {
						monitor.setTaskName("Verificando status NFC-e");

						log.info("Encontrado " + nfcSemStatus.size() + " NFC-e sem status. Ser\u00E1 consultado o status na receita");

						// The status update goes through the nfcViewModel field, which by run time
						// holds the instance assigned in the contingência factory.
						nfcViewModel.atualizarStatusNotas(nfcSemStatus, false, null, false);

						// yieldRule lets other jobs blocked on a conflicting rule run, then takes
						// the rule back before this job returns.
						yieldRule(monitor);
					}
				}
				return Status.OK_STATUS;
			}
		};
		jobVerificarStatusNfce.setUser(true);
		// All six jobs use the rule from ConsultarNotasSchedulingRule, which the Eclipse job
		// manager uses to keep conflicting jobs from running at the same time.
		jobVerificarStatusNfce.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
	}

	private void criarJobVerificarStatusNotaFiscais() {
		jobVerificarStatusNfe = new Job("Verificando NF-e") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {

				monitor.beginTask("Verificando status NF-e", IProgressMonitor.UNKNOWN);

				log.info("Gerando a consulta de status das notas fiscais");

				// With no NF-e module the job skips the query and yieldRule and still returns OK,
				// so the chain continues.
				if (ModuloHelper.containsNotaFiscal()) {

					// syncExec runs the query on the UI thread and blocks this job thread until it
					// returns, so the monitor update also happens inside that call; yieldRule runs
					// afterwards on the job thread.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							List<NotaFiscal> nfeSemStatus = getNotasFiscaisInutilizaveis();

							if (!nfeSemStatus.isEmpty()) {
								monitor.setTaskName("Verificando status NF-e");

								log.info("Encontrado " + nfeSemStatus.size() + " NF-e sem status. Ser\u00E1 consultado o status na receita");

								new NotaFiscalViewModel().consultarTodasNotas(nfeSemStatus, null, false);
							}
						}
					});

					yieldRule(monitor);

				}
				return Status.OK_STATUS;
			}
		};
		jobVerificarStatusNfe.setUser(true);
		jobVerificarStatusNfe.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
	}

	private void criarJobVerificarStatusConhecimentoTransporte() {
		jobVerificarStatusCte = new Job("Verificando CT-e") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {

				monitor.beginTask("Verificando status CT-e", IProgressMonitor.UNKNOWN);

				log.info("Gerando a consulta de status das notas");

				if (ModuloHelper.containsConhecimentoTransporte()) {

					// The CT-e query and consultarTodosCTe run on the UI thread, and this job
					// thread blocks until they finish.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {

							List<Cte> cteSemStatus = getConhecimentosTransporteInutilizaveis();

							if (!cteSemStatus.isEmpty()) {
								monitor.setTaskName("Verificando status CT-e");

								log.info("Encontrado " + cteSemStatus.size() + " CT-e sem status. Ser\u00E1 consultado o status na receita");

								new ConhecimentoTransporteViewModel().consultarTodosCTe(cteSemStatus, null);
							}

						}
					});

					yieldRule(monitor);
				}
				return Status.OK_STATUS;
			}
		};
		jobVerificarStatusCte.setUser(true);
		jobVerificarStatusCte.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
	}

	/**
	 * Also replaces nfcViewModel, which the NFC-e status job reads when it runs.
	 */
	private void criarJobVerificarNotaFiscaisConsumidorContingenciaOffline() {

		nfcViewModel = new NotaFiscalConsumidorViewModel();

		jobTransmitirNfceContingencia = new Job("Transmitindo NFC-e") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Verificando status NFC-e", IProgressMonitor.UNKNOWN);

				String errorMessage = "";

				log.info("Verificando as notas fiscais de consumidor emitidas em conting\u00EAncia offline e n\u00E3o autorizadas");

				try {

					if (ModuloHelper.containsNotaFiscalConsumidor()) {

						// Throws ExpiredCertificateException or NoCertificateException, which the
						// catch below turns into a certificate message and a cancelled result.
						CertificadoHelper.validarCertificadoAndCsc();

						NotaFiscalConsumidorViewModel notaFiscalConsumidorViewModel = new NotaFiscalConsumidorViewModel();

						// Pending notes are looked up with dataInicial and dataFinal as stored,
						// without zeroed hours, and transmitted through a separate view model
						// instance.
						List<NotaFiscalConsumidor> notasContingenciaPendente = nfcViewModel.findNotaFiscalContingenciaPendente(dataInicial, dataFinal);

						if (!notasContingenciaPendente.isEmpty()) {
							monitor.setTaskName("Transmitindo NFC-e em Conting\u00EAncia Offline");

							log.info("Transmitindo NFC-e em Conting\u00EAncia Offline");

							notaFiscalConsumidorViewModel.transmitirNfceLote(notasContingenciaPendente);

							yieldRule(monitor);

						}
					}

				} catch (ExpiredCertificateException | NoCertificateException ex) {
					log.error(ex.getMessage(), ex);
					errorMessage = "Erro ao atualizar notas fiscais pendentes pois o certificado est\u00E1 vencido!";
				} catch (Exception e) {
					// Only the exception's text is concatenated; no stack trace is passed to the
					// logger.
					log.error("Erro ao atualizar notas fiscais pendentes! " + e);
					errorMessage = "Erro ao atualizar notas fiscais pendentes!";
				}

				// A non-empty message means one of the catches ran; the notification is shown on
				// the UI thread, and CANCEL_STATUS stops the chain.
				if (!errorMessage.isEmpty()) {
					final String errorFinal = errorMessage;
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageHelper.openNotificacaoSistemaError(errorFinal, "Erro ao tentar gerar backup autom\u00E1tico");
						}
					});
					return Status.CANCEL_STATUS;
				}

				return Status.OK_STATUS;
			}
		};
		jobTransmitirNfceContingencia.setUser(true);
		jobTransmitirNfceContingencia.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
	}

	private void criarJobVerificarInutilizacaoNotaFiscaisConsumidor() {
		jobInutilizarNotasFiscaisConsumidor = new Job("Inutilizando NFC-e") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Inutilizando NFC-e", IProgressMonitor.UNKNOWN);

				String errorMessage = "";

				try {

					if (ModuloHelper.containsNotaFiscalConsumidor()) {

						// Checks both the certificate and the CSC before inutilização; the NF-e
						// job checks only the certificate.
						CertificadoHelper.validarCertificadoAndCsc();

						List<NotaFiscalConsumidor> notasConsumidorInutilizacaoPendente = getNotasFiscaisConsumidorInutilizaveis();

						if (!notasConsumidorInutilizacaoPendente.isEmpty()) {

							String motivoDefault = "Inutiliza\u00E7\u00E3o autom\u00E1tica de notas inconsistentes e/ou com erros. Fechamento do per\u00EDodo.";

							monitor.setTaskName("Inutilizando NFC-e");

							log.info("Encontrado " + notasConsumidorInutilizacaoPendente.size() + " NFC-e para inutilizar. Inutilizando NFC-e");

							// InutilizacaoService groups the listed notes into inutilização
							// requests, which are sent with a fixed reason for closing the period.
							new InutilizacaoNotaFiscalConsumidor().inutilizarNumeracao(new InutilizacaoService().getInutilizacaoByNFCE(notasConsumidorInutilizacaoPendente), motivoDefault, false, null);

							yieldRule(monitor);
						}
					}

				} catch (ExpiredCertificateException | NoCertificateException ex) {
					log.error(ex.getMessage(), ex);
					errorMessage = "Erro ao atualizar notas fiscais pendentes pois o certificado est\u00E1 vencido!";
				} catch (Exception e) {
					log.error("Erro ao atualizar notas fiscais pendentes! " + e);
					errorMessage = "Erro ao atualizar notas fiscais pendentes!";
				}

				if (!errorMessage.isEmpty()) {
					final String errorFinal = errorMessage;
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageHelper.openNotificacaoSistemaError(errorFinal, "Erro ao tentar gerar backup autom\u00E1tico");
						}
					});
					return Status.CANCEL_STATUS;
				}

				return Status.OK_STATUS;
			}
		};
		jobInutilizarNotasFiscaisConsumidor.setUser(true);
		jobInutilizarNotasFiscaisConsumidor.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
	}

	private void criarJobVerificarInutilizacaoNotaFiscais() {
		jobInutilizarNotasFiscais = new Job("Inutilizando NF-e") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Inutilizando NF-e", IProgressMonitor.UNKNOWN);

				String errorMessage = "";

				try {

					if (ModuloHelper.containsNotaFiscal()) {

						// Unlike the NFC-e jobs, the CSC is not validated here.
						CertificadoHelper.validarCertificado();


						List<NotaFiscal> notasFiscaisInutilizaveis = getNotasFiscaisInutilizaveis();

						if (!notasFiscaisInutilizaveis.isEmpty()) {

							String motivoDefault = "Inutiliza\u00E7\u00E3o autom\u00E1tica de notas inconsistentes e/ou com erros. Fechamento do per\u00EDodo.";
							
							monitor.setTaskName("Inutilizando NF-e");
							
							log.info("Encontrado " + notasFiscaisInutilizaveis.size() + " NF-e para inutilizar. Inutilizando NF-e");

							// Same flow as NFC-e inutilização, built from NF-e notes with
							// getInutilizacaoByNotasFiscais.
							new InutilizacaoNotaFiscal().inutilizarNumeracao(new InutilizacaoService().getInutilizacaoByNotasFiscais(notasFiscaisInutilizaveis), motivoDefault, false, null);

							yieldRule(monitor);

						}
					}

				} catch (ExpiredCertificateException | NoCertificateException ex) {
					log.error(ex.getMessage(), ex);
					errorMessage = "Erro ao atualizar notas fiscais pendentes pois o certificado est\u00E1 vencido!";
				} catch (Exception e) {
					log.error("Erro ao atualizar notas fiscais pendentes! " + e);
					errorMessage = "Erro ao atualizar notas fiscais pendentes!";
				}

				if (!errorMessage.isEmpty()) {
					final String errorFinal = errorMessage;
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageHelper.openNotificacaoSistemaError(errorFinal, "Erro ao tentar gerar backup autom\u00E1tico");
						}
					});
					return Status.CANCEL_STATUS;
				}

				return Status.OK_STATUS;
			}
		};
		jobInutilizarNotasFiscais.setUser(true);
		jobInutilizarNotasFiscais.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
	}

	/**
	 * Zeroes the hours of both period dates before querying; for example, dataInicial at 14:30
	 * becomes 00:00 of the same day.
	 */
	private List<NotaFiscalConsumidor> getNotasFiscaisConsumidorInutilizaveis() {
		return new NotaFiscalConsumidorViewModel().findNotasFiscaisInutilizarPeriodo(DateHelper.zerarHoras(dataInicial), DateHelper.zerarHoras(dataFinal));
	}

	private List<NotaFiscal> getNotasFiscaisInutilizaveis() {
		return new NotaFiscalViewModel().findNotasFiscaisInutilizarPeriodo(DateHelper.zerarHoras(dataInicial), DateHelper.zerarHoras(dataFinal));
	}

	private List<Cte> getConhecimentosTransporteInutilizaveis() {
		return new ConhecimentoTransporteViewModel().findCteInutilizaveisPeriodo(DateHelper.zerarHoras(dataInicial), DateHelper.zerarHoras(dataFinal));
	}

	/**
	 * Retificação backup: it runs only when the main backup for dataInicial exists and no
	 * retificação is recorded for the seventh-day date. The current day of month must also be
	 * between 7 and 19 inclusive; on day 6 or day 20 nothing happens, on day 12 a RETIFICACAO
	 * backup is generated.
	 */
	private void verificaSegundoBackup() {

		// The seventh-day date is derived from lastMonth() without the - 1 applied to the main
		// backup period.
		Date verificaSegundoBackup = DateHelper.getSetimoDia(DateHelper.lastMonth());

		Date dataSegundoBackup = DateHelper.zerarHoras(verificaSegundoBackup);

		if (new BackupService().geradoBackupAutomaticoDocFiscais(dataInicial, null)) {

			if (new BackupService().geradoBackupAutomaticoDocFiscaisRetificacao(dataSegundoBackup))
				return;
			else if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) >= 7 && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <= 19) {
				// This local title shadows the titulo field for the retificação backup only.
				String titulo = "Retificacao dos documentos fiscais - " + EmpresaHelper.getEmpresaLogada().getRazaoSocial();

				// Destination is null here and the flag arguments are fixed; the e-mail and XML
				// options come from parametroBkp, and enviarLista from the instance.
				BackupHelper bkp = new BackupHelper(FormaBackupEnum.AUTOMATICO, "Retificacao dos documentos fiscais para contabilidade", true, parametroBkp.isBackupEmailContabilidade(), null, titulo, enviarLista, parametroBkp.isBackupApenasXML(), true, true, true, true, TipoBackupEnum.RETIFICACAO,
						DateHelper.zerarHoras(DateHelper.getSetimoDia(DateHelper.lastMonth())));

				bkp.gerarBackup();
			}

		}
	}

}
