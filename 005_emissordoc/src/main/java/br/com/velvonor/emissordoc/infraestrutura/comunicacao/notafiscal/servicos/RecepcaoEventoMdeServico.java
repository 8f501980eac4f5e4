/*
 * Adapts NFeService<T> to the RECEPCAO_EVENTO_MD service by answering its four endpoint questions
 * from NFeWebServicesFactory. Every getter passes the inherited configuracoes and that one
 * constant to the factory, receives an AbstractNFeWebService, and returns its port name, URL, SOAP
 * action or namespace. Because the constant is repeated in each getter, all four must be changed
 * together to point the class at a different service. The QName getter reuses the port name.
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

public class RecepcaoEventoMdeServico <T> extends NFeService<T> {
	
	/**
	 * Just calls the base constructor with both arguments; no validation or state is added at this
	 * level.
	 */
	public RecepcaoEventoMdeServico(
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
		// Resolution failures arrive as URLWebServiceException from the factory and are not
		// handled here.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.RECEPCAO_EVENTO_MD);
		
		return webservice.getPortName();
	}

	@Override
	protected QName getPortQualifiedName() throws URLWebServiceException {
		// Creates a QName holding only the port name as its local part, so its namespace URI is
		// unset.
		return new QName(getPortName());
	}

	@Override
	protected String getBindUrl() throws URLWebServiceException {
		// Endpoint URL for RECEPCAO_EVENTO_MD under the current configuracoes, looked up anew on
		// each call.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, NFeWebServiceManager.NFeServicos.RECEPCAO_EVENTO_MD);
		
		return webservice.getUrl();
	}
	
	@Override
	protected String getSOAPAction() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, NFeWebServiceManager.NFeServicos.RECEPCAO_EVENTO_MD);
		
		return webservice.getSOAPAction();
	}

	@Override
	protected String getNamespace() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, NFeWebServiceManager.NFeServicos.RECEPCAO_EVENTO_MD);
		
		return webservice.getNamespace();
	}
}
