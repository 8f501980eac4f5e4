/*
 * Gives the endpoint and SOAP parameters of one service operation from a
 * CTeWebServicesVirtualRioGrandeSulEnum constant, which the constructor picks by the operation's
 * name. getUrl checks forma de emissão and ambiente in the inherited configuracoes at call time,
 * so the URL returned can change if that configuration changes. The namespace, port name and SOAP
 * action getters only read the constant.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices;

import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.FormaEmissaoCteEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;

public class CteWebServicesVirtualRioGrandeSul extends AbstractCTeWebService {

    protected CTeWebServicesVirtualRioGrandeSulEnum webservice;

    /**
     * valueOf throws IllegalArgumentException when tipoServico.toString() names no constant of
     * CTeWebServicesVirtualRioGrandeSulEnum.
     */
    public CteWebServicesVirtualRioGrandeSul(final CTeWebServiceManager.CTeConfig configuracoes, final CTeWebServiceManager.CTeWebService tipoServico) {
        super(configuracoes, tipoServico);
        this.webservice = CTeWebServicesVirtualRioGrandeSulEnum.valueOf(tipoServico.toString());
    }

    /**
     * A NORMAL forma leads to getUrlProducao or getUrlHomologacao, and any other forma leads to
     * the Sv getters. PRODUCAO picks the first of each pair. For example, NORMAL outside PRODUCAO
     * returns getUrlHomologacao.
     */
    @Override
    public String getUrl() throws URLWebServiceException {
        if(this.configuracoes.getFormaEmissao().equals(FormaEmissaoCteEnum.NORMAL)){
            if(this.configuracoes.getAmbiente().equals(AmbienteConhecimentoTransporteEnum.PRODUCAO)){
                return webservice.getUrlProducao();
            }
            return webservice.getUrlHomologacao();
        }else {
            if(this.configuracoes.getAmbiente().equals(AmbienteConhecimentoTransporteEnum.PRODUCAO)){
                return webservice.getUrlSvProducao();
            }
            return webservice.getUrlSvHomolocacao();
        }
    }

    @Override
    public String getNamespace() throws URLWebServiceException {
        return this.webservice.getNamespace();
    }

    @Override
    public String getPortName() throws URLWebServiceException {
        return this.webservice.getPortName();
    }

    @Override
    public String getSOAPAction() throws URLWebServiceException {
        return this.webservice.getSoapAction();
    }
}
