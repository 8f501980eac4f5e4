/*
 * Lists the MDF-e endpoints, one constant per operation, and reuses the IWebServices interface
 * from the CT-e package so the same getters apply. Each constant holds seven strings set once by
 * the constructor. Primary URLs point at SVRS production and homologation hosts, and port names
 * follow the form MDFe plus service name plus Soap12.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.webservices;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.IWebServices;

import javax.xml.namespace.QName;

/**
 * Endereços dos serviços do MDF-e, todos autorizados pela SVRS. O MDF-e não tem serviço de contingência, por isso
 * os endereços Sv ficam vazios.
 */
public enum MDFeWebServicesRioGrandeSulEnum implements IWebServices {
	/**
	 * Argument order matches the CT-e enums: production, homologation, Sv production, Sv
	 * homologation, port name, SOAP action, namespace. Here the action is the namespace plus a
	 * slash and mdfeRecepcaoLote, and the same namespace-slash-operation rule holds in every
	 * constant.
	 */
	RECEPCAO(
			"https://mdfe.svrs.rs.gov.br/ws/MDFeRecepcao/MDFeRecepcao.asmx",
			"https://mdfe-homologacao.svrs.rs.gov.br/ws/MDFeRecepcao/MDFeRecepcao.asmx",
			"",
			"",
			"MDFeRecepcaoSoap12",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRecepcao/mdfeRecepcaoLote",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRecepcao"),

	RETORNO_RECEPCAO(
			"https://mdfe.svrs.rs.gov.br/ws/MDFeRetRecepcao/MDFeRetRecepcao.asmx",
			"https://mdfe-homologacao.svrs.rs.gov.br/ws/MDFeRetRecepcao/MDFeRetRecepcao.asmx",
			"",
			"",
			"MDFeRetRecepcaoSoap12",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRetRecepcao/mdfeRetRecepcao",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRetRecepcao"),

	CONSULTA(
			"https://mdfe.svrs.rs.gov.br/ws/MDFeConsulta/MDFeConsulta.asmx",
			"https://mdfe-homologacao.svrs.rs.gov.br/ws/MDFeConsulta/MDFeConsulta.asmx",
			"",
			"",
			"MDFeConsultaSoap12",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeConsulta/mdfeConsultaMDF",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeConsulta"),

	/**
	 * This constant's port name, action and namespace use the shortened service name
	 * MDFeConsNaoEnc, which also appears as folder and file name in both URLs.
	 */
	CONSULTA_NAO_ENCERRADOS(
			"https://mdfe.svrs.rs.gov.br/ws/MDFeConsNaoEnc/MDFeConsNaoEnc.asmx",
			"https://mdfe-homologacao.svrs.rs.gov.br/ws/MDFeConsNaoEnc/MDFeConsNaoEnc.asmx",
			"",
			"",
			"MDFeConsNaoEncSoap12",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeConsNaoEnc/mdfeConsNaoEnc",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeConsNaoEnc"),

	EVENTO_MDFE(
			"https://mdfe.svrs.rs.gov.br/ws/MDFeRecepcaoEvento/MDFeRecepcaoEvento.asmx",
			"https://mdfe-homologacao.svrs.rs.gov.br/ws/MDFeRecepcaoEvento/MDFeRecepcaoEvento.asmx",
			"",
			"",
			"MDFeRecepcaoEventoSoap12",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRecepcaoEvento/mdfeRecepcaoEvento",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRecepcaoEvento"),

	STATUS_SERVICO(
			"https://mdfe.svrs.rs.gov.br/ws/MDFeStatusServico/MDFeStatusServico.asmx",
			"https://mdfe-homologacao.svrs.rs.gov.br/ws/MDFeStatusServico/MDFeStatusServico.asmx",
			"",
			"",
			"MDFeStatusServicoSoap12",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeStatusServico/mdfeStatusServicoMDF",
			"http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeStatusServico");

	/**
	 * Set only in the constructor. For every constant the two Sv fields receive a zero-length
	 * string, not null, so a caller that only checks for null will still get a value back from the
	 * Sv getters.
	 */
	private String urlProducao;
	private String urlHomologacao;
	private String urlSvProducao;
	private String urlSvHomolocacao;
	private String portName;
	private String soapAction;
	private String namespace;

	/**
	 * Assigns the seven arguments to the fields in order; the position of each string decides
	 * which getter returns it.
	 */
	MDFeWebServicesRioGrandeSulEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao, String portName, String soapAction,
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
	 * Returns the zero-length string for every constant, because each constant passes an empty
	 * third argument.
	 */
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
	 * Builds a new QName on each call from the port name alone, without the namespace string. For
	 * STATUS_SERVICO the local part is MDFeStatusServicoSoap12.
	 */
	@Override
	public QName getQName() {
		return new QName(getPortName());
	}

}
