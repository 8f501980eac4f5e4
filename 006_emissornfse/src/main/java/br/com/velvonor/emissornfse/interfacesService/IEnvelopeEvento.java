/*
 * Declares one method that supplies a tag name as a String.
 */
package br.com.velvonor.emissornfse.interfacesService;

public interface IEnvelopeEvento {


	public String getTagName();
}
