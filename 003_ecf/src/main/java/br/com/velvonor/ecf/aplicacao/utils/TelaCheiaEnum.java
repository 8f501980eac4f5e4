/*
 * Lists screens that can open in full screen, pairing a fully qualified editor class name with the
 * title shown to the user.
 */
package br.com.velvonor.ecf.aplicacao.utils;

public enum TelaCheiaEnum {
	
	AUXILIAR_VENDA("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor","PDV (Ponto de Venda)");	
	
	private String nomeEditor;
	private String nomeTela;
	
	private TelaCheiaEnum(String nomeEditor, String nomeTela) {
		this.nomeEditor=nomeEditor;
		this.nomeTela=nomeTela;
	}

	public String getNomeEditor() {
		return nomeEditor;
	}
		
	public String getNomeTela() {
		return nomeTela;
	}		
}
