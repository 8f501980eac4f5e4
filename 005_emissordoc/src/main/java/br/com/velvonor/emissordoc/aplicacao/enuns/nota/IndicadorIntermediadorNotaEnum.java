/*
 * Indicates whether a sale happened without an intermediary or through a third-party site or
 * marketplace, each option with a one-character code.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota;

public enum IndicadorIntermediadorNotaEnum {

	OPERACAO_SEM_INTERMEDIADOR("0" , "Operação sem intermediador (em site ou plataforma própria)"),
	OPERACAO_SITE_PLATAFORMA("1" , "Operação em site ou plataforma de terceiros (intermediadores/marketplace)");

	private String codigo;
	private String descricao;
	
	private IndicadorIntermediadorNotaEnum(String codigo , String descricao){
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * Compares codes exactly; null, "2" or any other unmatched text yields
	 * OPERACAO_SEM_INTERMEDIADOR, the same as "0".
	 */
	public static IndicadorIntermediadorNotaEnum getIndicadorIntermediadorNotaEnumByCodigo(String codigo) {
		for(IndicadorIntermediadorNotaEnum indicador : IndicadorIntermediadorNotaEnum.values()) {
			if(indicador.getCodigo().equals(codigo)) {
				return indicador;
			}
		}
		return OPERACAO_SEM_INTERMEDIADOR;
	}

}
