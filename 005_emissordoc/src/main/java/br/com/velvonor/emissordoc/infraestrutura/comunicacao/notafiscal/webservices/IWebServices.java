/*
 * Contract for one service's production, homologation and SV URLs, SOAP port, action, namespace
 * and QName.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import javax.xml.namespace.QName;

public interface IWebServices {

	String getUrlProducao();	
	String getUrlHomologacao();
	String getUrlSvProducao();
	String getUrlSvHomolocacao();	
	String getPortName();
	String getSoapAction();
	String getNamespace();

	QName getQName();	
	
}
