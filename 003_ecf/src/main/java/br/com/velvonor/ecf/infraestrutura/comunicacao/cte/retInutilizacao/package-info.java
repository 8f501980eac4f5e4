/**
 * Qualifies this package's elements in the inutilization namespace; fields given a blank namespace
 * stay unqualified.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retInutilizacao;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
