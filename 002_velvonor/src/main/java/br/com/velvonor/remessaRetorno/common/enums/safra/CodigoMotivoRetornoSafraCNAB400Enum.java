/*
 * Maps the reason codes that Safra CNAB400 return files carry to descriptive text and to the
 * movement code they belong under. Each constant holds a parent movement, a zero-padded
 * three-character code and a description. The boleto situation is not stored per reason: it is
 * always read from the parent movement. Callers turn a raw code from the file into a constant with
 * findByCodigo and then ask that constant for its description or situation.
 */
package br.com.velvonor.remessaRetorno.common.enums.safra;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

/**
 * Implementing the shared return-movement interface lets a reason be handled wherever a movement
 * code is expected. It answers getCodigo, getDescricao and getSituacaoBoleto itself.
 */
public enum CodigoMotivoRetornoSafraCNAB400Enum implements CodigoMovimentacaoRetornoEnum {
	
	/**
	 * Every constant listed here passes ENTRADA_REJEITADA as its parent, so each one reports the
	 * same boleto situation. The constant name repeats the code string, which keeps the two easy
	 * to match when adding entries.
	 */
	MOTIVO_ENTRADA_REJEITADA_001(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "001", "MOEDA INVÁLIDA"),
	MOTIVO_ENTRADA_REJEITADA_002(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "002", "MOEDA INVÁLIDA PARA CARTEIRA"),
	
	
	
	/**
	 * The numbering has gaps, for example 003 to 006 and 018. A code missing from this list is not
	 * an error here; findByCodigo simply returns null for it.
	 */
	MOTIVO_ENTRADA_REJEITADA_007(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "007", "CEP NÃO CORRESPONDE UF"),
	MOTIVO_ENTRADA_REJEITADA_008(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "008", "VALOR JUROS AO DIA MAIOR QUE 5% DO VALOR DO TÍTULO"),
	MOTIVO_ENTRADA_REJEITADA_009(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "009", "USO EXCLUSIVO NÃO NUMÉRICO PARA COBRANCA EXPRESS"),
	MOTIVO_ENTRADA_REJEITADA_010(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "010", "IMPOSSIBILIDADE DE REGISTRO - CONTATE O SEU GERENTE"),
	MOTIVO_ENTRADA_REJEITADA_011(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "011", "NOSSO NÚMERO FORA DA FAIXA"),
	MOTIVO_ENTRADA_REJEITADA_012(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "012", "CEP DE CIDADE INEXISTENTE"),
	MOTIVO_ENTRADA_REJEITADA_013(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "013", "CEP FORA DE FAIXA DA CIDADE"),
	MOTIVO_ENTRADA_REJEITADA_014(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "014", "UF INVÁLIDO PARA CEP DA CIDADE"),
	MOTIVO_ENTRADA_REJEITADA_015(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "015", "CEP ZERADO"),
	MOTIVO_ENTRADA_REJEITADA_016(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "016", "CEP NÃO CONSTA NA TABELA SAFRA"),
	MOTIVO_ENTRADA_REJEITADA_017(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "017", "CEP NÃO CONSTA TABELA BANCO CORRESPONDENTE"),
	MOTIVO_ENTRADA_REJEITADA_019(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "019", "PROTESTO IMPRATICÁVEL"),
	MOTIVO_ENTRADA_REJEITADA_020(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "020", "PRIMEIRA INSTRUÇÃO DE COBRANÇA INVALIDA"),
	MOTIVO_ENTRADA_REJEITADA_021(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "021", "SEGUNDA INSTRUÇÃO DE COBRANÇA INVÁLIDA"),
	MOTIVO_ENTRADA_REJEITADA_023(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "023", "TERCEIRA INSTRUÇÃO DE COBRANÇA INVÁLIDA"),
	MOTIVO_ENTRADA_REJEITADA_026(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "026", "CÓDIGO DE OPERAÇÃO/OCORRÊNCIA INVÁLIDO"),
	MOTIVO_ENTRADA_REJEITADA_027(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "027", "OPERAÇÃO INVÁLIDA PARA O CLIENTE"),
	MOTIVO_ENTRADA_REJEITADA_028(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "028", "NOSSO NÚMERO NÃO NUMÉRICO OU ZERADO"),
	MOTIVO_ENTRADA_REJEITADA_029(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "029", "NOSSO NÚMERO COM DÍGITO DE CONTROLE ERRADO/INCONSISTENTE"),
	MOTIVO_ENTRADA_REJEITADA_030(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "030", "VALOR DO ABATIMENTO NÃO NUMÉRICO OU ZERADO"),
	MOTIVO_ENTRADA_REJEITADA_031(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "031", "SEU NÚMERO EM BRANCO"),
	MOTIVO_ENTRADA_REJEITADA_032(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "032", "CÓDIGO DA CARTEIRA INVÁLIDO"),
	MOTIVO_ENTRADA_REJEITADA_036(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "036", "DATA DE EMISSÃO INVÁLIDA"),
	MOTIVO_ENTRADA_REJEITADA_037(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "037", "DATA DE VENCIMENTO INVÁLIDA"),
	MOTIVO_ENTRADA_REJEITADA_038(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "038", "DEPOSITÁRIA INVÁLIDA"),
	MOTIVO_ENTRADA_REJEITADA_039(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "039", "DEPOSITÁRIA INVÁLIDA PARA O CLIENTE"),
	MOTIVO_ENTRADA_REJEITADA_040(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "040", "DEPOSITÁRIA NÃO CADASTRADA NO BANCO"),
	MOTIVO_ENTRADA_REJEITADA_041(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "041", "CÓDIGO DE ACEITE INVÁLIDO"),
	MOTIVO_ENTRADA_REJEITADA_042(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "042", "ESPÉCIE DE TÍTULO INVÁLIDO"),
	MOTIVO_ENTRADA_REJEITADA_043(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "043", "INSTRUÇÃO DE COBRANÇA INVÁLIDA"),
	MOTIVO_ENTRADA_REJEITADA_044(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "044", "VALOR DO TÍTULO NÃO NUMÉRICO OU ZERADO"),
	MOTIVO_ENTRADA_REJEITADA_046(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "046", "VALOR DE JUROS NÃO NUMÉRICO OU ZERADO"),
	/**
	 * Some descriptions, like this one, end with a space. getDescricao returns the text exactly as
	 * written here.
	 */
	MOTIVO_ENTRADA_REJEITADA_047(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "047", "DATA LIMITE PARA DESCONTO INVÁLIDA "),
	MOTIVO_ENTRADA_REJEITADA_048(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "048", "VALOR DO DESCONTO INVÁLIDO "),
	MOTIVO_ENTRADA_REJEITADA_049(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "049", "VALOR IOF. NÃO NUMÉRICO OU ZERADO (SEGUROS)"),
	MOTIVO_ENTRADA_REJEITADA_051(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "051", "CÓDIGO DE INSCRIÇÃO DO SACADO INVÁLIDO "),
	MOTIVO_ENTRADA_REJEITADA_053(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "053", "NÚMERO DE INSCRIÇÃO DO SACADO NÃO NÚMERICO OU DÍGITO ERRADO "),
	MOTIVO_ENTRADA_REJEITADA_054(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "054", "NOME DO SACADO EM BRANCO "),
	MOTIVO_ENTRADA_REJEITADA_055(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "055", "ENDEREÇO DO SACADO EM BRANCO"),
	MOTIVO_ENTRADA_REJEITADA_056(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "056", "CLIENTE NÃO CADASTRADO"),
	MOTIVO_ENTRADA_REJEITADA_058(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "058", "PROCESSO DE CARTÓRIO INVÁLIDO"),
	MOTIVO_ENTRADA_REJEITADA_059(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "059", "ESTADO DO SACADO INVÁLIDO"),
	MOTIVO_ENTRADA_REJEITADA_060(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "060", "CEP/ENDEREÇO DIVERGEM DO CORREIO"),
	MOTIVO_ENTRADA_REJEITADA_062(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "062", "OPERAÇÃO INVÁLIDA PARA A CARTEIRA"),
	MOTIVO_ENTRADA_REJEITADA_064(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "064", "TÍTULO INEXISTENTE (TFC)"),
	MOTIVO_ENTRADA_REJEITADA_065(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "065", "OPERAÇÃO / TITULO JÁ EXISTENTE"),
	MOTIVO_ENTRADA_REJEITADA_066(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "066", "TÍTULO JÁ EXISTE (TFC)"),
	MOTIVO_ENTRADA_REJEITADA_067(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "067", "DATA DE VENCIMENTO INVÁLIDA PARA PROTESTO"),
	MOTIVO_ENTRADA_REJEITADA_068(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "068", "CEP DO SACADO NÃO CONSTA NA TABELA"),
	MOTIVO_ENTRADA_REJEITADA_069(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "069", "PRAÇA NÃO ATENDIDA PELO SERVIÇO CARTÓRIO "),
	MOTIVO_ENTRADA_REJEITADA_070(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "070", "AGÊNCIA INVÁLIDA"),
	MOTIVO_ENTRADA_REJEITADA_072(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "072", "TÍTULO JÁ EXISTE (COB)"),
	MOTIVO_ENTRADA_REJEITADA_074(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "074", "TÍTULO FORA DE SEQÜÊNCIA"),
	MOTIVO_ENTRADA_REJEITADA_078(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "078", "TÍTULO INEXISTENTE (COB)"),
	MOTIVO_ENTRADA_REJEITADA_080(CodigoMovimentacaoRetornoSafraCNAB400Enum.ENTRADA_REJEITADA, "080", "TÍTULO JÁ BAIXADO");
	
	/**
	 * This is the movement the reason refines. getSituacaoBoleto delegates to it, so changing a
	 * constant's parent also changes the situation it reports.
	 */
	private CodigoMovimentacaoRetornoSafraCNAB400Enum codigoPai;
	/**
	 * Always three digits with leading zeros. Lookups compare with exact string equality, so a
	 * caller holding "7" must pad it to "007" before calling findByCodigo.
	 */
	private String codigo;
	private String descricao;

	private CodigoMotivoRetornoSafraCNAB400Enum(CodigoMovimentacaoRetornoSafraCNAB400Enum codigoPai, String codigo, String descricao) {
		this.codigoPai = codigoPai;
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@Override
	public String getCodigo() {
		return codigo;
	}

	/**
	 * This exposes the parent as the Safra-specific type rather than the interface, so callers can
	 * compare it against CodigoMovimentacaoRetornoSafraCNAB400Enum constants directly.
	 */
	public CodigoMovimentacaoRetornoSafraCNAB400Enum getCodigoPai() {
		return codigoPai;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	@Override
	public SituacaoBoletoEnum getSituacaoBoleto() {
		// There is no per-reason override. For every constant shown, the result equals
		// ENTRADA_REJEITADA's situation.
		return codigoPai.getSituacaoBoleto();
	}

	/**
	 * This scans values() in declaration order and returns the first constant whose code string
	 * equals the argument. Because each code is unique, at most one can match. A null or unknown
	 * argument falls through to the null return, since String.equals(null) is false. The scan is
	 * linear, about fifty comparisons at most, with no cached map.
	 */
	public static CodigoMotivoRetornoSafraCNAB400Enum findByCodigo(String codigo) {
		for (CodigoMotivoRetornoSafraCNAB400Enum codigoEnum : CodigoMotivoRetornoSafraCNAB400Enum.values()) {
			// The comparison runs as constant-code.equals(argument). A null argument therefore
			// cannot throw here.
			if( codigoEnum.getCodigo().equals(codigo) ) {
				return codigoEnum;
			}
		}
		// Callers must null-check the result before calling getDescricao or getSituacaoBoleto on
		// it.
		return null;
	}

}
