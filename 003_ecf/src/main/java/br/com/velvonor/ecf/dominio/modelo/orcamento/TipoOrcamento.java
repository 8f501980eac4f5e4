/*
 * Lists the values PRODUTO, DESCRICAO and AMBOS, each holding a fixed display label returned by
 * getDescricao.
 */
package br.com.velvonor.ecf.dominio.modelo.orcamento;

public enum TipoOrcamento {

	PRODUTO("Produtos"), 
	DESCRICAO("Descrição"), 
	AMBOS("Ambos");

	private String descricao;

	private TipoOrcamento(String desc) {
		this.descricao = desc;
	}

	public String getDescricao() {
		return descricao;
	}
	
}
