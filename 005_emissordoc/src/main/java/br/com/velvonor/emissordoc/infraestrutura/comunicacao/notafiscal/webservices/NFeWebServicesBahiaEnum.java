/*
 * Holds, for each Bahia NF-e operation, the production and homologation .asmx addresses, the SV
 * contingency addresses, and the SOAP port, action and namespace. The constructor captures each
 * constant's strings once, and they are exposed read-only through IWebServices. SV addresses are
 * read from the same-named constant of NFeWebServicesVirtualContingenciaRioGrandeSulEnum during
 * this enum's initialization. This enum therefore depends on that one initializing first.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesBahiaEnum implements IWebServices {
	
	/**
	 * Production and homologation URLs differ only in host, nfe versus hnfe, and share the same
	 * path. The SOAP action is the namespace followed by /nfeAutorizacaoLote.
	 */
	AUTORIZACAO(	
			"https://nfe.sefaz.ba.gov.br/webservices/NFeAutorizacao4/NFeAutorizacao4.asmx", //Produção
			"https://hnfe.sefaz.ba.gov.br/webservices/NFeAutorizacao4/NFeAutorizacao4.asmx", //Homologação
			NFeWebServicesVirtualContingenciaRioGrandeSulEnum.AUTORIZACAO.getUrlSvProducao(), //SV - Produção
			NFeWebServicesVirtualContingenciaRioGrandeSulEnum.AUTORIZACAO.getUrlSvHomolocacao(),	//SV - Homologação
			"NFeAutorizacao4Soap12",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4"),
	
 	/**
 	 * Port names in this enum all end in Soap12. Each URL path repeats the service name twice:
 	 * once as the folder and once as the .asmx file.
 	 */
 	CONSULTA_AUTORIZACAO(
			"https://nfe.sefaz.ba.gov.br/webservices/NFeRetAutorizacao4/NFeRetAutorizacao4.asmx",
			"https://hnfe.sefaz.ba.gov.br/webservices/NFeRetAutorizacao4/NFeRetAutorizacao4.asmx",
			NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_AUTORIZACAO.getUrlSvProducao(),  
			NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_AUTORIZACAO.getUrlSvHomolocacao(), 
			"NFeRetAutorizacao4Soap12",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4"),

	/**
	 * The URL, port name and namespace all use NFeConsultaProtocolo4, while the operation named in
	 * the SOAP action is nfeConsultaNF.
	 */
	CONSULTA_CHAVE_ACESSO(
			"https://nfe.sefaz.ba.gov.br/webservices/NFeConsultaProtocolo4/NFeConsultaProtocolo4.asmx",
			"https://hnfe.sefaz.ba.gov.br/webservices/NFeConsultaProtocolo4/NFeConsultaProtocolo4.asmx",
			NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_CHAVE_ACESSO.getUrlSvProducao(), 
			NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_CHAVE_ACESSO.getUrlSvHomolocacao(), 
			"NFeConsultaProtocolo4Soap12",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4"),
	
	CONSULTA_STATUS_SERVICO(
			"https://nfe.sefaz.ba.gov.br/webservices/NFeStatusServico4/NFeStatusServico4.asmx",
			"https://hnfe.sefaz.ba.gov.br/webservices/NFeStatusServico4/NFeStatusServico4.asmx",
			NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_STATUS_SERVICO.getUrlSvProducao(), 
			NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_STATUS_SERVICO.getUrlSvHomolocacao(), 
			"NFeStatusServico4Soap12",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4"),
	
	/**
	 * Unlike the other five constants, this one passes literal SV values instead of reading them
	 * from the contingency enum, so a change there does not reach this operation.
	 */
	INUTILIZACAO(
			"https://nfe.sefaz.ba.gov.br/webservices/NFeInutilizacao4/NFeInutilizacao4.asmx",
			"https://hnfe.sefaz.ba.gov.br/webservices/NFeInutilizacao4/NFeInutilizacao4.asmx",
			"", 
			"", 
			"NfeInutilizacao4Soap12",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4"),
	
	/**
	 * Arguments follow the constructor order: production, homologation, SV production, SV
	 * homologation, port name, SOAP action, namespace.
	 */
	RECEPCAO_EVENTO(
			"https://nfe.sefaz.ba.gov.br/webservices/NFeRecepcaoEvento4/NFeRecepcaoEvento4.asmx",
			"https://hnfe.sefaz.ba.gov.br/webservices/NFeRecepcaoEvento4/NFeRecepcaoEvento4.asmx",
			NFeWebServicesVirtualContingenciaRioGrandeSulEnum.RECEPCAO_EVENTO.getUrlSvProducao(), 
			NFeWebServicesVirtualContingenciaRioGrandeSulEnum.RECEPCAO_EVENTO.getUrlSvHomolocacao(), 
			"NFeRecepcaoEvento4Soap12",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEventoNF",
			"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

	/**
	 * Written only by the constructor and never changed afterwards, so the getters always return
	 * the values given in the constant declarations.
	 */
	private String urlProducao;
	private String urlHomologacao;
	private String urlSvProducao;
	private String urlSvHomolocacao;
	private String portName;
	private String soapAction;
	private String namespace;

	NFeWebServicesBahiaEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao, String portName, String soapAction, String namespace) {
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
	 * Returns a fresh QName whose local part is the port name. The namespace stored in this
	 * constant is not applied to it.
	 */
	@Override
	public QName getQName() {
		return new QName(getPortName());
	}

}
