/*
 * Lists, for each web service operation, the endpoint URLs and SOAP metadata needed to call it, as
 * seven strings per constant: a production URL, a homologação URL, two Sv URLs, a port name, a
 * SOAP action and a namespace. CteWebServicesVirtualSaoPaulo finds a constant with valueOf on the
 * requested operation's name, so constant names must match those names exactly. It then picks one
 * of the four URLs by forma de emissão and ambiente and reads the other fields as they are. The
 * two Sv arguments are empty strings for every constant.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.IWebServices;

import javax.xml.namespace.QName;

public enum CTeWebServicesVirtualSaoPauloEnum implements IWebServices {

    /**
     * Each SOAP action is the namespace followed by a slash and the operation name; here the
     * namespace ending in CTeConsultaV4 plus cteConsultaCT.
     */
    CONSULTA_CHAVE_ACESSO(
            "https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeConsultaV4.asmx",
            "https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeConsultaV4.asmx",
            "",
            "",
            "CteConsultaSoap12",
            "http://www.portalfiscal.inf.br/cte/wsdl/CTeConsultaV4/cteConsultaCT",
            "http://www.portalfiscal.inf.br/cte/wsdl/CTeConsultaV4"
    ),
    /**
     * This constant and INUTILIZACAO use the cteWEB/services path, while the other four constants
     * use the CTeWS/WS path.
     */
    CONSULTA_RECIBO(
            "https://nfe.fazenda.sp.gov.br/cteWEB/services/CteRetRecepcao.asmx",
            "https://homologacao.nfe.fazenda.sp.gov.br/cteWEB/services/CteRetRecepcao.asmx",
            "",
            "",
            "CteRetRecepcaoSoap12",
            "http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao/cteRetRecepcao",
            "http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao"
    ),
    CONSULTA_STATUS_SERVICO(
            "https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeStatusServicoV4.asmx",
            "https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeStatusServicoV4.asmx",
            "",
            "",
            "CteStatusServicoSoap12",
            "http://www.portalfiscal.inf.br/cte/wsdl/CTeStatusServicoV4/cteStatusServicoCT",
            "http://www.portalfiscal.inf.br/cte/wsdl/CTeStatusServicoV4"
    ),
    INUTILIZACAO(
            "https://nfe.fazenda.sp.gov.br/cteWEB/services/cteInutilizacao.asmx",
            "https://homologacao.nfe.fazenda.sp.gov.br/cteWEB/services/cteInutilizacao.asmx",
            "",
            "",
            "CteInutilizacaoSoap12",
            "http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao/cteInutilizacaoCT",
            "http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao"
    ),
    RECEPCAO(
            "https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoSincV4.asmx",
            "https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoSincV4.asmx",
            "",
            "",
            "CteRecepcaoSoap12",
            "http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoSincV4/cteRecepcao",
            "http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoSincV4"
    ),
    RECEPCAO_EVENTO(
            "https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoEventoV4.asmx",
            "https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoEventoV4.asmx",
            "",
            "",
            "CteRecepcaoEventoSoap12",
            "http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoEventoV4/cteRecepcaoEvento",
            "http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoEventoV4"
    );

    /**
     * Assigned only in the constructor; no code here changes them afterwards.
     */
    private String urlProducao;
    private String urlHomologacao;
    private String urlSvProducao;
    private String urlSvHomolocacao;
    private String portName;
    private String soapAction;
    private String namespace;

    /**
     * Arguments are positional, in the same order as the fields, so two strings swapped in a
     * constant still compile but end up behind the wrong getter.
     */
    CTeWebServicesVirtualSaoPauloEnum(final String urlProducao, final String urlHomologacao, final String urlSvProducao, final String urlSvHomolocacao, final String portName, final String soapAction, final String namespace) {
        this.urlProducao = urlProducao;
        this.urlHomologacao = urlHomologacao;
        this.urlSvProducao = urlSvProducao;
        this.urlSvHomolocacao = urlSvHomolocacao;
        this.portName = portName;
        this.soapAction = soapAction;
        this.namespace = namespace;
    }

    public String getUrlProducao() {
        return urlProducao;
    }

    public String getUrlHomologacao() {
        return urlHomologacao;
    }

    public String getUrlSvProducao() {
        return urlSvProducao;
    }

    public String getUrlSvHomolocacao() {
        return urlSvHomolocacao;
    }

    public String getPortName() {
        return portName;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * Uses the one-argument QName constructor, so the port name becomes the local part and the
     * namespace URI is empty; the namespace field plays no part here.
     */
    public QName getQName() {
        return new QName(getPortName());
    }

}
