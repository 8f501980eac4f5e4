/*
 * Maps each NFC-e web service operation for Paraná to its endpoints and SOAP metadata, with one
 * constant per operation holding seven fixed strings. Other code reads the values only through the
 * IWebServices getters. A generic caller can therefore choose the production or homologation
 * address, the SOAP action and the port without any state-specific code. All data is set by the
 * constructor when the enum class initializes and stays fixed afterwards.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.IWebServices;

import javax.xml.namespace.QName;

//@formatter:off
public enum NFCeWebServicesParanaEnum implements IWebServices{
    
    /**
     * Arguments are, in order: production URL, homologation URL, two Sv URLs, port name, SOAP
     * action and namespace. The SOAP action extends the namespace with "/" and the operation, e.g.
     * ".../NFeAutorizacao4" + "/nfeAutorizacaoLote".
     */
    AUTORIZACAO(
            "https://nfce.sefa.pr.gov.br/nfce/NFeAutorizacao4",
            "https://homologacao.nfce.sefa.pr.gov.br/nfce/NFeAutorizacao4",
            "",
            "",
            "NFeAutorizacao4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),
    
    /**
     * As in every constant of this enum, both Sv URL arguments are empty strings, so their getters
     * return "" and not null.
     */
    CONSULTA_AUTORIZACAO(
            "https://nfce.sefa.pr.gov.br/nfce/NFeRetAutorizacao4",
            "https://homologacao.nfce.sefa.pr.gov.br/nfce/NFeRetAutorizacao4",
            "",
            "",
            "NFeRetAutorizacao4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/NFeRetAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),
    
    CONSULTA_CHAVE_ACESSO(
            "https://nfce.sefa.pr.gov.br/nfce/NFeConsultaProtocolo4",
            "https://homologacao.nfce.sefa.pr.gov.br/nfce/NFeConsultaProtocolo4",
            "",
            "",
            "NFeConsultaProtocolo4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),
    
    CONSULTA_STATUS_SERVICO(
            "https://nfce.sefa.pr.gov.br/nfce/NFeStatusServico4",
            "https://homologacao.nfce.sefa.pr.gov.br/nfce/NFeStatusServico4",
            "",
            "",
            "NFeStatusServico4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),
    
    INUTILIZACAO(
            "https://nfce.sefa.pr.gov.br/nfce/NFeInutilizacao4",
            "https://homologacao.nfce.sefa.pr.gov.br/nfce/NFeInutilizacao4",
            "",
            "",
            "NFeInutilizacao4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),
    
    RECEPCAO_EVENTO(
            "https://nfce.sefa.pr.gov.br/nfce/NFeRecepcaoEvento4",
            "https://homologacao.nfce.sefa.pr.gov.br/nfce/NFeRecepcaoEvento4",
            "",
            "",
            "NFeRecepcaoEvento4ServicePort",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEventoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

    /**
     * These fields receive their values only in the constructor and are not reassigned by any
     * shown code.
     */
    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;
    
    /**
     * Runs once per constant while the enum initializes and stores the seven strings exactly as
     * passed, without checks.
     */
    private NFCeWebServicesParanaEnum(
            String urlProducao,
            String urlHomologacao,
            String urlSvProducao,
            String urlSvHomolocacao,
            String portName,
            String soapAction,
            String namespace) {
        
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
    
    /**
     * Yields the empty string for every constant of this state.
     */
    @Override
    public String getUrlSvHomolocacao() {
        
        return urlSvHomolocacao;
    }
    
    /**
     * Port names here end in "ServicePort", e.g. "NFeAutorizacao4ServicePort"; this is the local
     * part getQName uses.
     */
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
     * Returns a new QName built from the port name only. The single-argument constructor gives it
     * an empty namespace URI, so the value from getNamespace is not part of it.
     */
    @Override
    public QName getQName() {
        
        return new QName(getPortName());
    }
}
