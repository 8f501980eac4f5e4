/*
 * Maps the indPres code to the buyer's presence at the operation; the codes run from 0 to 5 and
 * then jump to 9.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota;

/**
 * Buyer's presence at the operation (indPres).
 */
public enum IndicadorPresencaNotaEnum {

	NAO_SE_APLICA("0", "Não se aplica"),
	OPERACAO_PRESENCIAL("1", "Operação presencial"),
	NAO_PRESENCIAL_INTERNET("2", "Operação não presencial, pela Internet"),
	NAO_PRESENCIAL_TELEATENDIMENTO("3", "Operação não presencial, Teleatendimento"),
	ENTREGA_DOMICILIO("4", "NFC-e em operação com entrega a domicílio"),
	PRESENCIAL_FORA_ESTABELECIMENTO("5", "Operação presencial, fora do estabelecimento"),
	NAO_PRESENCIAL_OUTROS("9", "Operação não presencial, outros");

	private String codigo;
	private String descricao;

	private IndicadorPresencaNotaEnum(String codigo, String descricao) {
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
	 * A null code or one not listed, such as "6", returns OPERACAO_PRESENCIAL, not NAO_SE_APLICA,
	 * so a bad value reads as an in-person sale.
	 */
	public static IndicadorPresencaNotaEnum getIndicadorPresencaNotaEnumByCodigo(String codigo) {
		for (IndicadorPresencaNotaEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return OPERACAO_PRESENCIAL;
	}

}
