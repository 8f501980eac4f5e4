/*
 * Hashes the toString of each non-null argument with SHA-1 and joins the 40-character lowercase
 * hex digests in argument order, so ("a", null, 5) gives 80 characters. Null arguments are
 * skipped. Any error is logged, and the digests built up to that point are returned.
 */
package br.com.velvonor.emissordoc.infraestrutura.helpers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class HashHelper {

	private static Logger log = Logger.getLogger(HashHelper.class);

	private HashHelper() {

	}

	public static String getHash(Object... objetos) {
		StringBuilder hash = new StringBuilder();

		try {
			for (Object object : objetos) {

				if (object != null) {
					hash.append(generateSHA1Hash(object.toString()));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			log.error("Ocorreu um erro ao calcular o SHA-1", e);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao gerar o hash", e);
		}

		return hash.toString();
	}

	private static String generateSHA1Hash(String input) throws NoSuchAlgorithmException {
		MessageDigest md = getDigest();
		md.reset();
		byte[] buffer = input.getBytes();
		md.update(buffer);
		byte[] digest = md.digest();

		StringBuilder hexStr = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 forces three hex digits before the leading 1 is dropped, so byte 0x0a
			// prints as 0a.
			hexStr.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
		}

		return hexStr.toString();
	}

	private static MessageDigest getDigest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("SHA1");
	}
}
