/*
 * Each constant carries a display label and an explicit code string, read through getDescricao and
 * getCodigo.
 */
package br.com.velvonor.ecf.dominio.modelo.informacaonutricional;

/**
 * Household measures of a nutrition table; the code is the two digits written to the scale file.
 */
public enum MedidaCaseiraEnum {

	/**
	 * The codes run from 00 to 26 in declaration order, matching each constant's ordinal. Because
	 * they are explicit strings, inserting a constant would change its neighbours' ordinals but
	 * not their codes.
	 */
	COLHER_SOPA("Colher(es) de sopa", "00"),
	COLHER_CAFE("Colher(es) de café", "01"),
	COLHER_CHA("Colher(es) de chá", "02"),
	XICARA("Xícara(s)", "03"),
	DE_XICARA("De xícara", "04"),
	UNIDADE("Unidade(s)", "05"),
	PACOTE("Pacote(s)", "06"),
	FATIA("Fatia(s)", "07"),
	FATIA_FINA("Fatia(s) fina(s)", "08"),
	PEDACO("Pedaço(s)", "09"),
	FOLHA("Folha(s)", "10"),
	PAO("Pão(es)", "11"),
	BISCOITO("Biscoito(s)", "12"),
	BISNAGUINHA("Bisnaguinha(s)", "13"),
	DISCO("Disco(s)", "14"),
	COPO("Copo(s)", "15"),
	PORCAO("Porção(ões)", "16"),
	TABLETE("Tablete(s)", "17"),
	SACHE("Sachê(s)", "18"),
	ALMONDEGA("Almôndega(s)", "19"),
	BIFE("Bife(s)", "20"),
	FILE("Filé(s)", "21"),
	CONCHA("Concha(s)", "22"),
	BALA("Bala(s)", "23"),
	PRATO_FUNDO("Prato(s) fundo(s)", "24"),
	PITADA("Pitada(s)", "25"),
	LATA("Lata(s)", "26");

	/**
	 * Labels mark the plural with a parenthesised suffix: FATIA shows "Fatia(s)" and has code
	 * "07".
	 */
	private final String descricao;
	private final String codigo;

	private MedidaCaseiraEnum(String descricao, String codigo) {
		this.descricao = descricao;
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getCodigo() {
		return codigo;
	}
}
