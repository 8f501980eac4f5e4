/*
 * Maps the status service answer into fields that JAXB reads directly: environment, application
 * version, status code and reason, state code, receipt time, tMed, dhRetorno and an observation.
 * Only dhRecbto is typed as a date. tMed and dhRetorno stay as received text, so an empty or odd
 * value there does not break unmarshalling, and converting them is left to the caller.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Answer to the status query (retConsStatServ).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsStatServ", propOrder = {"tpAmb", "verAplic", "cStat", "xMotivo", "cuf", "dhRecbto", "tMed", "dhRetorno", "xObs"})
@XmlRootElement(name = "retConsStatServ")
public class TRetConsStatServ {

	@XmlElement(name = "tpAmb")
	protected String tpAmb;
	@XmlElement(name = "verAplic")
	protected String verAplic;
	@XmlElement(name = "cStat")
	protected String cStat;
	@XmlElement(name = "xMotivo")
	protected String xMotivo;
	@XmlElement(name = "cUF")
	protected String cuf;
	// Parsed as xs:dateTime into an XMLGregorianCalendar that keeps the offset sent in the answer.
	@XmlElement(name = "dhRecbto")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dhRecbto;
	// Kept as a String, not a number, so any arithmetic on it needs parsing first.
	@XmlElement(name = "tMed")
	protected String tMed;
	// Optional, and null when the answer has no dhRetorno element.
	@XmlElement(name = "dhRetorno")
	protected String dhRetorno;
	// Null when xObs is absent; no default is supplied.
	@XmlElement(name = "xObs")
	protected String xObs;
	// Attribute of the root element, distinct from the verAplic element.
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String value) {
		this.tpAmb = value;
	}

	public String getVerAplic() {
		return verAplic;
	}

	public void setVerAplic(String value) {
		this.verAplic = value;
	}

	public String getCStat() {
		return cStat;
	}

	public void setCStat(String value) {
		this.cStat = value;
	}

	public String getXMotivo() {
		return xMotivo;
	}

	public void setXMotivo(String value) {
		this.xMotivo = value;
	}

	public String getCUF() {
		return cuf;
	}

	public void setCUF(String value) {
		this.cuf = value;
	}

	public XMLGregorianCalendar getDhRecbto() {
		return dhRecbto;
	}

	public void setDhRecbto(XMLGregorianCalendar value) {
		this.dhRecbto = value;
	}

	public String getTMed() {
		return tMed;
	}

	public void setTMed(String value) {
		this.tMed = value;
	}

	public String getDhRetorno() {
		return dhRetorno;
	}

	public void setDhRetorno(String value) {
		this.dhRetorno = value;
	}

	public String getXObs() {
		return xObs;
	}

	public void setXObs(String value) {
		this.xObs = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}
}
