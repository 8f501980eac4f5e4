/**
 * Default namespace of the MDFeConsulta service for this package, with local elements qualified
 * unless overridden.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeConsulta", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retConsultaSituacaoMDFe;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
