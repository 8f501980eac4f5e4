/**
 * Puts this package's JAXB root elements in the reception service namespace and qualifies local
 * elements by default.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcao", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.recepcao;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
