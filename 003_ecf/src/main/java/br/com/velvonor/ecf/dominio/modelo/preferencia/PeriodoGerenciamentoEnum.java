/*
 * Lists the management period choices (daily, weekly or monthly), each with a Portuguese display
 * label.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

public enum PeriodoGerenciamentoEnum {

	DIARIO("Diário"), 
	SEMANAL("Semanal"), 
	MENSAL("Mensal");

	private String descricao;

	private PeriodoGerenciamentoEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
