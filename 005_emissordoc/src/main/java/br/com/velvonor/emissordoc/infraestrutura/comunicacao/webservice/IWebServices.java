/*
 * Describes one service: four addresses by environment, plus its port name, SOAP action, namespace
 * and QName.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice;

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
