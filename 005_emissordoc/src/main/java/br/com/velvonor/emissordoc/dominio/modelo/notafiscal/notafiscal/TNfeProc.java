/*
 * JAXB binding for the nfeProc root element: with field access, nFe maps to a child NFe element
 * holding the note as a TNFe, and versao maps to a required attribute.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Authorized note as stored or received (nfeProc); its protocol is read where needed from the text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNfeProc", propOrder = {"nFe"})
@XmlRootElement(name = "nfeProc")
public class TNfeProc {

	@XmlElement(name = "NFe")
	protected TNFe nFe;
	// As an attribute it stays out of propOrder, which lists only child elements.
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public TNFe getNFe() {
		return nFe;
	}

	public void setNFe(TNFe value) {
		this.nFe = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}
}
