/*
 * Gives NFeService<T> the port name, URL, SOAP action and namespace of the INUTILIZACAO service.
 * Each getter obtains an AbstractNFeWebService from NFeWebServicesFactory using the inherited
 * configuracoes plus that constant and reads a single attribute from it. No state of its own is
 * held: values are looked up again on every call, so a change in configuracoes between calls is
 * seen by the next one. T is the response type handed to the base class.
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

public class InutilizacaoNfeServico <T> extends NFeService<T> {
	
	/**
	 * Passes both arguments to NFeService without checking them; every listed exception is one the
	 * base constructor can throw.
	 */
	public InutilizacaoNfeServico(
			final Class<T> classeRetorno,
			final WebServiceManager.EmissorDocumentoConfiguracoes configuracoes) 
					throws 
						IOException,
						GeneralSecurityException, 
						NoCertificateException, 
						IllegalArgumentException, 
						URLWebServiceException {
		
		super(classeRetorno, configuracoes);
	}

	@Override
	protected String getPortName() throws URLWebServiceException {
		// Any URLWebServiceException from the factory passes through to the caller.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.INUTILIZACAO);
		
		return webservice.getPortName();
	}

	@Override
	protected QName getPortQualifiedName() throws URLWebServiceException {
		// A local-part-only QName, so it has no namespace even though getNamespace returns one
		// separately.
		return new QName(getPortName());
	}

	@Override
	protected String getBindUrl() throws URLWebServiceException {
		// The same lookup as the other getters, reading the endpoint URL.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.INUTILIZACAO);
		
		return webservice.getUrl();
	}
	
	@Override
	protected String getSOAPAction() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.INUTILIZACAO);
		
		return webservice.getSOAPAction();
	}

	@Override
	protected String getNamespace() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.INUTILIZACAO);
		
		return webservice.getNamespace();
	}
}
