package br.com.velvonor.emissornfse.shared.enums;

/**
 * Tipo do bairro do endereço do tomador
 */
public enum TipoBairroEnum {

	/**
	 * The only constant, so getDescricao always returns "Bairro".
	 */
	BAIRRO("Bairro");

	private String descricao;

	private TipoBairroEnum(String descricao) {

		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
