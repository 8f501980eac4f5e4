/*
 * Supplies the connection data for an NF-e operation sent through the national virtual
 * contingency. The constructor picks the NFeWebServicesVirtualContingenciaNacionalEnum constant
 * whose name equals the requested service, the getters read from it, and getUrl chooses by the
 * configured environment.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.NFeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

public class NFeWebServicesVirtualContingenciaNacional extends AbstractNFeWebService {

    protected NFeWebServicesVirtualContingenciaNacionalEnum webservice;

    public NFeWebServicesVirtualContingenciaNacional(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, NFeWebServiceManager.NFeServicos tipoServico) {

        super(configuracoes, tipoServico);
        // Any service whose toString matches no constant here makes this throw
        // IllegalArgumentException, so the object is never built for it.
        this.webservice = NFeWebServicesVirtualContingenciaNacionalEnum.valueOf(tipoServico.toString());
    }

    @Override
    public String getUrl() throws URLWebServiceException {

        // Only PRODUCAO selects the production contingency URL; every other environment value
        // falls through to the homologation one.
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
