/**
 * Sets the CT-e portal namespace, with qualified elements, as the default for this package's
 * bindings.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/cte", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.generated;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
