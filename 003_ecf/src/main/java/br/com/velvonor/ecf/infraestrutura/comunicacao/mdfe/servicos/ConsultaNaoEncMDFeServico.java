/*
 * Binds the generic MDFeService to the CONSULTA_NAO_ENCERRADOS web service. The overrides answer
 * by resolving, on every call, the AbstractMDFeWebService that MDFeWebServicesFactory returns for
 * the inherited configuracoes and that enum entry. The result is never kept, so changing the
 * service entry means editing all four factory calls alike. getPortQualifiedName has no lookup of
 * its own and reuses getPortName.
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
public class ConsultaNaoEncMDFeServico<T> extends MDFeService<T> {

    /**
     * Does nothing beyond handing the return class and configuration to MDFeService.
     */
    public ConsultaNaoEncMDFeServico(Class<T> classeRetorno, MDFeWebServiceManager.MDFeConfig configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        super(classeRetorno, configuracoes);
    }

    /**
     * Reads the port name from the resolved web service. getPortQualifiedName depends on this
     * value.
     */
    @Override
    protected String getPortName() throws URLWebServiceException {
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.CONSULTA_NAO_ENCERRADOS);
        return webservice.getPortName();
    }

    /**
     * QName with a local part only: new QName(name) leaves the namespace URI and prefix empty. For
     * a port name P, the result is the unqualified name P.
     */
    @Override
    protected QName getPortQualifiedName() throws URLWebServiceException {
        return new QName(this.getPortName());
    }

    /**
     * URL returned for the CONSULTA_NAO_ENCERRADOS entry under the current configuration.
     */
    @Override
    protected String getBindUrl() throws URLWebServiceException {
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.CONSULTA_NAO_ENCERRADOS);
        return webservice.getUrl();
    }

    /**
     * SOAP action taken from that same entry. A failing lookup surfaces here as
     * URLWebServiceException.
     */
    @Override
    protected String getSOAPAction() throws URLWebServiceException {
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.CONSULTA_NAO_ENCERRADOS);
        return webservice.getSOAPAction();
    }

    /**
     * Namespace string of the entry, looked up afresh on each call.
     */
    @Override
    protected String getNamespace() throws URLWebServiceException {
        AbstractMDFeWebService webservice = MDFeWebServicesFactory.getAbstractMDFeWebService(this.configuracoes, MDFeWebServiceManager.MDFeWebService.CONSULTA_NAO_ENCERRADOS);
        return webservice.getNamespace();
    }
}
