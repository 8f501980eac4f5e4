package br.com.velvonor.ecf.aplicacao.helpers;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * A AutenticacaoHelper contém métodos para gerar o hash MD5 dos arquivos do
 * sistema, gravá-lo no totalizador e gerar a assinatura EAD dos arquivos.
 */
public class AutenticacaoHelper {
	private static Logger log = Logger.getLogger(AutenticacaoHelper.class);
	/**
	 * This private key is passed to openssl. gerarAssinatura and gerarAssinaturaArqBin refuse to
	 * run when the file is missing.
	 */
	private static final String KEY = PropertiesHelper.USER_HOME + "private.key";
	private static String openssl = "C:/ACBrMonitor/openssl";
	private static String laudo = "IFL0052014";
	public static final File ECLIPSE = new File("C:/eclipse/eclipse.exe");
	public static final File ECF_NFE = new File("C:/Exemplo/ecfNfe.exe");
	public static final File ACBR = new File("C:/ACBrMonitor/ACBrMonitor.exe");
	public static final File SWEDADLL = new File("C:/ACBrMonitor/Swmfd.dll");
	public static final File TEF = new File("C:/tef_dial/tef_dial.exe");
	
	private AutenticacaoHelper() {
		throw new IllegalStateException("Utility class");
	}	

	/**
	 * Metodo responsável por gerar a chave MD5 do sistema e armazenar no
	 * totalizador.
	 * 
	 * @param arquivoHash
	 *            o arquivo do sistema
	 */
	public static void gerarMD5ListaHash(File arquivoHash) {
		// Order matters: the totalizador is decrypted before its properties are changed, then
		// saved, and only then encrypted again. Any failure is only logged, so callers cannot tell
		// whether the hash was stored.
		try {
			String listaHash = gerarHash(arquivoHash);
			TotalizadorHelper.descriptarTotalizador();
			TotalizadorHelper.setProperty(TotalizadorHelper.MD5, listaHash);
			TotalizadorHelper.setProperty(TotalizadorHelper.NOME, "Exemplo ECF");
			TotalizadorHelper.setProperty(TotalizadorHelper.VERSAO, VersaoHelper.getVersao());
			TotalizadorHelper.setProperty(TotalizadorHelper.LAUDO, laudo);
			TotalizadorHelper.setProperty(TotalizadorHelper.DEV_CNPJ, "00000000000000");
			TotalizadorHelper.setProperty(TotalizadorHelper.DEV_IE, "0000000000");
			TotalizadorHelper.setProperty(TotalizadorHelper.DEV_IM, "000000");
			TotalizadorHelper.setProperty(TotalizadorHelper.DEV_NOME, "Exemplo Sistemas Ltda");
			TotalizadorHelper.salvarProperties();
			TotalizadorHelper.encriptarTotalizador();
		} catch (Exception e) {
			log.error(e);
		}
	}

	public static String gerarHash(File file) {
		// Returns the MD5 as 32 lowercase hex digits. Read errors surface as RuntimeException,
		// while a missing MD5 algorithm is logged and yields null.
		String output = null;
		try {
			try (InputStream entrada = new FileInputStream(file)) {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] buffer = new byte[8192];
				int read = 0;
				while ((read = entrada.read(buffer)) > 0) {
					digest.update(buffer, 0, read);
				}
				byte[] md5sum = digest.digest();
				// Signum 1 keeps the digest positive, and %032x restores leading zeros. For
				// example, a digest starting with byte 0x0f prints as "0f..." instead of 31
				// digits.
				BigInteger bigInt = new BigInteger(1, md5sum);
				output = String.format("%032x", bigInt);
				log.info(file.getAbsolutePath() + " MD5: " + output);
			} catch (IOException ex) {
				throw new RuntimeException("Erro ao criar MD5 do file", ex);
			}
		} catch (NoSuchAlgorithmException ex) {
			log.error("Ocorreu um erro ao gerar o Hash", ex);
		}
		return output;
	}

	/**
	 * @return Retorna a primeira linha do arquivo de autenticação do Hash
	 * @throws Exception
	 *             quando o arquivo não existe ou está vazio
	 */
	public static String getCodigoAutenticacao() throws Exception {
		// Only the first line counts. A missing file is logged and, like an empty file, ends in
		// the exception below.
		String pathHashTxt = PropertiesHelper.USER_HOME + ".hash.txt";
		File fileHashTxt = new File(pathHashTxt);
		List<String> autenticacaoHashList;
		try (Scanner scan = new Scanner(new FileInputStream(fileHashTxt));) {
			autenticacaoHashList = Lists.newArrayList();
			while (scan.hasNextLine()) {
				autenticacaoHashList.add(scan.nextLine());
			}
			if (!autenticacaoHashList.isEmpty()) {
				return autenticacaoHashList.get(0);
			}
		} catch (IOException ex) {
			log.error(ex);
		}
		throw new Exception("Arquivo de autenticação não encontrado.");
	}

	/**
	 * Metodo utilizado para retornar o codigo EAD do arquivo.
	 * 
	 * @param file
	 *            arquivo a ser assinado
	 * @return a assinatura gerada, ou vazio em caso de erro
	 */
	public static String getEADEncryptado(File file) {
		// Signs the file with openssl into sign.tmp under the user home and returns the hex after
		// "=" in its last line. Any failure, including a nonzero openssl exit, yields an empty
		// string.
		try {
			Runtime rt = Runtime.getRuntime();
			String PATH_TMP_SIGN = PropertiesHelper.USER_HOME + "sign.tmp";
			File fPriv = new File(KEY);
			File fSign = new File(PATH_TMP_SIGN);
			Process pr = rt.exec(new String[] { openssl, "dgst", "-md5", "-sign", fPriv.getAbsolutePath(), "-out",
					fSign.getAbsolutePath(), "-hex", file.getAbsolutePath() });
			// waitFor blocks until openssl exits, so sign.tmp is complete before it is read.
			int status = pr.waitFor();
			if (status != 0) {
				throw new Exception("Ocorreu um erro ao assinar o arquivo");
			}
			try (BufferedReader in = new BufferedReader(new FileReader(fSign));) {
				String str = null;
				// Only the last line read is kept. The loop ends as soon as ready() reports no
				// buffered input.
				while (in.ready()) {
					str = in.readLine();
				}
				if (str != null) {
					// openssl -hex writes "label= hex", and the part after "=" is the signature. A
					// line without "=" makes v[1] throw, which ends in the empty return.
					String[] v = str.split("=");
					return v[1].trim();
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return "";
	}

	/**
	 * Gera assinatura do arquivo passado por parametro para efetua a
	 * autenticacao.
	 * 
	 * @param fArquivo
	 *            arquivo que recebe a linha EAD
	 * @throws Exception
	 */
	public static void gerarAssinatura(File fArquivo) throws Exception {
		// checar arquivo da chave privada
		File fPriv = new File(KEY);
		// The EAD line is appended to the signed file itself, so the signature covers the content
		// as it was before this line. Here sign.tmp is relative to the working directory, not the
		// user home.
		if (!fPriv.exists()) {
			log.error("Chave privada nao encontrada");
			throw new Exception("Chave privada nao encontrada");
		}
		// checar arquivo parametro
		if (!fArquivo.exists()) {
			log.error("Arquivo informado nao existe [" + fArquivo.getAbsolutePath() + "] ");
			throw new Exception("Arquivo informado nao existe [" + fArquivo.getAbsolutePath() + "] ");
		}
		if (fArquivo.isDirectory()) {
			log.error("Impossivel assinar um diretorio [" + fArquivo.getAbsolutePath() + "] ");
			throw new Exception("Impossivel assinar um diretorio [" + fArquivo.getAbsolutePath() + "] ");
		}
		log.info("Iniciando assinatura do arquivo [" + fArquivo.getName() + "]");
		// arquivo temp para assinatura
		File fSign = new File("sign.tmp");
		// comando para assinar o arquivo passado
		Runtime rt = Runtime.getRuntime();
		Process pr = rt.exec(new String[] { openssl, "dgst", "-md5", "-sign", fPriv.getAbsolutePath(), "-out",
				fSign.getAbsolutePath(), "-hex", fArquivo.getAbsolutePath() });
		int status = pr.waitFor();
		// el resultado es generado en archivo (parametro -out)
		if (status != 0)
		{
			log.error("Falha ao executar OpenSSL");
			throw new Exception("Falha ao executar OpenSSL");
		}
		if (!fSign.exists()) {
			log.error("Não foi gerado arquivo temporario para assinatura");
			throw new Exception("Não foi gerado arquivo temporario para assinatura");
		}
		// verificar parametro da assinatura
		log.info("Verificando dados da assinatura gerada...");
		StringBuffer sbSign = new StringBuffer();
		try (FileInputStream inSign = new FileInputStream(fSign);) {
			// The buffer is sized from available(), and the loop ends when read returns 0 or -1.
			byte b[] = new byte[inSign.available()];
			while (inSign.read(b) > 0)
				sbSign.append(new String(b));
		}
		// incluir linha EAD e assinatura
		log.info("Icluindo linha EAD no arquivo [" + fArquivo.getName() + "] com assinatura gerada");
		// Only the text after the first "=" is kept, prefixed with "EAD" and ended with CRLF.
		String assinatura = "EAD" + sbSign.substring(sbSign.indexOf("=") + 1).trim() + "\r\n";
		// Append mode keeps the existing content and adds the line at the end.
		try (FileOutputStream outArquivo = new FileOutputStream(fArquivo, true);) {
			outArquivo.write(assinatura.getBytes());
			outArquivo.flush();
		}
		log.info("Assinatura digital gerada com sucesso e arquivo salvo em " + fArquivo.getAbsolutePath());
	}
	
	/**
	 * Gera assinatura do arquivo passado por parametro para efetuar a
	 * autenticacao.
	 * 
	 * @param fArquivo
	 *            arquivo a ser assinado
	 * @param fileEad
	 *            arquivo que recebe a linha EAD
	 * @throws Exception
	 */
	public static void gerarAssinaturaArqBin(File fArquivo, File fileEad) throws Exception {
		// checar arquivo da chave privada
		File fPriv = new File(KEY);
		// Same checks and openssl call as gerarAssinatura, but the EAD line goes to fileEad and
		// fArquivo is left unchanged.
		if (!fPriv.exists()) {
			log.error("Chave privada nao encontrada");
			throw new Exception("Chave privada nao encontrada");
		}
		// checar arquivo parametro
		if (!fArquivo.exists()) {
			log.error("Arquivo informado nao existe [" + fArquivo.getAbsolutePath() + "] ");
			throw new Exception("Arquivo informado nao existe [" + fArquivo.getAbsolutePath() + "] ");
		}
		if (fArquivo.isDirectory()) {
			log.error("Impossivel assinar um diretorio [" + fArquivo.getAbsolutePath() + "] ");
			throw new Exception("Impossivel assinar um diretorio [" + fArquivo.getAbsolutePath() + "] ");
		}
		log.info("Iniciando assinatura do arquivo [" + fArquivo.getName() + "]");
		// arquivo temp para assinatura
		File fSign = new File("sign.tmp");
		// comando para assinar o arquivo passado
		Runtime rt = Runtime.getRuntime();
		Process pr = rt.exec(new String[] { openssl, "dgst", "-md5", "-sign", fPriv.getAbsolutePath(), "-out",
				fSign.getAbsolutePath(), "-hex", fArquivo.getAbsolutePath() });
		int status = pr.waitFor();
		// el resultado es generado en archivo (parametro -out)
		if (status != 0)
		{
			log.error("Falha ao executar OpenSSL");
			throw new Exception("Falha ao executar OpenSSL");
		}
		if (!fSign.exists()) {
			log.error("Não foi gerado arquivo temporario para assinatura");
			throw new Exception("Não foi gerado arquivo temporario para assinatura");
		}
		// verificar parametro da assinatura
		log.info("Verificando dados da assinatura gerada...");
		StringBuffer sbSign = new StringBuffer();
		try (FileInputStream inSign = new FileInputStream(fSign);) {
			byte b[] = new byte[inSign.available()];
			while (inSign.read(b) > 0)
				sbSign.append(new String(b));
		}
		// incluir linha EAD e assinatura
		String assinatura = "EAD" + sbSign.substring(sbSign.indexOf("=") + 1).trim() + "\r\n";
		// Appends to fileEad, so a file that already holds an EAD line receives a second one.
		try (FileOutputStream outArquivo = new FileOutputStream(fileEad, true);) {
			outArquivo.write(assinatura.getBytes());
			outArquivo.flush();
		}
	}

}
