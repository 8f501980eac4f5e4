/*
 * Constants for RPS information fields, each paired with the exact tag text returned by getTag.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed;

public enum TagInformacoesRpsEnum implements ITagTecnoSpeed {

	DATA_EMISSAO("DataEmissao"), OUTRAS_INFORMACOES("OutrasInformacoes"), OPTANTE_SIMPLES_NACIONAL("OptanteSimplesNacional"),
	INCENTIVADOR_CULTURAL("IncentivadorCultural"), INCENTIVO_FISCAL("IncentivoFiscal"),
	/**
	 * CODIGO_CIDADE_PRESTADOR yields CodigoCidadePrestador, the same text as
	 * TagPrestadorEnum.CODIGO_CIDADE, so the tag string alone cannot tell which enum it came from.
	 */
	TIPO_TRIBUTACAO("TipoTributacao"), CODIGO_CIDADE_PRESTADOR("CodigoCidadePrestador"),
	NATUREZA_TRIBUTACAO("NaturezaTributacao"), REGIME_ESPECIAL_TRIBUTACAO("RegimeEspecialTributacao"),
	/**
	 * MOTIVO_CANCELAMENTO shortens to MotCancelamento, so the tag cannot be built from the
	 * constant name.
	 */
	SITUACAO_NOTA("SituacaoNota"), MOTIVO_CANCELAMENTO("MotCancelamento");
	
	private String tag;

	private TagInformacoesRpsEnum(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
