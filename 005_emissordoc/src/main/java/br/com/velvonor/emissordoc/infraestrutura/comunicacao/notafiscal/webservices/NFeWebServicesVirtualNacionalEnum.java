/*
 * Holds, for each fiscal-document SOAP operation, the endpoint set used against the national
 * virtual authorizer: production and homologation URLs, two contingency URLs, the port name, the
 * SOAP action and the WSDL namespace. The contingency pair of each constant is not written here.
 * It is read at class initialization from the constant of the same name in
 * NFeWebServicesVirtualContingenciaRioGrandeSulEnum, so that enum is initialized first and must
 * keep matching constant names. Callers reach the values through the IWebServices getters, and
 * getQName derives a qualified name from the port name alone.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesVirtualNacionalEnum implements IWebServices {

	/**
	 * valueOf with a string literal ties this constant to a same-named constant in the contingency
	 * enum. A rename there still compiles, but it throws IllegalArgumentException here when this
	 * enum is first loaded, which surfaces as an ExceptionInInitializerError.
	 */
	AUTORIZACAO("https://www.sefazvirtual.fazenda.gov.br/NFeAutorizacao4/NFeAutorizacao4.asmx",
		"https://hom.sefazvirtual.fazenda.gov.br/NFeAutorizacao4/NFeAutorizacao4.asmx",
		NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("AUTORIZACAO").getUrlSvProducao(),
		NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("AUTORIZACAO").getUrlSvHomolocacao(),
		"NFeAutorizacao4Soap12", "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),
	CONSULTA_AUTORIZACAO("https://www.sefazvirtual.fazenda.gov.br/NFeRetAutorizacao4/NFeRetAutorizacao4.asmx",
		"https://hom.sefazvirtual.fazenda.gov.br/NFeRetAutorizacao4/NFeRetAutorizacao4.asmx",
		NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvProducao(),
		NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_AUTORIZACAO").getUrlSvHomolocacao(),
		"NFeRetAutorizacao4Soap12", "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),
	CONSULTA_CHAVE_ACESSO("https://www.sefazvirtual.fazenda.gov.br/NFeConsultaProtocolo4/NFeConsultaProtocolo4.asmx",
		"https://hom.sefazvirtual.fazenda.gov.br/NFeConsultaProtocolo4/NFeConsultaProtocolo4.asmx",
		NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvProducao(),
		NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_CHAVE_ACESSO").getUrlSvHomolocacao(),
		"NFeConsultaProtocolo4Soap12", "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),
	CONSULTA_STATUS_SERVICO("https://www.sefazvirtual.fazenda.gov.br/NFeStatusServico4/NFeStatusServico4.asmx",
		"https://hom.sefazvirtual.fazenda.gov.br/NFeStatusServico4/NFeStatusServico4.asmx",
		NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvProducao(),
		NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("CONSULTA_STATUS_SERVICO").getUrlSvHomolocacao(),
		"NFeStatusServico4Soap12",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),
	/**
	 * This is the only constant with empty strings in both contingency slots instead of a lookup,
	 * so getUrlSvProducao and getUrlSvHomolocacao return "" for it.
	 */
	INUTILIZACAO("https://www.sefazvirtual.fazenda.gov.br/NFeInutilizacao4/NFeInutilizacao4.asmx",
		"https://hom.sefazvirtual.fazenda.gov.br/NFeInutilizacao4/NFeInutilizacao4.asmx",
		"", "",
		"NFeInutilizacao4Soap12", "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),
	RECEPCAO_EVENTO("https://www.sefazvirtual.fazenda.gov.br/NFeRecepcaoEvento4/NFeRecepcaoEvento4.asmx",
		"https://hom.sefazvirtual.fazenda.gov.br/NFeRecepcaoEvento4/NFeRecepcaoEvento4.asmx",
		NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("RECEPCAO_EVENTO").getUrlSvProducao(),
		NFeWebServicesVirtualContingenciaRioGrandeSulEnum.valueOf("RECEPCAO_EVENTO").getUrlSvHomolocacao(),
		"NFeRecepcaoEvento4Soap12", "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
		"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

	/**
	 * The seven values are assigned once in the constructor, and being private they are only read
	 * afterwards. Each constant's arguments must follow the constructor's parameter order, which
	 * matches this list; swapping two still compiles because all are String.
	 */
	private String urlProducao, urlHomologacao, urlSvProducao, urlSvHomolocacao, portName, soapAction, namespace;

	NFeWebServicesVirtualNacionalEnum(String urlProducao, String urlHomologacao, String urlSvProducao,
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
		// The QName is built from the port name as its local part only; the namespace field is not
		// attached, so the result carries no namespace URI.
		return new QName(this.getPortName());
	}

}
