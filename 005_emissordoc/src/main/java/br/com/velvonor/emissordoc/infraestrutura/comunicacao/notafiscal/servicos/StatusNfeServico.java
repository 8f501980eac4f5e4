/*
 * Answers NFeService<T> with the port name, URL, SOAP action and namespace of the
 * CONSULTA_STATUS_SERVICO service. Each value comes from its own NFeWebServicesFactory lookup that
 * combines the inherited configuracoes with that constant and reads one property of the returned
 * AbstractNFeWebService. The class holds no state and performs no caching, so every getter call
 * resolves again. getPortQualifiedName wraps getPortName and inherits its lookup and failure.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.servicos;

import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.NFeService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.NFeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.NFeWebServicesFactory;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.AbstractNFeWebService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.xml.namespace.QName;

public class StatusNfeServico <T> extends NFeService<T> {
	
	/**
	 * Forwards both arguments unchanged; IllegalArgumentException is unchecked and listed only as
	 * documentation.
	 */
	public StatusNfeServico(
			final Class<T> classeRetorno, 
			final WebServiceManager.EmissorDocumentoConfiguracoes configuracoes) 
					throws 
						IllegalArgumentException, 
						IOException, 
						GeneralSecurityException, 
						NoCertificateException, 
						URLWebServiceException {
		
		super(classeRetorno, configuracoes);
	}
	
	@Override
	protected String getPortName() throws URLWebServiceException {
		// The factory's URLWebServiceException passes straight through to whoever asked for the
		// port name.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes,
						NFeWebServiceManager.NFeServicos.CONSULTA_STATUS_SERVICO);
		
		return webservice.getPortName();
	}

	@Override
	protected QName getPortQualifiedName() throws URLWebServiceException {
		// Local part only, so the QName carries no namespace URI or prefix of its own.
		return new QName(getPortName());
	}

	@Override
	protected String getBindUrl() throws URLWebServiceException {
		// Same constant and configuracoes as the other getters; yields the URL to bind.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes,
						NFeWebServiceManager.NFeServicos.CONSULTA_STATUS_SERVICO);
		
		return webservice.getUrl();
	}

	@Override
	protected String getSOAPAction() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes,
						NFeWebServiceManager.NFeServicos.CONSULTA_STATUS_SERVICO);
		
		return webservice.getSOAPAction();
	}

	@Override
	protected String getNamespace() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes,
						NFeWebServiceManager.NFeServicos.CONSULTA_STATUS_SERVICO);
		
		return webservice.getNamespace();
	}	
}
