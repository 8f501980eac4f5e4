/*
 * Declares the four lookups that a web service description must answer: its address, namespace,
 * port name and SOAP action. Each lookup may fail with URLWebServiceException.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice;

import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;

public abstract class AbstractWebService {

	public abstract String getUrl() throws URLWebServiceException;

	public abstract String getNamespace() throws URLWebServiceException;

	public abstract String getPortName() throws URLWebServiceException;

	public abstract String getSOAPAction() throws URLWebServiceException;

}
