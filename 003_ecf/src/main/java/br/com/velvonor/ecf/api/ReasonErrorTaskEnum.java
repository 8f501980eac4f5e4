package br.com.velvonor.ecf.api;

/**
 * Motivo de um erro reportado à API da Velvonor (error_task[reason]).
 */
public enum ReasonErrorTaskEnum {

	ERRO("Erro"),
	ATUALIZACAO("Atualização");

	/**
	 * The text the API receives as the reason; the enum name is not sent.
	 */
	private final String motivo;

	private ReasonErrorTaskEnum(String motivo) {
		this.motivo = motivo;
	}

	public String getMotivo() {
		return motivo;
	}
}
