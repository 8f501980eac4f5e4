/*
 * Maps six NFCe operations to fixed endpoint data read through IWebServices. The other enums in
 * this package use Soap12-style port names. Here the port names are service names such as
 * NFeAutorizacao4Port or NFeStatusServico4ServicePort, and getQName passes them on as given. The
 * values are set once when the enum loads and have no setters.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.IWebServices;

import javax.xml.namespace.QName;

public enum NFCeWebServicesGoiasEnum implements IWebServices {
	/**
	 * This port name ends in just Port, while the five other entries here end in ServicePort.
	 */
	AUTORIZACAO(
		"https://nfe.sefaz.go.gov.br/nfe/services/NFeAutorizacao4",
		"https://homolog.sefaz.go.gov.br/nfe/services/NFeAutorizacao4",
		"",
		"",
		"NFeAutorizacao4Port",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"
	),
	CONSULTA_AUTORIZACAO(
		"https://nfe.sefaz.go.gov.br/nfe/services/NFeRetAutorizacao4",
		"https://homolog.sefaz.go.gov.br/nfe/services/NFeRetAutorizacao4",
		"",
		"",
		"NFeRetAutorizacao4ServicePort",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacao",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"
	),
	/**
	 * The action for this entry ends in nfeConsultaNF. That matches NFCeWebServicesCearaEnum
	 * rather than the nfeConsultaNF2 form in NFCeWebServicesAmazonasEnum and
	 * NFCeWebServicesMatoGrossoEnum.
	 */
	CONSULTA_CHAVE_ACESSO(
		"https://nfe.sefaz.go.gov.br/nfe/services/NFeConsultaProtocolo4",
		"https://homolog.sefaz.go.gov.br/nfe/services/NFeConsultaProtocolo4",
		"",
		"",
		"NFeConsultaProtocolo4ServicePort",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"
	),
	CONSULTA_STATUS_SERVICO(
		"https://nfe.sefaz.go.gov.br/nfe/services/NFeStatusServico4",
		"https://homolog.sefaz.go.gov.br/nfe/services/NFeStatusServico4",
		"",
		"",
		"NFeStatusServico4ServicePort",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"
	),
	INUTILIZACAO(
		"https://nfe.sefaz.go.gov.br/nfe/services/NFeInutilizacao4",
		"https://homolog.sefaz.go.gov.br/nfe/services/NFeInutilizacao4",
		"",
		"",
		"NFeInutilizacao4ServicePort",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"
	),
	/**
	 * Every SOAP action in this enum is its namespace plus a slash and the operation name. For
	 * example, the namespace ending NFeRecepcaoEvento4 plus /nfeRecepcaoEvento.
	 */
	RECEPCAO_EVENTO(
		"https://nfe.sefaz.go.gov.br/nfe/services/NFeRecepcaoEvento4",
		"https://homolog.sefaz.go.gov.br/nfe/services/NFeRecepcaoEvento4",
		"",
		"",
		"NFeRecepcaoEvento4ServicePort",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4"
	);
	
	private String urlProducao;

	private String urlHomologacao;

	private String urlSvProducao;

	/**
	 * AbstractNFCeWebService.getUrl reads this when the emission type is neither NORMAL nor
	 * CONTINGENCIA_OFFLINE and the environment is not PRODUCAO. The getter's spelling matches
	 * IWebServices, so renaming the getter alone breaks the override.
	 */
	private String urlSvHomolocacao;

	private String portName;

	private String soapAction;

	private String namespace;

	NFCeWebServicesGoiasEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao,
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
