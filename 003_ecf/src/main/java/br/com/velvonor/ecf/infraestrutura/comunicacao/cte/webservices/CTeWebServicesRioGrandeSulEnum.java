/*
 * Lists the Rio Grande do Sul CT-e endpoints, one constant per operation, each with seven strings
 * returned unchanged by the IWebServices getters. Every constant here carries exactly the same
 * strings as the matching constant of the Virtual Rio Grande do Sul enum, so a change to one enum
 * has to be made in both to keep them aligned. The Sv pair equals the primary URLs of the São
 * Paulo enum. Nothing modifies the fields after construction.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.IWebServices;

import javax.xml.namespace.QName;

/**
 * Endereços dos serviços do CT-e: Rio Grande do Sul, autorizado pela SVRS; em contingência usa a SVC-SP.
 */
public enum CTeWebServicesRioGrandeSulEnum implements IWebServices {
	/**
	 * Constructor order: production URL, homologation URL, Sv production URL, Sv homologation URL,
	 * port name, SOAP action, namespace. The action always extends the namespace with a slash and
	 * an operation name, here cteConsultaCT.
	 */
	CONSULTA_CHAVE_ACESSO(
			"https://cte.svrs.rs.gov.br/ws/CTeConsultaV4/CTeConsultaV4.asmx",
			"https://cte-homologacao.svrs.rs.gov.br/ws/CTeConsultaV4/CTeConsultaV4.asmx",
			"https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeConsultaV4.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeConsultaV4.asmx",
			"CteConsultaSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeConsultaV4/cteConsultaCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeConsultaV4"),

	/**
	 * This constant and INUTILIZACAO use lowercase path segments and service names without V4,
	 * while the other four use V4 names such as CTeStatusServicoV4.
	 */
	CONSULTA_RECIBO(
			"https://cte.svrs.rs.gov.br/ws/cteretrecepcao/cteRetRecepcao.asmx",
			"https://cte-homologacao.svrs.rs.gov.br/ws/cteretrecepcao/cteRetRecepcao.asmx",
			"https://nfe.fazenda.sp.gov.br/cteWEB/services/CteRetRecepcao.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/cteWEB/services/CteRetRecepcao.asmx",
			"CteRetRecepcaoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao/cteRetRecepcao",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao"),

	CONSULTA_STATUS_SERVICO(
			"https://cte.svrs.rs.gov.br/ws/CTeStatusServicoV4/CTeStatusServicoV4.asmx",
			"https://cte-homologacao.svrs.rs.gov.br/ws/CTeStatusServicoV4/CTeStatusServicoV4.asmx",
			"https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeStatusServicoV4.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeStatusServicoV4.asmx",
			"CteStatusServicoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeStatusServicoV4/cteStatusServicoCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeStatusServicoV4"),

	INUTILIZACAO(
			"https://cte.svrs.rs.gov.br/ws/cteinutilizacao/cteinutilizacao.asmx",
			"https://cte-homologacao.svrs.rs.gov.br/ws/cteinutilizacao/cteinutilizacao.asmx",
			"https://nfe.fazenda.sp.gov.br/cteWEB/services/cteInutilizacao.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/cteWEB/services/cteInutilizacao.asmx",
			"CteInutilizacaoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao/cteInutilizacaoCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao"),

	RECEPCAO(
			"https://cte.svrs.rs.gov.br/ws/CTeRecepcaoSincV4/CTeRecepcaoSincV4.asmx",
			"https://cte-homologacao.svrs.rs.gov.br/ws/CTeRecepcaoSincV4/CTeRecepcaoSincV4.asmx",
			"https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoSincV4.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoSincV4.asmx",
			"CteRecepcaoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoSincV4/cteRecepcao",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoSincV4"),

	/**
	 * Primary hosts are the SVRS production host and its homologation counterpart. Each path
	 * repeats the service name as folder and file, as in CTeRecepcaoEventoV4 over
	 * CTeRecepcaoEventoV4.asmx.
	 */
	RECEPCAO_EVENTO(
			"https://cte.svrs.rs.gov.br/ws/CTeRecepcaoEventoV4/CTeRecepcaoEventoV4.asmx",
			"https://cte-homologacao.svrs.rs.gov.br/ws/CTeRecepcaoEventoV4/CTeRecepcaoEventoV4.asmx",
			"https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoEventoV4.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoEventoV4.asmx",
			"CteRecepcaoEventoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoEventoV4/cteRecepcaoEvento",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoEventoV4");

	/**
	 * Written once by the constructor and never reassigned. Each getter below returns one of these
	 * fields directly.
	 */
	private String urlProducao;
	private String urlHomologacao;
	private String urlSvProducao;
	private String urlSvHomolocacao;
	private String portName;
	private String soapAction;
	private String namespace;

	/**
	 * Stores the arguments in the order given. Because all seven are strings, the compiler cannot
	 * catch two of them passed in swapped positions.
	 */
	CTeWebServicesRioGrandeSulEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao, String portName, String soapAction,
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
	 * Returns a new QName built from getPortName only, so it carries the local part and an empty
	 * namespace URI. For INUTILIZACAO that is CteInutilizacaoSoap12.
	 */
	@Override
	public QName getQName() {
		return new QName(getPortName());
	}

}
