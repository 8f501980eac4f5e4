/*
 * Binds the protCTe XML element through JAXB field access: an InfProt block followed by an
 * optional Signature, with a required versao attribute. JAXB fills and reads the fields directly,
 * so the getters and setters serve only Java callers. InfProt's propOrder fixes the order in which
 * its child elements are written.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared;

import br.com.velvonor.ecf.dominio.modelo.sefaz.assinatura.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlRootElement(name = "protCTe")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProtCTe", propOrder = { "infProt", "signature" })
public class TProtCTe {

	// required = true only marks the element in the binding, and no code here checks for null, so
	// a reply missing infProt leaves this field null after unmarshal.
	@XmlElement(required = true)
	protected TProtCTe.InfProt infProt;
	// namespace = "" makes Signature explicitly unqualified, so JAXB matches only a Signature
	// element with no namespace; changing it changes which element is bound.
	@XmlElement(name = "Signature", namespace = "")
	protected SignatureType signature;
	@XmlAttribute(required = true)
	protected String versao;

	public TProtCTe.InfProt getInfProt() {
		return infProt;
	}

	public void setInfProt(TProtCTe.InfProt value) {
		this.infProt = value;
	}

	public SignatureType getSignature() {
		return signature;
	}

	public void setSignature(SignatureType value) {
		this.signature = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "tpAmb", "verAplic", "chCTe", "dhRecbto", "nProt", "digVal", "cStat", "xMotivo" })
	public static class InfProt {

		@XmlElement(required = true)
		protected String tpAmb;
		@XmlElement(required = true)
		protected String verAplic;
		@XmlElement(required = true)
		protected String chCTe;
		// Mapped to xs:dateTime, so the time zone offset written in the XML is kept in the
		// XMLGregorianCalendar.
		@XmlElement(required = true)
		@XmlSchemaType(name = "dateTime")
		protected XMLGregorianCalendar dhRecbto;
		protected String nProt;
		// nProt and digVal carry no required flag, so either may be absent. The byte[] is bound as
		// base64 text, and the getter returns this same array rather than a copy.
		protected byte[] digVal;
		@XmlElement(required = true)
		protected String cStat;
		@XmlElement(required = true)
		protected String xMotivo;
		// The Id attribute passes through CollapsedStringAdapter, which trims it and collapses
		// whitespace runs, so " ab  c " is read as "ab c". @XmlID makes it the object's identifier
		// within the unmarshalled document.
		@XmlAttribute(name = "Id")
		@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
		@XmlID
		@XmlSchemaType(name = "ID")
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

		public String getChCTe() {
			return chCTe;
		}

		public void setChCTe(String value) {
			this.chCTe = value;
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

		public String getId() {
			return id;
		}

		public void setId(String value) {
			this.id = value;
		}

	}

}
