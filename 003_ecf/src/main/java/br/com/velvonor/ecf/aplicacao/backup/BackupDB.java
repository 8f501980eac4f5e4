/*
 * Runs pg_dump as an external process to back up the configured PostgreSQL database into a
 * custom-format file, then records the outcome and prunes older backups. Field initializers read
 * the connection parameters and resolve the pg_dump executable when the object is built, and each
 * constructor picks the output file and the automatic or manual mode. gerarBackup validates the
 * settings, builds the argument list with getComandosBackup and passes the password through the
 * environment. It then scans the process's stderr line by line to detect failures. The achouErro
 * and motivo fields are shared by the stderr scan, deletarBackupZerado and registrarBackup, so
 * those steps must run in that order; on success, size and count limits are applied and an FTP
 * upload may follow.
 */
package br.com.velvonor.ecf.aplicacao.backup;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.BackupPgDumpException;
import br.com.velvonor.ecf.aplicacao.exceptions.DiretorioPostgresException;
import br.com.velvonor.ecf.aplicacao.helpers.BackupPropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.services.BackupService;
import br.com.velvonor.ecf.dominio.modelo.backup.Backup;
import br.com.velvonor.ecf.dominio.modelo.backup.FormaBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.backup.TipoBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.VersaoPgDumpEnum;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class BackupDB {

	private static Logger log = Logger.getLogger(BackupDB.class);

	/**
	 * Holds every stderr line from pg_dump plus the final success message; callers read it through
	 * getInfoBackup as a read-only view.
	 */
	private List<String> infoBackup = Lists.newArrayList();
	/**
	 * Resolved once, at construction: the bundled pg_dump matching the server version when
	 * isPgDumpPadrao is set, otherwise the configured path or a discovered Postgres directory.
	 */
	private String localDump = verificaPadraoPgDump();
	private String userBanco = EmpresaHelper.getParametrosBackup().getUsuarioBanco();
	private String senhaBanco = EmpresaHelper.getParametrosBackup().getSenhaBanco();
	private String hostBanco = EmpresaHelper.getParametrosBackup().getLocalBanco();
	private String nomeBanco = EmpresaHelper.getParametrosBackup().getNomeBanco();
	private String portaBanco = EmpresaHelper.getParametrosBackup().getPortaBanco();

	private String localBackup;
	private String folderBackup = PreferenciaHelper.getPreferenciaEmpresaLogada().getCaminhoPadraoBackupDiario();
	private FormaBackupEnum formaBackup;

	private String motivo;
	private boolean diario = false;
	private IProgressMonitor monitor;

	/**
	 * Set by the stderr scan and by deletarBackupZerado; gerarBackup reads it to choose between
	 * the failure and success paths.
	 */
	private boolean achouErro = false;

	/**
	 * Automatic mode: the output file is a timestamped name inside the default backup folder.
	 */
	public BackupDB(String motivo) {
		this.localBackup = getLocalPadraoBackup();
		this.folderBackup = PropertiesHelper.CAMINHO_BACKUP_BANCO;
		this.formaBackup = FormaBackupEnum.AUTOMATICO;
		this.motivo = motivo;
		this.monitor = new NullProgressMonitor();
	}

	/**
	 * Manual mode: the caller supplies the full file path, and the empty folder makes gerarBackup
	 * skip the size-limit cleanup.
	 */
	public BackupDB(String localBackup, String motivo) {
		this.folderBackup = "";
		this.formaBackup = FormaBackupEnum.MANUAL;
		this.motivo = motivo;
		this.localBackup = localBackup;
		this.monitor = new NullProgressMonitor();
	}

	public BackupDB(String folderBackup, FormaBackupEnum formaBackup, String motivo, boolean diario) {
		this(folderBackup, formaBackup, motivo, diario, new NullProgressMonitor());
	}

	/**
	 * No separator is inserted, so folderBackup must end with one, e.g. "/bkp/" yields
	 * "/bkp/NAME-yyyy-MM-dd-HH-mm.backup".
	 */
	public BackupDB(String folderBackup, FormaBackupEnum formaBackup, String motivo, boolean diario, IProgressMonitor monitor) {
		this.folderBackup = folderBackup;
		this.formaBackup = formaBackup;
		this.motivo = motivo;
		this.diario = diario;
		this.localBackup = folderBackup + getNomePadraoHora() + ".backup";
		this.monitor = monitor;
	}

	/**
	 * Checks run in order and the first blank setting is returned as an error; the pg_dump path is
	 * only required when the bundled pg_dump is not used. A blank output path is an error only in
	 * manual mode and otherwise falls back to the default path.
	 */
	private IStatus validarDados() {
		if (!EmpresaHelper.getParametrosBackup().isPgDumpPadrao() && StringUtils.isBlank(EmpresaHelper.getParametrosBackup().getLocalDump())) {
			return MessageHelper.createErrorStatus("Não foi informado o local do PG_DUMP nas preferências");
		} else if (StringUtils.isBlank(EmpresaHelper.getParametrosBackup().getLocalBanco())) {
			return MessageHelper.createErrorStatus("Não foi informado o local do banco nas preferências");
		} else if (StringUtils.isBlank(EmpresaHelper.getParametrosBackup().getUsuarioBanco())) {
			return MessageHelper.createErrorStatus("Não foi informado usuário do banco nas preferências");
		} else if (StringUtils.isBlank(EmpresaHelper.getParametrosBackup().getNomeBanco())) {
			return MessageHelper.createErrorStatus("Não foi informado o nome do banco nas preferências");
		} else if (StringUtils.isBlank(EmpresaHelper.getParametrosBackup().getSenhaBanco())) {
			return MessageHelper.createErrorStatus("Não foi informado a senha do banco nas preferências");
		} else if (StringUtils.isBlank(this.localBackup)) {
			if (this.formaBackup.equals(FormaBackupEnum.MANUAL)) {
				return MessageHelper.createErrorStatus("Não foi informado o local do backup");
			}
			this.localBackup = getLocalPadraoBackup();
		}

		verificarPastaPadrao(PropertiesHelper.CAMINHO_BACKUP_BANCO);
		return Status.OK_STATUS;
	}

	public IStatus gerarBackup() {

		// On failure, validation runs again to copy its message into a new error status.
		if (!validarDados().isOK()) {
			return MessageHelper.createErrorStatus(validarDados().getMessage());
		}

		List<String> comandos = getComandosBackup(this.localDump, this.hostBanco, this.userBanco, this.nomeBanco, this.localBackup,
				this.portaBanco);

		ProcessBuilder pb = new ProcessBuilder(comandos);
		Map<String, String> env = pb.environment();
		// pg_dump reads the password from PGPASSWORD, so it never appears in the argument list.
		env.put("PGPASSWORD", this.senhaBanco);

		// Reset so that a failure from an earlier run on the same instance does not carry over.
		this.achouErro = false;

		try {

			Process process = pb.start();

			String erro = "";
			// Because of -v, pg_dump writes its progress and errors to stderr; reading it to the
			// end before waitFor keeps the pipe drained so the process can finish.
			try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.ISO_8859_1))) {

				String line;

				for (line = r.readLine(); line != null; line = r.readLine()) {

					infoBackup.add(line);

					log.info(line);

					// Matches the connection-refused hint that ends with the configured port, and
					// replaces the raw text with a friendlier reason.
					if (line.contains("TCP/IP connections on port " + this.portaBanco.trim() + "?")) {
						this.achouErro = true;
						erro = line;
						this.motivo = "Não foi possível conectar-se ao host '" + this.hostBanco.trim() + "' porta '" + this.portaBanco.trim()
								+ "'. Verifique se o servidor está em execução";
					}

					// Any line containing "fatal" or " erro" (with its leading space) marks a
					// failure. Several checks can match one line, and the last match sets motivo.
					if (line.toLowerCase().contains("fatal") || line.toLowerCase().contains(" erro")) {
						this.achouErro = true;
						erro = line;
						this.motivo = line;
						if (line.contains("database \"" + this.nomeBanco + "\" does not exist")) {
							this.motivo = "O banco de dados '" + this.nomeBanco + "' não existe!";
						}
					}

					// Covers a missing or non-executable pg_dump and an output file that cannot be
					// opened.
					if (line.toLowerCase().contains("no such file") || line.toLowerCase().contains("não pôde abrir")) {
						this.achouErro = true;
						erro = line;
						this.motivo = "Não localizou ou não conseguiu executar o pg_dump";
					}
					if (line.contains("aborting") && line.contains("version mismatch")) {
						this.achouErro = true;
						erro = line;
						this.motivo = "Versão incompatível do PostgreSQL. Verifique se foi selecionado corretamente o pg_dump nas preferências";
					}

				}
			} catch (IOException e) {
				log.error("Erro ao gerar backup: " + e.getMessage());
				new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(),
						"Não foi possível gerar o backup do banco de dados devido a um erro no pg_dump", e.getMessage(),
						ReasonErrorTaskEnum.ERRO);
				// Removes an empty output file before returning, as the normal path does.
				deletarBackupZerado();
				return MessageHelper.createExceptionStatus(this.motivo, e);
			}

			process.getErrorStream();
			// The exit code is not consulted, so failure is decided only by the stderr text and
			// the file size.
			process.waitFor();
			process.destroy();

			// Must run before achouErro is tested, because an empty or missing output file turns
			// the run into a failure.
			deletarBackupZerado();

			if (achouErro) {

				log.error("Não foi possível gerar o backup do banco de dados devido a um erro no pg_dump: " + erro);
				// Falls back to the raw stderr line when no reason text was set.
				if (StringUtils.isEmpty(this.motivo)) {
					this.motivo = erro;
				}

				// Failed attempts are also persisted, with the error flag set.
				registrarBackup(achouErro);

				new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(),
						"Não foi possível gerar o backup do banco de dados devido a um erro no pg_dump", erro,
						ReasonErrorTaskEnum.ERRO);

				return MessageHelper.createExceptionStatus(this.motivo, new BackupPgDumpException(erro));

			} else {
				infoBackup.add("Concluído o backup com sucesso!");
				log.info("Concluído o backup com sucesso!");

				registrarBackup(achouErro);

				/*
				 * Limpar backups anterior de acordo com o limite disponível pelo backup
				 */
				if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
					// Size pruning needs a known folder and the limit option; count pruning always
					// runs against the default backup folder.
					if (StringUtils.isNotBlank(folderBackup) && EmpresaHelper.getParametrosBackup().isLimitarTamanhoDiretorio()) {
						apagarRegistrosLimiteTamanho();
					}
					apagarRegistrosLimiteQuantidade();

					// When FTP storage is enabled outside support mode, the upload result becomes
					// the method's result.
					if (EmpresaHelper.getParametrosBackup().isGuardarBackupFtp() && !PropertiesHelper.getApiModeSuporte()) {
						return enviarParaFtp();
					}
				}

				return Status.OK_STATUS;
			}

		} catch (IOException | InterruptedException e) {
			log.error("Erro ao gerar backup. ", e);
			if (e instanceof InterruptedException) {
				// Restore interrupted state
				Thread.currentThread().interrupt();
			}
			return MessageHelper.createExceptionStatus("Contate a equipe do suporte técnico para auxiliar a resolver o problema.", e);
		}
	}

	/**
	 * Throws if the local file is missing. Old remote files are cleared before the upload, and a
	 * failed upload returns CANCEL_STATUS instead of an error.
	 */
	private IStatus enviarParaFtp() {
		log.info("Enviando os dados para o FTP");
		File file = new File(this.localBackup);
		if (!file.exists()) {
			throw new RuntimeException("Error. Arquivo local não encontrado");
		}

		FTPManager.limparArquivosAntigos(this.monitor);

		if (!FTPManager.uploadArquivo(this.monitor, file).isOK()) {
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Backup date and generation date are both the current time, and the recipient is a fixed
	 * placeholder text.
	 */
	private void registrarBackup(boolean erro) {

		Backup backup = new Backup();
		backup.setDataBackup(new Date());
		backup.setDataGerado(new Date());
		backup.setTipoBackup(TipoBackupEnum.BANCO_DADOS);
		backup.setFormaBackup(this.formaBackup);
		backup.setCaminho(this.localBackup);
		backup.setMotivo(this.motivo);
		backup.setDestinatario("Não informado");
		backup.setErro(erro);
		backup.setBackupDiario(this.diario);

		new BackupService().salvar(backup);

		log.info("Backup do Banco de Dados registrado com sucesso!");

	}

	/**
	 * Builds default folder + separator + company-and-minute name, creating the folder first if it
	 * is missing.
	 */
	public static String getLocalPadraoBackup() {
		String localBackup = PropertiesHelper.CAMINHO_BACKUP_BANCO;
		verificarPastaPadrao(localBackup);

		String tmp = getNomePadraoHora();
		return localBackup + File.separatorChar + tmp + ".backup";
	}

	/**
	 * A failed mkdirs is only logged; the error then appears later, when pg_dump cannot open the
	 * output file.
	 */
	private static void verificarPastaPadrao(String localBackup) {
		File local = new File(localBackup);
		if (!local.exists()) {
			if (!local.mkdirs()) {
				log.error("Não foi possível criar o diretório padrão para geração de backups");
			}
		}
	}

	/**
	 * Uses the configured path if present, otherwise asks DiretorioPostgres; if that lookup
	 * throws, the blank configured value is returned.
	 */
	private static String getLocalPadraoPgDump() {
		String localPgDump = EmpresaHelper.getParametrosBackup().getLocalDump();
		if (StringUtils.isBlank(localPgDump)) {
			try {
				localPgDump = DiretorioPostgres.getDiretorioPgDump();
			} catch (DiretorioPostgresException | InterruptedException | IOException e) {
				log.error("Ocorreu um erro ao buscar o diretório padrão do PostgreSQL", e);
				if (e instanceof InterruptedException) {
					// Restore interrupted state
					Thread.currentThread().interrupt();
				}
			}
		}
		return localPgDump;
	}

	public List<String> getInfoBackup() {
		return Collections.unmodifiableList(infoBackup);
	}


	private static String verificaPadraoPgDump() {
		return EmpresaHelper.getParametrosBackup().isPgDumpPadrao() ? selectPgDumpFromDatabase() : getLocalPadraoPgDump();
	}

	/**
	 * Maps the stored version name to a bundle entry and appends the executable name for the OS.
	 * An IOException yields "", and an unknown name makes valueOf throw IllegalArgumentException.
	 */
	protected static String pgDumpPath() {
		try {
			VersaoPgDumpEnum versao = VersaoPgDumpEnum.valueOf(EmpresaHelper.getParametrosBackup().getPgDumpVersao());
			URL confURL = Bootstrap.getDefault().getBundle().getEntry(versao.getCaminho());
			if (DiretorioPostgres.isSistemaOperacionalWindows()) {
				return FileLocator.toFileURL(confURL).getFile().concat("pg_dump.exe");
			} else {
				return FileLocator.toFileURL(confURL).getFile().concat("pg_dump");
			}
		} catch (IOException e) {
			log.error("Erro ao buscar o caminho da pasta do postgres", e);
			return "";
		}
	}

	/**
	 * Splits the server's version() text on commas, e.g. "PostgreSQL 9.6.2, compiled by Visual C++
	 * build 1800, 64-bit" gives "9.6.2" and "64-bit", which maps to PG96_64. Only 9.5, 9.6 and 10
	 * pick 32 or 64 bits; 11, 12 and 13 are always 64-bit, and any other version falls to
	 * PG145_64. The chosen version is saved in the backup properties, and the path is then
	 * resolved from the stored version, so a failed query leaves the previously saved version in
	 * use.
	 */
	protected static String selectPgDumpFromDatabase() {
		try {
			EntityManager entityManager = VelvonorEntityManager.getEntityManager();

			try {
				String[] selectVersion = entityManager.createNativeQuery("select version()").getSingleResult().toString().split(",");
				String pgVersion = selectVersion[0].replace("PostgreSQL ", "");
				String pcBits = selectVersion[2].replace(" ", "");

				final VersaoPgDumpEnum versao;

				if (pgVersion.startsWith("9.5")) {
					versao = pcBits.startsWith("64") ? VersaoPgDumpEnum.PG95_64 : VersaoPgDumpEnum.PG95_32;
				} else if (pgVersion.startsWith("9.6")) {
					versao = pcBits.startsWith("64") ? VersaoPgDumpEnum.PG96_64 : VersaoPgDumpEnum.PG96_32;
				} else if (pgVersion.startsWith("10")) {
					versao = pcBits.startsWith("64") ? VersaoPgDumpEnum.PG107_64 : VersaoPgDumpEnum.PG107_32;
				} else if (pgVersion.startsWith("11")) {
					versao = VersaoPgDumpEnum.PG117_64;
				} else if (pgVersion.startsWith("12")) {
					versao = VersaoPgDumpEnum.PG1212_64;
				} else if (pgVersion.startsWith("13")) {
					versao = VersaoPgDumpEnum.PG138_64;
				} else {
					versao = VersaoPgDumpEnum.PG145_64;
				}

				String urlAcesso = PropertiesHelper.getProperty("db.url");
				urlAcesso = urlAcesso.substring(urlAcesso.indexOf("//") + 2, urlAcesso.length());

				BackupPropertiesHelper.setProperty("pgdump.versao", versao.toString());
				BackupPropertiesHelper.salvarProperties();

			} catch (NoResultException e) {
				log.info("Nenhuma versão encontrada");
			} catch (Exception e) {
				log.error("Ocorreu uma exceção durante a execução da query" + e.getMessage(), e);
			}

			VersaoPgDumpEnum versao = VersaoPgDumpEnum.valueOf(EmpresaHelper.getParametrosBackup().getPgDumpVersao());
			URL confURL = Bootstrap.getDefault().getBundle().getEntry(versao.getCaminho());
			if (DiretorioPostgres.isSistemaOperacionalWindows()) {
				return FileLocator.toFileURL(confURL).getFile().concat("pg_dump.exe");
			} else {
				return FileLocator.toFileURL(confURL).getFile().concat("pg_dump");
			}
		} catch (IOException e) {
			log.error("Erro ao buscar o caminho da pasta do postgres", e);
			return "";
		}
	}

	/**
	 * Day-level name, without hour or minute.
	 */
	public static String getNomePadrao() {
		return EmpresaHelper.getEmpresaLogada().getRazaoSocialSemCaracteres() + "-"
				+ new SimpleDateFormat("dd-MM-yyyy").format(new Date());
	}

	/**
	 * Used for backup file names; two backups in the same minute for the same company get the same
	 * name.
	 */
	public static String getNomePadraoHora() {
		return EmpresaHelper.getEmpresaLogada().getRazaoSocialSemCaracteres() + "-"
				+ new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(new Date());
	}

	/**
	 * @return pgDump, host, porta, user, formato, arquivoSaida, database
	 */
	public static List<String> getComandosBackup(String localDump, String hostBanco, String usuarioBanco, String nomeBanco, String dirBackup,
			String portaBanco) {
		// Argument order: executable, connection options, format and content flags, output file,
		// then the database name as the final positional argument.
		List<String> comandos = Lists.newArrayList();

		comandos.add(localDump);
		comandos.add("-h"); // host
		comandos.add(hostBanco.trim());
		comandos.add("-p");
		comandos.add(portaBanco.trim());
		comandos.add("-U"); // usuário
		comandos.add(usuarioBanco.trim());

		// "-F c" selects the custom archive format; -b includes large objects; -v produces the
		// verbose stderr that gerarBackup scans.
		comandos.add("-F"); // customizado
		comandos.add("c");

		comandos.add("-b");
		comandos.add("-v");

		comandos.add("-f"); // local do arquivo
		comandos.add(dirBackup);

		comandos.add(nomeBanco.trim()); // BANCO

		log.info("Executando o comando "+comandos.toString());
		return comandos;
	}

	/**
	 * length() is 0 for a missing file as well, so a file that was never created also counts as a
	 * failure; an existing motivo is kept.
	 */
	private void deletarBackupZerado() {
		File fileZerado = new File(this.localBackup);
		if (fileZerado.length() == 0) {
			log.info("Deletando o arquivo zerado: " + fileZerado.getAbsolutePath());

			if (!fileZerado.delete()) {
				log.error("Não foi possivel deletar o arquivo zerado");
			}
			this.achouErro = true;
			if (StringUtils.isEmpty(this.motivo)) {
				this.motivo = "O arquivo do backup gerado mas com tamanho 0 Kb. Verifique as configurações imediatamente!";
			}
		}
	}

	/* PRIVATE METHODS */

	private void apagarRegistrosLimiteTamanho() {

		// Sums the sizes of all files in the folder, including files from other companies, to
		// compare against the limit.
		List<File> listaArquivos = Lists.newArrayList(new File(folderBackup).listFiles());

		long tamanhoArquivos = 0;
		long limiteTamanho = EmpresaHelper.getParametrosBackup().getLimiteMaximoDiretorioEmBytes();

		for (File file : listaArquivos) {
			tamanhoArquivos += file.length();
		}

		// Returns only when the total is strictly under the limit; an equal total enters the loop,
		// which then breaks at once.
		if (limiteTamanho > tamanhoArquivos) {
			return;
		}

		ordernarArquivosPasta(listaArquivos);

		long diferencaDeBytes = tamanhoArquivos;

		log.info(String.format("Tamanho total do diretório: %s bytes. O limite de %s bytes do diretório foi atingido. "
				+ "Será removido alguns arquivos", tamanhoArquivos, limiteTamanho));

		// Oldest first, each visited file's size is subtracted whether or not it matches the
		// company name, and only matching files are deleted. E.g. limit 100 with files of 60, 50
		// and 40 bytes: the total of 150 drops to 90 after the 60-byte file is deleted, then the
		// loop stops.
		for (File file : listaArquivos) {

			log.debug("Arquivo " + file.getName() + " encontrado!");

			if (limiteTamanho >= diferencaDeBytes) {
				break;
			}

			diferencaDeBytes -= file.length();

			if (file.getName().toLowerCase().contains(EmpresaHelper.getEmpresaLogada().getRazaoSocialSemCaracteres().toLowerCase())) {
				log.info("Deletando o arquivo: " + file.getName());
				if (!file.delete()) {
					log.error("Não foi possivel deletar o arquivo");
				}
			}
		}
	}

	/**
	 * Keeps at most three backups whose name contains the company name in the default folder,
	 * deleting the oldest first. E.g. 5 matching files leads to the 2 oldest being deleted.
	 */
	private void apagarRegistrosLimiteQuantidade() {

		File folder = new File(PropertiesHelper.CAMINHO_BACKUP_BANCO);
		List<File> listaArquivos = Lists.newArrayList(folder.listFiles());

		int quantidadeTotal = 3;
		int quantidadeNoDiretorio = 0;

		ordernarArquivosPasta(listaArquivos);

		for (File file : listaArquivos) {
			if (file.getName().toLowerCase().contains(EmpresaHelper.getEmpresaLogada().getRazaoSocialSemCaracteres().toLowerCase())) {
				quantidadeNoDiretorio++;
			}
		}

		if (quantidadeTotal >= quantidadeNoDiretorio) {
			return;
		}

		// The logged count is the total number of files in the folder, not only the matching ones.
		log.info(String.format("Econtrado %s arquivos no diretório %s. O limite máximo de %s arquivos no diretório foi atingido. "
				+ "Será removido alguns arquivos", listaArquivos.size(), folder.getAbsolutePath(), quantidadeTotal));

		for (File file : listaArquivos) {

			log.debug("Arquivo " + file.getName() + " encontrado!");

			if (file.getName().toLowerCase().contains(EmpresaHelper.getEmpresaLogada().getRazaoSocialSemCaracteres().toLowerCase())) {
				if (quantidadeTotal >= quantidadeNoDiretorio) {
					break;
				}

				log.info("Deletando o arquivo: " + file.getName());

				if (!file.delete()) {
					log.error("Não foi possivel deletar o arquivo");
				}

				quantidadeNoDiretorio--;
			}
		}
	}

	/**
	 * Sorts ascending by modification time so the pruning loops reach the oldest files first.
	 */
	private static void ordernarArquivosPasta(List<File> listaArquivos) {
		// ORDENAR OS ARQUIVOS DO DIRETORIO POR DATA
		Collections.sort(listaArquivos, (arquivo1, arquivo2) -> {
			if (arquivo1.lastModified() < arquivo2.lastModified()) {
				return -1;
			} else if (arquivo1.lastModified() > arquivo2.lastModified()) {
				return 1;
			} else {
				return 0;
			}
		});
	}

}
