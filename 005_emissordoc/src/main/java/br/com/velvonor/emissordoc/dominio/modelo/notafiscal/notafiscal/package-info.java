/**
 * Uses the same base namespace and qualified element form as the generated package's declaration.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
