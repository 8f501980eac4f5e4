/*
 * Lists the fixed endpoint data for six CTe operations, returned through the IWebServices getters:
 * urlProducao and urlHomologacao addresses, urlSv addresses, a port name, a SOAP action and a
 * namespace. getQName builds its QName from the port name alone. CTeWebServicesMatoGrossoSulEnum
 * implements the same interface with the same six constants, so code written against IWebServices
 * can take either enum.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.IWebServices;

import javax.xml.namespace.QName;

public enum CTeWebServicesMatoGrossoEnum implements IWebServices {
	/**
	 * Arguments are positional strings in the order urlProducao, urlHomologacao, urlSvProducao,
	 * urlSvHomolocacao, portName, soapAction, namespace; a swap still compiles, so check the order
	 * when editing. Each soapAction is its namespace followed by a slash and a final segment, here
	 * cteConsultaCT.
	 */
	CONSULTA_CHAVE_ACESSO(
			"https://cte.sefaz.mt.gov.br/ctews2/services/CTeConsultaV4",
			"https://homologacao.sefaz.mt.gov.br/ctews2/services/CTeConsultaV4",
			"",
			"",
			"CteConsulta",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeConsultaV4/cteConsultaCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeConsultaV4"),

	CONSULTA_RECIBO(
			"https://cte.sefaz.mt.gov.br/ctews/services/CteRetRecepcao",
			"https://homologacao.sefaz.mt.gov.br/ctews/services/CteRetRecepcao",
			"",
			"",
			"CteRetRecepcaoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao/cteRetRecepcao",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao"),

	CONSULTA_STATUS_SERVICO(
			"https://cte.sefaz.mt.gov.br/ctews2/services/CTeStatusServicoV4",
			"https://homologacao.sefaz.mt.gov.br/ctews2/services/CTeStatusServicoV4",
			"",
			"",
			"CteStatusServico",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeStatusServicoV4/cteStatusServicoCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeStatusServicoV4"),

	INUTILIZACAO(
			"https://cte.sefaz.mt.gov.br/ctews/services/CteInutilizacao",
			"https://homologacao.sefaz.mt.gov.br/ctews/services/CteInutilizacao",
			"",
			"",
			"CteInutilizacao",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao/cteInutilizacaoCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao"),

	RECEPCAO(
			"https://cte.sefaz.mt.gov.br/ctews2/services/CTeRecepcaoSincV4",
			"https://homologacao.sefaz.mt.gov.br/ctews2/services/CTeRecepcaoSincV4",
			"",
			"",
			"CteRecepcaoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoSincV4/cteRecepcao",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoSincV4"),

	RECEPCAO_EVENTO(
			"https://cte.sefaz.mt.gov.br/ctews2/services/CTeRecepcaoEventoV4",
			"https://homologacao.sefaz.mt.gov.br/ctews2/services/CTeRecepcaoEventoV4",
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
	 * Port names here mix forms: CONSULTA_CHAVE_ACESSO, CONSULTA_STATUS_SERVICO and INUTILIZACAO
	 * use names without the Soap12 suffix, the other three use it, and getQName passes them
	 * through unchanged.
	 */
	private String portName;
	private String soapAction;
	private String namespace;

	CTeWebServicesMatoGrossoEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao, String portName, String soapAction,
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
	 * new QName(String) sets only the local part and no namespace URI, so the namespace field is
	 * not part of the returned name. A new QName is created on each call.
	 */
	@Override
	public QName getQName() {
		return new QName(getPortName());
	}

}
