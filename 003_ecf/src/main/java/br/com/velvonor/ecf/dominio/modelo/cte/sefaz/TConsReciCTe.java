/*
 * JAXB-bound type with two child elements, written as tpAmb and then nRec, plus a versao
 * attribute. JAXB uses the fields directly and bypasses the accessors.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsReciCTe", propOrder = {"tpAmb", "nRec"})
public class TConsReciCTe {

	@XmlElement(name = "tpAmb")
	protected String tpAmb;

	@XmlElement(name = "nRec")
	protected String nRec;

	// A null versao is omitted on marshal, because required only matters for schema generation.
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String value) {
		this.tpAmb = value;
	}

	public String getNRec() {
		return nRec;
	}

	public void setNRec(String value) {
		this.nRec = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

}
