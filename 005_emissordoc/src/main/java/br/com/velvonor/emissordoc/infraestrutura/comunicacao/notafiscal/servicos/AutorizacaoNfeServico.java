/*
 * Supplies the endpoint details that the generic NFeService<T> base needs, all resolved for the
 * AUTORIZACAO entry of NFeWebServiceManager.NFeServicos. Each of the four string getters asks
 * NFeWebServicesFactory for the AbstractNFeWebService matching the inherited configuracoes and
 * that constant, then returns one property of it: port name, URL, SOAP action or namespace.
 * Nothing is cached, so every call repeats the factory lookup. T and classeRetorno are only handed
 * on to the base class.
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

public class AutorizacaoNfeServico <T> extends NFeService<T> {
	
	/**
	 * Only forwards both arguments to NFeService; the checked exceptions listed come from that
	 * constructor unchanged.
	 */
	public AutorizacaoNfeServico(
			final Class<T> classeRetorno,
			final WebServiceManager.EmissorDocumentoConfiguracoes configuracoes) 
					throws 
						IOException, 
						GeneralSecurityException, 
						NoCertificateException, 
						URLWebServiceException {
		
		super(classeRetorno, configuracoes);
	}

	@Override
	protected String getPortName() throws URLWebServiceException {
		// A URLWebServiceException raised by the factory lookup is not caught and reaches the
		// caller.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
						NFeWebServiceManager.NFeServicos.AUTORIZACAO);
		
		return webservice.getPortName();
	}

	@Override
	protected QName getPortQualifiedName() throws URLWebServiceException {
		// Built from the local part alone, so the QName has no namespace URI or prefix.
		return new QName(this.getPortName());
	}

	@Override
	protected String getBindUrl() throws URLWebServiceException {
		// Same lookup as getPortName, but returns the URL the port is bound to.
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
							NFeWebServiceManager.NFeServicos.AUTORIZACAO);
		
		return webservice.getUrl();
	}
	
	@Override
	protected String getSOAPAction() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
							NFeWebServiceManager.NFeServicos.AUTORIZACAO);
		
		return webservice.getSOAPAction();
	}

	@Override
	protected String getNamespace() throws URLWebServiceException {
		AbstractNFeWebService webservice = 
				NFeWebServicesFactory
					.getAbstractNFeWebService(
						configuracoes, 
							NFeWebServiceManager.NFeServicos.AUTORIZACAO);
		
		return webservice.getNamespace();
	}
}
