/**
 * Sets the default namespace for this package's JAXB elements and qualifies local elements unless
 * they override it.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRecepcao", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.recepcao;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
