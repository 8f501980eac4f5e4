/*
 * Holds, for each Mato Grosso fiscal-document web-service operation, the values a SOAP client
 * needs: production and homologacao URLs, an Sv URL pair, a port name, a SOAP action and a
 * namespace. Callers pick a constant and read it through the IWebServices getters. Most constants
 * copy their Sv URLs from the same-named constant of
 * NFeWebServicesVirtualContingenciaRioGrandeSulEnum during this enum's static initialization, so
 * that enum gets initialized too. Values are fixed after construction and shared by every caller.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesMatoGrossoEnum implements IWebServices {

    /**
     * The Sv URLs are looked up by name with valueOf. The compiler does not check the string, so
     * renaming that constant makes valueOf throw IllegalArgumentException and this whole enum
     * fails to initialize. Each soapAction is the namespace plus a slash and an operation name,
     * here NFeAutorizacao4 followed by nfeAutorizacaoLote.
     */
    AUTORIZACAO("https://nfe.sefaz.mt.gov.br/nfews/v2/services/NfeAutorizacao4",
            "https://homologacao.sefaz.mt.gov.br/nfews/v2/services/NfeAutorizacao4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("AUTORIZACAO").getUrlSvHomolocacao(),
            "NfeAutorizacao4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),

    CONSULTA_AUTORIZACAO("https://nfe.sefaz.mt.gov.br/nfews/v2/services/NfeRetAutorizacao4",
            "https://homologacao.sefaz.mt.gov.br/nfews/v2/services/NfeRetAutorizacao4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvHomolocacao(),
            "NfeRetAutorizacao4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),

    /**
     * The URL service segment is NfeConsulta4, while the namespace and soapAction use
     * NFeConsultaProtocolo4; each string is handed to the client exactly as written.
     */
    CONSULTA_CHAVE_ACESSO("https://nfe.sefaz.mt.gov.br/nfews/v2/services/NfeConsulta4",
            "https://homologacao.sefaz.mt.gov.br/nfews/v2/services/NfeConsulta4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvHomolocacao(),
            "NfeConsulta4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),

    CONSULTA_STATUS_SERVICO("https://nfe.sefaz.mt.gov.br/nfews/v2/services/NfeStatusServico4",
            "https://homologacao.sefaz.mt.gov.br/nfews/v2/services/NfeStatusServico4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvHomolocacao(),
            "NfeStatusServico4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),

    /**
     * Both Sv URLs are empty strings here rather than a lookup, so this constant reads nothing
     * from the other enum.
     */
    INUTILIZACAO("https://nfe.sefaz.mt.gov.br/nfews/v2/services/NfeInutilizacao4",
            "https://homologacao.sefaz.mt.gov.br/nfews/v2/services/NfeInutilizacao4",
            "",
            "",
            "NfeInutilizacao4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),

    /**
     * Unlike the other constants, this port name has no Soap12 suffix; getQName passes port names
     * on verbatim, so spelling and case matter.
     */
    RECEPCAO_EVENTO("https://nfe.sefaz.mt.gov.br/nfews/v2/services/RecepcaoEvento4",
            "https://homologacao.sefaz.mt.gov.br/nfews/v2/services/RecepcaoEvento4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("RECEPCAO_EVENTO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("RECEPCAO_EVENTO").getUrlSvHomolocacao(),
            "RecepcaoEvento4Soap",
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
     * Runs once per constant, in declaration order, during class initialization, and stores the
     * arguments without any null or format check.
     */
    NFeWebServicesMatoGrossoEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao, String portName, String soapAction, String namespace) {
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
     * Builds a new QName on every call from the port name alone, so its namespace URI is empty;
     * the namespace value is reachable only through getNamespace.
     */
    @Override
    public QName getQName() {
        return new QName(this.getPortName());
    }

}
