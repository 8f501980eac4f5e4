/**
 * Qualifies this package's elements in the cancellation namespace; child fields with a blank
 * namespace stay unqualified.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/cte/wsdl/CteCancelamento", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retCancelamento;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
