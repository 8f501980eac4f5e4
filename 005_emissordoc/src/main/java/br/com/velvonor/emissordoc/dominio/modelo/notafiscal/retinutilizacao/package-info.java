/**
 * Follows the same pattern for this package's result class: a qualified root element with an
 * unqualified nested return element.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeInutilizacao2", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retinutilizacao;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
