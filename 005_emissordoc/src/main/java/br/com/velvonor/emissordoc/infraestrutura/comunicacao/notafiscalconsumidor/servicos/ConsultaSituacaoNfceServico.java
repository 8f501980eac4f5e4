/*
 * Binds the generic NFCeService to the endpoint that NFCeWebServicesFactory resolves for
 * NFCeServicos.CONSULTA_CHAVE_ACESSO under the instance's configuration. Each string getter
 * repeats that factory lookup and reads one property of the returned AbstractNFCeWebService, so
 * port name, URL, SOAP action and namespace all belong to the same service constant.
 * getPortQualifiedName is derived from getPortName rather than from its own lookup.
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

public class ConsultaSituacaoNfceServico<T> extends NFCeService<T> {

    /**
     * Passes the response class and configuration straight to NFCeService; the declared exceptions
     * from the superclass constructor reach the caller unchanged.
     */
    public ConsultaSituacaoNfceServico(Class<T> classeRetorno, final WebServiceManager.EmissorDocumentoConfiguracoes configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        super(classeRetorno, configuracoes);        
    }

    @Override
    protected String getPortName() throws URLWebServiceException {
        // Resolves the web service on every call from the inherited configuracoes and the
        // CONSULTA_CHAVE_ACESSO constant; lookup failures propagate as URLWebServiceException.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.CONSULTA_CHAVE_ACESSO);
        return webservice.getPortName();
    }

    @Override
    protected QName getPortQualifiedName() throws URLWebServiceException {
        // Uses the port name as local part only, without a namespace URI, so getNamespace does not
        // feed into this QName.
        return new QName(getPortName());
    }

    @Override
    protected String getBindUrl() throws URLWebServiceException {
        // Same lookup as getPortName, read for the endpoint URL.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.CONSULTA_CHAVE_ACESSO);
        return webservice.getUrl();
    }

    @Override
    protected String getSOAPAction() throws URLWebServiceException {        
        // Same lookup, read for the SOAP action.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.CONSULTA_CHAVE_ACESSO);
        return webservice.getSOAPAction();
    }

    @Override
    protected String getNamespace() throws URLWebServiceException {
        // Same lookup, read for the namespace.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.CONSULTA_CHAVE_ACESSO);
        return webservice.getNamespace();
    }
    
}
