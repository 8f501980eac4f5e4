/*
 * Keeps a properties store encrypted at one path under the user's .velvonor folder and works on a
 * decrypted copy at a hidden second path. descriptarTotalizador writes the decrypted copy,
 * getProperty and setProperty lazily load it into a shared Properties object, salvarProperties
 * writes that object back, and encriptarTotalizador encrypts the copy over the main file and
 * deletes it. init throws ConfiguracaoException when the decrypted copy is absent, so reads and
 * saves depend on decrypting first.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class TotalizadorHelper {

	private static Logger log = Logger.getLogger(TotalizadorHelper.class);

	private static String USER_HOME = System.getProperty("user.home");
	private static String CAMINHO = USER_HOME + "/.velvonor/totalizador.properties";

	/**
	 * Decrypted working copy; the leading dot hides it on Unix-like systems.
	 */
	private static String CAMINHODECRYPT = USER_HOME + "/.velvonor/.totalizador.properties";

	/**
	 * Shared streams that each encrypt or decrypt call replaces.
	 */
	private static FileInputStream fis;
	private static FileOutputStream fos;

	public static String TOTALIZADOR = "ecf.totalizador";
	public static String MD5 = "ecf.MD5";
	public static String NOME = "ecf.nome";
	public static String VERSAO = "ecf.versao";
	public static String LAUDO = "ecf.laudo";
	public static String DEV_CNPJ = "dev.cnpj";
	public static String DEV_IE = "dev.ie";
	public static String DEV_IM = "dev.ie";
	public static String DEV_NOME = "dev.nome";
	public static String PRE_VENDA = "paf.prevenda";

	private static File fileProperties;
	/**
	 * Loaded on the first getProperty or setProperty and then reused. Only removerProperties
	 * replaces it with a fresh read of the file.
	 */
	private static Properties propertyFile;

	/**
	 * Arquivo '.properties'
	 */
	public static void init() throws ConfiguracaoException {

		fileProperties = new File(CAMINHODECRYPT);
		if (!fileProperties.exists()) {
			log.error("O arquivo auxiliar '" + CAMINHODECRYPT + "' não existe!");
			throw new ConfiguracaoException();
		}
	}

	private static void initFileProperty() {

		try {
			init();

			propertyFile = new Properties();
			// If init throws, this load is skipped, the exception is only logged, and propertyFile
			// is left unassigned.
			try (FileInputStream inStream = new FileInputStream(fileProperties)) {
				propertyFile.load(inStream);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Retorna o valor da propriedade '.properties'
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

	/**
	 * Seta uma propriedade no arquivo '.properties'
	 * 
	 * @param prop
	 * @param value
	 */
	public static void setProperty(String prop, String value) {
		if (propertyFile == null) {
			initFileProperty();
		}
		// Changes only the in-memory Properties. Nothing reaches disk until salvarProperties.
		propertyFile.setProperty(prop, value);
	}

	/**
	 * Salva modificações realizadas nas propriedades.
	 */
	public static void salvarProperties() {
		try {
			init();

			try (FileOutputStream outStream = new FileOutputStream(fileProperties)) {
				// Properties.store rewrites the whole file with every key plus a timestamp comment
				// line.
				propertyFile.store(outStream, null);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Remover uma propriedade do arquivo '.properties'
	 * 
	 * @param key
	 */
	public static void removerProperties(String key) {

		// Works straight on the decrypted path without init, and replaces the shared propertyFile
		// with a freshly loaded copy, so unsaved setProperty changes are discarded.
		fileProperties = new File(CAMINHODECRYPT);

		propertyFile = new Properties();
		try (FileInputStream inStream = new FileInputStream(fileProperties)) {
			propertyFile.load(inStream);
			propertyFile.remove(key);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		// Runs even when the load above failed.
		try (FileOutputStream outStream = new FileOutputStream(fileProperties)) {
			propertyFile.store(outStream, null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

	}

	public static void setFileDescry() {

		try {
			fileProperties = new File(CAMINHO);

			if (!fileProperties.exists()) {
				// Makes sure the encrypted target exists. fileProperties then points at the
				// encrypted path until the next init.
				fileProperties.createNewFile();
			}

		} catch (FileNotFoundException e) {
			log.error("O arquivo " + CAMINHO + " não existe!");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

	}

	public static void deleteDescry() {
		fileProperties = new File(CAMINHODECRYPT);
		if (fileProperties.exists()) {
			fileProperties.delete();
		}
	}

	public static void encriptarTotalizador() {
		try {
			setFileDescry();
			fis = new FileInputStream(CAMINHODECRYPT);
			fos = new FileOutputStream(CAMINHO);
			CipherHelper.encrypt(fis, fos);
			// The decrypted copy is deleted only after encryption returns without throwing. Any
			// failure is logged and the copy stays.
			deleteDescry();
		} catch (Throwable e) {
			log.error("Erro ao encriptar totalizador: " + e.getMessage());
		}
	}

	public static void descriptarTotalizador() {
		try {
			setFileDescry();
			fis = new FileInputStream(CAMINHO);
			fos = new FileOutputStream(CAMINHODECRYPT);
			// The decrypted copy is kept so later property calls can read it.
			CipherHelper.decrypt(fis, fos);
		} catch (Throwable e) {
			log.error("Erro ao descriptar totalizador: " + e.getMessage());
		}
	}

}
