/*
 * Maps model codes of paper product invoices to labels, with a label lookup by code.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

public enum ModeloNFProdutoEnum {
	PRODUTOR("04", "NF de Produtor"),
	AVULSA01A1("01", "NF Modelo 01/1A e Avulsa"),
	MODELO02("02", "NF Modelo 02")
	;
	
	private String codigo;
	private String descricao;

	private ModeloNFProdutoEnum(String cod, String desc) {
		this.codigo = cod;
		this.descricao = desc;
	}

	public String getCodigo() {
		return codigo;
	}
	
	public String getDescricao() {
		return descricao;
	}

	/**
	 * Returns an empty string, never null, when the code is unknown or null; "02" gives "NF Modelo
	 * 02".
	 */
	public static String getDesricaoModelo(String codigo) {
		for (ModeloNFProdutoEnum en : ModeloNFProdutoEnum.values()) {
			if (en.codigo.equals(codigo)) {
				return en.getDescricao();
			}
		}
		return "";
	}
}
