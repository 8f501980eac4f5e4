/*
 * Holds, for each Minas Gerais fiscal-document web-service operation, production and homologacao
 * URLs, an Sv URL pair, a port name, a SOAP action and a namespace, read through IWebServices.
 * Unlike the two Mato Grosso enums, it copies its Sv URLs from
 * NFeWebServicesVirtualContingenciaNacionalEnum, looked up by constant name during this enum's
 * static initialization. The values stay fixed after construction.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesMinasGeraisEnum implements IWebServices {

    /**
     * The string passed to valueOf must match a constant of
     * NFeWebServicesVirtualContingenciaNacionalEnum exactly; the compiler cannot check it, and a
     * mismatch throws IllegalArgumentException while this enum initializes, making every constant
     * unavailable. soapAction is the namespace plus a slash and the operation, here
     * nfeAutorizacaoLote.
     */
    AUTORIZACAO("https://nfe.fazenda.mg.gov.br/nfe2/services/NFeAutorizacao4",
            "https://hnfe.fazenda.mg.gov.br/nfe2/services/NFeAutorizacao4",
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("AUTORIZACAO").getUrlSvHomolocacao(),
            "NFeAutorizacao4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),

    CONSULTA_AUTORIZACAO("https://nfe.fazenda.mg.gov.br/nfe2/services/NFeRetAutorizacao4",
            "https://hnfe.fazenda.mg.gov.br/nfe2/services/NFeRetAutorizacao4",
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvHomolocacao(),
            "NFeRetAutorizacao4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),

    /**
     * This port name ends in Soap rather than Soap12; getQName passes it on verbatim.
     */
    CONSULTA_CHAVE_ACESSO("https://nfe.fazenda.mg.gov.br/nfe2/services/NFeConsultaProtocolo4",
            "https://hnfe.fazenda.mg.gov.br/nfe2/services/NFeConsultaProtocolo4",
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvHomolocacao(),
            "NFeConsultaProtocolo4Soap",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),

    CONSULTA_STATUS_SERVICO("https://nfe.fazenda.mg.gov.br/nfe2/services/NFeStatusServico4",
            "https://hnfe.fazenda.mg.gov.br/nfe2/services/NFeStatusServico4",
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvHomolocacao(),
            "NFeStatusServico4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),

    /**
     * Takes empty strings for both Sv URLs, so it needs nothing from the contingency enum.
     */
    INUTILIZACAO("https://nfe.fazenda.mg.gov.br/nfe2/services/NFeInutilizacao4",
            "https://hnfe.fazenda.mg.gov.br/nfe2/services/NFeInutilizacao4",
            "",
            "",
            "NFeInutilizacao4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),

    /**
     * The operation after the namespace is nfeRecepcaoEvento.
     */
    RECEPCAO_EVENTO("https://nfe.fazenda.mg.gov.br/nfe2/services/NFeRecepcaoEvento4",
            "https://hnfe.fazenda.mg.gov.br/nfe2/services/NFeRecepcaoEvento4",
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("RECEPCAO_EVENTO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("RECEPCAO_EVENTO").getUrlSvHomolocacao(),
            "NFeRecepcaoEvento4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;


    /**
     * Runs once per constant during class initialization and stores the seven strings in the order
     * given, without checks.
     */
    NFeWebServicesMinasGeraisEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao, String portName, String soapAction, String namespace) {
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
        return this.urlProducao;
    }

    @Override
    public String getUrlHomologacao() {
        return this.urlHomologacao;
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
        return this.portName;
    }

    @Override
    public String getSoapAction() {
        return this.soapAction;
    }

    @Override
    public String getNamespace() {
        return this.namespace;
    }

    /**
     * Creates a new QName from the port name on every call; the result has no namespace URI, and
     * the namespace value is available only through getNamespace.
     */
    @Override
    public QName getQName() {
        return new QName(this.getPortName());
    }

}
