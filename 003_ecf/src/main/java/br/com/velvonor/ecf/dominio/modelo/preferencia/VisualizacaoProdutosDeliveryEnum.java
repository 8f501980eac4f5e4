/*
 * Lists how delivery products are displayed, individually or grouped, each with a Portuguese
 * display label.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

public enum VisualizacaoProdutosDeliveryEnum {
	
	INDIVIDUAL("Individualizados"),  AGRUPADO("Agrupados");
	
	private String descricao;
	
	private VisualizacaoProdutosDeliveryEnum(String descricao){
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
	
}
