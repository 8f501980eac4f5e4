/*
 * Constants for the RPS identifier fields, each mapped to a fixed tag text.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed;

public enum TagIdentificadorRpsEnum implements ITagTecnoSpeed {

	/**
	 * NUMERO_RPS here yields NumeroRps, unlike the header enum's NumRPS.
	 */
	ID_RPS("IdRps"), NUMERO_RPS("NumeroRps"), SERIE_RPS("SerieRps"),
	TIPO_RPS("TipoRps"), NUM_EMISSOR_RPS("NumEmissorRps");
	
	private String tag;

	private TagIdentificadorRpsEnum(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
