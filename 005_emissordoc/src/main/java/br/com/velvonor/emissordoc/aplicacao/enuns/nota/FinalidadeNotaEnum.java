/*
 * Maps the finNFe code to the purpose of the note and back.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota;

/**
 * Purpose of the note (finNFe).
 */
public enum FinalidadeNotaEnum {

	NORMAL("1", "NF-e normal"),
	COMPLEMENTAR("2", "NF-e complementar"),
	AJUSTE("3", "NF-e de ajuste"),
	DEVOLUCAO_RETORNO("4", "Devolução/Retorno");

	private String codigo;
	private String descricao;

	private FinalidadeNotaEnum(String codigo, String descricao) {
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
	 * A null or unknown code falls back to NORMAL; "5", for instance, comes back as NORMAL, never
	 * null.
	 */
	public static FinalidadeNotaEnum findFinalideByCodigo(String codigo) {
		for (FinalidadeNotaEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return NORMAL;
	}

}
