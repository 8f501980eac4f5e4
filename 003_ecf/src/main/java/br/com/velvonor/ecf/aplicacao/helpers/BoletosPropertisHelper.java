/*
 * Holds the boleto remittance settings in a boletos.properties file, read lazily into a static
 * Properties on the first getProperty or setProperty call. init looks for the file first in the
 * working directory and then at CAMINHO_CONFIG, and writes a default file with an empty
 * dir.remessa entry there when neither exists. Changes made with setProperty stay in memory until
 * salvarProperties writes the whole set to the path chosen by getCaminho; it expects the
 * properties to be loaded by an earlier get or set.
 */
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

public class BoletosPropertisHelper {

	private BoletosPropertisHelper() {
		throw new IllegalStateException("Utility class");
	}

	private static Logger log = Logger.getLogger(UpdatePropertiesHelper.class);

	private static File fileProperties;
	private static Properties propertyFile;

	public static final String DIRE_REMESSA_BOLETO = "dir.remessa";

	/**
	 * Built from PropertiesHelper.USER_HOME, not from this class's USER_HOME, which getCaminho
	 * uses when saving.
	 */
	private static final String CAMINHO_CONFIG = new StringBuilder().append(
			PropertiesHelper.USER_HOME).append(File.separatorChar)
			.append("boletos.properties").toString();

	public static final String SYSTEM_PATH = System.getProperty("user.dir");

	public static final String USER_HOME = new StringBuilder()
			.append(System.getProperty("user.home")).append(File.separatorChar)
			.append(".velvonor").toString();

	public static final String MSG_HELP = "Arquivo responsavel por armazenar as configurações do caminho do boleto";

	public static void init() throws ConfiguracaoException {
		fileProperties = new File(new StringBuilder().append(SYSTEM_PATH)
				.append(File.separatorChar).append("boletos.properties")
				.toString());
		if (!fileProperties.exists()) {
			fileProperties = new File(CAMINHO_CONFIG);
		}
		if (!fileProperties.exists()) {
			criarArquivo();
		}
	}

	public static String getProperty(String prop) {
		if (propertyFile == null) {
			initFileProperty();
		}
		return propertyFile.getProperty(prop);
	}

	public static void criarArquivo() throws ConfiguracaoException {
		try {
			File arquivo = new File(CAMINHO_CONFIG);
			// mkdir creates only the last directory level, so when that directory's parent is also
			// missing the write below fails, and the IOException becomes a ConfiguracaoException.
			if (!arquivo.getParentFile().exists()) {
				arquivo.getParentFile().mkdir();
			}
			try (FileWriter fw = new FileWriter(arquivo);
					BufferedWriter bw = new BufferedWriter(fw);) {
				bw.write(arquivoConfiguracaoPadrao());
			}
		} catch (IOException e) {
			log.error(new StringBuilder().append("O arquivo ")
					.append(CAMINHO_CONFIG).append(" não existe!").toString());
			throw new ConfiguracaoException(
					new StringBuilder()
							.append("Arquivo de configuração do update não foi encontrado no local: ")
							.append(CAMINHO_CONFIG).toString());
		}
	}

	public static void setProperty(String prop, String value) {
		if (propertyFile == null) {
			initFileProperty();
		}
		propertyFile.setProperty(prop, value);
	}

	public static void salvarProperties() {
		try {
			// The save target is recomputed by getCaminho on each call; Properties.store rewrites
			// the whole file, so the default help comment is replaced by a timestamp comment.
			fileProperties = new File(getCaminho());
			if (!fileProperties.exists()) {
				if (fileProperties.createNewFile()) {
					log.info("Arquivo update.properties criado");
				}
			}
			try (FileOutputStream out = new FileOutputStream(fileProperties)) {
				propertyFile.store(out, null);
			}
		} catch (IOException e) {
			log.error(e);
		}
	}

	public static String getCaminho() {
		File properties = new File(new StringBuilder().append(SYSTEM_PATH)
				.append("/boletos.properties").toString());
		if (properties.exists()) {
			return properties.getPath();
		}
		log.info(new StringBuilder()
				.append("Arquivo update.properties encontra-se em: ")
				.append(USER_HOME).toString());
		return new StringBuilder().append(USER_HOME)
				.append("/boletos.properties").toString();
	}

	/**
	 * init runs first so fileProperties points to an existing file. Errors are only logged, and if
	 * reading fails after the Properties is created, it stays empty and is never reloaded, because
	 * later calls find it non-null.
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

	private static String arquivoConfiguracaoPadrao() {
		StringBuilder arq = new StringBuilder();
		arq.append("#" + MSG_HELP);
		arq.append("\n");
		arq.append(System.lineSeparator());

		// The default leaves dir.remessa with an empty value, so getProperty returns an empty
		// string for it rather than null.
		arq.append(DIRE_REMESSA_BOLETO).append("=");
		return arq.toString();
	}

}
