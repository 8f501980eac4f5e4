/*
 * Lists originating document types for a CT-e, each with a two-digit code, a label and an
 * interstate flag. findByCodigo falls back to OUTROS, and getTipoDocumentosInterestadual filters
 * the constants by their flag.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

import com.google.common.collect.Lists;

import java.util.List;

public enum TipoDocumentoOriginarioCteEnum {

	DECLARACAO("00", "Declaração", true),
	DUTOVIARIO("10", "Dutoviário", true),
	CFE_SAT("59", "CF-e SAT", false),
	NFCE("65", "NFC-e", false),
	OUTROS("99", "Outros", true);

	private String codigo;
	private String descricao;
	/**
	 * Decides membership in getTipoDocumentosInterestadual; CFE_SAT and NFCE are the ones set to
	 * false.
	 */
	private boolean interestadual;

	private TipoDocumentoOriginarioCteEnum(String codigo, String descricao, boolean interestadual) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.interestadual = interestadual;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isInterestadual() {
		return interestadual;
	}

	/**
	 * A null or unknown code yields OUTROS, so callers never get null.
	 */
	public static TipoDocumentoOriginarioCteEnum findByCodigo(String codigo) {
		for (TipoDocumentoOriginarioCteEnum tipoDoc : TipoDocumentoOriginarioCteEnum.values()) {
			if (tipoDoc.getCodigo().equals(codigo)) {
				return tipoDoc;
			}
		}
		return OUTROS;
	}

	/**
	 * Returns a new list in declaration order: DECLARACAO, DUTOVIARIO, OUTROS.
	 */
	public static List<TipoDocumentoOriginarioCteEnum> getTipoDocumentosInterestadual() {
		List<TipoDocumentoOriginarioCteEnum> tiposDocsInterestadual = Lists.newArrayList();
		for (TipoDocumentoOriginarioCteEnum tipoDoc : TipoDocumentoOriginarioCteEnum.values()) {
			if (tipoDoc.isInterestadual()) {
				tiposDocsInterestadual.add(tipoDoc);
			}
		}
		return tiposDocsInterestadual;
	}
}
