package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class UpdatePropertiesHelper {

	private UpdatePropertiesHelper() {
		throw new IllegalStateException("Utility class");
	}

	private static Logger log = Logger.getLogger(UpdatePropertiesHelper.class);

	private static File fileProperties;

	private static Properties propertyFile;

	private static final String CAMINHO_CONFIG = PropertiesHelper.USER_HOME + File.separatorChar + "update.properties";

	public static final String SYSTEM_PATH = System.getProperty("user.dir");

	public static final String USER_HOME = System.getProperty("user.home") + File.separatorChar + ".velvonor";

	public static final String UPDATE_PROCESS = "update.process";

	public static final String LAST_VERSION = "last.version";

	public static final String UPDATED_P2 = "updated.p2";

	public static final String MSG_HELP = "Arquivo responsavel por armazenar as configurações para atualização do sistema";

	/**
	 * Arquivo '.properties'
	 */
	public static void init() throws ConfiguracaoException {
		// The file in the working directory takes precedence; the one in the user folder is used
		// only when it is absent.
		fileProperties = new File(SYSTEM_PATH + File.separatorChar + "update.properties");

		if (!fileProperties.exists()) {
			fileProperties = new File(CAMINHO_CONFIG);
		}

		if (!fileProperties.exists()) {
			criarArquivo();
		}
	}

	/**
	 * Retorna o valor da propriedade '.properties' de um dado prop.
	 * 
	 * @param prop
	 * @return
	 */
	public static String getProperty(String prop) {
		if (propertyFile == null) {
			initFileProperty();
		}
		return propertyFile.getProperty(prop);
	}

	public static void criarArquivo() throws ConfiguracaoException {
		File arquivo = new File(CAMINHO_CONFIG);

		if (!arquivo.getParentFile().exists()) {
			// mkdir creates only the last folder; if its parent is missing as well, writing fails
			// with ConfiguracaoException.
			arquivo.getParentFile().mkdir();
		}

		try (FileWriter fw = new FileWriter(arquivo); BufferedWriter bw = new BufferedWriter(fw)) {
			bw.write(arquivoConfiguracaoPadrao());

		} catch (IOException e) {
			log.error("O arquivo " + CAMINHO_CONFIG + " não existe!");
			throw new ConfiguracaoException("Arquivo de configuração do update não foi encontrado no local: " + CAMINHO_CONFIG);
		}

	}

	/**
	 * Seta uma propriedade no arquivo '.properties'
	 * 
	 * @param prop
	 * @param value
	 */
	public static void setProperty(String prop, String value) {
		// Loads propertyFile first when getProperty has not loaded it yet.
		if (propertyFile == null) {
			initFileProperty();
		}
		propertyFile.setProperty(prop, value);
	}

	/**
	 * Salva modificações realizadas nas propriedades.
	 */
	public static void salvarProperties() {
		try {
			// The save path is chosen again here, so it can differ from the file loaded if the
			// working directory changed.
			fileProperties = new File(getCaminho());

			if (!fileProperties.exists() && fileProperties.createNewFile()) {
				log.info("Arquivo update.properties criado");
			}

			try (FileOutputStream outStream = new FileOutputStream(fileProperties)) {
				propertyFile.store(outStream, null);
			}
		} catch (IOException e) {
			log.error(e);
		}

	}

	/**
	 * Retorna o caminho correto para o arquivo de properties e verifica se existe no diretorio local e em outro local. Caso encontre mais de um somente o do
	 * diretorio local é retornado.
	 * 
	 * @return
	 */
	public static String getCaminho() {

		File properties = new File(SYSTEM_PATH + "/update.properties");
		if (properties.exists()) {
			return properties.getPath();
		} else {
			log.info("Arquivo update.properties encontra-se em: " + USER_HOME);
		}

		return USER_HOME + "/update.properties";
	}

	private static void initFileProperty() {
		try {
			init();
			propertyFile = new Properties();
			try (FileInputStream inStream = new FileInputStream(fileProperties)) {
				propertyFile.load(inStream);
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	private static String arquivoConfiguracaoPadrao() {
		StringBuilder arq = new StringBuilder();

		// Comentario
		arq.append("#" + MSG_HELP);
		// The comment line ends with a plain newline while the other lines use the platform
		// separator; Properties accepts both.
		arq.append("\n");

		// Processo de update
		arq.append(UPDATE_PROCESS).append("=").append("false");
		arq.append(System.lineSeparator());

		// Ultima versão atualizada
		arq.append(LAST_VERSION).append("=").append(VersaoHelper.getVersao());
		arq.append(System.lineSeparator());

		// updated.p2
		arq.append(UPDATED_P2).append("=").append("false");

		return arq.toString();
	}
}
