/*
 * Kinds of salary entry, each with a display label. LancamentoSalario stores the constant's name,
 * so labels can change freely but the names cannot.
 */
package br.com.velvonor.ecf.dominio.modelo.salario;

/**
 * What a salary entry pays.
 */
public enum TipoSalarioEnum {

	SALARIO("Salário"),
	ADIANTAMENTO("Adiantamento"),
	DECIMO_TERCEIRO("13º salário"),
	FERIAS("Férias"),
	RESCISAO("Rescisão");

	private final String descricao;

	private TipoSalarioEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
