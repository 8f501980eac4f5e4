/*
 * JAXB binding for the CT-e event return: the outer element carries a versao attribute and one
 * infEvento child, whose five child elements and Id attribute all map to plain strings. With field
 * access, JAXB reads and writes the protected fields directly, so the getters and setters serve
 * only Java callers and can change without affecting the XML mapping.
 */
package br.com.velvonor.ecf.dominio.modelo.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno do evento do CT-e (retEventoCTe), lido sem namespace como as demais respostas.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TretEvento", propOrder = {"infEvento"})
public class TretEvento {

	// Stays null when the response has no infEvento element, so callers must check it before
	// reading the status fields.
	@XmlElement(name = "infEvento")
	protected InfEvento infEvento;

	// Taken from the versao attribute of the outer element, as text with no parsing.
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

	// The empty type name makes this an anonymous type, bound only through the infEvento element;
	// propOrder fixes the element order when marshalled.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "cStat", "xMotivo", "chCTe", "nProt"})
	public static class InfEvento {

		@XmlElement(name = "tpAmb")
		protected String tpAmb;

		@XmlElement(name = "cStat")
		protected String cStat;

		@XmlElement(name = "xMotivo")
		protected String xMotivo;

		@XmlElement(name = "chCTe")
		protected String chCTe;

		@XmlElement(name = "nProt")
		protected String nProt;

		@XmlAttribute(name = "Id")
		protected String id;

		public String getTpAmb() {
			return tpAmb;
		}

		public void setTpAmb(String value) {
			this.tpAmb = value;
		}

		// Returned as the raw text from the response, so a numeric comparison needs an explicit
		// parse.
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

		public String getChCTe() {
			return chCTe;
		}

		public void setChCTe(String value) {
			this.chCTe = value;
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
