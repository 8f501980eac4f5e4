/**
 * Qualifies this package's elements in the status-service namespace; fields given a blank
 * namespace remain unqualified.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/cte/wsdl/CteStatusServico", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retConsultaStatus;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
