package helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Hash MD5 em hexadecimal minúsculo, o mesmo do MD5Helper do ECF (este cliente é um programa à
 * parte e não carrega o ECF).
 */
public class MD5Helper {

	private MD5Helper() {
		throw new IllegalStateException("Utility class");
	}

	public static String hash(String toObfuscate) {
		try {
			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently on machines with different defaults; null input throws
			// NullPointerException.
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(toObfuscate.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			System.err.println(e);
		}
		// Reached only when MD5 is unavailable; callers then get an empty string.
		return "";
	}
}
