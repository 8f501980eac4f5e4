/*
 * Translates the generic remessa movement kinds into the two-digit instruction codes of this
 * bank's CNAB 400 layout. Each constant pairs one bank code with one generic kind. Callers start
 * from the generic kind, call findByCodigoEnum, and read the bank code with getCodigo.
 */
package br.com.velvonor.remessaRetorno.common.enums.itau;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public enum CodigoMovimentacaoRemessaItauCNAB400Enum {

	/**
	 * Codes are zero-padded two-character strings and 03 is not assigned. Each generic kind
	 * appears in only one constant, so the reverse lookup has a single answer.
	 */
	REMESSA_TODOS_OS_CAMPOS("01", CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS),
	PEDIDO_DE_BAIXA("02", CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA),
	CONCESSAO_DE_ABATIMENTO_INDICADOR_12_5_VALOR_DO_ABATIMENTO("04", CodigoMovimentacaoRemessaEnum.CONCESSAO_DE_ABATIMENTO),
	CANCELAMENTO_DE_ABATIMENTO_VALOR_DO_ABATIMENTO("05", CodigoMovimentacaoRemessaEnum.CANCELAMENTO_DE_ABATIMENTO),
	ALTERACAO_DO_VENCIMENTO_VENCIMENTO("06", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_VENCIMENTO),
	/**
	 * The "uso da empresa" code 07 is tied to the participant control number and "seu número" 08
	 * to the cedente title number, as in the other banks.
	 */
	ALTERACAO_DO_USO_DA_EMPRESA_USO_DA_EMPRESA("07", CodigoMovimentacaoRemessaEnum.ALTERAR_NUMERO_CONTROLE_DO_PARTICIPANTE),
	ALTERACAO_DO_SEU_NUMERO_SEU_NUMERO("08", CodigoMovimentacaoRemessaEnum.ALTERAR_NUMERO_DO_TITULO_DADO_PELO_CEDENTE),
	PROTESTAR("09", CodigoMovimentacaoRemessaEnum.PROTESTAR),
	NAO_PROTESTAR("10", CodigoMovimentacaoRemessaEnum.CANCELAR_PROTESTO),
	PROTESTO_PARA_FINS_FALIMENTARES("11", CodigoMovimentacaoRemessaEnum.PROTESTO_PARA_FINS_FALIMENTARES),
	SUSTAR_O_PROTESTO("18", CodigoMovimentacaoRemessaEnum.SUSTAR_PROTESTO_E_BAIXAR_TITULO);

	private String codigo;
	private CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum;

	CodigoMovimentacaoRemessaItauCNAB400Enum(String codigo, CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum) {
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
	 * Scans values() in declaration order and returns the first constant whose generic kind is the
	 * same constant as the argument. A kind with no entry here, such as ALTERACAO_DE_OUTROS_DADOS,
	 * gives null, and so does a null argument, so check the result before calling getCodigo.
	 */
	public static CodigoMovimentacaoRemessaItauCNAB400Enum findByCodigoEnum(CodigoMovimentacaoRemessaEnum codigo) {
		for (CodigoMovimentacaoRemessaItauCNAB400Enum codigoEnum : values()) {
			if (codigoEnum.getCodigoMovimentacaoRemessaEnum().equals(codigo))
				return codigoEnum;
		}
		return null;
	}
}
