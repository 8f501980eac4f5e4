/*
 * Gives the endpoint addresses, port name, SOAP action and namespace returned by the IWebServices
 * getters for the same six CTe operations as CTeWebServicesMatoGrossoEnum. Each constant's data is
 * fixed at construction and read back unchanged, except by getQName, which wraps the port name in
 * a new QName.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.IWebServices;

import javax.xml.namespace.QName;

public enum CTeWebServicesMatoGrossoSulEnum implements IWebServices {
	/**
	 * Constructor order is urlProducao, urlHomologacao, urlSvProducao, urlSvHomolocacao, portName,
	 * soapAction, namespace. All are Strings, so a swapped pair still compiles. Each soapAction is
	 * the namespace plus a slash and a final segment, such as cteConsultaCT here.
	 */
	CONSULTA_CHAVE_ACESSO(
			"https://producao.cte.ms.gov.br/ws/CTeConsultaV4",
			"https://homologacao.cte.ms.gov.br/ws/CTeConsultaV4",
			"",
			"",
			"CteConsultaSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeConsultaV4/cteConsultaCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeConsultaV4"),

	CONSULTA_RECIBO(
			"https://producao.cte.ms.gov.br/ws/CteRetRecepcao",
			"https://homologacao.cte.ms.gov.br/ws/CteRetRecepcao",
			"",
			"",
			"CteRetRecepcaoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao/cteRetRecepcao",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao"),

	CONSULTA_STATUS_SERVICO(
			"https://producao.cte.ms.gov.br/ws/CTeStatusServicoV4",
			"https://homologacao.cte.ms.gov.br/ws/CTeStatusServicoV4",
			"",
			"",
			"CteStatusServicoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeStatusServicoV4/cteStatusServicoCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeStatusServicoV4"),

	INUTILIZACAO(
			"https://producao.cte.ms.gov.br/ws/CteInutilizacao",
			"https://homologacao.cte.ms.gov.br/ws/CteInutilizacao",
			"",
			"",
			"CteInutilizacaoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao/cteInutilizacaoCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao"),

	RECEPCAO(
			"https://producao.cte.ms.gov.br/ws/CTeRecepcaoSincV4",
			"https://homologacao.cte.ms.gov.br/ws/CTeRecepcaoSincV4",
			"",
			"",
			"CteRecepcaoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoSincV4/cteRecepcao",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoSincV4"),

	RECEPCAO_EVENTO(
			"https://producao.cte.ms.gov.br/ws/CTeRecepcaoEventoV4",
			"https://homologacao.cte.ms.gov.br/ws/CTeRecepcaoEventoV4",
			"",
			"",
			"CteRecepcaoEventoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoEventoV4/cteRecepcaoEvento",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoEventoV4");

	private String urlProducao;
	private String urlHomologacao;
	private String urlSvProducao;
	private String urlSvHomolocacao;
	/**
	 * Every constant in this enum uses a port name ending in Soap12. The namespace and soapAction
	 * strings match those of the same constant in CTeWebServicesMatoGrossoEnum.
	 */
	private String portName;
	private String soapAction;
	private String namespace;

	CTeWebServicesMatoGrossoSulEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao, String portName, String soapAction,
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
	 * Builds a new QName on each call, with the port name as local part and no namespace URI; the
	 * namespace field is reported separately through getNamespace.
	 */
	@Override
	public QName getQName() {
		return new QName(getPortName());
	}

}
