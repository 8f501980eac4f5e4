/*
 * Catalog of SOAP endpoint data for the Amazonas NF-e services, with one constant per operation,
 * each holding seven strings fixed when the enum is initialized. Callers reach the data only
 * through the IWebServices getters and choose the production, homologation or SV URL themselves.
 * SV URLs are not written here. They are copied from the same-named constant of
 * NFeWebServicesVirtualContingenciaRioGrandeSulEnum, so initializing this enum first initializes
 * that one. INUTILIZACAO is the only constant that takes nothing from it.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

/**
 * Because it implements IWebServices, a caller can handle any of these constants the same way as
 * constants of the other state enums that implement that interface.
 */
public enum NFeWebServicesAmazonasEnum implements IWebServices {
	 
	/**
	 * Arguments run: production URL, homologation URL, SV production, SV homologation, port name,
	 * SOAP action, namespace. Each SOAP action is the namespace plus a slash and an operation,
	 * e.g. .../NFeAutorizacao4 + /nfeAutorizacaoLote. Port names mix Soap and Soap12 suffixes, and
	 * the access-key query path says NfeConsulta4 while its namespace says NFeConsultaProtocolo4,
	 * so neither can be derived from the other.
	 */
	AUTORIZACAO("https://nfe.sefaz.am.gov.br/services2/services/NfeAutorizacao4" 	//Produção
			 , "https://homnfe.sefaz.am.gov.br/services2/services/NfeAutorizacao4"  //Homologação
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.AUTORIZACAO.getUrlSvProducao()  //SV - Produção
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.AUTORIZACAO.getUrlSvHomolocacao()  //SV - Homologação
			 , "NfeAutorizacao4Soap"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4")

	, CONSULTA_AUTORIZACAO("https://nfe.sefaz.am.gov.br/services2/services/NfeRetAutorizacao4"
			 , "https://homnfe.sefaz.am.gov.br/services2/services/NfeRetAutorizacao4"			
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_AUTORIZACAO.getUrlSvProducao()
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_AUTORIZACAO.getUrlSvHomolocacao()
			 , "NfeRetAutorizacao4Soap12"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4")

	, CONSULTA_CHAVE_ACESSO("https://nfe.sefaz.am.gov.br/services2/services/NfeConsulta4"
			 , "https://homnfe.sefaz.am.gov.br/services2/services/NfeConsulta4"
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_CHAVE_ACESSO.getUrlSvProducao()
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_CHAVE_ACESSO.getUrlSvHomolocacao()
			 , "NfeConsulta4Soap12"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4")

	, CONSULTA_STATUS_SERVICO("https://nfe.sefaz.am.gov.br/services2/services/NfeStatusServico4"
			 , "https://homnfe.sefaz.am.gov.br/services2/services/NfeStatusServico4"
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_STATUS_SERVICO.getUrlSvProducao()
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_STATUS_SERVICO.getUrlSvHomolocacao()
			 , "NfeStatusServico4Soap12"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4")

	, INUTILIZACAO("https://nfe.sefaz.am.gov.br/services2/services/NfeInutilizacao4"
			 , "https://homnfe.sefaz.am.gov.br/services2/services/NfeInutilizacao4"		
			 , ""
			 , ""
			 , "NfeInutilizacao4Soap12"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4")

	, RECEPCAO_EVENTO("https://nfe.sefaz.am.gov.br/services2/services/RecepcaoEvento4"
			 , "https://homnfe.sefaz.am.gov.br/services2/services/RecepcaoEvento4"
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.RECEPCAO_EVENTO.getUrlSvProducao()
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.RECEPCAO_EVENTO.getUrlSvHomolocacao()
			 , "RecepcaoEvento4Soap"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEventoNF"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");

	/**
	 * These fields are private, set only by the constructor and never reassigned, so each constant
	 * keeps its declared values even though the fields are not final.
	 */
	private String urlProducao;
	private String urlHomologacao;
	private String urlSvProducao;
	private String urlSvHomolocacao;
	private String portName;
	private String soapAction;
	private String namespace;

	/**
	 * Stores the arguments unchanged, in the order listed, with no checking or trimming.
	 */
	NFeWebServicesAmazonasEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao, String portName, String soapAction, String namespace) {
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
	 * For INUTILIZACAO, this and getUrlSvHomolocacao return the literal written in that constant.
	 * Every other constant returns whatever the contingency enum returned while this enum was
	 * being initialized.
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
	 * Creates a new QName on every call, with the port name as its only local part. The namespace
	 * field is not used, so the QName's namespace and prefix stay at their defaults.
	 */
	@Override
	public QName getQName() {
		return new QName(getPortName());
	}

}
