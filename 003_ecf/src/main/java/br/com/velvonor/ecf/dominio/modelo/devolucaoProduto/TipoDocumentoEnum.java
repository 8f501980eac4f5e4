/*
 * Enumerates the fiscal document types a return can refer to, each with a numeric code and a
 * display label.
 */
package br.com.velvonor.ecf.dominio.modelo.devolucaoProduto;

public enum TipoDocumentoEnum {
	AUXILIAR_VENDA(0, "Auxiliar de venda"),
	NFE(1,"NF-e"),
	NFC(2,"NFC-e"),
	CFE(3,"CF-e SAT");
	
	private Integer codigo;
	private String descricao;
	
	private TipoDocumentoEnum(Integer codigo,String descricao) {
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
	 * Matches the code's decimal text exactly. "1" gives NFE, while "01", " 1", null or an unknown
	 * code give null.
	 */
	public static TipoDocumentoEnum findByCodigo(String codigo){
		for (TipoDocumentoEnum tipoDoc : values()) {
			if(tipoDoc.getCodigo().toString().equals(codigo))
				return tipoDoc;
		}
		return null;
	}
}
