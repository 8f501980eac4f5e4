/*
 * Holds fixed endpoint data for each of six NFCe operations, and AbstractNFCeWebService reads it
 * through IWebServices. Each entry has production and homologation URLs, the Sv URL pair, the port
 * name, the SOAP action and the namespace. The JVM builds the constants once, and with no setters
 * the values never change at run time. Each SOAP action is its namespace followed by a slash and
 * an operation name.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.IWebServices;

import javax.xml.namespace.QName;

public enum NFCeWebServicesAmazonasEnum implements IWebServices {
	/**
	 * Constructor arguments go in the order urlProducao, urlHomologacao, urlSvProducao,
	 * urlSvHomolocacao, portName, soapAction, namespace. Swapping two of them still compiles but
	 * sends requests to the wrong place.
	 */
	AUTORIZACAO(
		"https://nfce.sefaz.am.gov.br/nfce-services/services/NfeAutorizacao4",
		"https://homnfce.sefaz.am.gov.br/nfce-services/services/NfeAutorizacao4",
		"",
		"",
		"nfeAutorizacaoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"
	),
	CONSULTA_AUTORIZACAO(
		"https://nfce.sefaz.am.gov.br/nfce-services/services/NfeRetAutorizacao4",
		"https://homnfce.sefaz.am.gov.br/nfce-services/services/NfeRetAutorizacao4",
		"",
		"",
		"nfeRetAutorizacaoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacao",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"
	),
	/**
	 * The endpoint path ends in NfeConsulta4, while the namespace names NFeConsultaProtocolo4. The
	 * action's operation name is nfeConsultaNF2, unlike the entry of the same name in
	 * NFCeWebServicesCearaEnum.
	 */
	CONSULTA_CHAVE_ACESSO(
		"https://nfce.sefaz.am.gov.br/nfce-services/services/NfeConsulta4",
		"https://homnfce.sefaz.am.gov.br/nfce-services/services/NfeConsulta4",
		"",
		"",
		"nfeConsultaProtocoloSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF2",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"
	),
	CONSULTA_STATUS_SERVICO(
		"https://nfce.sefaz.am.gov.br/nfce-services/services/NfeStatusServico4",
		"https://homnfce.sefaz.am.gov.br/nfce-services/services/NfeStatusServico4",
		"",
		"",
		"nfeStatusServicoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"
	),
	INUTILIZACAO(
		"https://nfce.sefaz.am.gov.br/nfce-services/services/NfeInutilizacao4",
		"https://homnfce.sefaz.am.gov.br/nfce-services/services/NfeInutilizacao4",
		"",
		"",
		"nfeInutilizacaoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"
	),
	RECEPCAO_EVENTO(
		"https://nfce.sefaz.am.gov.br/nfce-services/services/RecepcaoEvento4",
		"https://homnfce.sefaz.am.gov.br/nfce-services/services/RecepcaoEvento4",
		"",
		"",
		"nfeRecepcaoEventoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4"
	);
	
	private String urlProducao;

	private String urlHomologacao;

	/**
	 * AbstractNFCeWebService.getUrl reads this only for emission types other than NORMAL and
	 * CONTINGENCIA_OFFLINE, and splits it from urlSvHomolocacao by environment.
	 */
	private String urlSvProducao;

	private String urlSvHomolocacao;

	private String portName;

	private String soapAction;

	private String namespace;

	NFCeWebServicesAmazonasEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao,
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
