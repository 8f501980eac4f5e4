/*
 * Answers the endpoint questions of the generic NFeService<T> for the RECEPCAO_EVENTO constant.
 * getPortName, getBindUrl, getSOAPAction and getNamespace each perform their own
 * NFeWebServicesFactory lookup with the inherited configuracoes and that constant, then read one
 * field of the returned AbstractNFeWebService. The class keeps no fields and caches nothing, so
 * repeated calls repeat the lookup. getPortQualifiedName is built on getPortName rather than on a
 * lookup of its own.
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

public class RecepcaoEventoServico <T> extends NFeService<T> {

	/**
	 * Hands classeRetorno and configuracoes to the base constructor; IllegalArgumentException is
	 * unchecked, so declaring it changes nothing for callers.
	 */
	public RecepcaoEventoServico(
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
		// URLWebServiceException from the lookup is left to propagate.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.RECEPCAO_EVENTO);
		
		return webservice.getPortName();
	}

	@Override
	protected QName getPortQualifiedName() throws URLWebServiceException {
		// The resulting QName has the port name as its local part and no namespace URI or prefix.
		return new QName(this.getPortName());
	}

	@Override
	protected String getBindUrl() throws URLWebServiceException {
		// Resolves the URL to bind to, using the same inputs as the other three getters.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.RECEPCAO_EVENTO);
		
		return webservice.getUrl();
	}
	
	@Override
	protected String getSOAPAction() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.RECEPCAO_EVENTO);
		
		return webservice.getSOAPAction();
	}

	@Override
	protected String getNamespace() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.RECEPCAO_EVENTO);
		
		return webservice.getNamespace();
	}
}
