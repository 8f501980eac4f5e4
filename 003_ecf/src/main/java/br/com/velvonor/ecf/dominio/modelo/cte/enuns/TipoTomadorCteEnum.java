/*
 * Lists who may pay for a CT-e service, each with a numeric code, a label and whether it is
 * allowed on a globalized CT-e. Two fixed lists serve choices: one filtered by that flag, one
 * hand-picked for a normal CT-e.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

import com.google.common.collect.Lists;

import java.util.List;

public enum TipoTomadorCteEnum {

	REMETENTE(0, "Remetente", true),
	EXPEDIDOR(1, "Expedidor", false),
	RECEBEDOR(2, "Recebedor", false),
	DESTINATARIO(3, "Destinatário", true),
	OUTROS(4, "Outros", false);

	private Integer codigo;
	private String descricao;
	private boolean permiteGlobalizado;

	private TipoTomadorCteEnum(Integer codigo, String descricao, boolean permiteGlobalizado) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.permiteGlobalizado = permiteGlobalizado;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isPermiteGlobalizado() {
		return permiteGlobalizado;
	}

	/**
	 * Filters by the flag in declaration order, giving REMETENTE and DESTINATARIO.
	 */
	public static List<TipoTomadorCteEnum> getTiposGlobalizado() {
		List<TipoTomadorCteEnum> tiposGlobalizado = Lists.newArrayList();
		for (TipoTomadorCteEnum tipo : TipoTomadorCteEnum.values()) {
			if (tipo.isPermiteGlobalizado()) {
				tiposGlobalizado.add(tipo);
			}
		}
		return tiposGlobalizado;
	}
	
	/**
	 * Built by hand rather than from a flag, so adding a constant does not change it.
	 */
	public static List<TipoTomadorCteEnum> getCteNormal() {
		List<TipoTomadorCteEnum> tiposTomador = Lists.newArrayList();
		tiposTomador.add(REMETENTE);
		tiposTomador.add(DESTINATARIO);
		tiposTomador.add(OUTROS);
		return tiposTomador;
	}

	/**
	 * Matches the code's text, so "3" gives DESTINATARIO; an unknown or null code returns null.
	 */
	public static TipoTomadorCteEnum findByCodigo(String codigo) {
		for (TipoTomadorCteEnum tipoDoc : TipoTomadorCteEnum.values()) {
			if (tipoDoc.getCodigo().toString().equals(codigo)) {
				return tipoDoc;
			}
		}
		return null;
	}
}
