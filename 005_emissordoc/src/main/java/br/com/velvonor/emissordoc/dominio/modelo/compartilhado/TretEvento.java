/*
 * Binds one event answer read from the event service through JAXB field access. The outer class
 * carries only the versao attribute and wraps InfEvento. InfEvento holds the environment, cOrgao,
 * status code and reason, the note key, event type and sequence, recipient data, and the
 * registration time and protocol. Because access is by field, JAXB reads and writes the fields
 * directly, and the getters and setters serve only application code. Every value stays a String,
 * dhRegEvento included, so no date parsing happens during unmarshalling and an absent element
 * simply leaves its field null.
 */
package br.com.velvonor.emissordoc.dominio.modelo.compartilhado;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to one event (retEvento).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TretEvento", propOrder = {"infEvento"})
@XmlRootElement(name = "retEvento")
public class TretEvento {

	// Null when the answer carries no infEvento element, so callers reading status or protocol
	// must check before dereferencing.
	@XmlElement(name = "infEvento")
	protected InfEvento infEvento;
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public InfEvento getInfEvento() {
		return infEvento;
	}

	public void setInfEvento(InfEvento value) {
		this.infEvento = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	// Anonymous type (empty name) whose element order comes from propOrder; a new field must also
	// be listed there, or JAXB rejects the mapping as a property missing from propOrder.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "verAplic", "cOrgao", "cStat", "xMotivo", "chNFe", "tpEvento", "xEvento", "nSeqEvento", "cnpjDest", "cpfDest", "emailDest", "dhRegEvento", "nProt"})
	public static class InfEvento {

		@XmlElement(name = "tpAmb")
		protected String tpAmb;
		@XmlElement(name = "verAplic")
		protected String verAplic;
		@XmlElement(name = "cOrgao")
		protected String cOrgao;
		@XmlElement(name = "cStat")
		protected String cStat;
		@XmlElement(name = "xMotivo")
		protected String xMotivo;
		@XmlElement(name = "chNFe")
		protected String chNFe;
		@XmlElement(name = "tpEvento")
		protected String tpEvento;
		@XmlElement(name = "xEvento")
		protected String xEvento;
		@XmlElement(name = "nSeqEvento")
		protected String nSeqEvento;
		// The XML element is CNPJDest in upper case while the field is cnpjDest; the name in the
		// annotation, not the field name, decides the match.
		@XmlElement(name = "CNPJDest")
		protected String cnpjDest;
		@XmlElement(name = "CPFDest")
		protected String cpfDest;
		@XmlElement(name = "emailDest")
		protected String emailDest;
		// Kept as the received text and never parsed in this class.
		@XmlElement(name = "dhRegEvento")
		protected String dhRegEvento;
		@XmlElement(name = "nProt")
		protected String nProt;
		// An attribute, not an element, and not marked required, so an answer without Id leaves
		// this null.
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

		public String getCOrgao() {
			return cOrgao;
		}

		public void setCOrgao(String value) {
			this.cOrgao = value;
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

		public String getChNFe() {
			return chNFe;
		}

		public void setChNFe(String value) {
			this.chNFe = value;
		}

		public String getTpEvento() {
			return tpEvento;
		}

		public void setTpEvento(String value) {
			this.tpEvento = value;
		}

		public String getXEvento() {
			return xEvento;
		}

		public void setXEvento(String value) {
			this.xEvento = value;
		}

		public String getNSeqEvento() {
			return nSeqEvento;
		}

		public void setNSeqEvento(String value) {
			this.nSeqEvento = value;
		}

		public String getCNPJDest() {
			return cnpjDest;
		}

		public void setCNPJDest(String value) {
			this.cnpjDest = value;
		}

		public String getCPFDest() {
			return cpfDest;
		}

		public void setCPFDest(String value) {
			this.cpfDest = value;
		}

		public String getEmailDest() {
			return emailDest;
		}

		public void setEmailDest(String value) {
			this.emailDest = value;
		}

		public String getDhRegEvento() {
			return dhRegEvento;
		}

		public void setDhRegEvento(String value) {
			this.dhRegEvento = value;
		}

		public String getNProt() {
			return nProt;
		}

		public void setNProt(String value) {
			this.nProt = value;
		}

		public String getId() {
			return id;
		}

		public void setId(String value) {
			this.id = value;
		}
	}
}
