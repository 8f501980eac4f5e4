/*
 * Maps the authorization protocol of one note. The outer element carries versao and wraps InfProt.
 * InfProt holds the environment, note key, receipt time, protocol number, digest value, status
 * code and reason, and an optional cMsg/xMsg pair. Field access means JAXB fills the fields
 * directly, and the accessors are for application code. The type appears as a list entry in the
 * receipt answer and as a single element in the situation and send answers.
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
 * Authorization protocol of a note (protNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProtNFe", propOrder = {"infProt"})
@XmlRootElement(name = "protNFe")
public class TProtNFe {

	@XmlElement(name = "infProt")
	protected InfProt infProt;
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public InfProt getInfProt() {
		return infProt;
	}

	public void setInfProt(InfProt value) {
		this.infProt = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "verAplic", "chNFe", "dhRecbto", "nProt", "digVal", "cStat", "xMotivo", "cMsg", "xMsg"})
	public static class InfProt {

		@XmlElement(name = "tpAmb")
		protected String tpAmb;
		@XmlElement(name = "verAplic")
		protected String verAplic;
		@XmlElement(name = "chNFe")
		protected String chNFe;
		// Parsed as xs:dateTime into an XMLGregorianCalendar, which keeps the time zone offset
		// given in the answer.
		@XmlElement(name = "dhRecbto")
		@XmlSchemaType(name = "dateTime")
		protected XMLGregorianCalendar dhRecbto;
		@XmlElement(name = "nProt")
		protected String nProt;
		// A byte[] binds to xs:base64Binary, so the text of digVal is decoded to raw bytes;
		// showing it as text requires base64-encoding it again.
		@XmlElement(name = "digVal")
		protected byte[] digVal;
		@XmlElement(name = "cStat")
		protected String cStat;
		@XmlElement(name = "xMotivo")
		protected String xMotivo;
		// cMsg and xMsg are optional and stay null when the answer omits them.
		@XmlElement(name = "cMsg")
		protected String cMsg;
		@XmlElement(name = "xMsg")
		protected String xMsg;
		// Optional Id attribute, null when absent.
		@XmlAttribute(name = "Id")
		protected String id;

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

		public String getChNFe() {
			return chNFe;
		}

		public void setChNFe(String value) {
			this.chNFe = value;
		}

		public XMLGregorianCalendar getDhRecbto() {
			return dhRecbto;
		}

		public void setDhRecbto(XMLGregorianCalendar value) {
			this.dhRecbto = value;
		}

		public String getNProt() {
			return nProt;
		}

		public void setNProt(String value) {
			this.nProt = value;
		}

		// Returns the stored array itself, not a copy, so changing it changes this protocol.
		public byte[] getDigVal() {
			return digVal;
		}

		public void setDigVal(byte[] value) {
			this.digVal = value;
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

		public String getId() {
			return id;
		}

		public void setId(String value) {
			this.id = value;
		}
	}
}
