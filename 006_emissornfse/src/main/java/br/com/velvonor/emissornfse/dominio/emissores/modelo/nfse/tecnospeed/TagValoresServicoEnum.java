/*
 * Constants for service money fields, rates and discounts, each bound to a fixed tag text through
 * getTag.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed;

public enum TagValoresServicoEnum implements ITagTecnoSpeed {

	/**
	 * VALOR_SERVICO yields the plural ValorServicos, so tags cannot be rebuilt from constant
	 * names.
	 */
	VALOR_SERVICO("ValorServicos"), VALOR_DEDUCOES("ValorDeducoes"), VALOR_PIS("ValorPis"),
	VALOR_COFINS("ValorCofins"), VALOR_INSS("ValorInss"), VALOR_IR("ValorIr"), VALOR_CSLL("ValorCsll"), 
	VALOR_ISS("ValorIss"), VALOR_ISS_RETIDO("ValorIssRetido"), OUTRAS_RETENCOES("OutrasRetencoes"),
	BASE_CALCULO("BaseCalculo"), VALOR_LIQUIDO_NFSE("ValorLiquidoNfse"), VALOR_UNITARIO_SERVICO("ValorUnitarioServico"),
	VALOR_ISS_SERVICO("ValorIssServico"), DESCONTO_INCONDICIONADO("DescontoIncondicionado"), DESCONTO_CONDICIONADO("DescontoCondicionado"),
	/**
	 * Rate tags keep acronyms upper case, as ALIQUOTA_PIS gives AliquotaPIS while VALOR_PIS gives
	 * ValorPis; String.equals treats these casings as different.
	 */
	ALIQUOTA_ISS("AliquotaISS"), ALIQUOTA_SERVICO("AliquotaServico"), ALIQUOTA_PIS("AliquotaPIS"), ALIQUOTA_COFINS("AliquotaCOFINS"),
	ALIQUOTA_INSS("AliquotaINSS"), ALIQUOTA_IR("AliquotaIR"), ALIQUOTA_CSLL("AliquotaCSLL");
	
	private String tag;

	private TagValoresServicoEnum(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
