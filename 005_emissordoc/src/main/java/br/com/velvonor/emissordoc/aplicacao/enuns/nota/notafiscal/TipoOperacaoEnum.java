/*
 * Lists the idDest codes, 1 to 3, for internal, interstate and foreign operations, each with a
 * display name; there is no lookup from code.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal;

/**
 * Destination of the operation (idDest).
 */
public enum TipoOperacaoEnum {

	INTERNA("1", "Operação interna"),
	INTERESTADUAL("2", "Operação interestadual"),
	EXTERIOR("3", "Operação com exterior");

	private String codigo;
	private String descricao;

	private TipoOperacaoEnum(String codigo, String descricao) {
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
