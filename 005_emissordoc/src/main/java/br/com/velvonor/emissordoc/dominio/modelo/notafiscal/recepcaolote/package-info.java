/**
 * The batch result root takes this namespace, but its single child element opts out through an
 * empty namespace override.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRecepcao2", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.recepcaolote;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
