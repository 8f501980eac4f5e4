/*
 * JAXB-bound body of the manifesto closing event: description, protocol number, closing date,
 * state code and municipality code, all held as strings and written in propOrder sequence.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access maps the fields themselves, so descEvento and dtEnc are written even though only
 * setters exist for them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EvEncMDFe", propOrder = {"descEvento", "nProt", "dtEnc", "cUF", "cMun"})
public class EvEncMDFe {

	@XmlElement(name = "descEvento")
	protected String descEvento;

	@XmlElement(name = "nProt")
	protected String nProt;

	// Kept as a String, so the caller supplies the date already formatted; nothing here checks it.
	@XmlElement(name = "dtEnc")
	protected String dtEnc;

	@XmlElement(name = "cUF")
	protected String cUF;

	@XmlElement(name = "cMun")
	protected String cMun;

	public void setDescEvento(String value) {
		this.descEvento = value;
	}

	public String getNProt() {
		return nProt;
	}

	public void setNProt(String value) {
		this.nProt = value;
	}

	public void setDtEnc(String value) {
		this.dtEnc = value;
	}

	public String getCUF() {
		return cUF;
	}

	public void setCUF(String value) {
		this.cUF = value;
	}

	public String getCMun() {
		return cMun;
	}

	public void setCMun(String value) {
		this.cMun = value;
	}

}
