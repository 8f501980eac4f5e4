/*
 * Decodes this bank's CNAB 400 retorno movement codes into a description and a generic boleto
 * situation, through the same CodigoMovimentacaoRetornoEnum interface as the itau retorno enum.
 * findByCodigo turns a raw two-character code into a constant, and callers then read getDescricao
 * and getSituacaoBoleto.
 */
package br.com.velvonor.remessaRetorno.common.enums.nordeste;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

public enum CodigoMovimentacaoRetornoNordesteCNAB400Enum implements CodigoMovimentacaoRetornoEnum {

	/**
	 * Codes 06, 07 and 08 all yield BOLETO_LIQUIDADO, and 09 and 15 both yield BOLETO_BAIXADO, so
	 * a situation does not identify a single code. The last code, 51, stands apart from the 02–22
	 * run.
	 */
	ENTRADA_CONFIRMADA(
			"02",
			"Entrada Confirmada",
			SituacaoBoletoEnum.BOLETO_REGISTRADO),
	ALTERACAO(
			"04",
			"Alteração",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	LIQUIDACAO_NORMAL(
			"06",
			"Liquidação normal",
			SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	PAGAMENTO_POR_CONTA(
			"07",
			"Pagamento por Conta",
			SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	PAGAMENT_OPOR_CARTORIO(
			"08",
			"Pagamento por Cartório",
			SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	BAIXADO_AUTOMAT_VIA_ARQUIVO(
			"09",
			"Baixa Simples",
			SituacaoBoletoEnum.BOLETO_BAIXADO),
	DEVOLVIDO_PROTESTADO(
			"10",
			"Devolvido / Protestado",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	EM_SER(
			"11",
			"Em Ser",
			SituacaoBoletoEnum.BOLETO_REJEITADO),
	ABATIMENTO_CONCEDIDO(
			"12",
			"Abatimento Concedido",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	ABATIMENTO_CANCELADO(
			"13",
			"Abatimento Cancelado",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	VENCIMENTO_ALTERADO(
			"14",
			"Vencimento Alterado",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	BAIXA_AUTOMATICA(
			"15",
			"Baixa Automática",
			SituacaoBoletoEnum.BOLETO_BAIXADO),
	ACERTO_DEPOSITARIA(
			"18",
			"Alteração Depositária",
			SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONFIRMACAO_DE_PROTESTO(
			"19",
			"Confirmação de Protesto",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONFIRMACAO_SURTAR_PROTESTO(
			"20",
			"Confirmação Sustar Protesto",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	/**
	 * The description holds a tab character between "da" and "Empresa", and getDescricao returns
	 * it unchanged.
	 */
	ALTERACAO_INFORMACAO_CONTROLE_EMPRESA(
			"21",
			"Alteração Informações de Controle da\tEmpresa",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERACAO_NOSSO_NUMERO(
			"22",
			"Alteração 'Seu Número'",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	ENTRADA_REJEITADA(
			"51",
			"Entrada Rejeitada",
			SituacaoBoletoEnum.BOLETO_REJEITADO);

	/**
	 * Set only by the constructor, so each constant's code, description and situation stay fixed.
	 */
	private String codigo;
	private String descricao;
	private SituacaoBoletoEnum situacaoBoleto;

	CodigoMovimentacaoRetornoNordesteCNAB400Enum(String codigo,
			String descricao, SituacaoBoletoEnum situacaoBoleto) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.situacaoBoleto = situacaoBoleto;
	}

	@Override
	public String getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	@Override
	public SituacaoBoletoEnum getSituacaoBoleto() {
		return situacaoBoleto;
	}

	/**
	 * An exact String.equals match over values() in declaration order. Codes are unique here, so
	 * at most one constant matches. Anything else returns null, including a null argument or an
	 * unpadded "6".
	 */
	public static CodigoMovimentacaoRetornoEnum findByCodigo(String codigo) {
		for (CodigoMovimentacaoRetornoNordesteCNAB400Enum codigoEnum : values()) {
			if (codigoEnum.getCodigo().equals(codigo))
				return codigoEnum;
		}
		return null;
	}
}
