/*
 * Lists PIS/COFINS tax situation codes with descriptions and a grupoOutros flag, offers a test for
 * the zero-rate, exempt, non-incident and suspended codes, and resolves a code string back to its
 * constant, defaulting to CST_49.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota;

import java.util.Arrays;

public enum CstPisCofinsEnum {

	/**
	 * As their descriptions state, codes 01 to 09 cover taxable or non-taxed outgoing operations;
	 * 49 covers other outgoing ones, 50 to 67 credit-bearing operations, 70 to 75 acquisitions,
	 * and 98 and 99 the rest.
	 */
	CST_01("01", "Operação Tributável (base de cálculo = valor da operação (alíquota normal (cumulativo/não cumulativo)))", false),
	CST_02("02", "Operação Tributável (base de cálculo = valor da operação (alíquota diferenciada))", false),
	CST_03("03", "Operação Tributável (base de cálculo = quantidade vendida (alíquota por unidade de produto))", false),
	CST_04("04", "Operação Tributável (tributação monofásica (alíquota zero))", false),
	CST_05("05", "Operação Tributável por Substituição Tributária", false),
	CST_06("06", "Operação Tributável (alíquota zero)", false),
	CST_07("07", "Operação Isenta da Contribuição.", false),
	CST_08("08", "Operação Sem Incidência da Contribuição.", false),
	CST_09("09", "Operação com Suspensão da Contribuição.", false),

	CST_49("49", "Outras Operações de Saída", true),
	CST_50("50","Operação com Direito a Crédito - Vinculada Exclusivamente a Receita Tributada no Mercado Interno", true),
	CST_51("51","Operação com Direito a Crédito - Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno", true),
	CST_52("52","Operação com Direito a Crédito - Vinculada Exclusivamente a Receita de Exportação", true),
	CST_53("53","Operação com Direito a Crédito - Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno", true),
	CST_54("54","Operação com Direito a Crédito - Vinculada a Receitas Tributadas no Mercado Interno e de Exportação", true),
	CST_55("55","Operação com Direito a Crédito - Vinculada a Receitas Não Tributadas no Mercado Interno e de Exportação", true),
	CST_56("56","Operação com Direito a Crédito - Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno e de Exportação", true),
	CST_60("60","Crédito Presumido - Operação de Aquisição Vinculada Exclusivamente a Receita Tributada no Mercado Interno", true),
	CST_61("61","Crédito Presumido - Operação de Aquisição Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno", true),
	CST_62("62","Crédito Presumido - Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação", true),
	CST_63("63","Crédito Presumido - Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno", true),
	CST_64("64","Crédito Presumido - Operação de Aquisição Vinculada a Receitas Tributadas no Mercado Interno e de Exportação", true),
	CST_65("65","Crédito Presumido - Operação de Aquisição Vinculada a Receitas Não-Tributadas no Mercado Interno e de Exportação", true),
	CST_66("66","Crédito Presumido - Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno e de Exportação", true),
	CST_67("67","Crédito Presumido - Outras Operações", true),
	CST_70("70","Operação de Aquisição sem Direito a Crédito", true),
	CST_71("71","Operação de Aquisição com Isenção", true),
	CST_72("72","Operação de Aquisição com Suspensão", true),
	CST_73("73","Operação de Aquisição a Alíquota Zero", true),
	CST_74("74","Operação de Aquisição sem Incidência da Contribuição", true),
	CST_75("75","Operação de Aquisição por Substituição Tributária", true),
	CST_98("98","Outras Operações de Entrada", true),
	CST_99("99","Outras Operações", true);

	private String codigo;
	private String descricao;
	/**
	 * False exactly for codes 01 through 09 and true for each code from 49 on.
	 */
	private boolean grupoOutros;

	private CstPisCofinsEnum(String codigo,String descricao, boolean grupoOutros) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.grupoOutros = grupoOutros;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Joins code and description with " - ", for example "07 - Operação Isenta da Contribuição.".
	 */
	public String getCodigoDescricao(){
		return codigo + " - "+descricao;
	}

	public boolean isGrupoOutros() {
		return grupoOutros;
	}
	
	/**
	 * Returns true only for 04, 06, 07, 08 and 09; the taxable codes 01, 02, 03 and 05 and every
	 * code from 49 on give false, as does null, since the list holds no null element. A new list
	 * is built on each call.
	 */
	public static boolean isNaoTributado( CstPisCofinsEnum pisCofins) {
		return Arrays.asList(CST_04,CST_06,CST_07,CST_08,CST_09).contains(pisCofins);
	}
	
	/**
	 * Matches codes by exact string equality, so "5" does not find CST_05's "05"; any unmatched or
	 * null code falls back to CST_49 instead of null, so an unknown input gives the same result as
	 * a real 49.
	 */
	public static CstPisCofinsEnum getCstPisCofinsByCodigo(String codigo) {
		for (final CstPisCofinsEnum cst : values()) {
			if (cst.getCodigo().equals(codigo)) {
				return cst;
			}
		}
		return CST_49;
	}
}
