/*
 * Decodes the two-digit movement codes this bank reports in CNAB 400 retorno files into the bank's
 * description text and a generic boleto situation. Each constant carries a code, a description and
 * a SituacaoBoletoEnum. findByCodigo resolves a raw code to a constant. Callers read the three
 * values through the shared CodigoMovimentacaoRetornoEnum interface, which the nordeste retorno
 * enum also implements.
 */
package br.com.velvonor.remessaRetorno.common.enums.itau;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

public enum CodigoMovimentacaoRetornoItauCNAB400Enum implements CodigoMovimentacaoRetornoEnum {

	/**
	 * Several codes collapse to one situation. For example, 06, 07 and 08 all yield
	 * BOLETO_LIQUIDADO, and 09 and 10 both yield BOLETO_BAIXADO, so the situation alone does not
	 * tell which movement occurred.
	 */
	ENTRADA_CONFIRMADA_COM_POSSIBILIDADE_DE_MENSAGEM_NOTA_20_TABELA_10(
			"02",
			"ENTRADA CONFIRMADA COM POSSIBILIDADE DE MENSAGEM (NOTA 20 – TABELA 10)",
			SituacaoBoletoEnum.BOLETO_REGISTRADO),
	ENTRADA_REJEITADA_NOTA_20_TABELA_1(
			"03",
			"ENTRADA REJEITADA (NOTA 20 – TABELA 1)",
			SituacaoBoletoEnum.BOLETO_REJEITADO),
	ALTERACAO_DE_DADOS_NOVA_ENTRADA_OU_ALTERACAO_EXCLUSAO_DE_DADOS_ACATADA(
			"04",
			"ALTERAÇÃO DE DADOS – NOVA ENTRADA OU ALTERAÇÃO/EXCLUSÃO DE DADOS ACATADA",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERACAO_DE_DADOS_BAIXA(
			"05",
			"ALTERAÇÃO DE DADOS – BAIXA",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	LIQUIDACAO_NORMAL(
			"06",
			"LIQUIDAÇÃO NORMAL",
			SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	LIQUIDACAO_PARCIAL_COBRANCA_INTELIGENTE_B2B(
			"07",
			"LIQUIDAÇÃO PARCIAL – COBRANÇA INTELIGENTE (B2B)",
			SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	LIQUIDACAO_EM_CARTORIO(
			"08",
			"LIQUIDAÇÃO EM CARTÓRIO",
			SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	BAIXA_SIMPLES(
			"09",
			"BAIXA SIMPLES",
			SituacaoBoletoEnum.BOLETO_BAIXADO),
	BAIXA_POR_TER_SIDO_LIQUIDADO(
			"10",
			"BAIXA POR TER SIDO LIQUIDADO",
			SituacaoBoletoEnum.BOLETO_BAIXADO),
	/**
	 * A cancelled abatimento maps to BOLETO_ALTERADO here, as the Nordeste enum maps the
	 * same code 13 to BOLETO_ALTERADO.
	 */
	ABATIMENTO_CANCELADO(
			"13",
			"ABATIMENTO CANCELADO",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	VENCIMENTO_ALTERADO(
			"14",
			"VENCIMENTO ALTERADO",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	/**
	 * Codes 03, 15, 16, 24, 60 and 74 all map to BOLETO_REJEITADO. The NOTA/TABELA reference in
	 * their descriptions is only text and is not parsed anywhere in this enum.
	 */
	BAIXAS_REJEITADAS_NOTA_20_TABELA_4(
			"15",
			"BAIXAS REJEITADAS (NOTA 20 – TABELA 4)",
			SituacaoBoletoEnum.BOLETO_REJEITADO),
	INSTRUCOES_REJEITADAS_NOTA_20_TABELA_3(
			"16",
			"INSTRUÇÕES REJEITADAS (NOTA 20 – TABELA 3)",
			SituacaoBoletoEnum.BOLETO_REJEITADO),
	ALTERACAO_EXCLUSAO_DE_DADOS_REJEITADOS_NOTA_20_TABELA_2(
			"17",
			"ALTERAÇÃO/EXCLUSÃO DE DADOS REJEITADOS (NOTA 20 – TABELA 2)",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	COBRANCA_CONTRATUAL_INSTRUCOES_ALTERACOES_REJEITADAS_PENDENTES_NOTA_20_TABELA_5(
			"18",
			"COBRANÇA CONTRATUAL – INSTRUÇÕES/ALTERAÇÕES REJEITADAS/PENDENTES (NOTA 20 – TABELA 5)",
			SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONFIRMA_RECEBIMENTO_DE_INSTRUCAO_DE_NAO_PROTESTAR(
			"21",
			"CONFIRMA RECEBIMENTO DE INSTRUÇÃO DE NÃO PROTESTAR",
			SituacaoBoletoEnum.BOLETO_REGISTRADO),
	INSTRUCAO_DE_PROTESTO_REJEITADA_SUSTADA_PENDENTE_NOTA_20_TABELA_7(
			"24",
			"INSTRUÇÃO DE PROTESTO REJEITADA / SUSTADA / PENDENTE (NOTA 20 – TABELA 7)",
			SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * Code 57 is the only one in this enum that maps to BOLETO_CANCELADO.
	 */
	INSTRUCAO_CANCELADA_NOTA_20_TABELA_8(
			"57",
			"INSTRUÇÃO CANCELADA (NOTA 20 – TABELA 8)",
			SituacaoBoletoEnum.BOLETO_CANCELADO),
	ENTRADA_REJEITADA_CARNE_NOTA_20_TABELA_1(
			"60",
			"ENTRADA REJEITADA CARNÊ (NOTA 20 – TABELA 1)",
			SituacaoBoletoEnum.BOLETO_REJEITADO),
	INSTRUCAO_DE_NEGATIVACAO_EXPRESSA_REJEITADA_NOTA_20_TABELA_11(
			"74",
			"INSTRUÇÃO DE NEGATIVAÇÃO EXPRESSA REJEITADA (NOTA 20 – TABELA 11)",
			SituacaoBoletoEnum.BOLETO_REJEITADO);

	/**
	 * The three fields are assigned only by the constructor, so each constant's code, description
	 * and situation stay fixed.
	 */
	private String codigo;
	private String descricao;
	private SituacaoBoletoEnum situacaoBoleto;

	CodigoMovimentacaoRetornoItauCNAB400Enum(String codigo,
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
	 * Compares each code with String.equals in declaration order, so the match must be exact: "6"
	 * or " 06" finds nothing. An unknown or null code returns null rather than throwing. Codes are
	 * unique here, so at most one constant can match. The return type is the interface, so
	 * bank-independent callers can use the result directly.
	 */
	public static CodigoMovimentacaoRetornoEnum findByCodigo(String codigo) {
		for (CodigoMovimentacaoRetornoItauCNAB400Enum codigoEnum : values()) {
			if (codigoEnum.getCodigo().equals(codigo))
				return codigoEnum;
		}
		return null;
	}
}
