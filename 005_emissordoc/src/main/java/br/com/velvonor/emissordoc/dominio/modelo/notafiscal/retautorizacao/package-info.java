/**
 * Qualifies the result root element here, while the nested receipt element is read and written
 * without a namespace.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRetAutorizacao3", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retautorizacao;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
