/**
 * Classes do leiaute do CT-e: todos os elementos no namespace do CT-e.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/cte", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
