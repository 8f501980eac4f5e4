/*
 * Runs as an Eclipse Job that e-mails the backup archive at the path given at construction. The
 * constructor fixes subject, body and recipients; run then checks that the file exists, shrinks
 * archives of 25 MiB or more by unpacking them, deleting DANFEs, DACTEs or EXTRATOS folders and
 * zipping again, and then sends. Sending is tried with the primary mail settings, then the
 * secondary ones, then each fallback account from listaEmailESenhaParaEnvioBackupNotas, stopping
 * at the first success. Most send failures are reported through envioErrorTaskException and
 * returned as an error status.
 */
package br.com.velvonor.ecf.telas.jobs;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.NullAnexoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.BackupHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.EmailsBackup;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.internal.p2.core.helpers.FileUtils;

public class EmailBackupJob extends Job {

	/**
	 * Read once when the job object is created, so the job uses the mail preferences of the
	 * company logged in at that moment.
	 */
	private Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
	/**
	 * Starts empty and is read only by the Authenticator built in run; the actual sends get their
	 * own Properties from EmailHelper.
	 */
	private Properties props = new Properties();

	private String caminho;
	private String destinatario;
	private String titulo;
	private String mensagem;
	/**
	 * Extra recipients passed to every send attempt; the constructor adds one fixed backup address
	 * after any configured ones.
	 */
	private List<String> listaEmails = Lists.newArrayList();
	private static Logger log = Logger.getLogger(EmailBackupJob.class);

	/**
	 * enviarLista is unboxed, so it must not be null. When true, the destinatario argument is
	 * ignored and recipients come from the logged-in company's backup parameters.
	 */
	public EmailBackupJob(String name, String caminho, String titulo, String mensagem, String destinatario, Boolean enviarLista) {
		super(name);
		this.caminho = caminho;
		if (titulo != null) {
			this.titulo = titulo;
		} else {
			this.titulo = EmailHelper.TituloEmail.TITULO_PADRAO.getTitulo();
		}
		if (mensagem != null) {
			this.mensagem = mensagem;
		} else {
			this.mensagem = EmailHelper.MensagemEmail.MSG_PADRAO.getMensagem();
		}
		if (enviarLista) {
			this.destinatario = EmpresaHelper.getParametrosBackup().getEmailContabilidade();
			List<EmailsBackup> listEmails = EmpresaHelper.getParametrosBackup().getListaEmailsBackup();
			if (listEmails != null && !listEmails.isEmpty()) {
				for (EmailsBackup email : listEmails) {
					// Configured addresses are trimmed before use; a null or empty list adds
					// nothing here.
					listaEmails.add(email.getEmail().trim());
				}
			}
		} else {
			this.destinatario = destinatario;
		}
		// Appended in both branches, so listaEmails is never empty when run starts.
		listaEmails.add("backup@backup.example");
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		log.info("EmailBackupJob iniciado...");

		monitor.beginTask("Enviando email...", IProgressMonitor.UNKNOWN);

		// Cancellation is checked only here and just before sending, so a cancel during the
		// archive rework is seen only after it ends.
		if (monitor.isCanceled()) {
			return cancelaJob();
		}

		// Session.getDefaultInstance returns a JVM-wide shared session, so after the first call
		// the properties and authenticator given by that first caller are kept.
		Session session = Session.getDefaultInstance(props, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				// Autenticação com SMTP
				return new PasswordAuthentication(props.getProperty("user"), props.getProperty("senha"));
			}

		});
		// Ative o modo debug
		session.setDebug(true);

		File file = new File(caminho);
		if (!file.exists()) {
			return MessageHelper.createErrorStatus("Arquivo de backup não encontrado.");
		}
		// 26214400 is 25 × 1024 × 1024 bytes; at or above it the archive is reworked before
		// sending.
		if (file.length() >= 26214400) {
			log.info("Arquivo de backup é maior que 25Mb, retirando DANFEs do arquivo.");

			File dir = new File(file.getParent());
			try {
				// From here until zipFolder recreates it, the archive exists only as the unpacked
				// tree.
				FileUtils.unzipFile(file, dir);
				FileUtils.deleteAll(file);

				// The loops visit 4 folders × 9 subfolders = 36 paths under the temporary
				// directory plus getDataBackup(), where the unpacked tree is expected.
				String[] pastas = new String[] { "NF-e", "NFC-e", "CT-e", "SAT" };
				String[] subpastas = new String[] { "Autorizadas", "Autorizados", "Canceladas", "Cancelados", "Inutilizadas", "Duplicidade", "Inutilizadas (Base diferente)", "Outros", "Cancelados (Sem dados do cancelamento)" };

				for (String pasta : pastas) {
					for (String subpasta : subpastas) {
						dir = new File(BackupHelper.getDiretorioTemporario().concat(BackupHelper.getDataBackup()).concat(File.separator + pasta + File.separator + subpasta + "/DANFEs"));
						// The else-chain removes at most one of DANFEs, DACTEs or EXTRATOS per
						// subfolder: if DANFEs exists, a DACTEs folder beside it is kept.
						if (dir.exists()) {
							log.info("Deletando a subpasta 'DANFEs' da subpasta '" + subpasta + "' da pasta '" + pasta + "'");
							FileUtils.deleteAll(dir);
						} else {
							dir = new File(BackupHelper.getDiretorioTemporario().concat(BackupHelper.getDataBackup()).concat(File.separator + pasta + File.separator + subpasta + "/DACTEs"));
							if (dir.exists()) {
								log.info("Deletando a subpasta 'DACTEs' da subpasta '" + subpasta + "' da pasta '" + pasta + "'");
								FileUtils.deleteAll(dir);
							} else {
								dir = new File(BackupHelper.getDiretorioTemporario().concat(BackupHelper.getDataBackup()).concat(File.separator + pasta + File.separator + subpasta + "/EXTRATOS"));
								if (dir.exists()) {
									log.info("Deletando a subpasta 'EXTRATOS' da subpasta '" + subpasta + "' da pasta '" + pasta + "'");
									FileUtils.deleteAll(dir);
								}
							}
						}
					}
				}

				// Zips the cleaned tree to its folder name plus .zip, then removes the tree.
				FileHelper.zipFolder(BackupHelper.getDiretorioTemporario().concat(BackupHelper.getDataBackup()), BackupHelper.getDiretorioTemporario().concat(BackupHelper.getDataBackup()).concat(".zip"));
				FileUtils.deleteAll(new File(BackupHelper.getDiretorioTemporario().concat(BackupHelper.getDataBackup())));

				// The size is read again from disk; if the file at caminho is still 25 MiB or more
				// the job ends with an error and nothing is sent.
				if (file.length() >= 26214400) {
					log.error("Arquivo de backup é maior que 25Mb, não será possivel enviar o e-mail.");
					return MessageHelper.createErrorStatus("Arquivo de backup é maior que 25Mb, não será possivel enviar o e-mail.");
				}

			} catch (IOException e) {
				// IOException is caught before Exception, so I/O failures while unpacking or
				// deleting get the unpack message and anything else gets the compress message.
				log.error("Erro ao descompactar arquivo.", e);
				return MessageHelper.createErrorStatus("Erro ao descompactar arquivo para retirar DANFEs do backup.");
			} catch (Exception e) {
				log.error("Erro ao compactar arquivo.", e);
				return MessageHelper.createErrorStatus("Erro ao compactar arquivo.");
			}
		}

		log.info("Caminho do arquivo: " + file.getPath());
		File arquivo = new File(file.getPath());
		List<String> nomeArquivos = Lists.newArrayList();
		List<Object> arquivos = Lists.newArrayList();
		nomeArquivos.add(arquivo.getName());
		arquivos.add(arquivo);

		// Last cancellation point; once sending starts it runs to the end.
		if (monitor.isCanceled()) return cancelaJob();

		try {
			// Results are compared by identity with Status.OK_STATUS, so only that exact instance
			// counts as success; any other status moves on to the next attempt.
			if (EmailHelper.enviarEmailBackup(destinatario, titulo, mensagem, nomeArquivos, arquivos, listaEmails, EmailHelper.getPropertiesFromPreferencia(preferencia, destinatario)) == Status.OK_STATUS) {
				return Status.OK_STATUS;
			} else
				// 2ª Tentativa
				if (EmailHelper.enviarEmailBackup(destinatario, titulo, mensagem, nomeArquivos, arquivos, listaEmails, EmailHelper.getPropertiesSecundariosFromPreferencia(preferencia, destinatario)) == Status.OK_STATUS) {
					return Status.OK_STATUS;
				} else // 3ª Tentativa
				for (int i = 0; i < listaEmailESenhaParaEnvioBackupNotas().size(); i++) {
					// Each pass rebuilds the nine fallback accounts and tries account i; the first
					// success returns. An exception from any attempt leaves the whole chain and
					// goes to the catches below.
					if (EmailHelper.enviarEmailBackup(destinatario, titulo, mensagem, nomeArquivos, arquivos, listaEmails, EmailHelper.getPropertiesOutrasTentativasFromPreferencia(preferencia, destinatario, listaEmailESenhaParaEnvioBackupNotas().get(i))) == Status.OK_STATUS) {
						i = 10;
						return Status.OK_STATUS;
					}
					if (i == 10) {
						return Status.CANCEL_STATUS;
					}
				}
		} catch (PreferenciasInvalidasException e) {
			// These four failure kinds are logged, reported to the API and returned as exception
			// statuses; GeneralSecurityException below is only logged.
			log.error("Verifique as configurações do email nas preferências: " + e.getMessage());
			envioErrorTaskException(e, "Verifique as configurações do email nas preferências");
			return MessageHelper.createExceptionStatus("Verifique as configurações do email nas preferências", e);

		} catch (NullDestinatarioException e) {
			log.error("Não foi informado o e-mail do destinatário: " + e.getMessage());
			envioErrorTaskException(e, "Não foi informado o e-mail do destinatário");
			return MessageHelper.createExceptionStatus("Não foi informado o e-mail do destinatário.", e);

		} catch (NullAnexoException e) {
			log.error("Não foi possível anexar os documentos ao e-mail: " + e.getMessage());
			envioErrorTaskException(e, "Não foi possível anexar os documentos ao e-mail");
			return MessageHelper.createExceptionStatus("Não foi possível anexar os documentos ao e-mail", e);

		} catch (MessagingException e) {
			log.error("Erro: " + e.getMessage());
			envioErrorTaskException(e, "Erro ao enviar e-mail de backup");
			return MessageHelper.createExceptionStatus("O e-mail do destinatário pode ser inválido.\nContate o suporte para maiores informações!", e);

		} catch (GeneralSecurityException e) {
			log.error("Falha na segurança do envio do e-mail", e);
			return MessageHelper.createExceptionStatus("Erro ao enviar e-mail de backup: Falha na segurança do envio do e-mail", e);

		}
		// Reached when every attempt returned a status other than OK_STATUS.
		return MessageHelper.createErrorStatus("Erro ao enviar e-mail de backup.");
	}

	/**
	 * Builds a fresh list of nine fallback sender accounts on each call, each using its address as
	 * login and having its own password, in the order the third tier tries them.
	 */
	public List<Preferencia> listaEmailESenhaParaEnvioBackupNotas() {
		List<Preferencia> lista = new ArrayList<>();
		Preferencia pref = new Preferencia();
		pref.setEnderecoEmail("noreply3@mail.example");
		pref.setUsuarioEmail("noreply3@mail.example");
		pref.setSenhaEmail("<SENHA_EMAIL_3>");
		lista.add(pref);

		pref = new Preferencia();
		pref.setEnderecoEmail("noreply4@mail.example");
		pref.setUsuarioEmail("noreply4@mail.example");
		pref.setSenhaEmail("<SENHA_EMAIL_4>");
		lista.add(pref);

		pref = new Preferencia();
		pref.setEnderecoEmail("noreply5@mail.example");
		pref.setUsuarioEmail("noreply5@mail.example");
		pref.setSenhaEmail("<SENHA_EMAIL_5>");
		lista.add(pref);

		pref = new Preferencia();
		pref.setEnderecoEmail("noreply6@mail.example");
		pref.setUsuarioEmail("noreply6@mail.example");
		pref.setSenhaEmail("<SENHA_EMAIL_6>");
		lista.add(pref);

		pref = new Preferencia();
		pref.setEnderecoEmail("noreply7@mail.example");
		pref.setUsuarioEmail("noreply7@mail.example");
		pref.setSenhaEmail("<SENHA_EMAIL_7>");
		lista.add(pref);

		pref = new Preferencia();
		pref.setEnderecoEmail("noreply8@mail.example");
		pref.setUsuarioEmail("noreply8@mail.example");
		pref.setSenhaEmail("<SENHA_EMAIL_8>");
		lista.add(pref);

		pref = new Preferencia();
		pref.setEnderecoEmail("noreply9@mail.example");
		pref.setUsuarioEmail("noreply9@mail.example");
		pref.setSenhaEmail("<SENHA_EMAIL_9>");
		lista.add(pref);

		pref = new Preferencia();
		pref.setEnderecoEmail("noreply10@mail.example");
		pref.setUsuarioEmail("noreply10@mail.example");
		pref.setSenhaEmail("<SENHA_EMAIL_10>");
		lista.add(pref);

		pref = new Preferencia();
		pref.setEnderecoEmail("noreply11@mail.example");
		pref.setUsuarioEmail("noreply11@mail.example");
		pref.setSenhaEmail("<SENHA_EMAIL_11>");
		lista.add(pref);

		return lista;
	}

	/**
	 * CANCEL_STATUS tells the Eclipse job framework that the job ended by cancellation, not by
	 * error.
	 */
	private static IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	/**
	 * Reports the failure and its stack trace to the Velvonor API for the logged-in company. It
	 * is not called for security failures.
	 */
	private static void envioErrorTaskException(Exception e, String erro) {
		String stack = ExceptionHelper.getStackTrace(e);
		VelvonorApi api = new VelvonorApi();
		api.sendErrorTask(EmpresaHelper.getEmpresaLogada(), erro, stack, ReasonErrorTaskEnum.ERRO);
	}

}
