/*
 * Its three static helpers split each combined constant into the parts it covers: quantity, unit
 * value and suggested value.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil;

/**
 * What the quick product registration takes over from the imported document.
 */
public enum CadastroFacilImportarDadosEnum {

	NENHUM("Não importar", 0),
	QUANTIDADE("Quantidade", 1),
	VALOR_UNITARIO("Valor unitário", 2),
	VALOR_SUGERIDO("Valor sugerido", 3),
	QUANTIDADE_VALOR_UNITARIO("Quantidade e valor unitário", 4),
	QUANTIDADE_VALOR_SUGERIDO("Quantidade e valor sugerido", 5);

	private final String descricao;
	/**
	 * A numeric code that matches the ordinal. Nothing here maps a code back to a constant.
	 */
	private final int codigo;

	private CadastroFacilImportarDadosEnum(String descricao, int codigo) {
		this.descricao = descricao;
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * Each helper takes the constant as an argument and compares by identity, so a null argument
	 * returns false instead of throwing. For example, QUANTIDADE_VALOR_SUGERIDO returns true here
	 * and in isImportarValorSugerido.
	 */
	public static boolean isImportarQuantidade(CadastroFacilImportarDadosEnum importar) {
		return importar == QUANTIDADE || importar == QUANTIDADE_VALOR_UNITARIO || importar == QUANTIDADE_VALOR_SUGERIDO;
	}

	public static boolean isImportarValorUnitario(CadastroFacilImportarDadosEnum importar) {
		return importar == VALOR_UNITARIO || importar == QUANTIDADE_VALOR_UNITARIO;
	}

	public static boolean isImportarValorSugerido(CadastroFacilImportarDadosEnum importar) {
		return importar == VALOR_SUGERIDO || importar == QUANTIDADE_VALOR_SUGERIDO;
	}
}
