/*
 * Two ways of settling card account entries, individual or grouped, each with a display
 * description.
 */
package br.com.velvonor.ecf.dominio.modelo.maquinaCartao;

public enum TipoBaixaContaCartaoEnum {

	INDIVIDUAL("Individual"),
	AGRUPADA("Agrupada");

	private final String descricao;

	private TipoBaixaContaCartaoEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
