/*
 * Constants naming header entries; each carries a fixed text, set once by the constructor and
 * returned by getTag.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed;

public enum TagHeaderArquivoEnum implements ITagTecnoSpeed {

	/**
	 * Tag text keeps its own casing, so FORMATO yields lowercase formato while GRUPO yields Grupo;
	 * String.equals comparisons are case-sensitive.
	 */
	FORMATO("formato"), PADRAO("padrao"), GRUPO("Grupo"), CNPJ("CNPJ"),
	NOME_CIDADE("NomeCidade"), ARQUIVO("Arquivo"), HANDLE("Handle"), NUMERO_RPS("NumRPS"),
	SERIE_RPS("SerieRPS"), TIPO_RPS("TipoRPS"), FILTRO("Filtro"), CAMPOS("Campos"), URL("Url"),
	CODIGO_CANCELAMENTO("CodigoCancelamento");

	private String tag;

	private TagHeaderArquivoEnum(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
