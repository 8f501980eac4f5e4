/*
 * Lists the kinds of customer credit, each with a display label; entities persist the constant
 * name rather than the label.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente;

public enum TipoCreditoValeClienteEnum {
	VALE("Vale"), CREDITO("Crédito");

	private String descricao;

	private TipoCreditoValeClienteEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}


}
