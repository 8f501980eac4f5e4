/*
 * Lists the Minas Gerais CT-e endpoints, one constant per service operation, each carrying seven
 * fixed strings that the IWebServices getters hand back unchanged. The first URL pair points at
 * the state's own production and homologation hosts. The Sv pair matches the primary URLs of the
 * same constant in the São Paulo enum. The strings are set once by the constructor and no member
 * changes them, so each constant acts as a read-only record shared by every caller.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.IWebServices;

import javax.xml.namespace.QName;

/**
 * Endereços dos serviços do CT-e: Minas Gerais; em contingência usa a SVC-SP.
 */
public enum CTeWebServicesMinasGeraisEnum implements IWebServices {
	/**
	 * Arguments go in constructor order: production URL, homologation URL, Sv production URL, Sv
	 * homologation URL, port name, SOAP action, namespace. In every constant here the SOAP action
	 * is the namespace plus a slash and the operation name; for example, a namespace ending
	 * CTeConsultaV4 gives an action ending CTeConsultaV4/cteConsultaCT.
	 */
	CONSULTA_CHAVE_ACESSO(
			"https://cte.fazenda.mg.gov.br/cte/services/CTeConsultaV4",
			"https://hcte.fazenda.mg.gov.br/cte/services/CTeConsultaV4",
			"https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeConsultaV4.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeConsultaV4.asmx",
			"CteConsultaSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeConsultaV4/cteConsultaCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeConsultaV4"),

	/**
	 * This constant and INUTILIZACAO use service names without the V4 suffix in their URLs, action
	 * and namespace, unlike the other four constants.
	 */
	CONSULTA_RECIBO(
			"https://cte.fazenda.mg.gov.br/cte/services/CteRetRecepcao",
			"https://hcte.fazenda.mg.gov.br/cte/services/CteRetRecepcao",
			"https://nfe.fazenda.sp.gov.br/cteWEB/services/CteRetRecepcao.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/cteWEB/services/CteRetRecepcao.asmx",
			"CteRetRecepcaoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao/cteRetRecepcao",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao"),

	CONSULTA_STATUS_SERVICO(
			"https://cte.fazenda.mg.gov.br/cte/services/CTeStatusServicoV4",
			"https://hcte.fazenda.mg.gov.br/cte/services/CTeStatusServicoV4",
			"https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeStatusServicoV4.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeStatusServicoV4.asmx",
			"CteStatusServicoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeStatusServicoV4/cteStatusServicoCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeStatusServicoV4"),

	INUTILIZACAO(
			"https://cte.fazenda.mg.gov.br/cte/services/CteInutilizacao",
			"https://hcte.fazenda.mg.gov.br/cte/services/CteInutilizacao",
			"https://nfe.fazenda.sp.gov.br/cteWEB/services/cteInutilizacao.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/cteWEB/services/cteInutilizacao.asmx",
			"CteInutilizacaoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao/cteInutilizacaoCT",
			"http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao"),

	/**
	 * The Sv URLs follow the same pattern as every other constant. Sv production goes to the São
	 * Paulo production host and Sv homologation to its homologation host, each with the same
	 * service file name.
	 */
	RECEPCAO(
			"https://cte.fazenda.mg.gov.br/cte/services/CTeRecepcaoSincV4",
			"https://hcte.fazenda.mg.gov.br/cte/services/CTeRecepcaoSincV4",
			"https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoSincV4.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoSincV4.asmx",
			"CteRecepcaoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoSincV4/cteRecepcao",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoSincV4"),

	RECEPCAO_EVENTO(
			"https://cte.fazenda.mg.gov.br/cte/services/CTeRecepcaoEventoV4",
			"https://hcte.fazenda.mg.gov.br/cte/services/CTeRecepcaoEventoV4",
			"https://nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoEventoV4.asmx",
			"https://homologacao.nfe.fazenda.sp.gov.br/CTeWS/WS/CTeRecepcaoEventoV4.asmx",
			"CteRecepcaoEventoSoap12",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoEventoV4/cteRecepcaoEvento",
			"http://www.portalfiscal.inf.br/cte/wsdl/CTeRecepcaoEventoV4");

	/**
	 * Filled only by the constructor and never reassigned. The two Sv fields hold the alternate
	 * hosts returned by getUrlSvProducao and getUrlSvHomolocacao.
	 */
	private String urlProducao;
	private String urlHomologacao;
	private String urlSvProducao;
	private String urlSvHomolocacao;
	private String portName;
	private String soapAction;
	private String namespace;

	/**
	 * Copies the seven arguments into the fields in the order listed. Swapping two arguments in a
	 * constant silently swaps what the matching getters return, because all of them are plain
	 * strings.
	 */
	CTeWebServicesMinasGeraisEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao, String portName, String soapAction,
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
	 * Builds a new QName on each call from the port name alone, so the result has only a local
	 * part and does not include the namespace string. For CONSULTA_RECIBO the local part is
	 * CteRetRecepcaoSoap12.
	 */
	@Override
	public QName getQName() {
		return new QName(getPortName());
	}

}
