/*
 * Pairs each NFC-e emission form with its tpEmis code and a display label; the lookup by code
 * compares exactly and falls back to NORMAL.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor;

/**
 * Emission form of an NFC-e (tpEmis).
 */
public enum TipoEmissaoNfceEnum {

	NORMAL("1", "Normal"),
	CONTINGENCIA_OFFLINE("9", "Contingência off-line da NFC-e");

	private String codigo;
	private String descricao;

	private TipoEmissaoNfceEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public static TipoEmissaoNfceEnum getTipoEmissaoByCodigo(String codigo) {
		for (TipoEmissaoNfceEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		// An unknown or null code lands here, so callers never get null from this lookup.
		return NORMAL;
	}

}
