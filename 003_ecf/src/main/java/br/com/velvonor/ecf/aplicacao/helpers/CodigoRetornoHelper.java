/*
 * Sorts return codes, passed as strings, into outcome groups by exact string comparison and maps
 * them to a status icon. Each predicate calls equals on a fixed literal, so a null code gives
 * false everywhere and gets the purple icon in both image methods. Five-digit codes with leading
 * zeros are matched as text, so "6000" does not match "06000".
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class CodigoRetornoHelper {

  /**
   * Utility class
   */
  private CodigoRetornoHelper() {
    // Throwing here also blocks creating an instance through reflection.
    throw new IllegalStateException("Utility class");
  }

  /**
   * The eight codes are the union of isAutorizado (100, 150), isCancelado (101, 218),
   * isInutilizado (102, 206), isDuplicidadeDocumento (204) and 110 from isDenegado. Codes 539, 205
   * and 301 to 303 are left out. Each call builds a new fixed-size list, so add and remove throw
   * UnsupportedOperationException.
   */
  public static List<String> statusValidos() {
    return Arrays.asList("100", "101", "102", "110", "150", "204", "206", "218");
  }

  public static boolean isAutorizado(String codigoRetorno) {
    return "100".equals(codigoRetorno) || "150".equals(codigoRetorno);
  }

  public static boolean isEmitidoSat(String codigoRetorno) {
    return "06000".equals(codigoRetorno);
  }

  public static boolean isCanceladoSat(String codigoRetorno) {
    return "07000".equals(codigoRetorno);
  }

  public static boolean isSATemOperacao(String codigoRetorno) {
    return "08000".equals(codigoRetorno);
  }

  public static boolean isSATemProcessamento(String codigoRetorno) {
    // The list is rebuilt on every call, and each of its eight entries ends in "098".
    List<String> situacoesSAT = Arrays.asList("04098", "06098", "07098", "08098", "09098", "10098", "11098", "15098");
    return situacoesSAT.contains(codigoRetorno);
  }

  public static boolean isCancelado(String codigoRetorno) {
    return "101".equals(codigoRetorno) || "218".equals(codigoRetorno);
  }

  public static boolean isJaExistePedidoInutilizacao(String codigoRetorno) {
    return "563".equals(codigoRetorno);
  }

  public static boolean isInutilizado(String codigoRetorno) {
    return "102".equals(codigoRetorno) || "206".equals(codigoRetorno);
  }

  public static boolean isDuplicidade(String codigoRetorno) {
    // True for 204 or 539, and only 204 is also in statusValidos.
    return isDuplicidadeDocumento(codigoRetorno) || isDuplicidadeDiferencaChaveAcesso(codigoRetorno);
  }

  public static boolean isDuplicidadeDocumento(String codigoRetorno) {
    return "204".equals(codigoRetorno);
  }

  public static boolean isDuplicidadeDiferencaChaveAcesso(String codigoRetorno) {
    return "539".equals(codigoRetorno);
  }

  public static boolean isDenegado(String codigoRetorno) {
    return "110".equals(codigoRetorno) || "301".equals(codigoRetorno)
        || "302".equals(codigoRetorno) || "303".equals(codigoRetorno)
        || "205".equals(codigoRetorno);
  }

  public static boolean isInexistente(String codigoRetorno) {
    return "217".equals(codigoRetorno);
  }

  public static boolean isLoteRecebido(String codigoRetorno) {
    return "103".equals(codigoRetorno);
  }

  public static boolean isLoteProcessado(String codigoRetorno) {
    return "104".equals(codigoRetorno);
  }

  public static boolean isLoteEmProcessamento(String codigoRetorno) {
    return "105".equals(codigoRetorno);
  }

  public static boolean isLoteValido(String codigoRetorno) {
    // Accepts 103 and 104 but not 105, which isLoteEmProcessamento reports.
    return "103".equals(codigoRetorno) || "104".equals(codigoRetorno);
  }

  public static boolean isLoteEventoProcessado(String codigoRetorno) {
    return "128".equals(codigoRetorno);
  }

  public static boolean isEventoRegistrado(String codigoRetorno) {
    return "135".equals(codigoRetorno);
  }

  public static boolean isEventoRegistradoNaoVinculado(String codigoRetorno) {
    return "136".equals(codigoRetorno);
  }

  public static boolean isEventoProcessadoOrRegistrado(String codigoRetorno) {
    // Code 136, reported by isEventoRegistradoNaoVinculado, is not included.
    return "128".equals(codigoRetorno) || "135".equals(codigoRetorno);
  }

  public static boolean isFalhaSchemaXml(String codigoRetorno) {
    return "225".equals(codigoRetorno);
  }

  public static boolean isManifestoEncerrado(String codigoRetorno) {
    return "132".equals(codigoRetorno);
  }

  public static boolean isWebserviceServicoEmOperacao(String codigoRetorno) {
    return "107".equals(codigoRetorno);
  }

  public static boolean isWebserviceServicoParalisado(String codigoRetorno) {
    return "108".equals(codigoRetorno);
  }

  public static boolean isWebserviceServicoParalisadoSemPrevisao(String codigoRetorno) {
    return "109".equals(codigoRetorno);
  }

  /**
   * The three code sets tested here do not overlap, so the check order does not change the result.
   * Any other code, e.g. "110" or "204", gets the purple icon.
   */
  public static Image getImagemCodigoRetorno(String codigoRetorno) {
    if (CodigoRetornoHelper.isAutorizado(codigoRetorno))
      return ImageEnum.ICONE_BOLA_VERDE.getImage();
    if (CodigoRetornoHelper.isCancelado(codigoRetorno))
      return ImageEnum.ICONE_BOLA_VERMELHA.getImage();
    if (CodigoRetornoHelper.isInutilizado(codigoRetorno))
      return ImageEnum.ICONE_BOLA_AMARELA.getImage();
    return ImageEnum.ICONE_BOLA_ROXA.getImage();
  }

  /**
   * Only "06000" and "07000" get a colour; the codes matched by isSATemProcessamento fall to
   * purple.
   */
  public static Image getImagemSatCodigoRetorno(String codigoRetorno) {
    if (CodigoRetornoHelper.isEmitidoSat(codigoRetorno))
      return ImageEnum.ICONE_BOLA_VERDE.getImage();
    if (CodigoRetornoHelper.isCanceladoSat(codigoRetorno))
      return ImageEnum.ICONE_BOLA_VERMELHA.getImage();
    return ImageEnum.ICONE_BOLA_ROXA.getImage();
  }
}
