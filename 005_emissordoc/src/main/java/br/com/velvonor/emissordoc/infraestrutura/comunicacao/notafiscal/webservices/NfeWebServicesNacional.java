/*
 * Resolves the SOAP endpoint details for one national NF-e service by looking up the same-named
 * constant in NFeWebServicesNacionalEnum at construction. getUrl picks production or homologation
 * from the environment alone and ignores the emission type. The other getters read the constant
 * directly.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.NFeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

public class NfeWebServicesNacional extends AbstractNFeWebService {
	
	protected NFeWebServicesNacionalEnum webservice;
	
	public NfeWebServicesNacional(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, NFeWebServiceManager.NFeServicos tipoServico) {
		super(configuracoes, tipoServico);
		
		// Fails with IllegalArgumentException when the service name has no matching constant, so
		// every service passed in needs one.
		this.webservice = NFeWebServicesNacionalEnum.valueOf(tipoServico.toString());
	}
    
	@Override
	public String getUrl() throws URLWebServiceException {
	    
	    //Verifica qual a URL a ser utilizada considerando o tipo de ambiente que será realiado o envio
		if (this.configuracoes.getAmbiente().equals(AmbienteEnum.PRODUCAO)) {
			return this.webservice.getUrlProducao();	
		} else {
			return this.webservice.getUrlHomologacao();
		}
		
	}

	@Override
	public String getNamespace() throws URLWebServiceException {
		return this.webservice.getNamespace();
	}

	@Override
	public String getPortName() throws URLWebServiceException {
		return this.webservice.getPortName();
	}

	@Override
	public String getSOAPAction() throws URLWebServiceException {
		return this.webservice.getSoapAction();
	}
	
}
