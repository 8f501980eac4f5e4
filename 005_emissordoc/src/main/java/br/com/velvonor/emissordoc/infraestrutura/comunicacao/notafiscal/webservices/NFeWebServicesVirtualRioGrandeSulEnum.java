/*
 * Holds, for each fiscal-document SOAP operation, the endpoint set for the Rio Grande do Sul
 * virtual authorizer: production and homologation URLs, two contingency URLs, the port name, the
 * SOAP action and the WSDL namespace. Each constant's contingency pair is copied at class
 * initialization from the same-named constant of NFeWebServicesVirtualContingenciaNacionalEnum.
 * This is the opposite pairing from the national enum, which draws its contingency URLs from the
 * Rio Grande do Sul contingency enum. Values are exposed through the IWebServices getters and
 * through getQName, which wraps the port name.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesVirtualRioGrandeSulEnum implements IWebServices {

	/**
	 * The contingency URLs are resolved by name through valueOf, so the string must match a
	 * constant in the contingency enum exactly. A mismatch fails the loading of this whole enum
	 * rather than the build.
	 */
	AUTORIZACAO("https://nfe.svrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx",
		"https://nfe-homologacao.svrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx",
		NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("AUTORIZACAO").getUrlSvProducao(),
		NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("AUTORIZACAO").getUrlSvHomolocacao(),
		"NFeAutorizacao4Soap12", "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),
	CONSULTA_AUTORIZACAO("https://nfe.svrs.rs.gov.br/ws/NfeRetAutorizacao/NFeRetAutorizacao4.asmx",
		"https://nfe-homologacao.svrs.rs.gov.br/ws/NfeRetAutorizacao/NFeRetAutorizacao4.asmx",
		NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvProducao(),
		NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvHomolocacao(),
		"NFeRetAutorizacao4Soap12", "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),
	/**
	 * The endpoint path names NfeConsulta, but the port, action and namespace are the
	 * NFeConsultaProtocolo4 binding, the same one the national enum uses for
	 * CONSULTA_CHAVE_ACESSO.
	 */
	CONSULTA_CHAVE_ACESSO("https://nfe.svrs.rs.gov.br/ws/NfeConsulta/NfeConsulta4.asmx",
		"https://nfe-homologacao.svrs.rs.gov.br/ws/NfeConsulta/NfeConsulta4.asmx",
		NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvProducao(),
		NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvHomolocacao(),
		"NFeConsultaProtocolo4Soap12", "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),
	CONSULTA_STATUS_SERVICO("https://nfe.svrs.rs.gov.br/ws/NfeStatusServico/NfeStatusServico4.asmx",
		"https://nfe-homologacao.svrs.rs.gov.br/ws/NfeStatusServico/NfeStatusServico4.asmx",
		NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvProducao(),
		NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvHomolocacao(),
		"NfeStatusServico4Soap12", "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),
	/**
	 * Unlike every other constant here, the contingency slots are empty strings rather than a
	 * lookup, so both Sv getters yield "" for this operation.
	 */
	INUTILIZACAO("https://nfe.svrs.rs.gov.br/ws/nfeinutilizacao/nfeinutilizacao4.asmx",
		"https://nfe-homologacao.svrs.rs.gov.br/ws/nfeinutilizacao/nfeinutilizacao4.asmx",
		"", "",
		"NFeInutilizacao4Soap12", "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),
	RECEPCAO_EVENTO("https://nfe.svrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx",
		"https://nfe-homologacao.svrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx",
		NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("RECEPCAO_EVENTO").getUrlSvProducao(),
		NFeWebServicesVirtualContingenciaNacionalEnum.valueOf("RECEPCAO_EVENTO").getUrlSvHomolocacao(),
		"NFeRecepcaoEvento4Soap12", "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

	private String urlProducao, urlHomologacao, urlSvProducao, urlSvHomolocacao, portName, soapAction, namespace;

	/**
	 * The arguments arrive in this order: production URL, homologation URL, contingency
	 * production, contingency homologation, port name, SOAP action, namespace.
	 */
	NFeWebServicesVirtualRioGrandeSulEnum(String urlProducao, String urlHomologacao, String urlSvProducao,
			String urlSvHomolocacao, String portName, String soapAction, String namespace) {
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
		// Only the port name becomes the local part; the value from getNamespace is not included
		// in the QName.
		return new QName(this.getPortName());
	}

}
