/*
 * Maps the consSitNFe request: tpAmb, xServ and chNFe in that order, plus a required versao
 * attribute. Since it lacks @XmlRootElement, it is marshalled as a document only after
 * ObjectFactory.createConsSitNFe wraps it.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Query of a note by its access key (consSitNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsSitNFe", propOrder = {"tpAmb", "xServ", "chNFe"})
public class TConsSitNFe {

	@XmlElement(name = "tpAmb")
	protected String tpAmb;
	@XmlElement(name = "xServ")
	protected String xServ;
	// The access key is held as a String, so a long all-digit key keeps every digit and any
	// leading zeros instead of overflowing a numeric type.
	@XmlElement(name = "chNFe")
	protected String chNFe;
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String value) {
		this.tpAmb = value;
	}

	public String getXServ() {
		return xServ;
	}

	public void setXServ(String value) {
		this.xServ = value;
	}

	public String getChNFe() {
		return chNFe;
	}

	public void setChNFe(String value) {
		this.chNFe = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}
}
