/*
 * Resolves SOAP endpoint settings for the CONSULTA_CHAVE_ACESSO service so that the shared
 * NFeService<T> machinery can call it. The port name, bind URL, SOAP action and namespace each
 * come from a fresh NFeWebServicesFactory lookup that combines the inherited configuracoes with
 * that fixed constant. The constant, not the class name, decides which endpoint is reached, so
 * changing it redirects all four values together. The port QName is derived from the port name, so
 * it follows the same lookup.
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

public class ConsultaSituacaoNfeServico <T> extends NFeService<T> {

	/**
	 * Delegates straight to the base constructor. IllegalArgumentException is unchecked, so
	 * listing it here only documents it and forces no handling on callers.
	 */
	public ConsultaSituacaoNfeServico(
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
		// The lookup throws URLWebServiceException instead of returning a result when it cannot
		// resolve the service, and that exception propagates.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.CONSULTA_CHAVE_ACESSO);
		
		return webservice.getPortName();
	}

	@Override
	protected QName getPortQualifiedName() throws URLWebServiceException {
		// Wraps only the local part, leaving the namespace URI unset, and runs a second factory
		// lookup through getPortName.
		return new QName(getPortName());
	}

	@Override
	protected String getBindUrl() throws URLWebServiceException {
		// Yields the address used to bind; it comes from the same configuracoes and constant as
		// the other getters.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.CONSULTA_CHAVE_ACESSO);
		
		return webservice.getUrl();
	}
	
	@Override
	protected String getSOAPAction() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.CONSULTA_CHAVE_ACESSO);
		
		return webservice.getSOAPAction();
	}

	@Override
	protected String getNamespace() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.CONSULTA_CHAVE_ACESSO);
		
		return webservice.getNamespace();
	}
}
