/*
 * Holds a cancellation reply as JAXB reads it from XML. The root carries the versao attribute and
 * one infCanc child, whose five text elements hold the reply fields. Fields are bound directly, so
 * JAXB never goes through the getters and setters, which serve only Java callers. An element
 * missing from the reply leaves its field null.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno do cancelamento do leiaute antigo.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetCancCTe", propOrder = {"infCanc"})
public class TRetCancCTe {

	// Single child element. It stays null when the reply has no infCanc, so check it before
	// reading any inner field.
	@XmlElement(name = "infCanc")
	protected InfCanc infCanc;

	// Read from an attribute of the root element, not from a child element.
	@XmlAttribute(name = "versao")
	protected String versao;

	public InfCanc getInfCanc() {
		return infCanc;
	}

	public void setInfCanc(InfCanc value) {
		this.infCanc = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	// Anonymous nested type, since its name is empty. Its propOrder fixes the element order tpAmb,
	// cStat, xMotivo, chCTe, nProt when the object is written back to XML.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "cStat", "xMotivo", "chCTe", "nProt"})
	public static class InfCanc {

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

	}

}
