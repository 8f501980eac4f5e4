/*
 * Loads the logged-in company's digital certificate and points the JVM-wide javax.net.ssl system
 * properties at it, so later TLS connections present that certificate and trust the bundled JKS
 * truststore. configurarCertificadoDigital is the entry point: it clears earlier keystore
 * settings, then delegates to carregarKeyStoreA1 for a file certificate or to carregarKeyStoreA3
 * for a card certificate. A file certificate's bytes are stored on the entity and are written
 * under the user's home by writeLocalCertificate, which then calls configurarCertificadoDigital. A
 * card certificate is read from the Windows certificate store, and its private key is kept in the
 * shared static privateKey. The validation and expiry-notice methods read the same certificate
 * through EmpresaHelper and report problems by exception or notifier.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;

public class CertificadoHelper {

	private static Logger log = Logger.getLogger(CertificadoHelper.class);
	

	/**
	 * A1 certificate files are written here, and javax.net.ssl.keyStore is pointed into this
	 * directory. Both steps must build the same file name from getNomeArquivo.
	 */
	public static final String DIRETORIO_CERTIFICADO = System.getProperty("user.home") + File.separator + ".velvonor" + File.separator + "nfe";
	
	
	/**
	 * Only carregarKeyStoreA3 assigns this, from the first key entry it can unlock. When no entry
	 * qualifies, the field keeps whatever an earlier load left in it.
	 */
	protected static PrivateKey privateKey;
	
	
	/**
	 * Returns the certificate of the first alias that has one. A wrong password, unreadable bytes,
	 * a null senha or a store with no certificate all end in the catch and return null, with the
	 * error only logged.
	 */
	public static X509Certificate getCertificateFromBytes(final byte[] bytes, String senha) {
		try {
			KeyStore keystore = KeyStore.getInstance("PKCS12");
			keystore.load(new ByteArrayInputStream(bytes), senha.toCharArray());
			for (Enumeration<String> e = keystore.aliases(); e.hasMoreElements();) {
				Certificate cert = keystore.getCertificate(e.nextElement());
				if (cert != null) { return (X509Certificate) cert; }
			}
		} catch (Exception e) {
			log.error("Erro ao transformar os bytes em certificado.", e);
		}
		return null;
	};
	
	
	/**
	 * A card certificate skips the stored-bytes check, but a file certificate without bytes is
	 * rejected. Expiry is a plain comparison with the current instant, so a validade even one
	 * second in the past throws ExpiredCertificateException.
	 */
	public static void validarCertificado() throws ExpiredCertificateException, NoCertificateException {
		log.info("Validando o certificado digital");
		CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
		if (certificado == null)
			throw new NoCertificateException();
		else if (!certificado.isCertificadoCartao() && certificado.getBytes() == null)
			throw new NoCertificateException("O arquivo do certificado digital não pôde ser encontrado no banco! Não é possível verificar a disponibilidade.");
	
		Calendar data = Calendar.getInstance();
		data.setTime(certificado.getValidade());

		if (data.before(Calendar.getInstance())) {
			throw new ExpiredCertificateException("O certificado digital configurado venceu na data " + FormatterHelper.format(certificado.getValidade()) + " e não pode ser utilizado. Favor cadastrar um novo certificado.");
		}
		log.info("Certificado digital valido!");
	}

	public static void validarCertificadoAndCsc() throws ExpiredCertificateException, NoCertificateException {
		// Runs the full validation first, which guarantees certificado below is non-null. When
		// both CSC values are missing, the error about the ID is the one reported.
		CertificadoHelper.validarCertificado();
		CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();

		log.info("Validando o CSC do certificado digital");
		
		if (certificado.getIdCsc() == null || certificado.getIdCsc().isEmpty()) 
			throw new NoCertificateException("Não foi encontrado o Identificador do Código de Segurança do Contribuinte (ID CSC)");
		else if (certificado.getCsc() == null || certificado.getCsc().isEmpty())
			throw new NoCertificateException("Não foi encontrado o Código de Segurança do Contribuinte (CSC)");
	}
	

	/**
	 * Parses the stored PKCS#12 bytes only to check the password and read the store type. JSSE
	 * then reads the key from the file path set below, which is the copy that
	 * writeLocalCertificate places under DIRETORIO_CERTIFICADO.
	 */
	public static void carregarKeyStoreA1(final CertificadoDigital certificado) throws NoCertificateException {
		if (certificado.getBytes() == null) {
			throw new NoCertificateException("Não há certificado digital no banco de dados para a Empresa logada ("
					+ EmpresaHelper.getEmpresaLogada().getId() + " - "
					+ EmpresaHelper.getEmpresaLogada().getRazaoSocial() + ").\n"
							+ "Remova e insira novamente!");
		}
		KeyStore ks = null;
		try {
			
			ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(certificado.getBytes()), certificado.getSenha().toCharArray());

			System.setProperty("javax.net.ssl.keyStoreType", ks.getType());
			System.setProperty("javax.net.ssl.keyStore", CertificadoHelper.DIRETORIO_CERTIFICADO + File.separator + certificado.getNomeArquivo());
			
		} catch (IOException e) {
			// Only an IOException, which load raises for example on a wrong password, reaches the
			// caller, and it does so as NoCertificateException. The three failures below are only
			// logged, and the method returns normally.
			log.error("Falha ao carregar o KeyStore");
			try {
				throw new CertificadoInvalidoException();
			} catch (CertificadoInvalidoException e1) {
				log.error("Erro ao carregar o certificado A1! " + e);
				throw new NoCertificateException("Erro ao carregar o certificado A1! Verifique a senha e o arquivo do certificado.");
			}
		} catch (NoSuchAlgorithmException e) {
			log.error("Erro ao carregar o certificado A1! " + e);
		} catch (CertificateException e) {
			log.error("Erro ao carregar o certificado A1! " + e);
		} catch (KeyStoreException e) {
			log.error("Erro ao carregar o certificado A1! " + e);
		}
	}

	
	/**
	 * Opens the Windows personal certificate store through SunMSCAPI, which needs neither a stream
	 * nor a password to load. Returns the store type, or an empty string if opening fails.
	 */
	public static String carregarKeyStoreA3(final String senha) {
		String keystore = "";
		
		try {
			KeyStore ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
			ks.load(null, null);
			keystore = ks.getType();
			
			KeyStore.PrivateKeyEntry pkEntry = null;
			String alias;

		     Enumeration<String> aliasesEnum = ks.aliases();
		     while (aliasesEnum.hasMoreElements()) {
		         alias = aliasesEnum.nextElement();
		         // Entries that hold only a certificate and no private key are skipped.
		         if (!ks.isKeyEntry(alias))
		             continue;
		         // for a card certificate, only the alias configured for the company is used
		         if (EmpresaHelper.getCertificadoEmpresaLogada().isCertificadoCartao() && !alias.equals(EmpresaHelper.getCertificadoEmpresaLogada().getAlias())) {
		        	 log.info(alias + "Está verificando qual é o certificado que buscou");
		             continue;
		         }
		         log.info("Pegou o certificado " + alias);
		         try {
		        	 pkEntry = (KeyStore.PrivateKeyEntry)ks.getEntry(alias, new KeyStore.PasswordProtection(senha.toCharArray()));
		        	 CertificadoHelper.privateKey = pkEntry.getPrivateKey();
		         } catch (final UnrecoverableEntryException e2) {
		        	 // If senha cannot unlock this entry, the loop moves on to the next alias
		        	 // instead of failing.
		        	 log.error(e2.getMessage(), e2);
		           continue;
		         }
		         // Stops at the first usable key. If none is found, pkEntry stays null and
		         // privateKey keeps its previous value.
		         break;
		     }
	         System.setProperty("javax.net.ssl.keyStoreType", ks.getType());
	         // NONE tells JSSE that the keystore is not backed by a file. This line runs even when
	         // no alias matched.
	         System.setProperty("javax.net.ssl.keyStore", "NONE");
		} catch (KeyStoreException e1) {
			log.error("Erro ao recuperar o certificado instalado! "  + e1.getMessage());
		} catch (NoSuchProviderException e1) {
			log.error("Erro ao recuperar o certificado instalado! " + e1.getMessage());
		} catch (NoSuchAlgorithmException e) {
			log.error("Erro ao recuperar o certificado instalado! " + e.getMessage());
		} catch (CertificateException e) {
			log.error("Erro ao recuperar o certificado instalado! " + e.getMessage());
		} catch (IOException e) {
			log.error("Erro ao recuperar o certificado instalado! " + e.getMessage());
		}
		return keystore;
	}
	
	
	
	/** Carrega o certificado, independente do tipo */
	public static void configurarCertificadoDigital() throws NoCertificateException, IOException {
		CertificadoDigital cert = EmpresaHelper.getCertificadoEmpresaLogada();
		if(cert == null)
			throw new NoCertificateException("Não há certificado cadastrado para a Empresa logada (" + EmpresaHelper.getEmpresaLogada().getId() + " - " + EmpresaHelper.getEmpresaLogada().getRazaoSocial() + ").");
		
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		// Turns on dumping of the JAX-WS HTTP traffic of the JDK-internal transport.
		System.setProperty("com.sun.xml.internal.ws.transport.http.client.HttpTransportPipe.dump", "true");

		// Values from an earlier company or certificate type are cleared here. The loaders and the
		// lines below set them again.
		System.clearProperty("javax.net.ssl.keyStore");
		System.clearProperty("javax.net.ssl.keyStorePassword");
		System.clearProperty("javax.net.ssl.trustStore");
		
		if (cert.isCertificadoCartao())
			CertificadoHelper.carregarKeyStoreA3(EmpresaHelper.getCertificadoEmpresaLogada().getSenha());
		else
			CertificadoHelper.carregarKeyStoreA1(cert);
		
		// This is set for both certificate types. The one password serves as the PKCS#12 password
		// and as the key-entry password for a card.
		System.setProperty("javax.net.ssl.keyStorePassword", cert.getSenha());
		log.info("Utilizando certificado: \"" + System.getProperty("javax.net.ssl.keyStore") + "\"");

		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		// FileLocator.toFileURL turns the bundle entry jks/documentos-all.jks into a file URL,
		// extracting it if necessary. This gives JSSE a plain filesystem path.
		System.setProperty("javax.net.ssl.trustStore", FileLocator.toFileURL(Bootstrap.getDefault().getBundle().getEntry("jks/documentos-all.jks")).getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		log.info("Utilizando keystore: \"" + System.getProperty("javax.net.ssl.trustStore") + "\"");
		
	}
	
	
	//Escreve o arquivo do certificado A1 na máquina do usuário
	public static void writeLocalCertificate() {
		CertificadoDigital certificadoDigital = EmpresaHelper.getCertificadoEmpresaLogada();
		// Without a certificate or stored bytes nothing happens, and the configuration below is
		// skipped as well.
		if(certificadoDigital != null && certificadoDigital.getBytes() != null) {
			// An existing file of the same name is kept and never overwritten, even if the stored
			// bytes have since changed.
			if (!new File(CertificadoHelper.DIRETORIO_CERTIFICADO + File.separator + certificadoDigital.getNomeArquivo()).exists()) {
				File path = new File(CertificadoHelper.DIRETORIO_CERTIFICADO + File.separator);
				if (!path.exists())  path.mkdirs();
				
				try (FileOutputStream fos = new FileOutputStream(CertificadoHelper.DIRETORIO_CERTIFICADO + File.separator + certificadoDigital.getNomeArquivo())) {
					fos.write(certificadoDigital.getBytes());
				} catch (FileNotFoundException e) {
					log.error(e);
				} catch (IOException e) {
					log.error("Erro ao carregar o mecanismo de comunicação com os WebServices, arquivo keystore (.jks) não encontrado.", e);
				}
			}
			// Runs whether or not the write above succeeded. Failures from configuration are
			// logged, not thrown.
			try {
				log.info("Loading Certificado on keyStore");
				CertificadoHelper.configurarCertificadoDigital();
				log.info("Certificado carregado na KeyStore com sucesso!");
			} catch (NoCertificateException e) {
				log.error("Erro ao carregar o mecanismo de comunicação com os WebServices, Certificado não encontrado", e);
			} catch (IOException e) {
				log.error("Erro ao carregar o mecanismo de comunicação com os WebServices, arquivo keystore (.jks) não encontrado.", e);
			}
		}
	}
	
	
	/**
	 * Returns the signed time to expiry in whole hours, because tempoDia is 3,600,000 ms, one
	 * hour. Expiry 50.5 hours ahead gives 181,800,000 / 3,600,000 = 50. Division truncates toward
	 * zero, so 30 minutes past expiry gives 0. A certificate must exist, as
	 * notificarValidadeCertificado checks before calling.
	 */
	public static long calcularTempoVencimentoCertificado() {
		Calendar validade = Calendar.getInstance();
		validade.setTime(EmpresaHelper.getCertificadoEmpresaLogada().getValidade());
		Calendar hoje = Calendar.getInstance();
		long dif = validade.getTimeInMillis() - hoje.getTimeInMillis();
		int tempoDia = 3600000;
		return dif / tempoDia;
	}
	
	
	public static void notificarValidadeCertificado() {
		if (EmpresaHelper.getCertificadoEmpresaLogada() != null) {
			long horasVencimento = calcularTempoVencimentoCertificado();
			boolean isVencido = false;
			// The sign carries the expired flag, and the count is made positive for display.
			if (horasVencimento < 0) {
				isVencido = true;
				horasVencimento = horasVencimento * -1;
			}
			String tempo;
			// Counts over 24 hours are shown in whole days, so 50 hours becomes 50/24 = 2 DIAS.
			// Exactly 24 stays 24 HORAS.
			if (horasVencimento > 24){
				horasVencimento = horasVencimento/24;
				tempo = horasVencimento + (horasVencimento > 1 ? " DIAS. " : " DIA. ");
			}else{
				tempo = horasVencimento + (horasVencimento > 1 ? " HORAS. " : " HORA. ");
			}
			if(isVencido){
				String message = "A validade do certificado digital expirou. Não será possível emitir notas fiscais até a renovação do mesmo. Entre em contato com o suporte para proceder a renovação";
				NotifierHelper.notifyErro("Certificado Digital", message);
				EmailHelper.enviarEmailCertificadoVencido(tempo, isVencido);
			} else if (horasVencimento <= 30) {
				String message = "O seu certificado digital irá expirar dentro de "+ tempo +
						"Efetue a renovação assim que possível, para continuar emitindo notas fiscais.";
					NotifierHelper.notifyWarn("Certificado Digital", message);
					EmailHelper.enviarEmailCertificadoVencido(tempo, isVencido);
			}
		}else{
			String message = "Não foi cadastrado o certificado digital. Não será possível emitir notas fiscais até que seja cadastrado!";
			NotifierHelper.notifyErro("Certificado Digital", message);
		}
	}

	
}
