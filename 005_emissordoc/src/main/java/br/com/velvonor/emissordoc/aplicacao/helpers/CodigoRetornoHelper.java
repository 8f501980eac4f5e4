/*
 * Classifies return-code strings from fiscal document services. Each static predicate compares its
 * argument by exact, case-sensitive string equality against one or more fixed codes. The literal
 * is on the left, so a null argument yields false instead of throwing. The predicates are
 * independent and some overlap, so callers may test one code with several of them in any order.
 */
package br.com.velvonor.emissordoc.aplicacao.helpers;

import java.util.Arrays;
import java.util.List;

/**
 * Códigos de retorno dos documentos fiscais.
 */
public class CodigoRetornoHelper {
    /**
     * Throws on any call, including one made through reflection, so the class is used only through
     * its static methods.
     */
    private CodigoRetornoHelper(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * Builds a new fixed-size list on every call, so callers cannot add or remove elements. Each
     * code here is also matched by isAutorizado, isCancelado, isInutilizado,
     * isDuplicidadeDocumento or isDenegado. The 539 of isDuplicidade and the 301, 302 and 303 of
     * isDenegado are absent, so isDenegado("301") is true while statusValidos() does not contain
     * "301".
     */
    public static List<String> statusValidos() {
        return Arrays.asList("100", "101", "102", "110", "150", "204", "206", "218");
    }
    public static boolean isAutorizado(String codigoRetorno) {
        return "100".equals(codigoRetorno) || "150".equals(codigoRetorno);
    }

    public static boolean isEmitidoSat(String codigoRetorno) {
        return  "06000".equals(codigoRetorno);
    }

    public static boolean isCanceladoSat(String codigoRetorno) {
        return  "07000".equals(codigoRetorno);
    }

    public static boolean isSATemOperacao(String codigoRetorno) {
        return "08000".equals(codigoRetorno);
    }

    /**
     * Matches only the eight listed five-digit codes, all ending in 098. No padding or trimming is
     * done, so "4098" or " 04098" gives false.
     */
    public static boolean isSATemProcessamento(String codigoRetorno) {
        return Arrays.asList("04098", "06098", "07098", "08098", "09098", "10098", "11098", "15098").contains(codigoRetorno);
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

    /**
     * True for 204 or 539, by delegating to the two narrower checks below.
     */
    public static boolean isDuplicidade(String codigoRetorno) {
        return isDuplicidadeDocumento(codigoRetorno) || isDuplicidadeDiferencaChaveAcesso(codigoRetorno);
    }

    public static boolean isDuplicidadeDocumento(String codigoRetorno) {
        return "204".equals(codigoRetorno);
    }

    public static boolean isDuplicidadeDiferencaChaveAcesso(String codigoRetorno) {
        return "539".equals(codigoRetorno);
    }

    public static boolean isDenegado(String codigoRetorno) {
        return "110".equals(codigoRetorno) || "301".equals(codigoRetorno) || "302".equals(codigoRetorno) || "303".equals(codigoRetorno);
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
    /**
     * Gives the same result as isLoteRecebido or isLoteProcessado. The 105 matched by
     * isLoteEmProcessamento is not accepted.
     */
    public static boolean isLoteValido(String codigoRetorno) {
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

    public static boolean isNCMInexistente(String codigoRetorno) {
        return "778".equals(codigoRetorno);
    }

    public static boolean isBeneficioFiscalExigido(String codigoRetorno) {
        return "930".equals(codigoRetorno);
    }

    /**
     * Accepts the lote codes 103, 104 and 105, the 217 of isInexistente, and 226, which no other
     * predicate here matches.
     */
    public static boolean isCodigoRetornoEvitarErros(String codigoRetorno){
        return Arrays.asList("103", "104", "105", "217", "226").contains(codigoRetorno);
    }

}
