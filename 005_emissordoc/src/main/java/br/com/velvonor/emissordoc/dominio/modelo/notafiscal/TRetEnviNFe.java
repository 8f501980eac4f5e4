/*
 * Maps the answer to a batch sent for authorization: batch status, state code and receipt time,
 * then an InfRec with the receipt number and tMed, a TProtNFe with the note's protocol, or both.
 * The two are independent fields, and nothing here enforces that only one is present. Callers
 * therefore test infRec and protNFe for null to tell which kind of answer arrived.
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
 * Answer to a batch sent for authorization (retEnviNFe): the receipt, or the protocol when synchronous.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnviNFe", propOrder = {"tpAmb", "verAplic", "cuf", "cStat", "xMotivo", "dhRecbto", "infRec", "protNFe"})
@XmlRootElement(name = "retEnviNFe")
public class TRetEnviNFe {

	@XmlElement(name = "tpAmb")
	protected String tpAmb;
	@XmlElement(name = "verAplic")
	protected String verAplic;
	@XmlElement(name = "cUF")
	protected String cuf;
	@XmlElement(name = "cStat")
	protected String cStat;
	@XmlElement(name = "xMotivo")
	protected String xMotivo;
	@XmlElement(name = "dhRecbto")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dhRecbto;
	// Null when the answer carries no infRec, in which case nRec is unavailable and there is no
	// receipt to query.
	@XmlElement(name = "infRec")
	protected InfRec infRec;
	// Null unless the answer included the protocol directly; the note's own result then sits in
	// its InfProt, not in this class's cStat.
	@XmlElement(name = "protNFe")
	protected TProtNFe protNFe;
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

	public String getCUF() {
		return cuf;
	}

	public void setCUF(String value) {
		this.cuf = value;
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

	public XMLGregorianCalendar getDhRecbto() {
		return dhRecbto;
	}

	public void setDhRecbto(XMLGregorianCalendar value) {
		this.dhRecbto = value;
	}

	public InfRec getInfRec() {
		return infRec;
	}

	public void setInfRec(InfRec value) {
		this.infRec = value;
	}

	public TProtNFe getProtNFe() {
		return protNFe;
	}

	public void setProtNFe(TProtNFe value) {
		this.protNFe = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	// Anonymous nested type whose elements are written nRec then tMed, per propOrder.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"nRec", "tMed"})
	public static class InfRec {

		@XmlElement(name = "nRec")
		protected String nRec;
		// A String, not a number, so parse it before any arithmetic.
		@XmlElement(name = "tMed")
		protected String tMed;

		public String getNRec() {
			return nRec;
		}

		public void setNRec(String value) {
			this.nRec = value;
		}

		public String getTMed() {
			return tMed;
		}

		public void setTMed(String value) {
			this.tMed = value;
		}
	}
}
