/*
 * Exports the logged-in company's fiscal documents for a period into a month folder, with their
 * PDFs and reports, and then zips, optionally e-mails and records the backup. gerarBackup works
 * out the folder and schedules an Eclipse job that runs one gerarBackup* method per enabled group.
 * That job is chained to a zip job and an e-mail job through JobChangeAdapter listeners. Each
 * group method queries its documents and hands the selected ones to a save* method, which picks a
 * status subfolder and writes the XML plus an optional DANFE, DACTE or extrato, then writes Jasper
 * reports. The static TEMP_DIR, TEMP_DIR_FILE and dataBackup hold the paths that every instance,
 * job and listener shares.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.backup.FtpJob;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.aplicacao.services.BackupService;
import br.com.velvonor.ecf.aplicacao.services.CadastroFacilLancadoService;
import br.com.velvonor.ecf.aplicacao.services.CteService;
import br.com.velvonor.ecf.aplicacao.services.CupomFiscalService;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalEntradaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.backup.Backup;
import br.com.velvonor.ecf.dominio.modelo.backup.FormaBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.backup.TipoBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.ModeloEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilLancado;
import br.com.velvonor.ecf.telas.jobs.AberturaSistemaSchedulingRule;
import br.com.velvonor.ecf.telas.jobs.EmailBackupJob;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.internal.p2.core.helpers.FileUtils;
import org.eclipse.swt.widgets.Display;

/**
 * Each instance carries one backup request, set by a constructor: the group flags, the period and
 * the e-mail settings. The jobs' inner classes read these fields while they run, and a listener
 * can still change motivo after gerarBackup has returned.
 */
@SuppressWarnings("unused")
public class BackupHelper {

	private static Logger			log					= Logger.getLogger(BackupHelper.class);


	/**
	 * Base folder: the backup root plus getRazaoSocialSemCaracteres of the logged company, without
	 * the month suffix. It is evaluated when the class initializes, so a logged company must exist
	 * when BackupHelper is first loaded. gerarBackup(String) reassigns it, and every instance sees
	 * the new value.
	 */
	private static String			TEMP_DIR			= PropertiesHelper.CAMINHO_BACKUP_DOCFISCAL + File.separatorChar + EmpresaHelper.getEmpresaLogada().getRazaoSocialSemCaracteres();

	/**
	 * Month folder that receives every XML, PDF and report: TEMP_DIR plus getDataBackup(). At
	 * class initialization dataBackup is still null, so the suffix is the previous month.
	 * gerarBackup recomputes it after a constructor has set dataBackup.
	 */
	private static File				TEMP_DIR_FILE		= new File(TEMP_DIR.concat(getDataBackup()));

	/**
	 * When false, nothing follows the export job: no zip, no e-mail and no Backup record, and the
	 * month folder stays on disk unzipped.
	 */
	private Boolean                 ziparDiretorio;

	/**
	 * The export job reads the group flags in a fixed order, and each true flag runs one
	 * gerarBackup* method. The Boolean ones are unboxed in the if tests, so a null passed to the
	 * first constructor throws inside the job and lands in its catch.
	 */
	private Boolean					gerarBackupNFC;

	private Boolean					gerarBackupNF;

	private Boolean					gerarBackupCte;

	private boolean					gerarBackupSat;

	/**
	 * Read by the zip listener: false records the backup at once, while true schedules the e-mail
	 * job, whose listener records it instead.
	 */
	private Boolean					enviarEmail;

	private Boolean					enviarLista;

	/**
	 * When true, every save* method skips the DANFE, DACTE and extrato PDFs. The XML files and the
	 * period reports are written either way.
	 */
	private boolean					gerarApenasXML;

	private boolean					gerarBackupNfCompra;

	/**
	 * Recipient given to EmailBackupJob. registrarBackup falls back to the company's contabilidade
	 * address when this is null or empty.
	 */
	private String					destinatario;

	private String					titulo;

	/**
	 * Period used by the queries and reports of the regular groups; the retificação groups build
	 * their own dates. The second constructor leaves dataFinal null, which keeps the inventário
	 * report off.
	 */
	private Date					dataInicial;

	private Date					dataFinal;

	/**
	 * Static date that fixes the month suffix returned by getDataBackup. Both constructors set it
	 * to dataInicial, so creating a later instance changes the path seen by every earlier one.
	 */
	private static Date				dataBackup;

	private FormaBackupEnum			formaBackup;

	/**
	 * Stored on the Backup record. The e-mail failure listener replaces it with the job result's
	 * message before recording.
	 */
	private String					motivo;

	/**
	 * Turns on the NF-e retificação group; the second constructor fills it from its
	 * gerarRetificacao argument.
	 */
	private boolean					gerarSegBackup;

	private boolean					backupRetificacaoCTe;

	private boolean					gerarBackupSatRetificacao;

	private boolean					gerarBackupNFCRetificacao;

	/**
	 * Only the second constructor sets it; when it is null, registrarBackup records
	 * DOCUMENTOS_FISCAIS.
	 */
	private  TipoBackupEnum         tipo;

	/**
	 * Recomputed by verificarInventario on each gerarBackup call; the constructors only reset it
	 * to false.
	 */
	private boolean                 gerarRelatorioInventario;

	/**
	 * Regular backup: sets the group flags and the period, while the retificação flags stay false
	 * and tipo stays null. setDataBackup(dataInicial) makes the month suffix follow dataInicial; a
	 * null dataInicial falls back to the previous month.
	 */
	public BackupHelper(FormaBackupEnum formaBackup, String motivo, Boolean ziparDiretorio, Boolean gerarBackupNFC,
								   Boolean gerarBackupNF, Boolean gerarBackupCte, boolean gerarBackupSat,Date dataInicial, Date dataFinal,
								   Boolean enviarEmail, String destinatario, String titulo, Boolean enviarLista, boolean gerarApenasXML, boolean gerarBackupNfCompra, boolean gerarSegBackup) {
		this.ziparDiretorio = ziparDiretorio;
		this.gerarBackupNFC = gerarBackupNFC;
		this.gerarBackupNF = gerarBackupNF;
		this.gerarBackupCte = gerarBackupCte;
		this.gerarBackupSat = gerarBackupSat;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.enviarEmail = enviarEmail;
		this.enviarLista = enviarLista;
		this.destinatario = destinatario;
		this.titulo = titulo;
		this.formaBackup = formaBackup;
		this.motivo = motivo;
		this.gerarApenasXML = gerarApenasXML;
		this.gerarBackupNfCompra = gerarBackupNfCompra;
		this.gerarSegBackup = gerarSegBackup;
		this.gerarRelatorioInventario = false;
		BackupHelper.setDataBackup(dataInicial);
	}

	/**
	 * Retificação backup: the regular groups are forced off, so only the retificação flags can
	 * run. dataFinal stays null, which keeps the inventário report off, and the month suffix
	 * follows dataInicial as in the other constructor.
	 */
	public BackupHelper(FormaBackupEnum formaBackup, String motivo, Boolean ziparDiretorio, Boolean enviarEmail, String destinatario, String titulo, Boolean enviarLista, boolean gerarApenasXML, boolean gerarRetificacao, boolean backupRetificacaoCTe, boolean gerarBackupSatRetificacao, boolean gerarBackupNFCRetificacao, TipoBackupEnum tipo,
						Date dataInicial) {
		this.ziparDiretorio = ziparDiretorio;
		this.gerarBackupNFC = false;
		this.gerarBackupNF = false;
		this.gerarBackupCte = false;
		this.gerarBackupSat = false;
		this.enviarEmail = enviarEmail;
		this.enviarLista = enviarLista;
		this.destinatario = destinatario;
		this.titulo = titulo;
		this.formaBackup = formaBackup;
		this.motivo = motivo;
		this.gerarApenasXML = gerarApenasXML;
		this.gerarBackupNfCompra = false;
		this.gerarSegBackup = gerarRetificacao;
		this.backupRetificacaoCTe = backupRetificacaoCTe;
		this.gerarBackupSatRetificacao = gerarBackupSatRetificacao;
		this.gerarBackupNFCRetificacao = gerarBackupNFCRetificacao;
		this.tipo= tipo;
		this.dataInicial = dataInicial;
		this.gerarRelatorioInventario = false;
		BackupHelper.setDataBackup(dataInicial);
	}

	/**
	 * Runs the backup under the configured root folder.
	 */
	public void gerarBackup() {
		gerarBackup(PropertiesHelper.CAMINHO_BACKUP_DOCFISCAL);
	}

	/**
	 * Recomputes the shared paths from pathBackup and the current dataBackup before any job is
	 * built, because every job and listener below reads TEMP_DIR and getDataBackup() when it runs.
	 * Example: a dataBackup in March of year Y gives pathBackup/<company> - 03-Y as the month
	 * folder.
	 */
	public void gerarBackup(String pathBackup) {
		TEMP_DIR = pathBackup + File.separator + EmpresaHelper.getEmpresaLogada().getRazaoSocialSemCaracteres();
		TEMP_DIR_FILE = new File(TEMP_DIR.concat(getDataBackup()));

		// Must run before the job is scheduled, because the job reads gerarRelatorioInventario.
		verificarInventario();


		// Export job. The groups run in a fixed order: NF-e, NF-e retificação, CT-e retificação,
		// NFC-e, NFC-e retificação, CT-e, CF-e SAT, SAT retificação, compras, inventário. All of
		// them write under the same month folder. Only an OK result from this job lets the
		// listener below schedule salvarZipJob.
		Job jobBkp = new Job("Backup documentos fiscais") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate bar. Each group
				// method then calls beginTask again with its own document count and calls done
				// when it finishes.
				monitor.beginTask("Gerando backup de documentos fiscais", -1);


				log.info("Gerando Backup de Documentos Fiscais");

				try {
					// A cancel seen here deletes the month folder through cancelaJob, so the
					// listener sees CANCEL and no zip is made. A group method that notices the
					// cancel itself returns CANCEL, not ERROR, so the flow goes on to the next
					// isCanceled check before it stops.
					if(monitor.isCanceled())
					{
						return cancelaJob();
					}
					monitor.subTask("Analisando backup a ser gerado!");
					// The sub-methods return an IStatus; an error status ends the job before zipping,
					// while an empty result in one group does not stop the next groups; thrown
					// exceptions reach the catch.
					if (gerarBackupNF) {
						monitor.subTask("Gerando backup de NF-e");
						log.info("Gerando backup de NF-e");
						IStatus status = gerarBackupNota(monitor);
						if (status.getSeverity() == IStatus.ERROR) {
							return status;
						}
					}

					if (gerarSegBackup) {
						monitor.subTask("Gerando backup de NF-e de retificação");
						log.info("Gerando backup de NF-e de retificação");
						IStatus status = gerarBackupNotaRatificacao(monitor);
						if (status.getSeverity() == IStatus.ERROR) {
							return status;
						}
					}

					if (backupRetificacaoCTe) {
						monitor.subTask("Gerando backup de NF-e de retificação");
						log.info("Gerando backup de NF-e de retificação");
						IStatus status = gerarBackupCTeRetificacao(monitor);
						if (status.getSeverity() == IStatus.ERROR) {
							return status;
						}
					}

					if(monitor.isCanceled())
					{
						return cancelaJob();
					}
					if (gerarBackupNFC) {
						monitor.subTask("Gerando backup de NFC-e");
						log.info("Gerando backup de NFC-e");
						IStatus status = gerarBackupNotaConsumidor(monitor);
						if (status.getSeverity() == IStatus.ERROR) {
							return status;
						}
					}

					if (gerarBackupNFCRetificacao) {
						monitor.subTask("Gerando backup de NFC-e");
						log.info("Gerando backup de NFC-e");
						IStatus status = gerarBackupNotaConsumidorRetificacao(monitor);
						if (status.getSeverity() == IStatus.ERROR) {
							return status;
						}
					}

					if(monitor.isCanceled())
					{
						return cancelaJob();
					}
					if (gerarBackupCte) {
						monitor.setTaskName("Gerando backup de CT-e");
						log.info("Gerando backup de CT-e");
						IStatus status = gerarBackupCTe(monitor);
						if (status.getSeverity() == IStatus.ERROR) {
							return status;
						}
					}
					if(monitor.isCanceled())
					{
						return cancelaJob();
					}
					if (gerarBackupSat) {
						monitor.setTaskName("Gerando backup de CF-e SAT");
						log.info("Gerando backup de CF-e SAT");
						IStatus status = gerarBackupCFeSAT(monitor);
						if (status.getSeverity() == IStatus.ERROR) {
							return status;
						}
					}

					if (gerarBackupSatRetificacao) {
						monitor.setTaskName("Gerando backup de CF-e SAT");
						log.info("Gerando backup de CF-e SAT");
						IStatus status = gerarBackupCFeSATretificacao(monitor);
						if (status.getSeverity() == IStatus.ERROR) {
							return status;
						}
					}

					if(monitor.isCanceled())
					{
						return cancelaJob();
					}
					if (gerarBackupNfCompra) {
						monitor.setTaskName("Gerando backup das notas de compra");
						log.info("Gerando backup das notas de compra");
						IStatus status = gerarBackupNotaCompra(monitor);
						if (status.getSeverity() == IStatus.ERROR) {
							return status;
						}
					}

					if (gerarBackupNfCompra) {
						monitor.setTaskName("Gerando backup das notas de compra");
						log.info("Gerando backup das notas de compra");
						IStatus status = gerarBackupNotaCompra(monitor);
						if (status.getSeverity() == IStatus.ERROR) {
							return status;
						}
					}

					// The status returned by the inventário method is not checked, so a CANCEL
					// from it still ends the job as OK; only a thrown exception changes the
					// outcome.
					if (gerarRelatorioInventario) {
						monitor.setTaskName("Gerando relatório de registro de inventário");
						log.info("Gerando relatório de registro de inventário");
						gerarRelatorioInventario(monitor);
					}

					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error("Erro ao gerar backup dos documentos fiscais", e);
					new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Erro ao gerar backup dos documentos fiscais", ExceptionHelper.getStackTrace(e), ReasonErrorTaskEnum.ERRO);
					return Status.CANCEL_STATUS;
				}

			}
		};
		// setUser(true) marks the job as user-initiated so the workbench can show its progress.
		// The rule comes from AberturaSistemaSchedulingRule.getDefaultRule(), as it does for the
		// zip, e-mail and FTP jobs, and Eclipse never runs jobs with conflicting rules at the same
		// time.
		jobBkp.setUser(true);
		jobBkp.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		jobBkp.schedule();

		// Built here but scheduled only by the zip listener, and only when enviarEmail is true.
		// The attachment path is the month folder plus ".zip", the same name that salvarZipJob
		// writes.
		EmailBackupJob sendEmailBackup = new EmailBackupJob("Enviando e-mail para contabilidade", TEMP_DIR.concat(getDataBackup()).concat(".zip"), titulo, null, destinatario,
					enviarLista);

		sendEmailBackup.setUser(true);
		sendEmailBackup.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		// First done listener of the e-mail job. On success it shows a message on the UI thread
		// through asyncExec, then warns about other companies that still lack their automatic
		// backup.
		sendEmailBackup.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {

				if(event.getResult().isOK()){

					log.info(event.getResult());

					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageHelper.openInformation("O backup dos dados fiscais foi gerado e enviado com sucesso para o e-mail informado");

							// Avisa sobre as demais empresas que ainda não têm o backup automático do mês
							List<Empresa> empresas = new EmpresaService().findAll();
							// Requires more than one company, since with a single company there is
							// nothing to switch to. The loop checks every company that findAll
							// returns, the logged one included.
							if(!empresas.isEmpty() && empresas.size() > 1) {
								for (Empresa empresa : empresas) {

									Date data = DateHelper.zerarHoras(DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1));
									// Shows one notification per company for which BackupService
									// reports no automatic document backup at the date computed
									// above. Nothing is scheduled for those companies; the user
									// has to change company.
									if(!new BackupService().geradoBackupAutomaticoDocFiscais(data, null, empresa)) {
										NotifierHelper.notifyInfo("Backup de documentos", "Troque de empresa para realizar o backup de documentos fiscais na ".concat(empresa.getRazaoSocial()).concat("!"));
									}
								}
							}
						}
					});
				}
			}

		});


		// Zips the month folder into a sibling file with ".zip" appended: for example "... - 03-Y"
		// becomes "... - 03-Y.zip". Any exception is logged and becomes CANCEL_STATUS, which stops
		// the chain at the zip listener.
		Job salvarZipJob = new Job("Compactando diretório") {

			@Override
			public IStatus run(IProgressMonitor monitor) {

				log.info("Compactando diretório (salvarZipJob)");

				try {

					FileHelper.zipFolder(TEMP_DIR.concat(getDataBackup()), TEMP_DIR.concat(getDataBackup()).concat(".zip"));

					return Status.OK_STATUS;

				} catch (Exception e) {
					log.error(e);
					return Status.CANCEL_STATUS;
				}
			}
		};
		salvarZipJob.setUser(true);
		salvarZipJob.setRule(AberturaSistemaSchedulingRule.getDefaultRule());

		FtpJob sendBackupFTPJob = new FtpJob("Enviando backup para o FTP", TEMP_DIR.concat(getDataBackup()).concat(".zip"));
		sendBackupFTPJob.setRule(AberturaSistemaSchedulingRule.getDefaultRule());

		// Links export to zip: salvarZipJob is scheduled only when the export result is OK and
		// ziparDiretorio is true. After an ERROR or CANCEL result nothing else is scheduled.
		jobBkp.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {

				if (event.getResult().isOK()) {
					if (ziparDiretorio) {
						salvarZipJob.setUser(true);
						salvarZipJob.schedule();
					}
				}

			}

		});


		// Second done listener of the e-mail job; it records the backup whatever the outcome. erro
		// is false only when the result equals Status.OK_STATUS; otherwise the result message
		// becomes motivo and erro is true.
		sendEmailBackup.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {

				if (event.getResult().equals(Status.OK_STATUS)) {

					log.info(event.getResult());
					BackupHelper.log.info("E-mail de backup enviado com sucesso");
					registrarBackup(false);

				} else {
					BackupHelper.log.warn("Ocorreu um erro ao enviar e-mail");
					motivo = event.getResult().getMessage();
					registrarBackup(true);
				}
			}

		});

		// Runs after the zip. On OK_STATUS it deletes the unzipped month folder so only the .zip
		// remains and tells the user on the UI thread. It then either records the backup at once
		// (no e-mail) or schedules the e-mail job, whose listener records it.
		salvarZipJob.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {

				if (event.getResult().equals(Status.OK_STATUS)) {

					log.info(event.getResult());

					FileUtils.deleteAll(new File(TEMP_DIR.concat(getDataBackup())));

					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {

							// TEMP_DIR_FILE is the month folder path; the zip lies next to it with
							// ".zip" appended.
							MessageHelper.openInformation("Backup dos documentos fiscais gerado com sucesso em: " + TEMP_DIR_FILE);

						}

					});

					if (!enviarEmail) {
						registrarBackup(false);
					} else {
						sendEmailBackup.setUser(true);
						sendEmailBackup.schedule();
					}

				}
			}

		});

	}

	/**
	 * O relatório de registro de inventário só é gerado quando o período termina em 31/12.
	 */
	private void verificarInventario()
	{
		// Only day and month are compared, so the year and time of day do not matter. Example: 31
		// December formats as "31-12" and turns the report on, while 30 December gives "30-12" and
		// leaves it off, as does a null dataFinal.
		if(dataFinal != null && new SimpleDateFormat("dd-MM").format(dataFinal).equals("31-12"))
		{
			this.gerarRelatorioInventario = true;
		}else
		{
			this.gerarRelatorioInventario = false;
		}
	}

	/**
	 * Writes the period's NFC-e, then four reports (emitidas, ICMS, PIS/COFINS, inutilizações),
	 * each in its own folder under NFC-e/Relatorio. It returns ERROR only when the month folder
	 * cannot be created or something throws, CANCEL when the monitor is canceled between steps,
	 * and OK otherwise, even for an empty list.
	 */
	private IStatus gerarBackupNotaConsumidor(IProgressMonitor monitor) {

		List<NotaFiscalConsumidor> notas = new NotaFiscalConsumidorService().getNotasFiscaisPeriodo(dataInicial, dataFinal);

		log.info("Buscando os dados das ".concat(Integer.toString(notas.size())).concat(" NFC-e."));

		monitor.beginTask("Buscando os dados das NFC-e", notas.size() + 1);

		try {

			monitor.subTask("Verificando a existência do diretório");

			// The month folder is the only directory whose creation failure aborts the group. A
			// failed mkdirs on the subfolders below is only logged.
			if (!TEMP_DIR_FILE.exists()) {
				if (!TEMP_DIR_FILE.mkdirs()) {
					return MessageHelper.createErrorStatus("Não foi possível criar o diretório temporário");
				}
			}



			for (NotaFiscalConsumidor nota : notas) {

				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				log.debug("Exportando XML da NFC-e: " + nota.getNumero());

				monitor.subTask("Exportando XML da NFC-e: " + nota.getNumero());

				// A note is selected when its return code is "102" or "206", or when both the
				// return code and conteudoXml are non-empty. Example: code "100" with empty
				// conteudoXml is skipped, code "206" with null XML is saved, and a null code is
				// always skipped.
				if ((nota.getCodigoRetorno() != null && (nota.getCodigoRetorno().equals("102") || nota.getCodigoRetorno().equals("206"))) || (!StringUtils.isEmpty(nota.getConteudoXml()) && !StringUtils.isEmpty(nota.getCodigoRetorno()))) {
					saveNotaFiscalConsumidor(nota);
					monitor.worked(1);
				}
			}


			log.info("Gerando relatório de NFC-e emitidas.");
			monitor.subTask("Gerando relatório de NFC-e emitidas!");

			File file = new File(TEMP_DIR.concat(getDataBackup()));
			Map<String, Object> map = new HashMap<>();
			String diretorio = TEMP_DIR.concat(getDataBackup()) + "/NFC-e/Relatorio/Relatorio NFC-e emitida";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataFinal);
			map.put("dataInicial", dataInicial);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("tipoNota", null);
			map.put("status", "todos");
			map.put("cliente", null);
			map.put("vendedor", null);
			map.put("usuario", null);
			// getStringAmbiente(true) reads the NFC-e environment from the preferences, or gives
			// "0" when the company has no preference.
			map.put("ambiente", getStringAmbiente(true));
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());

			JasperPrint relatorioNotasEmitidas = JasperReportsGenerator.generateReport(Relatorios.NFC_EMITIDAS, map);

			// An empty report is replaced by the SEM_RESULTADO report at the same path, so a
			// report folder gets a PDF even when the period has no data.
			if (!relatorioNotasEmitidas.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(relatorioNotasEmitidas, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}


			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Gerando relatório de Apuração de ICMS NFC-e.");
			monitor.subTask("Gerando relatório Apuração de ICMS NFC-e!");

			file = new File(TEMP_DIR.concat(getDataBackup()));
			map = new HashMap<>();
			diretorio = TEMP_DIR.concat(getDataBackup()) + "/NFC-e/Relatorio/Apuracao de ICMS NFC-e";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataFinal);
			map.put("dataInicial", dataInicial);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("ambiente", getStringAmbiente(true));
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());

			JasperPrint jprint = JasperReportsGenerator.generateReport(Relatorios.NFC_APURACAO, map);

			if (!jprint.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(jprint, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}


			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Gerando relatório de Apuração de PIS/COFINS NFC-e.");
			monitor.subTask("Gerando relatório Apuração de PIS/COFINS NFC-e!");

			file = new File(TEMP_DIR.concat(getDataBackup()));
			map = new HashMap<>();
			diretorio = TEMP_DIR.concat(getDataBackup()) + "/NFC-e/Relatorio/Apuracao de PIS NFC-e";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataFinal);
			map.put("dataInicial", dataInicial);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("ambiente", getStringAmbiente(true));
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());

			jprint = JasperReportsGenerator.generateReport(Relatorios.NFC_APURACAO_PIS, map);

			if (!jprint.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(jprint, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Gerando relatório Inutilizações NFC-e.");
			monitor.subTask("Gerando relatório Inutilizações NFC-e!");

			file = new File(TEMP_DIR.concat(getDataBackup()));
			map = new HashMap<>();
			diretorio = TEMP_DIR.concat(getDataBackup()) + "/NFC-e/Relatorio/Inutilizacoes NFC-e";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataFinal);
			map.put("dataInicial", dataInicial);
			// The inutilizações report is shared with the NF-e group; the modelo parameter
			// (ModeloEnum.NFCE here, NFE there) picks the document model.
			map.put("modelo", ModeloEnum.NFCE);
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());

			jprint = JasperReportsGenerator.generateReport(Relatorios.INUTILIZACOES, map);

			if (!jprint.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(jprint, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Finalizando as NFC-e.");
			monitor.subTask("Finalizando NFC-e!");

			return Status.OK_STATUS;

		} catch (Exception e) {
			// Every exception, including NoCertificateException from montarQrCode, becomes an
			// ERROR status, which makes the export job stop. The finally block calls done so the
			// next group can start a fresh task.
			log.error("Ocorreu um erro ao gerar o Backup: " + e.getMessage());
			return MessageHelper.createErrorStatus(e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * Writes the retroactive inventário report for the vigência DateHelper.ultimaHoras(dataFinal).
	 * Unlike the other reports it is exported even with no pages, with no SEM_RESULTADO
	 * replacement. The caller ignores the returned status, so only a thrown exception affects the
	 * job.
	 */
	private IStatus gerarRelatorioInventario(IProgressMonitor monitor)
	{

		log.info("Gerando relatório de registro de inventário");
		monitor.subTask("Gerando relatório de registro de inventário");

		File file = new File(TEMP_DIR.concat(getDataBackup()));
		Map<String, Object> map = new HashMap<>();
		String diretorio = TEMP_DIR.concat(getDataBackup()) + "/Registro de Inventário/Relatório Registro de Inventário";

		file = new File(diretorio);

		if (!file.exists()) {
			if (!file.mkdirs()) {
				log.error("Não pude criar o diretório ".concat(file.toString()));
			}
		}

		map.put("empresaId", EmpresaHelper.getEmpresaLogada().getId());
		map.put("empresa", EmpresaHelper.getEmpresaLogada().getRazaoSocial());
		map.put("cnpj", EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		map.put("image", ImageHelper.getImagemLogo());
		map.put("vigencia", DateHelper.ultimaHoras(dataFinal));
		map.put("ignorarMov", false);
		map.put("ignorarDes", true);
		map.put("desconsideraEstoqueZerado", false);

		JasperPrint relatorioRegistroInventario = JasperReportsGenerator.generateReport(Relatorios.REGISTRO_INVENTARIO_RETROATIVO, map);

		JasperReportsGenerator.exportarRelatorioParaPdf(relatorioRegistroInventario, diretorio);


		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Exports only the NFC-e that the service returns for the "canceladas" status in the window
	 * below, then one emitidas report. An empty list returns CANCEL_STATUS before any folder is
	 * made, and since that is not ERROR the export job moves on to the next group.
	 */
	private IStatus gerarBackupNotaConsumidorRetificacao(IProgressMonitor monitor) {

		// Período de retificação: do dia 1 ao dia 7 do mês corrente
		Calendar dataInicial = Calendar.getInstance();
		// These local Calendars shadow the dataInicial and dataFinal fields, so this method never
		// reads the requested period. Both start at the current moment and keep its time of day
		// until they pass through zerarHoras.
		Calendar dataFinal = Calendar.getInstance();
		dataInicial.set(Calendar.DATE, 1);
		dataFinal.set(Calendar.DATE, 7);

		List<NotaFiscalConsumidor> notas = new NotaFiscalConsumidorService().getNotasFiscaisPeriodoStatusRetificacao(DateHelper.zerarHoras(dataInicial.getTime()), DateHelper.zerarHoras(dataFinal.getTime()), "canceladas");

		log.info("Buscando os dados das ".concat(Integer.toString(notas.size())).concat(" NFC-e."));

		monitor.beginTask("Buscando os dados das NFC-e", notas.size() + 1);

		try {

			if (notas.size() == 0) {
				return Status.CANCEL_STATUS;
			}

			monitor.subTask("Verificando a existência do diretório");

			if (!TEMP_DIR_FILE.exists()) {
				if (!TEMP_DIR_FILE.mkdirs()) {
					return MessageHelper.createErrorStatus("Não foi possível criar o diretório temporário");
				}
			}



			for (NotaFiscalConsumidor nota : notas) {

				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				log.debug("Exportando XML da NFC-e: " + nota.getNumero());

				monitor.subTask("Exportando XML da NFC-e: " + nota.getNumero());

				if ((nota.getCodigoRetorno() != null && (nota.getCodigoRetorno().equals("102") || nota.getCodigoRetorno().equals("206"))) || (!StringUtils.isEmpty(nota.getConteudoXml()) && !StringUtils.isEmpty(nota.getCodigoRetorno()))) {
					saveNotaFiscalConsumidor(nota);
					monitor.worked(1);
				}
			}

			// The report window is not the query window. It runs from
			// DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1) to
			// DateHelper.getUltimoDiaMes of that date, and both ends pass through zerarHoras.
			Date dataVerificacao = DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1);
			Date data = DateHelper.zerarHoras(dataVerificacao);

			Date verificaSegundoBackup = DateHelper.getUltimoDiaMes(data);
			Date dataSegundoBackup = DateHelper.zerarHoras(verificaSegundoBackup);


			log.info("Gerando relatório de NFC-e emitidas.");
			monitor.subTask("Gerando relatório de NFC-e emitidas!");

			File file = new File(TEMP_DIR.concat(getDataBackup()));
			Map<String, Object> map = new HashMap<>();
			String diretorio = TEMP_DIR.concat(getDataBackup()) + "/NFC-e/Relatorio/Relatorio NFC-e emitida";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataSegundoBackup);
			map.put("dataInicial", data);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("tipoNota", null);
			map.put("status", null);
			map.put("cliente", null);
			map.put("vendedor", null);
			map.put("usuario", null);
			map.put("ambiente", getStringAmbiente(true));
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());

			JasperPrint relatorioNotasEmitidas = JasperReportsGenerator.generateReport(Relatorios.NFC_EMITIDAS, map);

			if (!relatorioNotasEmitidas.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(relatorioNotasEmitidas, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}


			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}


			return Status.OK_STATUS;

		} catch (Exception e) {
			log.error("Ocorreu um erro ao gerar o Backup: " + e.getMessage());
			return MessageHelper.createErrorStatus(e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * Exports the entrada notes and the CadastroFacilLancado XMLs of the period into one NF-e
	 * Compra/XMLs folder, named by access key, then writes the compras report. Only records with a
	 * non-empty xmlImportado are exported.
	 */
	private IStatus gerarBackupNotaCompra(IProgressMonitor monitor) {

		List<NotaFiscalEntrada> notasCompraPeriodo = new NotaFiscalEntradaService().getNotasFiscaisEntradaPeriodo(dataInicial, dataFinal);
		List<CadastroFacilLancado> notasCadastroFacilPeriodo = new CadastroFacilLancadoService().findAllPeriodo(dataInicial, dataFinal);

		log.info("Buscando os dados das ".concat(Integer.toString(notasCompraPeriodo.size())).concat(Integer.toString(notasCadastroFacilPeriodo.size())).concat(" NF-e de entrada."));

		// The total work covers both lists plus one, because both loops tick the same monitor.
		monitor.beginTask("Buscando os dados das NF-e de entrada", notasCompraPeriodo.size() + notasCadastroFacilPeriodo.size() + 1);

		try {

			monitor.subTask("Verificando a existência do diretório");

			if (!TEMP_DIR_FILE.exists()) {

				if (!TEMP_DIR_FILE.mkdirs()) {

					return MessageHelper.createErrorStatus("Não pude criar o diretório temporário");
				}
			}

			monitor.subTask("Limpando o diretório: ".concat(TEMP_DIR_FILE.toString()));

			for (NotaFiscalEntrada nota : notasCompraPeriodo) {

				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				log.debug("Exportando XML da NF-e de entrada: " + nota.getNumero());

				monitor.subTask("Exportando XML NF-e de entrada: " + nota.getNumero());

				if (!StringUtils.isEmpty(nota.getXmlImportado())) {
					saveNotaCompra(nota, monitor);
					monitor.worked(1);
					}
			}

			// Cadastros fáceis cuja chave já consta entre as notas de entrada não são exportados novamente
			for (CadastroFacilLancado cadastroFacil : notasCadastroFacilPeriodo) {

				// Runs a linear search over the entrada list for each cadastro, so the cost grows
				// with the product of both list sizes. When an entrada with the same access key
				// exists, the empty branch keeps only the entrada XML. Otherwise the cadastro XML
				// is written, using the same file name pattern in the same folder.
				Optional<NotaFiscalEntrada> nota = notasCompraPeriodo.stream().filter(notaEntrada -> notaEntrada.getChaveAcesso().equals(cadastroFacil.getChaveAcesso())).findFirst();

				if (nota.isPresent())
				{
					
				}else
				{
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

					log.debug("Exportando XML da NF-e de entrada: " + cadastroFacil.getChaveAcesso());

					monitor.subTask("Exportando XML NF-e de entrada: " + cadastroFacil.getChaveAcesso());

					if (!StringUtils.isEmpty(cadastroFacil.getXmlImportado())) {
						saveCadastroFacil(cadastroFacil, monitor);
						monitor.worked(1);
					}
				}
			}

			
			log.info("Gerando relatório de Notas de compra");
			monitor.subTask("Gerando relatório de Notas de compra.");
			
			File file = new File(TEMP_DIR.concat(getDataBackup()));
			Map<String, Object> map = new HashMap<>();
			String diretorio = TEMP_DIR.concat(getDataBackup()) + "/NF-e Compra/Relatorio/Relatorio Notas de compra";
			
			file = new File(diretorio);
			
			if (!file.exists()) {
				
				if (!file.mkdirs()) {
					
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}
			
			// Here the period bounds pass through zerarHoras and ultimaHoras, and isDataEmissao is
			// set to true, unlike the other period reports, which receive the raw dates.
			map.put("dataInicial", DateHelper.zerarHoras(dataInicial));
			map.put("dataFinal", DateHelper.ultimaHoras(dataFinal));
			map.put("isDataEmissao", true);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());
			
			JasperPrint relatorioNotasCompra = JasperReportsGenerator.generateReport(Relatorios.NOTAS_COMPRA_PERIODO, map);
			
			if (!relatorioNotasCompra.getPages().isEmpty()) {
				
				JasperReportsGenerator.exportarRelatorioParaPdf(relatorioNotasCompra, diretorio);
			} else {
				
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}
			
			if (monitor.isCanceled()) {
			
				return Status.CANCEL_STATUS;
			}
				
			log.info("Finalizando as NF-e de entrada");
			monitor.subTask("Finalizando NF-e de entrada");

			return Status.OK_STATUS;

		} catch (Exception e) {
			log.error(e);
			return MessageHelper.createErrorStatus(e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * Same flow as the NFC-e retificação group, but for NF-e with status "canceladas". An empty
	 * list returns CANCEL_STATUS, and selected notes go through saveNotaFiscal. The single
	 * technical report spans getPrimeiroDiaMes(DateHelper.lastMonth() - 1) to getUltimoDiaMes of
	 * it, here without zerarHoras.
	 */
	private IStatus gerarBackupNotaRatificacao(IProgressMonitor monitor) {

		// Período de retificação: do dia 1 ao dia 7 do mês corrente
		Calendar dataInicial = Calendar.getInstance();
		
		Calendar dataFinal = Calendar.getInstance();
		
		dataInicial.set(Calendar.DATE, 1);
		dataFinal.set(Calendar.DATE, 7);

		List<NotaFiscal> notasFiscaisCanceladasNoPeriodo = new NotaFiscalViewModel().findNotasPorPeriodoStatusRetificacao(DateHelper.zerarHoras(dataInicial.getTime()), DateHelper.zerarHoras(dataFinal.getTime()), "canceladas");
		log.info("Buscando os dados das ".concat(Integer.toString(notasFiscaisCanceladasNoPeriodo.size())).concat(" NF-e."));

		monitor.beginTask("Buscando os dados das NF-e", notasFiscaisCanceladasNoPeriodo.size() + 1);

		try {

			if (notasFiscaisCanceladasNoPeriodo.isEmpty()) {

				return Status.CANCEL_STATUS;
			}

			monitor.subTask("Verificando a existência do diretório");

			if (!TEMP_DIR_FILE.exists()) {

				if (!TEMP_DIR_FILE.mkdirs()) {

					return MessageHelper.createErrorStatus("Não pude criar o diretório temporário");
				}
			}

			monitor.subTask("Limpando o diretório: ".concat(TEMP_DIR_FILE.toString()));
			
			for (NotaFiscal nota : notasFiscaisCanceladasNoPeriodo) {

				if (monitor.isCanceled()) {

					return Status.CANCEL_STATUS;
				}

				log.debug("Exportando XML da NF-e: " + nota.getNumeroDanfe());

				monitor.subTask("Exportando XML NF-e: " + nota.getNumeroDanfe());
				
				if ((nota.getCodigoRetorno() != null && (nota.getCodigoRetorno().equals("102") || nota.getCodigoRetorno().equals("206"))) || (!StringUtils.isEmpty(nota.getConteudoXml()) && !StringUtils.isEmpty(nota.getCodigoRetorno()))) {
					
					saveNotaFiscal(nota, monitor);
					monitor.worked(1);
				}
			}
			
			log.info("Gerando relatório de NF-e de ratificação.");
			monitor.subTask("Gerando relatório de NF-e de ratificação.");


			Date dataVerificacao = DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1);
			Date verificaSegundoBackup = DateHelper.getUltimoDiaMes(dataVerificacao);


			File file = new File(TEMP_DIR.concat(getDataBackup()));
			Map<String, Object> map = new HashMap<>();
			String diretorio = TEMP_DIR.concat(getDataBackup()) + "/NF-e/Relatorio/Relatorio NF-e emitida";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", verificaSegundoBackup);
			map.put("dataInicial", dataVerificacao);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("tipoNota", null);
			map.put("status", null);
			map.put("cliente", null);
			map.put("vendedor", null);
			map.put("usuario", null);
			map.put("ambiente", getStringAmbiente(false));


			JasperPrint relatorioNotasEmitidas = JasperReportsGenerator.generateReport(Relatorios.RELATORIO_DE_NOTAS_TECNICO, map);

			if (!relatorioNotasEmitidas.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(relatorioNotasEmitidas, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}


			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}


			return Status.OK_STATUS;

		} catch (Exception e) {
			log.error(e);
			return MessageHelper.createErrorStatus(e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * Regular NF-e group: XMLs and DANFEs through saveNotaFiscal, then the technical notes report,
	 * the ICMS and PIS/COFINS apuração reports and the inutilizações report, each in a folder
	 * under NF-e/Relatorio. Its return codes follow the NFC-e group: ERROR on a missing month
	 * folder or an exception, CANCEL between steps, OK otherwise.
	 */
	private IStatus gerarBackupNota(IProgressMonitor monitor) {

		List<NotaFiscal> notasFiscaisPeriodo = new NotaFiscalService().getNotasFiscaisPeriodo(dataInicial, dataFinal);

		log.info("Buscando os dados das ".concat(Integer.toString(notasFiscaisPeriodo.size())).concat(" NF-e."));

		monitor.beginTask("Buscando os dados das NF-e", notasFiscaisPeriodo.size() + 1);

		try {

			monitor.subTask("Verificando a existência do diretório");

			if (!TEMP_DIR_FILE.exists()) {
				if (!TEMP_DIR_FILE.mkdirs()) {
					return MessageHelper.createErrorStatus("Não pude criar o diretório temporário");
				}
			}

			monitor.subTask("Limpando o diretório: ".concat(TEMP_DIR_FILE.toString()));

			for (NotaFiscal nota : notasFiscaisPeriodo) {

				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				log.debug("Exportando XML da NF-e: " + nota.getNumeroDanfe());

				monitor.subTask("Exportando XML NF-e: " + nota.getNumeroDanfe());

				// Same selection as the NFC-e group. Any note that passes it has a non-null
				// codigoRetorno, which saveNotaFiscal relies on when it calls equals on that code.
				if ((nota.getCodigoRetorno() != null && (nota.getCodigoRetorno().equals("102") || nota.getCodigoRetorno().equals("206"))) || (!StringUtils.isEmpty(nota.getConteudoXml()) && !StringUtils.isEmpty(nota.getCodigoRetorno())) ) {
					
					saveNotaFiscal(nota, monitor);
					monitor.worked(1);
				}
			}

			log.info("Gerando relatório de NF-e emitidas.");
			monitor.subTask("Gerando relatório de NF-e emitidas!");

			File file = new File(TEMP_DIR.concat(getDataBackup()));
			Map<String, Object> map = new HashMap<>();
			String diretorio = TEMP_DIR.concat(getDataBackup()) + "/NF-e/Relatorio/Relatorio NF-e emitida";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataFinal);
			map.put("dataInicial", dataInicial);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("tipoNota", null);
			map.put("status", "todos");
			map.put("cliente", null);
			map.put("vendedor", null);
			map.put("usuario", null);
			// The NF-e reports take getStringAmbiente(false) and, unlike the NFC-e ones, receive
			// no imagem parameter.
			map.put("ambiente", getStringAmbiente(false));


			JasperPrint relatorioNotasEmitidas = JasperReportsGenerator.generateReport(Relatorios.RELATORIO_DE_NOTAS_TECNICO, map);

			if (!relatorioNotasEmitidas.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(relatorioNotasEmitidas, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}


			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Gerando relatório de Apuração de ICMS NF-e.");
			monitor.subTask("Gerando relatório Apuração de ICMS NF-e!");

			file = new File(TEMP_DIR.concat(getDataBackup()));
			map = new HashMap<>();
			diretorio = TEMP_DIR.concat(getDataBackup()) + "/NF-e/Relatorio/Apuracao ICMS NF-e";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataFinal);
			map.put("dataInicial", dataInicial);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("ambiente", getStringAmbiente(false));
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());

			JasperPrint jprint = JasperReportsGenerator.generateReport(Relatorios.NF_APURACAO, map);

			if (!jprint.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(jprint, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}


			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Gerando relatório de Apuração de PIS/COFINS NF-e.");
			monitor.subTask("Gerando relatório Apuração de PIS/COFINS NF-e!");

			file = new File(TEMP_DIR.concat(getDataBackup()));
			map = new HashMap<>();
			diretorio = TEMP_DIR.concat(getDataBackup()) + "/NF-e/Relatorio/Apuracao PIS NF-e";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataFinal);
			map.put("dataInicial", dataInicial);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("ambiente", getStringAmbiente(false));
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());

			jprint = JasperReportsGenerator.generateReport(Relatorios.NF_APURACAO_PIS, map);

			if (!jprint.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(jprint, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}


			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Gerando relatório de Inutilizações NF-e.");
			monitor.subTask("Gerando relatório Inutilizações NF-e!");

			file = new File(TEMP_DIR.concat(getDataBackup()));
			map = new HashMap<>();
			diretorio = TEMP_DIR.concat(getDataBackup()) + "/NF-e/Relatorio/Inutilizacoes NF-e";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataFinal);
			map.put("dataInicial", dataInicial);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("modelo", ModeloEnum.NFE);
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());


			jprint = JasperReportsGenerator.generateReport(Relatorios.INUTILIZACOES, map);

			if (!jprint.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(jprint, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}


			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Finalizando NF-e.");
			monitor.subTask("Finalizando NF-e!");

			return Status.OK_STATUS;

		} catch (Exception e) {
			log.error(e);
			return MessageHelper.createErrorStatus(e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * CT-e group. The selection takes return code "102", or any non-empty code together with a
	 * non-empty conteudoXml, so a "206" with no XML is skipped here, unlike in NF-e. Selected CT-e
	 * go to saveCTe, then one emitidos report follows, using the upper-case keys DATAINICIAL,
	 * DATAFINAL and STATUS.
	 */
	private IStatus gerarBackupCTe(IProgressMonitor monitor) {

		List<Cte> ctes = new CteService().getCtesPeriodo(dataInicial, dataFinal);

		log.info("Buscando os dados dos ".concat(Integer.toString(ctes.size())).concat(" CT-e."));

		monitor.beginTask("Salvando os XMLs", ctes.size() + 1);

		try {

			monitor.subTask("Verificando a existência do diretório");

			if (!TEMP_DIR_FILE.exists()) {
				if (!TEMP_DIR_FILE.mkdirs()) {
					return MessageHelper.createErrorStatus("Não foi possível criar o diretório temporário");
				}
			}

			for (Cte cte : ctes) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				log.debug("Salvando XML do CT-e: " + cte.getNumero());

				monitor.subTask("Salvando XML CT-e: " + cte.getNumero());

				if ((cte.getCodigoRetorno() != null && cte.getCodigoRetorno().equals("102")) || ((cte.getConteudoXml() != null && !cte.getConteudoXml().equals("")) && (cte.getCodigoRetorno() != null && !cte.getCodigoRetorno().isEmpty()))) {
					saveCTe(cte, monitor);
					monitor.worked(1);
				}
			}
			
			log.info("Gerando relatório de CT-e emitidos.");
			monitor.subTask("Gerando relatório de CT-e emitidos!");
			
			File file = new File(TEMP_DIR.concat(getDataBackup()));
			Map<String, Object> map = new HashMap<>();
			String diretorio = TEMP_DIR.concat(getDataBackup()) + "/CT-e/Relatorio/Relatorio CT-e emitidos";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("DATAFINAL", dataFinal);
			map.put("DATAINICIAL", dataInicial);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("STATUS", null);
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());
						
			JasperPrint relatorioCtesEmitidos = JasperReportsGenerator.generateReport(Relatorios.RELATORIO_CTES_EMITIDOS, map);
			if (!relatorioCtesEmitidos.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(relatorioCtesEmitidos, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}
			
			
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			
			log.info("Finalizando CT-e.");
			monitor.subTask("Finalizando CT-e!");
			

			return Status.OK_STATUS;

		} catch (Exception e) {
			log.error("Ocorreu um erro ao gerar o Backup: " + e.getMessage());
			return MessageHelper.createErrorStatus(e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * CT-e retificação: calls getCtesPeriodoStatusRetificacao with "canceladas" in the local
	 * window and returns CANCEL_STATUS when the list is empty. It then writes the "CT-e -
	 * Retificado" report over getPrimeiroDiaMes(DateHelper.lastMonth() - 1) to getUltimoDiaMes of
	 * it, both ends through zerarHoras.
	 */
	private IStatus gerarBackupCTeRetificacao(IProgressMonitor monitor) {

		// Período de retificação: do dia 1 ao dia 7 do mês corrente
		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		dataInicial.set(Calendar.DATE, 1);
		dataFinal.set(Calendar.DATE, 7);

		List<Cte> ctes = new CteService().getCtesPeriodoStatusRetificacao(DateHelper.zerarHoras(dataInicial.getTime()), DateHelper.zerarHoras(dataFinal.getTime()), "canceladas");

		log.info("Buscando os dados dos ".concat(Integer.toString(ctes.size())).concat(" CT-e."));

		monitor.beginTask("Salvando os XMLs", ctes.size() + 1);

		try {

			if (ctes.size() == 0) {
				return Status.CANCEL_STATUS;
			}

			monitor.subTask("Verificando a existência do diretório");

			if (!TEMP_DIR_FILE.exists()) {
				if (!TEMP_DIR_FILE.mkdirs()) {
					return MessageHelper.createErrorStatus("Não foi possível criar o diretório temporário");
				}
			}

			for (Cte cte : ctes) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				log.debug("Salvando XML do CT-e: " + cte.getNumero());

				monitor.subTask("Salvando XML CT-e: " + cte.getNumero());

				if ((cte.getCodigoRetorno() != null && cte.getCodigoRetorno().equals("102")) || ((cte.getConteudoXml() != null && !cte.getConteudoXml().equals("")) && (cte.getCodigoRetorno() != null && !cte.getCodigoRetorno().isEmpty()))) {
					saveCTe(cte, monitor);
					monitor.worked(1);
				}
			}

			log.info("Gerando relatório de CT-e emitidos.");
			monitor.subTask("Gerando relatório de CT-e emitidos!");

			Date dataVerificacao = DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1);
			Date data = DateHelper.zerarHoras(dataVerificacao);

			Date verificaSegundoBackup = DateHelper.getUltimoDiaMes(data);
			Date dataSegundoBackup = DateHelper.zerarHoras(verificaSegundoBackup);

			File file = new File(TEMP_DIR.concat(getDataBackup()));
			Map<String, Object> map = new HashMap<>();
			String diretorio = TEMP_DIR.concat(getDataBackup()) + "/CT-e/Relatorio/Relatorio CT-e - Retificado";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("DATAFINAL", dataSegundoBackup);
			map.put("DATAINICIAL", data);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("STATUS", null);
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());

			JasperPrint relatorioCtesEmitidos = JasperReportsGenerator.generateReport(Relatorios.RELATORIO_CTES_EMITIDOS, map);
			if (!relatorioCtesEmitidos.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(relatorioCtesEmitidos, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}


			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Finalizando CT-e.");
			monitor.subTask("Finalizando CT-e!");


			return Status.OK_STATUS;

		} catch (Exception e) {
			log.error("Ocorreu um erro ao gerar o Backup: " + e.getMessage());
			return MessageHelper.createErrorStatus(e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * CF-e SAT group: a coupon is saved only when both codigoRetornoSat and conteudoXml are
	 * non-blank. The emitidos, ICMS and PIS/COFINS reports are then written under SAT/Relatorio
	 * with the environment from getAmbienteSAT.
	 */
	private IStatus gerarBackupCFeSAT(IProgressMonitor monitor) {

		List<CupomFiscal> cupons = new CupomFiscalService().findCuponsFiscaisPeriodo(dataInicial, dataFinal);

		log.info("Buscando os dados dos ".concat(Integer.toString(cupons.size())).concat(" CF-e SAT."));

		monitor.beginTask("Salvando os XMLs", cupons.size() + 1);

		try {

			monitor.subTask("Verificando a existência do diretório");

			if (!TEMP_DIR_FILE.exists()) {
				if (!TEMP_DIR_FILE.mkdirs()) {
					return MessageHelper.createErrorStatus("Não foi possível criar o diretório temporário");
				}
			}

			for (CupomFiscal cupom : cupons) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				log.debug("Salvando XML do CF-e SAT: " + cupom.getNumero());

				monitor.subTask("Salvando XML CF-e SAT: " + cupom.getNumero());

				// isNotBlank also rejects values made only of whitespace, a stricter test than the
				// isEmpty used by the NF-e and NFC-e groups.
				if (StringUtils.isNotBlank(cupom.getCodigoRetornoSat()) && StringUtils.isNotBlank(cupom.getConteudoXml())) {
					saveCFeSAT(cupom);
					monitor.worked(1);
				}
			}

			log.info("Gerando relatório de CF-e SAT emitidos.");
			monitor.subTask("Gerando relatório de CF-e SAT emitidos!");

			File file = new File(TEMP_DIR.concat(getDataBackup()));
			Map<String, Object> map = new HashMap<>();
			String diretorio = TEMP_DIR.concat(getDataBackup()) + "/SAT/Relatorio/Relatorio CF-e SAT emitidos";

			file = new File(diretorio);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataFinal);
			map.put("dataInicial", dataInicial);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());
			map.put("ambiente", getAmbienteSAT());

			JasperPrint relatorioCuponsEmitidas = JasperReportsGenerator.generateReport(Relatorios.CFE_SAT_EMITIDOS, map);

			if (!relatorioCuponsEmitidas.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(relatorioCuponsEmitidas, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Gerando relatório de Apuração de ICMS CF-e SAT.");
			monitor.subTask("Gerando relatório Apuração de ICMS CF-e SAT!");

			file = new File(TEMP_DIR.concat(getDataBackup()));
			map = new HashMap<>();
			diretorio = TEMP_DIR.concat(getDataBackup()) + "/SAT/Relatorio/Apuracao de ICMS CF-e SAT";

			file = new File(diretorio);

			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataFinal);
			map.put("dataInicial", dataInicial);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("ambiente", getAmbienteSAT());
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());

			JasperPrint jprint = JasperReportsGenerator.generateReport(Relatorios.SAT_APURACAO, map);

			if (!jprint.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(jprint, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Gerando relatório de Apuração de PIS/COFINS CF-e SAT.");
			monitor.subTask("Gerando relatório Apuração de PIS/COFINS CF-e SAT!");

			file = new File(TEMP_DIR.concat(getDataBackup()));
			map = new HashMap<>();
			diretorio = TEMP_DIR.concat(getDataBackup()) + "/SAT/Relatorio/Apuracao de PIS CF-e SAT";

			file = new File(diretorio);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataFinal);
			map.put("dataInicial", dataInicial);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("ambiente", getAmbienteSAT());
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());

			jprint = JasperReportsGenerator.generateReport(Relatorios.SAT_APURACAO_PIS, map);

			if (!jprint.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(jprint, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			log.info("Finalizando os CF-e SAT.");
			monitor.subTask("Finalizando CF-e SAT!");

			return Status.OK_STATUS;

		} catch (Exception e) {
			log.error("Ocorreu um erro ao gerar o Backup: " + e.getMessage());
			return MessageHelper.createErrorStatus(e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * SAT retificação calls findCuponsFiscaisPeriodoStatus with "canceladas" and returns
	 * CANCEL_STATUS for an empty list. Its single emitidos report uses the same month window as
	 * the other retificação groups.
	 */
	private IStatus gerarBackupCFeSATretificacao(IProgressMonitor monitor) {

		// Período de retificação: do dia 1 ao dia 7 do mês corrente
		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		dataInicial.set(Calendar.DATE, 1);
		dataFinal.set(Calendar.DATE, 7);

		List<CupomFiscal> cupons = new CupomFiscalService().findCuponsFiscaisPeriodoStatus(DateHelper.zerarHoras(dataInicial.getTime()), DateHelper.zerarHoras(dataFinal.getTime()), "canceladas");

		log.info("Buscando os dados dos ".concat(Integer.toString(cupons.size())).concat(" CF-e SAT."));

		monitor.beginTask("Salvando os XMLs", cupons.size() + 1);

		try {

			if (cupons.size() == 0) {
				return Status.CANCEL_STATUS;
			}

			monitor.subTask("Verificando a existência do diretório");

			if (!TEMP_DIR_FILE.exists()) {
				if (!TEMP_DIR_FILE.mkdirs()) {
					return MessageHelper.createErrorStatus("Não foi possível criar o diretório temporário");
				}
			}

			for (CupomFiscal cupom : cupons) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				log.debug("Salvando XML do CF-e SAT: " + cupom.getNumero());

				monitor.subTask("Salvando XML CF-e SAT: " + cupom.getNumero());

				if (StringUtils.isNotBlank(cupom.getCodigoRetornoSat()) && StringUtils.isNotBlank(cupom.getConteudoXml())) {
					saveCFeSAT(cupom);
					monitor.worked(1);
				}
			}

			log.info("Gerando relatório de CF-e SAT emitidos.");
			monitor.subTask("Gerando relatório de CF-e SAT emitidos!");

			Date dataVerificacao = DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1);
			Date data = DateHelper.zerarHoras(dataVerificacao);

			Date verificaSegundoBackup = DateHelper.getUltimoDiaMes(data);
			Date dataSegundoBackup = DateHelper.zerarHoras(verificaSegundoBackup);

			File file = new File(TEMP_DIR.concat(getDataBackup()));
			Map<String, Object> map = new HashMap<>();
			String diretorio = TEMP_DIR.concat(getDataBackup()) + "/SAT/Relatorio/Relatorio CF-e SAT emitidos";

			file = new File(diretorio);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					log.error("Não pude criar o diretório ".concat(file.toString()));
				}
			}

			map.put("dataFinal", dataSegundoBackup);
			map.put("dataInicial", data);
			map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
			map.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
			map.put("imagem", ImageHelper.getImagemLogo());
			map.put("ambiente", getAmbienteSAT());

			JasperPrint relatorioCuponsEmitidas = JasperReportsGenerator.generateReport(Relatorios.CFE_SAT_EMITIDOS, map);

			if (!relatorioCuponsEmitidas.getPages().isEmpty()) {
				JasperReportsGenerator.exportarRelatorioParaPdf(relatorioCuponsEmitidas, diretorio);
			} else {
				JasperReportsGenerator.exportarRelatorioParaPdf(JasperReportsGenerator.generateReport(Relatorios.SEM_RESULTADO), diretorio);
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			return Status.OK_STATUS;

		} catch (Exception e) {
			log.error("Ocorreu um erro ao gerar o Backup: " + e.getMessage());
			return MessageHelper.createErrorStatus(e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * Writes one coupon's XML under SAT/<pasta>/XMLs and, unless gerarApenasXML is set, its PDF
	 * extrato under SAT/<pasta>/EXTRATOS. CodigoRetornoHelper decides the folder: emitted,
	 * cancelled with or without a cancel key, or Outros.
	 */
	private void saveCFeSAT(CupomFiscal cupom) throws IOException, QrCodeException {

		String xml = cupom.getXmlProcCFe();
		String pasta;

		if (CodigoRetornoHelper.isEmitidoSat(cupom.getCodigoRetornoSat())) {
			pasta = "Autorizados";

		} else if (CodigoRetornoHelper.isCanceladoSat(cupom.getCodigoRetornoSat())) {
			if (StringUtils.isNotBlank(cupom.getChaveAcessoCancelamento())) {
				pasta = "Cancelados";
			} else {
				pasta = "Cancelados (Sem dados do cancelamento)";
			}

		} else {
			pasta = "Outros";
		}

		// The XML is taken from getXmlProcCFe, then from conteudoXml, then a support message is
		// used, so some file is always written.
		if (xml == null) {
			if (StringUtils.isNotBlank(cupom.getConteudoXml())) {
				xml = cupom.getConteudoXml();
			} else {
				xml = "XML não foi encontrado!" + "\n" + "O cupom deve ter sido transmitido/cancelado em outra base e/ou equipamento SAT. Contate a equipe do suporte para mais informações.";
			}
		}

		File file = new File(TEMP_DIR.concat(getDataBackup()) + "/SAT/" + pasta + "/XMLs");

		if (!file.exists()) {

			if (!file.mkdirs()) {

				log.error("Não pude criar o diretório ".concat(file.toString()));
			}
		}

		String pathname = null;

		// Only a cancelled coupon that has a cancel key is named by that key with -cancfe.xml.
		// Every other case, including the "Cancelados (Sem dados do cancelamento)" folder, uses
		// the coupon key with -satcfe.xml.
		if (CodigoRetornoHelper.isCanceladoSat(cupom.getCodigoRetornoSat()) && StringUtils.isNotBlank(cupom.getChaveAcessoCancelamento())) {

			pathname = file.getPath() + File.separator + cupom.getChaveAcessoCancelamento() + "-cancfe.xml";

		} else {

			pathname = file.getPath() + File.separator + cupom.getChaveAcesso() + "-satcfe.xml";
		}

		file = new File(pathname);

		FileHelper.writeInFile(file, xml);

		if (!gerarApenasXML) {
			file = new File(TEMP_DIR.concat(getDataBackup()) + "/SAT/" + pasta + "/EXTRATOS");

			if (!file.exists()) {

				if (!file.mkdirs()) {

					log.error("Não pude crirar o diretório ".concat(file.toString()));
				}
			}
			// QR images are temporary PNG files under USER_HOME/cfe, named by access key. The
			// extrato methods create them, read them into the report and then delete the file at
			// pathQrcode.
			String pathQrCode = PropertiesHelper.USER_HOME + File.separator + "cfe" + File.separator + cupom.getChaveAcesso() + ".png";

			if (CodigoRetornoHelper.isCanceladoSat(cupom.getCodigoRetornoSat()) && StringUtils.isNotBlank(cupom.getChaveAcessoCancelamento())) {

				String pathExtrato = file.getPath() + File.separator + cupom.getChaveAcessoCancelamento() + " - Extrato CF-e Cancelamento";

				String pathQrcodeCancelamento = PropertiesHelper.USER_HOME + File.separator + "cfe" + File.separator + cupom.getChaveAcessoCancelamento() + ".png";

				gerarExtratoCfeCancelamento(cupom, pathExtrato, pathQrCode, pathQrcodeCancelamento);
			} else {

				String pathExtrato = file.getPath() + File.separator + cupom.getChaveAcesso() + " - Extrato CF-e";

				gerarExtratoCfe(cupom, pathExtrato, pathQrCode);
			}
		}
	}

	/**
	 * Maps the return code to a folder and an XML source: 100 Autorizadas with getXmlProcCTe, 101
	 * Canceladas with getRetornoCancCte, 102 Inutilizadas with conteudoXml, 204 Duplicidade, 206
	 * "Inutilizadas (Base diferente)", anything else Outros. It expects a non-null codigoRetorno,
	 * which the callers' filter ensures.
	 */
	private void saveCTe(Cte cte, IProgressMonitor monitor) throws IOException {

		String xml = null;
		String pasta;

		if (cte.getCodigoRetorno().equals("100")) {

			pasta = "Autorizadas";

			xml = cte.getXmlProcCTe();

		} else if (cte.getCodigoRetorno().equals("101")) {

			pasta = "Canceladas";
			xml = cte.getRetornoCancCte();

		} else if (cte.getCodigoRetorno().equals("102")) {

			pasta = "Inutilizadas";

			if (cte.getConteudoXml() != null) {

				xml = cte.getConteudoXml();
			}

		} else if (cte.getCodigoRetorno().equals("204")) {

			pasta = "Duplicidade";

		} else if (cte.getCodigoRetorno().equals("206")) {

			pasta = "Inutilizadas (Base diferente)";

		} else {
			pasta = "Outros";
		}

		// Codes without an XML source, or a null source, fall back to conteudoXml and then to a
		// support message.
		if (xml == null) {

			if (cte.getConteudoXml() != null) {

				xml = cte.getConteudoXml();
			} else {

				xml = "XML não foi encontrado!\nO CT-e deve ter sido inutilizada/transmitida/cancelada em outra base. Contate a equipe do suporte para mais informações.";
			}
		}

		File file = new File(TEMP_DIR.concat(getDataBackup()) + "/CT-e/" + pasta + "/XMLs");

		if (!file.exists()) {

			if (!file.mkdirs()) {

				log.error("Não pude crirar o diretório ".concat(file.toString()));
			}
		}

		String pathname = null;

		String caminhoBase = file.getPath() + "/" + cte.getChaveAcesso();

		// File suffix: -procCTe.xml for 100, -retCancCTe.xml for 101, -cte.xml otherwise, always
		// after the access key.
		if (cte.getCodigoRetorno().equals("100")) {

			pathname = caminhoBase + "-procCTe.xml";

		} else if (cte.getCodigoRetorno().equals("101")) {

			pathname = caminhoBase + "-retCancCTe.xml";

		} else {
			pathname = caminhoBase + "-cte.xml";
		}

		monitor.subTask("Salvando XML...");

		file = new File(pathname);

		FileHelper.writeInFile(file, xml);

		if (!gerarApenasXML) {
			file = new File(TEMP_DIR.concat(getDataBackup()) + "/CT-e/" + pasta + "/DACTEs");

			if (!file.exists()) {

				if (!file.mkdirs()) {

					log.error("Não pude crirar o diretório ".concat(file.toString()));
				}
			}

			caminhoBase = file.getPath() + "/" + cte.getChaveAcesso();

			String pathDanfe = caminhoBase + " - DACTE CT-e";

			// The DACTE is rendered from a one-element list with the shared parameters from
			// getParametros(); if that method caught an IOException, the null map it returns is
			// passed on unchanged.
			JasperPrint danfePrint = JasperReportsGenerator.generateReport(RelatoriosEnum.DACTE, getParametros(), Arrays.asList(cte));
			JasperReportsGenerator.exportarRelatorioParaPdf(danfePrint, pathDanfe);
		}
	}

	/**
	 * Picks the folder through CodigoRetornoHelper and writes through adicionarXMLNFCeNoArquivo. A
	 * cancelled note is written twice into Canceladas: first its authorization XML as
	 * -procNFCe.xml, then the cancellation XML as -retCancNFCe.xml. When PDFs are on, both calls
	 * render the DANFE to the same path.
	 */
	private void saveNotaFiscalConsumidor(NotaFiscalConsumidor nota) throws IOException, NoCertificateException, QrCodeException {

		String xml = null;
		String pasta;

		if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {

			pasta = "Autorizadas";
			xml = nota.getXmlProcNFe();

		} else if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {

			pasta = "Canceladas";

			// Nota cancelada: grava também o XML de autorização
			String xmlAutorizacao = nota.getXmlProcNFe();
			adicionarXMLNFCeNoArquivo(nota, pasta, xmlAutorizacao, true);
			xml = nota.getXmlProcCancNFe();

		} else if (CodigoRetornoHelper.isInutilizado(nota.getCodigoRetorno())) {

			pasta = "Inutilizadas";

			if (nota.getConteudoXml() != null) {

				xml = nota.getConteudoXml();
			}

		} else if (CodigoRetornoHelper.isDuplicidade(nota.getCodigoRetorno())) {

			pasta = "Duplicidade";

		} else {
			pasta = "Outros";
		}

		adicionarXMLNFCeNoArquivo(nota, pasta, xml, false);
	}

	/**
	 * Writes one XML under NFC-e/<pasta>/XMLs and, unless gerarApenasXML is set, a DANFE under
	 * NFC-e/<pasta>/DANFEs. A null xml falls back to conteudoXml and then to a support message.
	 */
	private void adicionarXMLNFCeNoArquivo(NotaFiscalConsumidor nota, String pasta, String xml, boolean isXmlAutCanc) throws IOException, NoCertificateException, QrCodeException {
		if (xml == null) {

			if (nota.getConteudoXml() != null) {

				xml = nota.getConteudoXml();

			} else {

				xml = "XML não foi encontrado!\nA nota deve ter sido inutilizada/transmitida/cancelada em outra base. Contate a equipe do suporte para mais informações.";
			}

		}

		File file = new File(TEMP_DIR.concat(getDataBackup()) + "/NFC-e/" + pasta + "/XMLs");

		if (!file.exists()) {

			if (!file.mkdirs()) {

				log.error("Não pude criar o diretório ".concat(file.toString()));
			}
		}

		String pathname = null;
		String caminhoBase = file.getPath() + "/" + nota.getNumeroChaveAcesso();

		// Naming rule: an authorized note, and the authorization copy of a cancelled one
		// (isXmlAutCanc), get -procNFCe.xml. Other cancelled notes get -retCancNFCe.xml, and the
		// rest get -nfce.xml. Example: a cancelled note produces key-procNFCe.xml and
		// key-retCancNFCe.xml.
		if (!CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno()) && !isXmlAutCanc) {

			if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {

				pathname = caminhoBase + "-retCancNFCe.xml";

			} else {

				pathname = caminhoBase + "-nfce.xml";
			}

		} else {

			pathname = caminhoBase + "-procNFCe.xml";
		}

		file = new File(pathname);
		FileHelper.writeInFile(file, xml);


		if (!gerarApenasXML) {
			file = new File(TEMP_DIR.concat(getDataBackup()) + "/NFC-e/" + pasta + "/DANFEs");

			if (!file.exists()) {

				if (!file.mkdirs()) {

					log.error("Não pude crirar o diretório ".concat(file.toString()));
				}
			}

			caminhoBase = file.getPath() + "/" + nota.getNumeroChaveAcesso();
			String pathDanfe = caminhoBase + " - DANFE NFC-e";


			// The QR PNG goes under USER_HOME/nfe, named by the key without check digit;
			// gerarDanfeNFCe deletes it after the export.
			String pathQrCode = PropertiesHelper.USER_HOME + File.separator + "nfe" + File.separator + nota.getChaveAcessoSemDV() + ".png";

			gerarDanfeNFCe(nota, pathDanfe, pathQrCode);
		}
	}

	/**
	 * Builds the coupon's QR PNG, reads it through getParametros into the extrato report, exports
	 * the PDF and deletes the PNG. Files.delete throws if the file is missing, and that ends the
	 * SAT group with an ERROR status.
	 */
	private void gerarExtratoCfe(CupomFiscal cupom, String pathExtrato, String pathQrcode) throws IOException, QrCodeException {

		QrCodeHelper.montarQrCode(cupom, pathQrcode);
		JasperPrint jprint = JasperReportsGenerator.generateReport(Relatorios.EXTRATO_CUPOM_FISCAL, getParametros(cupom, pathQrcode, null));

		JasperReportsGenerator.exportarRelatorioParaPdf(jprint, pathExtrato);

		Files.delete(Paths.get(pathQrcode));
	}

	/**
	 * For a cancellation extrato both the sale QR and the cancellation QR are built; the latter
	 * reaches the report as QrcodeCancelamento. Afterwards the file at pathQrcode is deleted.
	 */
	private void gerarExtratoCfeCancelamento(CupomFiscal cupom, String pathExtrato, String pathQrcode, String pathQrcodeCancelamento) throws IOException, QrCodeException {
		QrCodeHelper.montarQrCode(cupom, pathQrcode);
		QrCodeHelper.montarQrCodeCancelamendo(cupom, pathQrcodeCancelamento);
		JasperPrint jprint = JasperReportsGenerator.generateReport(Relatorios.EXTRATO_CUPOM_FISCAL_CANCELAMENTO, getParametros(cupom, pathQrcode, pathQrcodeCancelamento));

		JasperReportsGenerator.exportarRelatorioParaPdf(jprint, pathExtrato);

		Files.delete(Paths.get(pathQrcode));
	}

	/**
	 * When montarQrCode returns false no DANFE is written, but the XML written before stays in
	 * place.
	 */
	private void gerarDanfeNFCe(NotaFiscalConsumidor notaConsumidor, String pathDanfe, String pathQrcode) throws IOException, NoCertificateException, QrCodeException {

		if (montarQrCode(notaConsumidor, pathQrcode)) {

			JasperPrint jprint = JasperReportsGenerator.generateReport(RelatoriosEnum.DANFE_NFC.getCaminhoRelatorio(), getParametros("Via Consumidor", pathQrcode, notaConsumidor));

			JasperReportsGenerator.exportarRelatorioParaPdf(jprint, pathDanfe);

			Files.delete(Paths.get(pathQrcode));
		}
	}

	/**
	 * Throws NoCertificateException when the logged company has no certificate, which aborts the
	 * whole NFC-e group. A note without a DigestValue is only logged and gets false. Otherwise the
	 * PNG is written from the URL that the emissordoc QrCodeHelper builds from the certificate,
	 * the digest and the company's state code.
	 */
	private Boolean montarQrCode(NotaFiscalConsumidor nota, String pathQrcode) throws NoCertificateException, QrCodeException {

		CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();

		if (certificado == null) {
			throw new NoCertificateException();
		}

		if(nota.getDigestValue() == null){
			log.error("NFC-e sem DigestValue! " + nota);
			return false;
		}

		QrCodeHelper.gerarQrCode(pathQrcode, br.com.velvonor.emissordoc.aplicacao.helpers.QrCodeHelper.urlQrCode(nota, certificado, nota.getDigestValue(), EmpresaHelper.getEstadoEmpresaLogada().getSigla()));

		return true;
	}

	/**
	 * Filesystem path of the bundle's reports/ folder, resolved through FileLocator.toFileURL and
	 * passed to the reports as SUBREPORT_DIR.
	 */
	private String getReportPath() throws IOException {
		return FileLocator.toFileURL(Bootstrap.getDefault().getBundle().getEntry("reports/")).getFile();
	}

	/**
	 * Parameters for the CF-e extrato: the sub-report folder, the QR images, the logo, the coupon
	 * message and the coupon id. QrcodeCancelamento is added only when the cancel path is
	 * non-empty. On IOException it logs, sends an error task and returns null.
	 */
	protected Map<String, Object> getParametros(CupomFiscal cupom, String pathQrcode, String pathQrcodeCancelamento) {

		try {

			Map<String, Object> parametros = new HashMap<String, Object>();

			parametros.put("SUBREPORT_DIR", getReportPath());

			parametros.put("Qrcode", ImageIO.read(new File(pathQrcode)));

			if (StringUtils.isNotEmpty(pathQrcodeCancelamento)) {
				parametros.put("QrcodeCancelamento", ImageIO.read(new File(pathQrcodeCancelamento)));
			}

			parametros.put("Imagem", ImageHelper.getImagemLogo());

			parametros.put("mensagemCupom", PreferenciaHelper.getPreferenciaEmpresaLogada().getMensagemCupom());

			parametros.put("IDCFE", cupom.getId());

			return parametros;

		} catch (IOException e) {
			log.error("Não encontrado os parametros para o relatorio Extrato CF-e. ", e);

			new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Não encontrado os parametros para o relatorio Extrato CF-e.",
					ExceptionHelper.getStackTrace(e), ReasonErrorTaskEnum.ERRO);

			return null;
		}

	}

	/**
	 * Public variant for the NFC-e DANFE that adds the via label and the installment text from
	 * NotaFiscalConsumidorViewModel. ImageIO.read returns null for a file it cannot decode, and
	 * that null is stored as the Qrcode value.
	 */
	public Map<String, Object> getParametros(String via, String pathQrcode, NotaFiscalConsumidor nota) {

		try {

			Map<String, Object> parametros = new HashMap<String, Object>();

			parametros.put("SUBREPORT_DIR", getReportPath());

			parametros.put("Imagem", ImageHelper.getImagemLogo());

			Image image = ImageIO.read(new File(pathQrcode));

			parametros.put("Qrcode", image);
			parametros.put("via", via);
			parametros.put("mensagemCupom", PreferenciaHelper.getPreferenciaEmpresaLogada().getMensagemCupom());
			parametros.put("IDNFCE", nota.getId());

			parametros.put("parcelas", new NotaFiscalConsumidorViewModel().getParcelasString(nota));


			return parametros;
		} catch (IOException e) {

			log.error("Não encontrado os parametros para o relatorio DANFE NFC. ", e);

			new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Não encontrado os parametros para o relatorio Extrato CF-e.", ExceptionHelper.getStackTrace(e),
					ReasonErrorTaskEnum.ERRO);

			return null;
		}

	}

	/**
	 * Follows saveCTe's layout under NF-e/: 100 Autorizadas with getXmlProcNFe, 101 Canceladas
	 * with getXmlProcCancNFe, 102 Inutilizadas with conteudoXml, 204 Duplicidade, 206 and 563
	 * "Inutilizadas (Base diferente)", others Outros. The subTask calls report progress on the
	 * caller's monitor.
	 */
	private void saveNotaFiscal(NotaFiscal nota, IProgressMonitor monitor) throws IOException {

		String xml = null;
		String pasta;

		if (nota.getCodigoRetorno().equals("100")) {

			pasta = "Autorizadas";

			monitor.subTask("Salvando XML de NF-e Autorizada!");

			xml = nota.getXmlProcNFe();

		} else if (nota.getCodigoRetorno().equals("101")) {

			pasta = "Canceladas";

			monitor.subTask("Salvando XML de NF-e Cancelada!");

			xml = nota.getXmlProcCancNFe();

		} else if (nota.getCodigoRetorno().equals("102")) {

			pasta = "Inutilizadas";

			monitor.subTask("Salvando XML de NF-e Inutilizada!");

			if (nota.getConteudoXml() != null) {

				xml = nota.getConteudoXml();
			}

		} else if (nota.getCodigoRetorno().equals("204")) {

			pasta = "Duplicidade";

		} else if (nota.getCodigoRetorno().equals("206") || nota.getCodigoRetorno().equals("563")) {

			pasta = "Inutilizadas (Base diferente)";

		} else {

			pasta = "Outros";
		}

		if (xml == null) {

			if (nota.getConteudoXml() != null) {

				xml = nota.getConteudoXml();
			} else {

				xml = "XML não foi encontrado!\nA nota deve ter sido inutilizada/transmitida/cancelada em outra base. Contate a equipe do suporte para mais informações.";
			}
		}

		File file = new File(TEMP_DIR.concat(getDataBackup()) + "/NF-e/" + pasta + "/XMLs");

		if (!file.exists()) {

			if (!file.mkdirs()) {

				log.error("Não pude crirar o diretório ".concat(file.toString()));
			}
		}

		String pathname = null;

		String caminhoBase = file.getPath() + "/" + nota.getNumeroChaveAcesso();

		// Suffix: -procNFe.xml for 100, -retCancNFe.xml for 101, -nfe.xml otherwise, appended to
		// the key from getNumeroChaveAcesso.
		if (nota.getCodigoRetorno().equals("100")) {

			pathname = caminhoBase + "-procNFe.xml";

		} else if (nota.getCodigoRetorno().equals("101")) {

			pathname = caminhoBase + "-retCancNFe.xml";

		} else {
			pathname = caminhoBase + "-nfe.xml";
		}

		monitor.subTask("Salvando XML");

		file = new File(pathname);

		FileHelper.writeInFile(file, xml);

		if (!gerarApenasXML) {
			file = new File(TEMP_DIR.concat(getDataBackup()) + "/NF-e/" + pasta + "/DANFEs");

			if (!file.exists()) {

				if (!file.mkdirs()) {

					log.error("Não pude crirar o diretório ".concat(file.toString()));
				}
			}

			caminhoBase = file.getPath() + "/" + nota.getNumeroChaveAcesso();

			String pathDanfe = caminhoBase + " - DANFE";

			// Each note's DANFE is rendered from a one-element list with the shared logo
			// parameters.
			JasperPrint danfePrint = JasperReportsGenerator.generateReport(RelatoriosEnum.DANFE, getParametros(), Arrays.asList(nota));
			JasperReportsGenerator.exportarRelatorioParaPdf(danfePrint, pathDanfe);
		}
	}

	/**
	 * Writes the imported XML, or a support message when it is null, as <chaveAcesso>-nfe.xml in
	 * NF-e Compra/XMLs. No PDF is made for purchase notes, whatever gerarApenasXML says.
	 */
	private void saveNotaCompra(NotaFiscalEntrada nota, IProgressMonitor monitor) throws IOException {

		String xml = null;

		monitor.subTask("Salvando XML de NF-e de entrada!");

		if (nota.getXmlImportado() != null) {

			xml = nota.getXmlImportado();

		} else {

			xml = "XML não foi encontrado!\nA nota deve ter sido importada em outra base. Contate a equipe do suporte para mais informações.";

		}

		File file = new File(TEMP_DIR.concat(getDataBackup()) + "/NF-e Compra/XMLs");

		if (!file.exists()) {

			if (!file.mkdirs()) {

				log.error("Não pude crirar o diretório ".concat(file.toString()));
			}
		}

		String caminhoBase = file.getPath() + "/" + nota.getChaveAcesso();

		String pathname = caminhoBase + "-nfe.xml";

		monitor.subTask("Salvando XML");

		file = new File(pathname);

		FileHelper.writeInFile(file, xml);

	}

	/**
	 * Same as saveNotaCompra, but for a CadastroFacilLancado. Both methods write into one folder
	 * with the same naming, which is why gerarBackupNotaCompra skips keys that an entrada already
	 * exported.
	 */
	private void saveCadastroFacil(CadastroFacilLancado cadastro, IProgressMonitor monitor) throws IOException {

		String xml = null;

		monitor.subTask("Salvando XML de NF-e de entrada!");

		if (cadastro.getXmlImportado() != null) {

			xml = cadastro.getXmlImportado();

		} else {

			xml = "XML não foi encontrado!\nA nota deve ter sido importada em outra base. Contate a equipe do suporte para mais informações.";

		}

		File file = new File(TEMP_DIR.concat(getDataBackup()) + "/NF-e Compra/XMLs");

		if (!file.exists()) {

			if (!file.mkdirs()) {

				log.error("Não pude crirar o diretório ".concat(file.toString()));
			}
		}

		String caminhoBase = file.getPath() + "/" + cadastro.getChaveAcesso();

		String pathname = caminhoBase + "-nfe.xml";

		monitor.subTask("Salvando XML");

		file = new File(pathname);

		FileHelper.writeInFile(file, xml);

	}

	/**
	 * Shared parameters for the DANFE and the DACTE: the sub-report folder and, when the company
	 * preference stores image bytes, the logo decoded from them. On IOException it logs and
	 * returns null.
	 */
	private Map<String, Object> getParametros() {

		try {

			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("SUBREPORT_DIR", FileLocator.toFileURL(Bootstrap.getDefault().getBundle().getEntry("reports/")).getFile());

			PreferenciaService preferenciaService = new PreferenciaService();

			Preferencia pref = preferenciaService.findPreferencia(EmpresaHelper.getEmpresaLogada());

			if (pref.getImagem() != null) {

				ByteArrayInputStream bais = new ByteArrayInputStream(pref.getImagem());

				BufferedImage image = ImageIO.read(bais);

				parametros.put("Imagem", image);
			}

			return parametros;
		} catch (IOException e) {

			log.error("Erro ao buscar os parametros dos relatórios. ", e);

			return null;
		}

	}

	/**
	 * Sufixo " - MM-yyyy" do diretório de backup; sem data definida, usa o mês anterior.
	 */
	public static String getDataBackup() {
		// Worked example: with dataBackup null and today in January, MONTH becomes -1, and the
		// lenient Calendar rolls it to December of the previous year, giving " - 12-" plus that
		// year. When dataBackup is set, its own month and year are used unchanged.
		Calendar c = Calendar.getInstance();

		if (dataBackup != null) {

			c.setTime(dataBackup);

		} else {

			c.setTime(new Date());

			c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
		}

		return " - ".concat(new SimpleDateFormat("MM-yyyy").format(c.getTime()));
	}

	/**
	 * Environment string for the report filters: "0" when the company has no preference, otherwise
	 * the NF-e or NFC-e value from PreferenciaHelper, chosen by isNFCe.
	 */
	private static String getStringAmbiente(boolean isNFCe) {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		String stringAmbiente = "0";

		if (preferencia != null) {
			if (!isNFCe) {
				stringAmbiente = PreferenciaHelper.getStringAmbienteNfe();
			} else {
				stringAmbiente = PreferenciaHelper.getStringAmbienteNfc();
			}
		}

		return stringAmbiente;
	}

	/**
	 * Any exception, including a missing preference, is logged and gives
	 * AmbienteCupomFiscalEnum.TESTES, so the SAT reports still run.
	 */
	private AmbienteCupomFiscalEnum getAmbienteSAT() {

		try {
			return PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT();
		} catch (Exception e) {
			log.error("Erro ao buscar os parâmetros do SAT", e);
			return AmbienteCupomFiscalEnum.TESTES;
		}

	}

	/**
	 * Saves one Backup row per finished chain; the zip listener calls it when there is no e-mail,
	 * otherwise the e-mail listener does. dataBackup is set to dataInicial, caminho to TEMP_DIR
	 * without the month suffix, and erro marks a failed e-mail.
	 */
	private void registrarBackup(boolean erro) {

		Backup backup = new Backup();
		backup.setDataBackup(dataInicial);
		backup.setDataGerado(new Date());
		backup.setTipoBackup(this.tipo != null ? this.tipo : TipoBackupEnum.DOCUMENTOS_FISCAIS);
		backup.setFormaBackup(formaBackup);
		backup.setCaminho(TEMP_DIR);
		backup.setMotivo(motivo);

		backup.setDestinatario((destinatario != null && !destinatario.isEmpty()) ? destinatario : EmpresaHelper.getParametrosBackup().getEmailContabilidade());
		backup.setErro(erro);

		new BackupService().salvar(backup);
	}

	/**
	 * Static setter called by both constructors. Changing it moves the suffix for every instance,
	 * and for jobs already built too, since they call getDataBackup() when they run.
	 */
	public static void setDataBackup(Date dataBackup) {
		BackupHelper.dataBackup = dataBackup;
	}

	/**
	 * Removes the partly filled month folder and returns CANCEL_STATUS; the export job calls it
	 * when the user cancels between groups.
	 */
	private static IStatus cancelaJob() {
		FileUtils.deleteAll(new File(TEMP_DIR.concat(getDataBackup())));
		return Status.CANCEL_STATUS;
	}

	/**
	 * Returns the base folder without the month suffix, as last set by class initialization or by
	 * gerarBackup.
	 */
	public static String getDiretorioTemporario() {
		return TEMP_DIR;
	}

}
