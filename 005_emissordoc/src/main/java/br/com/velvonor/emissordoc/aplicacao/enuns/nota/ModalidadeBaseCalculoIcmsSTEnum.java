/*
 * Maps the modBCST code, 0 to 6, to how the ICMS ST base is set.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota;

/**
 * How the ICMS ST base is determined (modBCST).
 */
public enum ModalidadeBaseCalculoIcmsSTEnum {

	PRECO_TABELADO("0", "Preço tabelado ou máximo sugerido"),
	LISTA_NEGATIVA("1", "Lista Negativa (valor)"),
	LISTA_POSITIVA("2", "Lista Positiva (valor)"),
	LISTA_NEUTRA("3", "Lista Neutra (valor)"),
	MARGEM_VALOR_AGREGADO("4", "Margem Valor Agregado (%)"),
	PAUTA("5", "Pauta (valor)"),
	VALOR_OPERACAO("6", "Valor da Operação");

	private String codigo;
	private String descricao;

	private ModalidadeBaseCalculoIcmsSTEnum(String codigo, String descricao) {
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
	 * Returns null for a null or unknown code such as "7", where several other lookups here fall
	 * back to a default; callers must check the result.
	 */
	public static ModalidadeBaseCalculoIcmsSTEnum getModalidadeBaseCalculoByCodigo(String codigo) {
		for (ModalidadeBaseCalculoIcmsSTEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return null;
	}

}
