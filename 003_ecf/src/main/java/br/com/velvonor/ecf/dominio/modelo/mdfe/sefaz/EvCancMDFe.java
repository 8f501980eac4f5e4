/*
 * JAXB-bound body of the manifesto cancellation event, written as descEvento, nProt and xJust in
 * that order.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the protected fields directly, so descEvento and xJust are marshalled even
 * though they have only setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EvCancMDFe", propOrder = {"descEvento", "nProt", "xJust"})
public class EvCancMDFe {

	@XmlElement(name = "descEvento")
	protected String descEvento;

	@XmlElement(name = "nProt")
	protected String nProt;

	@XmlElement(name = "xJust")
	protected String xJust;

	public void setDescEvento(String value) {
		this.descEvento = value;
	}

	public String getNProt() {
		return nProt;
	}

	public void setNProt(String value) {
		this.nProt = value;
	}

	public void setXJust(String value) {
		this.xJust = value;
	}

}
