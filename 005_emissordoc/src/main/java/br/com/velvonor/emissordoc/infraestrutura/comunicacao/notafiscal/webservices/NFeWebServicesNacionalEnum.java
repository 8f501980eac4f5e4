/*
 * Holds the endpoint data for a single national service, RECEPCAO_EVENTO_MD: production and
 * homologacao URLs, port name, SOAP action and namespace. Unlike the state enums, it does not
 * implement IWebServices and has no Sv URLs, and its soapAction ends in nfeRecepcaoEventoNF rather
 * than nfeRecepcaoEvento.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesNacionalEnum {

    RECEPCAO_EVENTO_MD("https://www.nfe.fazenda.gov.br/NFeRecepcaoEvento4/NFeRecepcaoEvento4.asmx",
            "https://hom1.nfe.fazenda.gov.br/NFeRecepcaoEvento4/NFeRecepcaoEvento4.asmx",
            "NFeRecepcaoEvento4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEventoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

    private String urlProducao;
    private String urlHomologacao;
    private String portName;
    private String soapAction;
    private String namespace;


    NFeWebServicesNacionalEnum(String urlProducao, String urlHomologacao, String portName, String soapAction, String namespace) {
        this.urlProducao = urlProducao;
        this.urlHomologacao = urlHomologacao;
        this.portName = portName;
        this.soapAction = soapAction;
        this.namespace = namespace;
    }

    public String getUrlProducao() {
        return this.urlProducao;
    }

    public String getUrlHomologacao() {
        return this.urlHomologacao;
    }

    public String getPortName() {
        return this.portName;
    }

    public String getSoapAction() {
        return this.soapAction;
    }

    public String getNamespace() {
        return this.namespace;
    }

    /**
     * Returns a new QName built from the port name only, so it carries no namespace URI.
     */
    public QName getQName() {
        return new QName(this.getPortName());
    }

}
