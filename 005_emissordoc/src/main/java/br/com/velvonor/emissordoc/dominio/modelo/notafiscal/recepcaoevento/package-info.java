/**
 * Qualifies the event result wrapper root here, while its inner element is explicitly declared
 * with an empty namespace.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe/wsdl/RecepcaoEvento", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.recepcaoevento;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
