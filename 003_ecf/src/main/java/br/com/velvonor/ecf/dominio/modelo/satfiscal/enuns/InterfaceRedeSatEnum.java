package br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns;

/**
 * Tipo de LAN do SAT (tipoLan da configuração de rede, LAN_TYPE da consulta de status); o nome é o valor do leiaute.
 */
public enum InterfaceRedeSatEnum {

	/**
	 * Renaming a constant changes the layout value, since the name is what is written.
	 */
	DHCP("DHCP"),
	IPFIX("IP fixo"),
	PPPoE("PPPoE");

	private final String descricao;

	private InterfaceRedeSatEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
