/*
 * Lists ICMS tax situation codes, with two-digit CST values for the normal regime and three-digit
 * CSOSN values for Simples Nacional, each with a description, and resolves a code string back to
 * its constant.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota;

public enum CstIcmsEnum {

	CST_00("00", "Tributada integralmente"),
	CST_02("02" , "Tributação Monofásica própria sobre Combustíveis"),
	CST_10("10", "Tributada e com cobrança do ICMS por substituição tributária"),
	CST_15("15" , "Tributação Monofásica própria e com responsabilidade pela retenção sobre Combustíveis"),
	CST_20("20", "Com redução de base de cálculo"),
	CST_30("30", "Isenta ou não tributada e com cobrança do ICMS por substituição tributária"),
	CST_40("40", "Isenta"),
	CST_41("41", "Não tributada"),
	CST_50("50", "Suspensão"),
	CST_51("51" , "Diferimento"),
	CST_53("53" , "Tributação Monofásica sobre Combustíveis com recolhimento diferido"),
	CST_60("60", "ICMS cobrado anteriormente por substituição tributária"),
	CST_61("61" , "Tributação Monofásica sobre Combustíveis cobrada anteriormente"),
	CST_70("70", "Com redução de base de cálculo e cobrança do ICMS por substituição tributária"),
	CST_90("90", "Outros"),
	
	/** Simples Nacional **/
	CSOSN_101("101", "Tributada pelo Simples Nacional com permissão de crédito"),	
	CSOSN_102("102" , "Tributada pelo Simples Nacional sem permissão de crédito"),
	CSOSN_103("103" , "Isenção do ICMS no Simples Nacional pela faixa de receita bruta"),
	CSOSN_300("300" , "Imune"),
	CSOSN_400("400" , "Não tributada pelo Simples Nacional"),
	CSOSN_201("201" , "Tributada pelo Simples Nacional com permissão de crédito e com cobrança do ICMS por Substituição Tributária"),
	CSOSN_202("202" , "Tributada pelo Simples Nacional sem permissão de crédito e com cobrança do ICMS por Substituição Tributária"),
	CSOSN_203("203" , "Isenção do ICMS nos Simples Nacional para faixa de receita bruta e com cobrança do ICMS por Substituição Tributária"),
	/**
	 * ICMS collected earlier by tax substitution or by advance payment.
	 */
	CSOSN_500("500" , "ICMS cobrado anteriormente por substituição tributária (substituído) ou por antecipação"),
	CSOSN_900("900" , "Outros");

	/**
	 * A two-character string for CST constants and three characters for CSOSN ones, such as "101".
	 */
	private String codigo;
	private String descricao;

	private CstIcmsEnum(String codigo,String descricao) {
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
	 * Joins code and description with " - ", for example "40 - Isenta".
	 */
	public String getCodigoDescricao(){
		return codigo + " - "+descricao;
	}
	
	/**
	 * Compares codes by exact string equality, so "0" or " 00" does not match CST_00's "00"; any
	 * unmatched code, null included, falls back to CST_00 instead of null, so an unknown code and
	 * "00" give the same result.
	 */
	public static CstIcmsEnum getCStIcmsByCodigo(String codigo) {
		for (final CstIcmsEnum cst : values()) {
			if (cst.getCodigo().equals(codigo)) {
				return cst;
			}
		}
		return CST_00;
	}

}
