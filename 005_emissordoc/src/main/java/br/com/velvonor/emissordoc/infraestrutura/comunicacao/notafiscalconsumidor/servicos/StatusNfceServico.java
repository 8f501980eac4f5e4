/*
 * Binds the generic NFCeService to the endpoint that NFCeWebServicesFactory resolves for
 * NFCeServicos.CONSULTA_STATUS_SERVICO under the instance's configuration. Each string getter
 * repeats that factory lookup and reads one property of the returned AbstractNFCeWebService, so
 * port name, URL, SOAP action and namespace come from the same service constant.
 * getPortQualifiedName derives from getPortName without a lookup of its own.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.servicos;

import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeWebServicesFactory;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.AbstractNFCeWebService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.xml.namespace.QName;

public class StatusNfceServico<T> extends NFCeService<T> {

    /**
     * Passes the response class and configuration to NFCeService unchanged; the declared
     * exceptions from the superclass constructor are not caught and reach the caller.
     */
    public StatusNfceServico(Class<T> classeRetorno, final WebServiceManager.EmissorDocumentoConfiguracoes configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        super(classeRetorno, configuracoes);        
    }

    @Override
    protected String getPortName() throws URLWebServiceException {
        // Resolves the web service afresh per call from the inherited configuracoes and the
        // CONSULTA_STATUS_SERVICO constant; lookup failures propagate as URLWebServiceException.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.CONSULTA_STATUS_SERVICO);
        return webservice.getPortName();
    }

    @Override
    protected QName getPortQualifiedName() throws URLWebServiceException {
        // Wraps the port name as a local part with no namespace URI, so getNamespace contributes
        // nothing to this QName.
        return new QName(getPortName());
    }

    @Override
    protected String getBindUrl() throws URLWebServiceException {
        // Same lookup as getPortName, read for the endpoint URL.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.CONSULTA_STATUS_SERVICO);
        return webservice.getUrl();
    }

    @Override
    protected String getSOAPAction() throws URLWebServiceException {        
        // Same lookup, read for the SOAP action.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.CONSULTA_STATUS_SERVICO);
        return webservice.getSOAPAction();
    }

    @Override
    protected String getNamespace() throws URLWebServiceException {
        // Same lookup, read for the namespace.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.CONSULTA_STATUS_SERVICO);
        return webservice.getNamespace();
    }
    
}
