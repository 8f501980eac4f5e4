/*
 * Maps each NFC-e web service operation for Rio Grande do Norte to its endpoints and SOAP
 * metadata, with one constant per operation holding seven fixed strings. Here the endpoints are
 * ".asmx" service addresses and the port names end in "Soap12". Consumers use only the
 * IWebServices getters, so shared code can select the production or homologation URL, SOAP action
 * and port without state-specific logic. The constructor sets every value once when the enum class
 * initializes.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.IWebServices;

import javax.xml.namespace.QName;

//@formatter:off
public enum NFCeWebServicesRioGrandeNorteEnum implements IWebServices {
    
    /**
     * Arguments follow the constructor order: production URL, homologation URL, two Sv URLs, port
     * name, SOAP action and namespace. The action is the namespace with "/" and the operation
     * appended, e.g. ".../NFeAutorizacao4" + "/nfeAutorizacaoLote".
     */
    AUTORIZACAO(
            "https://nfce.set.rn.gov.br/WSNFe2/NFeAutorizacao4.asmx",
            "https://hom.nfce.set.rn.gov.br/WSNFe2/NFeAutorizacao4.asmx",
            "",
            "",
            "NFeAutorizacao4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),
    
    /**
     * Both Sv URL arguments are empty strings here and in every other constant, so their getters
     * return "" rather than null.
     */
    CONSULTA_AUTORIZACAO(
            "https://nfce.set.rn.gov.br/WSNFe2/NFeRetAutorizacao4.asmx",
            "https://hom.nfce.set.rn.gov.br/WSNFe2/NFeRetAutorizacao4.asmx",
            "",
            "",
            "NFeRetAutorizacao4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),
    
    CONSULTA_CHAVE_ACESSO(
            "https://nfce.set.rn.gov.br/WSNFe2/NFeConsultaProtocolo4.asmx",
            "https://hom.nfce.set.rn.gov.br/WSNFe2/NFeConsultaProtocolo4.asmx",
            "",
            "",
            "NFeConsultaProtocolo4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),
    
    CONSULTA_STATUS_SERVICO(
            "https://nfce.set.rn.gov.br/WSNFe2/NFeStatusServico4.asmx",
            "https://hom.nfce.set.rn.gov.br/WSNFe2/NFeStatusServico4.asmx",
            "",
            "",
            "NFeStatusServico4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),
    
    INUTILIZACAO(
            "https://nfce.set.rn.gov.br/WSNFe2/NFeInutilizacao4.asmx",
            "https://hom.nfce.set.rn.gov.br/WSNFe2/NFeInutilizacao4.asmx",
            "",
            "",
            "NFeInutilizacao4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),
    
    RECEPCAO_EVENTO(
            "https://nfce.set.rn.gov.br/WSNFe2/NFeRecepcaoEvento4.asmx",
            "https://hom.nfce.set.rn.gov.br/WSNFe2/NFeRecepcaoEvento4.asmx",
            "",
            "",
            "NFeRecepcaoEvento4Soap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

    /**
     * Set only by the constructor; no shown code assigns them later, so each constant's values are
     * fixed once initialized.
     */
    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;
    
    /**
     * Invoked once per constant during enum class initialization; it keeps the arguments as given
     * and performs no validation.
     */
    private NFCeWebServicesRioGrandeNorteEnum(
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
     * Returns the empty string for each constant of this state.
     */
    @Override
    public String getUrlSvHomolocacao() {
        
        return urlSvHomolocacao;
    }
    
    /**
     * The port name is a bare local name such as "NFeAutorizacao4Soap12"; getQName turns it into a
     * QName.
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
     * A new QName is created on every call from the port name alone. Its namespace URI is
     * therefore empty, and the value from getNamespace is not included.
     */
    @Override
    public QName getQName() {
        
        return new QName(getPortName());
    }
}
