/*
 * JAXB-bound address type with nine child elements written in the propOrder sequence, from xLgr
 * through UF and fone. JAXB reads and writes the fields directly, and unset fields are simply left
 * out of the XML.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists Java field names, not XML names, so it uses cEP and uF while the elements are
 * CEP and UF. Renaming a field without updating this list makes JAXB context creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEndeEmi", propOrder = {"xLgr", "nro", "xCpl", "xBairro", "cMun", "xMun", "cEP", "uF", "fone"})
public class TEndeEmi {

	@XmlElement(name = "xLgr")
	protected String xLgr;

	@XmlElement(name = "nro")
	protected String nro;

	@XmlElement(name = "xCpl")
	protected String xCpl;

	@XmlElement(name = "xBairro")
	protected String xBairro;

	@XmlElement(name = "cMun")
	protected String cMun;

	@XmlElement(name = "xMun")
	protected String xMun;

	@XmlElement(name = "CEP")
	protected String cEP;

	// UF is typed as TUFSemEX rather than String, so its XML text comes from that type's own
	// mapping.
	@XmlElement(name = "UF")
	protected TUFSemEX uF;

	@XmlElement(name = "fone")
	protected String fone;

	public String getXLgr() {
		return xLgr;
	}

	public void setXLgr(String value) {
		this.xLgr = value;
	}

	public String getNro() {
		return nro;
	}

	public void setNro(String value) {
		this.nro = value;
	}

	public String getXCpl() {
		return xCpl;
	}

	public void setXCpl(String value) {
		this.xCpl = value;
	}

	public String getXBairro() {
		return xBairro;
	}

	public void setXBairro(String value) {
		this.xBairro = value;
	}

	public String getCMun() {
		return cMun;
	}

	public void setCMun(String value) {
		this.cMun = value;
	}

	public void setXMun(String value) {
		this.xMun = value;
	}

	public String getCEP() {
		return cEP;
	}

	public void setCEP(String value) {
		this.cEP = value;
	}

	public TUFSemEX getUF() {
		return uF;
	}

	public void setUF(TUFSemEX value) {
		this.uF = value;
	}

	public String getFone() {
		return fone;
	}

	public void setFone(String value) {
		this.fone = value;
	}

}
