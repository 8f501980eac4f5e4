/**
 * Classes do leiaute do MDF-e: todos os elementos no namespace do MDF-e, menos os das respostas (TRet*,
 * TProtMDFe), que os serviços de infraestrutura.comunicacao.mdfe leem de um DOM sem namespaces.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/mdfe", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
