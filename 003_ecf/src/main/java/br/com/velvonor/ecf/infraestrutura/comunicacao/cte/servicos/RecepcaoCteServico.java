/*
 * RecepcaoCteServico plugs the RECEPCAO web service into CTeService. Each overridden hook looks up
 * the AbstractCTeWebService for this.configuracoes through CTeWebServicesFactory and returns one
 * of its properties: port name, URL, SOAP action or namespace. The class itself is stateless, and
 * the constructor only forwards the return class and the configuration.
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
 * Envio do CT-e para autorização. O endereço, a ação SOAP e o namespace vêm do web service da UF da empresa logada.
 */
public class RecepcaoCteServico<T> extends CTeService<T> {

    /**
     * Declared exceptions come from CTeService's constructor. The body adds no checks.
     */
    public RecepcaoCteServico(Class<T> classeRetorno, CTeWebServiceManager.CTeConfig configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        super(classeRetorno, configuracoes);
    }

    /**
     * Performed again on every hook call, never stored. Failures reach the caller as
     * URLWebServiceException.
     */
    private AbstractCTeWebService getWebService() throws URLWebServiceException {
        return CTeWebServicesFactory.getAbstractCTeWebService(this.configuracoes, CTeWebServiceManager.CTeWebService.RECEPCAO);
    }

    @Override
    protected String getPortName() throws URLWebServiceException {
        return getWebService().getPortName();
    }

    @Override
    protected QName getPortQualifiedName() throws URLWebServiceException {
        // Uses the port name as the only part of the QName, with no namespace. Going through
        // getPortName repeats the factory lookup.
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
