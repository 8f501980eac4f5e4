/*
 * A contract for endpoint descriptors: each method returns one SOAP endpoint detail, namely URL,
 * namespace, port name or SOAP action, and may throw URLWebServiceException.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.ws;

import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;

public abstract class AbstractWebService {

    public abstract String getUrl() throws URLWebServiceException;

    public abstract String getNamespace() throws URLWebServiceException;

    public abstract String getPortName() throws URLWebServiceException;

    public abstract String getSOAPAction() throws URLWebServiceException;

}
