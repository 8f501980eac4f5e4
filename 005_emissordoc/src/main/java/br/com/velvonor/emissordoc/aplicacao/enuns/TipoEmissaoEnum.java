/*
 * Emission modes: normal, or one of two contingency kinds, SCAN or offline.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns;

public enum TipoEmissaoEnum {

	NORMAL, 
	
	CONTINGENCIA_SCAN, 
	
	CONTINGENCIA_OFFLINE

}
