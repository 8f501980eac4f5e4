/*
 * Maps the cancNFe request: an InfCanc block with the cancellation data and its Id, then an
 * xmldsig Signature, under a root with a required versao attribute. Besides the layout fields the
 * class keeps conteudoXml, which JAXB skips in both directions, so only program code sets and
 * reads it.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.assinatura.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Cancellation request of the layouts before the events (cancNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TCancNFe", propOrder = {"infCanc", "signature"})
@XmlRootElement(name = "cancNFe")
public class TCancNFe {

	@XmlElement(name = "infCanc")
	protected InfCanc infCanc;
	// Named explicitly in the xmldsig namespace, so Signature is qualified there whatever
	// namespace the rest of this document uses. The children of SignatureType get the same
	// namespace from their own package.
	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected SignatureType signature;
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public InfCanc getInfCanc() {
		return infCanc;
	}

	public void setInfCanc(InfCanc value) {
		this.infCanc = value;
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

	/**
	 * The signed XML text of this document, kept beside the object; it is no element of the layout.
	 */
	@XmlTransient
	protected String conteudoXml;

	// Returns null for an object that was just unmarshalled, since JAXB never fills this transient
	// field; only setConteudoXml gives it a value.
	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}

	// propOrder fixes the element order as tpAmb, xServ, chNFe, nProt, xJust; Id is an attribute,
	// so it is not listed.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "xServ", "chNFe", "nProt", "xJust"})
	public static class InfCanc {

		@XmlElement(name = "tpAmb")
		protected String tpAmb;
		@XmlElement(name = "xServ")
		protected String xServ;
		@XmlElement(name = "chNFe")
		protected String chNFe;
		@XmlElement(name = "nProt")
		protected String nProt;
		@XmlElement(name = "xJust")
		protected String xJust;
		// Marked required, yet nothing here derives it; it stays null until the XML or a caller
		// provides one.
		@XmlAttribute(name = "Id", required = true)
		protected String id;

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

		public String getNProt() {
			return nProt;
		}

		public void setNProt(String value) {
			this.nProt = value;
		}

		public String getXJust() {
			return xJust;
		}

		public void setXJust(String value) {
			this.xJust = value;
		}

		public String getId() {
			return id;
		}

		public void setId(String value) {
			this.id = value;
		}
	}
}
