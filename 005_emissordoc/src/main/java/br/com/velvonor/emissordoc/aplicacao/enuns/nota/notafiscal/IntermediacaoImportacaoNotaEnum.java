/*
 * Maps the tpIntermedio code, 1 to 3, to how an import was arranged.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal;

/**
 * Form of the import (tpIntermedio).
 */
public enum IntermediacaoImportacaoNotaEnum {

	CONTA_PROPRIA("1", "Importação por conta própria"),
	CONTA_E_ORDEM("2", "Importação por conta e ordem"),
	ENCOMENDA("3", "Importação por encomenda");

	private String codigo;
	private String descricao;

	private IntermediacaoImportacaoNotaEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Returns null for a null code or one outside 1 to 3, so callers must check the result.
	 */
	public static IntermediacaoImportacaoNotaEnum getIntermediacaoImportacaoNotaEnumByCodigo(String codigo) {
		for (IntermediacaoImportacaoNotaEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return null;
	}

}
