/*
 * Payment terms for a document, each with a sequence id, a code and a label; lookup goes by id and
 * display by code.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum;

public enum FormaPagamentoDocumentoEnum {

	AVISTA("01", "0", "À vista"),
	APRAZO("02", "1", "A prazo"),
	SEMPAGAMENTO("03", "9", "Sem pagamento");

	private final String id;
	private final String codigo;
	private final String descricao;

	private FormaPagamentoDocumentoEnum(final String id, final String codigo, final String descricao) {
		this.id = id;
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getId() {
        return this.id;
    }

	public String getCodigo() {
		return this.codigo;
	}

	public String getDescricao() {
		return this.descricao;
	}

	/**
	 * Compares with id: getByModelo("03") gives SEMPAGAMENTO, whose code is "9"; any other value,
	 * including null, returns null.
	 */
	public static FormaPagamentoDocumentoEnum getByModelo(final String id) {
		for (final FormaPagamentoDocumentoEnum grp : FormaPagamentoDocumentoEnum.values()) {
			if ( grp.id.equals( id ) ) {
				return grp;
			}
		}
		return null;
	}

	@Override
	public String toString() {
	    return new StringBuilder(this.codigo).append(" - ").append(this.descricao).toString();
	}

}
