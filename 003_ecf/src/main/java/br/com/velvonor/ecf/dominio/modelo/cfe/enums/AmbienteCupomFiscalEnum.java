package br.com.velvonor.ecf.dominio.modelo.cfe.enums;

/**
 * Ambiente em que o cupom fiscal SAT foi emitido; gravado pelo nome.
 */
public enum AmbienteCupomFiscalEnum {

	/**
	 * Each codigo is set explicitly, not taken from the ordinal, so reordering constants leaves
	 * "1" and "2" unchanged.
	 */
	PRODUCAO("1", "Produção"),
	TESTES("2", "Testes");

	private final String codigo;
	private final String descricao;

	private AmbienteCupomFiscalEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	/**
	 * O código tpAmb do ambiente: 1 produção, 2 testes (homologação).
	 */
	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
}
