/*
 * Distinguishes natural from legal persons, each mapped to the one-letter code F or J through
 * getSigla.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns;

public enum TipoPessoaDocumentoFiscalEnum {
	
	PESSOA_FISICA("F"),
	PESSOA_JURIDICA("J");
	
	private String sigla; 
	
	private TipoPessoaDocumentoFiscalEnum(String sigla) {
		this.sigla=sigla;
	}
	
	public String getSigla() {
		return sigla;
	}
		
}
