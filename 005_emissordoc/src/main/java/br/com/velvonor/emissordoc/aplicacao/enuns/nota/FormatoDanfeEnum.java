/*
 * Lists the DANFE print formats by tpImp code, 0 to 5, each with a display name; it has no lookup,
 * so a code is only read out through getCodigo.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota;

/**
 * DANFE print format (tpImp).
 */
public enum FormatoDanfeEnum {

	SEM_DANFE("0", "Sem geração de DANFE"),
	RETRATO("1", "DANFE normal, retrato"),
	PAISAGEM("2", "DANFE normal, paisagem"),
	SIMPLIFICADO("3", "DANFE simplificado"),
	DANFE_NFCE("4", "DANFE NFC-e"),
	DANFE_NFCE_MENSAGEM_ELETRONICA("5", "DANFE NFC-e em mensagem eletrônica");

	private String codigo;
	private String descricao;

	private FormatoDanfeEnum(String codigo, String descricao) {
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
