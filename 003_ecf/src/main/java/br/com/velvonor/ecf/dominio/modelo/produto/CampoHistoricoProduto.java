/*
 * Lists the product fields tracked for change history. Each constant has a numeric code, a display
 * label that toString returns, and a property name that getObject reads by reflection.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;

/**
 * Enum com os campos para implementar a auditoria de Produto
 *
 */
public enum CampoHistoricoProduto {

	DESCRICAO(3, "Descricao", "descricao");
	private final Integer codCampo;
	private final String descricao;
	private final String field;

	CampoHistoricoProduto(Integer codCampo, String descricao, String field) {
		this.codCampo = codCampo;
		this.descricao = descricao;
		this.field = field;
	}

	public Integer getCodCampo() {
		return codCampo;
	}

	@Override
	public String toString() {
		return descricao;
	}

	/**
	 * If ReflectionHelper.getValue returns null, the result is an empty string, so callers get a
	 * String either way.
	 */
	public String getObject(final Object clifor) {
		Object object = ReflectionHelper.getValue(clifor, field);
		if (object == null) {
			object = "";
		}
		return object.toString();
	}
}
