/*
 * Plays the same role as the Rio Grande do Sul catalog but for São Paulo endpoints: one constant
 * per NFC-e operation, each holding seven strings read through IWebServices. Constant by constant,
 * the port names, SOAP actions and namespaces match the other two enums in this package. Only the
 * production and homologation URLs differ, so code written against IWebServices can switch state
 * by switching enum.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.IWebServices;

import javax.xml.namespace.QName;

/**
 * NFC-e web services of São Paulo.
 */
//@formatter:off
public enum NFCeWebServicesSaoPauloEnum implements IWebServices{

    /**
     * The two URLs here share a path and differ only by host. The third and fourth arguments fill
     * the Sv slots and are the same in every constant.
     */
    AUTORIZACAO(
            "https://nfce.fazenda.sp.gov.br/ws/NFeAutorizacao4.asmx",
            "https://homologacao.nfce.fazenda.sp.gov.br/ws/NFeAutorizacao4.asmx",
            "",
            "",
            "nfeAutorizacaoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),

    CONSULTA_AUTORIZACAO(
            "https://nfce.fazenda.sp.gov.br/ws/NFeRetAutorizacao4.asmx",
            "https://homologacao.nfce.fazenda.sp.gov.br/ws/NFeRetAutorizacao4.asmx",
            "",
            "",
            "nfeRetAutorizacaoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),

    CONSULTA_CHAVE_ACESSO(
            "https://nfce.fazenda.sp.gov.br/ws/NFeConsultaProtocolo4.asmx",
            "https://homologacao.nfce.fazenda.sp.gov.br/ws/NFeConsultaProtocolo4.asmx",
            "",
            "",
            "nfeConsultaNFSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),

    CONSULTA_STATUS_SERVICO(
            "https://nfce.fazenda.sp.gov.br/ws/NFeStatusServico4.asmx",
            "https://homologacao.nfce.fazenda.sp.gov.br/ws/NFeStatusServico4.asmx",
            "",
            "",
            "nfeStatusServicoNFSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),

    INUTILIZACAO(
            "https://nfce.fazenda.sp.gov.br/ws/NFeInutilizacao4.asmx",
            "https://homologacao.nfce.fazenda.sp.gov.br/ws/NFeInutilizacao4.asmx",
            "",
            "",
            "nfeInutilizacaoNFSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),

    /**
     * The event-reception action is the namespace plus /nfeRecepcaoEvento, keeping the
     * namespace-slash-operation pattern that each constant follows.
     */
    RECEPCAO_EVENTO(
            "https://nfce.fazenda.sp.gov.br/ws/NFeRecepcaoEvento4.asmx",
            "https://homologacao.nfce.fazenda.sp.gov.br/ws/NFeRecepcaoEvento4.asmx",
            "",
            "",
            "nfeRecepcaoEventoSoap12",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

    /**
     * The constructor below fills these once per constant, and there is no setter, so the values
     * change only by editing the constant list.
     */
    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;
    
    /**
     * Parameters bind by position to the constant arguments, so adding a field means adding an
     * argument in the same slot to all six constants.
     */
    private NFCeWebServicesSaoPauloEnum(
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
    
    /**
     * Returns the stored production URL exactly as given, with no check and no fallback to the Sv
     * URL.
     */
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
     * Creates a fresh QName on each call, with the port name as the local part and no namespace
     * set, so two calls return equal but distinct objects.
     */
    @Override
    public QName getQName() {
        
        return new QName(getPortName());
    }
}
