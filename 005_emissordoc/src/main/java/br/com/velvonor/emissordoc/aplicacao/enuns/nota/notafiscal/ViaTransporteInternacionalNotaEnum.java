/*
 * Maps the tpViaTransp code, 1 to 13, to the route by which an import arrived.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal;

/**
 * International transport route of an import (tpViaTransp).
 */
public enum ViaTransporteInternacionalNotaEnum {

	MARITIMA("1", "Marítima"),
	FLUVIAL("2", "Fluvial"),
	LACUSTRE("3", "Lacustre"),
	AEREA("4", "Aérea"),
	POSTAL("5", "Postal"),
	FERROVIARIA("6", "Ferroviária"),
	RODOVIARIA("7", "Rodoviária"),
	CONDUTO("8", "Conduto / Rede Transmissão"),
	MEIOS_PROPRIOS("9", "Meios Próprios"),
	ENTRADA_SAIDA_FICTA("10", "Entrada / Saída ficta"),
	COURIER("11", "Courier"),
	EM_MAOS("12", "Em mãos"),
	POR_REBOQUE("13", "Por reboque");

	private String codigo;
	private String descricao;

	private ViaTransporteInternacionalNotaEnum(String codigo, String descricao) {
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
	 * Codes are unpadded strings, so "01" matches nothing; a null or unknown code returns null,
	 * and callers must check the result.
	 */
	public static ViaTransporteInternacionalNotaEnum getViaTransporteInternacionalByCodigo(String codigo) {
		for (ViaTransporteInternacionalNotaEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return null;
	}

}
