/*
 * Holds, for each Mato Grosso do Sul fiscal-document web-service operation, production and
 * homologacao URLs, an Sv URL pair, a port name, a SOAP action and a namespace, exposed through
 * IWebServices. As in the other state enums, most Sv URLs are copied from the same-named constant
 * of NFeWebServicesVirtualContingenciaRioGrandeSulEnum while this enum initializes. Nothing
 * changes the values after construction.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesMatoGrossoSulEnum implements IWebServices {

    /**
     * valueOf resolves the constant by its string name at class initialization; a name missing
     * from NFeWebServicesVirtualContingenciaRioGrandeSulEnum throws IllegalArgumentException and
     * leaves this enum unusable. Port names here start in lower case, unlike those of the other
     * state enums, and getQName uses them verbatim.
     */
    AUTORIZACAO("https://nfe.sefaz.ms.gov.br/ws/NFeAutorizacao4",
            "https://hom.nfe.sefaz.ms.gov.br/ws/NFeAutorizacao4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("AUTORIZACAO").getUrlSvHomolocacao(),
            "nfeAutorizacaoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),

    CONSULTA_AUTORIZACAO("https://nfe.sefaz.ms.gov.br/ws/NFeRetAutorizacao4",
            "https://hom.nfe.sefaz.ms.gov.br/ws/NFeRetAutorizacao4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvHomolocacao(),
            "nfeRetAutorizacaoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),

    /**
     * Service segment, namespace and soapAction all use NFeConsultaProtocolo4; soapAction is the
     * namespace plus a slash and nfeConsultaNF.
     */
    CONSULTA_CHAVE_ACESSO("https://nfe.sefaz.ms.gov.br/ws/NFeConsultaProtocolo4",
            "https://hom.nfe.sefaz.ms.gov.br/ws/NFeConsultaProtocolo4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvHomolocacao(),
            "nfeConsultaProtocoloSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),

    CONSULTA_STATUS_SERVICO("https://nfe.sefaz.ms.gov.br/ws/NFeStatusServico4",
            "https://hom.nfe.sefaz.ms.gov.br/ws/NFeStatusServico4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvHomolocacao(),
            "nfeStatusServicoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),

    /**
     * Takes empty strings for both Sv URLs instead of a lookup, so it depends on nothing in the
     * other enum.
     */
    INUTILIZACAO("https://nfe.sefaz.ms.gov.br/ws/NFeInutilizacao4",
            "https://hom.nfe.sefaz.ms.gov.br/ws/NFeInutilizacao4",
            "",
            "",
            "nfeInutilizacaoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),

    /**
     * Every constant's soapAction repeats its namespace, so changing one without the other breaks
     * that pattern.
     */
    RECEPCAO_EVENTO("https://nfe.sefaz.ms.gov.br/ws/NFeRecepcaoEvento4",
            "https://hom.nfe.sefaz.ms.gov.br/ws/NFeRecepcaoEvento4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("RECEPCAO_EVENTO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("RECEPCAO_EVENTO").getUrlSvHomolocacao(),
            "nfeRecepcaoEventoSoap12",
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
     * Called once per constant during class initialization, in declaration order; arguments are
     * stored as given, with no validation.
     */
    NFeWebServicesMatoGrossoSulEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao, String portName, String soapAction, String namespace) {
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
     * Returns a fresh QName whose only part is the port name, so its namespace URI is empty even
     * though a namespace field exists.
     */
    @Override
    public QName getQName() {
        return new QName(this.getPortName());
    }

}
