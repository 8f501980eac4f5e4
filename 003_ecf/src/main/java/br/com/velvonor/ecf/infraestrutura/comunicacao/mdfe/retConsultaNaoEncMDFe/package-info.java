/**
 * This shares the MDFeConsulta namespace with the situation-query package, so both result wrappers
 * are resolved in the same namespace.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeConsulta", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retConsultaNaoEncMDFe;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
