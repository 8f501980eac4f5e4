/*
 * Transport document types numbered 0 to 3 with labels, resolved from a number by fromCodigo.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum;

public enum TipoConhecimentoTransporte {

	NORMAL(0, "Normal"),
	COMPLEMENTO_DE_VALORES(1, "Complemento de Valores"),
	ANULACAO_DE_VALORES(2, "Anulação de valores"),
	SUBSTITUTO(3, "Substituto");

	private Integer codigo;
	private String descricao;

	private TipoConhecimentoTransporte(final Integer codigo, final String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@Override
	public String toString() {
		// Renders e.g. "1- Complemento de Valores".
		return this.codigo + "- " + this.descricao;
	}

	public Integer getCodigo() {
		return this.codigo;
	}

	public static TipoConhecimentoTransporte fromCodigo(final int codigo) {
        for (final TipoConhecimentoTransporte tipo : TipoConhecimentoTransporte.values()) {
            // getCodigo() is unboxed for the int comparison; fromCodigo(2) gives
            // ANULACAO_DE_VALORES, and any number outside 0 to 3 returns null.
            if (codigo == tipo.getCodigo()) {
                return tipo;
            }
        }
        return null;
    }

}
