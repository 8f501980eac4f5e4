/*
 * Lists the three situations an OrdemColeta can be in, each holding the label that getDescricao
 * returns.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemcoleta;

public enum SituacaoOrdemColetaEnum {
	
	ABERTA("Aberta"), 
	CANCELADA("Cancelada"), 
	FINALIZADA("Finalizada");
	
	private String descricao;

	private SituacaoOrdemColetaEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
