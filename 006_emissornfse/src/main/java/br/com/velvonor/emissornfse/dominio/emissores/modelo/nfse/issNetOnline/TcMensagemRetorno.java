/*
 * Holds one return message from the provider. It has no accessors, so JAXB fills its fields
 * directly on unmarshal, and Correcao stays null when the response omits it.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Mensagem de retorno do provedor: código, mensagem e correção.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcMensagemRetorno", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = { "codigo", "mensagem", "correcao" })
public class TcMensagemRetorno {

	@XmlElement(name = "Codigo", required = true)
	protected String codigo;
	@XmlElement(name = "Mensagem", required = true)
	protected String mensagem;
	@XmlElement(name = "Correcao")
	protected String correcao;
}
