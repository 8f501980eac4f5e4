/**
 * Sets the package's XML namespace, which ObjectFactory reads at runtime to qualify the CompNfse
 * element name.
 */
@XmlSchema(namespace = "https://www.equiplano.com.br/esnfs", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.notaFiscalServico;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
