/**
 * Places this package's JAXB elements in the event-reception WSDL namespace, with elements
 * qualified by default.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe/wsdl/RecepcaoEvento", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.cce;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
