/*
 * Holds the endpoint data for one set of web services, one constant per SOAP operation: production
 * and homologation URLs, contingency URLs, port name, SOAP action and WSDL namespace. Every
 * constant except INUTILIZACAO copies its contingency pair from the constant with the same name in
 * NFeWebServicesVirtualContingenciaRioGrandeSulEnum when this class initializes, so both enums
 * must keep the same constant names. The values are exposed only through the IWebServices getters,
 * and getQName is built from the port name.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesPernambucoEnum implements IWebServices {

    /**
     * Port names here use a lowercase operation name followed by Soap12, for example
     * nfeAutorizacaoSoap12. getQName passes this string unchanged as the QName local part, so its
     * exact spelling and casing matter.
     */
    AUTORIZACAO("https://nfe.sefaz.pe.gov.br/nfe-service/services/NFeAutorizacao4",
            "https://nfehomolog.sefaz.pe.gov.br/nfe-service/services/NFeAutorizacao4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("AUTORIZACAO").getUrlSvHomolocacao(),
            "nfeAutorizacaoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),

    /**
     * Each constant's SOAP action is its namespace followed by a slash and an operation name, for
     * example the NFeRetAutorizacao4 namespace plus /nfeRetAutorizacao. Keep the two in step when
     * editing either one.
     */
    CONSULTA_AUTORIZACAO("https://nfe.sefaz.pe.gov.br/nfe-service/services/NFeRetAutorizacao4",
            "https://nfehomolog.sefaz.pe.gov.br/nfe-service/services/NFeRetAutorizacao4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvHomolocacao(),
            "nfeRetAutorizacaoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacao",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),

    CONSULTA_CHAVE_ACESSO("https://nfe.sefaz.pe.gov.br/nfe-service/services/NFeConsultaProtocolo4",
            "https://nfehomolog.sefaz.pe.gov.br/nfe-service/services/NFeConsultaProtocolo4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvHomolocacao(),
            "nfeConsultaProtocoloSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),

    CONSULTA_STATUS_SERVICO("https://nfe.sefaz.pe.gov.br/nfe-service/services/NFeStatusServico4",
            "https://nfehomolog.sefaz.pe.gov.br/nfe-service/services/NFeStatusServico4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvHomolocacao(),
            "nfeStatusServicoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),

    /**
     * The contingency URLs are given as empty strings rather than looked up, so getUrlSvProducao
     * and getUrlSvHomolocacao return empty, never null, for this operation.
     */
    INUTILIZACAO("https://nfe.sefaz.pe.gov.br/nfe-service/services/NFeInutilizacao4",
            "https://nfehomolog.sefaz.pe.gov.br/nfe-service/services/NFeInutilizacao4",
            "",
            "",
            "nfeInutilizacaoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),

    RECEPCAO_EVENTO("https://nfe.sefaz.pe.gov.br/nfe-service/services/NFeRecepcaoEvento4",
            "https://nfehomolog.sefaz.pe.gov.br/nfe-service/services/NFeRecepcaoEvento4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("RECEPCAO_EVENTO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("RECEPCAO_EVENTO").getUrlSvHomolocacao(),
            "nfeRecepcaoEventoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

    /**
     * Only the constructor writes these fields, and nothing in the enum reassigns them, so the
     * constants act as fixed lookup data.
     */
    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;

    /**
     * Stores the arguments as given, without checks. Because all seven parameters are Strings, a
     * swapped pair in a constant, such as production and homologation, still compiles without any
     * warning.
     */
    NFeWebServicesPernambucoEnum(final String urlProducao, final String urlHomologacao, final String urlSvProducao, final String urlSvHomolocacao,
                                 final String portName, final String soapAction, final String namespace) {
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
     * Returns a new QName on each call, holding only the port name as its local part, with no
     * namespace URI attached.
     */
    @Override
    public QName getQName() {
        return new QName(getPortName());
    }
}
