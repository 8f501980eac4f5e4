/*
 * Maps the orig code, 0 to 8, to where the goods come from, and tells which origins count as
 * imports.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota;

import java.util.Arrays;

/**
 * Origin of the goods (orig).
 */
public enum OrigemMercadoriaEnum {

	NACIONAL("0", "Nacional, exceto as indicadas nos códigos 3, 4, 5 e 8"),
	ESTRANGEIRA_IMPORTACAO_DIRETA("1", "Estrangeira - Importação direta, exceto a indicada no código 6"),
	ESTRANGEIRA_MERCADO_INTERNO("2", "Estrangeira - Adquirida no mercado interno, exceto a indicada no código 7"),
	NACIONAL_IMPORTACAO_SUPERIOR_40("3", "Nacional, conteúdo de importação superior a 40% e inferior ou igual a 70%"),
	NACIONAL_PROCESSOS_BASICOS("4", "Nacional, produção conforme os processos produtivos básicos"),
	NACIONAL_IMPORTACAO_INFERIOR_40("5", "Nacional, conteúdo de importação inferior ou igual a 40%"),
	ESTRANGEIRA_IMPORTACAO_DIRETA_SEM_SIMILAR("6", "Estrangeira - Importação direta, sem similar nacional, constante em lista da CAMEX"),
	ESTRANGEIRA_MERCADO_INTERNO_SEM_SIMILAR("7", "Estrangeira - Adquirida no mercado interno, sem similar nacional, constante em lista da CAMEX"),
	NACIONAL_IMPORTACAO_SUPERIOR_70("8", "Nacional, conteúdo de importação superior a 70%");

	/**
	 * A single digit, as in the orig field; isImportacao compares against these strings, so they
	 * must stay unpadded.
	 */
	private String codigo;
	private String descricao;

	private OrigemMercadoriaEnum(String codigo, String descricao) {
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
	 * Null for a null or unknown code such as "9".
	 */
	public static OrigemMercadoriaEnum getOrigem(String codigo) {
		for (OrigemMercadoriaEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Imported goods, or goods with more than 40% of imported content, that take the 4% interstate
	 * rate (origins 1, 2, 3 and 8); those without a national similar (6 and 7) do not.
	 */
	public boolean isImportacao() {
		// Checks the constant's own code against the list: ESTRANGEIRA_MERCADO_INTERNO ("2") gives
		// true, while NACIONAL ("0") and ESTRANGEIRA_IMPORTACAO_DIRETA_SEM_SIMILAR ("6") give
		// false.
		return Arrays.asList("1", "2", "3", "8").contains(codigo);
	}

}
