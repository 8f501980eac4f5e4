/*
 * JAXB binding for the reply to an MDF-e event. An outer element with a versao attribute wraps one
 * infEvento block. That block gives the environment, status, message, MDF-e key, event type and
 * name, sequence number and protocol number. Every child is kept as a string and written in
 * propOrder sequence.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEvento", propOrder = {"infEvento"})
public class TRetEvento {

	// Single nested block with no namespace; null if the reply carries no infEvento.
	@XmlElement(name = "infEvento", namespace = "")
	protected InfEvento infEvento;

	@XmlAttribute(name = "versao")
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

	// Anonymous type whose eight children must appear in the listed order; the Id attribute is
	// outside propOrder.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "cStat", "xMotivo", "chMDFe", "tpEvento", "xEvento", "nSeqEvento", "nProt"})
	public static class InfEvento {

		@XmlElement(name = "tpAmb", namespace = "")
		protected String tpAmb;

		@XmlElement(name = "cStat", namespace = "")
		protected String cStat;

		@XmlElement(name = "xMotivo", namespace = "")
		protected String xMotivo;

		@XmlElement(name = "chMDFe", namespace = "")
		protected String chMDFe;

		@XmlElement(name = "tpEvento", namespace = "")
		protected String tpEvento;

		@XmlElement(name = "xEvento", namespace = "")
		protected String xEvento;

		// nSeqEvento is text, so comparing sequence numbers needs a numeric conversion: as
		// strings, "10" sorts before "9".
		@XmlElement(name = "nSeqEvento", namespace = "")
		protected String nSeqEvento;

		@XmlElement(name = "nProt", namespace = "")
		protected String nProt;

		// Id is an attribute on infEvento itself, not a child element.
		@XmlAttribute(name = "Id")
		protected String id;

		public String getTpAmb() {
			return tpAmb;
		}

		public void setTpAmb(String value) {
			this.tpAmb = value;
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

		public String getChMDFe() {
			return chMDFe;
		}

		public void setChMDFe(String value) {
			this.chMDFe = value;
		}

		public void setTpEvento(String value) {
			this.tpEvento = value;
		}

		public String getXEvento() {
			return xEvento;
		}

		public String getNSeqEvento() {
			return nSeqEvento;
		}

		public void setNSeqEvento(String value) {
			this.nSeqEvento = value;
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
