/*
 * Pairs a column name with a sort direction code: 0, 1 or -1.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

/**
 * Each column has three constants sharing its name; DESCRICAO_DECRESCENTE yields -1 and
 * "descricao".
 */
public enum OrdenacaoColunasEnum {
	
	CODIGO_NORMAL(0, "codigo"),
	CODIGO_CRESCENTE(1, "codigo"),
	CODIGO_DECRESCENTE(-1, "codigo"),
	
	DESCRICAO_NORMAL(0, "descricao"),
	DESCRICAO_CRESCENTE(1, "descricao"),
	DESCRICAO_DECRESCENTE(-1, "descricao");
	
	private int codigo;
	private String nomeColuna;
	
	private OrdenacaoColunasEnum(int codigoCrescente, String nomeColuna) {
		this.codigo = codigoCrescente;
		this.nomeColuna = nomeColuna;
	}
	
	public int getCodigo() {
		return codigo;
	}
	
	public String getNomeColuna() {
		return nomeColuna;
	}

}
