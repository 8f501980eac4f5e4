/**
 * Puts the status result root in this namespace, and its child element stays unqualified through
 * an empty namespace override.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeStatusServico2", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retconsultastatus;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
