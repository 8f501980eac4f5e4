package br.com.velvonor.ecf.aplicacao.update;

import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Essa classe existe para atualizar os arquivos na pasta <i>jre/lib/zi</i> do JRE7 da máquina do cliente. A atualização baixa a pasta "zi" de uma
 * versão atualizada do jre7 e sobreescreve a pasta <i>jre/lib/zi</i> do JRE7 do cliente.
 */
@Deprecated
public class AtualizarTimezoneJre {

	private static Logger log = Logger.getLogger(AtualizarTimezoneJre.class);
	/**
	 * Resolved once at class load from SYSTEM_PATH, so a later change to that path is not seen.
	 */
	private static final String JRE_ZI_PATH = PropertiesHelper.SYSTEM_PATH + File.separatorChar + "jre" + File.separatorChar + "lib" + File.separatorChar + "zi";
	/**
	 * Static and never reset, so once set it stays true for the life of the process.
	 */
	private static boolean reinicar = false;

	private AtualizarTimezoneJre() {
		throw new IllegalStateException("Utility class");
	}

	@Deprecated
	public static void atualizarPastaZi() {
		// A valid version marker short-circuits the whole download and replace.
		if (isPastaAtualizada())
			return;
		try {
			String ziRemotoPath = PropertiesHelper.SYSTEM_PATH + File.separatorChar + "ziRemote";
			log.info("Baixando a pasta 'zi' do Jre7 na AWS");
			// The download is expected to leave the extracted files under ziRemotePath, which is
			// copied next.
			FileHelper.downloadZiZip();
			log.info("Limpando a pasta 'jre/lib/zi' desatualizado do Jre7");
			// The old folder is removed before copying; if the copy then fails, the folder stays
			// missing or partial and the error is only logged.
			FileUtils.deleteDirectory(new File(JRE_ZI_PATH));
			log.info("Copiando os arquivos novos baixados para a pasta 'jre/lib/zi'");
			FileHelper.copyFolder(new File(ziRemotoPath), new File(JRE_ZI_PATH));
			log.info("Deletando os arquivos temporários da atualização da pasta zi");
			FileUtils.deleteDirectory(new File(ziRemotoPath));
			// Set only after every step succeeds, so a failure leaves no restart request.
			reinicar = true;
		} catch (Exception e) {
			log.error("Ocorreu um erro atualizar a pasta 'jre/lib/zi': " + e.getMessage(), e);
		}
	}

	/**
	 * Esse método verifica se o cliente já possui a versão atual da pasta <i>ZI</i> que possui os <i>timezones</i> por região. A verificação é feita
	 * pela propriedade <i>version.timezone</i> do arquivo <i>velvonor.properties</i> dentro da pasta <i>ZI</i>.
	 * 
	 * @return True caso o arquivo exista e a versão seja "1".
	 */
	private static boolean isPastaAtualizada() {

		// The marker file lives inside the replaced folder, so it only exists if the downloaded
		// content carries it.
		File fileProperties = new File(JRE_ZI_PATH + File.separatorChar + "velvonor.properties");
		if (!fileProperties.exists())
			return false;

		Properties propertyFile = new Properties();
		try (FileInputStream inStream = new FileInputStream(fileProperties)) {
			propertyFile.load(inStream);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return false;
		}

		// The loaded properties are written back to the same file before the version is checked; a
		// write failure makes the folder count as outdated.
		try (FileOutputStream foStream = new FileOutputStream(fileProperties)) {
			propertyFile.store(foStream, null);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return false;
		}

		String versao = propertyFile.getProperty("version.timezone");
		// Only the exact string "1" counts as current; a missing or different value triggers the
		// update.
		if (versao != null && versao.equals("1"))
			return true;

		return false;
	}

	/**
	 * Quando a pasta original <i>zi</i> (JRE) é substituída a aplicação necessita reiniciar. O método retorna true quando essa substituição ocorreu.
	 * 
	 * @return True caso a pasta <i>zi</i> tenha sido substituida e a aplicação necessite reiniciar.
	 */
	public static boolean isReiniciarSistema() {
		return reinicar;
	}

}
