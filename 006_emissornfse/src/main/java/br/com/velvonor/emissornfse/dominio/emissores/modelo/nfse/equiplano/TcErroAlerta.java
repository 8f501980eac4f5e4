/*
 * Carries one error or alert entry, mapped in the order code, message, correction.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Erro ou alerta devolvido pelo provedor: código, mensagem e correção.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcErroAlerta", propOrder = { "cdMensagem", "dsMensagem", "dsCorrecao" })
public class TcErroAlerta {

	@XmlElement(required = true)
	protected String cdMensagem;
	@XmlElement(required = true)
	protected String dsMensagem;
	// Optional, unlike the other two; with field access JAXB sets all three fields directly, so
	// binding needs no setters.
	protected String dsCorrecao;
}
