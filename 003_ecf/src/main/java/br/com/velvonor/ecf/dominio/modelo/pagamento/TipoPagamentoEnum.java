/*
 * Two payment terms, à vista and a prazo, each carrying the label shown for it.
 */
package br.com.velvonor.ecf.dominio.modelo.pagamento;

public enum TipoPagamentoEnum {

	A_VISTA("À vista"),
	A_PRAZO("A prazo");

	private final String descricao;

	private TipoPagamentoEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
