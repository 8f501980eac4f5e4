/**
 * Makes elements bound in this package qualified by the CT-e event reception WSDL namespace by
 * default.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcaoEvento", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.cce;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
