package br.com.velvonor.ecf.dominio.modelo.cfe.enums;

/**
 * Meio de comunicação com o equipamento SAT: o ACBrMonitor por TCP ou a biblioteca do fabricante.
 */
public enum ProvedorCfeSATEnum {

	/**
	 * Each constant carries only a display label; the choice of path rests on the constant itself.
	 */
	ACBR_MONITOR("ACBrMonitor"),
	DLL_FABRICANTE("DLL do fabricante");

	private final String descricao;

	private ProvedorCfeSATEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
