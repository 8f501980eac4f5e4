/*
 * Holds a registered event and its answer without typed binding. @XmlAnyElement keeps every child
 * of procEventoNFe as a DOM Element in document order, and only the versao attribute is mapped.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A registered event with its answer (procEventoNFe), kept as the elements received.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcEvento", propOrder = {"content"})
@XmlRootElement(name = "procEventoNFe")
public class TProcEvento {

	@XmlAnyElement
	protected List<Element> content;
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	// Lazily created and never null; the returned live list is also what gets written back on
	// marshal.
	public List<Element> getContent() {
		if (content == null) {
			content = new ArrayList<>();
		}
		return content;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}
}
