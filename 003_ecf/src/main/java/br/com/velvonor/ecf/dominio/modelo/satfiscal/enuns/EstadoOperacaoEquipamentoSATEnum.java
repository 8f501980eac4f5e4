package br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns;

import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Estado de operação do SAT (ESTADO_OPERACAO da consulta de status).
 */
public enum EstadoOperacaoEquipamentoSATEnum {

	/**
	 * Codes are the digits 0 to 4 as text, and buscarPorCodigo matches against them.
	 */
	DESBLOQUEADO("0", "Desbloqueado"),
	BLOQUEIO_SEFAZ("1", "Bloqueado pela SEFAZ"),
	BLOQUEIO_CONTRIBUINTE("2", "Bloqueado pelo contribuinte"),
	BLOQUEIO_AUTONOMO("3", "Bloqueio autônomo"),
	BLOQUEIO_DESATIVACAO("4", "Bloqueado por desativação");

	private final String codigo;
	private final String descricao;

	private EstadoOperacaoEquipamentoSATEnum(String codigo, String descricao) {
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
	 * Green when unblocked, red when blocked, as the other status enums colour them.
	 */
	public Color getCor() {
		return this == DESBLOQUEADO ? ResourceManager.getColor(35, 142, 35) : ResourceManager.getColor(255, 0, 0);
	}

	/**
	 * Null when the code is not one of the layout's.
	 */
	public static EstadoOperacaoEquipamentoSATEnum buscarPorCodigo(String codigo) {
		for (EstadoOperacaoEquipamentoSATEnum estado : values()) {
			// The input is trimmed, so a code padded with spaces still matches. Null matches
			// nothing, since no constant has a null code.
			if (estado.getCodigo().equals(codigo == null ? null : codigo.trim())) {
				return estado;
			}
		}
		return null;
	}
}
