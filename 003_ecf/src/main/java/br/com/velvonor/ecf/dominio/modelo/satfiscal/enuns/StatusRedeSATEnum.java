package br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns;

import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Estado da conexão de rede do SAT (STATUS_LAN da consulta de status); o nome é o texto devolvido pelo equipamento.
 */
public enum StatusRedeSATEnum {

	CONECTADO("Conectado"),
	/**
	 * Renaming either constant breaks matching of the text the equipment returns.
	 */
	NAO_CONECTADO("Não conectado");

	private final String descricao;

	private StatusRedeSATEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Green when connected, red when not, as the other status enums colour them.
	 */
	public Color getCor() {
		// Every state other than CONECTADO is shown red.
		return this == CONECTADO ? ResourceManager.getColor(35, 142, 35) : ResourceManager.getColor(255, 0, 0);
	}
}
