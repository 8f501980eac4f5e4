/*
 * Lists, for five NF-e SOAP operations, the national virtual contingency endpoints together with
 * the port name, SOAP action and namespace used to call them. Only the two contingency URL fields
 * carry addresses; the ordinary production and homologation fields are empty strings, and the
 * wrapper class reads only the contingency ones. NFeWebServicesSaoPauloEnum looks these constants
 * up by name during its own initialization, so renaming or removing one breaks that enum.
 * NFeWebServicesVirtualContingenciaNacional maps a service to a constant the same way.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesVirtualContingenciaNacionalEnum implements IWebServices {

    /**
     * The first two arguments are the ordinary URLs, empty for every constant here; the third and
     * fourth are the contingency production and homologation URLs that getUrlSvProducao and
     * getUrlSvHomolocacao return.
     */
    AUTORIZACAO(

        "",
        "",
        "https://www.svc.fazenda.gov.br/NFeAutorizacao4/NFeAutorizacao4.asmx",
        "https://nfe-homologacao.svrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx",
        "NFeAutorizacao4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"
    ),

    CONSULTA_AUTORIZACAO(

        "",
        "",
        "https://www.svc.fazenda.gov.br/NFeRetAutorizacao4/NFeRetAutorizacao4.asmx",
        "https://hom.svc.fazenda.gov.br/NFeRetAutorizacao4/NFeRetAutorizacao4.asmx",
        "NFeRetAutorizacao4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"
    ),

    CONSULTA_CHAVE_ACESSO(

        "",
        "",
        "https://www.svc.fazenda.gov.br/NFeConsultaProtocolo4/NFeConsultaProtocolo4.asmx",
        "https://hom.svc.fazenda.gov.br/NFeConsultaProtocolo4/NFeConsultaProtocolo4.asmx",
        "NFeConsultaProtocolo4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"
    ),

    CONSULTA_STATUS_SERVICO(

        "",
        "",
        "https://www.svc.fazenda.gov.br/NFeStatusServico4/NFeStatusServico4.asmx",
        "https://hom.svc.fazenda.gov.br/NFeStatusServico4/NFeStatusServico4.asmx",
        "NFeStatusServico4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"
    ),

    /**
     * No INUTILIZACAO constant exists in this enum, so a valueOf lookup for that name throws
     * IllegalArgumentException; the São Paulo enum passes empty strings for it rather than looking
     * it up.
     */
    RECEPCAO_EVENTO(

        "",
        "",
        "https://www.svc.fazenda.gov.br/NFeRecepcaoEvento4/NFeRecepcaoEvento4.asmx",
        "https://hom.svc.fazenda.gov.br/NFeRecepcaoEvento4/NFeRecepcaoEvento4.asmx",
        "NFeRecepcaoEvento4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4"
    );

    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;

    
    private NFeWebServicesVirtualContingenciaNacionalEnum(
        String urlProducao,
        String urlHomologacao,
        String urlSvProducao,
        String urlSvHomolocacao,
        String portName,
        String soapAction, 
        String namespace
    ) {
        this.urlProducao = urlProducao;
        this.urlHomologacao = urlHomologacao;
        this.urlSvProducao = urlSvProducao;
        this.urlSvHomolocacao = urlSvHomolocacao;
        this.portName = portName;
        this.soapAction = soapAction;
        this.namespace = namespace;
    }

    @Override
    public String getUrlProducao() {
        return urlProducao;
    }

    @Override
    public String getUrlHomologacao() {
        return urlHomologacao;
    }

    @Override
    public String getUrlSvProducao() {
        return urlSvProducao;
    }

    @Override
    public String getUrlSvHomolocacao() {
        return urlSvHomolocacao;
    }

    @Override
    public String getPortName() {
        return portName;
    }

    @Override
    public String getSoapAction() {
        return soapAction;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    /**
     * The QName holds the port name as its local part with an empty namespace URI; the namespace
     * field is not used here.
     */
    @Override
    public QName getQName() {
        return new QName(getPortName());
    }
}
