/*
 * ConsultaStatusCte is a CTeService whose hooks all resolve the web service registered as
 * CONSULTA_CHAVE_ACESSO through CTeWebServicesFactory. The class adds no state: classeRetorno and
 * the configuration go straight to CTeService, and each hook reads this.configuracoes at the
 * moment it is called. Port name, URL, SOAP action and namespace therefore all come from one
 * factory lookup per call.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.servicos;

import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServicesFactory;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices.AbstractCTeWebService;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.xml.namespace.QName;

/**
 * Consulta da situação de um CT-e pela chave de acesso. O endereço, a ação SOAP e o namespace vêm do web service da UF da empresa logada.
 */
public class ConsultaStatusCte<T> extends CTeService<T> {

    /**
     * The checked exceptions are declared for the CTeService constructor, and nothing here catches
     * them.
     */
    public ConsultaStatusCte(Class<T> classeRetorno, CTeWebServiceManager.CTeConfig configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        super(classeRetorno, configuracoes);
    }

    /**
     * Looked up on every call rather than cached. A URLWebServiceException from the factory
     * propagates out of whichever hook made the call.
     */
    private AbstractCTeWebService getWebService() throws URLWebServiceException {
        return CTeWebServicesFactory.getAbstractCTeWebService(this.configuracoes, CTeWebServiceManager.CTeWebService.CONSULTA_CHAVE_ACESSO);
    }

    @Override
    protected String getPortName() throws URLWebServiceException {
        return getWebService().getPortName();
    }

    @Override
    protected QName getPortQualifiedName() throws URLWebServiceException {
        // Built from the port name alone, so this QName has no namespace URI. Because it calls
        // getPortName, it triggers another factory lookup.
        return new QName(this.getPortName());
    }

    @Override
    protected String getBindUrl() throws URLWebServiceException {
        return getWebService().getUrl();
    }

    @Override
    protected String getSOAPAction() throws URLWebServiceException {
        return getWebService().getSOAPAction();
    }

    @Override
    protected String getNamespace() throws URLWebServiceException {
        return getWebService().getNamespace();
    }
}
