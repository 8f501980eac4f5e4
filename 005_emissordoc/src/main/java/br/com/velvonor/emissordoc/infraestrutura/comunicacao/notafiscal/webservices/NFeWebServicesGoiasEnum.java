/*
 * Endpoint table for the Goias NF-e services, with one constant per operation, each carrying seven
 * strings set once by the constructor. Callers read the strings through IWebServices and pick the
 * production, homologation or SV URL for their environment. Every constant except INUTILIZACAO
 * copies its SV URLs from the same-named constant of
 * NFeWebServicesVirtualContingenciaRioGrandeSulEnum. That enum is therefore initialized first, and
 * later changes to it are not reflected here.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public enum NFeWebServicesGoiasEnum implements IWebServices {
	 
	/**
	 * Order: production, homologation, SV production, SV homologation, port name, SOAP action,
	 * namespace. Hosts are nfe.sefaz.go.gov.br and homolog.sefaz.go.gov.br with the same
	 * /nfe/services path. Each SOAP action is the namespace, a slash and an operation name. This
	 * constant's port ends in Port while the others end in ServicePort, so port names must be
	 * copied exactly rather than built.
	 */
	AUTORIZACAO("https://nfe.sefaz.go.gov.br/nfe/services/NFeAutorizacao4" 	//Produção
			 , "https://homolog.sefaz.go.gov.br/nfe/services/NFeAutorizacao4"  //Homologação
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.AUTORIZACAO.getUrlSvProducao()  //SV - Produção
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.AUTORIZACAO.getUrlSvHomolocacao()  //SV - Homologação
			 , "NFeAutorizacao4Port"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4")

	, CONSULTA_AUTORIZACAO("https://nfe.sefaz.go.gov.br/nfe/services/NFeRetAutorizacao4"
			 , "https://homolog.sefaz.go.gov.br/nfe/services/NFeRetAutorizacao4"			
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_AUTORIZACAO.getUrlSvProducao()
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_AUTORIZACAO.getUrlSvHomolocacao()
			 , "NFeRetAutorizacao4ServicePort"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4")

	, CONSULTA_CHAVE_ACESSO("https://nfe.sefaz.go.gov.br/nfe/services/NFeConsultaProtocolo4"
			 , "https://homolog.sefaz.go.gov.br/nfe/services/NFeConsultaProtocolo4"
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_CHAVE_ACESSO.getUrlSvProducao()
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_CHAVE_ACESSO.getUrlSvHomolocacao()
			 , "NFeConsultaProtocolo4ServicePort"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4")

	, CONSULTA_STATUS_SERVICO("https://nfe.sefaz.go.gov.br/nfe/services/NFeStatusServico4"
			 , "https://homolog.sefaz.go.gov.br/nfe/services/NFeStatusServico4"
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_STATUS_SERVICO.getUrlSvProducao()
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.CONSULTA_STATUS_SERVICO.getUrlSvHomolocacao()
			 , "NFeStatusServico4ServicePort"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4")

	, INUTILIZACAO("https://nfe.sefaz.go.gov.br/nfe/services/NFeInutilizacao4"
			 , "https://homolog.sefaz.go.gov.br/nfe/services/NFeInutilizacao4"		
			 , ""
			 , ""
			 , "NFeInutilizacao4ServicePort"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4")

	, RECEPCAO_EVENTO("https://nfe.sefaz.go.gov.br/nfe/services/NFeRecepcaoEvento4"
			 , "https://homolog.sefaz.go.gov.br/nfe/services/NFeRecepcaoEvento4"
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.RECEPCAO_EVENTO.getUrlSvProducao()
			 , NFeWebServicesVirtualContingenciaRioGrandeSulEnum.RECEPCAO_EVENTO.getUrlSvHomolocacao()
			 , "NFeRecepcaoEvento4ServicePort"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento"
			 , "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4");
	   

	/**
	 * These fields are private and assigned only in the constructor, so each constant's data stays
	 * fixed after enum initialization despite lacking final.
	 */
	private String urlProducao;
	private String urlHomologacao;
	private String urlSvProducao;
	private String urlSvHomolocacao;
	private String portName;
	private String soapAction;
	private String namespace;

	/**
	 * Copies each argument into its field without validation; a null or malformed value is stored
	 * as is.
	 */
	NFeWebServicesGoiasEnum(String urlProducao, String urlHomologacao, String urlSvProducao, String urlSvHomolocacao, String portName, String soapAction, String namespace) {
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
	 * For INUTILIZACAO, this getter and getUrlSvHomolocacao return the literals given in that
	 * constant rather than values borrowed from the contingency enum.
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
	 * Builds a new QName on each call from the port name alone. The namespace returned by
	 * getNamespace is not part of it.
	 */
	@Override
	public QName getQName() {
		return new QName(getPortName());
	}

}
