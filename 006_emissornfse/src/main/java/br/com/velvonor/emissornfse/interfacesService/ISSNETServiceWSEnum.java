/*
 * Holds the SOAP endpoint settings for a second provider, with one constant per web-service
 * operation, and implements the same IProvedoresConfiguration contract so callers can treat both
 * providers alike. Each constant is built from a service QName, a port QName, a URL base and a
 * full SOAP action URI. All constants except STATUS_WEB_SERVICES share the service, port and base
 * and differ only in action. The production endpoint path here depends on the municipality, so
 * callers must supply a MunicipiosProvedoresNFSeEnum outside homologation.
 */
package br.com.velvonor.emissornfse.interfacesService;

import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;

import javax.xml.namespace.QName;

public enum ISSNETServiceWSEnum implements IProvedoresConfiguration {

	RECEPCIONAR_LOTE_RPS(new QName("http://www.issnetonline.com.br/webserviceabrasf/", "Servicos"),
			new QName("http://www.issnetonline.com.br/webservice/nfd", "ServicosSoap12"),
			"http://www.issnetonline.com.br/webserviceabrasf/", "http://www.issnetonline.com.br/webservice/nfd/RecepcionarLoteRps"),

	CANCELAR_NFSE(new QName("http://www.issnetonline.com.br/webserviceabrasf/", "Servicos"),
			new QName("http://www.issnetonline.com.br/webservice/nfd", "ServicosSoap12"),
			"http://www.issnetonline.com.br/webserviceabrasf/", "http://www.issnetonline.com.br/webservice/nfd/CancelarNfse"),

	CONSULTAR_NFSE(new QName("http://www.issnetonline.com.br/webserviceabrasf/", "Servicos"),
			new QName("http://www.issnetonline.com.br/webservice/nfd", "ServicosSoap12"),
			"http://www.issnetonline.com.br/webserviceabrasf/", "http://www.issnetonline.com.br/webservice/nfd/ConsultarNfse"),

	CONSULTAR_LOTE_RPS(new QName("http://www.issnetonline.com.br/webserviceabrasf/", "Servicos"),
			new QName("http://www.issnetonline.com.br/webservice/nfd", "ServicosSoap12"),
			"http://www.issnetonline.com.br/webserviceabrasf/", "http://www.issnetonline.com.br/webservice/nfd/ConsultarLoteRps"),

	CONSULTAR_SITUACAO_LOTE_RPS(new QName("http://www.issnetonline.com.br/webserviceabrasf/", "Servicos"),
			new QName("http://www.issnetonline.com.br/webservice/nfd", "ServicosSoap12"),
			"http://www.issnetonline.com.br/webserviceabrasf/", "http://www.issnetonline.com.br/webservice/nfd/ConsultarSituacaoLoteRPS"), 

	STATUS_WEB_SERVICES(
			new QName("", ""),
			new QName("", ""),
			"",
			""),

	CONSULTAR_NFSE_POR_RPS(new QName("http://www.issnetonline.com.br/webserviceabrasf/", "Servicos"),
			new QName("http://www.issnetonline.com.br/webservice/nfd", "ServicosSoap12"),
			"http://www.issnetonline.com.br/webserviceabrasf/", "http://www.issnetonline.com.br/webservice/nfd/ConsultaNFSePorRPS"),
	
	/**
	 * Only this provider enum has this operation. ServiceWebServiceDefault returns it for ISS_NET
	 * and returns null for EQUIPLANO.
	 */
	CONSULTAR_URL_VISUALIZACAO_NFSE(new QName("http://www.issnetonline.com.br/webserviceabrasf/", "Servicos"),
			new QName("http://www.issnetonline.com.br/webservice/nfd", "ServicosSoap12"),
			"http://www.issnetonline.com.br/webserviceabrasf/", "http://www.issnetonline.com.br/webservice/nfd/ConsultarUrlVisualizacaoNfse");

	private QName serviceQualifieldName, portQualifieldName;
	private String urlBindQualifieldName, soapAction;

	private ISSNETServiceWSEnum(QName serviceQualifieldName, QName portQualifieldName, String urlBindQualifieldName,
			String soapAction) {
		this.serviceQualifieldName = serviceQualifieldName;
		this.portQualifieldName = portQualifieldName;
		this.urlBindQualifieldName = urlBindQualifieldName;
		this.soapAction = soapAction;
	}

	@Override
	public QName getServiceQualifieldName() {
		return serviceQualifieldName;
	}

	@Override
	public QName getPortQualifieldName() {
		return portQualifieldName;
	}

	/**
	 * In HOMOLOGACAO the base gets a fixed homologacao/servicos.asmx suffix and municipio is never
	 * read, so it may be null there. Any other environment appends the lower-cased result of
	 * municipio.getMunicipio() and then /servicos.asmx. For a hypothetical name "Xyz", the path
	 * ends in xyz/servicos.asmx. A null ambiente throws NullPointerException, and so does a null
	 * municipio outside HOMOLOGACAO.
	 */
	@Override
	public String getUrlBindQualifieldName(AmbienteNFSeEnum ambiente , MunicipiosProvedoresNFSeEnum municipio) {
		if(ambiente.equals(AmbienteNFSeEnum.HOMOLOGACAO)) 
			return urlBindQualifieldName + "homologacao/servicos.asmx";
			
		return urlBindQualifieldName + municipio.getMunicipio().toLowerCase() + "/servicos.asmx";
	}

	@Override
	public String getSoapAction() {
		return soapAction;
	}

}
