/*
 * Maps six NFCe operations to fixed endpoint data, returned through IWebServices so
 * AbstractNFCeWebService can pick a URL and fill in the SOAP call without knowing which enum it
 * holds. Each constant carries seven strings in constructor order, and the getters return them
 * unchanged.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.IWebServices;

import javax.xml.namespace.QName;

public enum NFCeWebServicesCearaEnum implements IWebServices {
	AUTORIZACAO(
		"https://nfce.sefaz.ce.gov.br/nfce4/services/NFeAutorizacao4",
		"https://nfceh.sefaz.ce.gov.br/nfce4/services/NFeAutorizacao4",
		"",
		"",
		"nfeAutorizacaoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"
	),
	/**
	 * The action's operation name here ends in Lote (nfeRetAutorizacaoLote). The
	 * CONSULTA_AUTORIZACAO entries of the other enums in this package use nfeRetAutorizacao.
	 */
	CONSULTA_AUTORIZACAO(
		"https://nfce.sefaz.ce.gov.br/nfce4/services/NFeRetAutorizacao4",
		"https://nfceh.sefaz.ce.gov.br/nfce4/services/NFeRetAutorizacao4",
		"",
		"",
		"nfeRetAutorizacaoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"
	),
	/**
	 * The endpoint path and the namespace both use NFeConsultaProtocolo4 here, and the action ends
	 * in nfeConsultaNF.
	 */
	CONSULTA_CHAVE_ACESSO(
		"https://nfce.sefaz.ce.gov.br/nfce4/services/NFeConsultaProtocolo4",
		"https://nfceh.sefaz.ce.gov.br/nfce4/services/NFeConsultaProtocolo4",
		"",
		"",
		"nfeConsultaProtocoloSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"
	),
	CONSULTA_STATUS_SERVICO(
		"https://nfce.sefaz.ce.gov.br/nfce4/services/NFeStatusServico4",
		"https://nfceh.sefaz.ce.gov.br/nfce4/services/NFeStatusServico4",
		"",
		"",
		"nfeStatusServicoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"
	),
	INUTILIZACAO(
		"https://nfce.sefaz.ce.gov.br/nfce4/services/NFeInutilizacao4",
		"https://nfceh.sefaz.ce.gov.br/nfce4/services/NFeInutilizacao4",
		"",
		"",
		"nfeInutilizacaoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"
	),
	RECEPCAO_EVENTO(
		"https://nfce.sefaz.ce.gov.br/nfce4/services/NFeRecepcaoEvento4",
		"https://nfceh.sefaz.ce.gov.br/nfce4/services/NFeRecepcaoEvento4",
		"",
		"",
		"nfeRecepcaoEventoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4"
	);
	
	/**
	 * AbstractNFCeWebService.getUrl chooses this when the environment is PRODUCAO and the emission
	 * type is NORMAL or CONTINGENCIA_OFFLINE.
	 */
	private String urlProducao;

	private String urlHomologacao;

	private String urlSvProducao;

	private String urlSvHomolocacao;

	/**
	 * getPortName returns this and getQName uses it, so changing it changes both.
	 */
	private String portName;

	private String soapAction;

	private String namespace;

	/**
	 * Enum constructors run once per constant when the class loads. Each argument is stored as
	 * given, with no check for null or format.
	 */
	NFCeWebServicesCearaEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao,
			String portName, String soapAction, String namespace) {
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

	@Override
	public QName getQName() {
		return new QName(getPortName());
	}
	
}
