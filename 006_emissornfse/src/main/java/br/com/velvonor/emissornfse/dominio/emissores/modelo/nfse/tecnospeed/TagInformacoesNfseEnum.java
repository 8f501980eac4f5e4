/*
 * Three constants for NFS-e number, series and issue date, each returning a fixed tag through
 * getTag.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed;

public enum TagInformacoesNfseEnum implements ITagTecnoSpeed {

	NUMERO_NFSE("NumeroNfse"), SERIE_NFSE("SerieNfse"), DATA_EMISSAO_NFSE("DataEmissaoNfse");
	
	private String tag;

	private TagInformacoesNfseEnum(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
