/**
 * Sets MDFeRetRecepcao as the default namespace for this package, qualifying local elements unless
 * they override it.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRetRecepcao", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retRecepcao;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
