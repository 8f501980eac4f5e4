/*
 * Maps each NFC-e web service operation for Minas Gerais to its endpoints and SOAP metadata, with
 * one constant per operation holding seven fixed strings. The rest of the program sees these
 * values only through the IWebServices getters. Shared messaging code can therefore choose between
 * the production and homologation URLs and fill in the SOAP action and port without depending on
 * the state. Every value is fixed by the constructor when the enum class initializes.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.IWebServices;

import javax.xml.namespace.QName;

//@formatter:off
public enum NFCeWebServicesMinasGeraisEnum implements IWebServices {
    
    /**
     * Arguments follow the constructor order: production URL, homologation URL, two Sv URLs, port
     * name, SOAP action and namespace. The action is the namespace followed by "/" and the
     * operation, e.g. ".../NFeAutorizacao4" + "/nfeAutorizacaoLote".
     */
    AUTORIZACAO(
            "https://nfce.fazenda.mg.gov.br/nfce/services/NFeAutorizacao4",
            "https://hnfce.fazenda.mg.gov.br/nfce/services/NFeAutorizacao4",
            "",
            "",
            "NFeAutorizacao4Soap",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),
    
    /**
     * Every constant here passes empty strings for both Sv URLs, so their getters yield "" rather
     * than null.
     */
    CONSULTA_AUTORIZACAO(
            "https://nfce.fazenda.mg.gov.br/nfce/services/NFeRetAutorizacao4",
            "https://hnfce.fazenda.mg.gov.br/nfce/services/NFeRetAutorizacao4",
            "",
            "",
            "NFeRetAutorizacao4Soap",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),
    
    CONSULTA_CHAVE_ACESSO(
            "https://nfce.fazenda.mg.gov.br/nfce/services/NFeConsultaProtocolo4",
            "https://hnfce.fazenda.mg.gov.br/nfce/services/NFeConsultaProtocolo4",
            "",
            "",
            "NFeConsultaProtocolo4Soap",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),
    
    CONSULTA_STATUS_SERVICO(
            "https://nfce.fazenda.mg.gov.br/nfce/services/NFeStatusServico4",
            "https://hnfce.fazenda.mg.gov.br/nfce/services/NFeStatusServico4",
            "",
            "",
            "NFeStatusServico4Soap",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),
    
    INUTILIZACAO(
            "https://nfce.fazenda.mg.gov.br/nfce/services/NFeInutilizacao4",
            "https://hnfce.fazenda.mg.gov.br/nfce/services/NFeInutilizacao4",
            "",
            "",
            "NFeInutilizacao4Soap",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),
    
    RECEPCAO_EVENTO(
            "https://nfce.fazenda.mg.gov.br/nfce/services/NFeRecepcaoEvento4",
            "https://hnfce.fazenda.mg.gov.br/nfce/services/NFeRecepcaoEvento4",
            "",
            "",
            "NFeRecepcaoEvento4Soap",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

    /**
     * Assigned only in the constructor and not written anywhere else in the shown code, so each
     * constant keeps its values unchanged.
     */
    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;
    
    /**
     * Called once for each constant during class initialization; arguments are copied into the
     * fields without any validation.
     */
    private NFCeWebServicesMinasGeraisEnum(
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
     * Always returns the empty string for this state, as given in the constant list.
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
     * Port names here end in "Soap" without a version suffix, e.g. "NFeAutorizacao4Soap"; getQName
     * uses this value directly.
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
     * Each call builds a fresh QName whose local part is the port name. Because only one argument
     * is passed, the namespace URI is left empty rather than taken from getNamespace.
     */
    @Override
    public QName getQName() {
        
        return new QName(getPortName());
    }
}
