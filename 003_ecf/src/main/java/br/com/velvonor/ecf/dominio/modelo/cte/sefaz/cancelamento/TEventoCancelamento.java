/*
 * JAXB model of an eventoCTe root element whose detEvento carries an EvCancCTe payload; apart from
 * that payload its structure matches TEvento. Callers build EvCancCTe, wrap it in DetEvento with
 * versaoEvento, place that in InfEvento with the Id attribute and header fields, then set it and
 * versao on the root. Field access means setter-only fields such as cOrgao, dhEvento and tpEvento
 * still marshal.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz.cancelamento;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Evento de cancelamento do CT-e; conteudoXml guarda o XML assinado.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEventoCancelamento", propOrder = {"infEvento"})
@XmlRootElement(name = "eventoCTe")
public class TEventoCancelamento {

	// The only child of the root; a null value drops the infEvento element.
	@XmlElement(name = "infEvento")
	protected InfEvento infEvento;

	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	// Transient, so JAXB neither writes nor reads it; it only travels with the object in memory.
	@XmlTransient
	protected String conteudoXml;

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

	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String value) {
		this.conteudoXml = value;
	}

	// propOrder sets the child order cOrgao, tpAmb, CNPJ, chCTe, dhEvento, tpEvento, nSeqEvento,
	// detEvento; changing it changes the XML element sequence.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"cOrgao", "tpAmb", "cNPJ", "chCTe", "dhEvento", "tpEvento", "nSeqEvento", "detEvento"})
	public static class InfEvento {

		@XmlElement(name = "cOrgao")
		protected String cOrgao;

		@XmlElement(name = "tpAmb")
		protected String tpAmb;

		@XmlElement(name = "CNPJ")
		protected String cNPJ;

		@XmlElement(name = "chCTe")
		protected String chCTe;

		@XmlElement(name = "dhEvento")
		protected String dhEvento;

		@XmlElement(name = "tpEvento")
		protected String tpEvento;

		// nSeqEvento is a string and goes out exactly as set, with no numeric check.
		@XmlElement(name = "nSeqEvento")
		protected String nSeqEvento;

		@XmlElement(name = "detEvento")
		protected DetEvento detEvento;

		// Written as the Id attribute of infEvento rather than as a child element.
		@XmlAttribute(name = "Id", required = true)
		protected String id;

		public void setCOrgao(String value) {
			this.cOrgao = value;
		}

		public String getTpAmb() {
			return tpAmb;
		}

		public void setTpAmb(String value) {
			this.tpAmb = value;
		}

		public String getCNPJ() {
			return cNPJ;
		}

		public void setCNPJ(String value) {
			this.cNPJ = value;
		}

		public String getChCTe() {
			return chCTe;
		}

		public void setChCTe(String value) {
			this.chCTe = value;
		}

		public void setDhEvento(String value) {
			this.dhEvento = value;
		}

		public void setTpEvento(String value) {
			this.tpEvento = value;
		}

		public String getNSeqEvento() {
			return nSeqEvento;
		}

		public void setNSeqEvento(String value) {
			this.nSeqEvento = value;
		}

		public DetEvento getDetEvento() {
			return detEvento;
		}

		public void setDetEvento(DetEvento value) {
			this.detEvento = value;
		}

		public String getId() {
			return id;
		}

		public void setId(String value) {
			this.id = value;
		}

		// Holds the evCancCTe child and the versaoEvento attribute of detEvento.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"evCancCTe"})
		public static class DetEvento {

			@XmlElement(name = "evCancCTe")
			protected EvCancCTe evCancCTe;

			@XmlAttribute(name = "versaoEvento", required = true)
			protected String versaoEvento;

			public void setEvCancCTe(EvCancCTe value) {
				this.evCancCTe = value;
			}

			public void setVersaoEvento(String value) {
				this.versaoEvento = value;
			}

		}

	}

}
