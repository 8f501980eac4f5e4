package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class BackupPropertiesHelper {

	private static Logger log = Logger.getLogger(PropertiesHelper.class);

	private static File fileProperties;

	private static Properties propertyFile;

	private static final String CAMINHO_CONFIG = PropertiesHelper.USER_HOME + File.separatorChar
			+ "backup.properties";

	// User dir É O CAMINHO DO SISTEMA EXEMPLO: C:\DIRETORIO_SISTEMA
	public static final String SYSTEM_PATH = System.getProperty("user.dir");

	public static final String USER_HOME = System.getProperty("user.home") + File.separatorChar + ".acmesoft";

	public static final String URL = "db.ip";

	public static final String DIRE_ENTRADA = "dir.entrada";
	public static final String DIRE_SAIDA = "dir.saida";
	public static final String DIRE_PGDUMP = "dir.pgdump";

	// BACKUP AUTOMATICO DE ENTRADA E SAIDA
	public static final String GERAR_BACKUP_ENTRADA = "backup.entrada";
	public static final String GERAR_BACKUP_SAIDA = "backup.saida";
	public static final String GERAR_BACKUP_SAIDA_NUVEM = "backup.saidanuvem";

	// PADRÃO DO SISTEMA PGDUMP
	public static final String PGDUMP_PADRAO_SISTEMA = "pgdump.padrao"; // TRUE OU FALSE

	// Help
	public static final String MSG_HELP = "Arquivo responsavel por armazenar o IP do Banco de dados e o caminho padrão de backup para entrada/saída";

	// PGDUMP VERSAO
	public static final String PGDUMP_VERSAO = "pgdump.versao";
	public static final String DB_NOME = "db.nome";
	public static final String DB_IP = "db.ip";
	public static final String DB_PORTA = "db.porta";

	public static final String HORA_BACKUP = "db.horabkp";
	
	protected static final String[] VELVONOR_DATA_BASE_SERVERS = new String[] { 
			"banco-principal.example", // amazon
			"banco-local.example" // local
	};

	private BackupPropertiesHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Resolves which backup.properties to use: the copy in the working directory wins, else the
	 * one under USER_HOME; if neither exists, the default file is written under USER_HOME.
	 */
	public static void init() throws ConfiguracaoException {
		// Carrega o arquivo que está no local do usuário
		fileProperties = new File(SYSTEM_PATH + File.separatorChar + "backup.properties");
		if (!fileProperties.exists()) {
			// Carrega o caminho padrão
			fileProperties = new File(CAMINHO_CONFIG);
		}

		if (!fileProperties.exists()) {
			criarArquivo();
		}
	}

	/**
	 * Loads the file lazily on first access; if loading fails the error is only logged, so
	 * propertyFile may still be null and this call can throw NullPointerException.
	 */
	public static String getProperty(String prop) {
		if (propertyFile == null) {
			initFileProperty();
		}

		return propertyFile.getProperty(prop);
	}

	/**
	 *
	 * Este método tem o objetivo de criar o arquivo de configuração de backup caso o mesmo não exista.
	 * @throws ConfiguracaoException caso ocorra um erro ao gravar o arquivo
	 */
	public static void criarArquivo() throws ConfiguracaoException {

		// Always writes to the USER_HOME path, never the working directory, and overwrites any
		// existing file there.
		File arquivo = new File(CAMINHO_CONFIG);
		try {
			// mkdir creates only the last directory level, so the parent of USER_HOME must already
			// exist.
			if (!arquivo.getParentFile().exists()) {
				arquivo.getParentFile().mkdir();
			}
			try (FileWriter fw = new FileWriter(arquivo)) {
				try (BufferedWriter bw = new BufferedWriter(fw)) {
					bw.write(criarArquivoPadrao());
				}
			}

		} catch (IOException e) {
			// Any write failure, not just a missing file, is reported with this message.
			log.error("O arquivo " + CAMINHO_CONFIG + " não existe!");
			throw new ConfiguracaoException(
					"Arquivo de configuração de backup não foi encontrado no local: " + CAMINHO_CONFIG);
		}
	}

	public static void setProperty(String prop, String value) {
		if (propertyFile == null) {
			initFileProperty();
		}

		propertyFile.setProperty(prop, value);
	}

	/**
	 * Writes to whichever path getCaminho resolves now, which may differ from the file that was
	 * loaded; requires a prior get or set so propertyFile is loaded.
	 */
	public static void salvarProperties() {
		try {
			fileProperties = new File(getCaminho());

			if (!fileProperties.exists()) {
				if (fileProperties.createNewFile())
					log.info("Arquivo backup.properties criado");
			}

			// The stream is closed after writing; failures are logged and not rethrown, so callers
			// cannot tell whether the save succeeded.
			try (FileOutputStream out = new FileOutputStream(fileProperties)) {
				propertyFile.store(out, MSG_HELP);
			}
		} catch (IOException e) {
			log.error(e);
		}
	}

	/**
	 * Creates a fresh Properties before opening the stream, so a read failure leaves an empty or
	 * partly loaded set rather than null.
	 */
	private static void initFileProperty() {
		FileInputStream inStream = null;
		try {
			init();
			propertyFile = new Properties();
			inStream = new FileInputStream(fileProperties);
			propertyFile.load(inStream);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Same lookup order as init, built with "/" instead of the platform separator.
	 */
	public static String getCaminho() {
		File properties = new File(SYSTEM_PATH + "/backup.properties");

		if (properties.exists()) {
			return properties.getPath();
		} else {
			log.info("Arquivo backup.properties encontra-se em: " + USER_HOME);
			return USER_HOME + "/backup.properties";
		}
	}

	@SuppressWarnings("nls")
	private static String criarArquivoPadrao() {
		StringBuilder arquivo = new StringBuilder();

		// New files always point at the local host, port 5432 and database "ecf"; the directory
		// entries start empty.
		String ip = "127.0.0.1";

		arquivo.append("#" + MSG_HELP).append("\n");
		arquivo.append(DB_NOME).append("=").append("ecf").append("\n");
		arquivo.append(DB_PORTA).append("=").append("5432").append("\n");

		arquivo.append(DB_IP).append("=").append(ip).append("\n");
		arquivo.append(DIRE_ENTRADA).append("=").append("").append("\n");
		arquivo.append(DIRE_SAIDA).append("=").append("").append("\n");
		arquivo.append(DIRE_PGDUMP).append("=").append("").append("\n");
		arquivo.append(GERAR_BACKUP_ENTRADA).append("=").append("true").append("\n");
		arquivo.append(GERAR_BACKUP_SAIDA).append("=").append("true").append("\n");

		arquivo.append(PGDUMP_PADRAO_SISTEMA).append("=").append("true").append("\n");

		// Versão do pg_dump de acordo com a arquitetura da JVM
		if (System.getProperty("sun.arch.data.model").equals("32"))
			arquivo.append(PGDUMP_VERSAO).append("=").append("PG107_32");
		else
			arquivo.append(PGDUMP_VERSAO).append("=").append("PG117_64");

		return arquivo.toString();
	}

	/**
	 * Verifica se o IP do banco de dados é o mesmo de um dos servidores oficiais.
	 *
	 * @return true se o banco configurado aponta para um servidor oficial
	 */
	public static boolean isServidorOficialVelvonor() {
		try {
			String ipServidorLocal;
			String serverIpAdress;

			// Captura a url do arquivo de config
			String urlAcesso = PropertiesHelper.getProperty("db.url");
			// Remove o prefixo até //
			urlAcesso = urlAcesso.substring(urlAcesso.indexOf("//") + 2, urlAcesso.length());

			// Corta a porta se houver

			if (urlAcesso.contains(":")) {
				urlAcesso = urlAcesso.substring(0, urlAcesso.indexOf(":"));
			} else {
				// With no port, the URL needs a "/" after the host, or substring throws.
				urlAcesso = urlAcesso.substring(0, urlAcesso.indexOf("/"));
			}

			// Compares resolved addresses, so a hostname and an IP for the same server still
			// match.
			ipServidorLocal = InetAddress.getByName(urlAcesso).getHostAddress();

			for (String servidor : VELVONOR_DATA_BASE_SERVERS) {
				// altera o ip pelo nome dos servidores;
				try {
					serverIpAdress = InetAddress.getByName(servidor).getHostAddress();
				} catch (UnknownHostException e) {
					log.error("Ocorreu um erro ao identificar o serviço da acmesoft", e);
					continue;
				}

				if (serverIpAdress.trim().equals(ipServidorLocal)) {
					return true;
				}
			}

		} catch (UnknownHostException e) {
			log.error("Ocorreu um erro ao identificar o serviço da acmesoft", e);
		}

		return false;
	}

	/**
	 * Retorna o server name do servidor oficial.
	 *
	 * @return String
	 */
	public static String getServerNameServidorOficial() {
		// Returns the first entry of the server list.
		return VELVONOR_DATA_BASE_SERVERS[0];
	}
	
}
