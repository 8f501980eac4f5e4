/*
 * Lists, for five NF-e SOAP operations, the Rio Grande do Sul virtual contingency endpoints with
 * the port name, SOAP action and namespace for each. As in the national contingency enum, the
 * ordinary production and homologation URLs are empty and only the two contingency fields hold
 * addresses. NFeWebServicesVirtualContingenciaRioGrandeSul picks between those two by environment.
 * The constant set has no INUTILIZACAO, so resolving that name through valueOf throws
 * IllegalArgumentException.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesVirtualContingenciaRioGrandeSulEnum implements IWebServices {

    AUTORIZACAO(

        "",
        "",
        "https://nfe.svrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx",
        "https://nfe-homologacao.svrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx",
        "NFeAutorizacao4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"
    ),

    CONSULTA_AUTORIZACAO(

        "",
        "",
        "https://nfe.svrs.rs.gov.br/ws/NfeRetAutorizacao/NFeRetAutorizacao4.asmx",
        "https://nfe-homologacao.svrs.rs.gov.br/ws/NfeRetAutorizacao/NFeRetAutorizacao4.asmx",
        "NFeRetAutorizacao4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"
    ),

    /**
     * The endpoint path here is named NfeConsulta4, while the port name, SOAP action and namespace
     * are those of NFeConsultaProtocolo4. The URL is the only field that differs in kind from the
     * national contingency constant of the same name.
     */
    CONSULTA_CHAVE_ACESSO(

        "",
        "",
        "https://nfe.svrs.rs.gov.br/ws/NfeConsulta/NfeConsulta4.asmx",
        "https://nfe-homologacao.svrs.rs.gov.br/ws/NfeConsulta/NfeConsulta4.asmx",
        "NFeConsultaProtocolo4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"
    ),

    CONSULTA_STATUS_SERVICO(

        "",
        "",
        "https://nfe.svrs.rs.gov.br/ws/NfeStatusServico/NfeStatusServico4.asmx",
        "https://nfe-homologacao.svrs.rs.gov.br/ws/NfeStatusServico/NfeStatusServico4.asmx",
        "NFeStatusServico4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"
    ),

    RECEPCAO_EVENTO(

        "",
        "",
        "https://nfe.svrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx",
        "https://nfe-homologacao.svrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx",
        "NFeRecepcaoEvento4Soap12",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
        "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4"
    );

    /**
     * Set only in the constructor, with no setters, so every constant keeps the values given in
     * its declaration.
     */
    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;

    
    /**
     * All seven parameters are Strings, so nothing but reading checks the argument order in each
     * constant: empty, empty, contingency production, contingency homologation, port name, SOAP
     * action, namespace.
     */
    private NFeWebServicesVirtualContingenciaRioGrandeSulEnum(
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
     * Creates a new QName from the port name only, leaving the namespace URI empty.
     */
    @Override
    public QName getQName() {
        return new QName(getPortName());
    }
}
