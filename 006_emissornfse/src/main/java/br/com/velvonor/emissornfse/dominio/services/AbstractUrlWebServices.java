/*
 * Base for classes that return the web service URL of each NFS-e operation. Subclasses append a
 * port and path to LOCATION_PORT, which ends in a colon for that purpose. They call homologacao()
 * to choose between environments. The environment is fixed at construction, and every getter is
 * declared to throw NoAmbienteException.
 */
package br.com.velvonor.emissornfse.dominio.services;

import br.com.velvonor.emissornfse.dominio.services.exceptions.NoAmbienteException;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;

public abstract class AbstractUrlWebServices {

	protected String LOCATION_PORT = "https://www.esnfs.com.br:";

	protected AmbienteNFSeEnum ambiente;

	public AbstractUrlWebServices(AmbienteNFSeEnum ambiente) {
		this.ambiente = ambiente;
	}

	/**
	 * Returns true only for HOMOLOGACAO and false for any other non-null value. The constructor
	 * accepts null, and a null environment surfaces here as NoAmbienteException instead of a
	 * NullPointerException.
	 */
	protected boolean homologacao() throws NoAmbienteException {
		if (ambiente != null) {
			return ambiente.equals(AmbienteNFSeEnum.HOMOLOGACAO);
		}
		throw new NoAmbienteException("Tipo de ambiente de emissão NFS-e não informado.");
	}

	abstract public String getRecepcionarLoteRps() throws NoAmbienteException;
	
	abstract public String getCancelarNFSe() throws NoAmbienteException;
	
	abstract public String getConultarNFSe() throws NoAmbienteException;
	
	abstract public String getConsultarLoteRps() throws NoAmbienteException;
	
	abstract public String getConsultaSituacaoLoteRps() throws NoAmbienteException;
	
	abstract public String getStatusWebServices() throws NoAmbienteException;
	
	abstract public String getConsultarNFSePorRps() throws NoAmbienteException;

}
