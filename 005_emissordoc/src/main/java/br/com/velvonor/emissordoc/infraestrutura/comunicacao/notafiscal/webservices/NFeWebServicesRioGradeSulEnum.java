/*
 * Describes the endpoint set of one group of .asmx web services, one constant per SOAP operation:
 * production and homologation URLs, two contingency URLs, port name, SOAP action and WSDL
 * namespace. Unlike the two sibling enums, this one copies its contingency URLs from
 * NFeWebServicesVirtualContingenciaNacionalEnum. Each constant looks up its own name there when
 * this enum is initialized. Callers read everything through the IWebServices getters, and getQName
 * is the only member that computes a value, by wrapping the port name.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesRioGradeSulEnum implements IWebServices {

    /**
     * The contingency URLs come from valueOf with the constant's own name as a string. A rename on
     * either side is not caught by the compiler: it throws IllegalArgumentException during class
     * initialization, and after that the whole enum is unusable.
     */
    AUTORIZACAO("https://nfe.sefazrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx",
            "https://nfe-homologacao.sefazrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx",
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("AUTORIZACAO").getUrlSvHomolocacao(),
            "NFeAutorizacao4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),

    CONSULTA_AUTORIZACAO("https://nfe.sefazrs.rs.gov.br/ws/NfeRetAutorizacao/NFeRetAutorizacao4.asmx",
            "https://nfe-homologacao.sefazrs.rs.gov.br/ws/NfeRetAutorizacao/NFeRetAutorizacao4.asmx",
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvHomolocacao(),
            "NFeRetAutorizacao4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),

    /**
     * Here the URL path names a different service from the one in the port, action and namespace
     * strings. Endpoint paths and SOAP names are therefore not derived from each other and must be
     * edited separately.
     */
    CONSULTA_CHAVE_ACESSO("https://nfe.sefazrs.rs.gov.br/ws/NfeConsulta/NfeConsulta4.asmx",
                          "https://nfe-homologacao.sefazrs.rs.gov.br/ws/NfeConsulta/NfeConsulta4.asmx",
                          NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvProducao(),
                          NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvHomolocacao(),
                          "NFeConsultaProtocolo4Soap12",
                          "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
                          "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),

    CONSULTA_STATUS_SERVICO("https://nfe.sefazrs.rs.gov.br/ws/NfeStatusServico/NfeStatusServico4.asmx",
                            "https://nfe-homologacao.sefazrs.rs.gov.br/ws/NfeStatusServico/NfeStatusServico4.asmx",
                            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvProducao(),
                            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvHomolocacao(),
                            "NFeStatusServico4Soap12",
                            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
                            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),

    /**
     * INUTILIZACAO is the only constant whose contingency URLs are empty strings instead of a
     * lookup, so both contingency getters return empty rather than null for it.
     */
    INUTILIZACAO("https://nfe.sefazrs.rs.gov.br/ws/nfeinutilizacao/nfeinutilizacao4.asmx",
                 "https://nfe-homologacao.sefazrs.rs.gov.br/ws/nfeinutilizacao/nfeinutilizacao4.asmx",
                 "",
                 "",
                 "NFeInutilizacao4Soap12",
                 "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
                 "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),

    RECEPCAO_EVENTO("https://nfe.sefazrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx",
                    "https://nfe-homologacao.sefazrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx",
                    NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("RECEPCAO_EVENTO").getUrlSvProducao(),
                    NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("RECEPCAO_EVENTO").getUrlSvHomolocacao(),
                    "NFeRecepcaoEvento4Soap12",
                    "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
                    "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

    /**
     * These fields are set once by the constructor, and no member of this enum reassigns them.
     */
    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;

    /**
     * The parameters are positional and all of type String, so the argument order of each constant
     * above must follow this signature exactly. A misplaced value compiles and only shows up when
     * a request is sent.
     */
    NFeWebServicesRioGradeSulEnum(final String urlProducao, final String urlHomologacao, final String urlSvProducao,
								  final String urlSvHomolocacao, final String portName, final String soapAction,
								  final String namespace) {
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
    public String getSoapAction() {
        return soapAction;
    }

    @Override
    public String getPortName() {
        return portName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    /**
     * Creates a fresh QName on each call from the port name alone, with no namespace URI. For
     * example, AUTORIZACAO yields a QName whose local part is NFeAutorizacao4Soap12.
     */
    @Override
    public QName getQName() {
        return new QName(getPortName());
    }

}
