/**
 * Puts cteConsultaCTResult in the query service namespace, while its child declared with a blank
 * namespace stays unqualified.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/cte/wsdl/CteConsulta", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retConsultaCte;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
