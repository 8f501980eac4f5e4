/*
 * Supplies the SOAP endpoint details for the MDF-e service-status request. Each override asks
 * MDFeWebServicesFactory for the descriptor of STATUS_SERVICO under the inherited configuracoes
 * and returns one of its values: port name, URL, SOAP action or namespace. No descriptor is
 * cached, so each call does a fresh lookup and reflects the configuration at that moment.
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

public class StatusMDFeServico<T> extends MDFeService<T> {

    /**
     * classeRetorno and configuracoes go unchanged to MDFeService; the getters below depend on
     * configuracoes being set there.
     */
    public StatusMDFeServico(Class<T> classeRetorno, MDFeWebServiceManager.MDFeConfig configuracoes) throws IOException, GeneralSecurityException,
            NoCertificateException, URLWebServiceException {
        super(classeRetorno, configuracoes);
    }

    @Override
    protected String getPortName() throws URLWebServiceException {
        // The factory call is repeated in every getter, so one build makes several separate
        // lookups for the same service kind.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(configuracoes,
                MDFeWebServiceManager.MDFeWebService.STATUS_SERVICO);
        return webservice.getPortName();
    }

    @Override
    protected QName getPortQualifiedName() throws URLWebServiceException {
        // The QName has only a local part, with no namespace, and calling this triggers a second
        // factory lookup through getPortName.
        return new QName(getPortName());
    }

    @Override
    protected String getBindUrl() throws URLWebServiceException {
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(configuracoes,
                MDFeWebServiceManager.MDFeWebService.STATUS_SERVICO);
        return webservice.getUrl();
    }

    @Override
    protected String getSOAPAction() throws URLWebServiceException {
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(configuracoes,
                MDFeWebServiceManager.MDFeWebService.STATUS_SERVICO);
        return webservice.getSOAPAction();
    }

    @Override
    protected String getNamespace() throws URLWebServiceException {
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(configuracoes,
                MDFeWebServiceManager.MDFeWebService.STATUS_SERVICO);
        return webservice.getNamespace();
    }

}
