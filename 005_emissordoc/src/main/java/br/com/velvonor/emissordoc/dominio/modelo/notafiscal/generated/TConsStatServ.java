/*
 * Maps the consStatServ request root with JAXB: the tpAmb, cUF and xServ elements in that order,
 * plus a required versao attribute. All values are plain text, and a null field is left out on
 * output.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Query of the status of the service (consStatServ).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsStatServ", propOrder = {"tpAmb", "cuf", "xServ"})
@XmlRootElement(name = "consStatServ")
public class TConsStatServ {

	@XmlElement(name = "tpAmb")
	protected String tpAmb;
	// propOrder refers to this field as cuf while the XML name is cUF, so keep the two in step
	// when renaming.
	@XmlElement(name = "cUF")
	protected String cuf;
	@XmlElement(name = "xServ")
	protected String xServ;
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String value) {
		this.tpAmb = value;
	}

	public String getCUF() {
		return cuf;
	}

	public void setCUF(String value) {
		this.cuf = value;
	}

	public String getXServ() {
		return xServ;
	}

	public void setXServ(String value) {
		this.xServ = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}
}
