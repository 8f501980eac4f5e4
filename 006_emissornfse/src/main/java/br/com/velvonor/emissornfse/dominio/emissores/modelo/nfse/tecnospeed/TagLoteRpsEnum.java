/*
 * Constants for batch-level fields such as sender data, totals and period bounds, each mapped to a
 * fixed tag text.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed;

public enum TagLoteRpsEnum implements ITagTecnoSpeed {

	ID_LOTE("IdLote"), NUMERO_LOTE("NumeroLote"), CPF_CNPJ_REMETENTE("CpfCnpjRemetente"),
	INSCRICAO_MUNICIPAL_REMETENTE("InscricaoMunicipalRemetente"), RAZAO_SOCIAL_REMETENTE("RazaoSocialRemetente"),
	CODIGO_CIDADE_REMETENTE("CodigoCidadeRemetente"), QUANTIDADE_RPS("QuantidadeRps"), TRANSACAO("Transacao"),
	DATA_INICIO("DataInicio"), DATA_FIM("DataFim"), VERSAO("Versao"), METODO_ENVIO("MetodoEnvio"),
	/**
	 * VALOR_TOTAL_DEVOLUCOES yields ValorTotalDeducoes, so lookups by tag text must use the
	 * returned string rather than the constant name.
	 */
	VALOR_TOTAL_SERVICOS("ValorTotalServicos"), VALOR_TOTAL_DEVOLUCOES("ValorTotalDeducoes"),
	VALOR_TOTAL_BASE_CALCULO("ValorTotalBaseCalculo");
	
	private String tag;

	private TagLoteRpsEnum(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
