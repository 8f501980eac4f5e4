/*
 * Maps each NFC-e web service operation for Mato Grosso do Sul to its endpoints and SOAP metadata,
 * with one constant per operation holding seven fixed strings. Callers read these values only
 * through the IWebServices getters. That lets the messaging code choose the production or
 * homologation URL, set the SOAP action and name the port without knowing which state it talks to.
 * All values are set once by the constructor when the enum class initializes.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.IWebServices;

import javax.xml.namespace.QName;

//@formatter:off
public enum NFCeWebServicesMatoGrossoSulEnum implements IWebServices {
    
    /**
     * Arguments follow the constructor order: production URL, homologation URL, the two Sv URLs,
     * port name, SOAP action and namespace. Each SOAP action is its namespace plus "/" and the
     * operation, e.g. ".../NFeAutorizacao4" + "/nfeAutorizacaoLote".
     */
    AUTORIZACAO(
            "https://nfce.sefaz.ms.gov.br/ws/NFeAutorizacao4",
            "https://hom.nfce.sefaz.ms.gov.br/ws/NFeAutorizacao4",
            "",
            "",
            "nfeAutorizacaoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),
    
    /**
     * The two Sv URL slots are empty strings in every constant here, so getUrlSvProducao and
     * getUrlSvHomolocacao return "" and never null.
     */
    CONSULTA_AUTORIZACAO(
            "https://nfce.sefaz.ms.gov.br/ws/NFeRetAutorizacao4",
            "https://hom.nfce.sefaz.ms.gov.br/ws/NFeRetAutorizacao4",
            "",
            "",
            "nfeRetAutorizacaoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),
    
    CONSULTA_CHAVE_ACESSO(
            "https://nfce.sefaz.ms.gov.br/ws/NFeConsultaProtocolo4",
            "https://hom.nfce.sefaz.ms.gov.br/ws/NFeConsultaProtocolo4",
            "",
            "",
            "nfeConsultaProtocoloSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),
    
    CONSULTA_STATUS_SERVICO(
            "https://nfce.sefaz.ms.gov.br/ws/NFeStatusServico4",
            "https://hom.nfce.sefaz.ms.gov.br/ws/NFeStatusServico4",
            "",
            "",
            "nfeStatusServicoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),
    
    INUTILIZACAO(
            "https://nfce.sefaz.ms.gov.br/ws/NFeInutilizacao4",
            "https://hom.nfce.sefaz.ms.gov.br/ws/NFeInutilizacao4",
            "",
            "",
            "nfeInutilizacaoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),
    
    RECEPCAO_EVENTO(
            "https://nfce.sefaz.ms.gov.br/ws/NFeRecepcaoEvento4",
            "https://hom.nfce.sefaz.ms.gov.br/ws/NFeRecepcaoEvento4",
            "",
            "",
            "nfeRecepcaoEventoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");
    
    /**
     * Only the constructor assigns these fields; no shown code writes them again, so a constant's
     * values stay the same for the life of the class.
     */
    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;
    
    /**
     * Runs once per constant during enum initialization and stores each argument as given, with no
     * checks on format or emptiness.
     */
    private NFCeWebServicesMatoGrossoSulEnum(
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
    
    /**
     * For this state the result is always the empty string set in the constant list.
     */
    @Override
    public String getUrlSvProducao() {
        
        return urlSvProducao;
    }
    
    @Override
    public String getUrlSvHomolocacao() {
        
        return urlSvHomolocacao;
    }
    
    /**
     * Port names here are bare local names ending in "Soap12", such as "nfeAutorizacaoSoap12";
     * getQName builds on this value.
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
     * Creates a new QName on every call from the port name alone. The single-argument QName
     * constructor leaves the namespace URI empty, so the result does not carry the value returned
     * by getNamespace.
     */
    @Override
    public QName getQName() {
        
        return new QName(getPortName());
    }
}
