/*
 * Feeds NFeService<T> the SOAP endpoint data of the CONSULTA_AUTORIZACAO service. Each of the four
 * lookup getters calls NFeWebServicesFactory with the inherited configuracoes and that constant
 * and returns the port name, URL, SOAP action or namespace of the AbstractNFeWebService it
 * receives. Which service is contacted depends only on that constant, which differs from the class
 * name, so a rename of the class does not change the target. Nothing is cached between calls.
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

public class RetAutorizacaoNfeServico <T> extends NFeService<T> {

	/**
	 * Adds nothing to the base constructor; the exceptions are declared only because NFeService
	 * may throw them.
	 */
	public RetAutorizacaoNfeServico(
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
		// If the factory cannot resolve the service it throws URLWebServiceException, which is not
		// caught here.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.CONSULTA_AUTORIZACAO);
		
		return webservice.getPortName();
	}

	@Override
	protected QName getPortQualifiedName() throws URLWebServiceException {
		// Only the local part is set, taken from getPortName, so this triggers one more factory
		// lookup.
		return new QName(this.getPortName());
	}

	@Override
	protected String getBindUrl() throws URLWebServiceException {
		// Endpoint URL, from the same configuracoes and constant as the port name.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.CONSULTA_AUTORIZACAO);
		
		return webservice.getUrl();
	}
	
	@Override
	protected String getSOAPAction() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.CONSULTA_AUTORIZACAO);
		
		return webservice.getSOAPAction();
	}

	@Override
	protected String getNamespace() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.CONSULTA_AUTORIZACAO);
		
		return webservice.getNamespace();
	}
}
