/*
 * Points the generic MDFeService at the CONSULTA web service. Every getter here reaches
 * MDFeWebServicesFactory, directly or through getPortName, and asks for the AbstractMDFeWebService
 * matching the inherited configuracoes and CONSULTA. It then returns one property of that object.
 * Nothing is stored, so each call repeats the lookup, and a URLWebServiceException from it
 * propagates to the caller.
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
 * Classe responsável pela comunicação com o webservice de consulta de MDFe.
 *
 */
public class ConsultaMDFeServico<T> extends MDFeService<T> {

    /**
     * Only forwards the expected return class and settings to MDFeService, so any of the declared
     * exceptions can only originate in that superclass constructor.
     */
    public ConsultaMDFeServico(Class<T> classeRetorno, MDFeWebServiceManager.MDFeConfig configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        super(classeRetorno, configuracoes);
    }

    /**
     * Port name as reported by the CONSULTA entry for the current configuration.
     */
    @Override
    protected String getPortName() throws URLWebServiceException {
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.CONSULTA);
        return webservice.getPortName();
    }

    /**
     * Builds a QName from the port name alone, so its namespace URI and prefix are empty. Building
     * it triggers a second factory lookup via getPortName.
     */
    @Override
    protected QName getPortQualifiedName() throws URLWebServiceException {
        return new QName(this.getPortName());
    }

    /**
     * Endpoint URL read from a fresh CONSULTA lookup.
     */
    @Override
    protected String getBindUrl() throws URLWebServiceException {
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.CONSULTA);
        return webservice.getUrl();
    }

    /**
     * SOAP action string defined by the CONSULTA entry.
     */
    @Override
    protected String getSOAPAction() throws URLWebServiceException {
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.CONSULTA);
        return webservice.getSOAPAction();
    }

    /**
     * Namespace of the same entry, resolved again rather than cached.
     */
    @Override
    protected String getNamespace() throws URLWebServiceException {
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.CONSULTA);
        return webservice.getNamespace();
    }

}
