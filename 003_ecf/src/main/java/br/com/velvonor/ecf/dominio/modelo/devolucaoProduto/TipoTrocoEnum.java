/*
 * Enumerates the ways change is given back, each with a numeric code and a display label.
 */
package br.com.velvonor.ecf.dominio.modelo.devolucaoProduto;

public enum TipoTrocoEnum {
	VALE_COMPRA(0, "Troco em vale compras"),
	CREDITO_CLIENTE(1,"Troco em crédito de cliente"),
	DINHEIRO(2,"Troco em dinheiro");
	
	private Integer codigo;
	private String descricao;
	
	private TipoTrocoEnum(Integer codigo,String descricao) {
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
	 * Matches the code's decimal text exactly. "2" gives DINHEIRO, while "02", null or an unknown
	 * code give null.
	 */
	public static TipoTrocoEnum findByCodigo(String codigo){
		for (TipoTrocoEnum tipoDoc : values()) {
			if(tipoDoc.getCodigo().toString().equals(codigo))
				return tipoDoc;
		}
		return null;
	}
}
