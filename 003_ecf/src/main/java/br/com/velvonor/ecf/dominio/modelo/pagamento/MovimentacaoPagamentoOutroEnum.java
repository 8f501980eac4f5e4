/*
 * Four choices for how a payment is moved (none, provision, bank or caixa), each carrying its
 * screen label.
 */
package br.com.velvonor.ecf.dominio.modelo.pagamento;

public enum MovimentacaoPagamentoOutroEnum {

	NAO_MOVIMENTAR("Não movimentar"),
	PROVISIONAR("Provisionar"),
	BANCO("Banco"),
	CAIXA("Caixa");

	private final String descricao;

	private MovimentacaoPagamentoOutroEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
