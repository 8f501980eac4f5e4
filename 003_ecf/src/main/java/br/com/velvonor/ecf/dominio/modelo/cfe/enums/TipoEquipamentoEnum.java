/*
 * Enumerates SAT equipment types with a display label; NORMAL is the only constant.
 */
package br.com.velvonor.ecf.dominio.modelo.cfe.enums;

/**
 * Tipo do equipamento SAT cadastrado.
 */
public enum TipoEquipamentoEnum {

	NORMAL("Normal");

	private final String descricao;

	private TipoEquipamentoEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
