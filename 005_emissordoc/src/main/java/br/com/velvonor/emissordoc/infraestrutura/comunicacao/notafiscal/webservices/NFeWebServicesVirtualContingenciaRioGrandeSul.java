/*
 * Supplies the connection data for an NF-e operation sent through the Rio Grande do Sul virtual
 * contingency. The constructor resolves the service to the
 * NFeWebServicesVirtualContingenciaRioGrandeSulEnum constant of the same name, and getUrl,
 * getNamespace, getPortName and getSOAPAction read from that constant.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.NFeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

public class NFeWebServicesVirtualContingenciaRioGrandeSul extends AbstractNFeWebService {

    protected NFeWebServicesVirtualContingenciaRioGrandeSulEnum webservice;

    public NFeWebServicesVirtualContingenciaRioGrandeSul(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, NFeWebServiceManager.NFeServicos tipoServico) {

        super(configuracoes, tipoServico);
        // Requires the service's toString to equal a constant name; otherwise valueOf throws
        // IllegalArgumentException and construction fails.
        this.webservice = NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf(tipoServico.toString());
    }

    @Override
    public String getUrl() throws URLWebServiceException {

        // A null environment would throw NullPointerException here; any non-production value
        // yields the homologation URL.
        if(configuracoes.getAmbiente().equals(AmbienteEnum.PRODUCAO)) {

            return webservice.getUrlSvProducao();
        }

        return webservice.getUrlSvHomolocacao();
    }

    @Override
    public String getNamespace() throws URLWebServiceException {
    
        return webservice.getNamespace();
    }

    @Override
    public String getPortName() throws URLWebServiceException {

        return webservice.getPortName();
    }

    @Override
    public String getSOAPAction() throws URLWebServiceException {
        
        return webservice.getSoapAction();
    }
}
