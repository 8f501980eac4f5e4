package br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns;

/**
 * Tipo de interface de rede do SAT (tipoInter da configuração de rede); o nome é o valor do leiaute.
 */
public enum TipoRedeSatEnum {

	/**
	 * The layout value is the name, so ETHE must keep this spelling.
	 */
	ETHE("Ethernet"),
	WIFI("Wi-Fi");

	private final String descricao;

	private TipoRedeSatEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
