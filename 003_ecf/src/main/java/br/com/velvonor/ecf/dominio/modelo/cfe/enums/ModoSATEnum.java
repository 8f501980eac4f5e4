package br.com.velvonor.ecf.dominio.modelo.cfe.enums;

/**
 * Modo de operação do equipamento SAT cadastrado; INERTE desabilita as consultas ao equipamento.
 */
public enum ModoSATEnum {

	/**
	 * INERTE has no counterpart in AmbienteCupomFiscalEnum; the other two share names with it.
	 */
	PRODUCAO("Produção"),
	TESTES("Testes"),
	INERTE("Inerte");

	private final String descricao;

	private ModoSATEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
