/*
 * Maps each SOAP operation of one group of web services to the seven strings a client needs:
 * production and homologation URLs, two contingency URLs, port name, SOAP action and WSDL
 * namespace. The contingency URLs are not written here. While this enum initializes, they are
 * copied from the constant with the same name in
 * NFeWebServicesVirtualContingenciaRioGrandeSulEnum, so that enum is initialized first. Callers
 * read the data only through the IWebServices getters, and getQName builds its value from the port
 * name alone.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesParanaEnum implements IWebServices {

    /**
     * Each constant passes seven strings by position, in constructor order: production URL,
     * homologation URL, the two contingency URLs, port name, SOAP action and namespace. The
     * contingency pair is fetched with valueOf on the constant's own name. If the other enum lacks
     * that name, valueOf throws IllegalArgumentException while this enum initializes, and every
     * later use of the enum then fails.
     */
    AUTORIZACAO("https://nfe.sefa.pr.gov.br/nfe/NFeAutorizacao4",
            "https://homologacao.nfe.sefa.pr.gov.br/nfe/NFeAutorizacao4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("AUTORIZACAO").getUrlSvHomolocacao(),
            "NFeAutorizacao4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),

    CONSULTA_AUTORIZACAO("https://nfe.sefa.pr.gov.br/nfe/NFeRetAutorizacao4",
            "https://homologacao.nfe.sefa.pr.gov.br/nfe/NFeRetAutorizacao4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvHomolocacao(),
            "NFeRetAutorizacao4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/NFeRetAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),

    CONSULTA_CHAVE_ACESSO("https://nfe.sefa.pr.gov.br/nfe/NFeConsultaProtocolo4",
            "https://homologacao.nfe.sefa.pr.gov.br/nfe/NFeConsultaProtocolo4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvHomolocacao(),
            "NFeConsultaProtocolo4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),

    CONSULTA_STATUS_SERVICO("https://nfe.sefa.pr.gov.br/nfe/NFeStatusServico4",
            "https://homologacao.nfe.sefa.pr.gov.br/nfe/NFeStatusServico4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvHomolocacao(),
            "NFeStatusServico4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),

    /**
     * Unlike the other five constants, INUTILIZACAO does not look up contingency URLs, so both
     * contingency getters return an empty string for it, not null.
     */
    INUTILIZACAO("https://nfe.sefa.pr.gov.br/nfe/NFeInutilizacao4",
            "https://homologacao.nfe.sefa.pr.gov.br/nfe/NFeInutilizacao4",
            "",
            "",
            "NFeInutilizacao4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),

    RECEPCAO_EVENTO("https://nfe.sefa.pr.gov.br/nfe/NFeRecepcaoEvento4",
            "https://homologacao.nfe.sefa.pr.gov.br/nfe/NFeRecepcaoEvento4",
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("RECEPCAO_EVENTO").getUrlSvProducao(),
            NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("RECEPCAO_EVENTO").getUrlSvHomolocacao(),
            "NFeRecepcaoEvento4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEventoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

    /**
     * These fields are assigned only by the constructor, and no member of this enum changes them
     * afterwards, so each constant's data is fixed once the class is initialized.
     */
    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;

    NFeWebServicesParanaEnum(final String urlProducao, final String urlHomologacao, final String urlSvProducao, final String urlSvHomolocacao,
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
     * Builds a new QName on each call, using the port name as the local part and no namespace URI.
     * The namespace field is kept separately and read through getNamespace.
     */
    @Override
    public QName getQName() {
        return new QName(getPortName());
    }

}
