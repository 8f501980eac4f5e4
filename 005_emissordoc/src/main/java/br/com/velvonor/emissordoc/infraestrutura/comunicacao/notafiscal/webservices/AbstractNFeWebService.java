/*
 * Base class for NF-e web service clients that keeps the configuration object and the service kind
 * it was built with, as protected fields that subclasses read.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.NFeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.AbstractWebService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

public abstract class AbstractNFeWebService  extends AbstractWebService {

	protected WebServiceManager.EmissorDocumentoConfiguracoes configuracoes;

	protected NFeWebServiceManager.NFeServicos tipoServico;

	/**
	 * Stores both references exactly as given, with no null check or copy, so a subclass sees
	 * whatever objects the caller passed in.
	 */
	public AbstractNFeWebService(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, NFeWebServiceManager.NFeServicos tipoServico) {
		this.configuracoes = configuracoes;
		this.tipoServico = tipoServico;

	}	
}
