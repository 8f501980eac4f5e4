package br.com.velvonor.ecf.aplicacao.helpers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * Classe responsável por realizar o MD5 de qualquer dado.
 */
public class MD5Helper {

  //~ Constructors =============================================================

  /**
   * Construtor da classe.
   */
  private MD5Helper() { 
	  throw new IllegalStateException("Utility class");
  } // end constructor

  //~ Methods ==================================================================

  /**
   * Método responsável por gerar o hash do texto informado.
   * 
   * @param toObfuscate Texto a ser ofuscado
   * @return O Hash do texto digitado.
   */
  public static String hash(String toObfuscate) {

    try {

      // Uses the platform default charset; a null argument throws NullPointerException, which is
      // not caught.
      byte[]        dig =getDigest().digest(toObfuscate.getBytes());
      StringBuilder sb  =new StringBuilder();

      for (int i =0; i < dig.length; i++) {
        // OR with 0x100 gives three hex digits; characters 1 to 3 keep the zero-padded byte, so
        // 0x05 yields "105" then "05".
        sb.append(Integer.toHexString((int)dig[i] & 0x000000ff | 0x100).substring(1,
            3));
      } // end for

      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      Logger.getLogger(MD5Helper.class).error(e);
    } // end catch

    // An empty string is returned only when MD5 is unavailable, so callers cannot tell it apart
    // from a real result without checking.
    return "";
  } // end method hash

  private static MessageDigest getDigest() throws NoSuchAlgorithmException {
    return MessageDigest.getInstance("MD5");
  }

} // end class
