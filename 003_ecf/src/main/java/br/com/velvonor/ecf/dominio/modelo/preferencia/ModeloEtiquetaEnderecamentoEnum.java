/*
 * Lists the address-label layouts; each pairs a display description with a Long code, and
 * getDesricaoEtiqueta maps a code back to its description.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

public enum ModeloEtiquetaEnderecamentoEnum {

	ETIQUETA_ENDERECAMENTO_10x5("Etiqueta 10x5 - A4", 1L), 
	ETIQUETA_ENDERECAMENTO_14x21("Etiqueta 14x21", 2L),
	ETIQUETA_ENDERECAMENTO_10x7("Etiqueta 10x7", 3L), 
	ETIQUETA_ENDERECAMENTO_10x5_ETIQUETA("Etiqueta 10x5", 4L),
	ETIQUETA_ENDERECAMENTO_9_8x5_5("Etiqueta 9.8X5.5 - A4 (modo retrato)", 5L),
	ETIQUETA_ENDERECAMENTO_10x7_BOBINA("Etiqueta 10x7(Bobina)", 6L);

	private String descricao;
	private Long codigo;

	private ModeloEtiquetaEnderecamentoEnum(String descricao, Long codigo) {
		this.descricao = descricao;
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public Long getCodigo() {
		return codigo;
	}

	/**
	 * Walks the constants in declaration order and returns the description of the first matching
	 * code. An unknown or null code returns the empty string, because Long.equals(null) is false.
	 * Example: 3L gives "Etiqueta 10x7".
	 */
	public static String getDesricaoEtiqueta(Long codigo) {
		for (ModeloEtiquetaEnderecamentoEnum etiqueta : ModeloEtiquetaEnderecamentoEnum.values()) {
			if (etiqueta.codigo.equals(codigo))
				return etiqueta.getDescricao();
		}
		return "";
	}
}
