/*
 * Lists the budget layouts with their display descriptions, and builds a choice list that leaves
 * out the roll-paper entry.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

import com.google.common.collect.Lists;

import java.util.List;

public enum ModeloOrcamentoEnum {

	PADRAO("Padrão"),
	PRE_ORCAMENTO("Pré orçamento"),
	BOBINA("Bobina");

	private String descricao;

	private ModeloOrcamentoEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * Builds a new mutable list in declaration order and skips only BOBINA, so it holds PADRAO,
	 * then PRE_ORCAMENTO.
	 */
	public static List<ModeloOrcamentoEnum> getTipoOrcamentoSemBobina() {
		List<ModeloOrcamentoEnum> tipoOrcamento = Lists.newArrayList();
		for (ModeloOrcamentoEnum tipo : values()) {
			if(tipo != BOBINA) {
				tipoOrcamento.add(tipo);
			}
		}
		return tipoOrcamento;
	}
}
