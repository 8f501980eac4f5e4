package br.com.velvonor.emissornfse.dominio.services;

import br.com.velvonor.emissornfse.dominio.services.exceptions.NoAmbienteException;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;

/**
 * Every service getter returns the same URL; only the environment decides the port and path.
 */
public class NormalUrlWebServices extends AbstractUrlWebServices {

	public NormalUrlWebServices(AmbienteNFSeEnum ambiente) {
		super(ambiente);
	}

	public String getRecepcionarLoteRps() throws NoAmbienteException {
		return generateURL(LOCATION_PORT);
	}
	
	public String getCancelarNFSe() throws NoAmbienteException {
		return generateURL(LOCATION_PORT);
	}
	
	public String getConultarNFSe() throws NoAmbienteException {
		return generateURL(LOCATION_PORT);
	}
	
	public String getConsultarLoteRps() throws NoAmbienteException {
		return generateURL(LOCATION_PORT);
	}
	
	public String getConsultaSituacaoLoteRps() throws NoAmbienteException {
		return generateURL(LOCATION_PORT);
	}
	
	public String getStatusWebServices() throws NoAmbienteException {
		return generateURL(LOCATION_PORT);
	}
	
	public String getConsultarNFSePorRps() throws NoAmbienteException {
		return generateURL(LOCATION_PORT);
	}

	// All services share one endpoint; only the environment changes the port and path
	private String generateURL(String baseURL) throws NoAmbienteException {
		// A null environment makes this throw NoAmbienteException before any URL is built.
		if (homologacao()) {
			return baseURL.concat("9444/homologacaows/services/Enfs");
		} else {
			return baseURL.concat("8444/enfsws/services/Enfs");
		}
	}

}
