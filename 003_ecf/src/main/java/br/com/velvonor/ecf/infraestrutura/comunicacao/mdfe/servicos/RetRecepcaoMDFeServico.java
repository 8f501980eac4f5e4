/*
 * Configures MDFeService for the RETORNO_RECEPCAO web service. The port name, URL, SOAP action and
 * namespace all come from the AbstractMDFeWebService that MDFeWebServicesFactory resolves for the
 * inherited configuracoes and RETORNO_RECEPCAO. Every getter repeats that resolution instead of
 * keeping it, and getPortQualifiedName reaches it through getPortName. A URLWebServiceException
 * raised by the lookup passes to the caller unchanged.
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
 * Classe responsável pela comunicação com o webservice de retorno de recfepção de MDFe
 *
 */
public class RetRecepcaoMDFeServico<T> extends MDFeService<T> {

    /**
     * Adds nothing to construction; the return class and settings go directly to MDFeService.
     */
    public RetRecepcaoMDFeServico(Class<T> classeRetorno, MDFeWebServiceManager.MDFeConfig configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        super(classeRetorno, configuracoes);
    }

    @Override
    protected String getPortName() throws URLWebServiceException {
        // Port name of the RETORNO_RECEPCAO entry, also used to build the qualified port name.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.RETORNO_RECEPCAO);
        return webservice.getPortName();
    }

    @Override
    protected QName getPortQualifiedName() throws URLWebServiceException {
        // Qualified name with the port name as local part and no namespace, built via a second
        // lookup.
        return new QName(this.getPortName());
    }

    @Override
    protected String getBindUrl() throws URLWebServiceException {
        // URL for RETORNO_RECEPCAO resolved from the current configuracoes.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.RETORNO_RECEPCAO);
        return webservice.getUrl();
    }

    @Override
    protected String getSOAPAction() throws URLWebServiceException {
        // SOAP action of the same entry.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.RETORNO_RECEPCAO);
        return webservice.getSOAPAction();
    }

    @Override
    protected String getNamespace() throws URLWebServiceException {
        // Namespace of the RETORNO_RECEPCAO entry, looked up again on each call.
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.RETORNO_RECEPCAO);
        return webservice.getNamespace();
    }
}
