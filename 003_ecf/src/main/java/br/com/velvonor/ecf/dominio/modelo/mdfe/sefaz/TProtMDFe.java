/*
 * JAXB binding for the MDF-e authorization protocol. Field access maps each field straight to XML,
 * so the getters and setters are plain accessors that the binder does not call. An outer element
 * carries the versao attribute and wraps an infProt block followed by a digital signature.
 * TRetConsReciMDFe and TRetConsSitMDFe both hold this type as their protMDFe element.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.datatype.XMLGregorianCalendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Protocolo de autorização do MDF-e.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProtMDFe", propOrder = {"infProt", "signature"})
public class TProtMDFe {

	// namespace = "" writes infProt with no namespace, unlike the signature that follows it.
	@XmlElement(name = "infProt", namespace = "")
	protected InfProt infProt;

	// The XML element is Signature in the XML-DSig namespace, but propOrder names the field,
	// signature, so renaming the field means editing propOrder too.
	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected br.com.velvonor.ecf.dominio.modelo.sefaz.assinatura.SignatureType signature;

	// versao is an attribute of the enclosing element, so it takes no place in propOrder.
	@XmlAttribute(name = "versao")
	protected String versao;

	public InfProt getInfProt() {
		return infProt;
	}

	public void setInfProt(InfProt value) {
		this.infProt = value;
	}

	public br.com.velvonor.ecf.dominio.modelo.sefaz.assinatura.SignatureType getSignature() {
		return signature;
	}

	public void setSignature(br.com.velvonor.ecf.dominio.modelo.sefaz.assinatura.SignatureType value) {
		this.signature = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	// Anonymous type (empty name) for the infProt content; its eight elements are written in
	// propOrder sequence, with Id carried as an attribute.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "verAplic", "chMDFe", "dhRecbto", "nProt", "digVal", "cStat", "xMotivo"})
	public static class InfProt {

		@XmlElement(name = "tpAmb", namespace = "")
		protected String tpAmb;

		@XmlElement(name = "verAplic", namespace = "")
		protected String verAplic;

		@XmlElement(name = "chMDFe", namespace = "")
		protected String chMDFe;

		// dhRecbto is parsed into an XMLGregorianCalendar here, while TRetEnviMDFe.InfRec keeps
		// its dhRecbto as raw text.
		@XmlElement(name = "dhRecbto", namespace = "")
		protected XMLGregorianCalendar dhRecbto;

		@XmlElement(name = "nProt", namespace = "")
		protected String nProt;

		// A byte[] binds to xs:base64Binary, so digVal is base64 text in the XML and decoded bytes
		// in this field.
		@XmlElement(name = "digVal", namespace = "")
		protected byte[] digVal;

		@XmlElement(name = "cStat", namespace = "")
		protected String cStat;

		@XmlElement(name = "xMotivo", namespace = "")
		protected String xMotivo;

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

		public String getChMDFe() {
			return chMDFe;
		}

		public void setChMDFe(String value) {
			this.chMDFe = value;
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

		// Returns the stored array itself, so changing its contents changes this object.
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
