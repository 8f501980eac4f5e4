/*
 * Gives the XML layout version string for each document kind; NF-e and NFC-e share 4.00, and
 * events use 1.00.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns;

public enum VersaoXMLEnum {
	
	NFE("4.00") , NFCE("4.00"), CTE("3.00"), MDFE("3.00") , 
	EVENTO("1.00") , MODAL_MDFE("3.00");
	
	private String versao;
	
	private VersaoXMLEnum(String versao) {
		this.versao=versao;
	}

	public String getVersao() {
		return versao;
	}



}
