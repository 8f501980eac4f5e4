/*
 * Binds the generic NFCeService to the endpoint that NFCeWebServicesFactory resolves for
 * NFCeServicos.AUTORIZACAO under the instance's configuration. Each string getter repeats the same
 * factory lookup and reads one property of the returned AbstractNFCeWebService, so port name, URL,
 * SOAP action and namespace all come from the same service constant. getPortQualifiedName builds
 * on getPortName instead of calling the factory itself.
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

/**
 * Serviço responsável por chamar o web service de Autorização do NFC-e na sefaz
 */
public class AutorizacaoNfceServico<T> extends NFCeService<T> {

    /**
     * Adds no handling of its own, so any of the declared exceptions raised by the superclass
     * constructor, such as NoCertificateException, reaches the caller at construction time.
     */
    public AutorizacaoNfceServico(Class<T> classeRetorno, final WebServiceManager.EmissorDocumentoConfiguracoes configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        super(classeRetorno, configuracoes);        
    }

    @Override
    protected String getPortName() throws URLWebServiceException {
        // Resolves the web service anew on every call from the inherited configuracoes and the
        // AUTORIZACAO constant; a failed lookup leaves as URLWebServiceException.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.AUTORIZACAO);
        return webservice.getPortName();
    }

    @Override
    protected QName getPortQualifiedName() throws URLWebServiceException {
        // The QName carries the port name only as its local part, with no namespace URI, so the
        // value from getNamespace is not part of it.
        return new QName(getPortName());
    }

    @Override
    protected String getBindUrl() throws URLWebServiceException {
        // Same lookup as getPortName, read here for the endpoint URL.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.AUTORIZACAO);
        return webservice.getUrl();
    }

    @Override
    protected String getSOAPAction() throws URLWebServiceException {        
        // Same lookup, read for the SOAP action.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.AUTORIZACAO);
        return webservice.getSOAPAction();
    }

    @Override
    protected String getNamespace() throws URLWebServiceException {
        // Same lookup, read for the namespace.
        AbstractNFCeWebService webservice = NFCeWebServicesFactory.getAbstractNFCeWebService(configuracoes, NFCeWebServiceManager.NFCeServicos.AUTORIZACAO);
        return webservice.getNamespace();
    }
    
}
