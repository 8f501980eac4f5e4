package br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns;

/**
 * Estado da conexão de rede do SAT (STATUS_LAN da consulta de status); o nome é o texto devolvido pelo equipamento.
 */
public enum StatusRedeSATEnum {

	CONECTADO("Conectado"),
	NAO_CONECTADO("Não conectado");

	private final String descricao;

	private StatusRedeSATEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
