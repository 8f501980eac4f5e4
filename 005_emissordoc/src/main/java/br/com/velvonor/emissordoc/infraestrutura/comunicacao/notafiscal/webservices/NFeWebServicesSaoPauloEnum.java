/*
 * Holds, for each of six NF-e SOAP operations, the endpoint data needed to call São Paulo:
 * production and homologation URLs, a pair of contingency URLs, the SOAP 1.2 port name, the SOAP
 * action and the WSDL namespace. Five constants copy their contingency URLs from the matching
 * constant of NFeWebServicesVirtualContingenciaNacionalEnum while this enum is initialized. Those
 * lookups run once and go by constant name, so both enums must keep the same names. Callers read
 * the data through the IWebServices getters, which return the stored values unchanged.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesSaoPauloEnum implements IWebServices {

    /**
     * valueOf takes the constant name as a string. If AUTORIZACAO is renamed in the national enum
     * without updating this literal, valueOf throws IllegalArgumentException during class
     * initialization, and the first use of this enum surfaces it as ExceptionInInitializerError.
     */
    AUTORIZACAO(

        "https://nfe.fazenda.sp.gov.br/ws/nfeautorizacao4.asmx",
        "https://homologacao.nfe.fazenda.sp.gov.br/ws/nfeautorizacao4.asmx",
        NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("AUTORIZACAO").getUrlSvProducao(),
        NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("AUTORIZACAO").getUrlSvHomolocacao(),
        "NFeAutorizacao4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"
    ),

    CONSULTA_AUTORIZACAO(

        "https://nfe.fazenda.sp.gov.br/ws/nferetautorizacao4.asmx",
        "https://homologacao.nfe.fazenda.sp.gov.br/ws/nferetautorizacao4.asmx",
        NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvProducao(),
        NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvHomolocacao(),
        "NFeRetAutorizacao4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"
    ),

    CONSULTA_CHAVE_ACESSO(

        "https://nfe.fazenda.sp.gov.br/ws/nfeconsultaprotocolo4.asmx",
        "https://homologacao.nfe.fazenda.sp.gov.br/ws/nfeconsultaprotocolo4.asmx",
        NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvProducao(),
        NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvHomolocacao(),
        "NFeConsultaProtocolo4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"    
    ),

    CONSULTA_STATUS_SERVICO(

        "https://nfe.fazenda.sp.gov.br/ws/nfestatusservico4.asmx",
        "https://homologacao.nfe.fazenda.sp.gov.br/ws/nfestatusservico4.asmx",
        NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvProducao(),
        NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvHomolocacao(),
        "NFeStatusServico4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"
    ),

    /**
     * The national contingency enum has no INUTILIZACAO constant, so a valueOf lookup like the
     * other constants use would fail at class initialization; empty strings are passed for both
     * contingency URLs instead.
     */
    INUTILIZACAO(

        "https://nfe.fazenda.sp.gov.br/ws/nfeinutilizacao4.asmx",
        "https://homologacao.nfe.fazenda.sp.gov.br/ws/nfeinutilizacao4.asmx",
        "",
        "",
        "NFeInutilizacao4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"
    ),

    RECEPCAO_EVENTO(

        "https://nfe.fazenda.sp.gov.br/ws/nferecepcaoevento4.asmx",
        "https://homologacao.nfe.fazenda.sp.gov.br/ws/nferecepcaoevento4.asmx",
        NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("RECEPCAO_EVENTO").getUrlSvProducao(),
        NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("RECEPCAO_EVENTO").getUrlSvHomolocacao(),
        "NFeRecepcaoEvento4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4"
    );

    /**
     * Fields are assigned only in the constructor and have no setters, so each constant's values
     * stay fixed after initialization.
     */
    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;

    
    /**
     * Stores the seven strings in the order given. Every parameter is a String, so swapping two
     * arguments in a constant declaration compiles without error and silently returns the wrong
     * value from a getter.
     */
    private NFeWebServicesSaoPauloEnum(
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
     * Builds the QName from the port name alone, so its namespace URI is empty and the namespace
     * field plays no part; a new instance is created on each call.
     */
    @Override
    public QName getQName() {
        return new QName(getPortName());
    }}
