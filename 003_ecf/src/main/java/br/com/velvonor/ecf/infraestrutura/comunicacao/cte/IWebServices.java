/*
 * Contract for one CT-e endpoint: production, homologation and SV URLs plus SOAP port, action,
 * namespace and QName.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte;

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
