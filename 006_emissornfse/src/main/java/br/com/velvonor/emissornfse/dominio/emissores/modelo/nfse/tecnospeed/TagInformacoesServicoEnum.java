/*
 * Constants for service information fields; getTag returns the text fixed in each constructor
 * call, never one derived from the constant name.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed;

public enum TagInformacoesServicoEnum implements ITagTecnoSpeed {

	QUANTIDADE_SERVICOS("QuantidadeServicos"), ISS_RETIDO("IssRetido"), CODIGO_ITEM_LISTA_SERVICO("CodigoItemListaServico"),
	CODIGO_SUB_ITEM_LISTA_SERVICO("CodigoSubItemListaServico"), CODIGO_CNAE("CodigoCnae"), 
	/**
	 * DESCRIMINACAO_SERVICO yields DiscriminacaoServico; code matching on tag text must use that
	 * spelling, not the constant's.
	 */
	CODIGO_TRIBUTACAO_MUNICIPIO("CodigoTributacaoMunicipio"), DESCRIMINACAO_SERVICO("DiscriminacaoServico"),
	DESCRICAO_RPS("DescricaoRPS"), CODIGO_CIDADE_PRESTACAO("CodigoCidadePrestacao"),
	/**
	 * Acronyms keep the tag's casing: DESCRICAO_RPS gives DescricaoRPS and EXIGIBILIDADE_ISS gives
	 * ExigibilidadeISS.
	 */
	DESCRICAO_CIDADE_PRESTACAO("DescricaoCidadePrestacao"), EXIGIBILIDADE_ISS("ExigibilidadeISS"),
	MUNICIPIO_INCIDENCIA("MunicipioIncidencia"), COMPETENCIA("Competencia"), RESPONSAVEL_RETENCAO("ResponsavelRetencao"),
	TRIBUTAVEL("Tributavel"), CODIGO_PAIS("CodigoPais"), OPERACAO("Operacao");
	
	private String tag;

	private TagInformacoesServicoEnum(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
