package br.com.velvonor.importacao.web.model.nfe.common;

/**
 * Situação da NF-e na SEFAZ (protocolo ou cSitNFe do resumo).
 */
public enum SituacaoNota {

	AUTORIZADA, DENEGADA, CANCELADA;

	/** Pelo cSitNFe do resumo (1 autorizada, 2 denegada, 3 cancelada) ou pelo cStat do protocolo. */
	public static SituacaoNota getSituacao(String codigo) {
		// Any other code, null included, falls through to AUTORIZADA, so a new cancel or denial
		// code must be listed here.
		if ("3".equals(codigo) || "101".equals(codigo) || "135".equals(codigo) || "151".equals(codigo) || "155".equals(codigo)) {
			return CANCELADA;
		}
		if ("2".equals(codigo) || "110".equals(codigo) || "301".equals(codigo) || "302".equals(codigo) || "303".equals(codigo)) {
			return DENEGADA;
		}
		return AUTORIZADA;
	}
}
