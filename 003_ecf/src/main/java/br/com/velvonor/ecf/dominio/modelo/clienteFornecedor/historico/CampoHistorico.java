/*
 * Enumerates the client/supplier fields whose earlier values are kept in history. Each constant
 * pairs a numeric code, a display label returned by toString, and a dotted property path.
 * getObject reads that path from any object through ReflectionHelper, and getCodCampo picks the
 * code.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico;

import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;

public enum CampoHistorico {
	NOME(3, "Nome", "razaoSocial"), CODIGO_PAIS(4, "País", "municipio.estado.pais.id"), CPFCNPJ(-1, "CPF / CNPJ",
			"cpfCnpj"), IE(7, "Inscrição Estadual", "inscricaoEstadual"), CODIGO_MUNICIPIO(8, "Município",
					"municipio.id"), ENDERECO(10, "Endereço", "endereco"), NUMERO(11, "Número", "numero"), BAIRRO(13,
							"Bairro", "bairro");

	private final Integer codCampo;
	private final String descricao;
	private final String field;

	private CampoHistorico(final Integer codCampo, final String descricao, final String field) {
		this.codCampo = codCampo;
		this.descricao = descricao;
		this.field = field;
	}

	/**
	 * For CPFCNPJ the stored -1 is never returned: a 14-character prop yields 5, any other length
	 * yields 6, and a null prop throws. Every other constant ignores prop and returns its own
	 * code.
	 */
	public Integer getCodCampo(final String prop) {
		if (this.equals(CampoHistorico.CPFCNPJ)) {
			return prop.length() == 14 ? 5 : 6;
		}
		return this.codCampo;
	}

	@Override
	public String toString() {
		return this.descricao;
	}

	public String getObject(final Object clifor) {
		final Object value = ReflectionHelper.getValue(clifor, this.field);

		// Null becomes "", so a field that was unset and still is unset compares equal in
		// HistoricoClienteFornecedor.
		return value == null ? "" : value.toString();
	}

}
