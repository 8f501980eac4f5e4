package br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns;

/**
 * Estado de operação do SAT (ESTADO_OPERACAO da consulta de status).
 */
public enum EstadoOperacaoEquipamentoSATEnum {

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
	 * Null when the code is not one of the layout's.
	 */
	public static EstadoOperacaoEquipamentoSATEnum buscarPorCodigo(String codigo) {
		for (EstadoOperacaoEquipamentoSATEnum estado : values()) {
			if (estado.getCodigo().equals(codigo == null ? null : codigo.trim())) {
				return estado;
			}
		}
		return null;
	}
}
