/*
 * Two service-fee kinds with the same constants and strings as the discount kinds, yet a separate
 * type, so neither enum can be passed where the other is expected.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

public enum TipoTaxaServicoPreferenciaEnum {

	REAIS("Reais", "R$"),
	PERCENTUAL("Percentual", "%");

	private final String descricao;
	private final String simbolo;

	private TipoTaxaServicoPreferenciaEnum(String descricao, String simbolo) {
		this.descricao = descricao;
		this.simbolo = simbolo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getSimbolo() {
		return simbolo;
	}
}
