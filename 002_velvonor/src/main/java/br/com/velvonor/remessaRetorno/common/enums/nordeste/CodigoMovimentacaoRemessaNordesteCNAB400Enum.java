/*
 * Translates generic remessa movement kinds into the two-digit instruction codes of this bank's
 * CNAB 400 layout, in the same shape as the remessa enum in the itau package. Look up a constant
 * with findByCodigoEnum, then read the bank code with getCodigo.
 */
package br.com.velvonor.remessaRetorno.common.enums.nordeste;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public enum CodigoMovimentacaoRemessaNordesteCNAB400Enum {

	ENTRADA_NORMAL("01", CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS),
	PEDIDO_DE_BAIXA("02", CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA),
	CONCESSAO_DE_ABATIMENTO("04", CodigoMovimentacaoRemessaEnum.CONCESSAO_DE_ABATIMENTO),
	ALTERACAO_DE_VENCIMENTO("06", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_VENCIMENTO),
	ALTERACAO_DO_USO_DA_EMPRESA_NUMERO_DE_CONTROLE("07", CodigoMovimentacaoRemessaEnum.ALTERAR_NUMERO_CONTROLE_DO_PARTICIPANTE),
	ALTERACAO_DE_SEU_NUMERO("08", CodigoMovimentacaoRemessaEnum.ALTERAR_NUMERO_DO_TITULO_DADO_PELO_CEDENTE),
	PROTESTAR("09", CodigoMovimentacaoRemessaEnum.PROTESTAR),
	NAO_PROTESTAR("10", CodigoMovimentacaoRemessaEnum.CANCELAR_PROTESTO),
	/**
	 * Code 31 is the only one outside the 01–10 range. ALTERACAO_DE_OUTROS_DADOS has a code in
	 * this enum but not in the itau one.
	 */
	ALTERACAO_DE_OUTROS_DADOS("31", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_OUTROS_DADOS);

	private String codigo;
	private CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum;

	CodigoMovimentacaoRemessaNordesteCNAB400Enum(String codigo,
			CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum) {
		this.codigo = codigo;
		this.codigoMovimentacaoRemessaEnum = codigoMovimentacaoRemessaEnum;
	}

	public String getCodigo() {
		return codigo;
	}

	public CodigoMovimentacaoRemessaEnum getCodigoMovimentacaoRemessaEnum() {
		return codigoMovimentacaoRemessaEnum;
	}

	/**
	 * A linear scan that returns the first constant with the same generic kind. Generic kinds
	 * without an entry here, such as CANCELAMENTO_DE_ABATIMENTO or
	 * SUSTAR_PROTESTO_E_BAIXAR_TITULO, give null, and so does a null argument.
	 */
	public static CodigoMovimentacaoRemessaNordesteCNAB400Enum findByCodigoEnum(CodigoMovimentacaoRemessaEnum codigo) {
		for (CodigoMovimentacaoRemessaNordesteCNAB400Enum codigoEnum : values()) {
			if (codigoEnum.getCodigoMovimentacaoRemessaEnum().equals(codigo))
				return codigoEnum;
		}
		return null;
	}
}
