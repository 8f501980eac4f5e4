/*
 * Lets callers handle constants of every enum below through one getTag call.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed;

public interface ITagTecnoSpeed {

	String getTag();
	
}
