package br.com.velvonor.emissornfse.shared.enums;

/**
 * Situação do RPS/NFS-e; NORMAL e CANCELADO levam o código enviado ao provedor
 */
public enum StatusNFSeRpsEnum {

	NORMAL("1", "Normal"),
	CANCELADO("2", "Cancelado"),
	/**
	 * Codes "3" to "5" continue the numbering after NORMAL and CANCELADO, so each constant's code
	 * stays distinct from the other four.
	 */
	PENDENTE("3", "Pendente"),
	PROCESSAMENTO("4", "Em processamento"),
	REJEITADO_TECNOSPEED("5", "Rejeitado");

	private String codigo;
	private String descricao;

	private StatusNFSeRpsEnum(String codigo, String descricao) {

		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
}
