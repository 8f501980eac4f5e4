/*
 * Maps the tpNF code to an entry or exit note.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal;

/**
 * Entry or exit note (tpNF).
 */
public enum TipoFaturamentoNotaEnum {

	ENTRADA("0", "Entrada"),
	SAIDA("1", "Saída");

	private String codigo;
	private String descricao;

	private TipoFaturamentoNotaEnum(String codigo, String descricao) {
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
	 * Null or unknown codes fall back to SAIDA, so anything other than "0" reads as an exit note.
	 */
	public static TipoFaturamentoNotaEnum findTipoFaturamentoByCodigo(String codigo) {
		for (TipoFaturamentoNotaEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return SAIDA;
	}

}
