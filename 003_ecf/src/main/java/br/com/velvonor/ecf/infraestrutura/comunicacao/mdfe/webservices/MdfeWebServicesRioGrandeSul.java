/*
 * Resolves MDF-e endpoint details from MDFeWebServicesRioGrandeSulEnum. The enum constant is
 * matched to the requested service kind. The URL is then chosen by emission type and environment,
 * while the namespace, port name and SOAP action come straight from that constant.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.webservices;

import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoEmissaoManifestoEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager;

public class MdfeWebServicesRioGrandeSul extends AbstractMDFeWebService {

    protected MDFeWebServicesRioGrandeSulEnum webservice;

    public MdfeWebServicesRioGrandeSul(MDFeWebServiceManager.MDFeConfig configuracoes, MDFeWebServiceManager.MDFeWebService tipoServico) {
        super(configuracoes, tipoServico);
        // Picks the enum constant whose name equals tipoServico.toString(); a service kind with no
        // constant of that name makes valueOf throw IllegalArgumentException here, at
        // construction.
        this.webservice = MDFeWebServicesRioGrandeSulEnum.valueOf(tipoServico.toString());
    }

    @Override
    public String getUrl() throws URLWebServiceException {

        // There are four outcomes. NORMAL with PRODUCAO gives urlProducao, and NORMAL with any
        // other environment gives urlHomologacao. Any other emission type with PRODUCAO gives
        // urlSvProducao, and the remaining case gives urlSvHomolocacao. A null emission type or
        // environment throws NullPointerException at its equals call.
        if (configuracoes.getTipoEmissao().equals(TipoEmissaoManifestoEnum.NORMAL))
            if (configuracoes.getAmbiente().equals(AmbienteManifestoEnum.PRODUCAO))
                return webservice.getUrlProducao();
            else
                return webservice.getUrlHomologacao();
        else
            if (configuracoes.getAmbiente().equals(AmbienteManifestoEnum.PRODUCAO))
                return webservice.getUrlSvProducao();
            else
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
