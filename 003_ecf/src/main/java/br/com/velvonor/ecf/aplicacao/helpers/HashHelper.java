package br.com.velvonor.ecf.aplicacao.helpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * Classe responsável por ofuscar o valor de um dado.
 */
public class HashHelper {

  //~ Static fields/initializers ===============================================

  private static Logger log =Logger.getLogger(HashHelper.class);

  //~ Methods ==================================================================

  /**
   * Método responsável por executar o algoritmo do Hash para os objetos informados.
   * 
   * @param objetos Objetos a serem concatenados.
   * @return O Hash do texto digitado.
   */
  public static String getHash(Object... objetos) {
    // Concatenates one 40-character hex SHA-1 per non-null argument; null arguments add nothing,
    // so getHash(a, null) equals getHash(a).
    StringBuffer hash =new StringBuffer();

    try {

      for (Object object : objetos) {
        if (object != null) {
          hash.append(HashHelper.generateSHA1Hash(object.toString()));
        } // end if
      } // end for

    } catch (NoSuchAlgorithmException e) {
      log.error("Ocorreu um erro ao calcular o SHA-1", e);
    } catch (Exception e) {
      // Any failure is only logged and the hash built so far is returned, possibly empty.
      log.error("Ocorreu um erro ao gerar o hash", e);
    } // end catch

    return hash.toString();
  } // end method getHash

  private static String generateSHA1Hash(String input) throws NoSuchAlgorithmException {
    MessageDigest md       =getDigest();

    String        hexStr   ="";
    byte[]        buffer   =null;
    byte[]        digest   =null;

    md.reset();
    // Always UTF-8, so the same text gives the same hash on every machine.
    buffer =input.getBytes(StandardCharsets.UTF_8);
    md.update(buffer);
    digest =md.digest();

    for (int i =0; i < digest.length; i++) {
      // Adding 0x100 forces three hex digits, and dropping the first keeps a zero-padded pair:
      // byte 0x0A gives "10a", kept as "0a".
      hexStr +=Integer.toString((digest[i] & 0xFF) + 0x100, 16).substring(1);
    }

    return hexStr;
  }

  private static MessageDigest getDigest() throws NoSuchAlgorithmException {
    return MessageDigest.getInstance("SHA1");
  }

} // end class
