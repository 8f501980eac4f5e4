/*
 * Holds the SOAP endpoint settings for one provider, with one constant per web-service operation,
 * each fixing a service QName, a port QName, a URL base and a SOAP action. Callers get a constant,
 * for example through the lookup methods of ServiceWebServiceDefault, then read its names and
 * action. They build the endpoint address by passing the environment to getUrlBindQualifieldName.
 * The constructor sets the fields once and the enum has no setters.
 */
package br.com.velvonor.emissornfse.interfacesService;

import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;

import javax.xml.namespace.QName;

public enum EquiplanoServiceWSEnum implements IProvedoresConfiguration {


	/**
	 * Every constant shares the same service QName and URL base and differs in its SOAP action.
	 * CONSULTAR_NFSE also differs in the local name of its port.
	 */
	RECEPCIONAR_LOTE_RPS(

			new QName("http://services.enfsws.es", "Enfs"),
			new QName("http://services.enfsws.es","EnfsHttpsSoap12Endpoint"),
			"https://www.esnfs.com.br:", 
			"urn:esRecepcionarLoteRps"),

	CANCELAR_NFSE(
			new QName("http://services.enfsws.es", "Enfs"),
			new QName("http://services.enfsws.es", "EnfsHttpsSoap12Endpoint"),
			"https://www.esnfs.com.br:", 
			"esCancelarNfse"),

	CONSULTAR_NFSE(
			new QName("http://services.enfsws.es", "Enfs"),
			new QName("http://services.enfsws.es", "ns:EnfsSoap12Binding"),
			"https://www.esnfs.com.br:", 
			"esConsultarNfse"),

	CONSULTAR_LOTE_RPS(
			new QName("http://services.enfsws.es", "Enfs"),
			new QName("http://services.enfsws.es", "EnfsHttpsSoap12Endpoint"),
			"https://www.esnfs.com.br:", 
			"esConsultarLoteRps"),

	CONSULTAR_SITUACAO_LOTE_RPS(
			new QName("http://services.enfsws.es", "Enfs"),
			new QName("http://services.enfsws.es", "EnfsHttpsSoap12Endpoint"),
			"https://www.esnfs.com.br:",
			"esConsultarSituacaoLoteRps"), 
	

	STATUS_WEB_SERVICES(
			new QName("http://services.enfsws.es", "Enfs"),
			new QName("http://services.enfsws.es", "EnfsHttpsSoap12Endpoint"),
			"https://www.esnfs.com.br:",
			"esStatusWebServices"),

	CONSULTAR_NFSE_POR_RPS(new QName("http://services.enfsws.es", "Enfs"),
			new QName("http://services.enfsws.es", "EnfsHttpsSoap12Endpoint"),
			"https://www.esnfs.com.br:", "esConsultarNfsePorRps");


	private QName serviceQualifieldName, portQualifieldName;
	private String urlBindQualifieldName, soapAction;

	private EquiplanoServiceWSEnum(QName serviceQualifieldName, QName portQualifieldName, String urlBindQualifieldName,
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
	 * The base ends with a colon, so the suffix supplies both the port and the path. HOMOLOGACAO
	 * yields port 9444 with the homologacaows path, and any other environment yields port 8444
	 * with the enfsws path. The municipio argument is not read here. A null ambiente throws
	 * NullPointerException, because the method calls ambiente.equals.
	 */
	@Override
	public String getUrlBindQualifieldName(AmbienteNFSeEnum ambiente , MunicipiosProvedoresNFSeEnum municipio) {
		if(ambiente.equals(AmbienteNFSeEnum.HOMOLOGACAO))
			return urlBindQualifieldName + "9444/homologacaows/services/Enfs";
		
		return urlBindQualifieldName + "8444/enfsws/services/Enfs";
		
	}

	@Override
	public String getSoapAction() {
		return soapAction;
	}

}
