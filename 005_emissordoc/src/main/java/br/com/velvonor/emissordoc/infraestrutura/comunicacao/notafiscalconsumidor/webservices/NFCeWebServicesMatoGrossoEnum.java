/*
 * Maps six NFCe operations to fixed endpoint data read through IWebServices: two regular URLs, two
 * Sv URLs, a port name, a SOAP action and a namespace per constant. AbstractNFCeWebService holds
 * one constant and asks it for these values, and only its getUrl chooses between the URL fields.
 * The production and homologation URLs share the same path and differ only in host.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.IWebServices;

import javax.xml.namespace.QName;

public enum NFCeWebServicesMatoGrossoEnum implements IWebServices {
	AUTORIZACAO(
		"https://nfce.sefaz.mt.gov.br/nfcews/services/NfeAutorizacao4",
		"https://homologacao.sefaz.mt.gov.br/nfcews/services/NfeAutorizacao4",
		"",
		"",
		"nfeAutorizacaoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"
	),
	/**
	 * The action's operation name is nfeRetAutorizacao, without the Lote suffix that AUTORIZACAO's
	 * nfeAutorizacaoLote carries.
	 */
	CONSULTA_AUTORIZACAO(
		"https://nfce.sefaz.mt.gov.br/nfcews/services/NfeRetAutorizacao4",
		"https://homologacao.sefaz.mt.gov.br/nfcews/services/NfeRetAutorizacao4",
		"",
		"",
		"nfeRetAutorizacaoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacao",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"
	),
	/**
	 * The path is NfeConsulta4 and the action ends in nfeConsultaNF2, the same pairing as in
	 * NFCeWebServicesAmazonasEnum.
	 */
	CONSULTA_CHAVE_ACESSO(
		"https://nfce.sefaz.mt.gov.br/nfcews/services/NfeConsulta4",
		"https://homologacao.sefaz.mt.gov.br/nfcews/services/NfeConsulta4",
		"",
		"",
		"nfeConsultaProtocoloSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF2",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"
	),
	CONSULTA_STATUS_SERVICO(
		"https://nfce.sefaz.mt.gov.br/nfcews/services/NfeStatusServico4",
		"https://homologacao.sefaz.mt.gov.br/nfcews/services/NfeStatusServico4",
		"",
		"",
		"nfeStatusServicoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"
	),
	INUTILIZACAO(
		"https://nfce.sefaz.mt.gov.br/nfcews/services/NfeInutilizacao4",
		"https://homologacao.sefaz.mt.gov.br/nfcews/services/NfeInutilizacao4",
		"",
		"",
		"nfeInutilizacaoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"
	),
	/**
	 * The path segment is RecepcaoEvento4, without the Nfe prefix that the other paths here carry.
	 * The namespace still names NFeRecepcaoEvento4.
	 */
	RECEPCAO_EVENTO(
		"https://nfce.sefaz.mt.gov.br/nfcews/services/RecepcaoEvento4",
		"https://homologacao.sefaz.mt.gov.br/nfcews/services/RecepcaoEvento4",
		"",
		"",
		"nfeRecepcaoEventoSoap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4"
	);
	

	private String urlProducao;

	private String urlHomologacao;

	private String urlSvProducao;

	private String urlSvHomolocacao;

	private String portName;

	private String soapAction;

	private String namespace;

	/**
	 * Runs once per constant at class load and stores each argument unchecked. The parameter order
	 * must match the seven values in each constant above.
	 */
	NFCeWebServicesMatoGrossoEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao,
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
