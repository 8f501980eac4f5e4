/*
 * Adapts MDFeService to the RECEPCAO web service. Each endpoint property the base class asks for
 * is produced by resolving, through MDFeWebServicesFactory, the AbstractMDFeWebService for the
 * inherited configuracoes and RECEPCAO, then reading one value from it. Results are not cached, so
 * repeated calls query the factory again. Lookup failures propagate as URLWebServiceException.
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
 * Classe responsável pela comunicação com o webservice de envio de MDFe.
 *
 */
public class RecepcaoMDFeServico<T> extends MDFeService<T> {

    /**
     * Delegates entirely to the MDFeService constructor with the return class and configuration.
     */
    public RecepcaoMDFeServico(Class<T> classeRetorno, MDFeWebServiceManager.MDFeConfig configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        super(classeRetorno, configuracoes);
    }

    @Override
    protected String getPortName() throws URLWebServiceException {
        // Port name from the RECEPCAO entry. It also feeds getPortQualifiedName.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.RECEPCAO);
        return webservice.getPortName();
    }

    @Override
    protected QName getPortQualifiedName() throws URLWebServiceException {
        // new QName(localPart) gives a name with empty namespace URI and prefix, so only the port
        // name identifies the port.
        return new QName(this.getPortName());
    }

    @Override
    protected String getBindUrl() throws URLWebServiceException {
        // Endpoint URL for RECEPCAO under the current configuracoes.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.RECEPCAO);
        return webservice.getUrl();
    }

    @Override
    protected String getSOAPAction() throws URLWebServiceException {
        // SOAP action of the RECEPCAO entry.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.RECEPCAO);
        return webservice.getSOAPAction();
    }

    @Override
    protected String getNamespace() throws URLWebServiceException {
        // Namespace of the RECEPCAO entry, fetched with its own factory call.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.RECEPCAO);
        return webservice.getNamespace();
    }
}
