/*
 * Maps the modFrete code to who contracts or carries the freight; unlike the other enums here, the
 * codes are Integer.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota;

/**
 * Freight modality (modFrete).
 */
public enum TipoFreteNotaEnum {

	CONTRATACAO_REMETENTE(0, "Contratação do Frete por conta do Remetente (CIF)"),
	CONTRATACAO_DESTINATARIO(1, "Contratação do Frete por conta do Destinatário (FOB)"),
	CONTRATACAO_TERCEIROS(2, "Contratação do Frete por conta de Terceiros"),
	TRANSPORTE_PROPRIO_REMETENTE(3, "Transporte Próprio por conta do Remetente"),
	TRANSPORTE_PROPRIO_DESTINATARIO(4, "Transporte Próprio por conta do Destinatário"),
	SEM_OCORRENCIA(9, "Sem Ocorrência de Transporte");

	private Integer codigo;
	private String descricao;

	private TipoFreteNotaEnum(Integer codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Integer.equals compares values, so any boxed 0 to 4 or 9 matches; null, or a code not listed
	 * such as 5, yields SEM_OCORRENCIA.
	 */
	public static TipoFreteNotaEnum getTipoFretePorCodigo(Integer codigo) {
		for (TipoFreteNotaEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return SEM_OCORRENCIA;
	}

}
