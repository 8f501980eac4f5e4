package br.com.velvonor.ecf.dominio.modelo.informacaonutricional;

/**
 * Unit of a nutrition-table portion; the code is the digit written to the scale file.
 */
public enum UnidadePorcaoEnum {

	/**
	 * Codes equal the ordinals 0 to 2. Rows store the constant name, so renaming a constant breaks
	 * them.
	 */
	GRAMAS("g", "0"),
	MILILITROS("ml", "1"),
	UNIDADES("un", "2");

	private final String unidade;
	private final String codigo;

	private UnidadePorcaoEnum(String unidade, String codigo) {
		this.unidade = unidade;
		this.codigo = codigo;
	}

	public String getUnidade() {
		return unidade;
	}

	public String getCodigo() {
		return codigo;
	}
}
