/*
 * Encrypts or decrypts a byte stream with DES, using a key built from a fixed string, and copies
 * all input to the output in 64-byte chunks. Encryption wraps the input in a CipherInputStream,
 * while decryption wraps the output in a CipherOutputStream. In both modes the closing of the
 * wrapper finishes the final padded block. Both streams passed in end up closed.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.log4j.Logger;

public class CipherHelper {
	
	private static Logger log  = Logger.getLogger(CipherHelper.class);
	
	/**
	 * DESKeySpec uses the first 8 bytes, taken in the platform default charset. Data encrypted
	 * with one key value cannot be decrypted here after it changes.
	 */
	private static String key = "q27pptz8";
	
	private CipherHelper() {
		throw new IllegalStateException("Utility class");
	}
	
	public static void encrypt(final InputStream is, final OutputStream os) throws Exception {
		encryptOrDecrypt(Cipher.ENCRYPT_MODE, is, os);
	}

	public static void decrypt(final InputStream is, final OutputStream os) throws Exception {
		encryptOrDecrypt(Cipher.DECRYPT_MODE, is, os);
	}

	/**
	 * Any mode other than ENCRYPT_MODE or DECRYPT_MODE does nothing and leaves both streams open.
	 * Failures in either branch are logged and rethrown unchanged.
	 */
	public static void encryptOrDecrypt(final int mode, final InputStream is, final OutputStream os) throws Exception {
		DESKeySpec dks = new DESKeySpec(key.getBytes());
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		SecretKey desKey = skf.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES"); // DES/ECB/PKCS5Padding for
													// SunJCE

		if (mode == Cipher.ENCRYPT_MODE) {
			cipher.init(Cipher.ENCRYPT_MODE, desKey);
			try (CipherInputStream cis = new CipherInputStream(is, cipher)) {
				doCopy(cis, os);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw e;
			}
		} else if (mode == Cipher.DECRYPT_MODE) {
			cipher.init(Cipher.DECRYPT_MODE, desKey);
			// Closing cos pushes the last block through the cipher, so decryption is complete only
			// after this block ends.
			try (CipherOutputStream cos = new CipherOutputStream(os, cipher)) {
				doCopy(is, cos);
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				throw e;
			}
		}
	}

	/**
	 * Both streams are closed after copying, so callers cannot read from is or write to os
	 * afterwards.
	 */
	public static void doCopy(final InputStream is, final OutputStream os) throws IOException {
		byte[] bytes = new byte[64];
		int numBytes;
		// read returns up to 64 bytes, and only numBytes of them are written, so the last partial
		// chunk is copied exactly.
		while ((numBytes = is.read(bytes)) != -1) {
			os.write(bytes, 0, numBytes);
		}
		os.flush();
		os.close();
		is.close();
	}

}
