/**
 * Qualifies this package's elements in the receipt-query namespace; children given a blank
 * namespace stay unqualified.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retRecepcao;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
