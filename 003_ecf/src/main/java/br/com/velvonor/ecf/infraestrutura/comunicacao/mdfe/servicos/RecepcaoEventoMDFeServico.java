/*
 * Specialises MDFeService for the EVENTO_MDFE web service. Four getters share one pattern: they
 * fetch an AbstractMDFeWebService from MDFeWebServicesFactory using the configuracoes inherited
 * from MDFeService plus EVENTO_MDFE, and return a single attribute of it. getPortQualifiedName
 * wraps the port name in a QName. The class declares no fields, so any state lives in the base
 * class.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.servicos;

import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServicesFactory;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.webservices.AbstractMDFeWebService;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.xml.namespace.QName;

/**
 * Classe responsável pela comunicação com o webservice de envio de eventos.
 *
 */
public class RecepcaoEventoMDFeServico<T> extends MDFeService<T> {

    /**
     * Passes the return class and settings straight to MDFeService and adds no setup of its own.
     */
    public RecepcaoEventoMDFeServico(Class<T> classeRetorno, MDFeWebServiceManager.MDFeConfig configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        super(classeRetorno, configuracoes);
    }

    @Override
    protected String getPortName() throws URLWebServiceException {
        // Port name for the EVENTO_MDFE entry. Changing the enum constant here without the other
        // three calls would mix endpoint data from different services.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.EVENTO_MDFE);
        return webservice.getPortName();
    }

    @Override
    protected QName getPortQualifiedName() throws URLWebServiceException {
        // Unqualified QName built from getPortName, which costs one more factory lookup.
        return new QName(this.getPortName());
    }

    @Override
    protected String getBindUrl() throws URLWebServiceException {
        // URL of the EVENTO_MDFE entry for the current settings.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.EVENTO_MDFE);
        return webservice.getUrl();
    }

    @Override
    protected String getSOAPAction() throws URLWebServiceException {
        // SOAP action supplied by the same resolved web service.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.EVENTO_MDFE);
        return webservice.getSOAPAction();
    }

    @Override
    protected String getNamespace() throws URLWebServiceException {
        // Namespace of the EVENTO_MDFE entry, recomputed on every call.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.EVENTO_MDFE);
        return webservice.getNamespace();
    }
}
