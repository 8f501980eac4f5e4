/*
 * Maps the answer to a receipt query. It holds batch-level environment, receipt number, state
 * code, processing time, status code and reason, and optional cMsg/xMsg, followed by one TProtNFe
 * per note. The batch-level cStat and the cStat inside each protocol's InfProt are separate
 * fields, so both levels need reading.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Answer to the query of a batch receipt (retConsReciNFe), one protocol per note.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsReciNFe", propOrder = {"tpAmb", "verAplic", "nRec", "cuf", "dhRecbto", "cStat", "xMotivo", "cMsg", "xMsg", "protNFe"})
@XmlRootElement(name = "retConsReciNFe")
public class TRetConsReciNFe {

	@XmlElement(name = "tpAmb")
	protected String tpAmb;
	@XmlElement(name = "verAplic")
	protected String verAplic;
	@XmlElement(name = "nRec")
	protected String nRec;
	// Element cUF maps to field cuf and accessors getCUF/setCUF; the annotation name, not the
	// field name, decides the match.
	@XmlElement(name = "cUF")
	protected String cuf;
	// Typed as dateTime and parsed during unmarshalling, unlike the String time fields of the
	// status answer.
	@XmlElement(name = "dhRecbto")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dhRecbto;
	@XmlElement(name = "cStat")
	protected String cStat;
	@XmlElement(name = "xMotivo")
	protected String xMotivo;
	@XmlElement(name = "cMsg")
	protected String cMsg;
	@XmlElement(name = "xMsg")
	protected String xMsg;
	// Zero or more protocols; JAXB appends each protNFe element to this list in document order.
	@XmlElement(name = "protNFe")
	protected List<TProtNFe> protNFe;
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

	public String getNRec() {
		return nRec;
	}

	public void setNRec(String value) {
		this.nRec = value;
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

	public String getCMsg() {
		return cMsg;
	}

	public void setCMsg(String value) {
		this.cMsg = value;
	}

	public String getXMsg() {
		return xMsg;
	}

	public void setXMsg(String value) {
		this.xMsg = value;
	}

	// Lazily creates the list, so an answer with no protocol yields an empty list rather than
	// null; the live list is returned, and there is no setter.
	public List<TProtNFe> getProtNFe() {
		if (protNFe == null) {
			protNFe = new ArrayList<>();
		}
		return protNFe;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}
}
