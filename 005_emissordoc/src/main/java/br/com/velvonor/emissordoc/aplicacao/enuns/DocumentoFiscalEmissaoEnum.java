/*
 * Names the four kinds of fiscal document this code emits, each holding a short acronym string
 * read through getSigla.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns;

/**Lista de serviços disponíveis**/
public enum DocumentoFiscalEmissaoEnum {
	
	NOTA_FISCAL_CONSUMIDOR("NFC-e"),	
	NOTA_FISCAL("NF-e"),
	CONHECIMENTO_TRASPORTE("CT-e"),
	MANIFESTO_DOCUMENTO_FISCAL("MDF-e");
		
	private String sigla; 
	
	private DocumentoFiscalEmissaoEnum(String sigla) {
		this.sigla=sigla;
	}
	
	public String getSigla() {
		return sigla;
	}
		
}
