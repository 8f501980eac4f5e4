/*
 * Fiscal document models, each pairing a numeric model code with a display label, plus a list of
 * only the models whose module ModuloHelper reports as enabled.
 */
package br.com.velvonor.ecf.dominio.modelo.notaContabil;

import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;

import com.google.common.collect.Lists;

import java.util.List;

public enum ModeloNotaContabilEnum {

	NFE(55, "NF-e"), NFCE(65, "NFC-e"), SAT(59, "CF-e SAT");

	private long codigo;
	private String descricao;

	ModeloNotaContabilEnum(long codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public long getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Joins code and label with a hyphen; for example, NFE gives "55-NF-e".
	 */
	public String getCodigoDescricao() {
		return this.getCodigo() + "-" + this.getDescricao();
	}

	/**
	 * Builds a new list on each call, always in the order NFE, NFCE, SAT, and returns an empty
	 * list when no module check passes.
	 */
	public static List<ModeloNotaContabilEnum> getListLiberado() {
		List<ModeloNotaContabilEnum> list = Lists.newArrayList();

		if (ModuloHelper.containsNotaFiscal()) {
			list.add(ModeloNotaContabilEnum.NFE);
		}

		if (ModuloHelper.containsNotaFiscalConsumidor()) {
			list.add(ModeloNotaContabilEnum.NFCE);
		}

		if (ModuloHelper.containsCupomFiscalSAT()) {
			list.add(ModeloNotaContabilEnum.SAT);
		}

		return list;
	}

}
