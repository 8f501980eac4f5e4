/**
 * This uses the MDFeConsNaoEnc namespace of the non-closed query service, so its result wrapper
 * is resolved in that namespace.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeConsNaoEnc", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retConsultaNaoEncMDFe;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
