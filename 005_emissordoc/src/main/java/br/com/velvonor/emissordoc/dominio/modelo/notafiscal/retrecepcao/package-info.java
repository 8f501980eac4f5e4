/**
 * Places this package's JAXB bindings in the NfeRetRecepcao2 namespace, and qualifies local
 * elements unless one overrides it.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRetRecepcao2", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retrecepcao;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
